package com.lantalor.app;

/**
 * An app that can be picked for a break, and whether it is picked. Two selections are the same app
 * when their package names match, so a favourite read back from preferences equals the one stored.
 */
public class AppSelection {
    private final String appname;
    private final String packagename;
    private boolean selected;

    public AppSelection(int id, String appname, String packagename, boolean selected) {
        this.appname = appname;
        this.packagename = packagename;
        this.selected = selected;
    }

    public String getAppname() {
        return appname;
    }

    public String getPackagename() {
        return packagename;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AppSelection)) return false;
        String otherpackage = ((AppSelection) obj).packagename;
        return packagename == null ? otherpackage == null : packagename.equals(otherpackage);
    }

    @Override
    public int hashCode() {
        return packagename == null ? 0 : packagename.hashCode();
    }
}
