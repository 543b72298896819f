/*
 * WorkManager worker that, on each run, posts the custom-layout notification that opens
 * SplashScreen, using the app's own NotificationManager built in the constructor, and then reports
 * success.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NotifyWorker extends Worker {

    private NotificationManager mManager;

    public NotifyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mManager = new NotificationManager(context);
    }

    @NonNull
    @Override
    public Result doWork() {
        mManager.showDelayedNotification();
        return Result.success();
    }
}
