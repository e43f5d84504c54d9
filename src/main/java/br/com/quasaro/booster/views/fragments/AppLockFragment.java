/*
 * Lists apps for locking. On view creation it shows the host's loading dialog and starts or
 * restarts loader id 3. Its results replace the list, are sorted and fill an AppLockAdapter. Usage
 * access is checked after each load and on every tap. Without it, a dialog sends the user to
 * usage-access settings, and the return arrives in onActivityResult with code 23. With it, a tap
 * locks that package, and a finished load hands off to GestureCheckActivity until its pattern
 * is given. The host must be a BaseActivity, because onCreateView casts it.
 */
package br.com.quasaro.booster.views.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.quasaro.applock.model.AppInfo;
import br.com.quasaro.applock.services.AppLockManager;
import br.com.quasaro.applock.services.ForegroundToastService;
import br.com.quasaro.applock.views.activities.GestureCheckActivity;
import br.com.quasaro.booster.R;
import br.com.quasaro.booster.adapter.AppLockAdapter;
import br.com.quasaro.booster.loaders.AppLockListLoader;
import br.com.quasaro.booster.utils.AppCacheScanner;
import br.com.quasaro.booster.views.activities.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLockFragment extends Fragment implements LoaderManager.LoaderCallbacks, ListView.OnItemClickListener {

    /**
     * Set in onCreateView; the cast there throws ClassCastException under any other host activity.
     */
    private BaseActivity hostActivity;
    private View rootView;
    private ListView listView;
    /**
     * Created empty in onCreateView and kept as the same list object afterwards; loads and resets
     * clear and refill it in place.
     */
    private List<AppInfo> lockedApps;
    private AppLockAdapter adapter;
    private AppLockManager lockManager;
    /**
     * Holds only the most recently built dialog, since each showPermissionDialog replaces it.
     * dismissPermissionDialog therefore closes just the latest one.
     */
    private Dialog permissionDialog;
    private boolean patternChecked;

    private void dismissPermissionDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    /**
     * Runs after each finished load. It hides the dialog the host showed in onCreateView, sorts by
     * AppInfo's natural ordering and attaches a fresh adapter over the list.
     */
    private void populateList() {
        hostActivity.hideLoading();
        Collections.sort(lockedApps);
        adapter = new AppLockAdapter(getActivity(), lockedApps);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        //if no permission then display the permission dialog
        if (!AppCacheScanner.hasUsageAccess(getActivity())) {
            showPermissionDialog();
        } else {
            // With usage access already granted, a finished load opens GestureCheckActivity.
            checkPattern();
        }
    }

    /**
     * Opens GestureCheckActivity unless it is open or was passed: the loader hands its list over
     * again each time the host starts, which would otherwise reopen the check after every check.
     * A check left without the pattern returns to onActivityResult with code 24.
     */
    private void checkPattern() {
        if (!patternChecked) {
            patternChecked = true;
            startActivityForResult(new Intent(hostActivity, GestureCheckActivity.class), 24);
        }
    }

    /**
     * Shows permissions dialog to request from user to enable access to the app
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.dialog_ask_permission, null))
                .setPositiveButton(R.string.enable_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // Code 23 links the return from settings to the re-check in
                        // onActivityResult.
                        startActivityForResult(intent, 23);
                    }
                });

        permissionDialog = builder.create();
        permissionDialog.show();
    }

    /**
     * Handles only loader id 3, the id onCreateView starts; results from any other id are ignored.
     * The list is replaced, not appended to.
     */
    public void updateLockedApps(Loader<List<AppInfo>> loader, List<AppInfo> apps) {
        switch (loader.getId()) {
            case 3:
                lockedApps.clear();
                lockedApps.addAll(apps);
                populateList();
                // start service only when loaded apps
                ForegroundToastService.start(getActivity());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For code 23 it re-checks usage access rather than relying on resultCode. If access is
        // still missing, the dialog appears again. If granted, the dialog is dismissed, the service
        // starts and GestureCheckActivity opens.
        switch (requestCode) {
            case 24:
                // Left without the right pattern: asked again now that the list is back in front.
                if (resultCode != Activity.RESULT_OK) {
                    patternChecked = false;
                    checkPattern();
                }
                break;
            case 23:
                if (!AppCacheScanner.hasUsageAccess(getActivity())) {
                    showPermissionDialog();
                } else {
                    dismissPermissionDialog();
                    ForegroundToastService.start(getActivity());
                    Toast.makeText(getActivity(), "Started service", Toast.LENGTH_SHORT).show();
                    checkPattern();
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<List<AppInfo>> onCreateLoader(int arg0, Bundle arg1) {
        return new AppLockListLoader(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app_locker, container, false);
        hostActivity = (BaseActivity) getActivity();
        hostActivity.showLoading();
        lockManager = new AppLockManager(getActivity());

        listView = (ListView) rootView.findViewById(R.id.listView);

        lockedApps = new ArrayList<>();

        // The branch depends on whether the loader manager returns an existing entry for id 3.
        // Both paths end in forceLoad(), so a load begins at once.
        if (getActivity().getSupportLoaderManager().getLoader(3) == null) {
            getActivity().getSupportLoaderManager().initLoader(3, null, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().restartLoader(3, null, this).forceLoad();
        }

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        //if no permission then display the permission dialog
        if (!AppCacheScanner.hasUsageAccess(getActivity())) {
            showPermissionDialog();
        } else {
            try {
                AppInfo appInfo = (AppInfo) arg0.getItemAtPosition(position);
                // Locks the tapped row's package and redraws the list so the row shows its new
                // state. Any exception is printed and the tap does nothing further.
                lockManager.lockPackage(appInfo.getPackageName());
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        updateLockedApps(loader, (List) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Empties the shared list and attaches a fresh adapter over it, so no stale rows stay on
        // screen.
        lockedApps.clear();
        adapter = new AppLockAdapter(getActivity(), lockedApps);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
