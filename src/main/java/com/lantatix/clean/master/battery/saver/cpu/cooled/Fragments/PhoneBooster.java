/*
 * Gives ToolFragment a memory figure and a tool that stops other apps' background processes; the
 * base class reads the figure when the view is built and again after the first run, and calls
 * runTool only on that first run.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import com.lantatix.clean.master.battery.saver.cpu.cooled.BatteryOptimizer;
import com.lantatix.clean.master.battery.saver.cpu.cooled.MainActivity;
import com.lantatix.clean.master.battery.saver.cpu.cooled.R;

/**
 * Phone booster page: shows the memory in use and stops the other apps' background processes.
 */
public class PhoneBooster extends ToolFragment {

    public PhoneBooster() {
        super(R.layout.phone_booster, R.string.phone_booster);
    }

    @Override
    String readFigure() {
        // getMemoryInfo fills this object in place, and memory in use is total minus available: 4
        // GiB total with 1.5 GiB available gives 2.5 GiB, formatted in short units.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return getString(R.string.memory_in_use,
                Formatter.formatShortFileSize(getActivity(), memoryInfo.totalMem - memoryInfo.availMem));
    }

    @Override
    void setRunFlag() {
        MainActivity.IS_PHONE_BUSTER_RUN = true;
    }

    @Override
    String runTool() {
        // The number shown counts non-system apps other than this one, not processes that were
        // actually ended.
        return getString(R.string.apps_stopped, BatteryOptimizer.stopBackgroundProcesses(getActivity()));
    }
}
