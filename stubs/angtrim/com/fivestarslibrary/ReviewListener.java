/*
 * Stand-in for the review listener of a rating-dialog library (FiveStarsDialog), which no
 * registry serves. Written from its caller: BoostResultFragment implements it.
 */
package angtrim.com.fivestarslibrary;

/**
 * Told about a rating that reached the dialog's upper bound.
 */
public interface ReviewListener {

    /**
     * Called with the number of stars the user submitted.
     */
    void onReview(int stars);
}
