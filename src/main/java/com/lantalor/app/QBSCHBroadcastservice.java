/*
 * Runs as a foreground service that polls every two seconds for live quick breaks in the local
 * SQLite table quickbreakmaster. Each pass rewrites the ongoing notification with the apps on
 * break and the time left, and broadcasts that time inside the app. If usage stats report one of
 * the break's packages in front, the pass opens AskpinforbreakActivity. Once the expiry has
 * passed, updatequickbreaks marks the rows successful, updates counters, refunds and the wallet,
 * posts a completion notice and pushes the outcome to Firestore. onStartCommand registers the
 * receivers and starts the loop; onDestroy and onTaskRemoved schedule Sforegroundservice through
 * AlarmManager.
 */
package com.lantalor.app;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lantalor.app.challenge.ChallengeRepository;
import com.lantalor.app.chat.ChatRoomRepository;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("ALL")
public class QBSCHBroadcastservice extends Service
{
    /**
     * Parallel lists filled by checkbreak, one entry per live quickbreakmaster row, so index i in
     * each list refers to the same row; every pass clears them before reading.
     */
    List<String> Breakappnamelist=new ArrayList<String>();
    List<String> Breakapppackagelist = new ArrayList<String>();
    List<String> BreakstartDate = new ArrayList<String>();
    List<String> BreakexpDate = new ArrayList<String>();
    List<String> BreakSlots = new ArrayList<String>();
    List<String> BreakCoins = new ArrayList<String>();
    /**
     * Executor that runs the two-second checkbreak loop; it is replaced on each "run" start and
     * shut down in onDestroy.
     */
    ScheduledExecutorService mainscheduler;
    ScheduledExecutorService notificationscheduler;
    /**
     * Set only on devices below O in onCreate, and reused by checkbreak on those devices to
     * refresh the ongoing notification.
     */
    NotificationCompat.Builder notificationbuilder;
    NotificationManager mNotificationManager;
    AppInstalledUninstalledReceiver appinstallunReceiver;
    ScreenUnlockBroadcastReceiver mLockScreenStateReceiver;
    Notification notification;
    Notification pushnotification;
    /**
     * Id of the foreground notification; checkbreak posts under the same id so its updates replace
     * it rather than adding notifications, while the completion notice uses id 1 and stays
     * separate.
     */
    Integer FGNotifID=201;
    /**
     * Action of the local broadcasts: checkbreak sends "VALUE" and "timervaluesinmiliseconds"
     * while a break is live, and updatequickbreaks sends "VALUE" = "Completed" when it ends.
     */
    public static final String TIME_INFO = "time_info";
    List<String> SCHBreakappnamelist=new ArrayList<String>();
    List<String> SCHBreakapppackagelist=new ArrayList<String>();
    /**
     * strtimeRemain holds the notification body and is rebuilt by every checkbreak pass.
     */
    String strtimeRemain="",strprofilename="",strnotificationTitle="";
    /**
     * AppBreakCount holds the number of live rows as text for the PIN screen; bcredits ends each
     * pass with the coins of the last row read.
     */
    String strpdays="",strbapps="";int bcredits=0;int Pushcount =1;int DAYSCOUNT=0;String AppBreakCount="";String strruntimewithworth="";


    public QBSCHBroadcastservice() {
    }
    /**
     * Calls startForeground at once with the idle text, before onStartCommand begins the loop;
     * tapping the notification opens MainActivity.
     */
    public void onCreate()
    {
        super.onCreate();

        strtimeRemain=getString(R.string.strnoqbshlive);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // FLAG_IMMUTABLE is passed from M on; FLAG_ONE_SHOT lets the pending intent be sent
            // only once.
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT );
        }
        else
        {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,PendingIntent.FLAG_ONE_SHOT);
        }

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The same channel id is used in checkbreak and updatequickbreaks, so all of this
            // service's notifications share one channel and the settings it had when first
            // created.
            String CHANNEL_ID = "iFmchannel01";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "lantaLor", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("lantaLor channel");
            // No sound and no badge, so the notification, refreshed every two seconds, stays
            // silent.
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(notificationChannel);

            notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle(getString(R.string.strnotificationTitle))
                    .setStyle(new Notification.BigTextStyle().bigText(strtimeRemain))
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .build();
            // The flags are set again on the built object so the notification stays ongoing and
            // alerts only once.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;


            // From API 31 on, the three-argument form declares the data-sync foreground type; O
            // through R use the two-argument form.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
            {
                startForeground(FGNotifID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }
            else
            {
                startForeground(FGNotifID, notification);
            }
        }
        else
        {
            // Below O there are no channels, and the builder is kept in a field so checkbreak can
            // update it.
            notificationbuilder = new NotificationCompat.Builder(this.getApplicationContext())
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(strtimeRemain)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentIntent(pendingIntent).setOnlyAlertOnce(true).setOngoing(true);
            startForeground(FGNotifID,notificationbuilder.build());

        }
        Log.i("foregroundchecking","onCreate");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try
        {
            // Drops receivers left from an earlier start so repeated start commands do not stack
            // registrations; when nothing is registered yet, the failure is caught and only
            // logged.
            unregisterReceiver(mLockScreenStateReceiver);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                unregisterReceiver(appinstallunReceiver);
            }
        } catch (Exception e) {
            Log.i("foregroundchecking","test---onfordestroy"+e.getLocalizedMessage());
        }
        try {
            mLockScreenStateReceiver = new ScreenUnlockBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Screen on and off events are delivered only to receivers registered at runtime,
            // which is why this filter is registered here rather than in the manifest.
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(mLockScreenStateReceiver, intentFilter);
            // From O on, most implicit broadcasts such as package changes can't reach receivers
            // declared in the manifest, so the package receiver is registered at runtime.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                appinstallunReceiver = new AppInstalledUninstalledReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                // Package broadcasts carry a package: data URI, and without this scheme the filter
                // would match none of them.
                filter.addDataScheme("package");
                registerReceiver(appinstallunReceiver, filter);
            }
        } catch (Exception e) {

        }
        Log.i("foregroundchecking","onStartCommand");
        // Starts the polling loop, replacing any loop from an earlier start.
        scheduleStartMethod("run");
        // The system does not recreate the service after killing it; restarting relies on the
        // alarms set in onTaskRemoved and onDestroy.
        return START_NOT_STICKY;
    }
    /**
     * Runs when the user swipes the app out of recents: receivers are dropped and an exact alarm
     * starts Sforegroundservice two seconds later with "camefromqbservice" = "runningservice".
     */
    public void onTaskRemoved(Intent intent) {
        try
        {
            unregisterReceiver(mLockScreenStateReceiver);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                unregisterReceiver(appinstallunReceiver);
            }
        } catch (Exception e) {
            Log.i("foregroundchecking","test---onfordestroy"+e.getLocalizedMessage());
        }

        Intent restenetService = new Intent(getApplicationContext(),
                Sforegroundservice.class);
        restenetService.putExtra("camefromqbservice","runningservice");
        PendingIntent restestService;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 and an equal intent are also used in onDestroy, so both calls resolve
            // to the same PendingIntent and a later alarm with it replaces an earlier one in
            // AlarmManager.
            restestService = PendingIntent.getService(getApplicationContext(), 1, restenetService, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        }
        else
        {
            restestService = PendingIntent.getService(getApplicationContext(), 1, restenetService, PendingIntent.FLAG_ONE_SHOT);
        }

        AlarmManager alarmService = (AlarmManager) getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        // Wall-clock time for RTC_WAKEUP, 2000 ms from now.
        long actionTime = System.currentTimeMillis() + 2000;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // From M on, setExactAndAllowWhileIdle lets the alarm fire even while the device is in
            // Doze.
            alarmService.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, actionTime, restestService);
        }
        else
        {
            alarmService.setExact(AlarmManager.RTC_WAKEUP, actionTime, restestService);
        }

        super.onTaskRemoved(intent);
        Log.i("foregroundchecking","onTaskRemoved");
    }

    public void onDestroy()
    {
        // The loop ends with this instance; a restarted service runs its own.
        if (mainscheduler != null) mainscheduler.shutdown();
        try
        {
            unregisterReceiver(mLockScreenStateReceiver);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                unregisterReceiver(appinstallunReceiver);
            }
        } catch (Exception e) {
            Log.i("foregroundchecking","test---onfordestroy"+e.getLocalizedMessage());
        }

        // Schedules Sforegroundservice with the same extra as onTaskRemoved, so the foreground
        // work resumes after this instance is destroyed.
        Intent broadcastIntent = new Intent(getApplicationContext(), Sforegroundservice.class);
        broadcastIntent.putExtra("camefromqbservice","runningservice");
        PendingIntent actionIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            actionIntent = PendingIntent.getService(getApplicationContext(), 1,
                    broadcastIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        }
        else
        {
            actionIntent = PendingIntent.getService(getApplicationContext(), 1,
                    broadcastIntent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        AlarmManager alarm_mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        int delay= 1000;
        // Elapsed-realtime alarm one second ahead; set() is inexact, so the system may deliver it
        // somewhat later.
        alarm_mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, actionIntent);
        super.onDestroy();
    }

    /**
     * Started service only; returning null means clients can't bind.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * "run" replaces the loop that is already running, so a repeated start command leaves one
     * polling loop. "stop" shuts down only a new executor of its own, never the running loop,
     * which goes on showing the idle text and watching for the next break.
     */
    public void scheduleStartMethod(String actionname)
    {
        // A fresh executor is made on every call; only the "run" branch keeps it, and the other
        // branch shuts it down right away.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

        if(actionname.equalsIgnoreCase("run"))
        {
            if (mainscheduler != null) mainscheduler.shutdown();
            mainscheduler = scheduler;
            mainscheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // scheduleAtFixedRate cancels all later runs once a run throws, so this catch
                    // is what keeps the loop alive after a failed pass.
                    try
                    {
                        checkbreak();
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }, 0L, 2L, TimeUnit.SECONDS);
        }
        else
        {
            scheduler.shutdown();
        }


    }
    /**
     * Returns the whole days from startDate to endDate, with division truncated toward zero: 47
     * hours gives 1 and minus 47 hours gives -1; only elapsedDays reaches the caller.
     */
    public long printDifference(Date startDate, Date endDate){
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        return elapsedDays;
    }
    /**
     * getIdentifier returns 0 when no string resource has that name, and getString(0) then throws
     * Resources.NotFoundException.
     */
    private String getStringResourceByName(String aString)
    {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }
    /**
     * One polling pass on the scheduler thread: reads live breaks, refreshes the notification and
     * broadcast, opens the PIN screen if a break app is in front, then ends expired breaks through
     * updatequickbreaks.
     */
    public void checkbreak()
    {
        // Clearing first makes each pass reflect only the rows that are live right now.
        Breakappnamelist.clear();Breakapppackagelist.clear();BreakstartDate.clear();BreakexpDate.clear();BreakCoins.clear();BreakSlots.clear();
        SCHBreakappnamelist.clear();SCHBreakapppackagelist.clear();strtimeRemain="";
        // Set to 1 when at least one live row exists; it gates both the foreground-app lookup and
        // the expiry handling below.
        int increcords=0;
        //first check live quick breaks list working or not
        DbHandlerActivity quickbreakcheck =new DbHandlerActivity(this,null,null,6);
        SQLiteDatabase dbbreakcheck=quickbreakcheck.getWritableDatabase();
        Cursor  cursorbreakcheck ;
        cursorbreakcheck=dbbreakcheck.rawQuery("select * from quickbreakmaster where status='Live'",null);

        SimpleDateFormat dateFormatxxxwithmin = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        SimpleDateFormat dateFormatxxxwithsecond = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date expirydate = null;
        Date nowdate = null;
        Date nowwithseconds = null;


        int sccount = cursorbreakcheck.getCount();
        AppBreakCount=""+sccount;
        if (sccount>0)
        {
            increcords=1;
            String appnames="";
            if(cursorbreakcheck.moveToFirst())
            {
                //move to first record
                cursorbreakcheck.moveToFirst();
                // Each row appends its appname to the comma-separated text and one entry to each
                // parallel list.
                while (cursorbreakcheck.isAfterLast() == false) {


                    if(appnames!="")
                    {
                        appnames=appnames + ", "+cursorbreakcheck.getString(cursorbreakcheck.getColumnIndex("appname"));
                    }
                    else
                    {
                        appnames=cursorbreakcheck.getString(cursorbreakcheck.getColumnIndex("appname"));
                    }
                    String refundid=cursorbreakcheck.getString(cursorbreakcheck.getColumnIndex("refundid"));
                    Breakappnamelist.add(cursorbreakcheck.getString(cursorbreakcheck.getColumnIndex("appname")));
                    Breakapppackagelist.add(cursorbreakcheck.getString(cursorbreakcheck.getColumnIndex("packagename")));
                    BreakSlots.add(cursorbreakcheck.getString(cursorbreakcheck.getColumnIndex("breaktimeslot")));
                    BreakCoins.add(cursorbreakcheck.getString(cursorbreakcheck.getColumnIndex("coins")));
                    BreakstartDate.add(cursorbreakcheck.getString(cursorbreakcheck.getColumnIndex("recdate")));
                    BreakexpDate.add(cursorbreakcheck.getString(cursorbreakcheck.getColumnIndex("bexpdate")));
                    bcredits=cursorbreakcheck.getInt(cursorbreakcheck.getColumnIndex("coins"));
                    cursorbreakcheck.moveToNext();
                }
            }
            // Notification body: the live header on the first line, then the list of apps.
            strtimeRemain=getString(R.string.strqblive)+"\n"+getString(R.string.strapps)+""+appnames;



            Date cdate=  new Date();
            String strcdate= dateFormatxxxwithmin.format(cdate);
            String strcdate1= dateFormatxxxwithsecond.format(cdate);
            //bexpdate
            String bexpdate=BreakexpDate.get(0);
            try
            {
                // The current time is formatted and parsed again to drop its seconds, so
                // timeleft_a is a whole number of minutes; if parsing fails, the Date stays null
                // and the next line throws, ending the pass.
                expirydate = dateFormatxxxwithmin.parse(bexpdate);
                nowdate =  dateFormatxxxwithmin.parse(strcdate);
                nowwithseconds =  dateFormatxxxwithsecond.parse(strcdate1);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            long timeleft_a=expirydate.getTime() - nowdate.getTime();
            // Unlike timeleft_a, this keeps the seconds, giving the exact milliseconds for the
            // receiver's countdown.
            long timeleft_masecond=expirydate.getTime() - nowwithseconds.getTime();
            // Worked cases with expiry 10:30: at 10:05:40, timeleft_a is 25 minutes, timeleft 26,
            // then 25 shown as minutes left; at 10:29 it becomes 1 and takes the single-minute
            // text; at 10:30 or later, timeleft is 1 or less and the less-than-a-minute text is
            // used.
            long timeleft=timeleft_a /(60 * 1000)+1;
            String strtimeleft="";
            if (timeleft>1)
            {
                timeleft-=1;
                // Above 60 minutes the text splits into hours and minutes from timeleft_a, e.g.
                // 135 minutes gives 2 hours, 15 minutes; exactly 60 stays in the minutes branch.
                if (timeleft>60) {
                    long timeleft_h = TimeUnit.MILLISECONDS.toHours(timeleft_a);
                    long timeleft_m = TimeUnit.MILLISECONDS.toMinutes(timeleft_a) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeleft_a));



                    // Two hours or more uses the plural hour string; from 61 to 119 minutes the
                    // hour count is 1 and the singular string is used.
                    if (timeleft_h>1)
                    {
                        strtimeRemain=strtimeRemain+"\n"+timeleft_h +" "+getString(R.string.strusageh)+", " + timeleft_m + " "+getString(R.string.strusagem)+" "+getString(R.string.strleft);
                        strtimeleft=timeleft_h +" "+getString(R.string.strusageh)+", " + timeleft_m + " "+getString(R.string.strusagem)+" "+getString(R.string.strleft);
                    }
                    else
                    {
                        strtimeRemain=strtimeRemain+"\n"+timeleft_h +" "+getString(R.string.strhour)+", " + timeleft_m + " "+getString(R.string.strusagem)+" "+getString(R.string.strleft);
                        strtimeleft=timeleft_h +" "+getString(R.string.strhour)+", " + timeleft_m + " "+getString(R.string.strusagem)+" "+getString(R.string.strleft);
                    }

                }
                else
                {
                    strtimeRemain=strtimeRemain+"\n"+timeleft+" "+getString(R.string.strusagem)+" "+getString(R.string.strleft);
                    if (timeleft==1)
                    {
                        strtimeleft=timeleft+" "+getString(R.string.strminleft);
                    }
                    else
                    {
                        strtimeleft=timeleft+" "+getString(R.string.strusagem)+" "+getString(R.string.strleft);
                    }
                }
            }
            else
            {
                strtimeRemain=strtimeRemain+"\n"+getString(R.string.strlessthanmin);
                strtimeleft=getString(R.string.strlessthanmin);
            }

            // The same text is stored as "qbtimeleft" so screens that aren't listening to the
            // broadcast can read it; commit writes synchronously on this background thread.
            SharedPreferences sharedPref = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("qbtimeleft", strtimeleft);
            editor.commit();

            Intent intent = new Intent(TIME_INFO);
            // You can also include some extra data.
            intent.putExtra("VALUE", strtimeleft);
            intent.putExtra("timervaluesinmiliseconds", timeleft_masecond);
            // Local broadcasts stay inside this app's process.
            LocalBroadcastManager.getInstance(QBSCHBroadcastservice.this).sendBroadcast(intent);
        }
        else
        {
            // This marker is swapped below for the idle text, which shows that no break is live.
            strtimeRemain=getString(R.string.strnoqblive);
        }

        cursorbreakcheck.close();
        dbbreakcheck.close();
        //===================================================================================
        SharedPreferences sharedPref = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        PackageManager pm = getApplicationContext().getPackageManager();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        String cdatetime = simpleDateFormat.format(Calendar.getInstance().getTime());
        quickbreakcheck.close();
        // RunningPname is emptied on every pass.
        editor.putString("RunningPname","").commit();

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT );
        }
        else
        {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,PendingIntent.FLAG_ONE_SHOT);
        }

        // strruntimewithworth is the title used below O; the O-and-above branch builds its own
        // title.
        if (strtimeRemain.equalsIgnoreCase(getString(R.string.strnoqblive)))
        {
            strtimeRemain = getString(R.string.strnoqbshlive);
            strruntimewithworth=getString(R.string.strnotificationTitle);
        }
        else
        {
            // Only the first row's coins appear in the title, and "0" is shown as "0.00".
            if (BreakCoins.get(0).equalsIgnoreCase("0"))
            {
                strruntimewithworth = getString(R.string.strifmnottitle) + " "+"0.00";
            }
            else
            {
                strruntimewithworth =getString(R.string.strifmnottitle) + " "+BreakCoins.get(0);
            }

        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String notificationTitle=getString(R.string.strnotificationTitle);
            if (strtimeRemain.equalsIgnoreCase(getString(R.string.strnoqbshlive)))
            {

                // The idle text must hold at least two lines, because index 1 is read: its first
                // line becomes the title and its second the body.
                String[] strnotifarray=strtimeRemain.split("\n");
                notificationTitle=strnotifarray[0];
                strtimeRemain=strnotifarray[1];
            }
            else
            {
                if (BreakCoins.get(0).equalsIgnoreCase("0"))
                {
                    notificationTitle = getString(R.string.strifmnottitle) + " "+"0.00";
                }
                else
                {
                    notificationTitle =getString(R.string.strifmnottitle) + " "+BreakCoins.get(0);
                }
            }

            String CHANNEL_ID = "iFmchannel01";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "lantaLor", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("lantaLor channel");
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(notificationChannel);

            // Rebuilt on each pass and posted under FGNotifID, so it replaces the foreground
            // notification in place.
            notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle(notificationTitle)
                    .setStyle(new Notification.BigTextStyle().bigText(strtimeRemain))
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentIntent(pendingIntent)
                    .build();

            // Ongoing and only-alert-once, so updates every two seconds neither sound nor can be
            // swiped away.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;


            mNotificationManager.notify(FGNotifID, notification);
        }
        else
        {
            // Below O, the builder kept from onCreate is updated and posted under the same id.
            notificationbuilder.setContentTitle(strruntimewithworth);
            notificationbuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(strtimeRemain));
            notificationbuilder.setContentIntent(pendingIntent);

            mNotificationManager.notify(FGNotifID,notificationbuilder.build());
        }


        String packageName="";String appname="";
        // With no live rows the package list is empty, so packageName stays "" and the launch
        // check below does not match.
        if (increcords==1) {
            packageName = getTopAppName(getApplicationContext());
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                ai = null;
            }
            // Falls back to "(unknown)" when the package is not installed, including when the
            // lookup returned an empty name.
            appname = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        }

        // Runs on every pass in which a break package is reported in front, so the PIN screen is
        // started again every two seconds while that app stays there.
        if (Breakapppackagelist.contains(packageName))
        {
            //launch activity
            String strcoins=String.valueOf(BreakCoins.get(Breakapppackagelist.indexOf(packageName)));
            if (strcoins.equalsIgnoreCase("0"))
            {
                strcoins="0.00";
            }
            Intent intent = new Intent(this, AskpinforbreakActivity.class);
            // NEW_TASK is required to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("strappname", appname);
            intent.putExtra("strpackagename", packageName);
            intent.putExtra("strcredits", strcoins);
            intent.putExtra("strbreakslots", BreakSlots.get(Breakapppackagelist.indexOf(packageName)));
            intent.putExtra("strbappcount", AppBreakCount);
            startActivity(intent);

        }
        if (increcords==1)
        {
            // Expiry is checked only while some break is live, using the minute-precision time
            // taken earlier in this pass.
            updatequickbreaks(cdatetime);
        }
    }
    public void updatequickbreaks(String scdt)
    {
        SQLiteDatabase dbx = null;

        // No Locale is given, so the format follows the device default.
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String cdatetime = simpleDateFormat2.format(Calendar.getInstance().getTime());

        DbHandlerActivity TLhandler =new DbHandlerActivity(this,null,null,6);
        dbx =TLhandler.getWritableDatabase();
        // Selects live breaks whose expiry is before the current minute. Any match ends the break;
        // the 2-second polling goes on and watches for the next one.
        Cursor cursorx= dbx.rawQuery("select * from quickbreakmaster where status='Live'"+"and datetime(bexpdate)<datetime('"+scdt+"')",null);

        if (cursorx.getCount()>0)
        {
            // One loop runs per service and this pass marks the rows 'success' before the next
            // tick, so the same expiry is not processed a second time.
            scheduleStartMethod("stop");
            // The "Completed" value tells listeners the break ended; no millisecond extra is sent
            // this time.
            Intent intent = new Intent(TIME_INFO);
            intent.putExtra("VALUE", "Completed");
            LocalBroadcastManager.getInstance(QBSCHBroadcastservice.this).sendBroadcast(intent);

            SharedPreferences challengepref;
            challengepref = this.getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
            SharedPreferences.Editor sedchallenge = challengepref.edit();

            String cbreakslots = "", cbreakcoins="",tackingpackage="";
            if(cursorx.moveToFirst())
            {
                //move to first record
                cursorx.moveToFirst();
                // After the loop, cbreakslots and cbreakcoins hold the last expired row's values,
                // while tackingpackage collects every expired row's package, separated by commas.
                while (cursorx.isAfterLast() == false)
                {
                    cbreakslots = cursorx.getString(cursorx.getColumnIndex("breaktimeslot"));
                    cbreakcoins = cursorx.getString(cursorx.getColumnIndex("coins"));

                    tackingpackage= TextUtils.isEmpty(tackingpackage) ? cursorx.getString(cursorx.getColumnIndex("packagename")) : tackingpackage + "," + cursorx.getString(cursorx.getColumnIndex("packagename"));
                    // Single quotes are doubled so the package name can sit inside the SQL string
                    // literal.
                    String fname=cursorx.getString(cursorx.getColumnIndex("packagename")).replace("'","''");
                    // Marks every live row of this package as success, stamping the time and
                    // copying coins into refundvalue.
                    String sqlupdate="update quickbreakmaster set status='success', actdate='"+cdatetime+"',refundvalue='"+cbreakcoins+"'  where status='Live' and packagename='"+fname+"'";
                    DbHandlerActivity successhandler=new DbHandlerActivity(getApplicationContext(),null,null,6);
                    SQLiteDatabase dbsuccess=successhandler.getWritableDatabase();

                    dbsuccess.execSQL(sqlupdate);

                    dbsuccess.close();
                    successhandler.close();
                    cursorx.moveToNext();
                }
            }
            try
            {
                DbHandlerActivity successtimehandler=new DbHandlerActivity(this,null,null,6);
                // Records the success time for the last row's slot; any failure here is ignored.
                successtimehandler.updatesuccesstime(cbreakslots,cdatetime);
                successtimehandler.close();
            }
            catch (Exception ex)
            {
            }

            DbHandlerActivity achievementhandler=new DbHandlerActivity(getApplicationContext(),null,null,6);
            SQLiteDatabase dbachievement=achievementhandler.getWritableDatabase();
            // Adds one to the count in every row of achievementscountmaster.
            String achievementcn="update achievementscountmaster set count=count+1";
            dbachievement.execSQL(achievementcn);
            dbachievement.close();
            achievementhandler.close();
            //quick breakmaster update end
            DbHandlerActivity acthandler2 =new DbHandlerActivity(getApplicationContext(),null,null,6);
            SQLiteDatabase dbv2=acthandler2.getWritableDatabase();
            String activityname="Quick Break sucessfully completed with "+cbreakcoins;
            // The activity text is stored in the profilename column with this pass's time.
            String sqlquery="insert into activitylogmaster (profilename,recdate) values('"+ activityname +"','"+cdatetime+"');";
            dbv2.execSQL(sqlquery);
            dbv2.close();
            acthandler2.close();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar c = Calendar.getInstance();
            // Successful refunds get an expiry one month from now; only rows with status 'live' in
            // lowercase are changed.
            c.add(Calendar.MONTH, 1);
            String strdaypre=simpleDateFormat.format(c.getTime());
            String sqlupdateref="update refundmaster set status='success', expdate='"+strdaypre+"' where status='live'";

            DbHandlerActivity refundhandler=new DbHandlerActivity(getApplicationContext(),null,null,6);
            SQLiteDatabase dbrefund=refundhandler.getWritableDatabase();
            // Puts every quick break profile back to status 'Start'.
            dbrefund.execSQL("update quickbreakprofilemaster set status='Start'");
            dbrefund.execSQL(sqlupdateref);
            dbrefund.close();
            refundhandler.close();

            sedchallenge=challengepref.edit();
            FirebaseFirestore db;
            db=FirebaseFirestore.getInstance();


            // Challenge and identity values come from preferences, with "" when a key is missing.
            String currencysymbol=challengepref.getString("strsymbol", "");
            String chname=challengepref.getString("challengename", "");
            String androidid= challengepref.getString("androidid","");
            String myname=challengepref.getString("myname","");
            String withness= challengepref.getString("witnessid","");

            try {
                DatabaseRepository databaseRepository = new DatabaseRepository(db);
                // Mirrors the activity log entry to Firestore; failures are ignored.
                databaseRepository.insertintoactivitylog(androidid, activityname, "", "", "", "", "", cdatetime);
            }
            catch (Exception ex)
            {

            }
            String lastbroughtpackagevalue=challengepref.getString("Lastbroughtpackagevalue", "");
            String walletadjustment="";
            // The wallet is credited only when a stake value was stored, and that value is cleared
            // so it is credited once; otherwise walletadjustment stays "".
            if (!TextUtils.isEmpty(lastbroughtpackagevalue))
            {
                walletadjustment=updatewalletamount(lastbroughtpackagevalue,currencysymbol,cbreakslots,androidid);
                sedchallenge.putString("Lastbroughtpackagevalue","").apply();
            }

            // Flags read by the success screen; chname is already in a local variable, so clearing
            // challengename does not affect the steps below.
            sedchallenge.putString("showsuccessscr","yes");
            sedchallenge.putString("coinsearned", cbreakcoins);
            sedchallenge.putString("appnames", tackingpackage);
            sedchallenge.putString("breaktime", cbreakslots);
            //clean challenge name
            sedchallenge.putString("challengename","");
            sedchallenge.commit();

            DbHandlerActivity refundidhandler=new DbHandlerActivity(this,null,null,6);
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String cdatetime1 = simpleDateFormat1.format(Calendar.getInstance().getTime());
            SQLiteDatabase dbrefundid=refundidhandler.getReadableDatabase();
            // Reads the newest unexpired successful refund, by descending id.
            String queryx="select * from refundmaster where datetime(expdate)>datetime('"+cdatetime1+"') and status='success' order by id desc";
            Cursor cursors=dbrefundid.rawQuery(queryx,null);
            String orderrefid="",refundid="";
            if (cursors.moveToFirst())
            {
                //move to first record
                cursors.moveToFirst();
                orderrefid=cursors.getString(cursors.getColumnIndex("orderrefid"));
                refundid=cursors.getString(cursors.getColumnIndex("refundrefid"));
            }

            cursors.close();
            dbrefundid.close();
            refundidhandler.close();
            // Completion notice under id 1, separate from the foreground notification, removed
            // when tapped.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(getString(R.string.strnotificationQBTitle))
                    .setAutoCancel(true)
                    .setContentText(getString(R.string.strnotificationBSMessage)); // message for notification
            // Info for notification click from notification bar

            Intent srefNote = new Intent(getApplicationContext(), BreaksuccessscreenActivity.class);
            TaskStackBuilder stackBuilderOld = TaskStackBuilder.create(getApplicationContext());
            // MainActivity is added as parent, so pressing back from the success screen returns
            // there.
            stackBuilderOld.addParentStack(MainActivity.class);
            srefNote.putExtra("coinsearned", cbreakcoins);
            srefNote.putExtra("bonustimestatus","no");
            srefNote.putExtra("appnames", tackingpackage);
            srefNote.putExtra("breaktime", cbreakslots);

            stackBuilderOld.addNextIntent(srefNote);
            PendingIntent resultPendingIntentOld;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // With request code 0, FLAG_UPDATE_CURRENT makes an existing pending intent take
                // this break's extras.
                resultPendingIntentOld =stackBuilderOld.getPendingIntent(0,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else
            {
                resultPendingIntentOld =stackBuilderOld.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
            }

            notificationBuilder.setContentIntent(resultPendingIntentOld);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                String channelId = "iFmchannel01";

                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // From O on, the builder needs a channel id; it reuses the foreground
                // notification's channel.
                NotificationChannel mChannel =
                        new NotificationChannel(channelId,"lantaLor", importance);
                notificationBuilder.setChannelId(channelId);
                notificationManager.createNotificationChannel(mChannel);
            }
            if (notificationManager != null)
            {
                notificationManager.notify(1, notificationBuilder.build());
            }

            internetcheck ichk=new internetcheck(getBaseContext());
            // A group message is posted only for a named challenge with a network connection; its
            // callbacks do nothing.
            if (!TextUtils.isEmpty(chname))
            {
                sedchallenge=challengepref.edit();
                sedchallenge.putString("showsuccessscrforchallenge",chname).apply();
                try
                {
                    if (ichk.isNetworkAvailable())
                    {
                        ChatRoomRepository repository = new ChatRoomRepository(FirebaseFirestore.getInstance());
                        repository.addMessageToChatRoom(chname, androidid, getString(R.string.strsuccessmsgpostongroup), "text",myname , new OnSuccessListener<DocumentReference>() {
                            @Override
                            public void onSuccess(DocumentReference documentReference) {

                            }
                        }, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {

                            }
                        });

                    }
                }
                catch (Exception ex)
                {

                }
            }
            String cstext="";String ctypename="";
            // The name is matched against three localized challenge names; any other name,
            // including "", counts under globalsuccesscount with no ctypename, so cstext is set in
            // every case.
            if (chname.equalsIgnoreCase(getString(R.string.strbronzechallenge)))
            {
                cstext="bronzesuccesscount";
                ctypename="bronze";
            } else if (chname.equalsIgnoreCase(getString(R.string.strsilverchallenge))) {
                cstext="silversuccesscount";
                ctypename="silver";
            } else if (chname.equalsIgnoreCase(getString(R.string.strgoldchallenge))) {
                cstext="goldsuccesscount";
                ctypename="gold";
            }
            else
            {
                //Just maintaining global success count
                cstext="globalsuccesscount";
            }
            if (!TextUtils.isEmpty(cstext))
            {
                try
                {
                    if (ichk.isNetworkAvailable())
                    {
                        // Success counts go to Firestore only when the network is available, and
                        // per-type challenge counts only for the three named types.
                        ChallengeRepository repository = new ChallengeRepository(FirebaseFirestore.getInstance());
                        repository.maintainsuccesscount(androidid,cstext,myname,getApplicationContext());

                        if (!TextUtils.isEmpty(ctypename)) {
                            try {
                                ChatRoomRepository repository2 = new ChatRoomRepository(FirebaseFirestore.getInstance());
                                repository2.updatechallengecounts(ctypename, "success", "add");
                            } catch (Exception ex) {

                            }
                        }
                    }
                }
                catch (Exception ex)
                {

                }
                try {
                    ChatRoomRepository repositoryx = new ChatRoomRepository(FirebaseFirestore.getInstance());
                    // The witness update runs whether or not there is a network, and witnessid is
                    // cleared only if no exception was thrown.
                    repositoryx.updatewitnessasperbreak(androidid,chname,"success",withness);
                    sedchallenge.putString("witnessid","").apply();
                }
                catch (Exception ex)
                {

                }
                // With no stake there is no new balance, so neither the profile nor the log is touched.
                if (!TextUtils.isEmpty(walletadjustment)) {
                    try {
                        ChatRoomRepository repositorys = new ChatRoomRepository(FirebaseFirestore.getInstance());
                        // Sets the remote balance to the new local balance text returned by
                        // updatewalletamount.
                        repositorys.updatewalletamount(androidid, walletadjustment);
                    } catch (Exception ex) {

                    }
                    try
                    {
                        //insert wallet log
                        SimpleDateFormat simpleDateFormats = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        String cdates = simpleDateFormats.format(Calendar.getInstance().getTime());
                        DatabaseRepository databaseRepository2 = new DatabaseRepository(FirebaseFirestore.getInstance());
                        databaseRepository2.insertintowalletlog(androidid,lastbroughtpackagevalue, getString(R.string.strwalletlogcredit), getString(R.string.strwalletlogbsuccess), walletadjustment, cdates);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }

        }
        // The expired-row cursor and database close whether or not any break ended.
        cursorx.close();dbx.close();
        TLhandler.close();
    }
    /**
     * Adds the stored stake to the local wallet balance and returns the new balance as text with
     * the currency symbol in front.
     */
    private String updatewalletamount(String lastbroughtpackagevalue,String countrycurrencysymbol,String cbtime,String androidid)
    {
        //Update wallet balance
        DecimalFormat df = new DecimalFormat("#.##");
        DbHandlerActivity dbHandler = new DbHandlerActivity(this, null, null, 6);
        // Every character except digits and dots is stripped, e.g. "$ 12.5" becomes 12.5; a value
        // with no digits makes parseDouble throw, and the exception goes up to the loop's catch.
        double dbwalletbalance = Double.parseDouble(dbHandler.wallet_balance().replaceAll("[^0-9.]", ""));
        double amount = Double.parseDouble(lastbroughtpackagevalue.replaceAll("[^0-9.]", ""));
        // "#.##" rounds to at most two decimals and drops trailing zeros; BigDecimal then adds
        // exactly, e.g. 12.5 plus 5 gives "$ 17.5".
        BigDecimal currentbalance = new BigDecimal(df.format(dbwalletbalance));
        BigDecimal toaddamt = new BigDecimal(df.format(amount));
        BigDecimal currentforbalanceaddition = currentbalance.add(toaddamt);
        String tobeupdatedwalletvalue = countrycurrencysymbol + " " + "" + currentforbalanceaddition;
        // trim removes the leading space when the currency symbol is empty.
        tobeupdatedwalletvalue = tobeupdatedwalletvalue.trim();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String cdate = simpleDateFormat.format(Calendar.getInstance().getTime());

        // Logs the credit locally, then sets the amount of every walletmaster row to the new text.
        dbHandler.insertwalletlog(lastbroughtpackagevalue, getString(R.string.strwalletlogcredit), getString(R.string.strwalletlogbsuccess), tobeupdatedwalletvalue, cdate);
        String sqlupdate = "update walletmaster set amount='" + tobeupdatedwalletvalue + "'";
        SQLiteDatabase db1 = dbHandler.getWritableDatabase();
        db1.execSQL(sqlupdate);
        db1.close();
        dbHandler.close();

        return tobeupdatedwalletvalue;
    }
    /**
     * True only when an active network exists and reports itself connected.
     */
    public final boolean isInternetOn() {

        ConnectivityManager connec =  (ConnectivityManager)getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connec.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns the foreground app's package name, or an empty string on any failure.
     */
    public static String getTopAppName(Context ctx)
    {

        String currentApp = "";

        // On API 21 the lookup uses usage stats, above it usage events, and below it
        // getRunningTasks; the usage methods return nothing useful unless the app has usage
        // access.
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        try
        {
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
            {
                currentApp = getLollipopFGAppPackageName(ctx);

            }
            else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            {
                currentApp = getAboveLollipopFGAppPackageName(ctx);
            }
            else {
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                currentApp = tasks.get(0).topActivity.getPackageName();

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            currentApp = "";
        }
        return currentApp;
    }

    /**
     * Among the daily stats buckets overlapping the last minute, returns the package with the
     * latest getLastTimeStamp, or "" if there are none or on any exception.
     */
    private static String getLollipopFGAppPackageName(Context ctx){


        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) ctx.getSystemService("usagestats");
            Date currTime = new Date();
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currTime.getTime()-1000*60 , currTime.getTime());
            String topActivity = "";
            long lastRun =0;
            if(stats.size()>0)
            {
                Log.i("LPU","queryUsageStats size: "+stats.size());
            }
            for (int i = 0; i < stats.size(); i++) {
                UsageStats currentStats = stats.get(i);

                // Logging only: the first entry is logged unless it belongs to the one excluded
                // package.
                if(i == 0 && !"org.pervacio.pvadiag".equals(currentStats.getPackageName())) {
                    Log.i("LPU","PackageName: "+currentStats.getPackageName()+" "+currentStats.getLastTimeStamp());
                }

                if (currentStats.getLastTimeStamp()>lastRun) {
                    lastRun = currentStats.getLastTimeStamp();
                    topActivity = currentStats.getPackageName();
                }
            }
            return topActivity;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Callers reach this only above LOLLIPOP, so the inner version check holds there.
     */
    private static String getAboveLollipopFGAppPackageName(Context ctx){

        try {

            String currentApp = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                UsageStatsManager usm = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                // Reads usage events from the last day and keeps the most recent activity resume,
                // so an app that has stayed in front for long, or that other kinds of events
                // followed, is still found.
                UsageEvents usageEvents =  usm.queryEvents(time-1000*60*60*24, time);
                UsageEvents.Event event = new UsageEvents.Event();
                // If there was no activity resume in the window, an empty string is returned.
                currentApp = "";
                while (usageEvents.hasNextEvent()){
                    // getNextEvent fills the one reused event object, so the package name is read
                    // before the next call.
                    usageEvents.getNextEvent(event);
                    // The last resume event in the window wins, and it belongs to the app most
                    // recently brought to the front.
                    if(event.getEventType()== UsageEvents.Event.ACTIVITY_RESUMED){
                        currentApp = event.getPackageName();
                    }
                }
                Log.e("Currentapp", "Current App in foreground is: " + currentApp);
            }
            return currentApp;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return "";
        }

    }

}
