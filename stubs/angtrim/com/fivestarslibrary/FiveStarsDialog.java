/*
 * Stand-in for a rating-dialog library (FiveStarsDialog), which no registry serves. Written from
 * its caller, BoostResultFragment (rateNow): a working dialog with a title, a text, five stars and
 * a submit button. Ratings at or above the upper bound go to the ReviewListener; lower ones open a
 * feedback mail to the given address. The view is built in code, with framework
 * strings only, so it does not depend on the app's resources.
 */
package angtrim.com.fivestarslibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/**
 * Builder and launcher of the rating dialog. Setters return this, so calls can be chained;
 * showAfter(int) shows it.
 */
public class FiveStarsDialog {

    private static final String PREFS_NAME = "a.a.a.rating_dialog";
    private static final String KEY_SKIPPED = "skipped_calls";
    private static final int MAX_STARS = 5;

    private final Activity activity;
    private final String feedbackAddress;
    private String title = "";
    private String text = "";
    private boolean cancelable = true;
    private int upperBound = MAX_STARS;
    private ReviewListener listener;

    /**
     * @param activity        the activity the dialog is shown over
     * @param feedbackAddress mail address that low ratings are sent to
     */
    public FiveStarsDialog(Activity activity, String feedbackAddress) {
        this.activity = activity;
        this.feedbackAddress = feedbackAddress;
    }

    /**
     * Sets the body text shown under the title.
     */
    public FiveStarsDialog setRateText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Sets the dialog title.
     */
    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * In force mode, submitting is the only way out. Otherwise back and a touch outside close the
     * dialog, and it also gets a cancel button.
     */
    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.cancelable = !forceMode;
        return this;
    }

    /**
     * Sets the fewest stars that go to the listener (default 5); fewer open the feedback mail.
     */
    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    /**
     * Sets who hears about ratings at or above the upper bound.
     */
    public FiveStarsDialog setReviewListener(ReviewListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the dialog once this many earlier calls have passed without showing it: 0 shows it
     * at once. The count is kept in the app's preferences and starts again after each showing.
     */
    public void showAfter(int callsBeforeShowing) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int skipped = prefs.getInt(KEY_SKIPPED, 0);
        if (skipped < callsBeforeShowing) {
            prefs.edit().putInt(KEY_SKIPPED, skipped + 1).apply();
            return;
        }
        prefs.edit().putInt(KEY_SKIPPED, 0).apply();
        if (!activity.isFinishing()) {
            show();
        }
    }

    /**
     * Builds the dialog: title, text, a five-star bar and a submit button that stays disabled
     * until at least one star is chosen.
     */
    private void show() {
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(MAX_STARS);
        ratingBar.setStepSize(1f);
        ratingBar.setRating(0f);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);
        // WRAP_CONTENT keeps the bar at exactly numStars stars.
        content.addView(ratingBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setView(content)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit(Math.round(ratingBar.getRating()));
                    }
                });
        if (cancelable) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        AlertDialog dialog = builder.create();
        dialog.show();

        final Button submitButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (submitButton != null) {
            submitButton.setEnabled(false);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                    submitButton.setEnabled(rating >= 1f);
                }
            });
        }
    }

    /**
     * Hands a rating at or above the upper bound to the listener; a lower one opens a mail to the
     * feedback address.
     */
    private void submit(int stars) {
        if (stars >= upperBound) {
            if (listener != null) {
                listener.onReview(stars);
            }
        } else {
            sendFeedback(stars);
        }
    }

    /**
     * Opens the mail app on a new message to the feedback address, its subject naming the app
     * and the rating.
     */
    private void sendFeedback(int stars) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackAddress));
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " feedback (" + stars + "/" + MAX_STARS + ")");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No mail app installed: there is nowhere to send the feedback, so nothing opens.
        }
    }
}
