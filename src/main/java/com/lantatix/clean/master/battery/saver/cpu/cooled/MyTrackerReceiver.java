/*
 * Broadcast receiver whose onReceive reads the "referrer" string extra of the incoming intent and
 * takes no further action.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyTrackerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
    }

}
