/*
 * Keeps a foreground notification up while polling SQLite every 5 seconds for quickbreakmaster
 * rows marked 'Live'. On finding one, checkbreak stops the poll and either settles an expired
 * break or starts a CountDownTimer ticking every 4 seconds on the main thread. Each tick checks
 * the foreground app and opens AskpinforbreakActivity when its label matches a live appname, then
 * refreshes the notification and broadcasts the time left. The poll restarts after expiry, after
 * the countdown ends, or on a 'breakstop' broadcast. The Break* lists are per-row copies that each
 * reader rebuilds.
 */
package com.lantalor.app;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class QBBroadcastService extends Service {
    /**
     * Created in onCreate, which runs on the main thread, so anything posted through it runs
     * there.
     */
    public Handler handler;
    /**
     * The polling loop. It is replaced rather than reused, because a shut-down executor accepts no
     * new tasks.
     */
    ScheduledExecutorService mainscheduler;
    /**
     * Parallel lists, one entry per live row at the same index. checkbreak, update_breakstatus and
     * checkRunningApps each clear and refill them, so they hold whatever the last of these read.
     */
    List<String> Breakappnamelist = new ArrayList<>();
    List<Long> Breakapppackagelist = new ArrayList<>();
    List<String> BreakstartDate = new ArrayList<>();
    List<String> BreakexpDate = new ArrayList<>();
    List<Integer> BreakCoins = new ArrayList<>();
    List<String> SchBreakappnamelist = new ArrayList<>();
    List<Integer> SchBreakprofileidlist = new ArrayList<>();
    private BreakStatusReceiver receiver;
    /**
     * Countdown tick period in milliseconds, so the foreground-app check runs every 4 seconds
     * while a break counts down.
     */
    final long changeinterval = 4000;
    /**
     * Action this service listens for; a VALUE extra of "breakstop" ends the running countdown.
     */
    public static final String Break_INFO = "break_info";
    /**
     * Action this service sends, with VALUE set to the remaining-time text or "Completed".
     */
    public static final String TIME_INFO = "time_info";
    //show notification variables
    Integer FGNotifID = 101;
    /**
     * Both the foreground notification and the completion notice post on this channel.
     */
    String CHANNEL_ID = "iFmchannel01";
    /**
     * Shared builder for the foreground notification. onStartCommand creates it before the first
     * poll, and checkbreak, onTick and onFinish reuse it.
     */
    NotificationCompat.Builder notification ;
    //schedule counter
    public CounterClass timer;
    /**
     * Overwritten with each row's coins while reading, so it ends up holding the last row's value.
     */
    int bcredits=0;
    @Override
    public void onCreate() {
        handler = new Handler();
        super.onCreate();
        receiver = new BreakStatusReceiver();
        // Registered here and unregistered in onDestroy; only Break_INFO broadcasts reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(Break_INFO));
    }

    /**
     * Status text shown in the foreground notification; every state change sets it before the
     * notification is rebuilt.
     */
    String strtimeRemain="";

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Main notification
        // A notification channel is required from Android O onward; creating an existing one again has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "lantaLor", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("lantaLor channel");
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
        notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);

        strtimeRemain = "Quick Break is not running";
        Intent updateintent = new Intent(this, MainActivity.class);
        PendingIntent pendingintent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents from Android
            // 12. FLAG_ONE_SHOT lets the intent be sent only once.
            pendingintent = PendingIntent.getActivity(this, 0, updateintent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingintent = PendingIntent.getActivity(this, 0, updateintent, PendingIntent.FLAG_ONE_SHOT);
        }
        // Until checkbreak finds a live break, the notification says none is running and a tap
        // opens MainActivity.
        notification.setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(getString(R.string.strnotificationQBTitle))
                .setContentText(strtimeRemain)
                .setContentIntent(pendingintent)
                .build();
            // Above Android 11 the call also declares the data-sync service type. Later calls with
            // the same FGNotifID replace the visible notification instead of adding another.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                startForeground(FGNotifID, notification.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }
            else{
                startForeground(FGNotifID, notification.build());
            }


        // Every start command restarts the poll, with its first run immediate.
        scheduleStartMethod();

        // If the system kills the process, the service is not recreated unless start intents are
        // pending.
        return Service.START_NOT_STICKY;
    }

    private void scheduleStartMethod() {

        // A repeated start replaces the running loop instead of adding a second one.
        if (mainscheduler != null) mainscheduler.shutdown();
        mainscheduler = Executors.newSingleThreadScheduledExecutor();
        // Fixed rate on one thread means runs never overlap and a slow run delays the next. An
        // exception thrown out of checkbreak suppresses all later runs.
        mainscheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Log.i("MainSchedular3", "start");
                checkbreak();
                Log.i("MainSchedular", "start");
            }
        }, 0, 5, TimeUnit.SECONDS);

    }

    /**
     * Runs on the scheduler thread and reads every live row into the parallel lists. With no live
     * rows it changes nothing and the poll continues. Otherwise it ends this poll for good and
     * uses the first row's bexpdate to choose between settling the break plus restarting the poll,
     * or handing over to a countdown.
     */
    public void checkbreak()
    {
        Breakappnamelist.clear();
        Breakapppackagelist.clear();
        BreakstartDate.clear();
        BreakexpDate.clear();
        BreakCoins.clear();
        long finalFtimduration;

        // Every DbHandlerActivity in this class gets the same arguments, and each read or write
        // opens and closes its own handle.
        DbHandlerActivity dbHandler = new DbHandlerActivity(QBBroadcastService.this, null, null, 6);
        SQLiteDatabase db1 = dbHandler.getWritableDatabase();

        Cursor selequery = db1.rawQuery("select * from quickbreakmaster where status='Live'", null);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        Integer bcount=0, btothour = 0;
        Integer breakTime=0;
        bcount = selequery.getCount();
        System.out.println("Bcounts: " + bcount);
        if (bcount > 0) {
            // moveToFirst fails only on an empty cursor, which the count check already excludes.
            if (selequery.moveToFirst()) {
                selequery.moveToFirst();
                while (!selequery.isAfterLast()) {
                    Breakappnamelist.add(selequery.getString(selequery.getColumnIndex("appname")));
                    Breakapppackagelist.add(selequery.getLong(selequery.getColumnIndex("packagename")));
                    BreakCoins.add(selequery.getInt(selequery.getColumnIndex("coins")));
                    BreakstartDate.add(selequery.getString(selequery.getColumnIndex("recdate")));
                    BreakexpDate.add(selequery.getString(selequery.getColumnIndex("bexpdate")));
                    // breakTime and bcredits are overwritten per row, so after the loop they hold
                    // the last row's values.
                    breakTime= selequery.getInt(selequery.getColumnIndex("btimeinmiliseconds"));
                    bcredits = selequery.getInt(selequery.getColumnIndex("coins"));
                    selequery.moveToNext();
                }
            }
        }
        selequery.close();
        db1.close();
        dbHandler.close();
        if (bcount > 0)
        {
            System.out.println("Bcountssss: "+bcount);
            // Both calls end the executor this method runs on, so no further runs are scheduled.
            // shutdownNow also sets this thread's interrupt flag, but the rest of the method still
            // executes.
            mainscheduler.shutdown();
            mainscheduler.shutdownNow();
            btothour = breakTime;

            // Formatting now and parsing it back drops seconds, matching bexpdate's minute
            // precision, so the difference is a whole number of minutes. For example, an expiry
            // three minutes after the current minute gives 180000 ms, however many seconds have
            // passed.
            String currenttime = f.format(new Date());
            // Only the first row decides expiry; with no ORDER BY, that is whichever live row
            // SQLite returns first.
            String SchScheduletime = BreakexpDate.get(0);
            Date currentTime=null;
            Date scheduleTime=null;
            try {
                scheduleTime = f.parse(SchScheduletime);
                currentTime = f.parse(currenttime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            finalFtimduration = scheduleTime.getTime() - currentTime.getTime();
            // Zero or negative means the expiry minute has been reached.
            if(finalFtimduration==0 || finalFtimduration<0) {
                strtimeRemain = "No Break is running";
                // The rows are closed before the next loop starts, so its first check does not find them still live.
                update_breakstatus();
                scheduleStartMethod();
                // Broadcast the status update
                Intent intent = new Intent(TIME_INFO);
                intent.putExtra("VALUE", "Completed");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            }
            else{
                // The countdown now replaces the poll, which stays stopped until onFinish or a
                // breakstop broadcast restarts it.
                strtimeRemain = "Started";
                Log.i("MainSchedular", finalFtimduration + " -- " + changeinterval);

                try {
                    // CountDownTimer delivers callbacks through a Looper on the thread that
                    // creates it, which executor threads lack, so it is built on the main thread.
                    // finalFtimduration is assigned once, which lets the Runnable capture it.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            timer = new CounterClass(finalFtimduration, changeinterval);
                            timer.start();
                        }
                    });

                } catch (Exception e) {
                }
            }
                // Either branch ends by showing strtimeRemain ("No Break is running" or "Started")
                // in the foreground notification.
                Intent updateintent = new Intent(this, MainActivity.class);
                PendingIntent pendingintent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingintent = PendingIntent.getActivity(this, 0, updateintent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingintent = PendingIntent.getActivity(this, 0, updateintent, PendingIntent.FLAG_ONE_SHOT);
                }
                notification.setContentText(strtimeRemain)
                        .setContentIntent(pendingintent)
                        .build();
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    startForeground(FGNotifID, notification.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                }
                else{
                    startForeground(FGNotifID, notification.build());
                }
        }


    }

    /**
     * Queues the runnable on the handler created in onCreate and returns without waiting for it to
     * run.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }
    /**
     * Countdown for a running break, created by checkbreak with the milliseconds left until
     * bexpdate and a 4-second interval. Ticks police the foreground app and refresh the status
     * text; finishing settles the break and restarts the poll.
     */
    public class CounterClass extends CountDownTimer {
        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The foreground-app check runs on every tick, before the text is updated.
            checkRunningApps();
            // Whole minutes rounded down, plus one. For example, 125000 ms gives 2 + 1 = 3, and
            // anything under 60000 ms gives 1, which shows "Less than a minute left."
            Long time=millisUntilFinished / 60000+1;
            Log.i("MainSchedular countdown", time + " -- ");

            if(time>1) {
                // Above 60, the text splits into hours and leftover minutes: 3700000 ms gives time
                // 62, hh 1 and mm 61 - 60 = 1. From 3540000 to 3599999 ms, time is exactly 60 and
                // the minutes form still applies.
                if(time>60) {
                    long hh = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                    long mm = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
                    strtimeRemain = hh + " Hours & " + mm + " minutes left.";
                }
                else {
                    strtimeRemain = time + " minutes left.";
                }
            }
            else
                strtimeRemain = "Less than a minute left.";

            // While counting down, a tap on the notification opens QuickbreakActivity instead of
            // MainActivity.
            Intent updateintent = new Intent(getApplicationContext(), QuickbreakActivity.class);
            PendingIntent pendingintent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingintent = PendingIntent.getActivity(getApplicationContext(), 0, updateintent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            }
            else {
                pendingintent = PendingIntent.getActivity(getApplicationContext(), 0, updateintent, PendingIntent.FLAG_ONE_SHOT);
            }
            notification.setContentText(strtimeRemain)
                    .setContentIntent(pendingintent)
                    .build();
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                startForeground(FGNotifID, notification.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }
            else{
                startForeground(FGNotifID, notification.build());
            }

            // Each field has the larger units removed, so 3700000 ms prints 01:01:40.
            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

            System.out.println(hms);

            // Broadcast the remaining time
            Intent intent = new Intent(TIME_INFO);
            intent.putExtra("VALUE", strtimeRemain);
            LocalBroadcastManager.getInstance(QBBroadcastService.this).sendBroadcast(intent);
        }

        /**
         * Called once when the countdown reaches zero; a cancel() from the breakstop receiver
         * prevents it.
         */
        @Override
        public void onFinish() {
            System.out.println("StoppedUnacceptabled: On fininsh");
           // Settles every live row: each is marked success and its coins are credited before
           // anything else changes.
           update_breakstatus();

            DbHandlerActivity dbHandler = new DbHandlerActivity(QBBroadcastService.this.getApplicationContext(), null, null, 6);
            SQLiteDatabase db = dbHandler.getWritableDatabase();
            // Resets every quickbreakprofilemaster row to 'Start', not only rows tied to this
            // break.
            String sql ="update quickbreakprofilemaster set status='Start'";
            db.execSQL(sql);
            db.close();
            dbHandler.close();
            // Broadcast the status update
            Intent intent = new Intent(TIME_INFO);
            intent.putExtra("VALUE", "Completed");
            LocalBroadcastManager.getInstance(QBBroadcastService.this).sendBroadcast(intent);
            strtimeRemain = "Quick Break is not running.";
            Intent updateintent = new Intent(QBBroadcastService.this.getApplicationContext(), MainActivity.class);
            PendingIntent pendingintent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingintent = PendingIntent.getActivity(QBBroadcastService.this.getApplicationContext(), 0, updateintent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            }
            else {
                pendingintent = PendingIntent.getActivity(QBBroadcastService.this.getApplicationContext(), 0, updateintent, PendingIntent.FLAG_ONE_SHOT);
            }
            notification.setContentText(strtimeRemain)
                    .setContentIntent(pendingintent)
                    .build();
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                startForeground(FGNotifID, notification.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }
            else{
                startForeground(FGNotifID, notification.build());
            }
            // Polling resumes only after the rows are settled above, so the next check does not
            // count this break as live again.
            scheduleStartMethod();
            // Notify user about the completed break
            int unid=1;
            // Uses id 1, unlike FGNotifID, so this notice sits beside the foreground one and each
            // new completion replaces the previous notice. Auto-cancel removes it when tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(getString(R.string.strnotificationQBTitle))
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentText(getString(R.string.strnotificationBSMessage));

            Intent i = new Intent(getApplicationContext(), QuickbreakActivity.class);
            // Adds QuickbreakActivity's declared parent activities beneath it, so Back from the
            // opened screen goes to its parent.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            stackBuilder.addParentStack(QuickbreakActivity.class);
            stackBuilder.addNextIntent(i);
            PendingIntent pendingIntent=null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and replaces its
              // extras with the new intent's.
              pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            }
            else{
                    pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            builder.setContentIntent(pendingIntent);
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(unid, builder.build());
        }
    }

    /**
     * Settles every live break and is called from checkbreak's expired branch and from onFinish.
     * For each live row it marks rows with that appname 'success', with actdate set by SQLite's
     * datetime() in UTC. It then adds that row's coins to balance in every coinsmaster row, since
     * the second UPDATE has no WHERE clause. Returns true if at least one row was live.
     */
    public boolean update_breakstatus() {
        boolean blnreturn = false;
        DbHandlerActivity dbHandler = new DbHandlerActivity(QBBroadcastService.this.getApplicationContext(), null, null, 6);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        Cursor c = db.rawQuery("select * from quickbreakmaster where status='Live'", null);
        Breakappnamelist.clear();
        Breakapppackagelist.clear();
        BreakCoins.clear();
        BreakstartDate.clear();
        BreakexpDate.clear();
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Breakappnamelist.add(c.getString(c.getColumnIndex("appname")));
                    Breakapppackagelist.add(c.getLong(c.getColumnIndex("packagename")));
                    BreakCoins.add(c.getInt(c.getColumnIndex("coins")));
                    BreakstartDate.add(c.getString(c.getColumnIndex("recdate")));
                    BreakexpDate.add(c.getString(c.getColumnIndex("bexpdate")));
                    c.getInt(c.getColumnIndex("breaktimeslot"));
                    bcredits = c.getInt(c.getColumnIndex("coins"));
                    c.moveToNext();
                }
            }
        }
        c.close();
        db.close();
        dbHandler.close();
        for (int n = 0; n < Breakappnamelist.size(); n = n + 1) {
            // Single quotes in the app name are doubled so it stays inside the SQL literal. Two
            // live rows with the same appname are both closed on the first pass, yet each pass
            // still adds its own coins.
            String sql1 = "update quickbreakmaster set status='success', actdate=datetime() where status='Live' and appname='" + Breakappnamelist.get(n).toString().replace("'", "''") + "'";
            String sql2 = "update coinsmaster set balance=balance+" + BreakCoins.get(n) + ", moddate=datetime()";
            // Reopened for each row, because the reading handle was closed above.
            dbHandler = new DbHandlerActivity(QBBroadcastService.this.getApplicationContext(), null, null, 6);
            db = dbHandler.getWritableDatabase();
            db.execSQL(sql1);
            db.execSQL(sql2);
            db.close();
            dbHandler.close();
            blnreturn = true;
        }
        return blnreturn;
    }


    /**
     * Called on every countdown tick on the main thread. It rebuilds the live-row lists newest id
     * first and resolves the foreground package to its user-visible label. When that label equals
     * a live row's appname, it opens AskpinforbreakActivity. The match is by label, not by package
     * name.
     */
    public void checkRunningApps()
    {
        String topapppackagenamest = "";
        Breakappnamelist.clear();
        Breakapppackagelist.clear();
        BreakCoins.clear();
        BreakstartDate.clear();
        BreakexpDate.clear();
        Breakappnamelist.clear();
        SchBreakappnamelist.clear();
        SchBreakprofileidlist.clear();
        ApplicationInfo ai;
        final PackageManager pm = QBBroadcastService.this.getApplicationContext().getPackageManager();
        DbHandlerActivity dbHandler=null;
        Cursor sqlcur;
        SQLiteDatabase db;
        dbHandler = new DbHandlerActivity(QBBroadcastService.this.getApplicationContext(), null, null, 6);
        db = dbHandler.getWritableDatabase();
        sqlcur = db.rawQuery("select * from quickbreakmaster where status='Live' order by id desc", null);
        Log.i("DBCount:",""+sqlcur.getCount());
        String strbcount="";
        int bcount=0;
        bcount=sqlcur.getCount();
        strbcount=bcount+"";
        if (sqlcur.getCount() > 0) {
            if (sqlcur.moveToFirst()) {
                sqlcur.moveToFirst();
                while (!sqlcur.isAfterLast()) {
                    Breakappnamelist.add(sqlcur.getString(sqlcur.getColumnIndex("appname")));
                    Breakapppackagelist.add(sqlcur.getLong(sqlcur.getColumnIndex("packagename")));
                    BreakCoins.add(sqlcur.getInt(sqlcur.getColumnIndex("coins")));
                    BreakstartDate.add(sqlcur.getString(sqlcur.getColumnIndex("recdate")));
                    BreakexpDate.add(sqlcur.getString(sqlcur.getColumnIndex("bexpdate")));
                    sqlcur.moveToNext();
                }
            }
        }
        sqlcur.close();
        db.close();
        dbHandler.close();
        topapppackagenamest=getTopAppName(getApplicationContext());
        String appName="";
        ai = null;
        try {
            // An unknown package leaves ai null, which turns into the label "(unknown)" below.
            ai = pm.getApplicationInfo(topapppackagenamest, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        appName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        Log.e("Running App Name---",""+appName);
        if(Breakappnamelist.contains(appName))
        {
            // indexOf returns the first match, which under the id-descending query is the newest
            // live row for that app.
            int idx = Breakappnamelist.indexOf(appName); //get index of item
            int credits = BreakCoins.get(idx);
            String strcredits=String.valueOf(credits);
            Intent intent = new Intent(QBBroadcastService.this, AskpinforbreakActivity.class);
            // NEW_TASK is required when starting an activity from a Service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("strappname",appName);
            intent.putExtra("strpackagename",topapppackagenamest);
            intent.putExtra("strcredits",strcredits);
            // The number of live rows, sent as text like the other extras.
            intent.putExtra("strbappcount", strbcount);
            startActivity(intent);
        }
    }

    /**
     * Returns the package of the app most recently in the foreground. API 21 and above use usage
     * stats; older versions use the running-task list. An exception from the old-API branch yields
     * an empty string.
     */
    public static String getTopAppName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String strName = "";
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                strName = getLollipopFGAppPackageName(context);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                strName = getAboveLollipopFGAppPackageName(context);
            } else {
                strName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return strName;
    }
    /**
     * Scans daily usage stats covering the last minute and keeps the package with the greatest
     * getLastTimeStamp; it returns an empty string when nothing comes back.
     */
    private static String getLollipopFGAppPackageName(Context ctx)
    {

        try
        {
            UsageStatsManager usageStatsManager = (UsageStatsManager) ctx.getSystemService("usagestats");
            List<UsageStats> applist = null;

            long milliSecs = 60 * 1000;
            Date date = new Date();
            applist = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, date.getTime() - milliSecs, date.getTime());

            if (applist != null && applist.size() > 0)
            {
                Log.i("LPU","queryUsageStats size: " + applist.size());

                long maxTimeStamp = 0;
                String currentApp = "";
                for (int i=0; i< applist.size(); i++)
                {
                    UsageStats usageStats = applist.get(i);
                    // Logging only: the first entry is logged unless it is one particular package.
                    if(i==0 && !"org.pervacio.pvadiag".equals(usageStats.getPackageName()))
                    {
                        Log.i("LPU","PackageName: "+ usageStats.getPackageName() + " " + usageStats.getLastTimeStamp());
                    }
                    // The comparison is strictly greater, so of equal timestamps the earlier entry
                    // wins; if every stamp is 0, the result stays empty.
                    if(usageStats.getLastTimeStamp() > maxTimeStamp)
                    {
                        maxTimeStamp = usageStats.getLastTimeStamp();
                        currentApp = usageStats.getPackageName();
                    }
                }
                return currentApp;
            }
            else
            {
                return "";
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Looks back 1000 * 1000 ms, about 16.7 minutes, and keys entries by getLastTimeUsed in a
     * TreeMap, so lastKey is the most recent use. Entries with equal times overwrite one another,
     * and the later one in the list wins.
     */
    private static String getAboveLollipopFGAppPackageName(Context context)
    {

        try
        {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> appList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            String topActivity = null;
            if (appList != null && appList.size() > 0)
            {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList)
                {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty())
                {
                    topActivity = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
            Log.e("Currentapp", "Current App in foreground is: " + topActivity);
            // topActivity stays null when the query returns nothing, so callers can receive null
            // from this path.
            return topActivity;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onDestroy() {
        // The loop, the countdown and the stop receiver end with this instance.
        if (mainscheduler != null) mainscheduler.shutdown();
        if (timer != null) timer.cancel();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
    /**
     * Acts only on Break_INFO broadcasts whose VALUE is "breakstop". Cancelling the countdown
     * means onFinish never runs, so no rows are settled or coins credited here.
     */
    private class BreakStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals(Break_INFO)) {
                    Log.i("BreakTga-", intent.getStringExtra("VALUE"));
                    if(intent.hasExtra("VALUE") && "breakstop".equals(intent.getStringExtra("VALUE").toString()))
                    {

                        // Assumes a countdown has started, since timer is assigned only by
                        // checkbreak.
                        timer.cancel();
                        strtimeRemain="No break";
                        Intent updateintent = new Intent(QBBroadcastService.this.getApplicationContext(), QuickbreakActivity.class);
                        PendingIntent pendingintent = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                pendingintent = PendingIntent.getActivity(QBBroadcastService.this.getApplicationContext(), 0, updateintent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                        }
                        else{
                                    pendingintent = PendingIntent.getActivity(QBBroadcastService.this.getApplicationContext(), 0, updateintent, PendingIntent.FLAG_ONE_SHOT);
                        }
                        //Main notification
                        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
                        // Uses a fresh local builder, so the shared field keeps its earlier
                        // settings; a tap on this notification opens QuickbreakActivity.
                        notification.setSmallIcon(R.mipmap.ic_notification)
                                .setContentTitle(getString(R.string.strnotificationQBTitle))
                                .setContentText(strtimeRemain)
                                .setContentIntent(pendingintent)
                                .build();
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                            startForeground(FGNotifID, notification.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                        }
                        else{
                            startForeground(FGNotifID, notification.build());
                        }
                        // If the rows are still marked live, the poll's immediate first run starts
                        // a new countdown for them.
                        scheduleStartMethod();
                    }
                }
            }
        }
    }


}
