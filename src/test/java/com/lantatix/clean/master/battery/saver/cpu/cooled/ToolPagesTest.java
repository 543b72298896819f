/*
 * Robolectric tests of the four tool pages hosted by MainActivity, and of BatteryOptimizer and
 * OptimizedActivity. Before each test, the static run flags are cleared and a fake device gets two
 * user apps and one system app; memory and battery let a test set the figures a page reads. Each
 * tool test feeds in a figure, starts MainActivity, finds the page's view by fragment type and
 * checks the first reading. It then changes the device state, runs the tool with runTwice, and
 * checks both the result and the figure read again.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments.BatterySaver;
import com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments.CPUCooler;
import com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments.JunkCleaner;
import com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments.PhoneBooster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToolPagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = app.getSystemService(ActivityManager.class);

    @Before
    public void deviceWithTwoUserAppsAndASystemApp() {
        // The run flags are static, and a true flag sends the tool's button to OptimizedActivity,
        // so each test starts with all four set to false.
        MainActivity.IS_PHONE_BUSTER_RUN = MainActivity.IS_BATTERY_SAVER_RUN = false;
        MainActivity.IS_CPU_COOLER_RUN = MainActivity.IS_JUNK_CLEANER_RUN = false;
        // Two apps without FLAG_SYSTEM and one with it; the tools report "2 apps stopped", so the
        // system app is not counted.
        install("com.example.game", 0);
        install("com.example.chat", 0);
        install("com.android.phone", ApplicationInfo.FLAG_SYSTEM);
    }

    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Sent as a sticky broadcast so a page created afterwards can still read it; temperature is in
     * tenths of a degree, so 415 shows as 41.5 °C.
     */
    private void battery(int level, int temperature) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Sets what ActivityManager reports; 4,000,000,000 total with 1,000,000,000 available shows as
     * 3.0 GB in use.
     */
    private void memory(long total, long available) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = total;
        memoryInfo.availMem = available;
        shadowOf(activityManager).setMemoryInfo(memoryInfo);
    }

    /**
     * Returns the view of the first attached fragment of the given type, and fails with a clear
     * message when MainActivity holds no such fragment.
     */
    private static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return fragment.getView();
        throw new AssertionError(type + " has no page");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Runs the page's tool: tabs hidden meanwhile, result and tabs after 3 s, OptimizedActivity the next time.
     */
    private static void runTwice(MainActivity main, View page, int action) {
        View tabs = main.findViewById(R.id.tab_layout);
        page.findViewById(action).performClick();
        assertEquals(View.INVISIBLE, tabs.getVisibility());
        // Advances the main looper's clock by 3 s so that the result posted with a delay runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Cleared so the next check sees only what the second click started.
        shadowOf(main).clearNextStartedActivities();
        page.findViewById(action).performClick();
        assertEquals(OptimizedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneBoosterStopsTheOtherAppsAndReadsTheMemoryAgain() {
        memory(4_000_000_000L, 1_000_000_000L);
        MainActivity main = MainActivityTest.start(null);
        View page = page(main, PhoneBooster.class);
        assertEquals("3.0 GB of memory in use", text(page, R.id.tv_figure));

        // Available memory rises before the run, so 1.5 GB afterwards proves the page read the
        // memory again.
        memory(4_000_000_000L, 2_500_000_000L);
        runTwice(main, page, R.id.btn_action);
        assertTrue(MainActivity.IS_PHONE_BUSTER_RUN);
        // The shadow keeps the package last passed to killBackgroundProcesses; a com.example. name
        // means a user app was the last one stopped, not com.android.phone.
        assertTrue(shadowOf(activityManager).getBackgroundPackage().startsWith("com.example."));
        assertEquals("2 apps stopped", text(page, R.id.tv_result));
        assertEquals("1.5 GB of memory in use", text(page, R.id.tv_figure));
    }

    @Test
    public void cpuCoolerStopsTheOtherAppsAndReadsTheTemperatureAgain() {
        battery(50, 415);
        MainActivity main = MainActivityTest.start(null);
        View page = page(main, CPUCooler.class);
        assertEquals("41.5 °C", text(page, R.id.tv_figure));

        // The temperature drops before the run, so 38.0 °C afterwards proves the page read it
        // again.
        battery(50, 380);
        runTwice(main, page, R.id.btn_action);
        assertTrue(MainActivity.IS_CPU_COOLER_RUN);
        // The cooler sets only its own flag.
        assertFalse(MainActivity.IS_PHONE_BUSTER_RUN);
        assertEquals("2 apps stopped", text(page, R.id.tv_result));
        assertEquals("38.0 °C", text(page, R.id.tv_figure));
    }

    private static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void junkCleanerDeletesTheCacheFiles() throws IOException {
        // A file inside a subfolder checks that cleaning reaches nested folders.
        File inner = new File(app.getCacheDir(), "thumbs/a.jpg");
        write(new File(app.getCacheDir(), "b.tmp"), 1000);
        write(inner, 500);
        write(new File(app.getExternalCacheDir(), "c.tmp"), 300);
        MainActivity main = MainActivityTest.start(null);
        View page = page(main, JunkCleaner.class);
        // 1000 + 500 + 300 bytes across both cache folders make 1800 bytes, shown as 1.8 kB.
        assertEquals("1.8 kB of junk", text(page, R.id.tv_figure));

        runTwice(main, page, R.id.btn_action);
        assertTrue(MainActivity.IS_JUNK_CLEANER_RUN);
        assertFalse(inner.exists());
        // list() also counts folders, so zero entries means the thumbs folder was removed too, not
        // just its file.
        assertEquals(0, app.getCacheDir().list().length + app.getExternalCacheDir().list().length);
        assertEquals("1.8 kB freed", text(page, R.id.tv_result));
        assertEquals("0 B of junk", text(page, R.id.tv_figure));
    }

    @Test
    public void batterySaverRaisesItsEstimateOnceAndThenFreezesIt() {
        battery(40, 300);
        MainActivity main = MainActivityTest.start(null);
        View page = page(main, BatterySaver.class);
        // At 40 % the estimate is 5 h 20 min.
        assertEquals("5", text(page, R.id.hourmain));
        assertEquals("20", text(page, R.id.minutesmain));

        // Saving sets the flag and opens BatteryOptimizer at once; 3 s later the minutes rise from
        // 20 to 52.
        page.findViewById(R.id.iv_save_battery).performClick();
        assertTrue(MainActivity.IS_BATTERY_SAVER_RUN);
        assertEquals(BatteryOptimizer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("52", text(page, R.id.minutesmain));

        // A level of 90 % leaves the figure at 5 h 52 min, so after a run the estimate no longer
        // follows the battery, and the next click opens OptimizedActivity.
        battery(90, 300);
        assertEquals("5", text(page, R.id.hourmain));
        assertEquals("52", text(page, R.id.minutesmain));
        page.findViewById(R.id.iv_save_battery).performClick();
        assertEquals(OptimizedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optimizerStopsTheOtherAppsAndClosesItselfAndOptimizedClosesOnItsButton() {
        // Setup alone stops a user app; the activity stays open until 3 s pass and then finishes
        // itself.
        BatteryOptimizer optimizer = Robolectric.buildActivity(BatteryOptimizer.class).setup().get();
        assertTrue(shadowOf(activityManager).getBackgroundPackage().startsWith("com.example."));
        assertFalse(optimizer.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(optimizer.isFinishing());

        OptimizedActivity optimized = Robolectric.buildActivity(OptimizedActivity.class).setup().get();
        optimized.findViewById(R.id.btn_close).performClick();
        assertTrue(optimized.isFinishing());
    }
}
