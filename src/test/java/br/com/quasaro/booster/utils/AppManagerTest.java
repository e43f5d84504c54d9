/*
 * Installs eleven user apps with known sizes and install days, plus one system app. It opens
 * MainActivity on the app manager section and waits until both AppListFragment pages show their
 * totals. The helpers read the pages through the activity field: summary takes the header row's
 * text, shown pairs each name with its size, and tick taps a check box one row past the header.
 * The test then sorts by size, date and name, and filters through the search view. It selects apps
 * up to the limit of ten and checks the delete intents, and reads the system tab. Last, it removes
 * two packages and broadcasts each removal, expecting the list to reload.
 */
package br.com.quasaro.booster.utils;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.views.activities.MainActivity;
import br.com.quasaro.booster.views.fragments.AppListFragment;

import static br.com.quasaro.booster.utils.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app manager: the installed and system tabs of MainActivity's section 1. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /**
     * One day in milliseconds; each app's install time is INSTALL_DAY[i] of these.
     */
    private static final long DAY = 86_400_000L;
    /**
     * NAMES, MEGABYTES and INSTALL_DAY are parallel arrays: index 10 is Maps, 90 MB, installed at
     * day 6.
     */
    private static final String[] NAMES = {"Atlas", "Camera", "Dice", "Echo", "Flashlight", "Gmail", "Hive",
            "Inbox", "Jukebox", "Keep", "Maps"};
    private static final long[] MEGABYTES = {15, 40, 2, 8, 1, 60, 30, 25, 12, 5, 90};
    private static final int[] INSTALL_DAY = {3, 9, 1, 7, 11, 5, 2, 10, 4, 8, 6};

    /**
     * Assigned by the test before any helper runs; every helper reaches the pages through it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
    }

    /** The pager's pages, 0 installed and 1 system apps. */
    private View page(int position) {
        return ((AppListFragment) activity.getSupportFragmentManager().getFragments().get(position)).getView();
    }

    private ListView list(int page) {
        return (ListView) page(page).findViewById(R.id.listView);
    }

    private String summary(int page) {
        rows(list(page));
        // The header is the list's first row, so its text is element 0.
        return texts(list(page), R.id.textView).get(0);
    }

    /** The app rows shown, as "name size". */
    private List<String> shown(int page) {
        List<String> names = rows(list(page));
        List<String> sizes = texts(list(page), R.id.subtitle);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < names.size(); i++)
            shown.add(names.get(i) + " " + sizes.get(i));
        return shown;
    }

    /** Taps the check box of an installed app's row; the summary header is the list's first row. */
    private void tick(int row) {
        rows(list(0));
        list(0).getChildAt(row + 1).findViewById(R.id.checkbox).performClick();
    }

    private String app(int i) {
        // The row text for app i, counting megabytes as 1,000,000 bytes: app(10) is "Maps "
        // followed by size(90,000,000).
        return NAMES[i] + " " + size(MEGABYTES[i] * 1_000_000);
    }

    @Test
    public void listsInstalledAndSystemAppsWithSizesSortsSearchesAndUninstallsUpToTen() {
        long total = 0;
        for (int i = 0; i < NAMES.length; i++) {
            long bytes = MEGABYTES[i] * 1_000_000;
            // The first two size arguments are a fifth of bytes and the rest, which add up to the
            // size shown. The third, the cache, lies inside the data, so Maps shows 90,000,000,
            // not 99,000,000.
            install("com.quasar." + NAMES[i].toLowerCase(), NAMES[i], false, INSTALL_DAY[i] * DAY,
                    bytes / 5, bytes - bytes / 5, bytes / 10, 0);
            // The eleven apps add up to 288,000,000 bytes.
            total += bytes;
        }
        // 3,000,000 + 4,000,000 gives the 7,000,000 shown for Phone Services, with its 1,000,000
        // cache not added.
        install("com.android.phone", "Phone Services", true, 0, 3_000_000, 4_000_000, 1_000_000, 0);

        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("from_result", MainActivity.SECTION_APP_MANAGER)).setup().get();
        idle(100);
        // Sizes arrive one app at a time; this app itself has none it may read: 0 B
        final String loaded = "Apps 12 - Used " + size(total);
        await("the installed apps and their sizes", () -> loaded.equals(summary(0)));
        await("the system apps", () -> ("Apps 1 - Used " + size(7_000_000)).equals(summary(1)));

        shadowOf(activity).clickMenuItem(R.id.sort_by_size);
        // Largest first: Maps at 90 MB, Gmail 60, Camera 40, and so on down to Flashlight at 1 and
        // Booster at 0.
        assertEquals(Arrays.asList(app(10), app(5), app(1), app(6), app(7), app(0), app(8), app(3), app(9),
                app(2), app(4), "Booster " + size(0)), shown(0));
        shadowOf(activity).clickMenuItem(R.id.sort_by_date);
        // Latest install day first: Flashlight at day 11, Inbox at 10, Camera at 9, down to Dice
        // at 1, with Booster last.
        assertEquals(Arrays.asList("Flashlight", "Inbox", "Camera", "Keep", "Echo", "Maps", "Gmail", "Jukebox",
                "Atlas", "Hive", "Dice", "Booster"), rows(list(0)));
        shadowOf(activity).clickMenuItem(R.id.sort_by_name);
        assertEquals(Arrays.asList("Atlas", "Booster", "Camera", "Dice", "Echo", "Flashlight", "Gmail", "Hive",
                "Inbox", "Jukebox", "Keep", "Maps"), rows(list(0)));

        // The search bar opens from the menu and filters by name, ignoring case
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search_button, 0);
        View searchView = activity.findViewById(R.id.search_view);
        assertEquals(View.VISIBLE, searchView.getVisibility());
        EditText field = null;
        View close = null;
        // The focusable EditText is the query field, and the other focusable is taken as the close
        // button.
        for (View child : searchView.getFocusables(View.FOCUS_FORWARD)) {
            if (child instanceof EditText)
                field = (EditText) child;
            else
                close = child;
        }
        field.setText("MA");
        // "MA" matches the "ma" in Gmail and the "Ma" in Maps.
        assertEquals(Arrays.asList("Gmail", "Maps"), rows(list(0)));
        // Closing it (its close button) brings back every app and the summary
        close.performClick();
        assertEquals(View.GONE, searchView.getVisibility());
        assertEquals(12, rows(list(0)).size());
        assertEquals(loaded, summary(0));

        // Selected apps: count and size on the uninstall button, at most 10
        View uninstall = page(0).findViewById(R.id.uninstallButton);
        tick(0);
        tick(2);
        assertEquals(View.VISIBLE, uninstall.getVisibility());
        // Rows are in name order here: row 0 is Atlas, 1 Booster and 2 Camera, so 15 + 40 = 55 MB.
        assertEquals("Uninstall 2 APPS (" + size(55_000_000) + ")", ((TextView) uninstall).getText().toString());
        // Dice to Keep make 10; Maps, the 11th, stays unselected
        for (int row = 3; row < 12; row++)
            tick(row);
        // Every app but Booster and Maps is selected: 288 − 90 = 198 MB, Booster adding 0.
        assertEquals("Uninstall 10 APPS (" + size(total - 90_000_000) + ")",
                ((TextView) uninstall).getText().toString());
        // At ten, unticking Keep counts, and Maps may take its place
        tick(10);
        // Taking Keep's 5 MB off leaves 193 MB.
        assertEquals("Uninstall 9 APPS (" + size(total - 95_000_000) + ")",
                ((TextView) uninstall).getText().toString());
        tick(11);
        // Adding Maps' 90 MB gives 283 MB, the total less Keep.
        assertEquals("Uninstall 10 APPS (" + size(total - 5_000_000) + ")",
                ((TextView) uninstall).getText().toString());
        uninstall.performClick();
        // Newest first: Maps is the last app selected
        assertEquals("package:com.quasar.maps", shadowOf(activity).getNextStartedActivity().getDataString());
        // Ten apps are selected, so there is one delete intent for each.
        for (int i = 1; i < 10; i++)
            assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());
        // No eleventh intent.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The system tab
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Clock time for the page change and the system list to settle.
        idle(500);
        assertEquals(Arrays.asList("Phone Services " + size(7_000_000)), shown(1));

        // Atlas and Maps uninstalled: the list reloads with the apps installed now, once each
        for (String gone : new String[]{"com.quasar.atlas", "com.quasar.maps"}) {
            shadowOf(Phone.app().getPackageManager()).deletePackage(gone);
            // The shadow package manager drops the package, then the broadcast tells the running
            // app it is gone.
            Phone.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + gone)));
        }
        // Twelve apps less two, and 288 MB less Atlas' 15 and Maps' 90.
        final String reloaded = "Apps 10 - Used " + size(total - 105_000_000);
        await("the reloaded apps", () -> reloaded.equals(summary(0)));
        // Still in name order, now led by Booster.
        assertEquals(Arrays.asList("Booster", "Camera", "Dice", "Echo", "Flashlight", "Gmail", "Hive", "Inbox",
                "Jukebox", "Keep"), rows(list(0)));
    }
}
