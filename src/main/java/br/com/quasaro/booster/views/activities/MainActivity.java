package br.com.quasaro.booster.views.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.adapter.MainPagerAdapter;
import br.com.quasaro.booster.receivers.AlarmReceiver;
import br.com.quasaro.booster.views.fragments.AppLockFragment;
import br.com.quasaro.booster.views.fragments.HomeFragment;
import br.com.quasaro.booster.views.fragments.InfoFragment;

/**
 * Launcher screen with four sections picked from the bottom bar: dashboard, app manager (the two
 * app list tabs), device info and app lock. The "from_result" extra names the section to open, so
 * 3 opens the app lock. The dashboard menu starts settings, duplicate photos and battery saving.
 */
public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    public static final int SECTION_DASHBOARD = 0;
    public static final int SECTION_APP_MANAGER = 1;
    public static final int SECTION_DEVICE_INFO = 2;
    public static final int SECTION_APP_LOCK = 3;

    private static final int[] SECTION_ITEMS = {R.id.nav_dashboard, R.id.nav_app_manager,
            R.id.nav_device_info, R.id.nav_app_lock};

    private BottomNavigationView navigation;
    private ViewPager viewPager;
    private TabLayout tabs;
    private View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabs = (TabLayout) findViewById(R.id.tabs);
        container = findViewById(R.id.container);

        navigation.setOnNavigationItemSelectedListener(this);
        navigation.setSelectedItemId(SECTION_ITEMS[getIntent().getIntExtra("from_result", SECTION_DASHBOARD)]);

        scheduleReminders();
    }

    /**
     * Shows the app lock section; the dashboard's app lock menu item calls it.
     */
    public void openAppLock() {
        navigation.setSelectedItemId(R.id.nav_app_lock);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_app_manager:
                showAppManager();
                break;
            case R.id.nav_device_info:
                showFragment(new InfoFragment());
                break;
            case R.id.nav_app_lock:
                showFragment(new AppLockFragment());
                break;
            default:
                showFragment(new HomeFragment());
        }
        return true;
    }

    /**
     * The app lists live in the pager; its adapter is dropped while another section shows, so
     * their menus and loaders do not run behind that section.
     */
    private void showAppManager() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commitNow();
        }
        container.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        tabs.setVisibility(View.VISIBLE);
        viewPager.setAdapter(new MainPagerAdapter(this, getSupportFragmentManager()));
        tabs.setupWithViewPager(viewPager);
    }

    private void showFragment(Fragment fragment) {
        viewPager.setAdapter(null);
        viewPager.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_duplicate_photos:
                startActivity(new Intent(this, DuplicatePhotosActivity.class));
                return true;
            case R.id.action_battery_saving:
                showBatterySavingDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * AlarmReceiver posts the boost or clean reminder; the same PendingIntent replaces the alarm
     * set on an earlier start.
     */
    private void scheduleReminders() {
        PendingIntent reminder = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY,
                AlarmManager.INTERVAL_HALF_DAY, reminder);
    }
}
