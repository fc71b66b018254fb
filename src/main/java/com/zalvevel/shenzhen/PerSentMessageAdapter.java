/*
 * Shows the user's sent messages as RecyclerView rows, loads each row's avatar with Picasso, and
 * lets the user open the linked resume or withdraw the message. Rows read PerSentMessageGson
 * records from the list the owning activity passes in and refills in place. Withdrawing posts the
 * message id as JSON on OkHttp's thread. On an HTTP success it restarts PerSentMessageActivity so
 * the list is fetched again. Toasts from that thread reach the main looper through showToast.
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

public class PerSentMessageAdapter extends RecyclerView.Adapter<PerSentMessageAdapter.ComResumesViewHolder> {
    /**
     * The same list instance the activity clears and refills. It is read here without copying.
     */
    private List<PerSentMessageGson> jobPositions;
    private Context context;
    /**
     * One client per adapter, shared by all withdraw calls.
     */
    private OkHttpClient httpClient=new OkHttpClient();
    private Gson gson=new Gson();




    // 构造函数
    public PerSentMessageAdapter(Context context, List<PerSentMessageGson> jobPositions) {
        this.context = context;
        this.jobPositions = jobPositions;
    }

    @Override
    public ComResumesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.massage_item_per_sent, parent, false);
        return new ComResumesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ComResumesViewHolder holder, int position) {
        PerSentMessageGson jobPosition= jobPositions.get(position);


        // 绑定数据到视图
        holder.company_nameTextView.setText(jobPosition.getPerName());
        // The top label shows pername, while the company name goes to message_comname after a
        // delivered prefix, for example "已送达：X".
        holder.message_contentTextView.setText(jobPosition.getInformation());
        holder.message_timeTextView.setText(jobPosition.getSendTime());
        holder.message_comnameTextView.setText("已送达："+jobPosition.getComName());

        String readStatus=jobPosition.getComFlag();
        // comFlag must not be null, since equals is called on it. Only "1" shows as read, and any
        // other value shows as unread.
        if (readStatus.equals("1")){
            holder.read_statusTextView.setText("已读");
        }else {
            holder.read_statusTextView.setText("未读");
        }

        // The avatar URL is the server root, then jobapi/comimg/, then perpic, so "a.jpg" loads
        // SERVER + "jobapi/comimg/a.jpg". A null perpic becomes the text "null" in the path.
        String URL=HttpUtil.SERVER + "jobapi/comimg/"+jobPosition.getPerPic();

        // Picasso replaces any earlier request for the same ImageView, so a recycled row does not
        // keep a stale avatar. The same default image is shown while loading and on error.
        Picasso.get()
                .load(URL)
                .placeholder(R.drawable.touxiang) // 设置占位符图片
                .error(R.drawable.touxiang) // 设置加载失败时的图片
                .into(holder.avatarImageView);

        // Set again on each bind, so the click uses the record this row currently shows.
        holder.company_nameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ResumeDetail.class);
                // Passes perid as the "ResumeId" extra, turned to text with String.valueOf.
                intent.putExtra("ResumeId",String.valueOf(jobPosition.getPerId()));
                context.startActivity(intent);
            }
        });




        holder.tvResumeslook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background changes as soon as the button is tapped, before any reply.
                v.setBackgroundResource(R.drawable.bg_button_orange);

                // Sends the message id as a one-key body, {"favid": id}, using the same key as the
                // application withdraw.
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

                // 创建请求体，包含要撤回的消息id
                Map<String, String> requestMap = Collections.singletonMap("favid", jobPosition.getId());

                // 创建RequestBody
                RequestBody requestBody = RequestBody.create(gson.toJson(requestMap), mediaType);

                // 创建Request
                Request request = new Request.Builder()
                        .url(HttpUtil.SERVER + "jobapi/permessagedelete.asp")
                        .post(requestBody)
                        .build();

                // 异步发送请求
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("撤回失败: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Any 2xx status counts as withdrawn. The body is never read.
                        if (response.isSuccessful()) {
                            showToast("已撤回！");
                            Intent intent = new Intent(context, PerSentMessageActivity.class);
                            // NEW_TASK is needed because context may not be an Activity. CLEAR_TOP
                            // finishes the running PerSentMessageActivity and any screens above
                            // it, so a new instance starts again from page 1.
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


    /**
     * Posting to the main looper lets this method be called from OkHttp threads.
     */
    private void showToast(final String message) {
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
     * Looks up each row's views once, when the row is inflated.
     */
    public static class ComResumesViewHolder extends RecyclerView.ViewHolder {
        TextView company_nameTextView;
        ImageView avatarImageView;
        TextView message_contentTextView;
        TextView message_timeTextView;
        TextView read_statusTextView;
        TextView message_comnameTextView;
        TextView tvResumeslook;

        public ComResumesViewHolder(View itemView) {
            super(itemView);
            company_nameTextView=itemView.findViewById(R.id.company_name);
            message_contentTextView = itemView.findViewById(R.id.message_content);
            message_timeTextView = itemView.findViewById(R.id.message_time);
            read_statusTextView = itemView.findViewById(R.id.read_status);
            avatarImageView=itemView.findViewById(R.id.avatar);
            message_comnameTextView=itemView.findViewById(R.id.message_comname);
            // The withdraw control is the sent_delete view.
            tvResumeslook=itemView.findViewById(R.id.sent_delete);
        }
    }
}
