/*
 * Binds each ComFavoriteGson record to a favorite_item row and gives every row three click
 * actions: the name opens ResumeDetail with the record's perid, the contact label posts the record
 * id to mark the favorite as contacted, and the other label posts the same id to delete it. Both
 * posts run asynchronously on one shared OkHttpClient; on success they relaunch
 * ComFavoriteActivity so the list is fetched again, and every outcome is reported through
 * showToast, which hops to the main thread. The row count always follows the list the activity
 * owns.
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

public class ComFavoriteAdapter extends RecyclerView.Adapter<ComFavoriteAdapter.ComResumesViewHolder> {
    private Context context;
    /**
     * The same list object the activity fills; the adapter only reads it, so counts and bindings
     * follow whatever the activity last put in.
     */
    private List<ComFavoriteGson> jobPositions;
    private OkHttpClient httpClient = new OkHttpClient();
    private Gson gson = new Gson();
    private SharedPreferences sharedPreferences;

    public ComFavoriteAdapter(Context context, List<ComFavoriteGson> jobPositions) {
        this.context = context;
        this.jobPositions = jobPositions;
    }
    @Override
    public ComResumesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.favorite_item, parent, false);
        return new ComResumesViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ComResumesViewHolder holder, int position) {
        // The lambdas below capture this record, so a click acts on the row's data as of its last
        // bind.
        ComFavoriteGson jobPosition = jobPositions.get(position);
        holder.tvResumeName.setText(jobPosition.getName());
        holder.tvResumesSalary.setText(jobPosition.getPay()+"元/月");
        holder.tvResumesGender.setText(jobPosition.getGender());
        holder.tvResumesAge.setText(jobPosition.getAge()+"岁");
        holder.tvResumesEducation.setText(jobPosition.getEducation());
        holder.tvResumesExercise.setText(jobPosition.getExperience());
        holder.tvResumesCity.setText(jobPosition.getAddress());
        holder.tvResumesSchool.setText("毕业学校："+jobPosition.getSchool()+"    专业："+jobPosition.getSpeciality());
        holder.tvFavoritedate.setText("收藏日期："+jobPosition.getFavoritedate());
        String contact = jobPosition.getContact();
        // Only the exact, case-sensitive string "True" counts as contacted; values such as "true"
        // or "False" show the not-contacted label.
        if (contact.equals("True")){
            holder.tvResumesContact.setText("已联系");
        }else {
            holder.tvResumesContact.setText("未联系");
        }
        // Listeners are set again on every bind, so a recycled holder never keeps a previous row's
        // action.
        holder.tvResumeName.setOnClickListener(view -> {
            Intent intent = new Intent(context, ResumeDetail.class);
            intent.putExtra("ResumeId",String.valueOf(jobPosition.getPerid()));
            context.startActivity(intent);
        });
        holder.tvResumesContact.setOnClickListener(view -> {
            // The background changes on tap, before the server answers, and stays changed if the
            // request fails.
            view.setBackgroundResource(R.drawable.bg_button_orange);
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            // Gson turns the one-entry map into a single-key JSON object, e.g. id "17" gives
            // {"favid":"17"}.
            RequestBody body = RequestBody.create(gson.toJson(Collections.singletonMap("favid", jobPosition.getId())), mediaType);
            Request request = new Request.Builder()
                    .url(HttpUtil.SERVER + "gdjobapi/comnocatact.asp")
                    .post(body)
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showToast("标记失败: " + e.getMessage());
                }
                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        showToast("已标记联系！");
                        Intent intent = new Intent(context, ComFavoriteActivity.class);
                        // NEW_TASK lets the start work from any Context, and CLEAR_TOP removes
                        // activities above an existing ComFavoriteActivity; reopening that screen
                        // is how the change becomes visible, since the adapter never edits its
                        // rows.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        showToast("标记失败: " + response.code());
                    }
                    // Only the status is read, so the response is closed in both branches.
                    response.close();
                }
            });
        });
        // Same request body as the contact action, but posted to the delete endpoint, with the
        // same relaunch on success.
        holder.tvResumeslook.setOnClickListener(view -> {
            view.setBackgroundResource(R.drawable.bg_button_orange);
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(gson.toJson(Collections.singletonMap("favid", jobPosition.getId())), mediaType);
            Request request = new Request.Builder()
                    .url(HttpUtil.SERVER + "gdjobapi/comfavoritedelete.asp")
                    .post(body)
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showToast("删除失败: " + e.getMessage());
                }
                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        showToast("已删除！");
                        Intent intent = new Intent(context, ComFavoriteActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        showToast("删除失败: " + response.code());
                    }
                    response.close();
                }
            });
        });
    }
    /**
     * Posting to a Handler on the main looper lets this be called from OkHttp's worker threads,
     * which have no Looper for a Toast.
     */
    private void showToast(String message) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }
    @Override
    public int getItemCount() {
        return jobPositions.size();
    }
    /**
     * Holds the eleven TextViews of one row, looked up once when the row is inflated instead of on
     * every bind.
     */
    public static class ComResumesViewHolder extends RecyclerView.ViewHolder {
        TextView tvResumeName,tvResumesSalary,tvResumesGender,tvResumesAge,tvResumesEducation,tvResumesExercise,tvResumesCity,tvResumesSchool,tvResumesContact,tvResumeslook,tvFavoritedate ;
        public ComResumesViewHolder(View itemView) {
            super(itemView);
            tvResumeName = itemView.findViewById(R.id.resumes_name);
            tvResumesSalary = itemView.findViewById(R.id.resumes_salary);
            tvResumesGender = itemView.findViewById(R.id.resumes_gender);
            tvResumesAge = itemView.findViewById(R.id.resumes_age);
            tvResumesEducation = itemView.findViewById(R.id.resumes_education);
            tvResumesExercise = itemView.findViewById(R.id.resumes_exercise);
            tvResumesCity = itemView.findViewById(R.id.resumes_city);
            tvResumesSchool =itemView.findViewById(R.id.resumes_school);
            tvResumesContact = itemView.findViewById(R.id.resume_contact);
            tvResumeslook = itemView.findViewById(R.id.resume_look);
            tvFavoritedate = itemView.findViewById(R.id.favoritedate);
        }
    }
}
