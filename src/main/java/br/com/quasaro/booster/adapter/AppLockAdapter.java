/*
 * Feeds a list with one row per app, showing its name, its icon and a padlock whose image and tint
 * reflect whether the lock manager currently holds that package as locked. Row views are reused
 * through a holder stored in the view tag. Lock state is asked for afresh on every bind, so
 * calling notifyDataSetChanged after a lock change is enough to redraw the padlocks.
 */
package br.com.quasaro.booster.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quasaro.applock.model.AppInfo;
import br.com.quasaro.applock.services.AppLockManager;
import br.com.quasaro.booster.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class AppLockAdapter extends BaseAdapter {

    private Context context;
    private List<AppInfo> apps;
    /**
     * Built once per adapter from the same context and queried by package name for every row
     * drawn.
     */
    private AppLockManager lockManager;


    public AppLockAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
        this.lockManager = new AppLockManager(context);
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
        // The position doubles as the id, so ids change whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AppInfo appInfo = apps.get(i);
        ViewHolder viewHolder;

        // A fresh row is inflated and its three child views are looked up once; recycled rows get
        // them back from the tag instead.
        if(view == null){
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.app_locker_item, null);

            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
            viewHolder.lockIcon = (ImageView) view.findViewById(R.id.imageView);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.title.setText(appInfo.getAppName());
        Picasso.with(context).load(appInfo.getIconUri()).placeholder(R.drawable.ic_android).into(viewHolder.icon);

        // Both branches set the image and the tint, because a reused row would otherwise keep the
        // previous app's padlock.
        if(lockManager.isPackageLocked(appInfo.getPackageName())){
            viewHolder.lockIcon.setImageResource(R.drawable.ic_lock_grey600_24dp);
            viewHolder.lockIcon.setColorFilter(ContextCompat.getColor(context, R.color.lock_bg_blue));
        }else {
            viewHolder.lockIcon.setImageResource(R.drawable.ic_lock_open_grey600_24dp);
            viewHolder.lockIcon.setColorFilter(ContextCompat.getColor(context, R.color.grey_700));
        }



        return view;
    }

    class ViewHolder{
        ImageView icon;
        ImageView lockIcon;
        TextView title;
    }
}
