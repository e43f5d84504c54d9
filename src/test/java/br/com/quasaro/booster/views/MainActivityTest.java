/*
 * Checks that MainActivity's bottom navigation swaps the fragment held in its container, and that
 * the app manager section shows a two-tab pager instead. It also checks that the settings menu
 * item starts SettingsActivity. Finally, a "from_result" extra of 3 opens the app lock section
 * with its navigation item selected.
 */
package br.com.quasaro.booster.views;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.views.activities.MainActivity;
import br.com.quasaro.booster.views.activities.SettingsActivity;
import br.com.quasaro.booster.views.fragments.AppListFragment;
import br.com.quasaro.booster.views.fragments.AppLockFragment;
import br.com.quasaro.booster.views.fragments.HomeFragment;
import br.com.quasaro.booster.views.fragments.InfoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the fragment the activity has placed in R.id.container. The pager's fragments are
     * not found there, so the app manager test reads the manager's list instead.
     */
    private Fragment section(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startsOnTheDashboardAndSwitchesThroughAllSections() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = (BottomNavigationView) activity.findViewById(R.id.navigation);
        assertTrue(section(activity) instanceof HomeFragment);

        navigation.setSelectedItemId(R.id.nav_app_manager);
        // Runs the main looper's pending work so that the pager and its tabs are populated before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, tabs.getTabCount());
        assertEquals("System", tabs.getTabAt(1).getText().toString());
        // The pager's first fragment is the app list, shown under the first tab.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof AppListFragment);

        navigation.setSelectedItemId(R.id.nav_device_info);
        // Leaving the app manager hides the pager, and the container shows the next section again.
        assertEquals(View.GONE, pager.getVisibility());
        assertTrue(section(activity) instanceof InfoFragment);

        navigation.setSelectedItemId(R.id.nav_app_lock);
        assertTrue(section(activity) instanceof AppLockFragment);

        navigation.setSelectedItemId(R.id.nav_dashboard);
        // The menu click is made on the dashboard, then the started intent is read back without
        // launching it.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resultCardOpensTheAppLock() {
        // The value 3 is expected to select the app lock section, both as the fragment and as the
        // checked navigation item.
        Intent intent = new Intent().putExtra("from_result", 3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(section(activity) instanceof AppLockFragment);
        assertEquals(R.id.nav_app_lock, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
    }
}
