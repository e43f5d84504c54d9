/*
 * Stand-in for the listener of a rating-dialog library (its package is hidden, a.a.a), which no
 * registry serves. Written from its caller: BoostResultFragment implements it.
 */
package a.a.a;

/**
 * Told about a rating that reached the dialog's threshold.
 */
public interface d {

    /**
     * Called with the number of stars the user submitted.
     */
    void a(int stars);
}
