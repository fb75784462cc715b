/*
 * Shows a list of Chat objects as image replies, each in an item_imgreply row with the sender's
 * username, the text and the send time. Rows keep the order of the list they are given.
 */
package com.lantalor.app.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantalor.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The replies to one image message, oldest first: sender, text and time.
 */
public class Imgrepliesadapter extends RecyclerView.Adapter<Imgrepliesadapter.ReplyViewHolder> {
    /**
     * Never changed after construction; the dialog sets a new adapter with a new list on each
     * update instead.
     */
    private List<Chat> replies;

    Imgrepliesadapter(List<Chat> replies) {
        this.replies = replies;
    }

    @NonNull
    @Override
    public ReplyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imgreply, parent, false);
        return new ReplyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReplyViewHolder holder, int position) {
        Chat reply = replies.get(position);
        holder.replysender.setText(reply.getUsername());
        holder.replymessage.setText(reply.getMessage());
        // The time is formatted in the device's locale and time zone, with no year. In an English
        // locale, a reply sent at 14:05 on 3 March shows as "Mar 03 14:05".
        holder.replydate.setText(new SimpleDateFormat("MMM dd HH:mm", Locale.getDefault()).format(new Date(reply.getSent())));
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    /**
     * Caches the three text views so binding does not search the row each time.
     */
    class ReplyViewHolder extends RecyclerView.ViewHolder {
        TextView replysender, replymessage, replydate;

        ReplyViewHolder(View itemView) {
            super(itemView);
            replysender = itemView.findViewById(R.id.replysender);
            replymessage = itemView.findViewById(R.id.replymessage);
            replydate = itemView.findViewById(R.id.replydate);
        }
    }
}
