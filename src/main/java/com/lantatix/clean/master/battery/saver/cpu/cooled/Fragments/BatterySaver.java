/*
 * Shows the battery level in a circular wave view and an estimated remaining time split into hours
 * and minutes, both refreshed from ACTION_BATTERY_CHANGED broadcasts. The receiver is registered
 * in onCreateView and onResume and unregistered in onStop. Tapping the image runs optimizeAction,
 * which opens BatteryOptimizer and, three seconds later, raises the estimate by ten percent and
 * sets the optimized flag. From then on, broadcasts no longer change the display and further taps
 * open OptimizedActivity instead.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lantatix.clean.master.battery.saver.cpu.cooled.BatteryOptimizer;
import com.lantatix.clean.master.battery.saver.cpu.cooled.MainActivity;
import com.lantatix.clean.master.battery.saver.cpu.cooled.OptimizedActivity;
import com.lantatix.clean.master.battery.saver.cpu.cooled.R;

import me.itangqi.waveloadingview.WaveLoadingView;

public class BatterySaver extends Fragment implements OptimizeActionInterface {

    WaveLoadingView mWaveLoadingView;
    private ImageView ivOptimaze;
    TextView minutesmain ,hourmain;
    View view;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    /**
     * Last computed estimate in minutes. It stays at its previous value, initially 0, whenever the
     * "mode" preference is not "0" or the level falls outside every range.
     */
    private int minutes = 0;
    /**
     * Once true, the receiver returns before touching the views, so the boosted estimate stays on
     * screen. The shown code only ever sets it to true.
     */
    private boolean optimazed = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.battery_saver, container, false);

        mWaveLoadingView = view.findViewById(R.id.waveView);
        ivOptimaze = view.findViewById(R.id.iv_save_battery);
        hourmain = view.findViewById(R.id.hourmain);
        minutesmain = view.findViewById(R.id.minutesmain);
        // Private preference file whose "mode" key gates every estimate branch in the receiver.
        sharedpreferences = getActivity().getSharedPreferences("was", Context.MODE_PRIVATE);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and fills the view without waiting for a change.
        getActivity().registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        ivOptimaze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optimizeAction();
            }
        });
        // Any exception while styling the wave view is swallowed, so the inflated view is still
        // returned.
        try {
            mWaveLoadingView.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
            mWaveLoadingView.setCenterTitleColor(Color.parseColor("#FFFFFF"));
            mWaveLoadingView.setBottomTitleColor(Color.parseColor("#FFFFFF"));
            mWaveLoadingView.setBorderWidth(10);
            mWaveLoadingView.setAmplitudeRatio(30);
            mWaveLoadingView.setWaveColor(getResources().getColor(R.color.colorWave));
            mWaveLoadingView.setBorderColor(Color.parseColor("#000000"));
            mWaveLoadingView.setTopTitleStrokeColor(Color.BLUE);
            mWaveLoadingView.setTopTitleStrokeWidth(3);
            mWaveLoadingView.setAnimDuration(3000);
            mWaveLoadingView.startAnimation();
        } catch (Exception e) {

        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = this.getActivity();
        // Hands this fragment to the host activity only when the host implements the listener
        // interface.
        if(activity instanceof OnFragmentListener){
            ((OnFragmentListener) activity).onFragmentViewCreated(this);
        }
    }

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "level" extra reads as 0, which falls in the lowest range and gives a
            // 15-minute estimate.
            int level = intent.getIntExtra("level", 0);
            if(optimazed){
                return;
            }
            mWaveLoadingView.setProgressValue(level);
            mWaveLoadingView.setCenterTitle(level + "%");

            // Maps level ranges to fixed minute estimates. The later checks are separate ifs
            // rather than else-ifs, but the ranges do not overlap, so at most one branch matches.
            // For example, a level of 40 matches the 35–50 range and gives 320 minutes.
            if (level <= 5 && sharedpreferences.getString("mode","0").equals("0")){
                minutes = 15;
            } else
            if (level > 5 && level <= 10 && sharedpreferences.getString("mode","0").equals("0")){
                minutes = 30;
            }else
            if (level > 10 && level <= 15 && sharedpreferences.getString("mode","0").equals("0")){
                minutes = 45;
            }
            if (level > 15 && level <= 25 && sharedpreferences.getString("mode","0").equals("0")){
                minutes = 90;
            }if (level > 25 && level <= 35 && sharedpreferences.getString("mode","0").equals("0")) {
                minutes = 140;
            }
            if (level > 35 && level <= 50 && sharedpreferences.getString("mode","0").equals("0")) {
                minutes = 320;
            }if (level > 50 && level <= 65 && sharedpreferences.getString("mode","0").equals("0")){
                minutes = 450;
            }
            if (level > 65 && level <=75 && sharedpreferences.getString("mode","0").equals("0")){
                minutes = 550;
            }if (level > 75 && level <= 85 && sharedpreferences.getString("mode","0").equals("0")){
                minutes = 855;
            }
            if (level > 85 && level <= 100 && sharedpreferences.getString("mode","0").equals("0")){
                minutes = 1245;
            }
            // Integer division and remainder split the total, so 320 shows as 5 hours and 20
            // minutes.
            hourmain.setText(String.valueOf(minutes/60));
            minutesmain.setText(String.valueOf((minutes%60)));
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }

    @Override
    public void onStop() {
        super.onStop();

        // unregisterReceiver throws when the receiver is not currently registered, and that
        // exception is ignored here.
        try {
            getActivity().unregisterReceiver(mBatInfoReceiver);
        } catch (Exception e){

        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // Retitles the activity's shared header through MainActivity's static fields when this
        // page becomes visible.
        if(isVisibleToUser){
            MainActivity.name.setText(MainActivity.context.getResources().getString(R.string.battery_saver));
        }
    }

    @Override
    public void optimizeAction() {
        // This flag is set on every tap, in both branches.
        MainActivity.IS_BATTERY_SAVER_RUN = true;
        if(!optimazed){
            startActivity(new Intent(getActivity(), BatteryOptimizer.class));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The compound assignment multiplies as double and truncates back to int, so
                    // 320 becomes 352, shown as 5 h 52 min.
                    minutes *=1.1;
                    hourmain.setText(String.valueOf(minutes/60));
                    minutesmain.setText(String.valueOf((minutes%60)));
                    // Setting the flag after the delay makes the next tap take the
                    // OptimizedActivity branch.
                    optimazed = true;
                }
            },3000);


        }else{
            startActivity(new Intent(getActivity(), OptimizedActivity.class));
        }
    }
}
