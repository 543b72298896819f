/*
 * Runs once the charging constraint set by ChargingForegroundService is met. It restarts that
 * service with the start action and records a new charge session in the "charging" preferences,
 * writing the same entries PowerDisconnected writes on power connect.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ChargingWorker extends Worker {

    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;

    public ChargingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Log.d("###", "doWork: ");

        Intent serviceIntent = new Intent(getApplicationContext(), ChargingForegroundService.class);
        serviceIntent.setAction(ChargingForegroundService.ACTION_START_FOREGROUND_SERVICE);

        // On newer platforms this starts the service as a foreground service, which the service
        // then fulfils by calling startForeground in its start action.
        ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);

        sharedpreferences = getApplicationContext().getSharedPreferences("charging", Context.MODE_PRIVATE);

        editor = sharedpreferences.edit();
        editor.putLong("start_charging", System.currentTimeMillis());
        // Clearing the stored time lets the receiver record the first full-battery time of this
        // new charge.
        editor.remove("status_full");
        // commit writes synchronously, so the values are stored before the worker reports success.
        editor.commit();

        return ListenableWorker.Result.success();
    }
}
