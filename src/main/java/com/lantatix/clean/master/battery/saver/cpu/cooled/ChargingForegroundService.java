/*
 * Keeps a foreground service running while the device charges, switched by two intent actions. The
 * start action shows the charging notification from NotificationManager as foreground notification
 * 1234 and registers a PowerDisconnected receiver for power connected, power disconnected and
 * battery-changed broadcasts. The stop action enqueues a ChargingWorker that waits for charging,
 * then leaves the foreground, stops the service and unregisters the receiver. The worker later
 * sends the start action back, so the service turns off on unplug and on again when charging
 * resumes.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class ChargingForegroundService extends Service {

    /**
     * One instance is created with the service and reused, so unregisterReceiver is handed the
     * same object that registerReceiver got.
     */
    private BroadcastReceiver powerReceiver = new PowerDisconnected();

    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();

            switch (action) {
                case ACTION_START_FOREGROUND_SERVICE:
                    startForegroundService();
                    break;
                case ACTION_STOP_FOREGROUND_SERVICE:
                    stopForegroundService();
                    break;
            }
        }
        // Actions other than the two constants fall through with no effect; the base
        // implementation picks the restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    private void startForegroundService() {

        NotificationManager notificationManager = new NotificationManager(ChargingForegroundService.this);

        Notification notification = notificationManager.showChargingNotification();

        // The worker starts this service with startForegroundService, which requires this
        // startForeground call.
        startForeground(1234, notification);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Battery-changed broadcasts reach only receivers registered at runtime, as this one is.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        registerReceiver(powerReceiver, intentFilter);
    }

    private void stopForegroundService() {
        // The work runs only while the device is charging, so the service comes back on the next
        // plug-in.
        Constraints constraints = new Constraints.Builder()
                .setRequiresCharging(true)
                .build();

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(ChargingWorker.class)
                .addTag("charging")
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(ChargingForegroundService.this).enqueue(oneTimeWorkRequest);

        stopForeground(true);
        stopSelf();

        // If the stop action arrives before any start, the receiver was never registered and
        // unregisterReceiver throws; the exception is logged and ignored.
        try {
            unregisterReceiver(powerReceiver);
        } catch (Exception e) {
            Log.d("ChargingForeground", "stopForegroundService: not registred");
        }
    }

}
