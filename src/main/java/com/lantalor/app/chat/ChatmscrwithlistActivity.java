/*
 * Shows a list of chat rooms and friends, and decides where the back action leads. The list always
 * starts with four fixed rows for the global room and the bronze, silver and gold challenge rooms.
 * Friend rows come from two nested Firestore listeners: each event of the first query registers
 * the second query, and only the second listener of the newest first event may fill the screen,
 * which the friendsgeneration counter enforces. A banner ad is shown depending on a remote-config
 * flag and a stored status, and the "camefrom" extra chooses which screen the back action opens.
 */
package com.lantalor.app.chat;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lantalor.app.BannerAdsManager;
import com.lantalor.app.MainActivity;
import com.lantalor.app.QuickbreakwithmenuActivity;
import com.lantalor.app.R;
import com.lantalor.app.challenge.RunningchallengeActivity;
import com.lantalor.app.challenge.StartchallengeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChatmscrwithlistActivity extends AppCompatActivity {

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    SharedPreferences shareForValues;

    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * myid is the stored device id and is set as the owner of every row; strcamefrom only steers
     * onBackPressed; myname is passed into every row.
     */
    String myid = "", strcamefrom = "", myname = "";
    /**
     * Counts events of the first query, so a stale second-query listener can tell that a newer
     * first event exists.
     */
    int friendsgeneration = 0;
    ProgressBar LoadingpBar;
    private RecyclerView FriendrecyclerView;
    ChatRoomRepository chatRoomRepository;
    FriendsListAdapter friendsListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The try keeps a failure in styling the window or task entry from stopping onCreate; the
        // screen then simply keeps default colours.
        try {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            int color = getResources().getColor(R.color.colorPrimaryDark);
            String taskDescriptionLabel = null;
            Bitmap taskDescriptionBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(taskDescriptionLabel, taskDescriptionBitmap, color);
            setTaskDescription(taskDescription);
            taskDescriptionBitmap.recycle();
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_chatmscrwithlist);

        LoadingpBar = findViewById(R.id.LoadingpBar);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // This is the same preferences file that ChatroomActivity reads and writes, so ids and
        // names agree across both screens.
        shareForValues = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
        myid = shareForValues.getString("androidid", "");
        // The chat name that ChatroomActivity stores.
        myname = shareForValues.getString("myname", "");

        // When no status is stored, the default "pstatus" is treated the same as "free", so the
        // banner can show.
        String pastatus = shareForValues.getString("PAcStatus", "pstatus");

        FriendrecyclerView = findViewById(R.id.friendsrecyclerView);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The banner needs both conditions, compared ignoring case: remote value "yes", and status
        // "free" or unset; any other stored status hides it.
        if (mFirebaseRemoteConfig.getString("chatroomlist_scrbanner").equalsIgnoreCase("yes") && (pastatus.equalsIgnoreCase("free") || pastatus.equalsIgnoreCase("pstatus"))) {
            try {
                FrameLayout frameLayout = findViewById(R.id.adView);
                frameLayout.setVisibility(View.VISIBLE);

                BannerAdsManager bannerAdsManager = BannerAdsManager.getInstance();
                bannerAdsManager.createAd(this, getString(R.string.bannerid));

                // Removing old children first leaves just the one ad view in the container.
                frameLayout.removeAllViews();
                frameLayout.addView(bannerAdsManager.getAd());
            } catch (Exception e) {
            }
        }

        // Without extras strcamefrom stays "", so onBackPressed falls through to its last branch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                strcamefrom = bundle.getString("camefrom", "");
            } catch (Exception e) {
            }
        }

        chatRoomRepository = new ChatRoomRepository(FirebaseFirestore.getInstance());
        chatRoomRepository.getFriendsDetails_Start(myid, new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshots,
                                @Nullable FirebaseFirestoreException e) {

                if (e != null) {
                    Log.i("checkedref", "Listen failed.", e);
                    return;
                }

                // The list is rebuilt on every event of the first query, so rows from earlier
                // events never carry over.
                final List<Friends> list = new ArrayList<>();

                // Fixed rows have empty friend and chat ids and a time of 0, which sets them apart
                // from real friends.
                list.add(new Friends(myid, getString(R.string.strglobalenonly),"","",0L,myname));
                list.add(new Friends(myid, getString(R.string.strbronzechallengeenonly),"","",0L,myname));
                list.add(new Friends(myid, getString(R.string.strsilverchallengeenonly),"","",0L,myname));
                list.add(new Friends(myid, getString(R.string.strgoldchallengeenonly),"","",0L,myname));

                // Only the second-query listener of the newest snapshot updates the screen.
                final int generation = ++friendsgeneration;
                final boolean[] endstatus = {false};
                // Rows from this query read "fname" and "fid", while the second query's rows read
                // "name" and "id".
                for (QueryDocumentSnapshot document : snapshots) {
                    Long requesteddate = document.getLong("requesteddate");
                    list.add(new Friends(myid, document.getString("fname"), document.getString("fid"), document.getString("idforchat"), requesteddate.longValue(),myname));
                }

                // A new second-query listener is registered for each first-query event and
                // captures that event's list and generation.
                chatRoomRepository.getFriendsDetails_End(myid, new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {

                        if (e != null) {
                            Log.i("checkedref", "Listen failed.", e);
                            return;
                        }

                        // Example: the first query fires twice, giving generations 1 and 2; the
                        // listener from event 1 then sees friendsgeneration 2 and returns without
                        // touching the screen.
                        if (generation != friendsgeneration) {
                            return;
                        }
                        // Each event starts again from the first query's rows, so friends never repeat.
                        final List<Friends> rows = new ArrayList<>(list);
                        for (QueryDocumentSnapshot document : snapshots) {
                            Long requesteddate = document.getLong("requesteddate");
                            endstatus[0] = true;
                            rows.add(new Friends(myid, document.getString("name"), document.getString("id"), document.getString("idforchat"), requesteddate.longValue(),myname));
                        }

                        // A new adapter is built per accepted event, with rows in order: fixed
                        // rows, first-query friends, then second-query friends.
                        friendsListAdapter = new FriendsListAdapter(getApplicationContext(), rows, strcamefrom);

                        FriendrecyclerView.setAdapter(friendsListAdapter);
                        friendsListAdapter.notifyDataSetChanged();
                        FriendrecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                        // The progress bar is hidden only after an accepted second-query event, so
                        // a failed listen leaves it showing.
                        LoadingpBar.setVisibility(View.GONE);
                    }
                });

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "gotomainscreen");
            mFirebaseAnalytics.logEvent("chatmscrwlist", bundle);
        } catch (Exception ee) {

        }

        Intent i;
        // Values are matched ignoring case; "mainbreak" and any unknown value both open
        // QuickbreakwithmenuActivity.
        if (strcamefrom.equalsIgnoreCase("startchallenge")) {
            i = new Intent(this, StartchallengeActivity.class);
        } else if (strcamefrom.equalsIgnoreCase("runningchallenge")) {
            i = new Intent(this, RunningchallengeActivity.class);
        } else if (strcamefrom.equalsIgnoreCase("mainbreak")) {
            i = new Intent(this, QuickbreakwithmenuActivity.class);
        } else if (strcamefrom.equalsIgnoreCase("mainbreakrunning")) {
            i = new Intent(this, MainActivity.class);
        }
        else {
            i = new Intent(this, QuickbreakwithmenuActivity.class);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);

        // Finishing keeps this list from staying under the screen that was just opened.
        finish();
    }
}
