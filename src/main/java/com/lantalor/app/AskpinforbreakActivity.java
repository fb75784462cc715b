/*
 * Shows a four-digit PIN pad that lets the user end a running Quick Break early for the app named
 * in the launching intent. Each keypad press goes through onClick, which fills the password field
 * and ticks one of four radio buttons per digit. At the fourth digit the entry is compared with
 * the PIN stored in shared preferences. A match fails any running challenge through failchallenge,
 * marks the break rows failed in the local SQLite tables, writes wallet and activity logs locally
 * and to Firestore, posts a notification and closes the task, while a mismatch clears the pad.
 * Separately, onCreate starts SendDatatoserver, which uploads the stored PIN once for each unsent
 * profile row.
 */
package com.lantalor.app;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.lantalor.app.challenge.ChallengeRepository;
import com.lantalor.app.chat.ChatRoomRepository;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Registered as the click listener for all twelve keypad views, so onClick tells digits from the
 * clear and backspace keys by tag and view id.
 */
public class AskpinforbreakActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Four progress indicators, checked in order as the first to fourth digit is entered and
     * unchecked as digits are removed.
     */
    RadioButton Radiobtnone, Radiobtntwo, Radiobtnthree, Radiobtnfour;
    private EditText mPasswordField;
    TextView t9_key_1, t9_key_2, t9_key_3, t9_key_4, t9_key_5, t9_key_6, t9_key_7, t9_key_8, t9_key_9, t9_key_0,t9_key_clear, t9_key_backspace;
    /**
     * pinsetbyuser holds the stored PIN, or "no" when none is saved; the app name and package come
     * from the launching intent and the device id from preferences.
     */
    String pinsetbyuser = "", strpackagename = "", strappname = "", strcrd = "",strbcount="", android_id = "";
    /**
     * BreakAppCount is parsed from the "strbappcount" extra and reset to 0 when the PIN is
     * accepted.
     */
    Integer BreakAppCount = 0, strcredits = 0;
    /**
     * Styles the window and task entry, reads the break details from the intent, wires the keypad
     * and loads the stored PIN before starting the background PIN upload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window and task styling are cosmetic: any exception here is swallowed so the screen
        // still gets its layout below.
        try {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            int colorPrimary = getResources().getColor(R.color.colorPrimaryDark);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification);
            ActivityManager.TaskDescription colorTask = new ActivityManager.TaskDescription(null, bm, colorPrimary);
            setTaskDescription(colorTask);
            // The bitmap is recycled only after setTaskDescription has been given it.
            bm.recycle();
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_askpinforbreak);
        Intent intent = getIntent();
        strappname = intent.getStringExtra("strappname");
        strpackagename = intent.getStringExtra("strpackagename");
        strcrd = intent.getStringExtra("strcredits");
        strbcount = intent.getStringExtra("strbappcount");
        // An absent or empty extra leaves the count at 0; any other value must parse as an integer
        // or parseInt throws.
        if(!TextUtils.isEmpty(strbcount)) {
            BreakAppCount = Integer.parseInt(strbcount);
        }else{
            BreakAppCount = 0;
        }
        // The blocked app's name tells the user which app the break keeps closed.
        ((TextView) findViewById(R.id.blockedappview)).setText(getString(R.string.monitor_blockedapp, strappname));
        Radiobtnone = findViewById(R.id.buttonone);
        Radiobtntwo = findViewById(R.id.buttontwo);
        Radiobtnthree = findViewById(R.id.buttonthree);
        Radiobtnfour = findViewById(R.id.buttonfour);
        mPasswordField = findViewById(R.id.password_field);
        t9_key_0 = findViewById(R.id.t9_key_0);
        t9_key_1 = findViewById(R.id.t9_key_1);
        t9_key_2 = findViewById(R.id.t9_key_2);
        t9_key_3 = findViewById(R.id.t9_key_3);
        t9_key_4 = findViewById(R.id.t9_key_4);
        t9_key_5 = findViewById(R.id.t9_key_5);
        t9_key_6 = findViewById(R.id.t9_key_6);
        t9_key_7 = findViewById(R.id.t9_key_7);
        t9_key_8 = findViewById(R.id.t9_key_8);
        t9_key_9 = findViewById(R.id.t9_key_9);
        t9_key_clear = findViewById(R.id.t9_key_clear);
        t9_key_backspace = findViewById(R.id.t9_key_backspace);

        // Every key shares this activity as listener; digit keys are recognised in onClick by
        // their "number_button" tag, the other two by id.
        t9_key_0.setOnClickListener(this);
        t9_key_1.setOnClickListener(this);
        t9_key_2.setOnClickListener(this);
        t9_key_3.setOnClickListener(this);
        t9_key_4.setOnClickListener(this);
        t9_key_5.setOnClickListener(this);
        t9_key_6.setOnClickListener(this);
        t9_key_7.setOnClickListener(this);
        t9_key_8.setOnClickListener(this);
        t9_key_9.setOnClickListener(this);
        t9_key_clear.setOnClickListener(this);
        t9_key_backspace.setOnClickListener(this);

        // The default "no" has two characters, so it can never equal a four-digit entry and no
        // entry ends the break while no PIN is saved.
        SharedPreferences prefs = this.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        pinsetbyuser = prefs.getString("uselectedpin", "no");
        android_id = prefs.getString("androidid", "");

        // A new upload task runs each time the activity is created; the task does its own network
        // check.
        new SendDatatoserver().execute();
    }

    @Override
    public void onClick(View v) {
        // Digit path: append, mark progress, and act only when the fourth digit arrives; the
        // return keeps digit presses out of the switch below.
        if (v.getTag() != null && "number_button".equals(v.getTag())) {
            // Called on every digit press, before the digit is appended.
            QBSCHBroadcastservice breakservice = new QBSCHBroadcastservice();
            breakservice.scheduleStartMethod("stop");
            mPasswordField.append(((TextView) v).getText());
            // The field length picks the indicator, e.g. the third digit makes the length 3 and
            // checks Radiobtnthree.
            if (mPasswordField.length() == 1) {
                Radiobtnone.setChecked(true);
            }
            if (mPasswordField.length() == 2) {
                Radiobtntwo.setChecked(true);
            }
            if (mPasswordField.length() == 3) {
                Radiobtnthree.setChecked(true);
            }
            if (mPasswordField.length() == 4) {
                Radiobtnfour.setChecked(true);
                String enteredpin = mPasswordField.getText().toString();
                // Case-insensitive comparison of the full four-character entry against the stored
                // PIN.
                if (pinsetbyuser.equalsIgnoreCase(enteredpin)) {
                    // One minute-resolution timestamp, formatted as year-month-day hour:minute, is
                    // shared by every table update and log entry below.
                    String stactdate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime());
                    BreakAppCount=0;
                    // An empty name is passed, so the notification carries the general break-fail
                    // message.
                    sendpushtouser("");
                    SharedPreferences prefs = this.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
                    String strsymbol = prefs.getString("strsymbol", "");
                    // Runs the challenge bookkeeping before the local tables change; its Firestore
                    // calls complete asynchronously.
                    failchallenge(this, strappname);

                    // The refund value stores the currency symbol followed by " 0.00", so a stored
                    // "$" becomes "$ 0.00".
                    strsymbol = strsymbol +" 0.00";
                    // Order matters: the first update marks this package's Live row 'fail', and
                    // only rows still Live afterwards get 'failbyus' from the second, so the
                    // blocked app's row keeps 'fail'.
                    String ssqlupdate = "update quickbreakmaster set status='fail', actdate=?,refundvalue=? where status='Live' and packagename=?";
                    String ssqlupdatebyus = "update quickbreakmaster set status='failbyus', actdate=?,refundvalue=? where status='Live'";
                    DbHandlerActivity dbHandler = new DbHandlerActivity(this, null, null, 6);
                    Integer strchksammepackage = 0;
                    SQLiteDatabase db = dbHandler.getWritableDatabase();

                    db.execSQL(ssqlupdate, new Object[]{stactdate, strsymbol, this.strpackagename});
                    String ssqlupdaterefundpak = "update refundmaster set status='fail' where status='live'";
                    // Every live refund row is failed, whatever its package.
                    db.execSQL(ssqlupdaterefundpak);
                    db.execSQL(ssqlupdatebyus, new Object[]{stactdate, strsymbol});

                    // A non-empty stored purchase value means one wallet debit is still to be
                    // logged for this break.
                    String Lastbroughtpackagevalue = prefs.getString("Lastbroughtpackagevalue","");
                    if(!TextUtils.isEmpty(Lastbroughtpackagevalue)){
                        DbHandlerActivity dbHandlerwallet = new DbHandlerActivity(this, null, null, 6);
                        String strcurmstwbalance = dbHandlerwallet.wallet_balance();
                        dbHandlerwallet.insertwalletlog(Lastbroughtpackagevalue,getString(R.string.strwalletlogdebit),getString(R.string.strwalletlogbfail),strcurmstwbalance,stactdate);
                        dbHandlerwallet.close();
                        // Clearing the value after logging keeps a later failed break from logging
                        // the same debit again.
                        prefs.edit().putString("Lastbroughtpackagevalue","").apply();
                        // The Firestore copy of the wallet log is best effort: any exception is
                        // dropped after the local log is already written.
                        try {
                            DatabaseRepository databaseRepository = new DatabaseRepository(FirebaseFirestore.getInstance());
                            databaseRepository.insertintowalletlog(android_id,Lastbroughtpackagevalue,getString(R.string.strwalletlogdebit),getString(R.string.strwalletlogbfail),strcurmstwbalance,stactdate);
                        }catch (Exception e){}
                    }

                    String strmsg="Quick Break fail for "+strappname+" app.";
                    DbHandlerActivity dbHandleractlog = new DbHandlerActivity(this, null, null, 6);
                    String logsql = "insert into activitylogmaster (profilename,recdate) values(?,?);";
                    // The activity log is written through the same open database used for the
                    // status updates, before that database is closed.
                    db.execSQL(logsql, new Object[]{strmsg, stactdate});
                    try {
                        DatabaseRepository databaseRepository = new DatabaseRepository(FirebaseFirestore.getInstance());
                        databaseRepository.insertintoactivitylog(android_id,strmsg,"","","","","",stactdate);
                    }catch (Exception e){}

                    // Every Quick Break profile row is set back to 'Start'.
                    String strsql = "update quickbreakprofilemaster set status='Start'";
                    db.execSQL(strsql);
                    db.close();
                    dbHandleractlog.close();
                    // finishAffinity closes this activity and the activities below it in the same
                    // task that share its affinity.
                    finish();
                    finishAffinity();
                    finish();
                } else {
                    // A wrong PIN empties the field and all four indicators so the user starts
                    // again from the first digit.
                    mPasswordField.setText(null);
                    Radiobtnone.setChecked(false);
                    Radiobtntwo.setChecked(false);
                    Radiobtnthree.setChecked(false);
                    Radiobtnfour.setChecked(false);
                    Toast.makeText(this, "PIN doesn't matched, please try again!", Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        switch (v.getId()) {
            case R.id.t9_key_backspace:
                // Backspace unchecks the indicator matching the current length before deleting, so
                // from three digits Radiobtnthree clears and two remain; an empty field is left
                // alone.
                Editable editable = mPasswordField.getText();
                int charCount = editable.length();
                if (charCount > 0) {
                    if (mPasswordField.length() == 1) {
                        Radiobtnone.setChecked(false);
                    }
                    if (mPasswordField.length() == 2) {
                        Radiobtntwo.setChecked(false);
                    }
                    if (mPasswordField.length() == 3) {
                        Radiobtnthree.setChecked(false);
                    }
                    if (mPasswordField.length() == 4) {
                        Radiobtnfour.setChecked(false);
                    }
                    editable.delete(charCount - 1, charCount);
                }
                break;

            // Clear resets the field and every indicator at once.
            case R.id.t9_key_clear:
                mPasswordField.setText(null);
                Radiobtnone.setChecked(false);
                Radiobtntwo.setChecked(false);
                Radiobtnthree.setChecked(false);
                Radiobtnfour.setChecked(false);
                break;
        }
    }

    /**
     * Reports true only when a network is active and a request to the Google home page answers
     * HTTP 200 within the one-second connect timeout; any IOException gives false.
     */
    public final boolean isInternetOn() {
        // get Connectivity Manager object to check connection
        ConnectivityManager connec =
                (ConnectivityManager)getBaseContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( connec.getActiveNetworkInfo() != null &&
                connec.getActiveNetworkInfo().isConnectedOrConnecting() ) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                    // Relaxing the thread policy lets the blocking request below run on whichever
                    // thread calls this method.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com/").openConnection());
                urlc.setRequestProperty("User-Agent", "test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1000); // configurable
                urlc.connect();
                if (urlc.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
            } catch (IOException e) {
                return false;
            }
            return true;
        }else {
            return false;
        }
    }

    /**
     * Builds and posts the break-fail notification; tapping it opens the completion history with
     * the Quick Break screen as its parent in the back stack.
     */
    private void sendpushtouser(String strappname) {
        String strMsgBC = getString(R.string.strnotificationBFMessage);
        // A non-empty app name replaces the general message with the name followed by the
        // app-specific text.
        if (strappname != "") {
            strMsgBC = strappname + getString(R.string.strQBreakFAPpMsg);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContentTitle(getString(R.string.strnotificationTitle))
                        .setAutoCancel(true)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentText(strMsgBC);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, CompletionhistoryActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(QuickbreakActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent;
        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    );
        } else {
            resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
        }
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification must name a channel, so the channel is created, or
        // re-registered under the same id, before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("iFmchannel01", "lantaLor", importance);
            mBuilder.setChannelId("iFmchannel01");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The id is fixed at 1, so a later notification from here replaces an earlier one still
        // showing.
        notificationManager.notify(1, mBuilder.build());
    }

    /**
     * Scans the running services for one whose class name equals the given class's name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * After the default back handling, the user is sent to the home screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        go_back();
    }
    /**
     * Launches the home screen in a new, cleared task and finishes this activity and its affinity
     * group.
     */
    public void go_back(){
        Intent in = new Intent(Intent.ACTION_MAIN);
        in.addCategory(Intent.CATEGORY_HOME);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        finish();
        finishAffinity();
    }
    /**
     * View-taking variant of go_back, usable as a click handler.
     */
    public void goback(View v){
        go_back();
    }

    /**
     * Fails the running challenge, if any, as giving up the break does: its live Firestore document
     * becomes "failed", the group hears of it, the counters and the witness are updated and
     * "challengename" is cleared. The PIN path and an uninstall during the break both call this.
     */
    static void failchallenge(Context context, String strappname) {
        SharedPreferences prefs = context.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        String android_id = prefs.getString("androidid", "");
        String strchallengename = prefs.getString("challengename", "");
        String witnessid = prefs.getString("witnessid", "");
        // Challenge bookkeeping runs only when a challenge name is stored; an empty
        // name leaves nothing to do.
        if(!TextUtils.isEmpty(strchallengename)) {
            String strwitnessname = prefs.getString("myname", "");

            // Firestore updates run only with a network; the stored challenge name is cleared
            // below either way.
            if (new internetcheck(context).isNetworkAvailable()) {
                ChallengeRepository challengeRepository = new ChallengeRepository(FirebaseFirestore.getInstance());
                challengeRepository.UpdateChallenge(android_id, strchallengename, "live", new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Every document in the result gets cstatus "failed" and cdate set to the
                        // current time in milliseconds, as two separate updates.
                        if (!queryDocumentSnapshots.isEmpty()) {
                            for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                                FirebaseFirestore.getInstance().collection("challenge").document(documentSnapshot.getId()).update("cstatus", "failed");
                                FirebaseFirestore.getInstance().collection("challenge").document(documentSnapshot.getId()).update("cdate", System.currentTimeMillis());
                            }
                        }
                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });

                // Posts the failure message, naming the blocked app, to the challenge's group chat
                // under the stored user name.
                ChatRoomRepository chatRoomRepository = new ChatRoomRepository(FirebaseFirestore.getInstance());
                chatRoomRepository.addMessageToChatRoom(strchallengename, android_id, context.getString(R.string.strfailmsgpostongroup, strappname), "text", strwitnessname, new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });

                // Maps the challenge name to its counter column by case-insensitive comparison
                // with the bronze, silver and gold names; any other name leaves the column empty.
                String strcolname = "";
                if (strchallengename.equalsIgnoreCase(context.getString(R.string.strbronzechallenge))) {
                    strcolname = "bronze";
                } else if (strchallengename.equalsIgnoreCase(context.getString(R.string.strsilverchallenge))) {
                    strcolname = "silver";
                } else if (strchallengename.equalsIgnoreCase(context.getString(R.string.strgoldchallenge))) {
                    strcolname = "gold";
                }
                chatRoomRepository.updatechallengecounts(strcolname, "failed", "add");
            }

            // Cleared before the witness update, so the challenge counts as finished locally even
            // if that call throws.
            prefs.edit().putString("challengename", "").apply();
            try {
                ChatRoomRepository chatRoomRepository = new ChatRoomRepository(FirebaseFirestore.getInstance());
                chatRoomRepository.updatewitnessasperbreak(android_id, strchallengename, "fail", witnessid);
                // The witness id is cleared only when the witness update did not throw.
                prefs.edit().putString("witnessid", "").apply();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uploads the stored PIN to Firestore once for an unsent profile row of the stored email, then
     * marks that row sent; runs off the main thread.
     */
    private class SendDatatoserver extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            SharedPreferences prefs = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
            String Userselectedpin = prefs.getString("uselectedpin", "no");
            String useremail=prefs.getString("useremail", "noemail");
            // Nothing happens without a network or while the email is still the "noemail" default.
            if (new internetcheck(getBaseContext()).isNetworkAvailable()) {
                Log.i("asdasd", useremail);
                if (!useremail.equalsIgnoreCase("noemail")) {
                    String ssqlselect = "select * from userprofilemaster where useremail=? and upsendstatus='n'";
                    DbHandlerActivity dbHandler = new DbHandlerActivity(getApplicationContext(), null, null, 6);
                    SQLiteDatabase db = dbHandler.getWritableDatabase();
                    Cursor c = db.rawQuery(ssqlselect, new String[]{useremail});
                    // Any unsent row for the email triggers one upload; the rows are then marked
                    // 'y' so later runs skip them.
                    if (c.getCount() > 0) {
                        ChatRoomRepository chatRoomRepository = new ChatRoomRepository(FirebaseFirestore.getInstance());
                        chatRoomRepository.updateuserpin(prefs.getString("androidid", ""), Userselectedpin, useremail);
                        DbHandlerActivity dbHandler1 = new DbHandlerActivity(getApplicationContext(), null, null, 6);
                        SQLiteDatabase db1 = dbHandler1.getWritableDatabase();
                        // The rows are marked sent right after the upload call is made, without
                        // waiting for its result.
                        db1.execSQL("update userprofilemaster set upsendstatus='y' where useremail=?", new Object[]{useremail});
                        db1.close();
                        dbHandler1.close();
                    }
                    c.close();
                    db.close();
                    dbHandler.close();
                }
            }
            return null;
        }
    }
}
