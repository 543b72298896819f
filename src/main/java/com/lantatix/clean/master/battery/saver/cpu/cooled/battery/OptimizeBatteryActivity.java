/*
 * Hosts the battery-status dialog in its own task. newIntent packs an OptimizeBatteryVo into an
 * extra, onCreate reads it back and shows OptimizeBatteryDialogFragment, and the dialog's buttons
 * finish this activity. An intent without the extra closes the activity at once.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled.battery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class OptimizeBatteryActivity extends AppCompatActivity {

    private static final String EXTRA_OPTIMIZE_BATTERY_VO =
            "com.lantatix.clean.master.battery.saver.cpu.cooled.EXTRA_OPTIMIZE_BATTERY_VO";

    private OptimizeBatteryDialogFragment optimizeBatteryDialogFragment;

    public static Intent newIntent(Context context, OptimizeBatteryVo optimizeBatteryVo) {
        Intent result = new Intent(context, OptimizeBatteryActivity.class);
        result.putExtra(EXTRA_OPTIMIZE_BATTERY_VO, optimizeBatteryVo);
        // NEW_TASK lets a non-activity context such as a receiver or service start this activity,
        // and CLEAR_TASK removes whatever was in that task first, so only this screen is in it.
        result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return result;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OptimizeBatteryVo optimizeBatteryVo = getIntent().getParcelableExtra(EXTRA_OPTIMIZE_BATTERY_VO);
        // An intent not built by newIntent carries no extra, so there is nothing to show and the
        // activity ends instead of opening an empty dialog.
        if (optimizeBatteryVo == null) {
            finish();
            return;
        }

        // After a rotation the fragment manager restores the dialog, so it is shown only once.
        if (savedInstanceState == null) {
            optimizeBatteryDialogFragment = OptimizeBatteryDialogFragment.newInstance(optimizeBatteryVo);
            optimizeBatteryDialogFragment.show(getSupportFragmentManager(), OptimizeBatteryDialogFragment.TAG);
        }
    }
}
