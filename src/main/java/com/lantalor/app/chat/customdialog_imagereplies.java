/*
 * On every onStart, the dialog reads the selected message id from shared preferences, clears the
 * list, and registers a live Firestore listener for that id through
 * ChatRoomRepository.getimagereplies. Each snapshot then rebuilds the whole list. onCreate has to
 * run first because it finds the views that onStart and the listener use. shownreplyid holds the
 * id of the latest onStart, so each listener can tell whether it is still current.
 */
package com.lantalor.app.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.lantalor.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the replies to the image message whose id is stored under "selectedreplyid" and takes a
 * new one. Its send button calls the hosting activity's sendimgreply.
 */
public class customdialog_imagereplies extends Dialog {

    /**
     * Public so that the hosting activity's sendimgreply can read and clear the typed text.
     */
    public EditText replyedittxt;
    private RecyclerView repliesrecyclerView;
    /**
     * Overwritten on each onStart; each listener compares its captured id against it.
     */
    private String shownreplyid = "";

    public customdialog_imagereplies(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_imagereplies);
        replyedittxt = findViewById(R.id.replyedittxt);
        repliesrecyclerView = findViewById(R.id.repliesrecyclerView);
        repliesrecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read anew on every onStart, so the dialog can be reused for another image; a missing key
        // yields "".
        final String replyid = getContext().getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE)
                .getString("selectedreplyid", "");
        shownreplyid = replyid;
        // An empty adapter first, so the previous image's replies do not show while the new query
        // is pending.
        repliesrecyclerView.setAdapter(new Imgrepliesadapter(new ArrayList<Chat>()));
        // The registration returned by Firestore is not kept, so this listener is never removed.
        new ChatRoomRepository(FirebaseFirestore.getInstance()).getimagereplies(replyid, new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                // On a listen error the list stays as it was.
                if (e != null) {
                    Log.e("imagereplies", "Listen failed.", e);
                    return;
                }
                // A listener of an image shown earlier stays registered; only the current one fills the list.
                if (!replyid.equals(shownreplyid)) {
                    return;
                }
                List<Chat> replies = new ArrayList<>();
                // Each reply document must hold a numeric sentdate, because longValue on a null
                // from getLong throws. Every reply is marked "text", and replyfor fills the room
                // id slot.
                for (QueryDocumentSnapshot document : snapshots) {
                    replies.add(new Chat(document.getId(), document.getString("replyfor"),
                            document.getString("senderId"), document.getString("message"),
                            document.getLong("sentdate").longValue(), "text", document.getString("sendername")));
                }
                repliesrecyclerView.setAdapter(new Imgrepliesadapter(replies));
            }
        });
    }
}
