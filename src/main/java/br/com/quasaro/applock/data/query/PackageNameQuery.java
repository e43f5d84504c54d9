/*
 * Selects the lock rows whose package name equals the given one, binding the name as an argument.
 */
package br.com.quasaro.applock.data.query;

import br.com.quasaro.applock.data.DatabaseHelper;

/**
 * Matches the rows of one package.
 */
public class PackageNameQuery implements AppLockQuery {

    private String packageName;

    public PackageNameQuery(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String getSelection() {
        // The column name is fixed here; the package name only ever reaches SQL as the bound
        // argument.
        return DatabaseHelper.COLUMN_PACKAGE_NAME + " = ?";
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[]{packageName};
    }
}
