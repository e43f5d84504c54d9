package br.com.quasaro.applock.data.query;

/**
 * A query on the lock table: a WHERE clause with {@code ?} placeholders and the values bound to
 * them. A null selection matches every row.
 */
public interface AppLockQuery {

    String getSelection();

    String[] getSelectionArgs();
}
