/*
 * Creates and versions the SQLite database behind the lock list: a single table whose columns are
 * named by the public constants, which the DAO and queries use to build SQL.
 */
package br.com.quasaro.applock.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the table of locked apps: one row per package with its lock flag.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "applock.db";
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_APP_LOCK = "app_lock";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_LOCKED = "locked";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The package name is not unique, so inserting the same package twice leaves two rows, and
        // locked falls back to 0 (unlocked) when an insert leaves it out.
        db.execSQL("CREATE TABLE " + TABLE_APP_LOCK + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_PACKAGE_NAME + " TEXT NOT NULL, "
                + COLUMN_LOCKED + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table loses every lock row; the schema is then rebuilt empty through
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_LOCK);
        onCreate(db);
    }
}
