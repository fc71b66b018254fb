/*
 * RecyclerView adapter that turns a JSON array string into job cards. The constructor parses the
 * whole array into Job objects once, and binding only copies the fields into the card's text
 * views. Tapping a card starts the job detail screen through the stored fragment and passes the
 * job id as the JobId extra.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.ViewHolder> {
    private Context context;
    /**
     * Used to start the detail screen. When it is null, a tap only logs an error.
     */
    private Fragment fragment; // 保存 Fragment 引用
    // 定义数据
    private List<Job> dataList;

    // 构造函数，接受一个 JSON 字符串作为数据源
    public JobAdapter(Context context, Fragment fragment, String jsonResponse) {
        this.context = context;
        this.fragment = fragment;

        // 解析 JSON 数据
        dataList = new ArrayList<>();
        // Parsing runs only here, so the list is fixed once the adapter is built; new data needs a
        // new adapter.
        parseJsonData(jsonResponse);
    }

    // 返回数据列表的大小
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    // 解析 JSON 数据
    private void parseJsonData(String jsonResponse) {
        // A malformed item or a missing key stops the loop at that item. Jobs parsed before it
        // stay and later ones are dropped. For example, if item 3 of 5 lacks wageRange, the list
        // holds 2 jobs. A string that is not a JSON array leaves the list empty.
        try {
            // 将 JSON 字符串解析成 JSONArray
            JSONArray jsonArray = new JSONArray(jsonResponse);

            // 遍历 JSONArray，将每个 JSONObject 转成 Job 对象
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("id");
                String positionName = jsonObject.getString("positionName");
                String companyName = jsonObject.getString("companyName");
                String wageRange = jsonObject.getString("wageRange");

                // 创建 Job 对象并添加到 dataList
                dataList.add(new Job(id, positionName, companyName, wageRange));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 创建 ViewHolder，初始化卡片布局
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching applies the parent's layout params and
        // leaves attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.job_item, parent, false);
        return new ViewHolder(view);
    }

    // 绑定数据到 ViewHolder
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Job job = dataList.get(position);
        holder.positionNameTextView.setText(job.getPositionName());
        holder.companyNameTextView.setText(job.getCompanyName());
        holder.wageRangeTextView.setText(job.getWageRange());
        // 点击整行打开职位详情
        holder.itemView.setOnClickListener(v -> {
            // The tap handler captures this row's job, so it opens the job bound last to the row.
            if (fragment != null) {
                Intent intent = new Intent(context, JobDetail.class);
                intent.putExtra("JobId", job.getId()); // 传递ID
                fragment.startActivity(intent);
            } else {
                Log.e("错误信息", "来自Fragment不能为空，为空无法打开链接.");
            }
        });
    }

    // ViewHolder 类，定义卡片上各个视图控件
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView positionNameTextView;
        public TextView companyNameTextView;
        public TextView wageRangeTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            positionNameTextView = itemView.findViewById(R.id.job_position_name);
            companyNameTextView = itemView.findViewById(R.id.job_company_name);
            wageRangeTextView = itemView.findViewById(R.id.job_wage_range);
        }
    }
}
