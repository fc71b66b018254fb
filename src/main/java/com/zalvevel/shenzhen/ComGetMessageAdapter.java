/*
 * Shows the messages a company has received from job seekers as rows in a RecyclerView. The
 * adapter keeps the list it was given and reads it by position. Each row shows the sender's name,
 * the message text, the send time and an avatar that Picasso loads from the server's image folder.
 * Rows are inflated from the shared received-message layout. The view holder looks up its four
 * views once, so binding only sets their contents.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

// 企业收到的消息（来自求职者）
public class ComGetMessageAdapter extends RecyclerView.Adapter<ComGetMessageAdapter.MessageViewHolder> {
    private Context context;
    private List<ComSentMessageGson> messages;

    public ComGetMessageAdapter(Context context, List<ComSentMessageGson> messages) {
        this.context = context;
        this.messages = messages;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_item_get, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        ComSentMessageGson message = messages.get(position);
        // 发送者为求职者
        holder.nameTextView.setText(message.getPerName());
        holder.contentTextView.setText(message.getInformation());
        holder.timeTextView.setText(message.getSendTime());
        // The avatar URL is the server base, the image folder path and the picture name from the
        // message. The default avatar shows while loading and again if the load fails, so a
        // recycled row is not left with the previous row's picture.
        Picasso.get()
                .load(HttpUtil.SERVER + "gdjobapi/comimg/" + message.getPerPic())
                .placeholder(R.drawable.touxiang) // 占位图
                .error(R.drawable.touxiang)       // 错误图
                .into(holder.avatarImageView);
    }

    @Override
    public int getItemCount() {
        // The list is read on every call, so later changes to it show only once the adapter is
        // notified.
        return messages.size();
    }

    /**
     * Finds the avatar, sender, text and time views once per inflated row, so recycled rows skip
     * the lookups.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImageView;
        TextView nameTextView;
        TextView contentTextView;
        TextView timeTextView;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarImageView = itemView.findViewById(R.id.message_avatar);
            nameTextView = itemView.findViewById(R.id.message_sender);
            contentTextView = itemView.findViewById(R.id.message_text);
            timeTextView = itemView.findViewById(R.id.message_sendtime);
        }
    }
}
