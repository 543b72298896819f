/*
 * Every notification uses the "Cleaner" channel, which is created before each build, and gets a
 * small icon chosen by platform level. showDelayedNotification posts its notification itself. The
 * charging and battery-status methods only return built Notification objects for the caller to
 * post.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Builds the custom-layout notification that opens SplashScreen, and the charging and battery-status
 * notifications. It shares the name of the platform NotificationManager but is a separate class.
 */
public class NotificationManager {

    private Context context;

    public NotificationManager(Context context) {
        this.context = context;
    }

    /**
     * Posted under ID 123, so a later call replaces the earlier notification; tapping the layout's
     * R.id.ll_optimaze view opens SplashScreen, and auto-cancel then removes it.
     */
    public void showDelayedNotification() {
        Intent intent = new Intent(context, SplashScreen.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 123, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        contentView.setOnClickPendingIntent(R.id.ll_optimaze, pendingIntent);

        createChannel();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Cleaner").setContent(contentView).setAutoCancel(true).setPriority(Notification.PRIORITY_DEFAULT);

        setIcon(mBuilder);
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
        mNotificationManager.notify(123, mBuilder.build());
    }

    /**
     * Plain text notification with no tap action, returned without being posted.
     */
    public Notification showChargingNotification() {
        return textNotification(R.string.notification_charging).build();
    }

    /**
     * The notification posted on unplugging; tapping it opens ChargingFinishedActivity.
     */
    public Notification checkBatteryStatus() {
        Intent intent = new Intent(context, ChargingFinishedActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 121, intent, 0);
        // Returned for the caller to post; auto-cancel removes it once it is tapped.
        return textNotification(R.string.notification_battery_status).setContentIntent(pendingIntent).setAutoCancel(true).build();
    }

    /**
     * Shared base for the text notifications: app name as title and the given string resource as
     * text, with the channel created first; callers add any tap behaviour.
     */
    private NotificationCompat.Builder textNotification(int text) {
        createChannel();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Cleaner")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(text));
        setIcon(mBuilder);
        return mBuilder;
    }

    /**
     * Runs before every build; creating a channel with an existing ID does not change its
     * importance, so repeated calls are allowed.
     */
    private void createChannel() {
        NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(
                "Cleaner", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("Cleaner").build());
    }

    private void setIcon(NotificationCompat.Builder mBuilder) {
        // API 21 and later use the launcher mipmap as the small icon; older releases use a
        // separate drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            mBuilder.setSmallIcon(R.drawable.notification_icon);
        }
    }

}
