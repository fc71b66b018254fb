/*
 * Shows the job applications the user has sent as RecyclerView rows, and lets each row open the
 * job or withdraw the application. Rows come from the PerSendGson list passed to the constructor.
 * The adapter reads that list by reference, so the owner must change it and call notify itself.
 * Tapping the job title starts JobDetail. Tapping the withdraw control posts the record id as JSON
 * to the server and, on an HTTP success, restarts PerSendActivity so the list is rebuilt. Network
 * callbacks run off the main thread, so every toast goes through showToast.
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

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PerSendAdapter extends RecyclerView.Adapter<PerSendAdapter.ComResumesViewHolder> {
    /**
     * Shared with the caller and read directly by getItemCount and onBindViewHolder, so it must
     * not be null.
     */
    private List<PerSendGson> jobPositions;
    private Context context;
    /**
     * One client per adapter, reused for every withdraw request.
     */
    private OkHttpClient httpClient=new OkHttpClient();
    private Gson gson=new Gson();
    private SharedPreferences sharedPreferences;




    // 构造函数
    public PerSendAdapter(Context context, List<PerSendGson> jobPositions) {
        // Keeps a reference to the caller's list and does not copy it.
        this.context = context;
        this.jobPositions = jobPositions;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    @Override
    public ComResumesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.job_item_per, parent, false);
        return new ComResumesViewHolder(view);
    }

    /**
     * RecyclerView supplies a position from 0 to getItemCount()-1, as long as the list is never
     * changed without a notify call.
     */
    @Override
    public void onBindViewHolder(ComResumesViewHolder holder, int position) {
        PerSendGson jobPosition= jobPositions.get(position);
        // 绑定数据到视图

        holder.tvJobName.setText(jobPosition.getFavoriteJob());
        holder.companyNameTextView.setText(jobPosition.getCompanyName());
        // The salary is shown with a per-month suffix, so "8000" becomes "8000/月".
        holder.jobSalaryTextView.setText(jobPosition.getSalary()+"/月");

        holder.saveCityTextView.setText(jobPosition.getAddress());
        holder.experienceTextView.setText(jobPosition.getExperience());
        holder.educationalTextView.setText(jobPosition.getEducation());
        holder.comTypeTextView.setText(jobPosition.getCompanyType());
        holder.comNumberTextView.setText(jobPosition.getEmployeeNumber());
        holder.tvSendDate.setText("投递时间："+ jobPosition.getFavoriteDate());
        String lookStatus = jobPosition.getLookStatus();

        // lookStatus must not be null, since equals is called on it. Only the exact value "未查看"
        // shows the pending label, and every other value shows the viewed label.
        if(lookStatus.equals("未查看")){
            holder.tvResumesContact.setText("待查阅");
        }else {
            holder.tvResumesContact.setText("已查阅");
        }

        // Listeners are set again on each bind, so a recycled row always acts on the record it now
        // shows, which the closure captures.
        holder.tvJobName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, JobDetail.class);
                // Sent under the "JobId" key. String.valueOf turns a null id into the text "null".
                intent.putExtra("JobId", String.valueOf(jobPosition.getJobId()));
                context.startActivity(intent);
            }
        });

        holder.tvResumeslook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background changes as soon as the button is tapped, before the server
                // answers, and stays changed if the request fails.
                v.setBackgroundResource(R.drawable.bg_button_orange);

                // The body is a JSON object with one key, so record id "42" is sent as
                // {"favid":"42"}.
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

                // 创建请求体，包含要撤回的投递记录id
                Map<String, String> requestMap = Collections.singletonMap("favid", jobPosition.getId());

                // 创建RequestBody
                RequestBody requestBody = RequestBody.create(gson.toJson(requestMap), mediaType);

                // 创建Request
                Request request = new Request.Builder()
                        .url(HttpUtil.SERVER + "jobapi/persenddelete.asp")
                        .post(requestBody)
                        .build();

                // 异步发送请求
                httpClient.newCall(request).enqueue(new Callback() {
                    // Both callbacks run on an OkHttp worker thread, not the UI thread.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("撤回失败: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Any 2xx status counts as withdrawn. The response body is never read.
                        if (response.isSuccessful()) {
                            showToast("已撤回！");
                            Intent intent = new Intent(context, PerSendActivity.class);
                            // NEW_TASK is needed because context may not be an Activity. CLEAR_TOP
                            // finishes the running PerSendActivity and any screens above it, so a
                            // new instance reloads the list.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);

                        } else {
                            showToast("撤回失败: " + response.code());
                        }
                        // Runs on both branches and releases the connection.
                        response.close();
                    }
                });
            }
        });

    }


    private void showToast(final String message) {
        // Posting to the main looper lets this method be called from OkHttp threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }



    @Override
    public int getItemCount() {
        return jobPositions.size();
    }

    /**
     * Looks up each row's views once, when the row is inflated, instead of on every bind.
     */
    public static class ComResumesViewHolder extends RecyclerView.ViewHolder {
        TextView tvJobName;
        TextView companyNameTextView;
        TextView jobSalaryTextView;
        TextView saveCityTextView;
        TextView experienceTextView;
        TextView educationalTextView;
        TextView comTypeTextView;
        TextView comNumberTextView;
        TextView tvResumesContact;
        /**
         * tvResumeslook is the withdraw control. tvResumesContact is the viewed/pending label.
         */
        TextView tvResumeslook;
        TextView tvSendDate;

        public ComResumesViewHolder(View itemView) {
            super(itemView);
            tvJobName=itemView.findViewById(R.id.job_job_name);
            companyNameTextView = itemView.findViewById(R.id.job_boss_name);
            jobSalaryTextView = itemView.findViewById(R.id.job_job_salary);
            saveCityTextView = itemView.findViewById(R.id.job_city);
            experienceTextView = itemView.findViewById(R.id.job_exercise);
            educationalTextView = itemView.findViewById(R.id.job_education);
            comTypeTextView = itemView.findViewById(R.id.job_boss_type);
            comNumberTextView = itemView.findViewById(R.id.job_boss_number);
            tvResumesContact =  itemView.findViewById(R.id.resume_contact);
            tvResumeslook=itemView.findViewById(R.id.resume_look);
            tvSendDate = itemView.findViewById(R.id.send_date);
        }
    }
}
