/*
 * Renders each sent message as a row and lets the user open the recipient's resume or withdraw the
 * message. The list it renders is the same object the activity fills, so getItemCount and
 * onBindViewHolder follow the activity's clear-and-add updates. A withdrawal posts the message id
 * to the server through OkHttp. Because the callbacks run on a background thread, feedback goes
 * through showToast, which posts to the main looper. After a successful withdrawal the adapter
 * starts ComSentMessageActivity again, which requests page 1 when it is created.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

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

public class ComSentMessageAdapter extends RecyclerView.Adapter<ComSentMessageAdapter.ComResumesViewHolder> {

    private Context context;
    private List<ComSentMessageGson> jobPositions;
    /**
     * Used only for withdraw requests, separate from the activity's client.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    private Gson gson = new Gson();

    /**
     * Keeps the caller's list reference rather than a copy; the activity relies on this to update
     * the rows by changing its own list.
     */
    public ComSentMessageAdapter(Context context, List<ComSentMessageGson> jobPositions) {
        this.context = context;
        this.jobPositions = jobPositions;
    }

    @NonNull
    @Override
    public ComResumesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because the RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.massage_item_com_sent, parent, false);
        return new ComResumesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ComResumesViewHolder holder, int position) {
        // Rows are reused as they scroll, so every view and click listener is set fresh here for
        // the current item.
        ComSentMessageGson job = jobPositions.get(position);
        // 绑定数据到视图
        holder.company_nameTextView.setText(job.getComName());
        holder.message_contentTextView.setText(job.getInformation());
        holder.message_timeTextView.setText(job.getSendTime());
        // The recipient's name goes into message_comname, and tapping that view opens the
        // recipient's resume.
        holder.message_comnameTextView.setText("已送达：" + job.getPerName());
        String PerFlag = job.getPerFlag();
        // perFlag "1" shows the read label; any other value shows the unread one.
        if(PerFlag.equals("1")){
            holder.read_statusTextView.setText("已读");
        } else {
            holder.read_statusTextView.setText("未读");
        }

        // The company picture file name from the JSON is appended to the image folder URL. Picasso
        // shows com_avatar while loading and also when the load fails.
        String imageUrl = HttpUtil.SERVER + "jobapi/comimg/" + job.getComPic();
        Picasso.get()
                .load(imageUrl)
                .placeholder(R.drawable.com_avatar) // 占位图
                .error(R.drawable.com_avatar)      // 错误图
                .into(holder.avatarImageView);
        holder.message_comnameTextView.setOnClickListener(v ->{
            Intent intent = new Intent(context, ResumeDetail.class);
            // ResumeDetail receives the id as a string extra named ResumeId.
            intent.putExtra("ResumeId", String.valueOf(job.getPerId()));
            context.startActivity(intent);
        });
        holder.tvResumeslook.setOnClickListener(v -> {
            // The button turns orange as soon as it is tapped and stays that way whatever the
            // result.
            v.setBackgroundResource(R.drawable.bg_button_orange);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // The body is the JSON object {"favid": <message id>}, with singletonMap holding
            // exactly that one key.
            Map<String, String> params = Collections.singletonMap("favid", job.getId());
            RequestBody body = RequestBody.create(gson.toJson(params), JSON);

            Request request = new Request.Builder()
                    .url(HttpUtil.SERVER + "jobapi/permessagedelete.asp")
                    .post(body)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    showToast("撤回失败: " + e.getMessage());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    // On success the screen is started again instead of removing the row locally.
                    // NEW_TASK lets a non-Activity context start it, and CLEAR_TOP removes screens
                    // above an existing instance.
                    if (response.isSuccessful()) {
                        showToast("已撤回！");
                        // 重新打开已发消息页面
                        Intent intent = new Intent(context, ComSentMessageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        showToast("撤回失败: " + response.code());
                    }
                    // Closed on both branches, since the body is never read.
                    response.close();
                }
            });
        });
    }

    /**
     * The callbacks run off the main thread and a Toast needs a looper thread, so the toast is
     * posted to the main looper.
     */
    private void showToast(String message) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        );
    }

    @Override
    public int getItemCount() {
        return jobPositions.size(); // 总项数
    }

    /**
     * Holds one row's view lookups so that binding doesn't call findViewById each time;
     * tvResumeslook holds the sent_delete button used for withdrawing.
     */
    public static class ComResumesViewHolder extends RecyclerView.ViewHolder {
        TextView message_comnameTextView;
        TextView company_nameTextView;
        TextView message_contentTextView;
        TextView message_timeTextView;
        TextView tvResumeslook;
        ImageView avatarImageView;
        TextView read_statusTextView;
        public ComResumesViewHolder(@NonNull View itemView) {
            super(itemView);
            company_nameTextView = itemView.findViewById(R.id.company_name);
            message_contentTextView = itemView.findViewById(R.id.message_content);
            message_timeTextView = itemView.findViewById(R.id.message_time);
            read_statusTextView = itemView.findViewById(R.id.read_status);
            avatarImageView = itemView.findViewById(R.id.avatar);
            message_comnameTextView = itemView.findViewById(R.id.message_comname);
            tvResumeslook = itemView.findViewById(R.id.sent_delete);
        }
    }
}
