/*
 * Tracks charge sessions in the "charging" SharedPreferences and updates the charging service and
 * notification 121 as power changes. On disconnect it stores stop_charging. Above API 23 it stops
 * the service, and on older versions it cancels notification 121. In both cases it then posts a
 * battery status notification under id 121. On connect it stores start_charging and clears
 * status_full, and on API 23 or lower it posts the charging notification itself. A battery-changed
 * broadcast with full status stores status_full only if no value is stored yet.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

public class PowerDisconnected extends BroadcastReceiver {

    /**
     * Both are reset from the incoming context on every broadcast, and the handle methods rely on
     * onReceive having set them first.
     */
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    private boolean overCharging;

    public PowerDisconnected() {
        this.overCharging = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored, so the equals calls below always have a
        // non-null action.
        if (intent.getAction() == null) return;

        sharedpreferences = context.getSharedPreferences("charging", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        final NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);

        if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            handleDisconnect(intent);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                final Intent serviceIntent = new Intent(context, ChargingForegroundService.class);
                serviceIntent.setAction(ChargingForegroundService.ACTION_STOP_FOREGROUND_SERVICE);

                // A plain start: the stop action never calls startForeground, which a foreground
                // start would require.
                context.startService(serviceIntent);
            } else {
                managerCompat.cancel(121);
            }

            // Posted after the stop or cancel, so the status notification takes over id 121 in
            // both branches.
            managerCompat.notify(121, new NotificationManager(context).checkBatteryStatus());
        } else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            handleConnect();

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                managerCompat.notify(121, new NotificationManager(context).showChargingNotification());
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)
                && intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_FULL
                && !sharedpreferences.contains("status_full")) {
            // The first full status of this charge: a new charge removes the stored time.
            editor.putLong("status_full", System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Opens a new session the same way ChargingWorker does, so status_full is recorded again on
     * the next full charge.
     */
    private void handleConnect() {
        Log.e("####", "handleConnect: " + System.currentTimeMillis());
        editor.putLong("start_charging", System.currentTimeMillis());
        editor.remove("status_full");
        editor.commit();
    }

    /**
     * Stores the unplug time next to start_charging in the same preferences file.
     */
    private void handleDisconnect(Intent intent) {
        editor.putLong("stop_charging", System.currentTimeMillis());
        editor.commit();
        Log.e("####", "handleDisconnect: " + System.currentTimeMillis());

    }

}
