/*
 * Boots the app once under Robolectric and reports what a user would see. It seeds a sticky
 * battery broadcast and shadowed memory info, chooses between the launcher path and a
 * MainActivity.newIntent action from the action system property, runs MainActivity through setup
 * plus three seconds of main-looper time, then prints the visible texts and renders the decor
 * view.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start (README): under Robolectric it does the host's part and no more. It gives the device a
 * battery and memory state, starts the launcher activity as Android would, follows it into MainActivity, prints
 * the texts on the screen and writes target/screen.png. With -Daction=&lt;a MainActivity.ACTION_*_RUN&gt;
 * it starts MainActivity the way that notification shortcut does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Must come before any activity starts; the synchronous executor runs enqueued work inline
        // on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Sticky, so later registerReceiver(null, ...) calls read it: level 80 of scale 100 and
        // 312 tenths of a degree, which CPUCooler divides to 31.2.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB total and 3L << 29 is 1.5 GiB available, so PhoneBooster reports 2.5
        // GiB in use.
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        String action = System.getProperty("action");
        Intent intent = MainActivity.newIntent(context, action);
        // Without an action the manifest's launcher activity is started and the intent it fires
        // next is reused, so the launch hop is exercised; with an action the newIntent result goes
        // straight to MainActivity.
        if (action == null) {
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity first = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
            intent = shadowOf(first).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // Advances the clock 3 s so delayed posts such as ToolFragment's 3000 ms result update run
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        System.out.println("Started " + main.getClass().getSimpleName() + " (" + tabs.getTabCount()
                + " tabs, tab " + tabs.getSelectedTabPosition() + " selected)");
        printTexts(main.getWindow().getDecorView());
        // findViewById searches the whole window, so these views resolve once the pager has built
        // the battery saver page.
        System.out.println("Battery saver page: " + ((TextView) main.findViewById(R.id.hourmain)).getText() + " h "
                + ((TextView) main.findViewById(R.id.minutesmain)).getText() + " min left");
        // peek leaves the intent queued; it shows any activity MainActivity started during setup.
        Intent next = shadowOf(main).peekNextStartedActivity();
        if (next != null)
            System.out.println("It opened " + next.getComponent().getShortClassName());

        View screen = main.getWindow().getDecorView();
        // NATIVE graphics mode makes the draw below produce real pixels; the size comes from the
        // laid-out decor view of the w360dp-h640dp-xhdpi screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, so the target folder must exist under the working directory or
        // FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static void printTexts(View view) {
        // Hidden views and views with no on-screen area are skipped with all their children, so
        // offscreen pager pages are not printed.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
