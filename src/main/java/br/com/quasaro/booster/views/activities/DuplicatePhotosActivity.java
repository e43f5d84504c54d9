package br.com.quasaro.booster.views.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.utils.DuplicateImageFinder;

import java.util.ArrayList;

public class DuplicatePhotosActivity extends BaseActivity {

    /**
     * This code identifies the permission result callback. It is not handled in this class, so
     * granting the permission does not start a scan until the activity is created again.
     */
    private int storagePermissionRequestCode = 1;
    private ArrayList<String> duplicatePhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_duplicate_photos);

        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // When a rationale should be shown, nothing is requested and the screen stays empty.
            if (android.support.v4.app.ActivityCompat
                    .shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            } else {
                android.support.v4.app.ActivityCompat
                        .requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                storagePermissionRequestCode);
            }
        }
        else {
            // The scan runs synchronously on the UI thread inside onCreate.
            this.duplicatePhotos = DuplicateImageFinder.findDuplicateImages(this);

            // A null result means no list was produced. It is treated the same as finding no
            // duplicates.
            if (this.duplicatePhotos != null) {
                for (int i = 0; i < this.duplicatePhotos.size(); i++) {
                    Log.d("IGUAL", this.duplicatePhotos.get(i));
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
