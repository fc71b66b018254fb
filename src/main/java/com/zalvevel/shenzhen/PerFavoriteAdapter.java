/*
 * Binds each favorited job to a row view and handles two row actions. Tapping the job title opens
 * JobDetail with the job id, and tapping the delete control posts the favorite's id to the server.
 * The list is shared with PerFavoriteActivity, which fills it; this adapter only reads it. After a
 * successful delete the row is not removed locally; PerFavoriteActivity is started again so that
 * the list is fetched anew. Network callbacks run off the main thread, so all feedback goes
 * through showToast, which posts to the main looper.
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PerFavoriteAdapter extends RecyclerView.Adapter<PerFavoriteAdapter.ComResumesViewHolder> {

    private Context context;
    /**
     * Same list instance the activity fills; the item count and bound rows only follow its changes
     * after the activity calls notifyDataSetChanged.
     */
    private List<PerFavoriteGson> jobPositions;
    private SharedPreferences sharedPreferences;
    private OkHttpClient httpClient = new OkHttpClient();
    private Gson gson = new Gson();

    public PerFavoriteAdapter(Context context, List<PerFavoriteGson> jobPositions) {
        this.context = context;
        this.jobPositions = jobPositions;
    }

    @Override
    public ComResumesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.job_item_per_favorite, parent, false);
        return new ComResumesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ComResumesViewHolder holder, int position) {
        PerFavoriteGson jobPosition = jobPositions.get(position);
        holder.tvJobName.setText(jobPosition.getFavoriteJob());
        holder.companyNameTextView.setText(jobPosition.getCompanyName());
        // A per-month suffix is appended to the salary text; a null salary would display as the
        // word null followed by the suffix.
        holder.jobSalaryTextView.setText(jobPosition.getSalary()+"/月");
        holder.saveCityTextView.setText(jobPosition.getAddress());
        holder.experienceTextView.setText(jobPosition.getExperience());
        holder.educationalTextView.setText(jobPosition.getEducation());
        holder.comTypeTextView.setText(jobPosition.getCompanyType());
        holder.comNumberTextView.setText(jobPosition.getEmployeeNumber());
        holder.tvSendDate.setText("收藏时间："+jobPosition.getFavoriteDate());
        holder.tvJobName.setOnClickListener(v -> {
            Intent intent = new Intent(context, JobDetail.class);
            // The job id is passed as a string extra under the key JobId; String.valueOf turns a
            // null id into the text null instead of throwing.
            intent.putExtra("JobId", String.valueOf(jobPosition.getJobId()));
            context.startActivity(intent);
        });

        // 删除该收藏项
        holder.tvResumeslook.setOnClickListener(v -> {
            // The orange background marks the control as tapped and is not reverted afterwards,
            // whether the delete succeeds or fails.
            v.setBackgroundResource(R.drawable.bg_button_orange);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // Gson serializes the singleton map into a one-field object, e.g. an id of "17"
            // becomes {"favid":"17"}.
            String json = gson.toJson(Collections.singletonMap("favid", jobPosition.getId()));
            RequestBody body = RequestBody.create(json, JSON);
            String url = HttpUtil.SERVER + "gdjobapi/perfavoritedelete.asp";
            Request request = new Request.Builder().url(url).post(body).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showToast("删除失败: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        showToast("已删除！");
                        // NEW_TASK is required because the context is not guaranteed to be an
                        // Activity. With the standard launch mode, CLEAR_TOP finishes the existing
                        // favorites screen and creates a fresh one whose onCreate fetches page 1
                        // again.
                        Intent refreshIntent = new Intent(context, PerFavoriteActivity.class);
                        refreshIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(refreshIntent);
                    } else {
                        showToast("删除失败: " + response.code());
                    }
                    // Closed on both branches because the body is never read here.
                    response.close();
                }
            });
        });
    }

    private void showToast(String message) {
        // Posting to the main looper lets this be called from OkHttp's background callbacks, on
        // whose threads a Toast cannot be shown directly.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        );
    }

    @Override
    public int getItemCount() {
        return jobPositions.size();
    }

    // 内部类 ViewHolder
    public static class ComResumesViewHolder extends RecyclerView.ViewHolder {
        TextView tvJobName;
        TextView companyNameTextView;
        TextView jobSalaryTextView;
        TextView saveCityTextView;
        TextView experienceTextView;
        TextView educationalTextView;
        TextView comTypeTextView;
        TextView comNumberTextView;
        TextView tvResumeslook;
        TextView tvSendDate;

        public ComResumesViewHolder(View itemView) {
            super(itemView);
            tvJobName = itemView.findViewById(R.id.job_job_name);
            companyNameTextView = itemView.findViewById(R.id.job_boss_name);
            jobSalaryTextView = itemView.findViewById(R.id.job_job_salary);
            saveCityTextView = itemView.findViewById(R.id.job_city);
            experienceTextView = itemView.findViewById(R.id.job_exercise);
            educationalTextView = itemView.findViewById(R.id.job_education);
            comTypeTextView = itemView.findViewById(R.id.job_boss_type);
            comNumberTextView = itemView.findViewById(R.id.job_boss_number);
            tvResumeslook = itemView.findViewById(R.id.resume_look);
            tvSendDate = itemView.findViewById(R.id.send_date);
        }
    }
}
