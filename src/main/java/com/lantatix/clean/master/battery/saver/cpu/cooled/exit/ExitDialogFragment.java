/*
 * Shows a non-cancelable dialog with a banner ad, a title and two buttons, whose text and actions
 * depend on a DialogType passed as an int argument. newInstance stores the type's code, and
 * onViewCreated maps it back through DialogType.find and sets up the title and first button for
 * that type; the second button always reports onExitClicked. Every click dismisses the dialog and
 * then notifies the host activity through OnExitDialogActionsListener, provided the host
 * implements it. Key presses shake the window, and back is consumed.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled.exit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.lantatix.clean.master.battery.saver.cpu.cooled.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.yandex.metrica.YandexMetrica;

public class ExitDialogFragment extends DialogFragment {

    private static final String ARG_TYPE =
            ExitDialogFragment.class.getCanonicalName() + ".ARG_TYPE";

    public static final String TAG = ExitDialogFragment.class.getSimpleName();

    /**
     * Built lazily on the first key event and reused afterwards, so every key press drives the
     * same animation.
     */
    private Animator backPressedAnimator;
    /**
     * Set in onAttach only when the host activity implements the interface; otherwise it stays
     * null and clicks just dismiss.
     */
    private OnExitDialogActionsListener onExitDialogActionsListener;

    public static ExitDialogFragment newInstance(DialogType type) {
        Bundle args = new Bundle();
        // The enum's int code goes into the bundle, and onViewCreated turns it back into a
        // DialogType with find.
        args.putInt(ARG_TYPE, type.type);

        ExitDialogFragment fragment = new ExitDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each constant carries its own int code, and that code, not the ordinal, is what gets stored
     * in the arguments and matched by find.
     */
    public enum DialogType {
        EXIT(0),
        PHONE_BUSTER(1),
        BATTERY_SAVER(2),
        CPU_COOLER(3),
        JUNK_CLEANER(4);

        public final int type;

        DialogType(int type) {
            this.type = type;
        }

        /**
         * A linear search over all constants; an unknown code such as 7 falls back to EXIT instead
         * of throwing.
         */
        public static DialogType find(int type) {
            for (DialogType dialogType : values()) {
                if (dialogType.type == type) {
                    return dialogType;
                }
            }
            return EXIT;
        }
    }

    public interface OnExitDialogActionsListener {
        void onExitClicked();
        void onPhoneBusterClicked();
        void onBatterySaverClicked();
        void onCPUCoolerClicked();
        void onJunkCleanerClicked();
        void onQuitClicked();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the host activity is checked, so a parent fragment that implements the interface
        // would not be used.
        if (getActivity() instanceof OnExitDialogActionsListener) {
            onExitDialogActionsListener = (OnExitDialogActionsListener) getActivity();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelable off, back and outside touches cannot close the dialog, and the user has
        // to press a button.
        dialog.setCancelable(false);
        // Shake the dialog on key presses and swallow the back key
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                View windowDecorView = dialog.getWindow().getDecorView();
                if (backPressedAnimator == null) {
                    // The keyframes swing ±10 px and then ±6 px before returning to 0. That is 18
                    // values, so 17 steps of about 59 ms over one second.
                    backPressedAnimator = ObjectAnimator.ofFloat(windowDecorView,
                            "translationX", 0, 10, -10, 10, -10, 10, -10, 10,
                            -10, 10, -10, 6, -6, 6, -6, 6, -6, 0);
                    backPressedAnimator.setDuration(1000);
                }
                // Key down and key up both arrive here, so the shake starts once per press and is
                // not restarted while it is still running.
                if (windowDecorView != null && !backPressedAnimator.isRunning()) {
                    backPressedAnimator.start();
                }
                // Consuming back keeps the dialog open; other keys shake it and then fall through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_exit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing arguments or a missing key both resolve to code 0 and therefore to EXIT.
        final DialogType dialogType = DialogType.find(
                getArguments() == null ? DialogType.EXIT.type : getArguments().getInt(ARG_TYPE, DialogType.EXIT.type));

        AdView adView = view.findViewById(R.id.adView);
        // The banner loads its ad here; the listener reports an "ExitAd" event to YandexMetrica
        // when tapping the ad takes the user out of the app.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                YandexMetrica.reportEvent("ExitAd");
            }
        });
        adView.loadAd(adRequest);

        TextView tvTitle = view.findViewById(R.id.exit_dialog_title);
        Button btnListItem1 = view.findViewById(R.id.dialog_exit_optimize);
        Button btnListItem2 = view.findViewById(R.id.dialog_exit_quit);

        // This is the second button's default for every type, labelled quit and reporting
        // onExitClicked; the EXIT case relabels it below.
        btnListItem2.setText(R.string.exit_dialog_exit_button_quit);
        btnListItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before the callback means the dialog is already closing when the host
                // reacts, for example by finishing itself.
                dismiss();
                if (onExitDialogActionsListener != null) {
                    onExitDialogActionsListener.onExitClicked();
                }
            }
        });

        // Each type sets the title and the first button's text and callback, so the first button
        // leads to the chosen feature.
        switch (dialogType) {
            case PHONE_BUSTER:
                tvTitle.setText(R.string.exit_dialog_phone_buster_title);
                btnListItem1.setText(R.string.exit_dialog_phone_buster_button);
                btnListItem1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        if (onExitDialogActionsListener != null) {
                            onExitDialogActionsListener.onPhoneBusterClicked();
                        }
                    }
                });
                break;
            case CPU_COOLER:
                tvTitle.setText(R.string.exit_dialog_cpu_cooler_title);
                btnListItem1.setText(R.string.exit_dialog_cpu_cooler_button);
                btnListItem1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        if (onExitDialogActionsListener != null) {
                            onExitDialogActionsListener.onCPUCoolerClicked();
                        }
                    }
                });
                break;
            case JUNK_CLEANER:
                tvTitle.setText(R.string.exit_dialog_junk_cleaner_title);
                btnListItem1.setText(R.string.exit_dialog_junk_cleaner_button);
                btnListItem1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        if (onExitDialogActionsListener != null) {
                            onExitDialogActionsListener.onJunkCleanerClicked();
                        }
                    }
                });
                break;
            case BATTERY_SAVER:
                tvTitle.setText(R.string.exit_dialog_battery_saver_title);
                btnListItem1.setText(R.string.exit_dialog_battery_saver_button);
                btnListItem1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        if (onExitDialogActionsListener != null) {
                            onExitDialogActionsListener.onBatterySaverClicked();
                        }
                    }
                });
                break;
            // EXIT and any unmatched type share this branch: the first button, labelled no,
            // reports onQuitClicked, the only place that callback fires.
            case EXIT:
            default:
                tvTitle.setText(R.string.exit_dialog_exit_title);
                btnListItem1.setText(R.string.exit_dialog_exit_button_no);
                btnListItem1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        if (onExitDialogActionsListener != null) {
                            onExitDialogActionsListener.onQuitClicked();
                        }
                    }
                });
                // Replaces the listener set earlier with one that has the same onExitClicked call,
                // so for EXIT only the label changes, to yes.
                btnListItem2.setText(R.string.exit_dialog_exit_button_yes);
                btnListItem2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        if (onExitDialogActionsListener != null) {
                            onExitDialogActionsListener.onExitClicked();
                        }
                    }
                });
                break;
        }
    }
}
