/*
 * Binds a list of Friends rows to the item_friend layout, each showing the row's name. A tap opens
 * ChatroomActivity with a room id chosen per row, the row's name and the "camefrom" value given at
 * construction. The adapter reads the caller's list directly, so its size and rows are whatever
 * that list holds when RecyclerView asks.
 */
package com.lantalor.app.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantalor.app.R;

import java.util.List;

/**
 * Rows of the chat list. A group room (no friend id) opens the room named by its title; a friend
 * opens the shared room idforchat.
 */
public class FriendsListAdapter extends RecyclerView.Adapter<FriendsListAdapter.FriendViewHolder> {
    private Context mcontext;
    private List<Friends> friends;
    /**
     * Passed through unchanged as the "camefrom" extra of every chat screen this adapter opens.
     */
    private String mcamefrom;

    FriendsListAdapter(Context context, List<Friends> friends, String camefrom) {
        mcontext = context;
        this.friends = friends;
        mcamefrom = camefrom;
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHolder holder, int position) {
        // Final so the click listener below captures this row's object rather than a position that
        // may shift.
        final Friends friend = friends.get(position);
        holder.friendname.setText(friend.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty is true for both null and "". For example, a row with friendid
                // "" and name "Room1" opens room "Room1", while a row with a friend id opens its
                // idforchat.
                String roomid = TextUtils.isEmpty(friend.getFriendid()) ? friend.getName() : friend.getIdforchat();
                Intent intent = new Intent(mcontext, ChatroomActivity.class);
                intent.putExtra(ChatroomActivity.CHAT_ROOM_ID, roomid);
                intent.putExtra(ChatroomActivity.CHAT_ROOM_NAME, friend.getName());
                intent.putExtra("camefrom", mcamefrom);
                // The adapter holds the application context, so the activity starts in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mcontext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    class FriendViewHolder extends RecyclerView.ViewHolder {
        TextView friendname;

        FriendViewHolder(View itemView) {
            super(itemView);
            friendname = itemView.findViewById(R.id.friendname);
        }
    }
}
