/*
 * Shows a summary of a finished charge session read from the private "charging" preferences: the
 * start and stop times as HH:mm, the minutes the device stayed plugged in after reaching full, and
 * a live battery level. The level text is set by a battery-change receiver registered in onResume
 * and unregistered in onStop. A button opens MainActivity on the tab passed as an extra, and a
 * banner ad is requested on creation.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChargingFinishedActivity extends BaseActivity {

    private TextView   tvChargingPercentage;
    private TextView   tvChargingTime;
    private TextView   tvOverChargingTime;
    private SharedPreferences mPreferences;
    /**
     * Writes the intent's level extra straight into the percentage view as "N%", falling back to 0
     * when the extra is missing.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            tvChargingPercentage.setText(level + "%");
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charging_finished_activity);
        tvChargingPercentage = findViewById(R.id.tv_charging_percentage);
        tvChargingTime = findViewById(R.id.tv_charging_time);
        tvOverChargingTime = findViewById(R.id.tv_overcharging_time);
        mPreferences = getSharedPreferences("charging", Context.MODE_PRIVATE);
        // Missing timestamps read as 0, which getDate formats as the epoch in the device's time
        // zone rather than leaving the text blank.
        long startTime = mPreferences.getLong("start_charging", 0);
        long stopTime = mPreferences.getLong("stop_charging", 0);
        long statusTime = mPreferences.getLong("status_full", 0);
        String percentage = mPreferences.getString("percentage", "-");
        Log.d("#####", "onCreate: startTime = " + startTime + " stopTime = " + stopTime + " statusTime = " + statusTime + "  --- " + percentage);
        tvChargingTime.setText(getDate(startTime, "HH:mm") + " - " + getDate(stopTime, "HH:mm"));
        // Time spent charging after the battery was full, in minutes
        long overChargingDuration = (stopTime - statusTime) / (60 * 1000);
        // A zero full-status time means full was never recorded, so 0 min is shown; otherwise
        // whole minutes are truncated, e.g. 300000 ms gives 5 and 119999 ms gives 1.
        tvOverChargingTime.setText(statusTime == 0 ? "0 min" : overChargingDuration + " min");
        findViewById(R.id.tv_open_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargingFinishedActivity.this, MainActivity.class);
                intent.putExtra(MainActivity.TAB, 0x01);
                startActivity(intent);
            }
        });

        AdView adView = findViewById(R.id.adView);
        AdRequest request
                = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(request);
    }

    /**
     * Uses the default locale and time zone, and the pattern alone picks the fields, so HH:mm
     * drops the date.
     */
    private String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Battery-change broadcasts are sticky, so registering delivers the current level at once
        // and fills the percentage view.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(mBatInfoReceiver);
    }
}
