/*
 * Binds each ComJobsGson posting to an item_position row and wires the row's buttons to server
 * actions or other screens. Refresh, show/hide and delete each POST a small JSON body built with
 * the shared Gson to an endpoint under HttpUtil.SERVER through the one OkHttpClient this adapter
 * owns. On an HTTP success each of them shows a toast and starts ComJobsActivity again; on failure
 * it only shows a toast. Network callbacks arrive off the main thread, so every message goes
 * through showToast, which posts to the main looper. Tapping the title, modify or status opens
 * JobDetail, ComJobsModifyActivity or ComPay without any network call.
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

public class ComJobsAdapter extends RecyclerView.Adapter<ComJobsAdapter.JobPositionViewHolder> {

    /**
     * Held by reference as passed to the constructor, not copied; positions and the item count
     * come straight from this list.
     */
    private List<ComJobsGson> jobPositions;
    private Context context;
    private OkHttpClient httpClient = new OkHttpClient();
    private Gson gson = new Gson();
    /**
     * Only assigned inside the delete click handler, so it stays null until a delete has been
     * tapped.
     */
    private SharedPreferences sharedPreferences;

    public ComJobsAdapter(Context context, List<ComJobsGson> jobPositions) {
        this.context = context;
        this.jobPositions = jobPositions;
    }

    @Override
    public JobPositionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_position, parent, false);
        return new JobPositionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(JobPositionViewHolder holder, int position) {
        final ComJobsGson jobPosition = jobPositions.get(position);
        holder.tvPositionName.setText(jobPosition.getAsk());
        // Joins four fields with the full-width bar and appends the currency unit after pay, e.g.
        // education "A", experience "B", pay "8000" and address "C" give "A｜B｜8000元｜C".
        holder.tvPositionDetails.setText(jobPosition.getEducation() + "｜" + jobPosition.getExperience() + "｜" + jobPosition.getPay() + "元｜" + jobPosition.getAddress());
        holder.tvReleaseDate.setText(jobPosition.getReleaseDate());

        String payStatus = jobPosition.getPass();
        // Only the exact, case-sensitive text "True" counts as approved; any other value,
        // including "true", selects the pending-payment label, the orange background and white
        // text below.
        holder.tvStatus.setText(payStatus.equals("True") ? "已审核" : "待支付");

        int statusBackground = payStatus.equals("True") ? R.drawable.bg_button_gray_light : R.drawable.bg_button_orange;
        holder.tvStatus.setBackgroundResource(statusBackground);

        // ARGB colour ints with alpha 0xFF, so both colours are fully opaque; 0xFFFFFFFF is white.
        int statusTextColor = payStatus.equals("True") ? 0xFF3BCAC5 : 0xFFFFFFFF;
        holder.tvStatus.setTextColor(statusTextColor);

        String isHidden = jobPosition.getHidden();
        // The label and endpoint offer the opposite of the current state: hidden "True" shows the
        // public label and posts to jobgongkai.asp with the "made public" toast; any other value
        // posts to jobyincang.asp with the "hidden" toast.
        holder.tvHidden.setText(isHidden.equals("True") ? "公开" : "隐藏");
        String hiddenUrl = isHidden.equals("True") ? "jobgongkai.asp" : "jobyincang.asp";
        String toastMessage = isHidden.equals("True") ? "职位已公开" : "职位已隐藏";

        holder.tvRefresh.setOnClickListener(v -> {
            v.setBackgroundResource(R.drawable.bg_button_orange);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // Gives a one-key body such as {"jobid":"42"} for a posting whose id is "42".
            Map<String, String> jsonMap = Collections.singletonMap("jobid", jobPosition.getId());
            String jsonString = gson.toJson(jsonMap);
            RequestBody requestBody = RequestBody.create(jsonString, JSON);

            Request request = new Request.Builder()
                    .url(HttpUtil.SERVER + "gdjobapi/jobupdate.asp")
                    .post(requestBody)
                    .build();

            // enqueue returns at once; the callback runs later on an OkHttp worker thread, which
            // is why the toast is routed through showToast instead of being shown here.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showToast("刷新失败: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        showToast("职位已刷新");
                        Intent intent = new Intent(context, ComJobsActivity.class);
                        // NEW_TASK lets startActivity work when the context is not an Activity;
                        // CLEAR_TOP removes any activities above an existing ComJobsActivity in
                        // the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        showToast("刷新失败: " + response.code());
                    }
                    // The body is never read, so closing the response here is what releases its
                    // connection, on both the success and the error path.
                    response.close();
                }
            });
        });

        holder.tvHidden.setOnClickListener(v -> {
            v.setBackgroundResource(R.drawable.bg_button_orange);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            Map<String, String> jsonMap = Collections.singletonMap("jobid", jobPosition.getId());
            String jsonString = gson.toJson(jsonMap);
            RequestBody requestBody = RequestBody.create(jsonString, JSON);

            Request request = new Request.Builder()
                    .url(HttpUtil.SERVER + "gdjobapi/" + hiddenUrl)
                    .post(requestBody)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showToast("操作失败: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        showToast(toastMessage);
                        Intent intent = new Intent(context, ComJobsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        showToast("操作失败: " + response.code());
                    }
                    response.close();
                }
            });
        });

        holder.tvDelete.setOnClickListener(v -> {
            v.setBackgroundResource(R.drawable.bg_button_orange);

            // Reads the saved username so the delete body carries both jobid and comname; with
            // nothing stored, comname is sent as an empty string.
            sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
            String savedUsername = sharedPreferences.getString("username", "");
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            Map<String, String> jsonMap = new HashMap<>();
            jsonMap.put("jobid", jobPosition.getId());
            jsonMap.put("comname", savedUsername);
            String jsonString = gson.toJson(jsonMap);
            RequestBody requestBody = RequestBody.create(jsonString, JSON);

            Request request = new Request.Builder()
                    .url(HttpUtil.SERVER + "gdjobapi/comjobdelete.asp")
                    .post(requestBody)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showToast("删除失败: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        showToast("删除成功！");
                        Intent intent = new Intent(context, ComJobsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        showToast("删除失败: " + response.code());
                    }
                    response.close();
                }
            });
        });

        holder.tvPositionName.setOnClickListener(v -> {
            Intent intent = new Intent(context, JobDetail.class);
            // getId already returns a String; String.valueOf turns a null id into the text "null"
            // instead of passing null.
            intent.putExtra("JobId", String.valueOf(jobPosition.getId()));
            context.startActivity(intent);
        });

        holder.tvModify.setOnClickListener(v -> {
            v.setBackgroundResource(R.drawable.bg_button_orange);
            Intent intent = new Intent(context, ComJobsModifyActivity.class);
            intent.putExtra("JobId", String.valueOf(jobPosition.getId()));
            context.startActivity(intent);
        });

        // Opens the payment screen whatever the current status label shows.
        holder.tvStatus.setOnClickListener(v -> {
            Intent intent = new Intent(context, ComPay.class);
            context.startActivity(intent);
        });

    }

    /**
     * A Toast needs a Looper thread, so the message is posted to the main looper; this lets the
     * OkHttp callbacks call it from worker threads.
     */
    private void showToast(String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public int getItemCount() {
        return jobPositions.size();
    }

    /**
     * Looks up the eight TextViews once when a row is inflated, so binding a recycled row only
     * sets text, styles and listeners.
     */
    public static class JobPositionViewHolder extends RecyclerView.ViewHolder {
        TextView tvPositionName, tvPositionDetails, tvReleaseDate, tvStatus, tvHidden, tvRefresh, tvDelete, tvModify;

        public JobPositionViewHolder(View itemView) {
            super(itemView);
            tvPositionName = itemView.findViewById(R.id.tv_position_name);
            tvPositionDetails = itemView.findViewById(R.id.tv_position_details);
            tvReleaseDate = itemView.findViewById(R.id.tv_release_date);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvHidden = itemView.findViewById(R.id.tv_hidden);
            tvRefresh = itemView.findViewById(R.id.tv_refresh);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            tvModify = itemView.findViewById(R.id.tv_modify);
        }
    }
}
