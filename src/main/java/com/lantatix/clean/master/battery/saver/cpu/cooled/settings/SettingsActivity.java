/*
 * Shows a settings screen with one switch that turns a notification option on or off. Each flip
 * saves the new state and asks AppForegroundService to start or stop its foreground mode through
 * an intent action. The up arrow in the action bar acts like Back.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lantatix.clean.master.battery.saver.cpu.cooled.R;
import com.lantatix.clean.master.battery.saver.cpu.cooled.service.AppForegroundService;

public class SettingsActivity extends AppCompatActivity {

  public static Intent newIntent(Context context) {
    return new Intent(context, SettingsActivity.class);
  }

  private SettingsPreferences settingsPreferences;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before the switch is read, because both the initial state and the listener use it.
    settingsPreferences = new SettingsPreferences(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    setContentView(R.layout.activity_settings);

    Switch swShowNotification = findViewById(R.id.sw_settings_notification_toggle);
    // The switch is set before the listener is attached, so restoring the stored state triggers no
    // save and no service call.
    swShowNotification.setChecked(settingsPreferences.isNotificationToggleEnabled());
    swShowNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The state is saved before the service request is sent.
        settingsPreferences.setNotificationToggleEnabled(isChecked);

        if (isChecked) {
          startService(AppForegroundService.newIntent(
              SettingsActivity.this, AppForegroundService.ACTION_START_FOREGROUND_SERVICE
          ));
        } else {
          startService(AppForegroundService.newIntent(
              SettingsActivity.this, AppForegroundService.ACTION_STOP_FOREGROUND_SERVICE
          ));
        }
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }

    // Returns true for every item, so every menu selection is reported as handled.
    return true;
  }


}
