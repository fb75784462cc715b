package com.lantalor.app;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the app pickers list it: label, package and icon. Whether it is checked is
 * kept in the matching AppSelection, not here.
 */
public class AppList {
    private final String name;
    private final String packagename;
    private final Drawable icon;

    public AppList(String name, String packagename, Drawable icon, Long usagetime, boolean selected) {
        this.name = name;
        this.packagename = packagename;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPackagename() {
        return packagename;
    }

    public Drawable getIcon() {
        return icon;
    }
}
