/*
 * Pairs each boost screen's activity with a type id, an icon, a color, and string resources for
 * its title and pending text. It can also map an activity class back to its entry.
 */
package br.com.quasaro.booster.enums;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.views.activities.BoostActivity;
import br.com.quasaro.booster.views.activities.CleanMemoryActivity;

public enum BoostAction {
    BOOST(0, R.drawable.ic_logo_white, R.color.cyano, BoostActivity.class, R.string.tap_to_booster,
            R.string.booster_pending),
    CLEAN_MEMORY(1, R.drawable.ic_logo_white, R.color.orange, CleanMemoryActivity.class,
            R.string.tap_to_clean_memory, R.string.clean_memory_pending);

    private int typeId;
    private int iconRes;
    private int titleRes;
    private Class activityClass;
    private int pendingTextRes;
    private int colorRes;

    /**
     * Arguments come in a different order from the fields. Color is third, ahead of the activity
     * class, and the title resource is fifth, so new entries must follow this signature, not the
     * field list.
     */
    BoostAction(int typeId, int iconRes, int colorRes, Class activityClass, int titleRes,
                int pendingTextRes) {
        this.typeId = typeId;
        this.iconRes = iconRes;
        this.activityClass = activityClass;
        this.titleRes = titleRes;
        this.pendingTextRes = pendingTextRes;
        this.colorRes = colorRes;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getColorRes() {
        return colorRes;
    }

    public Class getActivityClass() {
        return activityClass;
    }

    /**
     * Scans every entry and compares Class references with ==. Returns null when no entry's
     * activity matches, so callers must handle null.
     */
    public static BoostAction fromActivity(Class activityClass) {
        for (BoostAction type : BoostAction.values()) {
            if (type.getActivityClass() == activityClass) {
                return type;
            }
        }
        return null;
    }

    public int getPendingTextRes() {
        return pendingTextRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
