/*
 * Supplies two pages, each an AppListFragment built with its own position as the argument, and
 * takes each page's title from the string resource at the same index in tabTitles.
 */
package br.com.quasaro.booster.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.views.fragments.AppListFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index matches page position: 0 installed, 1 system.
     */
    private int[] tabTitles = {R.string.installed, R.string.system};
    private Context context;

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 give null.
        if(position == 0){
            return AppListFragment.newInstance(0);
        }else  if(position == 1){
            return AppListFragment.newInstance(1);
        }else
            return null;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 to 1 throw an index exception.
        return context.getString(tabTitles[position]);
    }
}
