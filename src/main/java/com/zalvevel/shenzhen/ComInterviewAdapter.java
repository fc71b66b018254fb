/*
 * Binds each ComInterviewGson entry to an interview_item row and handles the two tap actions each
 * row offers. It keeps the list passed in by ComInterviewActivity rather than a copy, so binding
 * and getItemCount follow that list's current contents. Tapping the name opens ResumeDetail with
 * the entry's perid. Tapping the look view POSTs the entry's id as JSON to cominterdelete.asp, and
 * on a 2xx reply it shows a toast and starts ComInterviewActivity again. Network callbacks run off
 * the main thread, so their toasts go through showToast.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ComInterviewAdapter extends RecyclerView.Adapter<ComInterviewAdapter.ComResumesViewHolder> {
    private Context context;
    private SharedPreferences sharedPreferences;
    private List<ComInterviewGson> jobPositions;
    /**
     * One client per adapter, reused for every withdrawal request sent from its rows.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    private Gson gson = new Gson();

    public ComInterviewAdapter(Context context, List<ComInterviewGson> jobPositions) {
        this.context = context;
        this.jobPositions = jobPositions;
    }

    // 自定义的ViewHolder持有的每个Item的的所有界面元素, 在adapter中创建
    public static class ComResumesViewHolder extends RecyclerView.ViewHolder {
        TextView tvResumeName, tvResumesSalary, tvResumesGender,tvResumesAge,
                tvResumesEducation, tvResumesExercise, tvResumesCity, tvResumesSchool,
                tvResumesContact,tvResumeslook,tvZhiwei,tvIntertime,tvApplydate,tvHuifu;

        /**
         * Views are looked up once per holder here, so each later bind only sets text and
         * listeners.
         */
        public ComResumesViewHolder(View itemView) {
            super(itemView);
            tvResumeName = itemView.findViewById(R.id.resumes_name);
            tvResumesSalary = itemView.findViewById(R.id.resumes_salary);
            tvResumesGender = itemView.findViewById(R.id.resumes_gender);
            tvResumesAge = itemView.findViewById(R.id.resumes_age);
            tvResumesEducation = itemView.findViewById(R.id.resumes_education);
            tvResumesExercise = itemView.findViewById(R.id.resumes_exercise);
            tvResumesCity = itemView.findViewById(R.id.resumes_city);
            tvResumesSchool = itemView.findViewById(R.id.resumes_school);
            tvResumesContact = itemView.findViewById(R.id.resume_contact);
            tvResumeslook = itemView.findViewById(R.id.resume_look);
            tvZhiwei = itemView.findViewById(R.id.zhiwei);
            tvIntertime = itemView.findViewById(R.id.intertime);
            tvApplydate= itemView.findViewById(R.id.applydate);
            tvHuifu = itemView.findViewById(R.id.huifu);
        }
    }

    @NonNull
    @Override
    public ComResumesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 将item的布局转换成view类对象, 并传入viewholder, 用于渲染recyclerview
        View view = LayoutInflater.from(context).inflate(R.layout.interview_item, parent, false);
        return new ComResumesViewHolder(view);
    }

    // 将数据绑定到view类ComResumesViewHolder上, 后续由recyclerview渲染
    @Override
    public void onBindViewHolder(@NonNull ComResumesViewHolder holder, int position) {
        // 获取当前位置的求职者数据
        ComInterviewGson position_item = jobPositions.get(position);

        // 1. 基础信息绑定
        holder.tvResumeName.setText(position_item.getName());
        // Pay and age are strings with a unit suffix appended, e.g. pay "5000" shows "5000元/月" and
        // age "25" shows "25岁".
        holder.tvResumesSalary.setText(position_item.getPay() + "元/月");
        holder.tvResumesGender.setText(position_item.getGender());
        holder.tvResumesAge.setText(position_item.getAge() + "岁");
        holder.tvResumesEducation.setText(position_item.getEducation());
        holder.tvResumesExercise.setText(position_item.getExperience());
        holder.tvResumesCity.setText(position_item.getAddress());

        // 2. 学校和专业信息
        String schoolSpec = "毕业学校：" + position_item.getSchool() +
                "    专业：" + position_item.getSpeciality();
        holder.tvResumesSchool.setText(schoolSpec);
        holder.tvZhiwei.setText("面试职位：" + position_item.getZhiwei1());
        holder.tvIntertime.setText("面试时间：" + position_item.getIntertime());
        holder.tvApplydate.setText("发送时间：" + position_item.getApplydate());
        holder.tvHuifu.setText("求职者回复：" + position_item.getHuifu());

        // 3. 查阅状态显示处理
        String contactStatus;

        String lookStatus = position_item.getLook();
        // Only the exact string "0" shows the pending text; any other value, such as "1", shows
        // the read text.
        if (lookStatus.equals("0")) {
            contactStatus = "待查阅";
        } else {
            contactStatus = "已查阅";
        }


        holder.tvResumesContact.setText(contactStatus);

        // 4. 点击姓名查看详情
        holder.tvResumeName.setOnClickListener(ev -> {
            // 跳转到求职者详情页
            Intent intent = new Intent(context, ResumeDetail.class);
            // 传递求职者ID
            intent.putExtra("ResumeId", String.valueOf(position_item.getPerid()));
            // Listeners are set anew on each bind and capture this bind's position_item, so a
            // recycled holder never acts on the entry it showed before.
            context.startActivity(intent);
        });

        // 点击撤回按钮的事件处理
        holder.tvResumeslook.setOnClickListener(v -> {

            // The background turns orange as soon as the view is tapped, before the request is
            // sent and whatever its outcome.
            v.setBackgroundResource(R.drawable.bg_button_orange);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            // 1. 创建包含ID的请求体（确保字段名与后端一致）
            Map<String, String> params = new HashMap<>();
            // The body is a single-key JSON object, e.g. id "15" becomes {"favid":"15"}.
            params.put("favid", position_item.getId()); // 例如"favid"是后端要求的字段

            // 2. 将Map转换为JSON字符串（需要引入Gson库）
            String jsonBody = gson.toJson(params);
            // This create(String, MediaType) form encodes the text with the charset named in the
            // media type, here UTF-8.
            RequestBody body = RequestBody.create(jsonBody, JSON);

            // 3. 发送撤回请求
            Request request = new Request.Builder()
                    .url(HttpUtil.SERVER + "gdjobapi/cominterdelete.asp")
                    .post(body)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    showToast("撤回失败: " + e.getMessage());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    // Success is judged by HTTP status alone; the reply body is never read.
                    if (response.isSuccessful()) {
                        showToast("已撤回！");
                        Intent intent = new Intent(context, ComInterviewActivity.class);
                        // NEW_TASK lets the start work from a context that is not an Activity, and
                        // CLEAR_TOP removes any activities above an existing ComInterviewActivity
                        // in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        showToast("撤回失败: " + response.code());
                    }
                    // Closed on both branches to release the connection, since the body is not
                    // consumed.
                    response.close();
                }
            });
        });

    }

    // 显示Toast提示
    private void showToast(final String message) {
        // The Handler is bound to the main Looper, so callers on any thread, including OkHttp
        // callbacks, can show a toast.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        );
    }
    // 获取列表长度
    @Override
    public int getItemCount() {
        // Reads the shared list's size on each call, so it reflects the activity's clear and
        // addAll once notifyDataSetChanged is called.
        return jobPositions.size();
    }

}
