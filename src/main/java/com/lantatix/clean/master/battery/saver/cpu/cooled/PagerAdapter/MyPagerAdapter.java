/*
 * Maps pager positions to newly built tool fragments and reports the page count its caller gives.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled.PagerAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments.BatterySaver;
import com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments.CPUCooler;
import com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments.JunkCleaner;
import com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments.PhoneBooster;

/**
 * The four tool pages in tab order.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set by the caller; every position above 2 yields JunkCleaner, so a count above 4 would
     * repeat that page.
     */
    private final int count;

    public MyPagerAdapter(FragmentManager fm, int count) {
        // The one-argument constructor keeps the setUserVisibleHint calls that set the title.
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it holds no fragment for that position, so
        // each call builds a fresh page.
        switch (position) {
            case 0:
                return new PhoneBooster();
            case 1:
                return new BatterySaver();
            case 2:
                return new CPUCooler();
            default:
                return new JunkCleaner();
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
