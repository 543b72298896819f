/*
 * Stores the notification switch state as one boolean in the private "settings" SharedPreferences
 * file. A missing entry reads as enabled.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPreferences {

  private static final String KEY_NOTIFICATION_TOGGLE_ENABLED = "";

  private final SharedPreferences sharedPreferences;

  public SettingsPreferences(Context context) {
    sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
  }

  public boolean isNotificationToggleEnabled() {
    return sharedPreferences.getBoolean(KEY_NOTIFICATION_TOGGLE_ENABLED, true);
  }

  public void setNotificationToggleEnabled(boolean enabled) {
    // apply() writes in the background, so this returns before the value reaches disk.
    sharedPreferences.edit().putBoolean(KEY_NOTIFICATION_TOGGLE_ENABLED, enabled).apply();
  }
}
