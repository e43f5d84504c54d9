/*
 * Drives an expandable list where each app is a group row with a checkbox and its total size, and
 * its single child row lists package details and per-area storage sizes, with a link to the system
 * app details screen. Selection is kept twice: in each AppInfo's selected flag and in the selected
 * array indexed by group position. The sum, count and list getters read the flags, while the group
 * view restores its checkbox from the array. Every recorded change is reported to the
 * ValueListener with the group position, and no more than ten apps can be picked at once.
 */
package br.com.quasaro.booster.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.listeners.ValueListener;
import br.com.quasaro.booster.models.AppInfo;
import br.com.quasaro.booster.utils.SizeFormatter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ManagerAppAdapter extends BaseExpandableListAdapter {

    private List<AppInfo> apps;
    private ValueListener listener;

    /**
     * One entry per app position, sized from the list given to the constructor, so it only lines
     * up while the list keeps that length and order.
     */
    private boolean[] selected;

    private Activity activity;

    public ManagerAppAdapter(Activity activity, List<AppInfo> packages) {
        this.activity = activity;
        this.apps = packages;
        this.selected = new boolean[apps.size()];
    }

    /**
     * Adds getSize of every app whose flag is set; for example, selected apps of 2000 and 500 give
     * 2500, and no selection gives 0.
     */
    public long getSelectedSize() {
        long selectedSize = 0;
        for (AppInfo app : apps) {
            selectedSize += app.isSelected() ? app.getSize() : 0 ;
        }
        return selectedSize;
    }

    public void setSelectionListener(ValueListener listener) {
        this.listener = listener;
    }

    public long getTotalSize() {
        long totalSize = 0;
        for (AppInfo app : apps) {
            totalSize+=app.getSize();
        }

        return totalSize;
    }

    /**
     * Counts flags, not the array; this count is what the ten-app cap in the group view checks.
     */
    public int getSelectedCount() {
        int selectedCount = 0;
        for (AppInfo app : apps) {
            selectedCount = app.isSelected() ? selectedCount +1 : selectedCount;
        }
        return selectedCount;
    }

    /**
     * Keeps list order; the returned list is new but holds the same AppInfo objects.
     */
    public ArrayList<AppInfo> getSelectedApps(){
        ArrayList<AppInfo> selectedApps = new ArrayList<AppInfo>();

        for (AppInfo app : apps) {
            if(app.isSelected())
                selectedApps.add(app);
        }

        return selectedApps;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group has exactly one child, so the child is the group's own app and childPosition
        // is not used.
        return apps.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        final AppInfo appInfo = (AppInfo) getChild(groupPosition, childPosition);

        // Only inflation is skipped on reuse; the twelve child views are looked up again on every
        // bind.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.manager_app_item_child, null);
        }

        TextView packageName = (TextView) view.findViewById(R.id.package_name);
        TextView versionName = (TextView) view.findViewById(R.id.version_name);
        TextView versionCode = (TextView) view.findViewById(R.id.version_code);
        TextView packageSize = (TextView) view.findViewById(R.id.package_size);
        TextView dataSize = (TextView) view.findViewById(R.id.data_size);
        TextView cacheSize = (TextView) view.findViewById(R.id.cache_size);
        TextView externalPackageSize = (TextView) view.findViewById(R.id.external_package_size);
        TextView externalCacheSize = (TextView) view.findViewById(R.id.external_cache_size);
        TextView externalDataSize = (TextView) view.findViewById(R.id.external_data_size);
        TextView externalMediaSize = (TextView) view.findViewById(R.id.external_media_size);
        TextView apkExpansionSize = (TextView) view.findViewById(R.id.apk_extension_size);
        TextView moreDetails = (TextView) view.findViewById(R.id.more_details);

        // The listener is replaced on every bind so it captures this row's app rather than the app
        // the recycled view showed before.
        moreDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The details screen is addressed by a "package:" URI naming the app.
                intent.setData(Uri.parse("package:" + appInfo.getPackageName()));
                activity.startActivity(intent);
            }
        });

        packageName.setText(appInfo.getPackageName());
        versionName.setText(appInfo.getVersionName());
        versionCode.setText(String.valueOf(appInfo.getVersionCode()));

        packageSize.setText(SizeFormatter.formatSize(appInfo.getCodeSize(), 0));
        dataSize.setText(SizeFormatter.formatSize(appInfo.getDataSize(), 0));
        cacheSize.setText(SizeFormatter.formatSize(appInfo.getCacheSize(), 0));

        externalPackageSize.setText(SizeFormatter.formatSize(appInfo.getExternalCodeSize(),0));
        externalCacheSize.setText(SizeFormatter.formatSize(appInfo.getExternalCacheSize(),0));
        externalDataSize.setText(SizeFormatter.formatSize(appInfo.getExternalDataSize(),0));
        externalMediaSize.setText(SizeFormatter.formatSize(appInfo.getExternalMediaSize(),0));
        apkExpansionSize.setText(SizeFormatter.formatSize(appInfo.getExternalObbSize(),0));


        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return apps.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups instead of an exception.
        try{
            return apps.size();
        }catch (NullPointerException e){
            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupHolder holder;

        if(view == null){
            view = activity.getLayoutInflater().inflate(R.layout.manager_app_item, null);
            holder = new GroupHolder();
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            view.setTag(holder);
        }else {
            holder = (GroupHolder) view.getTag();
        }

        final AppInfo app = apps.get(groupPosition);
        if(app != null){
            holder.title.setText(app.getAppname());
            Picasso.with(activity).load(app.getIconUri()).placeholder(R.drawable.ic_android).into(holder.icon);

            final GroupHolder finalHolder = holder;
            // On a tap, the checkbox toggles its state and fires the change listener before it
            // runs this click listener. A tick with ten already picked is ignored below, and this
            // handler forces that box back to unchecked and shows the limit message.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getSelectedCount() >= 10 && !app.isSelected()) {
                        finalHolder.checkBox.setChecked(false);
                        Toast.makeText(activity, R.string.uninstall_max_alert, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try{
                        // Ticks are recorded in both the flag and the array only while fewer than
                        // ten apps are selected; unticks always are. If no listener was set,
                        // onValue throws; the exception is caught and printed after the state is
                        // already stored.
                        if(getSelectedCount() < 10 || !isChecked) {
                            app.setSelected(isChecked);
                            selected[groupPosition] = isChecked;

                            listener.onValue(groupPosition);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            // A negative size is treated as not yet known and shows the loading text instead.
            if(app.getSize() < 0){
                holder.subtitle.setText(R.string.loading);
            }else
                holder.subtitle.setText(SizeFormatter.formatSize(app.getSize(), 0));

            // Runs after both listeners are replaced, so any change it fires writes to this row's
            // app and position, not to the app the recycled view held before.
            try{
                holder.checkBox.setChecked(selected[groupPosition]);
            }catch (Exception e){e.printStackTrace();}
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are reported as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    static class GroupHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        CheckBox checkBox;
    }
}
