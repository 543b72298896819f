/*
 * Callbacks a host implements so fragments can show or hide its tab bar.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

public interface OnTabLayoutVisibility {

    void showTabLayout();

    void hideTabLayout();

}
