package com.lantatix.clean.master.battery.saver.cpu.cooled;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shows that the battery is being optimized, stops the other apps' background processes and
 * closes itself after 3 s.
 */
public class BatteryOptimizer extends Activity {

    /**
     * Stops the background processes of each installed app that is neither a system app nor this
     * one, and returns how many apps that was.
     */
    public static int stopBackgroundProcesses(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int stopped = 0;
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !app.packageName.equals(context.getPackageName())) {
                activityManager.killBackgroundProcesses(app.packageName);
                stopped++;
            }
        }
        return stopped;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_optimizer);
        stopBackgroundProcesses(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }
}
