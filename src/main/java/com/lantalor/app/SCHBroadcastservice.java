/*
 * Runs as a foreground service that, every five seconds, reads the live rows of
 * schedulerdetailsmaster whose start and expiry include the current minute. From them it rebuilds
 * its lists of scheduled app names and packages, rewrites the ongoing notification with one
 * "Profile … is running" block per profile, and stores the comma-joined profile names under
 * "RunningPname". It then finds the most recently used package through usage statistics and opens
 * AskpinforbreakActivity when both that package and its label are in the lists. Each pass ends
 * with updateschbreaks, which moves expired live rows to Success and credits coins for each
 * profile that has no live rows left. onStartCommand has to run first, because checkbreak reuses
 * the notification builder it creates.
 */
package com.lantalor.app;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SCHBroadcastservice extends Service {


    /**
     * Created in onStartCommand and reused by every checkbreak pass, so the ongoing notification
     * keeps its icon, title and alert-once setting while only its text changes.
     */
    NotificationCompat.Builder notification;
    ScheduledExecutorService mainscheduler;
    /**
     * Refilled on every pass from the same cursor rows, so index i of the name list and index i of
     * the package list belong to one row.
     */
    List<String> Breakappnamelist = new ArrayList<String>();
    List<String> Breakapppackagelist = new ArrayList<String>();
    List<String> BreakstartDate = new ArrayList<String>();
    List<String> BreakexpDate = new ArrayList<String>();
    List<Integer> BreakCoins = new ArrayList<Integer>();
    /**
     * Both startForeground calls use this ID, so each pass replaces the single ongoing
     * notification instead of posting another one.
     */
    Integer FGNotifID = 201;
    String CHANNEL_ID = "iFmchannel01";
    /**
     * Fields shared between onStartCommand and checkbreak; strtimeRemain holds the notification
     * body that checkbreak rebuilds on each pass.
     */
    String strtimeRemain = "", strprofilename = "",strnotificationTitle="",strpdays="",strbapps="";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A notification channel is required from Android O onward; creating an existing one again has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a notification channel is required; registering a channel
            // whose ID already exists does not create a second one.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "lantaLor", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("lantaLor channel");
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
        // The placeholder text lasts only until the first pass, which starts at once because the
        // scheduler's initial delay is 0.
        notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        strtimeRemain = "Scheduler is not running";
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23, hence the version branch; FLAG_ONE_SHOT lets
            // the pending intent be sent only once.
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        }
        notification
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(getString(R.string.strnotificationTitle))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(strtimeRemain))
                .setOnlyAlertOnce(true)
                .setContentText(strtimeRemain)
                .setContentIntent(pendingIntent)
                .build();
        // A service started through startForegroundService must call startForeground soon after it
        // starts, or the system stops it; the unlock receiver starts it that way on O and later.
        startForeground(FGNotifID, notification.build());
        scheduleStartMethod();
        // If the process is killed, the system does not recreate the service; the next unlock
        // handled by the receiver starts a service again.
        return START_NOT_STICKY;
    }

    private void scheduleStartMethod() {
        // Runs checkbreak every 5 seconds
        // A repeated start replaces the running loop instead of adding a second one.
        if (mainscheduler != null) mainscheduler.shutdown();
        // A single thread means passes never overlap, and scheduleAtFixedRate waits for a slow
        // pass to finish before it starts the next one. If checkbreak throws, all later runs are
        // cancelled.
        mainscheduler = Executors.newSingleThreadScheduledExecutor();
        mainscheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                checkbreak();
            }
        }, 0, 5, TimeUnit.SECONDS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // The loop ends with this instance; a restarted service runs its own.
        if (mainscheduler != null) mainscheduler.shutdown();
        super.onDestroy();
    }

    /**
     * Runs on the scheduler thread. It opens and closes its own database handles, then hands the
     * same timestamp to updateschbreaks, so both queries see the same minute.
     */
    public void checkbreak() {
        Breakappnamelist.clear();
        Breakapppackagelist.clear();
        BreakstartDate.clear();
        BreakexpDate.clear();
        BreakCoins.clear();
        String strprofilenamelist = "";
        SharedPreferences sharedPref = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        strtimeRemain = "";
        PackageManager pm = getApplicationContext().getPackageManager();
        // Minute precision in the "yyyy-MM-dd HH:mm" form that SQLite's datetime() parses;
        // Locale.ENGLISH keeps the digits ASCII whatever the device language is.
        String strcurrentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        DbHandlerActivity dbHandler = new DbHandlerActivity(SCHBroadcastservice.this, null, null,
                6);
        SQLiteDatabase myDb = dbHandler.getWritableDatabase();
        // A row is active when startdate <= now <= expdate, with both bounds inclusive. Ordering
        // by profilename keeps each profile's rows next to each other, which the grouping loop
        // below relies on.
        Cursor cursor = myDb.rawQuery("select * from schedulerdetailsmaster where status='Live' and " +
                " datetime(startdate)<=datetime('" + strcurrentDateandTime + "') and datetime(expdate)>=datetime('" + strcurrentDateandTime + "')" +
                " order by profilename", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String appnamelist = "", breakname = "";
            while (!cursor.isAfterLast()) {
                Breakappnamelist.add(cursor.getString(cursor.getColumnIndex("appname")));
                Breakapppackagelist.add(cursor.getString(cursor.getColumnIndex("packagename")));
                strprofilename = cursor.getString(cursor.getColumnIndex("profilename"));
                // Duplicate names are skipped with a substring test, so a name contained in one
                // already listed is also skipped; for example, "Work" is not added after
                // "Homework".
                if (strprofilenamelist.isEmpty())
                    strprofilenamelist = strprofilename;
                else {
                    if (!strprofilenamelist.contains(strprofilename))
                        strprofilenamelist = strprofilenamelist + "," + strprofilename;
                }
                // breakname holds the profile being collected and appnamelist holds its apps; when
                // the profile changes, the finished group is appended as a block. For rows (A,x),
                // (A,y), (B,z) the text is "Profile A is running\nApps:x,y\n\nProfile B is
                // running\nApps:z".
                if (breakname.contains(strprofilename)) {
                    if (appnamelist != "") {
                        if (!appnamelist.contains(cursor.getString(cursor.getColumnIndex("appname"))))
                            appnamelist = appnamelist + "," + cursor.getString(cursor.getColumnIndex("appname"));
                    } else
                        appnamelist = cursor.getString(cursor.getColumnIndex("appname"));
                } else {
                    if (breakname.isEmpty())
                        breakname = strprofilename;
                    else {
                        if (strtimeRemain.isEmpty())
                            strtimeRemain = "Profile " + breakname + " is running" + "\nApps:" + appnamelist;
                        else
                            strtimeRemain = strtimeRemain + "\n\nProfile " + breakname + " is running" + "\nApps:" + appnamelist;
                        breakname = strprofilename;
                        appnamelist = "";
                    }
                    if (appnamelist != "") {
                        if (!appnamelist.contains(cursor.getString(cursor.getColumnIndex("appname"))))
                            appnamelist = appnamelist + "," + cursor.getString(cursor.getColumnIndex("appname"));
                    } else
                        appnamelist = cursor.getString(cursor.getColumnIndex("appname"));
                }
                strbapps = cursor.getString(cursor.getColumnIndex("appname"));
                cursor.moveToNext();
            }
            // The loop writes out a group only when the next profile starts, so the last group is
            // added here.
            if (strtimeRemain.isEmpty())
                strtimeRemain = "Profile " + breakname + " is running" + "\nApps:" + appnamelist;
            else
                strtimeRemain = strtimeRemain + "\n\nProfile " + breakname + " is running" + "\nApps:" + appnamelist;
        } else
            strtimeRemain = "Scheduler is not running";
        cursor.close();
        myDb.close();
        dbHandler.close();
        // Written even when it is empty, so "RunningPname" is cleared once no schedule is active.
        editor.putString("RunningPname", strprofilenamelist);
        editor.commit();
        Intent notificationIntent = new Intent(SCHBroadcastservice.this, MainActivity.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(SCHBroadcastservice.this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(SCHBroadcastservice.this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        }
        notification
                .setStyle(new NotificationCompat.BigTextStyle().bigText(strtimeRemain))
                .setContentText(strtimeRemain)
                .setContentIntent(pendingIntent)
                .build();
        startForeground(FGNotifID, notification.build());
        // On failure getTopAppName returns "". getApplicationInfo then throws
        // NameNotFoundException, the exception is ignored, and the label becomes "(unknown)".
        String currentAppName = getTopAppName(getApplicationContext());
        ApplicationInfo a = null;
        try {
            a = pm.getApplicationInfo(currentAppName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String title = (String) (a != null ? pm.getApplicationLabel(a) : "(unknown)");
        // The label and the package are each looked up anywhere in their own list, not checked as
        // a pair at the same index.
        if (Breakappnamelist.contains(title) && Breakapppackagelist.contains(currentAppName)) {
            Integer credits = 10;
            Intent intent = new Intent(SCHBroadcastservice.this, AskpinforbreakActivity.class);
            // NEW_TASK is required to start an activity from a service context. Because a pass
            // runs every five seconds, the screen is started again on each pass while a scheduled
            // app stays in front.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("strappname", title);
            intent.putExtra("strpackagename", currentAppName);
            intent.putExtra("strcredits", String.valueOf(credits));
            intent.putExtra("strbappcount", String.valueOf(Breakapppackagelist.size()));
            startActivity(intent);
        }
        // Uses the same timestamp as the active query, so a row leaves the active set and is
        // expired in the same pass once its expdate minute has passed.
        updateschbreaks(strcurrentDateandTime);
    }

    public void updateschbreaks(String strcurrentDateandTime)
    {
        String strschedulerQuery = "",strprofilelist="";
        // Selects live rows whose expiry is strictly before now, the rows just past the active
        // query's upper bound.
        strschedulerQuery = "select * from schedulerdetailsmaster where status='Live' and datetime(expdate)<datetime('" + strcurrentDateandTime + "')";
        Log.i("pendingsch",""+strschedulerQuery);
        DbHandlerActivity dbHandler1 = new DbHandlerActivity(getApplicationContext(), null, null,
                6);
        SQLiteDatabase myDb1 = dbHandler1.getWritableDatabase();
        Cursor cursor2=myDb1.rawQuery(strschedulerQuery,null);
        Integer intcount=cursor2.getCount();
        Log.i("pendingsch",""+intcount);
        if (intcount>0) {
            cursor2.moveToFirst();
            while (!cursor2.isAfterLast())
            {
                String strprofilename=cursor2.getString(cursor2.getColumnIndex("profilename"));
                // Profiles are joined with "###". The first name is set here, and the contains
                // test right after then stops it from being appended a second time.
                if (strprofilelist.isEmpty())
                    strprofilelist=strprofilename;
                if (!strprofilelist.contains(strprofilename))
                {
                    if (!strprofilename.isEmpty())
                        strprofilelist=strprofilelist+"###"+strprofilename;
                    else
                        strprofilelist=strprofilename;
                }
                // Each expired row is moved to Success with its action time; the status='Live'
                // condition limits the update to rows that have not been closed yet.
                strschedulerQuery="update schedulerdetailsmaster set status='Success', " +
                        "actdate=datetime() where status='Live' and " +
                        "id='"+cursor2.getInt(cursor2.getColumnIndex("id"))+"'";
                Log.i("pendingsch",""+strschedulerQuery);
                myDb1.execSQL(strschedulerQuery);
                cursor2.moveToNext();
            }
        }
        cursor2.close();
        myDb1.close();
        dbHandler1.close();
        Log.i("pendingsch",""+strprofilelist);
        // Second phase: for each profile that had an expired row, checks whether any of its rows
        // are still live.
        if (!strprofilelist.isEmpty())
        {
            String[] items=strprofilelist.split("###");
            String finidhlist="";
            for (int ij=0;ij<items.length;ij++)
            {
                strschedulerQuery="select * from schedulerdetailsmaster where status='Live' and profilename=?";
                DbHandlerActivity dbHandler2 = new DbHandlerActivity(getApplicationContext(), null, null,
                        6);
                SQLiteDatabase myDb2 = dbHandler2.getWritableDatabase();
                Cursor cursor1=myDb2.rawQuery(strschedulerQuery,new String[]{items[ij].toString()});
                Integer intcount1=cursor1.getCount();
                Log.i("SchStatucCount",""+intcount1);
                // A profile counts as finished only when none of its rows remain Live, whether
                // they are active now or start later.
                if (intcount1==0)
                {
                    // Returns "start,exp" from the profile's Live row in schprofilemaster.
                    // RetSchAppsCount splits this string and needs both parts.
                    String profiledates=RetSchBrkExpdate(items[ij].toString());
                    // Credits 10 coins per distinct app; a profile with 3 apps adds 30. The
                    // statement has no WHERE, so it updates every coinsmaster row.
                    String strupdatecoinsbal="update coinsmaster set balance=balance+"+RetSchAppsCount(items[ij].toString(),profiledates)*10+", moddate=datetime()";
                    System.out.println("schfinish:"+strupdatecoinsbal);
                    myDb2.execSQL(strupdatecoinsbal);
                    // Runs after RetSchBrkExpdate because that lookup reads only Live profile rows
                    // and would find none once this update is done.
                    strschedulerQuery="update schprofilemaster set status='Success' where profilename=?";
                    System.out.println("schfinish:"+strschedulerQuery);
                    myDb2.execSQL(strschedulerQuery,new Object[]{items[ij].toString()});
                    if (finidhlist.isEmpty())
                        finidhlist=items[ij].toString();
                    else
                        finidhlist=finidhlist+", "+items[ij].toString();
                }
                cursor1.close();
                myDb2.close();
                dbHandler2.close();
            }
            if (!finidhlist.isEmpty())
            {
                // One notification lists every profile that finished in this pass.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContentTitle(getString(R.string.strnotificationTitle))
                        .setAutoCancel(true)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentText(getString(R.string.strSchSMessage)+" "+finidhlist+" scheduler profiles");
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                // Adds the back stack for the Intent (but not the Intent itself)
                stackBuilder.addParentStack(MainActivity.class);
                // Adds the Intent that starts the Activity to the top of the stack
                stackBuilder.addNextIntent(intent);
                PendingIntent respendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0
                    // take the new intent's extras.
                    respendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    respendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                builder.setContentIntent(respendingIntent);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // ID 1 differs from the foreground ID 201, so this notification does not replace
                // the ongoing one; setAutoCancel removes it when tapped.
                mNotificationManager.notify(1, builder.build());
            }
        }
    }
    /**
     * Counts the distinct app names among the profile's Success rows whose start and expiry fall
     * inside the profile's own window, with both ends inclusive.
     */
    private Integer RetSchAppsCount(String strprofile,String profiledates)
    {
        String[] datevalues=profiledates.split(",");
        String strstartDate,strexpDate;
        // Expects profiledates as "start,exp". An empty string splits into one element, and
        // reading index 1 then throws ArrayIndexOutOfBoundsException.
        strstartDate=datevalues[0].toString();
        strexpDate=datevalues[1].toString();
        DbHandlerActivity dbHandler1 = new DbHandlerActivity(getApplicationContext(), null, null,
                6);
        SQLiteDatabase myDb1 = dbHandler1.getWritableDatabase();
        String strquery="select count(DISTINCT(appname)) as schcount from schedulerdetailsmaster " +
                "where status='Success' and profilename=? and " +
                "datetime(startdate)>=datetime(?) and datetime(expdate)<=datetime(?)";
        System.out.println("schfinish:"+strquery);
        Cursor cursor=myDb1.rawQuery(strquery,new String[]{strprofile,strstartDate,strexpDate});
        Integer intschcount=0;
        if (cursor.moveToFirst())
        {
            cursor.moveToFirst();
            intschcount=cursor.getInt(cursor.getColumnIndex("schcount"));
            System.out.println("schfinish:"+intschcount);
        }

        cursor.close();
        myDb1.close();
        dbHandler1.close();
        return intschcount;
    }
    /**
     * Reads only the first matching row and returns "" when the profile has no Live row.
     */
    private String RetSchBrkExpdate(String strselectedprofile)
    {
        DbHandlerActivity dbHandler1 = new DbHandlerActivity(getApplicationContext(), null, null,
                6);
        SQLiteDatabase myDb1 = dbHandler1.getWritableDatabase();
        String strquery=" select startdate,expdate from schprofilemaster where status='Live' and profilename=?";
        System.out.println("schfinish:"+strquery);
        Cursor cursor=myDb1.rawQuery(strquery,new String[]{strselectedprofile});
        String strbreakdate="";
        if (cursor.moveToFirst())
        {
            cursor.moveToFirst();
            strbreakdate=cursor.getString(cursor.getColumnIndex("startdate"))+","+cursor.getString(cursor.getColumnIndex("expdate"));
        }

        cursor.close();
        myDb1.close();
        dbHandler1.close();
        return strbreakdate;
    }
    /**
     * Returns the foreground app's package name. Any failure returns "".
     */
    public static String getTopAppName(Context context) {
        String currentApp = "";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // API 21 and later use UsageStatsManager, which returns data only after the user
            // grants usage access. Older versions read the top task instead.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                currentApp = getLollipopFGAppPackageName(context);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                currentApp = getAboveLollipopFGAppPackageName(context);
            } else {
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                // An empty task list throws here, and the catch below returns "".
                currentApp = tasks.get(0).topActivity.getPackageName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentApp;
    }

    private static String getLollipopFGAppPackageName(Context ctx) {

        try {
            // The string literal is used because the Context.USAGE_STATS_SERVICE constant only
            // exists from API 22.
            UsageStatsManager usageStatsManager = (UsageStatsManager) ctx.getSystemService("usagestats");
            // Looks back over the last 60 seconds and picks the package with the latest
            // getLastTimeStamp; when no stats are returned, the result is "".
            long milliSecs = 60 * 1000;
            Date date = new Date();
            List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    date.getTime() - milliSecs, date.getTime());
            if (queryUsageStats.size() > 0) {
                Log.i("LPU", "queryUsageStats size: " + queryUsageStats.size());
            }
            long recentTime = 0;
            String recentPkg = "";
            for (int i = 0; i < queryUsageStats.size(); i++) {
                UsageStats stats = queryUsageStats.get(i);
                // Logging only; it does not affect which package is chosen.
                if(i == 0 && !"org.pervacio.pvadiag".equals(stats.getPackageName())){
                    Log.i("LPU", "PackageName: " + stats.getPackageName() + " " + stats.getLastTimeStamp());
                }
                if (stats.getLastTimeStamp() > recentTime) {
                    recentTime = stats.getLastTimeStamp();
                    recentPkg = stats.getPackageName();
                }
            }

            return recentPkg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getAboveLollipopFGAppPackageName(Context context) {
        String currentApp = null;
        try {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
            long time = System.currentTimeMillis();
            // 1000 * 1000 ms is a window of about 16.7 minutes.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                // Keyed by last-used time, so a later entry with the same time overwrites an
                // earlier one, and lastKey gives the most recently used package.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }

            // currentApp is still null when the query returns no stats, and that null is what the
            // method returns.
            Log.e("Currentapp", "Current App in foreground is: " + currentApp);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return currentApp;
    }
}
