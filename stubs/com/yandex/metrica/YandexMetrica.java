package com.yandex.metrica;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Yandex Metrica analytics SDK, which no registry here serves: it writes each
 * call to the log and sends nothing.
 */
public final class YandexMetrica {

    private static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void reportEvent(String eventName) {
        Log.i(TAG, "reportEvent: " + eventName);
    }

    public static void resumeSession(Activity activity) {
        Log.i(TAG, "resumeSession: " + activity.getClass().getSimpleName());
    }

    public static void pauseSession(Activity activity) {
        Log.i(TAG, "pauseSession: " + activity.getClass().getSimpleName());
    }
}
