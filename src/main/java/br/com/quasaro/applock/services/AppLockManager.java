/*
 * Keeps per-package lock records in a SQLite-backed store. lockPackage switches a package between
 * having a locked record and having none, and isPackageLocked reads that record back.
 */
package br.com.quasaro.applock.services;

import android.content.Context;

import br.com.quasaro.applock.data.DatabaseHelper;
import br.com.quasaro.applock.data.dao.AppLockDao;
import br.com.quasaro.applock.data.dao.SqliteAppLockDao;
import br.com.quasaro.applock.data.query.AllAppLocksQuery;
import br.com.quasaro.applock.data.query.PackageNameQuery;
import br.com.quasaro.applock.model.AppInfo;

import java.util.List;

public class AppLockManager {

    private AppLockDao store;

    public AppLockManager(Context context) {
        store = new SqliteAppLockDao(new DatabaseHelper(context));
    }

    public boolean lockPackage(String packageName){
        if(store == null) return false;

        // This works as a toggle. With no record, a new one with lock value 1 is inserted;
        // otherwise the first match is deleted, so two calls in a row leave the package with no
        // record.
        List<AppInfo> infos = store.query(new PackageNameQuery(packageName));

        if(infos.isEmpty()){
            AppInfo info = new AppInfo();
            info.setLocked(1);
            info.setPackageName(packageName);
            store.insert(info);
        }else{
            store.delete(infos.get(0));
        }

        return true;
    }

    public boolean isPackageLocked(String packageName){
        if(store == null) return false;

        // Scans every record and uses the first whose name matches; no match counts as unlocked.
        List<AppInfo> infos = store.query(new AllAppLocksQuery());
        for(AppInfo info : infos){
            if(info.getPackageName().equals(packageName))
                return info.getLocked() > 0;
        }

        return false;
    }
}
