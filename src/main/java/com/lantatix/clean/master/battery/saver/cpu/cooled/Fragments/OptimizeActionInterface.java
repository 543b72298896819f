package com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments;

/**
 * Runs a page's tool, as its action view or a launch action asks.
 */
public interface OptimizeActionInterface {

    void optimizeAction();

}
