/*
 * Shows installed apps of one type in an expandable list, with a summary header, sorting, search
 * filtering and multi-select uninstall. The type passed to newInstance is both the loader id and
 * the AppInfo type kept from results, so id 0 keeps type-0 apps and id 1 keeps type-1 apps. After
 * loading, a size lookup starts per app, and each callback refreshes the list and header total on
 * the UI thread. onValue drives the uninstall button from the adapter's selection. A static flag
 * records that an uninstall was started, so onResume can reset the button.
 */
package br.com.quasaro.booster.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.adapter.ManagerAppAdapter;
import br.com.quasaro.booster.listeners.AppInfoListener;
import br.com.quasaro.booster.listeners.ValueListener;
import br.com.quasaro.booster.loaders.AppListLoader;
import br.com.quasaro.booster.models.AppInfo;
import br.com.quasaro.booster.utils.AppCacheScanner;
import br.com.quasaro.booster.utils.SizeFormatter;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListFragment extends Fragment implements LoaderManager.LoaderCallbacks, ValueListener, MaterialSearchView.OnQueryTextListener, MaterialSearchView.SearchViewListener {

    /**
     * The full, unfiltered list for this fragment's type. Filtering builds separate lists and
     * never changes it, while sorting reorders it in place.
     */
    private List<AppInfo> apps;
    private ManagerAppAdapter adapter;
    private View rootView;
    private View headerView;
    private View footerView;
    private TextView summaryText;
    private ProgressBar progressBar;
    private ExpandableListView expandableList;
    private Button uninstallButton;
    /**
     * Static, so it is shared by every instance and survives the fragment being recreated. This
     * class only ever sets it to true.
     */
    private static boolean needsRefresh = false;

    private MaterialSearchView searchView;

    private MenuItem searchItem;

    private MenuItem moreInfoItem;

    /**
     * Case-insensitive substring match on the app name; for example "Ma" matches both "Maps" and
     * "Gmail", and an empty query matches every app. With no matches the list is hidden, not
     * emptied. Otherwise a new adapter over the matches replaces the current one, so selection
     * counts and sizes then come from the filtered set.
     */
    private void filterApps(String query, List<AppInfo> apps) {
        List<AppInfo> filteredList = new ArrayList<>();
        String lowerQuery = query.toLowerCase();

        for (int i = 0; i < apps.size(); i++) {
            final AppInfo app = apps.get(i);
            if (app.getAppname()
                    .toLowerCase()
                    .contains(lowerQuery)) {
                filteredList.add(app);
            }
        }

        if (filteredList.isEmpty()) {
            expandableList.setVisibility(View.GONE);
        } else {
            expandableList.setVisibility(View.VISIBLE);
            adapter = new ManagerAppAdapter(getActivity(), filteredList);
            expandableList.setAdapter(adapter);
            adapter.setSelectionListener(AppListFragment.this);
        }


    }

    /**
     * The stored type becomes both the loader id and the type filter in onCreateView and
     * onAppsLoaded; only 0 and 1 ever add apps.
     */
    public static AppListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("appType", type);
        AppListFragment fragment = new AppListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always builds a new adapter over the full apps list, which replaces any adapter a search
     * left in place, then hides the progress bar. Any failure is printed and leaves the previous
     * state.
     */
    private void showAppList() {
        try {
            expandableList.setVisibility(ExpandableListView.VISIBLE);
            adapter = new ManagerAppAdapter(getActivity(), apps);
            expandableList.setAdapter(adapter);
            adapter.setSelectionListener(AppListFragment.this);
            progressBar.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts one size lookup per app and updates views only inside runOnUiThread. Each callback
     * reads the adapter field when it runs, so after a search it reports the filtered adapter's
     * count and total. A callback that comes after the fragment left its activity does nothing.
     */
    private void loadAppSizes() {
        for (int i = 0; i < apps.size(); i++) {
            AppCacheScanner.loadAppSize(getActivity(), apps.get(i), new AppInfoListener() {

                @Override
                public void onAppInfo(AppInfo appInfo) {
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            summaryText.setText(activity.getString(R.string.apps) + " " + adapter.getGroupCount() + " - " + activity.getString(R.string.used)
                                    + " " + SizeFormatter.formatSize(adapter.getTotalSize(), 0));
                        }
                    });
                }
            });
        }

    }

    @Override
    public void onSearchViewShown() {
        expandableList.removeHeaderView(headerView);
        expandableList.removeFooterView(footerView);
    }

    @Override
    public void onValue(int items) {
        if (adapter.getSelectedCount() > 0) {
            uninstallButton.setText(getString(R.string.uninstall) + " " + adapter.getSelectedCount() + " APPS" + " (" + SizeFormatter.formatSize(adapter.getSelectedSize(), 0)
                    + ")");
            uninstallButton.setVisibility(View.VISIBLE);
        } else {
            uninstallButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces apps with the loaded ones, so a reload after a package change lists each app once.
     * Ids other than 0 and 1 add nothing and leave the progress bar showing.
     */
    public void onAppsLoaded(Loader<List<AppInfo>> loader, List<AppInfo> data) {

        int type = loader.getId();
        apps.clear();

        switch (type) {
            case 0:
                for (AppInfo app : data) {
                    // Keeps only apps whose type equals the loader id.
                    if (app.getType() == AppInfo.TYPE_INSTALLED) {
                        apps.add(app);
                    }
                }
                showAppList();
                loadAppSizes();
                break;
            case 1:
                for (AppInfo app : data) {
                    if (app.getType() == AppInfo.TYPE_SYSTEM) {
                        apps.add(app);
                    }
                }
                showAppList();
                loadAppSizes();
                break;
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Always filters the full list, so both narrowing and widening the query work.
        filterApps(newText, apps);
        return false;
    }

    @Override
    public void onSearchViewClosed() {
        try {
            expandableList.addFooterView(footerView);
            expandableList.addHeaderView(headerView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A negative total is read as sizes not yet known and shows the loading text instead of a
        // size.
        if (adapter.getTotalSize() < 0) {

            summaryText.setText(R.string.loading);
        } else {

            summaryText.setText(getActivity().getString(R.string.apps) + " " + adapter.getGroupCount() + " - " + getActivity().getString(R.string.used) + " "
                    + SizeFormatter.formatSize(adapter.getTotalSize(), 0));
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public Loader<List<AppInfo>> onCreateLoader(int arg0, Bundle arg1) {
        return new AppListLoader(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears existing items before inflating menu_task, so only this fragment's items remain.
        menu.clear();
        inflater.inflate(R.menu.menu_task, menu);
        moreInfoItem = menu.findItem(R.id.more_info);
        searchItem = menu.findItem(R.id.search_button);
        // The search view comes from the host activity's layout and is wired to this fragment each
        // time the menu is built, so the last fragment to build it gets the callbacks.
        searchView.setMenuItem(searchItem);
        searchView.setOnQueryTextListener(AppListFragment.this);
        searchView.setOnSearchViewListener(AppListFragment.this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_apps, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        expandableList = (ExpandableListView) rootView.findViewById(R.id.listView);
        headerView = getActivity().getLayoutInflater().inflate(R.layout.manager_app_header, null);
        // setPadding takes raw pixels, so this is 16 px, not 16 dp.
        int padding = 16;
        headerView.setPadding(padding, padding, padding, padding);
        footerView = getActivity().getLayoutInflater().inflate(R.layout.padding_footer, null);
        summaryText = (TextView) headerView.findViewById(R.id.textView);
        summaryText.setText(R.string.loading);
        expandableList.addHeaderView(headerView);
        expandableList.addFooterView(footerView);
        // Looked up in the activity's view tree, not the fragment's, so the host layout must
        // contain search_view.
        searchView = (MaterialSearchView) getActivity().findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        searchView.setEllipsize(true);
        uninstallButton = (Button) rootView.findViewById(R.id.uninstallButton);
        uninstallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Takes the current adapter's selection, which after a search comes from the
                // filtered adapter.
                List<AppInfo> apps = adapter.getSelectedApps();

                for (AppInfo appInfo : apps) {
                    // Lets onResume reset the screen after the user comes back. The press itself
                    // leaves the selection and the list as they are.
                    needsRefresh = true;
                    AppCacheScanner.uninstallApp(getActivity(), appInfo.getPackageName());
                }

            }
        });

        uninstallButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        apps = new ArrayList<>();
        // An empty adapter is attached before the load finishes, so onValue and b() always find
        // one.
        adapter = new ManagerAppAdapter(getActivity(), apps);
        expandableList.setAdapter(adapter);
        adapter.setSelectionListener(this);

        // Requires arguments set through newInstance; without them getArguments() is null and this
        // line throws.
        int type = getArguments().getInt("appType");

        // Branches on whether the loader manager returns an existing entry for this type's id.
        // Both paths end in forceLoad(), so a load begins at once.
        if (getActivity().getSupportLoaderManager().getLoader(type) == null) {
            getActivity().getSupportLoaderManager().initLoader(type, null, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().restartLoader(type, null, this).forceLoad();
        }

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onAppsLoaded(loader, (List) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Empties the list and rebuilds the adapter so no stale rows remain.
        apps.clear();
        showAppList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each option sets the static AppInfo.SORT, which affects every list, before sorting the
        // full list in place. Rebuilding the adapter afterwards drops any search filter. Returns
        // true for every item, including ones not handled here.
        switch (item.getItemId()) {

            case R.id.sort_by_size:
                AppInfo.SORT = AppInfo.SORT_SIZE;
                Collections.sort(apps);
                showAppList();
                break;
            case R.id.sort_by_date:
                AppInfo.SORT = AppInfo.SORT_DATE;
                Collections.sort(apps);
                showAppList();
                break;

            case R.id.sort_by_name:
                AppInfo.SORT = AppInfo.SORT_NAME;
                Collections.sort(apps);
                showAppList();
                break;

        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies whenever any instance has started an uninstall, since the flag is static and
        // stays true; the button is hidden and searchView.closeSearch() is called.
        if (needsRefresh) {
            uninstallButton.setVisibility(View.INVISIBLE);
            searchView.closeSearch();
        }
    }

}
