/*
 * Turns a JSON array of resume summaries into cards in a RecyclerView. The constructor parses the
 * whole string once into a list of Resumes, shortening some fields along the way.
 * onCreateViewHolder inflates business_item, and onBindViewHolder fills each card, loads its photo
 * with Glide and makes the card open ResumeDetail with that resume's id, launched through the
 * owning Fragment.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumesAdapter extends RecyclerView.Adapter<ResumesAdapter.ViewHolder> {
    private Context context;
    /**
     * Used to launch the detail screen; if it is null, tapping a card only logs an error.
     */
    private Fragment fragment; // 保存 Fragment 引用
    // 定义数据
    private List<Resumes> dataList;

    // 构造函数，接受一个 JSON 字符串作为数据源
    public ResumesAdapter(Context context, Fragment fragment, String jsonResponse) {
        this.context = context;
        this.fragment = fragment;

        // 解析 JSON 数据
        dataList = new ArrayList<>();
        // The list is created before parsing, so it exists even when parsing fails and the adapter
        // then reports zero rows.
        parseJsonData(jsonResponse);
    }

    // 返回数据列表的大小
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    // 解析 JSON 数据
    private void parseJsonData(String jsonResponse) {
        // Any JSONException, such as a missing key, stops parsing at that element; items added
        // before it stay in the list, so a bad third element still yields two cards.
        try {
            // 将 JSON 字符串解析成 JSONArray
            JSONArray jsonArray = new JSONArray(jsonResponse);

            // 遍历 JSONArray，将每个 JSONObject 转成 Resumes 对象
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("id");
                String pname = jsonObject.getString("pname");
                // An empty specialty becomes 未填, and a longer one is cut to five characters; for
                // example 计算机科学与技术 becomes 计算机科学 and is shown as 计算机科学专业.
                String zhuanye = TextUtils.isEmpty(jsonObject.getString("zhuanye")) ? "未填" : jsonObject.getString("zhuanye");
                if (zhuanye.length() > 5) {
                    zhuanye = zhuanye.substring(0, 5);  // 截取前5个字符
                }
                String sui = jsonObject.getString("sui");
                String xue = jsonObject.getString("xue");
                // Education is kept to at most two characters, for example 本科以上 becomes 本科.
                xue = xue.length() > 2 ? xue.substring(0, 2): xue;
                String gzdd = jsonObject.getString("gzdd");
                String job = jsonObject.getString("job");
                String pay = jsonObject.getString("pay");
                String pic = jsonObject.getString("pic");
                // getInt needs a number or a numeric string; anything else throws and ends parsing
                // at this element.
                int toping = jsonObject.getInt("toping");

                // 创建 Resumes 对象并添加到 dataList
                Resumes resume = new Resumes(id, pname, zhuanye, sui, xue, gzdd, job, pay, pic, toping);
                dataList.add(resume);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 创建 ViewHolder，初始化卡片布局
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the item view to the list itself.
        View view = inflater.inflate(R.layout.business_item, parent, false); // 将 XML 文件 inflate 进来
        return new ViewHolder(view);
    }

    // 绑定数据到 ViewHolder
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Resumes resume = dataList.get(position);
        // 填充数据到 ViewHolder
        holder.nameTextView.setText(resume.getPname());
        holder.zhuanyeTextView.setText(resume.getZhuanye()+"专业");
        holder.suiTextView.setText(resume.getSui()+"岁");
        holder.xueTextView.setText(resume.getXue());
        holder.gzddTextView.setText(resume.getGzdd());
        holder.jobTextView.setText(resume.getJob());
        holder.payTextView.setText(resume.getPay());
        // The stored pic value is appended to the server image folder; the default photo shows
        // while loading and also if the load fails.
        Glide.with(context)
                .load(HttpUtil.SERVER + "gdjobapi/comimg/" + resume.getPic())
                .placeholder(R.drawable.no_photo_male)
                .error(R.drawable.no_photo_male)
                .into(holder.picImageView);
        // Both branches are needed because holders are reused: without setting GONE, a recycled
        // card that last showed a pinned resume would keep its badge.
        if(resume.getToping()==1){
            holder.topBadge.setVisibility(View.VISIBLE);
        }else{
            holder.topBadge.setVisibility(View.GONE);
        }
        // 设置整个 itemView 的点击监听器
        holder.itemView.setOnClickListener(v -> {
            // 确保 Fragment 存在
            if (fragment != null) {
                // 创建一个 Intent 来启动新的 Activity
                Intent intent = new Intent(context, ResumeDetail.class);
                // The listener is replaced on every bind, so it captures the resume at the current
                // position; its id is passed under the key ResumeId.
                intent.putExtra("ResumeId", String.valueOf(resume.getId())); // 传递ID
                // The activity is started through the Fragment rather than through the stored
                // context.
                fragment.startActivity(intent); // 使用 Fragment 的 startActivity 方法
            } else {
                // 如果 Fragment 为空，记录错误信息
                Log.e("错误信息", "来自Fragment不能为空，为空无法打开链接.");
            }
        });
    }

    // ViewHolder 类，定义卡片上各个视图控件
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameTextView;
        public TextView zhuanyeTextView;
        public TextView suiTextView;
        public TextView xueTextView;
        public TextView gzddTextView;
        public TextView jobTextView;
        public TextView payTextView;
        public ImageView picImageView;
        TextView topBadge;



        // ViewHolder 构造函数，初始化所有视图控件
        public ViewHolder(View itemView) {
            // Views are looked up once per holder here and reused across every later bind.
            super(itemView);
            nameTextView = itemView.findViewById(R.id.resumes_name);
            zhuanyeTextView = itemView.findViewById(R.id.resumes_zhuanye);
            suiTextView = itemView.findViewById(R.id.resumes_sui);
            xueTextView = itemView.findViewById(R.id.resumes_xue);
            gzddTextView = itemView.findViewById(R.id.resumes_gzdd);
            jobTextView = itemView.findViewById(R.id.resumes_job);
            payTextView = itemView.findViewById(R.id.resumes_pay);
            picImageView = itemView.findViewById(R.id.resumes_pic);
            topBadge = itemView.findViewById(R.id.top_badge);

        }

    }
}
