package br.com.quasaro.applock.data.query;

/**
 * Matches every row of the lock table.
 */
public class AllAppLocksQuery implements AppLockQuery {

    @Override
    public String getSelection() {
        return null;
    }

    @Override
    public String[] getSelectionArgs() {
        return null;
    }
}
