/*
 * Turns each alarm broadcast into a one-time WorkManager request for NotifyWorker, so the
 * notification work runs under WorkManager rather than inside onReceive.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.lantatix.clean.master.battery.saver.cpu.cooled.NotifyWorker;

/**
 * Receives MainActivity's daily alarm and queues the reminder notification's worker.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // OneTimeWorkRequest.from builds a request with no constraints, and each broadcast
        // enqueues a new, separate request.
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(NotifyWorker.class));
    }
}
