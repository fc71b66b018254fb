/*
 * Binds PerInterviewGson entries to job_item_per_interview rows, prefixing each value with its
 * Chinese label and showing the read state on button_look. Tapping the title or the reply button
 * opens JobDetail with the entry's job id. The adapter reads the activity's list directly, so it
 * shows the activity's changes once notifyDataSetChanged is called.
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

import java.util.List;

import okhttp3.OkHttpClient;

public class PerInterviewAdapter extends RecyclerView.Adapter<PerInterviewAdapter.ComResumesViewHolder> {

    /**
     * This is the activity's list instance; the adapter reads it but never changes it.
     */
    private List<PerInterviewGson> jobPositions;
    private Context context;
    private OkHttpClient httpClient = new OkHttpClient(); // OkHttp 客户端

    private Gson gson = new Gson();
    private SharedPreferences sharedPreferences;

    public PerInterviewAdapter(Context context, List<PerInterviewGson> jobPositions) {
        this.context = context;
        this.jobPositions = jobPositions;

    }

    @NonNull
    @Override
    public ComResumesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.job_item_per_interview, parent, false);
        return new ComResumesViewHolder(view);
    }

    // 显示 Toast
    private void showToast(String message) {
        // 使用 Handler 来确保在主线程中显示 Toast
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        );
    }

    @Override
    public void onBindViewHolder(@NonNull PerInterviewAdapter.ComResumesViewHolder holder, int position) {
        PerInterviewGson job = jobPositions.get(position);

        holder.tvJobName.setText(job.getJobTitle());
        holder.tvcomname.setText("面试公司：" +job.getCompanyName());
        holder.tvintertime.setText("面试时间：" + job.getInterviewTime());
        holder.tvcontacts.setText("联系人：" + job.getContacts());
        holder.tvphone.setText("联系电话：" + job.getPhoneNumber());
        holder.tvinteraddress.setText("面试地址：" + job.getInterviewAddress());
        holder.tvnotess.setText("面试说明：" + job.getNotes());
        // Shows only the date part of the apply time; see getFormattedApplyDate.
        holder.tvapplydate.setText("发送时间：" +job.getFormattedApplyDate());
        holder.tvhuifu.setText("回复：" +job.getReply());


        String type = job.getLookStatus();
        // A look value of "1" shows 已查阅, and any other value shows 待查阅.
        holder.button_look.setText(type.equals("1") ? "已查阅" : "待查阅");

        // The title and the reply button both open JobDetail with the same job id.
        holder.tvJobName.setOnClickListener(v -> {
            Intent intent = new Intent(context, JobDetail.class);
            intent.putExtra("JobId", String.valueOf(job.getJobId()));
            context.startActivity(intent);
        });

        holder.button_huifu.setOnClickListener(v -> {
            Intent intent = new Intent(context, JobDetail.class);
            intent.putExtra("JobId", String.valueOf(job.getJobId()));
            context.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return jobPositions.size();
    }

    /**
     * Keeps direct references to each row's views, so binding does not repeat findViewById.
     */
    public static class ComResumesViewHolder extends RecyclerView.ViewHolder {
        TextView tvJobName,tvcomname,tvintertime,tvcontacts,
                tvphone,tvinteraddress,tvnotess,tvapplydate,tvhuifu;
        TextView button_look,button_huifu;

        public ComResumesViewHolder(@NonNull View itemView) {
            super(itemView);

            tvJobName = itemView.findViewById(R.id.job_job_name);
            tvcomname = itemView.findViewById(R.id.comname);
            tvintertime = itemView.findViewById(R.id.intertime);
            tvcontacts = itemView.findViewById(R.id.contacts);
            tvphone = itemView.findViewById(R.id.phone);
            tvinteraddress = itemView.findViewById(R.id.interaddress);
            tvnotess = itemView.findViewById(R.id.notess);
            tvapplydate = itemView.findViewById(R.id.applydate);
            tvhuifu = itemView.findViewById(R.id.huifu);
            button_look = itemView.findViewById(R.id.button_look);
            button_huifu = itemView.findViewById(R.id.button_huifu);

        }
    }
}
