package com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments;

import androidx.fragment.app.Fragment;

/**
 * Lets a page tell its activity that the page's view exists.
 */
public interface OnFragmentListener {

    void onFragmentViewCreated(Fragment fragment);

}
