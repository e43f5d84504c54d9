package br.com.quasaro.applock.data.dao;

import br.com.quasaro.applock.data.query.AppLockQuery;
import br.com.quasaro.applock.model.AppInfo;

import java.util.List;

/**
 * Reads and writes the lock rows.
 */
public interface AppLockDao {

    List<AppInfo> query(AppLockQuery query);

    void insert(AppInfo appInfo);

    /**
     * Removes every row of the app's package.
     */
    void delete(AppInfo appInfo);
}
