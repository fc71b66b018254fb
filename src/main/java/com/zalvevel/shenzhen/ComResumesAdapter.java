/*
 * Renders a list of applicant résumé records (ComResumesGson) in a RecyclerView and wires two
 * per-row actions to the server. onCreateViewHolder inflates resumes_item, and the holder caches
 * its TextViews. onBindViewHolder copies one record's fields into those views and colours the
 * contact and look badges from their text. Tapping the name posts the record id to comlook.asp
 * and, on success, opens ResumeDetail for that applicant. Tapping the contact badge posts the same
 * id to comrecontact.asp and relaunches ComResumesActivity. Both requests share one OkHttpClient
 * and report problems through showToast, because their callbacks run off the main thread.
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

public class ComResumesAdapter extends RecyclerView.Adapter<ComResumesAdapter.ComResumesViewHolder> {

    /**
     * Used both to inflate rows and to start the follow-up activities from the network callbacks.
     */
    private Context context;
    /**
     * Backing list read by position; getItemCount returns its size, so it must not be null.
     */
    private List<ComResumesGson> jobPositions;
    /**
     * One client per adapter, reused by every row's click requests.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    private  Gson gson =new Gson();
    private SharedPreferences sharedPreferences;
    public ComResumesAdapter(Context context, List<ComResumesGson> jobPositions) {
        this.context = context;
        this.jobPositions = jobPositions;
    }

    @Override
    public ComResumesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.resumes_item, parent, false);
        return new ComResumesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ComResumesViewHolder holder, int position) {
        ComResumesGson jobPosition = jobPositions.get(position);

        holder.tvResumeName.setText(jobPosition.getName());
        // Numeric-looking fields are shown with units appended, e.g. pay "8000" becomes "8000元/月"
        // and age "25" becomes "25岁".
        holder.tvResumesSalary.setText(jobPosition.getPay() + "元/月");
        holder.tvResumesGender.setText(jobPosition.getGender());
        holder.tvResumesAge.setText(jobPosition.getAge() + "岁");
        holder.tvResumesEducation.setText(jobPosition.getEducation());
        holder.tvResumesExercise.setText(jobPosition.getExperience());
        holder.tvResumesCity.setText(jobPosition.getAddress());



            holder.tvResumesSchool.setText("毕业学校："+jobPosition.getSchool()+"    专业："+jobPosition.getSpeciality());
            holder.tvResumesZhiwei.setText("应聘职位："+jobPosition.getZhiwei1()+ "    " + jobPosition.getReleaseDate());
            holder.tvResumesContact.setText(jobPosition.getContact());
            // Badge colour follows the text: exactly "未联系" gives the green background and any
            // other value gives orange. getContact() must be non-null here, since equals is called
            // on it.
            int iscontact=jobPosition.getContact().equals("未联系") ? R.drawable.bg_button_green : R.drawable.bg_button_orange;
            holder.tvResumesContact.setBackgroundResource(iscontact);

            holder.tvResumeslook.setText(jobPosition.getLook());
            // Same rule for the look badge: exactly "未查看" gives gray, anything else red; getLook()
            // must be non-null.
            int islook=jobPosition.getLook().equals("未查看") ? R.drawable.bg_button_gray : R.drawable.bg_button_red;
            holder.tvResumeslook.setBackgroundResource(islook);

            holder.tvResumeName.setOnClickListener(v -> {
                // The request body is {"favid": <record id>}, built from a one-entry map
                // serialised by Gson.
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                // 创建请求参数的JSON字符串
                Map<String, String> paramsMap = Collections.singletonMap("favid", jobPosition.getId());
                RequestBody body = RequestBody.create(gson.toJson(paramsMap), JSON);


                Request request = new Request.Builder()
                        .url(HttpUtil.SERVER + "gdjobapi/comlook.asp")
                        .post(body)
                        .build();
                // 发送请求
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("操作失败: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Only a 2xx reply opens the detail screen. ResumeDetail is keyed by perid
                        // (the applicant), not by the record id that was sent to the server.
                        if (response.isSuccessful()) {
                            Intent intent = new Intent(context, ResumeDetail.class);
                            intent.putExtra("ResumeId", String.valueOf(jobPosition.getPerid()));

                            context.startActivity(intent);
                        } else {
                            showToast("操作失败: " + response.code());
                        }
                        // Closing releases the connection; the body is never read here, so only
                        // the status code matters.
                        response.close();
                    }
                });
            });
            holder.tvResumesContact.setOnClickListener(v -> {
                // The background switches to orange at once, before the server answers, so the
                // badge shows the contacted colour even if the request later fails.
                v.setBackgroundResource(R.drawable.bg_button_orange);

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                // 创建请求参数的JSON字符串
                Map<String, String> paramsMap = Collections.singletonMap("favid", jobPosition.getId());
                RequestBody body = RequestBody.create(gson.toJson(paramsMap), JSON);


                Request request = new Request.Builder()
                        .url(HttpUtil.SERVER + "gdjobapi/comrecontact.asp")
                        .post(body)
                        .build();
                // 发送请求
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("标记失败: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            showToast("已标记联系！");
                            Intent intent = new Intent(context, ComResumesActivity.class);
                            // NEW_TASK allows the start even when context is not an Activity.
                            // CLEAR_TOP closes the activities above an existing ComResumesActivity
                            // instead of stacking another copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } else {
                            showToast("标记失败: " + response.code());
                        }
                        response.close();
                    }
                });
            });
        }

    /**
     * OkHttp delivers callbacks on a background thread, and a Toast has to be shown from the main
     * thread, so the message is posted to the main looper's Handler.
     */
    private void showToast(String message) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        );
    }
    @Override
    public int getItemCount() {
        return jobPositions.size();
    }

    /**
     * Looks up every TextView once per inflated row, so onBindViewHolder can reuse them without
     * further findViewById calls.
     */
    public static class ComResumesViewHolder extends RecyclerView.ViewHolder {

        TextView tvResumeName, tvResumesSalary, tvResumesGender, tvResumesAge,tvResumesSchool,tvResumesZhiwei,tvResumeslook,
                tvResumesEducation, tvResumesExercise,tvResumesCity,tvResumesContact;
                public ComResumesViewHolder(View itemView) {
            super(itemView);
            tvResumeName = itemView.findViewById(R.id.resumes_name);
            tvResumesSalary = itemView.findViewById(R.id.resumes_salary);
            tvResumesGender = itemView.findViewById(R.id.resumes_gender);
            tvResumesAge = itemView.findViewById(R.id.resumes_age);
            tvResumesEducation = itemView.findViewById(R.id.resumes_education);
            tvResumesExercise = itemView.findViewById(R.id.resumes_exercise);
            tvResumesCity = itemView.findViewById(R.id.resumes_city);
            tvResumesSchool=itemView.findViewById(R.id.resumes_school);
            tvResumesZhiwei=itemView.findViewById(R.id.resumes_zhiwei);
            tvResumesContact=itemView.findViewById(R.id.resume_contact);
tvResumeslook=itemView.findViewById(R.id.resume_look);
        }
    }
}
