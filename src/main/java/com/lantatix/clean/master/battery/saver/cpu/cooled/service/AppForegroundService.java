/*
 * Runs a sticky foreground service that shows a custom low-priority notification with five
 * shortcut buttons and watches power and battery broadcasts while it is alive. Callers start or
 * stop it with intents from newIntent that carry the start or stop action. onCreate registers two
 * receivers and onDestroy unregisters them. Each notification button fires a private broadcast,
 * and the service's own receiver turns it into a MainActivity launch after asking the system to
 * close open dialogs. The power receiver keeps one flag between broadcasts: a power-connected
 * event arms it, and the next battery-changed event that reports charging or full disarms it and
 * opens the battery optimizing screen.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lantatix.clean.master.battery.saver.cpu.cooled.MainActivity;
import com.lantatix.clean.master.battery.saver.cpu.cooled.R;
import com.lantatix.clean.master.battery.saver.cpu.cooled.battery.OptimizeBatteryActivity;
import com.lantatix.clean.master.battery.saver.cpu.cooled.battery.OptimizeBatteryVo;

import java.util.Date;

public class AppForegroundService extends Service {

    /**
     * Actions read by onStartCommand; any other action, or none, leaves the service as it is.
     */
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";

    /**
     * Private broadcast actions, one per notification button; each is both a PendingIntent's
     * action and an entry in the notification receiver's filter, so the two lists must stay in
     * step.
     */
    private static final String ACTION_PHONE_BUSTER_RUN_NOTIFICATION_CLICK = "com.lantatix.clean.master.battery.saver.cpu.cooledACTION_PHONE_BUSTER_RUN_NOTIFICATION_CLICK";
    private static final String ACTION_BATTERY_BUSTER_RUN_NOTIFICATION_CLICK = "com.lantatix.clean.master.battery.saver.cpu.cooledACTION_BATTERY_BUSTER_RUN_NOTIFICATION_CLICK";
    private static final String ACTION_CPU_COOLER_RUN_NOTIFICATION_CLICK = "com.lantatix.clean.master.battery.saver.cpu.cooledACTION_CPU_COOLER_RUN_NOTIFICATION_CLICK";
    private static final String ACTION_JUNK_CLEANER_RUN_NOTIFICATION_CLICK = "com.lantatix.clean.master.battery.saver.cpu.cooledACTION_JUNK_CLEANER_RUN_NOTIFICATION_CLICK";
    private static final String ACTION_SETTINGS_RUN_NOTIFICATION_CLICK = "com.lantatix.clean.master.battery.saver.cpu.cooledACTION_SETTINGS_RUN_NOTIFICATION_CLICK";

    /**
     * Channel for the service notification; it is created again each time the service enters the
     * foreground, and reusing the id does not add a second channel.
     */
    public static final String CLEANER_DEVICE_NOTIFICATION_CHANNEL_ID = "com.lantatix.clean.master.battery.saver.cpu.cooledCLEANER_DEVICE_NOTIFICATION_CHANNEL_ID";

    private final PowerStateReceiver powerStateReceiver = new PowerStateReceiver();
    private final NotificationActionsReceiver notificationActionsReceiver = new NotificationActionsReceiver();

    /**
     * Set by a power-connected broadcast and cleared by a disconnect or by showing the battery
     * screen, so the screen opens once per plug-in rather than on every battery update.
     */
    private boolean isPowerConnectedReceived = false;

    /**
     * Explicit intent to this service; the action decides what onStartCommand does.
     */
    public static Intent newIntent(Context context, String action) {
        Intent intent = new Intent(context, AppForegroundService.class);
        intent.setAction(action);
        return intent;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerReceivers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, which this
        // check ignores.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_START_FOREGROUND_SERVICE:
                    startInForeground();
                    break;
                case ACTION_STOP_FOREGROUND_SERVICE:
                    // Drops the notification together with the foreground state, then stops the
                    // service, which leads to onDestroy and the unregistering of the receivers.
                    stopForeground(true);
                    stopSelf();
                    break;
            }
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceivers();

        super.onDestroy();
    }

    private void startInForeground() {
        RemoteViews notificationLayout = initNotificationLayout();
        // The channel must exist before the notification is posted on platform versions with
        // channels; the compat manager does nothing on older versions.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                CLEANER_DEVICE_NOTIFICATION_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.app_name)).build());

        // PRIORITY_LOW matches the channel's low importance on versions that rank by priority
        // instead of channels.
        Notification notification = new NotificationCompat.Builder(this, CLEANER_DEVICE_NOTIFICATION_CHANNEL_ID)
                .setCustomContentView(notificationLayout)
                .setTicker("Do clean ticker")
                .setSmallIcon(R.drawable.notification_icon) // small icon for notification
                .setPriority(Notification.PRIORITY_LOW)
                .build();

        // startForeground posts the notification under id 1 and keeps it up while the service
        // stays in the foreground.
        startForeground(1, notification);
    }

    private RemoteViews initNotificationLayout() {
        // Custom layout whose five container views each get a click PendingIntent below.
        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.notification_small);

        Intent phoneBusterIntent = new Intent(ACTION_PHONE_BUSTER_RUN_NOTIFICATION_CLICK);
        Intent batteryBusterIntent = new Intent(ACTION_BATTERY_BUSTER_RUN_NOTIFICATION_CLICK);
        Intent cpuCoolerIntent = new Intent(ACTION_CPU_COOLER_RUN_NOTIFICATION_CLICK);
        Intent junkCleanerIntent = new Intent(ACTION_JUNK_CLEANER_RUN_NOTIFICATION_CLICK);
        Intent settingsIntent = new Intent(ACTION_SETTINGS_RUN_NOTIFICATION_CLICK);

        // All five use request code 0, but their intents differ by action, so the system keeps
        // five separate PendingIntents instead of reusing one.
        PendingIntent phoneBusterPendingIntent = PendingIntent.getBroadcast(this, 0, phoneBusterIntent, 0);
        PendingIntent batteryBusterPendingIntent = PendingIntent.getBroadcast(this, 0, batteryBusterIntent, 0);
        PendingIntent cpuCoolerPendingIntent = PendingIntent.getBroadcast(this, 0, cpuCoolerIntent, 0);
        PendingIntent junkCleanerPendingIntent = PendingIntent.getBroadcast(this, 0, junkCleanerIntent, 0);
        PendingIntent settingsPendingIntent = PendingIntent.getBroadcast(this, 0, settingsIntent, 0);

        notificationLayout.setOnClickPendingIntent(R.id.container_phone_buster, phoneBusterPendingIntent);
        notificationLayout.setOnClickPendingIntent(R.id.container_battery_buster, batteryBusterPendingIntent);
        notificationLayout.setOnClickPendingIntent(R.id.container_cpu_cooler, cpuCoolerPendingIntent);
        notificationLayout.setOnClickPendingIntent(R.id.container_junk_cleaner, junkCleanerPendingIntent);
        notificationLayout.setOnClickPendingIntent(R.id.container_settings, settingsPendingIntent);

        return notificationLayout;
    }

    private void registerReceivers() {
        IntentFilter powerStateReceiverFilter = new IntentFilter();
        powerStateReceiverFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        powerStateReceiverFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // BATTERY_CHANGED is sticky, so the receiver gets the last battery state as soon as it is
        // registered; that has no effect while the flag is still false.
        powerStateReceiverFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Battery-low broadcasts reach the receiver but match no case in its switch.
        powerStateReceiverFilter.addAction(Intent.ACTION_BATTERY_LOW);

        registerReceiver(powerStateReceiver, powerStateReceiverFilter);

        IntentFilter notificationActionReceiverFilter = new IntentFilter();
        notificationActionReceiverFilter.addAction(ACTION_PHONE_BUSTER_RUN_NOTIFICATION_CLICK);
        notificationActionReceiverFilter.addAction(ACTION_BATTERY_BUSTER_RUN_NOTIFICATION_CLICK);
        notificationActionReceiverFilter.addAction(ACTION_CPU_COOLER_RUN_NOTIFICATION_CLICK);
        notificationActionReceiverFilter.addAction(ACTION_JUNK_CLEANER_RUN_NOTIFICATION_CLICK);
        notificationActionReceiverFilter.addAction(ACTION_SETTINGS_RUN_NOTIFICATION_CLICK);

        registerReceiver(notificationActionsReceiver, notificationActionReceiverFilter);
    }

    private void unregisterReceivers() {
        try {
            // Any exception from unregistering, such as for a receiver that is not registered, is
            // swallowed.
            unregisterReceiver(powerStateReceiver);
            unregisterReceiver(notificationActionsReceiver);
        } catch (Exception ignore) { }
    }

    private OptimizeBatteryVo mapToOptimizeBatteryVo(Intent intent) {
        // A missing status extra defaults to -1, which matches neither charging status, so
        // isCharging comes out false.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        // The plugged source is kept as reported, or -1 when the extra is absent.
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        // The level is passed on as reported, without dividing it by the scale.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // The date records the moment this battery event was handled, not when charging began.
        return new OptimizeBatteryVo(isCharging, chargePlug, level, new Date());
    }

    private void showOptimizeBatteryScreen(OptimizeBatteryVo optimizeBatteryVo) {
        // Opens the battery screen with the mapped state; the power receiver is the only caller.
        startActivity(OptimizeBatteryActivity.newIntent(this, optimizeBatteryVo));
    }

    private void sendCloseSystemDialogs() {
        // Asks the system to close open dialogs, such as the expanded notification shade, so the
        // activity that follows is visible.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Registered without a handler, so it runs on the main thread and reads and writes
     * isPowerConnectedReceived there.
     */
    private class PowerStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case Intent.ACTION_POWER_CONNECTED:
                        isPowerConnectedReceived = true;
                        break;
                    case Intent.ACTION_POWER_DISCONNECTED:
                        isPowerConnectedReceived = false;
                        break;
                    case Intent.ACTION_BATTERY_CHANGED:
                        OptimizeBatteryVo optimizeBatteryVo = mapToOptimizeBatteryVo(intent);

                        // Example: plugging in sets the flag, and the next update with status
                        // CHARGING opens the screen and clears the flag; later level updates, say
                        // 50 then 51, open nothing until the power is disconnected and connected
                        // again.
                        if (isPowerConnectedReceived && optimizeBatteryVo.isCharging) {
                            isPowerConnectedReceived = false;

                            showOptimizeBatteryScreen(optimizeBatteryVo);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Turns the private button broadcasts from the notification's PendingIntents into activity
     * launches.
     */
    private class NotificationActionsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case ACTION_PHONE_BUSTER_RUN_NOTIFICATION_CLICK:
                        sendCloseSystemDialogs();
                        // Each button closes system dialogs first and then opens MainActivity with
                        // the matching run action, leaving MainActivity to start the chosen tool.
                        context.startActivity(MainActivity.newIntent(context, MainActivity.ACTION_PHONE_BUSTER_RUN));
                        break;
                    case ACTION_BATTERY_BUSTER_RUN_NOTIFICATION_CLICK:
                        sendCloseSystemDialogs();
                        context.startActivity(MainActivity.newIntent(context, MainActivity.ACTION_BATTERY_SAVER_RUN));
                        break;
                    case ACTION_CPU_COOLER_RUN_NOTIFICATION_CLICK:
                        sendCloseSystemDialogs();
                        context.startActivity(MainActivity.newIntent(context, MainActivity.ACTION_CPU_COOLER_RUN));
                        break;
                    case ACTION_JUNK_CLEANER_RUN_NOTIFICATION_CLICK:
                        sendCloseSystemDialogs();
                        context.startActivity(MainActivity.newIntent(context, MainActivity.ACTION_JUNK_CLEANER_RUN));
                        break;
                    case ACTION_SETTINGS_RUN_NOTIFICATION_CLICK:
                        sendCloseSystemDialogs();
                        context.startActivity(MainActivity.newIntent(context, MainActivity.ACTION_SETTINGS_RUN));
                        break;
                }
            }
        }
    }
}
