/*
 * Hosts four fragment screens in a swipeable pager, kept in step with an icon tab bar, with a
 * banner ad below them. Each creation reschedules one daily broadcast alarm at a random time and
 * starts or stops foreground services. It then reads the launch intent's action to select a tab,
 * and keeps that action in a field so onFragmentViewCreated can call optimizeAction on the
 * matching fragment once its view exists. Back presses open an exit dialog that offers the first
 * tool not yet run, judged by the public static IS_*_RUN flags; the dialog's callbacks clear the
 * dialog reference and switch tabs. Fragments can hide the tab bar through OnTabLayoutVisibility,
 * which also locks paging and back presses.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lantatix.clean.master.battery.saver.cpu.cooled.Broadcast.AlarmReceiver;
import com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments.BatterySaver;
import com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments.CPUCooler;
import com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments.JunkCleaner;
import com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments.OnFragmentListener;
import com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments.OptimizeActionInterface;
import com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments.PhoneBooster;
import com.lantatix.clean.master.battery.saver.cpu.cooled.PagerAdapter.MyPagerAdapter;
import com.lantatix.clean.master.battery.saver.cpu.cooled.exit.ExitDialogFragment;
import com.lantatix.clean.master.battery.saver.cpu.cooled.service.AppForegroundService;
import com.lantatix.clean.master.battery.saver.cpu.cooled.settings.SettingsActivity;
import com.lantatix.clean.master.battery.saver.cpu.cooled.settings.SettingsPreferences;
import com.lantatix.clean.master.battery.saver.cpu.cooled.view.CustomViewPager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.yandex.metrica.YandexMetrica;

import java.util.Calendar;

public class MainActivity extends FragmentActivity implements ExitDialogFragment.OnExitDialogActionsListener, OnFragmentListener, OnTabLayoutVisibility {

    private TabLayout tabLayout;
    /**
     * Set to this activity in onCreate and held statically, so other classes can reach it without
     * a reference of their own.
     */
    public static Context context;

    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    public static final String TAB = "tab";
    /**
     * Bound to the R.id.name view in each onCreate; public static so code outside the activity can
     * update it.
     */
    public static TextView name;
    /**
     * Action strings that handleAction and onFragmentViewCreated compare against; newIntent puts
     * one on the launch intent.
     */
    public static final String ACTION_PHONE_BUSTER_RUN =
            "com.lantatix.clean.master.battery.saver.cpu.cooledACTION_PHONE_BUSTER_RUN";
    public static final String ACTION_BATTERY_SAVER_RUN =
            "com.lantatix.clean.master.battery.saver.cpu.cooledACTION_BATTERY_SAVER_RUN";
    public static final String ACTION_CPU_COOLER_RUN =
            "com.lantatix.clean.master.battery.saver.cpu.cooledACTION_CPU_COOLER_RUN";
    public static final String ACTION_JUNK_CLEANER_RUN =
            "com.lantatix.clean.master.battery.saver.cpu.cooledACTION_JUNK_CLEANER_RUN";
    public static final String ACTION_SETTINGS_RUN =
            "com.lantatix.clean.master.battery.saver.cpu.cooledACTION_SETTINGS_RUN";

    /**
     * Public static flags read by initDialogFragment to choose what the exit dialog offers; they
     * last for the process and are not saved by this class.
     */
    public static boolean IS_PHONE_BUSTER_RUN = false;
    public static boolean IS_BATTERY_SAVER_RUN = false;
    public static boolean IS_CPU_COOLER_RUN = false;
    public static boolean IS_JUNK_CLEANER_RUN = false;

    private MyPagerAdapter adapter;
    private CustomViewPager viewPager;
    private String action;
    private ImageView ivSettings;
    private boolean isTabLayoutVisible = true;
    private static boolean crashHandlerInstalled = false;


    /**
     * NEW_TASK together with CLEAR_TASK clears the task before starting, so a fresh instance is
     * created and its onCreate reads the action through handleAction; this class has no
     * onNewIntent.
     */
    public static Intent newIntent(Context context, String action) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Non-null while an exit dialog is pending; onBackPressed builds a new one only when this is
     * null, and each dialog callback resets it.
     */
    private ExitDialogFragment exitDialogFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        YandexMetrica.reportEvent("Start App");

        // Random daily alarm time between 06:06 and 23:23
        int hh = (int) (Math.random() *18+6);
        // Math.random() is in [0,1), so *18+6 lies in [6,24) and truncation gives 6..23 for both
        // hour and minute; for example 0.5 gives 15.
        int mm = (int) (Math.random() * 18+6);



        Intent i = new Intent(this, AlarmReceiver.class);

        // Request code 0 with the same receiver intent gives an equal PendingIntent on every
        // launch, and setRepeating with an equal PendingIntent replaces the earlier alarm, so one
        // daily alarm stays scheduled, moved to a new random time.
        PendingIntent broadcast = PendingIntent.getBroadcast(MainActivity.this, 0, i, 0);
        AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Calendar c = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        c.set(Calendar.HOUR_OF_DAY,  hh);
        c.set(Calendar.MINUTE, mm);
        c.set(Calendar.SECOND, 0);

        // Example: at 14:00 with a random 09:15, today's 09:15 has passed, so the else branch
        // starts it tomorrow at 09:15, repeating every 24 hours; RTC alarms do not wake a sleeping
        // device.
        if(c.getTimeInMillis() >= now.getTimeInMillis())
        {
            am.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, broadcast);
        }
        else
        {
            // Set Alarm for next day
            c.add(Calendar.DATE, 1);
            am.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, broadcast);
        }

        // The app's own foreground service is started only when the notification toggle in
        // settings is on.
        if (new SettingsPreferences(this).isNotificationToggleEnabled())
            startService(AppForegroundService.newIntent(this, AppForegroundService.ACTION_START_FOREGROUND_SERVICE));
        // The stop action queues ChargingWorker, which starts the charging service once power is connected.
        startService(new Intent(this, ChargingForegroundService.class).setAction(ChargingForegroundService.ACTION_STOP_FOREGROUND_SERVICE));

        // The container is sized to the adaptive banner's exact pixel size and stays invisible
        // unless a network is connected at this moment; the ad is requested either way.
        final AdSize adSize = getAdSize();
        FrameLayout adLayout = findViewById(R.id.ad_view_container);
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                adSize.getWidthInPixels(context), adSize.getHeightInPixels(context));
        adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        adLayout.setLayoutParams(adParams);
        final AdView adView = new AdView(this);
        adView.setAdUnitId(this.getString(R.string.app_banner));
        adLayout.addView(adView);
        adLayout.setVisibility(View.INVISIBLE);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("654A096DC14145DAADA631B0213C95CA")
                .build();
        adView.setAdSize(adSize);
        // The listener only reports an analytics event when a tap on the ad takes the user out of
        // the app.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLeftApplication() {
                YandexMetrica.reportEvent("300na50");
            }
        });
        adView.loadAd(adRequest);

        if (isNetworkAvailable())
            adLayout.setVisibility(View.VISIBLE);

        // Installed once per process, as a lambda that holds no activity. The previous handler is
        // captured so crashes are passed on to it. Only when none exists does the process exit
        // with status 2.
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!crashHandlerInstalled) {
            crashHandlerInstalled = true;
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                if (oldHandler != null)
                    oldHandler.uncaughtException(thread, throwable);
                else
                    System.exit(2);
            });
        }

        name = findViewById(R.id.name);
        // The editor is kept in a field so onDestroy can reset the stored button values.
        sharedpreferences = getSharedPreferences("cleanerprefs", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        tabLayout = findViewById(R.id.tab_layout);
        // Tab order 0..3 must match the pager pages and the indexes hard-coded in the on*Clicked
        // callbacks.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.phonebooster));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.battery_saver));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.cooler));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.cleaner));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager =  findViewById(R.id.pager);
        // The adapter gets the tab count, 4; an offscreen limit of 4 covers the 3 neighbours of
        // any page, so every page's fragment is kept once created.
        adapter = new MyPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(4);
        // The TAB extra picks the starting page, 0 when absent; pager and tab are both set here
        // because the listeners that keep them in step are only added below.
        int currentTab = getIntent().getIntExtra(TAB, 0);
        viewPager.setCurrentItem(currentTab);


        // An out-of-range TAB value such as 7 makes getTabAt return null; the NullPointerException
        // is caught and the default tab stays selected.
        try {
            tabLayout.getTabAt(getIntent().getIntExtra(TAB, 0)).select();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Two-way link: swipes move the selected tab, and tab taps move the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        ivSettings = findViewById(R.id.iv_settings);
        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SettingsActivity.newIntent(MainActivity.this));
            }
        });

        // Runs last because the action handlers select tabs by index, so the tabs and listeners
        // must already exist.
        handleAction();
    }



    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.resumeSession(this);

    }

    @Override
    protected void onPause() {
        YandexMetrica.pauseSession(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the four stored button values to "0" on every destroy; commit writes
        // synchronously before the method returns.
        editor.putString("button1", "0");
        editor.putString("button2", "0");
        editor.putString("button3", "0");
        editor.putString("button4", "0");
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a fragment has hidden the tab bar, and also while an exit dialog
        // is already pending.
        if (!isTabLayoutVisible)
            return;
        if (exitDialogFragment == null) {
            initDialogFragment();
            exitDialogFragment.show(getSupportFragmentManager(), ExitDialogFragment.TAG);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onPhoneBusterClicked() {
        // Clearing the reference lets the next back press build a new dialog; selecting tab 0
        // moves the pager through the tab listener. handleAction also calls this at launch, when
        // no dialog exists yet.
        exitDialogFragment = null;
        tabLayout.getTabAt(0).select();
    }

    @Override
    public void onBatterySaverClicked() {
        exitDialogFragment = null;
        tabLayout.getTabAt(1).select();
    }

    @Override
    public void onCPUCoolerClicked() {
        exitDialogFragment = null;
        tabLayout.getTabAt(2).select();
    }

    @Override
    public void onJunkCleanerClicked() {
        exitDialogFragment = null;
        tabLayout.getTabAt(3).select();
    }

    @Override
    public void onExitClicked() {
        exitDialogFragment = null;
        // super.onBackPressed skips this class's override, so the default back handling runs
        // instead of the dialog opening again.
        super.onBackPressed();
    }

    @Override
    public void onQuitClicked() {
        // Only forgets the dialog; the activity stays open.
        exitDialogFragment = null;
    }

    /**
     * Offers the first tool whose flag is false, in tab order; for example, if the phone booster
     * has run but the battery saver has not, BATTERY_SAVER is chosen, and with all four run it
     * offers EXIT.
     */
    private void initDialogFragment() {
        if (!IS_PHONE_BUSTER_RUN) {
            exitDialogFragment = ExitDialogFragment.newInstance(ExitDialogFragment.DialogType.PHONE_BUSTER);
        } else if (!IS_BATTERY_SAVER_RUN) {
            exitDialogFragment = ExitDialogFragment.newInstance(ExitDialogFragment.DialogType.BATTERY_SAVER);
        } else if (!IS_CPU_COOLER_RUN) {
            exitDialogFragment = ExitDialogFragment.newInstance(ExitDialogFragment.DialogType.CPU_COOLER);
        } else if (!IS_JUNK_CLEANER_RUN) {
            exitDialogFragment = ExitDialogFragment.newInstance(ExitDialogFragment.DialogType.JUNK_CLEANER);
        } else {
            exitDialogFragment = ExitDialogFragment.newInstance(ExitDialogFragment.DialogType.EXIT);
        }
    }

    /**
     * Stores the launch action for onFragmentViewCreated, then selects the matching tab; the
     * settings action opens SettingsActivity and leaves the tab chosen by the TAB extra.
     */
    private void handleAction() {
        action = getIntent().getAction();
        if (action == null)
            return;
        switch (action) {
            case ACTION_PHONE_BUSTER_RUN:
                onPhoneBusterClicked();
                break;
            case ACTION_BATTERY_SAVER_RUN:
                onBatterySaverClicked();
                break;
            case ACTION_CPU_COOLER_RUN:
                onCPUCoolerClicked();
                break;
            case ACTION_JUNK_CLEANER_RUN:
                onJunkCleanerClicked();
                break;
            case ACTION_SETTINGS_RUN:
                startActivity(SettingsActivity.newIntent(this));
            default:
                break;
        }
    }

    /**
     * When a fragment reports its view, only the one whose type matches the stored action runs
     * optimizeAction; for example, ACTION_CPU_COOLER_RUN triggers only CPUCooler. The field is not
     * cleared after launch, so a later report from a matching fragment runs it again.
     */
    @Override
    public void onFragmentViewCreated(Fragment fragment) {
        if (action == null)
            return;
        if (fragment instanceof OptimizeActionInterface) {
            if (action.equals(ACTION_PHONE_BUSTER_RUN) && fragment instanceof PhoneBooster) {
                ((OptimizeActionInterface) fragment).optimizeAction();
            } else if (action.equals(ACTION_BATTERY_SAVER_RUN) && fragment instanceof BatterySaver) {
                ((OptimizeActionInterface) fragment).optimizeAction();
            } else if (action.equals(ACTION_CPU_COOLER_RUN) && fragment instanceof CPUCooler) {
                ((OptimizeActionInterface) fragment).optimizeAction();
            } else if (action.equals(ACTION_JUNK_CLEANER_RUN) && fragment instanceof JunkCleaner) {
                ((OptimizeActionInterface) fragment).optimizeAction();
            }
        }
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example, 1080 px at
     * density 2.75 gives 392 dp after truncation.
     */
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void showTabLayout() {
        isTabLayoutVisible = true;
        if (tabLayout != null)
            tabLayout.setVisibility(View.VISIBLE);
        if (ivSettings != null)
            ivSettings.setVisibility(View.VISIBLE);
        if (viewPager != null)
            viewPager.setPagingEnabled(true);
    }

    @Override
    public void hideTabLayout() {
        // INVISIBLE keeps the bar's space in the layout, and paging is disabled so the user cannot
        // swipe to another page while the bar is hidden.
        isTabLayoutVisible = false;
        if (tabLayout != null)
            tabLayout.setVisibility(View.INVISIBLE);
        if (ivSettings != null)
            ivSettings.setVisibility(View.INVISIBLE);
        if (viewPager != null)
            viewPager.setPagingEnabled(false);
    }
}
