/*
 * Holds one application's package details, storage size figures, icon, and selection and lock
 * flags, all set and read through plain accessors. Ordering comes from compareTo, which switches
 * on the static SORT field. Every instance therefore sorts by whatever mode was last stored there.
 * AppListLoader fills these with a type, name, package, version, icon URI, install time, and a
 * size of -1.
 */
package br.com.quasaro.booster.models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

public class AppInfo implements Comparable<AppInfo> {
    /**
     * Values stored through setType; AppListLoader only assigns TYPE_SYSTEM or TYPE_INSTALLED.
     */
    public static final int TYPE_INSTALLED = 0;
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_DISABLED = 2;
    public static final int TYPE_UNKNOWN = 3;

    /**
     * Shared by all instances and read on every compareTo call. It must be set before sorting and
     * left unchanged while a sort runs, or comparisons would disagree with each other. Its initial
     * 0 matches no SORT_ constant and falls to the default case.
     */
    public static int SORT = 0;
    public static final int SORT_NAME = 1;
    public static final int SORT_DATE = 2;
    public static final int SORT_SIZE = 3;
    /**
     * compareTo has no case for this value, so it also lands in the default branch and treats all
     * entries as equal.
     */
    public static final int SORT_DEFAULT = 4;

    /**
     * Empty-string defaults keep these getters from returning null until a setter stores something
     * else.
     */
    private String packageName = "";
    private String appname = "";
    private String versionName = "";
    private int versionCode = 0;
    private Drawable icon;
    private Uri iconUri;
    private boolean selected;
    private boolean locked;
    private int type;
    /**
     * AppListLoader stores -1 here. Under SORT_SIZE, that value sorts after every non-negative
     * size, because ordering is descending.
     */
    private long size;
    private long codeSize;
    private long dataSize;
    private long cacheSize;
    private long externalCodeSize;
    private long externalDataSize;
    private long externalCacheSize;
    private long externalObbSize;
    private long externalMediaSize;
    /**
     * Held for callers only; no method here reads it.
     */
    private Context context;
    private long installTime;

    public void prettyPrint() {
        Log.d("DEBUG", getAppname() + "\t" + getPackageName() + "\t" + getVersionName() + "\t"
                + versionCode);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public void setIconUri(Uri iconUri) {
        this.iconUri = iconUri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCodeSize() {
        return codeSize;
    }

    public void setCodeSize(long codeSize) {
        this.codeSize = codeSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long chacheSize) {
        this.cacheSize = chacheSize;
    }

    public long getExternalCodeSize() {
        return externalCodeSize;
    }

    public void setExternalCodeSize(long externalCodeSize) {
        this.externalCodeSize = externalCodeSize;
    }

    public long getExternalDataSize() {
        return externalDataSize;
    }

    public void setExternalDataSize(long externalDataSize) {
        this.externalDataSize = externalDataSize;
    }

    public long getExternalCacheSize() {
        return externalCacheSize;
    }

    public void setExternalCacheSize(long externalCacheSize) {
        this.externalCacheSize = externalCacheSize;
    }

    public long getExternalObbSize() {
        return externalObbSize;
    }

    public void setExternalObbSize(long externalObbSize) {
        this.externalObbSize = externalObbSize;
    }

    public long getExternalMediaSize() {
        return externalMediaSize;
    }

    public void setExternalMediaSize(long externalMediaSize) {
        this.externalMediaSize = externalMediaSize;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public int compareTo(AppInfo another) {
        // Any SORT value other than the three handled constants returns 0.
        switch (SORT) {
            case SORT_NAME:
                // String.compareTo orders by UTF-16 code unit and is case-sensitive, so "Zed"
                // sorts before "apple" because 'Z' is 90 and 'a' is 97.
                return this.getAppname().compareTo(another.getAppname());
            case SORT_DATE:
                // Descending by install time. With this=200 and another=100, another is smaller,
                // so the method returns -1 and the later install comes first.
                if (Long.valueOf(another.getInstallTime()) < Long.valueOf(this.getInstallTime())) {
                    return -1;
                } else if (Long.valueOf(this.getInstallTime()).equals(another.getInstallTime())) {
                    return 0;
                } else {
                    return 1;
                }
            case SORT_SIZE:
                // Same descending rule applied to size. With this=5000 and another=-1, the result
                // is -1, so the larger app comes first.
                if (Long.valueOf(another.getSize()) < Long.valueOf(this.getSize())) {
                    return -1;
                } else if (Long.valueOf(this.getSize()).equals(another.getSize())) {
                    return 0;
                } else {
                    return 1;
                }
            // Treats every pair as equal. With a stable sort such as Collections.sort, the list
            // keeps its incoming order.
            default:
                return 0;
        }
    }

    public AppInfo() {
        super();
    }

}
