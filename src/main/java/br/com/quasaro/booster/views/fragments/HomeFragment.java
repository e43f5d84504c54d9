/*
 * Dashboard that shows RAM and disk usage as arc gauges with used/total subtitles, plus tiles that
 * forward to functions of the host activity. onCreateView binds the views. onActivityCreated,
 * which the lifecycle calls after onCreateView, then reads total RAM once, stores it under
 * totalMemory in the BOOST preferences, computes disk usage once, does a first RAM update and
 * creates the Handler. onResume schedules memoryRefresher and onPause removes it, so RAM is
 * refreshed every 5 seconds only while the fragment is resumed. Tiles require a BaseActivity host,
 * and the app-lock menu item requires MainActivity.
 */
package br.com.quasaro.booster.views.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.models.MemoryStats;
import br.com.quasaro.booster.utils.ColorArcProgressBar;
import br.com.quasaro.booster.utils.MemInfoReader;
import br.com.quasaro.booster.utils.SizeFormatter;
import br.com.quasaro.booster.utils.StorageInfo;
import br.com.quasaro.booster.views.activities.BaseActivity;
import br.com.quasaro.booster.views.activities.MainActivity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class HomeFragment extends Fragment {

    private ViewGroup rootView;

    private ColorArcProgressBar ramProgress;
    private ColorArcProgressBar diskProgress;

    private LinearLayout moreBatteryLayout;
    private LinearLayout boosterLayout;
    private LinearLayout cleanMemoryLayout;
    private LinearLayout antivirusLayout;

    private TextView ramSubtitle;
    private TextView diskSubtitle;

    private ImageView boosterIcon;
    private ImageView memoryIcon;
    private ImageView cpuIcon;
    private ImageView batteryIcon;

    /**
     * Read once in onActivityCreated. It is the divisor for the RAM percentages and the total
     * shown in the RAM subtitle.
     */
    private long totalMemory;

    private LinearLayout menuLayout;

    /**
     * Assigned in onActivityCreated to the BOOST file. updateMemoryInfo uses a separate local for
     * the last_boost file.
     */
    private SharedPreferences prefs = null;

    /**
     * Replaced with a new instance on every updateMemoryInfo call.
     */
    private MemoryStats memoryStats;

    /**
     * Created in onActivityCreated, which runs before onResume, so postDelayed there has a
     * handler.
     */
    private Handler handler = null;

    /**
     * Reposts itself after each run, which forms a 5-second loop until onPause removes the pending
     * callback.
     */
    Runnable memoryRefresher = new Runnable() {
        @Override
        public void run() {
            updateMemoryInfo();
            handler.postDelayed(memoryRefresher, 5000);
        }
    };

    public HomeFragment() {

    }

    /**
     * Takes the available memory from ActivityManager and the total from totalMemory. Example:
     * with a total of 2000 and 500 available, used is (1500 / 2000) × 100 = 75.0. The gauge is
     * then set to 75 and the subtitle shows used/total.
     */
    private void updateMemoryInfo() {

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        memoryStats = new MemoryStats();

        long availableMemory = mi.availMem;
        float percentAvail = ((float) availableMemory / (float)totalMemory) * 100;

        // The subtraction is done in long before the float division. The cast truncates, so 74.9
        // becomes 74.
        float usedPercetage = ((totalMemory - availableMemory) / (float) totalMemory) * 100;
        int usedPercent = (int) usedPercetage;


        // When usage truncates to 0, the gauge and subtitle keep their previous values and
        // memoryStats gets only the last-boost fields.
        if (usedPercent != 0) {

            String planeValueAvailable = SizeFormatter.formatSize(availableMemory, 0);
            memoryStats.setFreeMemory(planeValueAvailable);

            String totalValue = SizeFormatter.formatSize(totalMemory, 0);
            memoryStats.setTotalMemory(totalValue);

            String usedValue = SizeFormatter.formatSize((totalMemory - availableMemory), 0);
            memoryStats.setUsedMemory(usedValue);

            memoryStats.setUsedMemoryPercentage(usedPercent);

            ramProgress.setCurrentValues(usedPercent);
            ramSubtitle.setText(memoryStats.getUsedMemory() + "/" + memoryStats.getTotalMemory());
        }

        // Each missing key yields an empty string.
        SharedPreferences prefs = getActivity().getSharedPreferences("last_boost", Context.MODE_PRIVATE);
        String boostTime = prefs.getString("boost_time", "");
        String memoryCleaned = prefs.getString("memory_cleaned", "");
        String cacheCleaned = prefs.getString("cache_cleaned", "");

        memoryStats.setLastBoost(boostTime);
        memoryStats.setLastMemoryCleaned(memoryCleaned);
        memoryStats.setLastCacheCleaned(cacheCleaned);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        totalMemory = MemInfoReader.readTotalMemory();

        prefs = getActivity().getSharedPreferences("BOOST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("totalMemory", totalMemory);
        // commit writes synchronously before the disk figures are computed.
        editor.commit();

        StorageInfo storageInfo = new StorageInfo(getActivity());

        float availableDiskSpace = StorageInfo.getAvailableStorage();
        float totalDiskSpace = StorageInfo.getTotalStorage();

        float usedSpace = totalDiskSpace - availableDiskSpace;

        // Example: a total of 64 with 16 available gives 48 used and (48 / 64) × 100 = 75. Casting
        // to int truncates toward zero.
        int diskSpaeUse = (int) ((usedSpace / totalDiskSpace) * 100);

        diskProgress.setCurrentValues(diskSpaeUse);



        // Casting to long drops any fraction before formatting with zero decimals.
        String planeValueMemoryUsed = SizeFormatter.formatSize((long) usedSpace, 0);
        String planeValueMemoryTotal = SizeFormatter.formatSize((long) totalDiskSpace, 0);


        diskSubtitle.setText(planeValueMemoryUsed + "/" + planeValueMemoryTotal);

        updateMemoryInfo();

        // Created after the first updateMemoryInfo call. The first timed refresh is scheduled by
        // onResume.
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first means the dashboard's menu replaces whatever items were already present.
        menu.clear();
        menuInflater.inflate(R.menu.menu_dashboard,menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dashboard,
                container, false);

        menuLayout = (LinearLayout) rootView.findViewById(R.id.menuLayout);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);

        ViewCompat.setElevation(menuLayout,getResources().getDimension(R.dimen.toolbar_elevation));

        ramProgress = (ColorArcProgressBar) rootView.findViewById(R.id.ram);
        diskProgress = (ColorArcProgressBar) rootView.findViewById(R.id.disk);



        moreBatteryLayout = (LinearLayout) rootView.findViewById(R.id.more_battery);
        boosterLayout = (LinearLayout) rootView.findViewById(R.id.booster);
        cleanMemoryLayout = (LinearLayout) rootView.findViewById(R.id.clean_memory);
        antivirusLayout = (LinearLayout) rootView.findViewById(R.id.antivitus);

        ramSubtitle = (TextView) rootView.findViewById(R.id.subTitleRam);
        diskSubtitle = (TextView) rootView.findViewById(R.id.subTitleDisk);

        boosterIcon = (ImageView) rootView.findViewById(R.id.booster_icon);
        memoryIcon = (ImageView) rootView.findViewById(R.id.memory_icon);
        cpuIcon = (ImageView) rootView.findViewById(R.id.cpu_icon);
        batteryIcon = (ImageView) rootView.findViewById(R.id.battery_icon);

        boosterIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.cyano));
        memoryIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.orange));
        cpuIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue));
        batteryIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.green));

        moreBatteryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((BaseActivity) getActivity()).openMoreBattery();
            }
        });

        boosterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((BaseActivity) getActivity()).openBooster();
            }
        });

        cleanMemoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((BaseActivity) getActivity()).openCleanMemory();
            }
        });

        antivirusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The antivirus needs READ_EXTERNAL_STORAGE. Without it, this only asks the host
                // to request the permission, and the user must tap again after granting it.
                int permissionStorage = ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE);

                if (permissionStorage == PackageManager.PERMISSION_GRANTED) {
                    ((BaseActivity) getActivity()).openAntivirus();
                } else {
                    ((BaseActivity) getActivity()).requestStoragePermission();
                }
            }
        });


        diskProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On API 21 and above this opens the system storage settings; older versions open
                // the booster screen instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                    startActivity(intent);
                } else {
                    ((BaseActivity) getActivity()).openBooster();
                }

            }
        });

        ramProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).openCleanMemory();
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The host is cast to MainActivity, so any other host would throw ClassCastException here.
        // The item is still passed to super, and its result is returned.
        if (id == R.id.action_applock) {
            ((MainActivity) getActivity()).openAppLock();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first timed refresh comes 5 seconds after resume, and then one every 5 seconds.
        handler.postDelayed(memoryRefresher, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending runnable ends the loop, so no updates touch the views while the
        // fragment is paused.
        handler.removeCallbacks(memoryRefresher);
    }
}
