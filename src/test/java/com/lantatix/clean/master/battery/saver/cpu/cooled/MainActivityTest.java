/*
 * Robolectric tests of MainActivity as the host sees it: launch through the splash activity, four
 * tabs kept in step with the pager and the title, the daily alarm and the services started at
 * launch, the back-button exit dialog, back while the tabs are hidden, and launch actions.
 * MainActivity keeps the tools' run flags and the title view in static fields, so each test clears
 * the flags first, and start builds the activity and idles the main looper before any check.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.lantatix.clean.master.battery.saver.cpu.cooled.Broadcast.AlarmReceiver;
import com.lantatix.clean.master.battery.saver.cpu.cooled.exit.ExitDialogFragment;
import com.lantatix.clean.master.battery.saver.cpu.cooled.service.AppForegroundService;
import com.lantatix.clean.master.battery.saver.cpu.cooled.settings.SettingsActivity;
import com.lantatix.clean.master.battery.saver.cpu.cooled.view.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Static flags outlive an activity and carry over between tests in the same JVM, so each test
     * starts with none set.
     */
    @Before
    public void noToolHasRun() {
        MainActivity.IS_PHONE_BUSTER_RUN = false;
        MainActivity.IS_BATTERY_SAVER_RUN = false;
        MainActivity.IS_CPU_COOLER_RUN = false;
        MainActivity.IS_JUNK_CLEANER_RUN = false;
    }

    /**
     * Also used by BackgroundTest; a null action means a plain launch, and idling runs the
     * main-looper work queued during setup.
     */
    static MainActivity start(String action) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newIntent(RuntimeEnvironment.getApplication(), action)).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    @Test
    public void launcherOpensMainActivityWithFourTabsAndSchedulesTheDailyAlarm() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        // SplashScreen finishes itself in onCreate right after starting MainActivity.
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        assertEquals(4, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
        // The title is the static name view, set when the first page becomes visible.
        assertEquals("Phone Booster", MainActivity.name.getText().toString());
        // Launch must schedule a repeating alarm with a one-day interval whose PendingIntent
        // targets AlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Services are expected in this order: AppForegroundService with its start action, then
        // ChargingForegroundService with its stop action.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppForegroundService.class.getName(), service.getComponent().getClassName());
        assertEquals(AppForegroundService.ACTION_START_FOREGROUND_SERVICE, service.getAction());
        Intent charging = shadowOf(app).getNextStartedService();
        assertEquals(ChargingForegroundService.class.getName(), charging.getComponent().getClassName());
        assertEquals(ChargingForegroundService.ACTION_STOP_FOREGROUND_SERVICE, charging.getAction());

        // A second launch must leave the default uncaught exception handler unchanged.
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        start(null);
        assertSame(crashHandler, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void tabsAndSwipesKeepTabPageAndTitleInStep() {
        MainActivity main = start(null);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        CustomViewPager pager = main.findViewById(R.id.pager);

        // Selecting a tab moves the pager and the title, and moving the pager selects the matching
        // tab; each change shows only after idling the looper.
        tabs.getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("CPU Cooler", MainActivity.name.getText().toString());

        pager.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("Battery Saver", MainActivity.name.getText().toString());
    }

    /**
     * Returns the exit dialog found by its tag, or null when back showed none.
     */
    private static DialogFragment backPressed(MainActivity main) {
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ExitDialogFragment.TAG);
    }

    private static void click(DialogFragment dialog, int button) {
        dialog.getView().findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String title(DialogFragment dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.exit_dialog_title)).getText().toString();
    }

    @Test
    public void backOffersTheFirstToolNotYetRun() {
        MainActivity main = start(null);
        DialogFragment dialog = backPressed(main);
        // With no flag set the dialog names the first tool not yet run, the phone booster.
        assertEquals("Your phone is not boosted yet.", title(dialog));

        MainActivity.IS_PHONE_BUSTER_RUN = true;
        MainActivity.IS_BATTERY_SAVER_RUN = true;
        // Quit dismisses the dialog and finishes the activity; the flags set just before only
        // matter for the next launch.
        click(dialog, R.id.dialog_exit_quit);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(ExitDialogFragment.TAG));
        assertTrue(main.isFinishing());

        main = start(null);
        dialog = backPressed(main);
        // With phone booster and battery saver flagged the next tool named is the CPU cooler, and
        // optimize selects its tab 2 instead of finishing.
        assertEquals("Your CPU is not cooled yet.", title(dialog));
        click(dialog, R.id.dialog_exit_optimize);
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertFalse(main.isFinishing());
    }

    @Test
    public void whenAllToolsHaveRunBackAsksToExit() {
        MainActivity.IS_PHONE_BUSTER_RUN = MainActivity.IS_BATTERY_SAVER_RUN = true;
        MainActivity.IS_CPU_COOLER_RUN = MainActivity.IS_JUNK_CLEANER_RUN = true;
        MainActivity main = start(null);
        DialogFragment dialog = backPressed(main);
        // With all four flags set the dialog only asks to exit, and its optimize button closes it
        // while the activity keeps running.
        assertEquals("Do you want to exit?", title(dialog));
        click(dialog, R.id.dialog_exit_optimize);
        assertFalse(main.isFinishing());

        click(backPressed(main), R.id.dialog_exit_quit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backIsIgnoredWhileAPageHidesTheTabs() {
        MainActivity main = start(null);
        // While the tabs are hidden, back shows no dialog and the tabs stay INVISIBLE.
        main.hideTabLayout();
        assertNull(backPressed(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tab_layout).getVisibility());
    }

    @Test
    public void launchActionOpensItsTabAndRunsItsTool() {
        // A launch action selects its tab, here 3, runs only that tool, and leaves the tabs hidden
        // because idling does not advance the clock past ToolFragment's 3000 ms delay.
        MainActivity main = start(MainActivity.ACTION_JUNK_CLEANER_RUN);
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertTrue(MainActivity.IS_JUNK_CLEANER_RUN);
        assertFalse(MainActivity.IS_CPU_COOLER_RUN);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tab_layout).getVisibility());

        // The settings action opens SettingsActivity rather than a tab.
        main = start(MainActivity.ACTION_SETTINGS_RUN);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
