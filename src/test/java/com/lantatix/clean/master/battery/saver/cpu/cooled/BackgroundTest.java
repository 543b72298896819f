/*
 * Robolectric tests of the background paths: the daily alarm and its reminder notification, the
 * charging monitor's worker, service, receivers and stored times, the charging-finished screen,
 * and the install-referrer receiver. Before each test WorkManager is set up with a synchronous
 * executor so queued work runs inline. The tests read and edit the application's "charging"
 * SharedPreferences directly, where the code keeps start_charging, status_full and stop_charging.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; this is the store the charging code writes.
     */
    private final SharedPreferences charging = app.getSharedPreferences("charging", 0);

    @Before
    public void workManagerAsTheHostStartsIt() {
        // Runs before each test, so every test queues work against a fresh test WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /**
     * Inflates the notification's RemoteViews into a throwaway parent, clicks the given view and
     * returns the activity its PendingIntent started, or null when none was.
     */
    private Intent tapped(Notification notification, int view) {
        FrameLayout shade = new FrameLayout(app);
        shade.addView(notification.contentView.apply(app, shade));
        shade.findViewById(view).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dailyAlarmPostsTheReminderWhoseTapOpensSplashScreenThenMainActivity() throws Exception {
        // Starting MainActivity schedules the daily alarm; sending its PendingIntent delivers the
        // broadcast to AlarmReceiver.
        MainActivityTest.start(null);
        shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
        // Idling delivers the broadcast; NotifyWorker then runs inline and posts notification 123.
        shadowOf(getMainLooper()).idle();

        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(123);
        assertEquals("Cleaner", reminder.getChannelId());
        // The channel itself must be registered, not only named on the notification.
        assertEquals("Cleaner", app.getSystemService(NotificationManager.class).getNotificationChannel("Cleaner").getId());
        Intent splash = tapped(reminder, R.id.ll_optimaze);
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        // Building SplashScreen from the tapped intent checks the second hop, which must start
        // MainActivity.
        SplashScreen screen = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Under Robolectric a sent broadcast reaches receivers only when the main looper is idled.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    private static Intent batteryStatus(int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /**
     * Charging work requests are found by the tag "charging"; get() waits on the returned future.
     */
    private List<WorkInfo> chargingWork() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosByTag("charging").get();
    }

    @Test
    public void chargingMonitorRecordsPlugFullAndUnplugTimesAndPostsTheBatteryStatus() throws Exception {
        // Starting the service with the stop action is expected to enqueue the tagged worker,
        // still waiting on its constraints.
        Intent stop = new Intent(app, ChargingForegroundService.class).setAction(ChargingForegroundService.ACTION_STOP_FOREGROUND_SERVICE);
        Robolectric.buildService(ChargingForegroundService.class, stop).create().startCommand(0, 1);
        WorkInfo work = chargingWork().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());

        // Marking the constraints met runs the worker now: it must record start_charging and start
        // the service with the start action.
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ChargingForegroundService.ACTION_START_FOREGROUND_SERVICE, start.getAction());
        assertTrue(charging.getLong("start_charging", 0) > 0);
        ServiceController<ChargingForegroundService> service =
                Robolectric.buildService(ChargingForegroundService.class, start).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Your phone is charging.", notification.extras.getString(Notification.EXTRA_TEXT));

        // A CHARGING status must not write status_full; the first FULL writes it with a time no
        // earlier than start_charging.
        broadcast(batteryStatus(BatteryManager.BATTERY_STATUS_CHARGING));
        assertFalse(charging.contains("status_full"));
        broadcast(batteryStatus(BatteryManager.BATTERY_STATUS_FULL));
        long full = charging.getLong("status_full", 0);
        assertTrue(full >= charging.getLong("start_charging", 0));
        // With status_full forced to 1, a second FULL leaves it at 1, so only the first full
        // report is kept.
        charging.edit().putLong("status_full", 1).commit();
        broadcast(batteryStatus(BatteryManager.BATTERY_STATUS_FULL));
        assertEquals(1, charging.getLong("status_full", 0));

        shadowOf(app).clearStartedServices();
        // The wrapper fails the test if the receiver calls startForegroundService, so the stop
        // request must reach the service another way.
        new PowerDisconnected().onReceive(new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new AssertionError("the stop action never calls startForeground");
            }
        }, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertTrue(charging.getLong("stop_charging", 0) >= full);
        assertEquals(ChargingForegroundService.ACTION_STOP_FOREGROUND_SERVICE, shadowOf(app).getNextStartedService().getAction());
        // Delivering the stop intent to the running service must make it stop itself, enqueue a
        // second charging work item and post notification 121, which opens
        // ChargingFinishedActivity.
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(2, chargingWork().size());
        Notification status = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(121);
        assertEquals(ChargingFinishedActivity.class.getName(),
                shadowOf(status.contentIntent).getSavedIntent().getComponent().getClassName());

        // Plugging in again clears status_full, so the next charge records its own full time.
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertFalse(charging.contains("status_full"));
    }

    /**
     * Today's date at the given hour and minute; the seconds and milliseconds come from the
     * current time.
     */
    private static long today(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    private static String text(ChargingFinishedActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chargingFinishedShowsTheWindowTheMinutesAfterFullAndTheLevel() {
        // The sticky level 87 is what the screen must show as the percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 87));
        charging.edit().putLong("start_charging", today(10, 0)).putLong("status_full", today(10, 15))
                .putLong("stop_charging", today(10, 45)).commit();
        ChargingFinishedActivity activity = Robolectric.buildActivity(ChargingFinishedActivity.class).setup().get();
        // The window runs from plug-in to unplug, and 30 min is unplug minus full, 10:45 minus
        // 10:15.
        assertEquals("10:00 - 10:45", text(activity, R.id.tv_charging_time));
        assertEquals("30 min", text(activity, R.id.tv_overcharging_time));
        assertEquals("87%", text(activity, R.id.tv_charging_percentage));

        activity.findViewById(R.id.tv_open_app).performClick();
        // Open app must lead to MainActivity with tab 1, the battery saver, selected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());

        // With status_full missing the overcharge time must read 0 min.
        charging.edit().remove("status_full").commit();
        activity = Robolectric.buildActivity(ChargingFinishedActivity.class).setup().get();
        assertEquals("0 min", text(activity, R.id.tv_overcharging_time));
    }

    @Test
    public void installReferrerBroadcastReachesMyTrackerReceiver() {
        // A broadcast aimed at this package with a test referrer; the manifest must route it to
        // MyTrackerReceiver, checked through both the package manager and Robolectric's receiver
        // list.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=test");
        assertEquals(MyTrackerReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(referrer, 0).get(0).activityInfo.name);
        assertTrue(shadowOf(app).getReceiversForIntent(referrer).get(0) instanceof MyTrackerReceiver);
        // Delivery passes only if the receiver's onReceive does not throw.
        broadcast(referrer);
    }
}
