/*
 * Lists apps with a checkbox each, labelling every row with the sum of its internal and external
 * cache and data sizes. The caller can select or clear all rows and read back summed sizes for the
 * selected apps. Selection lives only in each AppInfo's selected flag, which the row checkboxes
 * and selectAll write and both size getters read.
 */
package br.com.quasaro.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.models.AppInfo;
import br.com.quasaro.booster.utils.SizeFormatter;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CleanMemoryAdapter extends BaseAdapter{

    private List<AppInfo> apps;
    private Context context;

    public CleanMemoryAdapter(Context context, List<AppInfo>apps) {
        this.context = context;
        this.apps = apps;
    }

    /**
     * Only internal cache counts here, unlike getSelectedTotalSize; for example, an app with cache
     * 300 and external cache 200 adds 300.
     */
    public long getSelectedCacheSize() {
        long selectedSize = 0;

        for (AppInfo app : apps) {
            selectedSize += app.isSelected()?app.getCacheSize():0;
        }
        return selectedSize;
    }

    public void selectAll(boolean select){
        for (AppInfo app: apps) {
            app.setSelected(select);
        }
        // Rows are rebuilt so their checkboxes show the new flags.
        notifyDataSetChanged();
    }

    public long getSelectedTotalSize() {
        long selectedSize = 0;

        for (AppInfo app : apps) {
            if (app.isSelected()) {
                // Adds the same four sizes as the row label, so this total equals the sum of the
                // selected rows' displayed values.
                selectedSize += app.getExternalCacheSize() + app.getCacheSize() + app.getExternalDataSize() + app.getDataSize();
            }
        }
        return selectedSize;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final AppInfo appInfo = apps.get(i);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the recycled view is ignored, so no old listener
        // is attached when the checkbox is set below.
        view = inflater.inflate(R.layout.clean_memory_item, null);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView size = (TextView) view.findViewById(R.id.size);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);

        // Set before the listener is attached, so binding the stored state does not write it back.
        checkBox.setChecked(appInfo.isSelected());
        title.setText(appInfo.getAppname());
        Picasso.with(context).load(appInfo.getIconUri()).placeholder(R.drawable.ic_android).into(icon);
        size.setText(SizeFormatter.formatSize(appInfo.getExternalCacheSize() + appInfo.getCacheSize() + appInfo.getExternalDataSize() +appInfo.getDataSize(), 0));

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isSelected) {
                appInfo.setSelected(isSelected);
            }
        });

        return view;
    }
}
