package com.lantalor.app.appusage;

/**
 * One app's foreground time over a period, as DataManager reports it.
 */
public class AppItem {
    public String mName;
    public String mPackageName;
    public long mUsageTime;
    public boolean mCanOpen;
}
