package com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lantatix.clean.master.battery.saver.cpu.cooled.BatteryOptimizer;
import com.lantatix.clean.master.battery.saver.cpu.cooled.MainActivity;
import com.lantatix.clean.master.battery.saver.cpu.cooled.R;

/**
 * CPU cooler page: shows the battery temperature and stops the other apps' background processes.
 */
public class CPUCooler extends ToolFragment {

    public CPUCooler() {
        super(R.layout.cpu_cooler, R.string.cpu_cooler);
    }

    @Override
    String readFigure() {
        // ACTION_BATTERY_CHANGED is sticky: a null receiver reads the last one, in tenths of a degree.
        Intent battery = getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int temperature = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        return getString(R.string.temperature, temperature / 10f);
    }

    @Override
    void setRunFlag() {
        MainActivity.IS_CPU_COOLER_RUN = true;
    }

    @Override
    String runTool() {
        return getString(R.string.apps_stopped, BatteryOptimizer.stopBackgroundProcesses(getActivity()));
    }
}
