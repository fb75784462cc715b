/*
 * Runs as a foreground service with an ongoing notification and registers receivers for
 * screen-off, screen-on and user-present broadcasts and, on Android O and later, for package
 * added, removed and replaced broadcasts. onCreate posts the notification through startForeground
 * before any start command is handled. onStartCommand then either hands off to
 * QBSCHBroadcastservice and stops itself, or re-registers both receivers after dropping those from
 * an earlier start. onDestroy unregisters the same receivers, so the receiver fields are state
 * shared between onStartCommand and onDestroy.
 */
package com.lantalor.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class Sforegroundservice extends Service{

    /**
     * Created, registered and unregistered only on O and later; every use sits behind the same
     * version check.
     */
    AppInstalledUninstalledReceiver appinstallunReceiver;
    ScreenUnlockBroadcastReceiver mLockScreenStateReceiver;
    /**
     * One notification ID serves both startForeground paths, so the service only ever shows a
     * single ongoing notification.
     */
    Integer notiID = 201;
    NotificationCompat.Builder notificationbuilder;
    Notification notification;
    NotificationManager mNotificationManager;
    private static final String TAG = "Stablenotification";


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means nothing can bind; the service is reached only through start calls.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try{
            // If the extra is absent, toString on null throws, the empty catch swallows it, and
            // the method goes on to register receivers as for a normal start.
            if(intent!=null && intent.getStringExtra("camefromqbservice").toString().equalsIgnoreCase("runningservice")){

                // From O, a background start must use startForegroundService, and the started
                // service must then call startForeground itself.
                if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(this, QBSCHBroadcastservice.class));
                }else {
                    startService(new Intent(this, QBSCHBroadcastservice.class));
                }
                // The monitor registers its own receivers; a second set would count each unlock twice.
                stopSelf();
                // The notification was already posted in onCreate, so stopping here still meets
                // the foreground-start requirement; START_NOT_STICKY keeps the system from
                // recreating this instance.
                return START_NOT_STICKY;
            }
        }catch (Exception e){
        }

        try{
            // Drops receivers from an earlier start so a repeated start doesn't register a second
            // copy; on the first start the fields are null, the call throws, and the exception is
            // only logged.
            unregisterReceiver(mLockScreenStateReceiver);
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
                unregisterReceiver(appinstallunReceiver);
            }
        }catch (Exception e){
            Log.i("excepection","test---onfordestroy"+e.getLocalizedMessage());
        }

        try{
            // Screen-on and screen-off broadcasts are delivered only to receivers registered at
            // runtime, which is why this registration lives in the service.
            mLockScreenStateReceiver = new ScreenUnlockBroadcastReceiver();
            IntentFilter mLockScreenStateFilter = new IntentFilter();
            mLockScreenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mLockScreenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
            mLockScreenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(mLockScreenStateReceiver,mLockScreenStateFilter);

            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
                appinstallunReceiver = new AppInstalledUninstalledReceiver();
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                // Package broadcasts carry a package: URI, and a filter without this data scheme
                // would not match them.
                intentFilter.addDataScheme("package");
                registerReceiver(appinstallunReceiver, intentFilter);
            }
        }catch (Exception e){
        }

        // After the process is killed, START_STICKY makes the system recreate the service and call
        // onStartCommand with a null intent, which skips the hand-off and registers the receivers
        // again.
        return START_STICKY;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        Intent showTaskIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            // FLAG_IMMUTABLE exists from M onward; FLAG_ONE_SHOT lets the pending intent fire
            // once. This intent is used only on the pre-O path.
            contentIntent = PendingIntent.getActivities(this, 0, new Intent[]{showTaskIntent}, PendingIntent.FLAG_ONE_SHOT| PendingIntent.FLAG_IMMUTABLE);
        }else {
            contentIntent = PendingIntent.getActivities(this, 0, new Intent[]{showTaskIntent}, PendingIntent.FLAG_ONE_SHOT);
        }

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String text = getString(R.string.strnoqbshlive);

        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            // This single-activity intent is used only on the O-and-later path.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT| PendingIntent.FLAG_IMMUTABLE);
        }else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        CharSequence name;
        String Description;
        int importance;
        NotificationChannel mChannel ;

        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            String CHANNEL_ID = "iFmchannel01";
            name = "lantaLor";
            Description = "lantaLor channel";
            importance = NotificationManager.IMPORTANCE_DEFAULT;
            mChannel = new NotificationChannel(CHANNEL_ID,name,importance);
            mChannel.setDescription(Description);
            // A null sound and no badge keep the permanent notification from alerting or marking
            // the launcher icon.
            mChannel.setSound(null,null);
            mChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mChannel);

            notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle(getString(R.string.strnotificationTitle))
                    .setStyle(new Notification.BigTextStyle().bigText(text))
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .build();
            // Assigning rather than OR-ing replaces whatever flags the builder set with exactly
            // ongoing plus only-alert-once.
            notification.flags=Notification.FLAG_ONGOING_EVENT;
            notification.flags|=Notification.FLAG_ONLY_ALERT_ONCE;
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                // Runs on API 31 and later, where the foreground-service type is passed explicitly
                // as data sync.
                startForeground(notiID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }else{
                startForeground(notiID, notification);
            }
        }else{
            // Below O there are no channels, so the compat builder is created without a channel
            // ID.
            notificationbuilder =
                    new NotificationCompat.Builder(getApplicationContext())
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(text)
                            .setSmallIcon(R.mipmap.ic_notification)
                            .setContentIntent(contentIntent)
                            .setOnlyAlertOnce(true)
                            .setOngoing(true);
            startForeground(notiID, notificationbuilder.build());

        }

    }

    @Override
    public void onDestroy() {
        // The receivers registered in onStartCommand end with this instance.
        try{
            // Fails the same way as in onStartCommand if no receiver was ever registered; the
            // exception is logged and super.onDestroy still runs.
            unregisterReceiver(mLockScreenStateReceiver);
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
                unregisterReceiver(appinstallunReceiver);
            }
        }catch (Exception e){
            Log.i("excepection","test---onfordestroy"+e.getLocalizedMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}
