/*
 * Scans apps for cache on a background AsyncTask, keeps those whose combined cache is above zero
 * and below 200000000, and sorts them with AppInfo.SORT set to size. The worker thread only fills
 * and sorts cacheApps; onPostExecute then builds the header and adapter and wires every listener,
 * so nothing can be tapped until the scan ends. The header shows the selected total and a
 * select-all box. The clean button stores the time and the selected total in CleanMemoryPrefs,
 * opens MakeCleanMemoryActivity with showResult false and closes this screen.
 */
package br.com.quasaro.booster.views.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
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
import br.com.quasaro.booster.preferences.CleanMemoryPrefs;
import br.com.quasaro.booster.models.AppInfo;
import br.com.quasaro.booster.utils.AppCacheScanner;
import br.com.quasaro.booster.utils.SizeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnalysisCleanMemoryActivity extends BaseActivity{

    /**
     * Replaced by a new list at the start of each doInBackground. It is written only on the worker
     * thread and reaches the adapter in onPostExecute, once it is complete and sorted.
     */
    private ArrayList<AppInfo> cacheApps;
    private CleanMemoryAdapter adapter;
    private ListView listView;
    /**
     * The header views stay null until the scan finishes, since they are inflated in
     * onPostExecute.
     */
    private View headerView;
    private TextView sizeText;
    private CheckBox selectAllCheckBox;
    private RelativeLayout analysisLayout;
    private Button cleanButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_clean_memory);

        //configuracoes da action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.orange));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.orange_dark));
        }

        // These lookups must come before startAnalysis, because its task callbacks use progressBar
        // and listView.
        listView = (ListView) findViewById(R.id.listView);
        analysisLayout = (RelativeLayout) findViewById(R.id.analysis_layout);
        cleanButton = (Button) findViewById(R.id.cleanButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        startAnalysis();
    }

    private void startAnalysis() {
        analysisLayout.setVisibility(View.VISIBLE);

        new AsyncTask<Void, Void, Void>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {

                cacheApps = new ArrayList<>();

                List<AppInfo> apps;
                // AppCacheScanner.shouldListAllApps decides whether only running apps or every app
                // is scanned.
                if(!AppCacheScanner.shouldListAllApps(AnalysisCleanMemoryActivity.this)) {
                    apps = AppCacheScanner.getRunningApps(AnalysisCleanMemoryActivity.this);
                }else {
                    apps = AppCacheScanner.getAllApps(AnalysisCleanMemoryActivity.this);
                }
                for (AppInfo appInfo : apps){
                    // External and internal cache are added together. 3000 plus 5000 gives 8000,
                    // which is kept, while a total of 0, or of 200000000 or more, leaves the app
                    // out of the list.
                    long cacheSize = appInfo.getExternalCacheSize() + appInfo.getCacheSize();

                    if(cacheSize > 0 && cacheSize < 200000000) {
                        appInfo.setSize(cacheSize);
                        cacheApps.add(appInfo);
                    }
                    try {
                        // The 50 ms pause per app sets a floor on scan time: 40 apps take at least
                        // 2 seconds, and the progress bar stays visible throughout.
                        Thread.sleep(50);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // SORT is a static field of AppInfo, so the size setting made here stays in effect
                // for the whole process, not just for this sort, which uses AppInfo's own
                // compareTo.
                AppInfo.SORT = AppInfo.SORT_SIZE;
                Collections.sort(cacheApps);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                headerView = getLayoutInflater().inflate(R.layout.clean_memory_header, null);
                sizeText = (TextView) headerView.findViewById(R.id.size);
                selectAllCheckBox = (CheckBox) headerView.findViewById(R.id.checkbox);
                adapter = new CleanMemoryAdapter(AnalysisCleanMemoryActivity.this, cacheApps);
                // The header is added before setAdapter because older platform versions reject
                // addHeaderView on a ListView that already has an adapter.
                listView.addHeaderView(headerView);
                listView.setAdapter(adapter);

                progressBar.setVisibility(View.GONE);

                // The first selection follows whatever checked state the header checkbox has from
                // its layout. The total is shown once before any listener is attached.
                adapter.selectAll(selectAllCheckBox.isChecked());
                sizeText.setText(SizeFormatter.formatSize(adapter.getSelectedCacheSize(), 0));

                selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        adapter.selectAll(isChecked);
                        sizeText.setText(SizeFormatter.formatSize(adapter.getSelectedCacheSize(), 0));
                    }
                });

                listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions include the header row, so position 1 is the first app;
                        // getItemAtPosition maps through that offset.
                        AppInfo info = (AppInfo) parent.getItemAtPosition(position);
                        // the header row carries no item
                        if (info == null) {
                            return;
                        }
                        // The tapped row's checkbox is set at once from the model, then
                        // notifyDataSetChanged rebinds the other rows.
                        info.setSelected(!info.isSelected());
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                        checkBox.setChecked(info.isSelected());
                        sizeText.setText(SizeFormatter.formatSize(adapter.getSelectedCacheSize(), 0));
                        adapter.notifyDataSetChanged();
                    }
                });

                cleanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long time = System.currentTimeMillis();

                        // Both preferences are written before the next activity starts. Calling
                        // finish removes this screen, so back does not return to the analysis.
                        CleanMemoryPrefs.getInstance().setCleanMemoryDate(AnalysisCleanMemoryActivity.this, time);

                        Intent it = new Intent(AnalysisCleanMemoryActivity.this, MakeCleanMemoryActivity.class);
                        it.putExtra("showResult", false);

                        CleanMemoryPrefs.getInstance().setLastCleanSize(AnalysisCleanMemoryActivity.this, adapter.getSelectedCacheSize());

                        startActivity(it);

                        finish();
                    }
                });
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow simply closes this screen, with no confirmation.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
