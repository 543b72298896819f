/*
 * Robolectric tests of the notification service and the features it drives: the settings switch
 * that starts or stops it, the foreground notification whose buttons open MainActivity with a
 * per-tool action, and the charger prompt. startNotificationService builds and starts
 * AppForegroundService. broadcastThenOpened sends a broadcast, runs the main looper and reads
 * which activity was opened, and batteryChanged builds the battery intents fed to it. The charger
 * test needs the service started first, and a prompt appears only after POWER_CONNECTED followed
 * by BATTERY_CHANGED.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lantatix.clean.master.battery.saver.cpu.cooled.battery.OptimizeBatteryActivity;
import com.lantatix.clean.master.battery.saver.cpu.cooled.battery.OptimizeBatteryDialogFragment;
import com.lantatix.clean.master.battery.saver.cpu.cooled.service.AppForegroundService;
import com.lantatix.clean.master.battery.saver.cpu.cooled.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsSwitchStoresTheChoiceAndStartsOrStopsTheNotificationService() {
        // The switch starts checked; clicking it turns it off and asks the service to stop, which
        // is read from the activity's queue of started services.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch toggle = settings.findViewById(R.id.sw_settings_notification_toggle);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertEquals(AppForegroundService.ACTION_STOP_FOREGROUND_SERVICE, shadowOf(settings).getNextStartedService().getAction());

        // A second, freshly built SettingsActivity shows the switch unchecked, so the choice from
        // the first click was stored outside the activity, and clicking again requests a start.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        toggle = settings.findViewById(R.id.sw_settings_notification_toggle);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertEquals(AppForegroundService.ACTION_START_FOREGROUND_SERVICE, shadowOf(settings).getNextStartedService().getAction());
    }

    /**
     * Creates the service and delivers the start intent once, with flags 0 and start id 1; the
     * returned controller lets a test send later commands to the same instance.
     */
    private ServiceController<AppForegroundService> startNotificationService() {
        return Robolectric.buildService(AppForegroundService.class,
                AppForegroundService.newIntent(app, AppForegroundService.ACTION_START_FOREGROUND_SERVICE)).create().startCommand(0, 1);
    }

    @Test
    public void notificationButtonsOpenTheirToolOrSettings() {
        ServiceController<AppForegroundService> controller = startNotificationService();
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The notification's channel must have been registered with NotificationManager, or the
        // lookup gives no channel and the assertion fails.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        // Inflating the notification's RemoteViews into a parent view turns its buttons into real
        // views that can be clicked.
        FrameLayout shade = new FrameLayout(app);
        shade.addView(notification.contentView.apply(app, shade));

        // buttons and actions are paired by index: a click on buttons[i] must open MainActivity
        // with actions[i], so both arrays must keep the same length and order.
        int[] buttons = {R.id.container_phone_buster, R.id.container_battery_buster, R.id.container_cpu_cooler,
                R.id.container_junk_cleaner, R.id.container_settings};
        String[] actions = {MainActivity.ACTION_PHONE_BUSTER_RUN, MainActivity.ACTION_BATTERY_SAVER_RUN,
                MainActivity.ACTION_CPU_COOLER_RUN, MainActivity.ACTION_JUNK_CLEANER_RUN, MainActivity.ACTION_SETTINGS_RUN};
        for (int i = 0; i < buttons.length; i++) {
            shade.findViewById(buttons[i]).performClick();
            // Runs any work the click posted to the main looper before the started activity is
            // read.
            shadowOf(getMainLooper()).idle();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(actions[i], opened.getAction());
        }

        // A second command with the stop action and start id 2 must take the service out of the
        // foreground and stop it.
        controller.withIntent(AppForegroundService.newIntent(app, AppForegroundService.ACTION_STOP_FOREGROUND_SERVICE)).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    /**
     * Builds a battery broadcast that carries only the status, plug type and level extras.
     */
    private Intent batteryChanged(int status, int plugged, int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, level);
    }

    private Intent broadcastThenOpened(Intent broadcast) {
        // Clearing first means a null result shows that this broadcast opened nothing, rather than
        // returning a leftover activity from an earlier step.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(broadcast);
        // Broadcast receivers run on the main looper, so it is idled before reading what they
        // started.
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void chargerPluggedInOpensTheOptimizeDialogWithLevelAndPlugType() {
        // The controller is not needed here; the started service stays alive for the rest of the
        // test.
        startNotificationService();
        // A charging broadcast with no POWER_CONNECTED before it opens nothing.
        assertNull(broadcastThenOpened(batteryChanged(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 55)));

        broadcastThenOpened(new Intent(Intent.ACTION_POWER_CONNECTED));
        // After POWER_CONNECTED, the next charging broadcast opens an activity; its intent is
        // reused below, so the dialog sees the same level 55 and USB plug.
        Intent opened = broadcastThenOpened(batteryChanged(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 55));
        OptimizeBatteryActivity activity = Robolectric.buildActivity(OptimizeBatteryActivity.class, opened).setup().get();
        // Idling lets the dialog fragment commit before it is looked up by tag.
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(OptimizeBatteryDialogFragment.TAG);
        assertEquals("Battery level: 55 %", text(dialog, R.id.dialog_charging_tv_level));
        assertEquals("Charger: USB", text(dialog, R.id.dialog_charging_tv_plugged));
        // Optimize opens MainActivity with the battery saver action and finishes the prompt.
        dialog.getView().findViewById(R.id.dialog_charging_optimize).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_BATTERY_SAVER_RUN, main.getAction());
        assertTrue(activity.isFinishing());

        broadcastThenOpened(new Intent(Intent.ACTION_POWER_CONNECTED));
        opened = broadcastThenOpened(batteryChanged(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC, 100));
        // Repeating the same full-battery broadcast opens nothing, so only one prompt follows each
        // POWER_CONNECTED.
        assertNull(broadcastThenOpened(batteryChanged(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC, 100)));
        activity = Robolectric.buildActivity(OptimizeBatteryActivity.class, opened).setup().get();
        shadowOf(getMainLooper()).idle();
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(OptimizeBatteryDialogFragment.TAG);
        assertEquals("Charger: AC", text(dialog, R.id.dialog_charging_tv_plugged));
        // Quit finishes the prompt without starting any activity.
        dialog.getView().findViewById(R.id.dialog_charging_quit).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
