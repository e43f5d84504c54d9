/*
 * Maps AppInfo objects to rows of the lock table and back through the shared DatabaseHelper. An
 * AppLockQuery supplies the WHERE clause for reads; writes go straight to the writable database.
 * Only the package name and lock flag make the round trip.
 */
package br.com.quasaro.applock.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.quasaro.applock.data.DatabaseHelper;
import br.com.quasaro.applock.data.query.AppLockQuery;
import br.com.quasaro.applock.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the lock rows in the SQLite table of {@link DatabaseHelper}. Rows carry only the package
 * name and the lock flag.
 */
public class SqliteAppLockDao implements AppLockDao {

    private DatabaseHelper helper;

    public SqliteAppLockDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public List<AppInfo> query(AppLockQuery query) {
        List<AppInfo> infos = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // The projection order fixes the column indexes read below: 0 is the package name, 1 the
        // flag. A null selection from the query object returns every row.
        Cursor cursor = db.query(DatabaseHelper.TABLE_APP_LOCK,
                new String[]{DatabaseHelper.COLUMN_PACKAGE_NAME, DatabaseHelper.COLUMN_LOCKED},
                query.getSelection(), query.getSelectionArgs(), null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Rebuilt objects keep the AppInfo defaults for the rest, so the app name is ""
                // and the icon null.
                AppInfo info = new AppInfo();
                info.setPackageName(cursor.getString(0));
                info.setLocked(cursor.getInt(1));
                infos.add(info);
            }
        } finally {
            cursor.close();
        }
        return infos;
    }

    @Override
    public void insert(AppInfo appInfo) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_PACKAGE_NAME, appInfo.getPackageName());
        values.put(DatabaseHelper.COLUMN_LOCKED, appInfo.getLocked());
        // No check for an existing row is made, so locking a package twice stores two rows; delete
        // removes them all together.
        helper.getWritableDatabase().insert(DatabaseHelper.TABLE_APP_LOCK, null, values);
    }

    @Override
    public void delete(AppInfo appInfo) {
        // The name is bound to the placeholder, so any package name is matched literally.
        helper.getWritableDatabase().delete(DatabaseHelper.TABLE_APP_LOCK,
                DatabaseHelper.COLUMN_PACKAGE_NAME + " = ?", new String[]{appInfo.getPackageName()});
    }
}
