/*
 * Value holder for one listed app: its label, icon, package name, whether it is picked, and two
 * flags from the install. Everything except the pick is fixed when the object is built.
 */
package com.dravolin.automaticappstopper;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One installed app in the list. Main2Activity caches lists of these in installed_apps.dat; a
 * Drawable can't be serialized, so the icon is left out of that file and reads back as null.
 */
public class AppModel implements Serializable {
    /**
     * An explicit version keeps a cache file written by an earlier build readable as long as the
     * fields stay compatible. If the fields change in an incompatible way, reading the old file
     * throws instead.
     */
    private static final long serialVersionUID = 1L;

    private final String name;
    private final transient Drawable icon;
    private final String packages;
    /**
     * This is the only mutable field, so a cached list records the pick state each object holds at
     * the moment it is written.
     */
    private boolean isSelected;
    private final boolean isSystemApp;
    private final boolean isDownloadedApp;

    public AppModel(String name, Drawable icon, String packages, boolean isSelected, boolean isSystemApp, boolean isDownloadedApp) {
        this.name = name;
        this.icon = icon;
        this.packages = packages;
        this.isSelected = isSelected;
        this.isSystemApp = isSystemApp;
        this.isDownloadedApp = isDownloadedApp;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackages() {
        return packages;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public boolean isDownloadedApp() {
        return isDownloadedApp;
    }
}
