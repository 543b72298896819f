/*
 * Shows a non-cancelable dialog with the battery level and charger type from an OptimizeBatteryVo,
 * and either opens the battery saver in MainActivity or closes the host activity. The fragment
 * must be created through newInstance so that onViewCreated finds the value in its arguments.
 * onCreateDialog builds a frameless dialog with key handling, onCreateView inflates the layout,
 * and onViewCreated fills in the text and wires both buttons. Any key press shakes the window
 * sideways, but only the back key is consumed.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled.battery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lantatix.clean.master.battery.saver.cpu.cooled.MainActivity;
import com.lantatix.clean.master.battery.saver.cpu.cooled.R;

public class OptimizeBatteryDialogFragment extends DialogFragment {

    private static final String ARG_OPTIMIZE_BATTERY_VO =
            OptimizeBatteryDialogFragment.class.getCanonicalName() + ".ARG_OPTIMIZE_BATTERY_VO";

    public static final String TAG = OptimizeBatteryDialogFragment.class.getSimpleName();

    /**
     * Built lazily on the first key event and then reused, so repeated presses share one animation
     * instead of stacking several.
     */
    private Animator backPressedAnimator;

    public static OptimizeBatteryDialogFragment newInstance(OptimizeBatteryVo optimizeBatteryVo) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_OPTIMIZE_BATTERY_VO, optimizeBatteryVo);

        OptimizeBatteryDialogFragment fragment = new OptimizeBatteryDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelable off, neither the back key nor an outside touch dismisses the dialog, so
        // the user has to pick one of the two buttons.
        dialog.setCancelable(false);
        // Shake the dialog on key presses and swallow the back key
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                View windowDecorView = dialog.getWindow().getDecorView();
                if (backPressedAnimator == null) {
                    // The translationX keyframes swing ±10 px and then ±6 px before settling at 0.
                    // That is 18 values, so 17 steps of about 59 ms over the 1000 ms duration.
                    backPressedAnimator = ObjectAnimator.ofFloat(windowDecorView,
                            "translationX", 0, 10, -10, 10, -10, 10, -10, 10, -10, 10, -10, 6, -6, 6, -6, 6, -6, 0);
                    backPressedAnimator.setDuration(1000);
                }
                // The listener receives both the down and the up event of a press, so the
                // isRunning check stops the up event, or a quick second press, from restarting the
                // shake mid-way.
                if (windowDecorView != null && !backPressedAnimator.isRunning()) {
                    backPressedAnimator.start();
                }
                // Returning true for back consumes it so the dialog stays open; other keys fall
                // through to default handling after shaking.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_charging, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        final Activity activity = getActivity();
        // Missing arguments mean the fragment was not built by newInstance, so the host is closed
        // rather than left showing blank fields.
        if (args == null && activity != null) {
            activity.finish();
            return;
        }

        final OptimizeBatteryVo optimizeBatteryVo = args.getParcelable(ARG_OPTIMIZE_BATTERY_VO);
        if (optimizeBatteryVo == null && activity != null) {
            activity.finish();
            return;
        }

        TextView tvBatteryLevel = view.findViewById(R.id.dialog_charging_tv_level);
        TextView tvPlugged = view.findViewById(R.id.dialog_charging_tv_plugged);
        TextView tvTitle = view.findViewById(R.id.dialog_charging);
        TextView tvMotiv = view.findViewById(R.id.dialog_charging_motiv);

        tvMotiv.setText(getString(R.string.charging_dialog_motiv_text));
        tvTitle.setText(getString(R.string.charging_dialog_battery_status));

        // The level is formatted into the string resource with a percent suffix; for example, 85
        // becomes "85 %".
        tvBatteryLevel.setText(getString(R.string.charging_dialog_battery_level, optimizeBatteryVo.batteryLevel+" %"));

        // Only USB and AC plug codes from BatteryManager set this text; any other value, such as
        // wireless or 0 for unplugged, leaves the layout's own text.
        if (optimizeBatteryVo.chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
            tvPlugged.setText(getString(R.string.charging_dialog_plugged_type, getString(R.string.charging_dialog_plugged_type_usb)));
        } else if (optimizeBatteryVo.chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
            tvPlugged.setText(getString(R.string.charging_dialog_plugged_type, getString(R.string.charging_dialog_plugged_type_ac)));
        }

        Button btnSave = view.findViewById(R.id.dialog_charging_optimize);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity with the battery-saver action and then finishes the host, so
                // the dialog's task goes away.
                startActivity(MainActivity.newIntent(getContext(), MainActivity.ACTION_BATTERY_SAVER_RUN));
                if (activity != null) {
                    activity.finish();
                }
            }
        });

        Button btnQuit = view.findViewById(R.id.dialog_charging_quit);
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quitting only finishes the host activity, and the dialog closes along with it.
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }
}
