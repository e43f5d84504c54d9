/*
 * Lists apps with cache and data to clean, lets the user choose among them, then runs a boost and
 * opens the result screen. onCreate finds the views and starts loadCacheApps. Its background task
 * collects and sorts the apps, and its completion step builds the header, the adapter and the
 * listeners. The boost button calls boostMemory, which frees storage, kills processes and sets
 * killedCount and cacheSize. It then reads memory again for freedRam, saves the selected size and
 * starts MakeBoostActivity.
 */
package br.com.quasaro.booster.views.activities;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.adapter.CleanMemoryAdapter;
import br.com.quasaro.booster.preferences.BoostPrefs;
import br.com.quasaro.booster.models.AppInfo;
import br.com.quasaro.booster.utils.AppCacheScanner;
import br.com.quasaro.booster.utils.SizeFormatter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AnalysisBoostActivity extends BaseActivity {

    private ListView listView;
    private CleanMemoryAdapter adapter;
    private ArrayList<AppInfo> cacheApps;
    private View headerView;
    private TextView sizeText;
    private CheckBox cacheCheckBox;
    private RelativeLayout analysisLayout;
    /**
     * Names of the processes the boost tried to kill; created in onCreate and appended to on each
     * boost.
     */
    private ArrayList<String> killedProcesses;
    private Button boostButton;
    private ProgressBar progressBar;
    /**
     * Available memory before the kills; compared with finalAvailMem in the click handler to
     * compute freedRam.
     */
    private long initialAvailMem;
    private long finalAvailMem;
    /**
     * Bytes gained between the two memory readings, or 0 if available memory did not rise.
     */
    private int freedRam;
    /**
     * The random figure from boostMemory; it is only logged.
     */
    private int cacheSize;
    /**
     * Process count before the kills minus the count after; it can be negative if processes
     * started in between.
     */
    private int killedCount;

    public AnalysisBoostActivity() {
        killedProcesses = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_boost_memory);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.cyano));
        // From API 21, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to have
        // an effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.cyano_dark));
        }
        listView = (ListView) findViewById(R.id.listView);
        analysisLayout = (RelativeLayout) findViewById(R.id.analysis_layout);
        // Created here because the constructor leaves it null.
        killedProcesses = new ArrayList<>();

        boostButton = (Button) this.findViewById(R.id.boostButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Loading starts last, so every view it touches has already been found.
        loadCacheApps();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow simply closes this screen.
        if (id == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The cache size it reports is a random figure derived from elapsed time, not a measured
     * amount; it also calls PackageManager's hidden cache-freeing method by reflection and kills
     * background processes.
     */
    private void boostMemory() {
        PackageManager pm = getPackageManager();
        Method[] methods = pm.getClass().getMethods();
        int len = methods.length;

        // The last boost time is read before it is overwritten with now, so the random figure
        // grows with the gap between boosts.
        Long lastBoostDate = BoostPrefs.getInstance().getBoostDate(AnalysisBoostActivity.this);

        // get time past
        Long timePast = System.currentTimeMillis() - lastBoostDate;
        // The elapsed time is capped at one day, 86,400,000 ms; a saved date in the future, after a
        // clock change, counts as no time.
        if (timePast > 86400000L) {
            timePast = 86400000L;
        } else if (timePast < 0) {
            timePast = 0L;
        }
        Long now = System.currentTimeMillis();

        BoostPrefs.getInstance().setBoostDate(AnalysisBoostActivity.this, now);
        //set mock value for cache
        int secs = (int) (timePast / 1000);
        int fstSec = secs / 360;
        Random randNumb = new Random();
        if (fstSec > 0) {
            // With 3600 s elapsed, fstSec is 10 and secs becomes 36,000, so the result lies
            // between 36,000 and 540,000; at the one-day cap secs becomes 20,736,000.
            secs = secs * fstSec;
        }
        // If secs is 0 the bound is 1 and the result is 0.
        int finalRnd = randNumb.nextInt(secs * 15 - secs + 1) + (secs);

        // freeStorageAndNotify(long, IPackageDataObserver) is looked up by name and called with no
        // observer
        for (int i = 0; i < len; i++) {
            Method method = methods[i];
            if (method.getName().equals("freeStorageAndNotify") && method.getParameterTypes().length == 2) {
                try {
                    long desiredFreeStorage = 0;
                    method.invoke(pm, desiredFreeStorage, null);
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        }

        ActivityManager activityManager = (ActivityManager) AnalysisBoostActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo memoryInfo = new MemoryInfo();

        activityManager.getMemoryInfo(memoryInfo);
        // Read after freeing storage and before any kills, this is the baseline the click handler
        // compares against.
        initialAvailMem = memoryInfo.availMem;

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Count before the kills; the loop below works on this same snapshot.
        int initialProcessCount = appProcesses.size();
        for (int i = 0; i < appProcesses.size(); i++) {
            Log.v("process: " + i, appProcesses.get(i).processName + " pid: " + appProcesses.get(i).pid + " importance: "
                    + appProcesses.get(i).importance + " reason: " + appProcesses.get(i).importanceReasonCode);
        }


        //TODO melhorar relevar a memória e CPU de acordo com a versão do android
        // Kill every process that is not in the keep-alive list below
        for (int i = 0; i < appProcesses.size(); i++) {

            RunningAppProcessInfo procInfo = appProcesses.get(i);
            int procImportance = procInfo.importance;

            int procId = procInfo.pid;
            String procName = procInfo.processName;

            Log.d("DEBUG", procName + " PROCESS");
            if (!(procName.equals("android") || procName.equals("com.android.bluetooth") //TODO reunir todos processos que devem ser mantidos vivos numa lista
                    || procName.equals("android.process.acore")
                    || procName.equals("system") || procName.equals("com.android.phone") || procName.equals("com.android.systemui") || procName.equals("com.android.launcher"))) {
                Log.v("manager", "task " + procName + " pid: " + procId + " has importance: " + procImportance + " WILL KILL");

                // The name is recorded before the kill calls, whether or not the process actually
                // ends.
                killedProcesses.add(procName);

                for (int j = 0; j < 3; j++) {
                    activityManager.killBackgroundProcesses(appProcesses.get(i).processName);
                }
            }
        }

        // A fresh snapshot after the kills: 40 processes before and 31 after gives killedCount 9.
        List<RunningAppProcessInfo> procList2 = activityManager.getRunningAppProcesses();
        int finalProcessCount = procList2.size();
        for (int i = 0; i < procList2.size(); i++) {
            Log.v("proces after killings: " + i, procList2.get(i).processName + " pid:" + procList2.get(i).pid + " importance: "
                    + procList2.get(i).importance + " reason: " + procList2.get(i).importanceReasonCode);
        }


        killedCount = initialProcessCount - finalProcessCount;

        // Only the random figure is kept here; the size saved for the result screen comes from the
        // adapter's selection.
        cacheSize = finalRnd;
    }

    /**
     * onPreExecute shows the spinner, doInBackground builds cacheApps off the main thread, and
     * onPostExecute wires the list back on the main thread.
     */
    private void loadCacheApps() {
        analysisLayout.setVisibility(View.VISIBLE);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                cacheApps = new ArrayList<>();

                // With usage access the recent apps are scanned, otherwise the running apps.
                ArrayList<AppInfo> runningApps = AppCacheScanner.hasUsageAccess(AnalysisBoostActivity.this)
                        ? AppCacheScanner.getRecentApps(AnalysisBoostActivity.this)
                        : AppCacheScanner.getRunningApps(AnalysisBoostActivity.this);

                for (AppInfo app : runningApps) {
                    // Sums internal and external cache and data for each app. Only apps whose
                    // total is strictly between 0 and 200,000,000 bytes are kept: 150 MB stays,
                    // while 0 or 250 MB is dropped.
                    long cache = app.getExternalCacheSize() + app.getCacheSize() + app.getExternalDataSize() + app.getDataSize();
                    if (cache > 0 && cache < 200000000) {
                        app.setSize(cache);
                        cacheApps.add(app);
                    }
                    try {
                        // Pauses 50 ms per app, so 40 apps add about two seconds to the scan.
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // SORT is a static setting shared by all AppInfo objects; it is set before sorting
                // and remains set after this call.
                AppInfo.SORT = AppInfo.SORT_SIZE;
                Collections.sort(cacheApps);

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The header holds the total label and the select-all checkbox. It is added before
                // setAdapter, so position 0 is the header and app rows start at 1.
                headerView = getLayoutInflater().inflate(R.layout.clean_memory_header, null);
                sizeText = (TextView) headerView.findViewById(R.id.size);
                cacheCheckBox = (CheckBox) headerView.findViewById(R.id.checkbox);
                adapter = new CleanMemoryAdapter(AnalysisBoostActivity.this, cacheApps);

                listView.addHeaderView(headerView);
                listView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);

                // The adapter's selection starts out matching the checkbox's initial state, and
                // the label shows the selected total with no decimals.
                adapter.selectAll(cacheCheckBox.isChecked());
                sizeText.setText(SizeFormatter.formatSize(adapter.getSelectedCacheSize(), 0));

                // Toggling the header box selects or clears every app and refreshes the total.
                cacheCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        adapter.selectAll(isChecked);
                        sizeText.setText(SizeFormatter.formatSize(adapter.getSelectedCacheSize(), 0));
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AppInfo item = (AppInfo) parent.getItemAtPosition(position);
                        // the header row carries no item
                        if (item == null) {
                            return;
                        }
                        // Flips this app's selection, mirrors it on the row's checkbox and
                        // recomputes the total.
                        item.setSelected(!item.isSelected());
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                        checkBox.setChecked(item.isSelected());
                        adapter.notifyDataSetChanged();
                        sizeText.setText(SizeFormatter.formatSize(adapter.getSelectedCacheSize(), 0));
                    }
                });

                boostButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // boostMemory runs on the main thread and finishes before memory is read
                        // again below.
                        boostMemory();
                        Log.i("Total Process Killed: ", killedCount + "");
                        Log.i("Total Cache: ", SizeFormatter.formatSize(cacheSize, 0));
                        Log.i("Total RAM FREE: ", SizeFormatter.formatSize(freedRam, 0));

                        ActivityManager am = (ActivityManager) AnalysisBoostActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                        MemoryInfo mi = new MemoryInfo();
                        am.getMemoryInfo(mi);
                        finalAvailMem = mi.availMem;

                        // With 900 MB available before and 1,000 MB after, about 100 MB counts as
                        // freed; a drop counts as 0.
                        if (finalAvailMem > initialAvailMem) {
                            freedRam = (int) (finalAvailMem - initialAvailMem);
                        } else {
                            freedRam = 0;
                        }

                        Intent changeActivity = new Intent(AnalysisBoostActivity.this, MakeBoostActivity.class);
                        changeActivity.putExtra("showResult", false);

                        // The saved size is the measured total of the selected apps, not
                        // cacheSize.
                        BoostPrefs.getInstance().setLastBoostSize(AnalysisBoostActivity.this, adapter.getSelectedCacheSize());
                        startActivity(changeActivity);
                        // Finishing removes this screen, so going back from the result screen does
                        // not return here.
                        finish();
                    }
                });

            }
        };

        task.execute();
    }
}
