/*
 * Finds duplicate images on external storage once read permission is held. If the permission is
 * missing, onCreate only requests it. A grant makes onRequestPermissionsResult recreate the
 * activity, and the new onCreate then takes the scanning branch. The scan runs
 * DuplicateImageFinder in an AsyncTask, and its result is stored in duplicatePhotos and each entry
 * is logged. After a refusal the screen shows only its toolbar.
 */
package br.com.quasaro.booster.views.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.utils.DuplicateImageFinder;

import java.util.ArrayList;

public class DuplicatePhotosActivity extends BaseActivity {

    /**
     * This code identifies the permission result callback; a grant creates the screen again, which
     * then scans.
     */
    private int storagePermissionRequestCode = 1;
    /**
     * Stays null until the background scan returns, and stays null entirely when permission was
     * not held at creation.
     */
    private ArrayList<String> duplicatePhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_duplicate_photos);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Asked for on every open, after an earlier refusal as well.
            ActivityCompat
                    .requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            storagePermissionRequestCode);
        }
        else {
            // The scan runs in the background; its result is kept and logged on the UI thread.
            new AsyncTask<Void, Void, ArrayList<String>>() {
                @Override
                protected ArrayList<String> doInBackground(Void... params) {
                    // Runs off the main thread; the task keeps a reference to this activity until
                    // it finishes.
                    return DuplicateImageFinder.findDuplicateImages(DuplicatePhotosActivity.this);
                }

                @Override
                protected void onPostExecute(ArrayList<String> result) {
                    duplicatePhotos = result;

                    // A null result is tolerated: nothing is logged and the field stays null.
                    if (duplicatePhotos != null) {
                        for (int i = 0; i < duplicatePhotos.size(); i++) {
                            // Each entry is written to the debug log under a fixed tag.
                            Log.d("IGUAL", duplicatePhotos.get(i));
                        }
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before the first entry is read.
        if (requestCode == storagePermissionRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen immediately; a scan already started is not cancelled here.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
