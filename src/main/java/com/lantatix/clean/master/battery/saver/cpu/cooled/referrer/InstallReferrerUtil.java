/*
 * Fetches the app's install referrer once through the Install Referrer client and replays it to
 * the analytics campaign receiver as an INSTALL_REFERRER broadcast built in code.
 * checkInstallReferrer reads a stored flag and, if it is unset, builds a client and connects it on
 * a single background thread. The connection callback reads the referrer, posts a runnable that
 * feeds the analytics receiver on the main thread, sets the flag and ends the connection. The flag
 * in default shared preferences is the only state kept across launches, so a successful run is not
 * repeated, while a failed run leaves the next call free to try again.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled.referrer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.tagmanager.InstallReferrerReceiver;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class InstallReferrerUtil {
    private static final String TAG = "InstallReferrerUtil";

    /**
     * Preference key that is set to true only after a referrer was read and handed to the tracker.
     */
    private static final String IS_REFERRER_SETUP_FINISHED = "IS_REFERRER_SETUP_FINISHED";

    private final Context context;
    private final SharedPreferences preferences;
    private final Handler mainHandler;
    /**
     * One worker thread, so connection attempts from repeated checkInstallReferrer calls start one
     * after another.
     */
    private final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    public InstallReferrerUtil(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Handler on the main looper, so the tracking runnable runs on the main thread rather than
        // on the thread that delivers the connection callback.
        mainHandler = new Handler(context.getMainLooper());
    }

    public void checkInstallReferrer() {
        Log.d(TAG, "checkInstallReferrer start");

        // Returns early once an earlier run stored the flag, so a client is built only while no
        // referrer has been tracked.
        if (preferences.getBoolean(InstallReferrerUtil.IS_REFERRER_SETUP_FINISHED, false)) {
            Log.d(TAG, "checkInstallReferrer return");

            return;
        }

        // The client is built on the calling thread but connected on the executor thread.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();

        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                getInstallReferrerFromClient(referrerClient);
            }
        });
    }

    private void getInstallReferrerFromClient(final InstallReferrerClient referrerClient) {
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                Log.d(TAG, "onInstallReferrerSetupFinished responseCode: " + responseCode);
                ReferrerDetails response;
                // Only OK is handled; other response codes leave the flag unset, so the next call
                // retries. Every path ends the connection.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        try {
                            response = referrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            referrerClient.endConnection();
                            return;
                        }
                        String referrerUrl = response.getInstallReferrer();
                        // Posting defers tracking until after this callback returns, on the main
                        // thread.
                        trackInstallReferrer(new TrackerClassicAnalyticsRunnable(referrerUrl));

                        // The flag is set at once, before the posted tracking runnable has run;
                        // apply writes it to disk asynchronously.
                        preferences.edit().putBoolean(InstallReferrerUtil.IS_REFERRER_SETUP_FINISHED, true).apply();

                        referrerClient.endConnection();
                        break;
                    default:
                        referrerClient.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Only logs the disconnect; the flag is left as it is.
                Log.e(TAG, "onInstallReferrerServiceDisconnected");
            }
        });
    }

    private void trackInstallReferrer(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Carries the same action and "referrer" extra as the store's install broadcast, so the
     * analytics receivers read it as if the system had sent it.
     */
    private Intent getInstallReferrerIntent(String referrerUrl) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");

        intent.putExtra("referrer", referrerUrl);

        return intent;
    }

    /**
     * Hands the referrer to the classic analytics campaign receiver by calling its onReceive
     * directly with the application context.
     */
    private final class TrackerClassicAnalyticsRunnable implements Runnable {

        private final String referrerUrl;

        public TrackerClassicAnalyticsRunnable(String referrerUrl) {
            this.referrerUrl = referrerUrl;
        }

        @Override
        public void run() {
            new CampaignTrackingReceiver().onReceive(context.getApplicationContext(),
                    getInstallReferrerIntent(referrerUrl));
        }
    }

    /**
     * Variant that hands the referrer to the tag manager's InstallReferrerReceiver instead of the
     * campaign receiver.
     */
    private final class TrackerClassicANDGtmAnalyticsRunnable implements Runnable {

        private final String referrerUrl;

        public TrackerClassicANDGtmAnalyticsRunnable(String referrerUrl) {
            this.referrerUrl = referrerUrl;
        }

        @Override
        public void run() {
            new InstallReferrerReceiver().onReceive(context.getApplicationContext(),
                    getInstallReferrerIntent(referrerUrl));
        }
    }
}
