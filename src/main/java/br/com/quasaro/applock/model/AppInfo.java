/*
 * Value object for one app in the lock list, filled either from the lock table or from the screens
 * that list apps, and ordered by app name for display.
 */
package br.com.quasaro.applock.model;

import android.net.Uri;

/**
 * One app in the lock list. Locked is 1 and unlocked 0. Instances sort by app name.
 */
public class AppInfo implements Comparable<AppInfo> {

    /**
     * Name and package start as "" rather than null, so comparing or storing an unnamed app does
     * not fail.
     */
    private String appName = "";
    private String packageName = "";
    private Uri iconUri;
    /**
     * Stays 0, unlocked, until set.
     */
    private int locked;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public void setIconUri(Uri iconUri) {
        this.iconUri = iconUri;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    @Override
    public int compareTo(AppInfo other) {
        // Case is ignored, so "camera" sorts before "Clock"; two apps with the same name compare
        // as equal.
        return appName.compareToIgnoreCase(other.appName);
    }
}
