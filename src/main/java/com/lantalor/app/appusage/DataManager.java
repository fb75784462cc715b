package com.lantalor.app.appusage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Works out each app's foreground time from the system's usage events.
 */
public class DataManager {

    private static DataManager mInstance;

    public static void init() {
        if (mInstance == null) {
            mInstance = new DataManager();
        }
    }

    public static DataManager getInstance() {
        return mInstance;
    }

    /**
     * Apps used from midnight `offset` days ago until now (offset 0 is today), each with its total
     * foreground time, longest first, apps in the ignore table left out. Never null. sort is the
     * "sort_list" setting; usage time is the one order there is.
     */
    public List<AppItem> getApps(Context context, int sort, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, -offset);
        long start = calendar.getTimeInMillis();
        long end = System.currentTimeMillis();

        Map<String, Long> usage = new HashMap<>();
        Map<String, Long> foregroundSince = new HashMap<>();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = manager == null ? null : manager.queryEvents(start, end);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            String packageName = event.getPackageName();
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                if (!foregroundSince.containsKey(packageName)) {
                    foregroundSince.put(packageName, event.getTimeStamp());
                }
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                // An app that went to the background with no foreground event in the period was
                // already in front when the period began.
                Long since = foregroundSince.remove(packageName);
                if (since == null && !usage.containsKey(packageName)) {
                    since = start;
                }
                if (since != null) {
                    addTime(usage, packageName, event.getTimeStamp() - since);
                }
            }
        }
        // Apps still in front are counted up to now.
        for (Map.Entry<String, Long> entry : foregroundSince.entrySet()) {
            addTime(usage, entry.getKey(), end - entry.getValue());
        }

        Set<String> ignored = DbIgnoreExecutor.getInstance().getIgnoredPackages();
        PackageManager packageManager = context.getPackageManager();
        List<AppItem> items = new ArrayList<>();
        for (Map.Entry<String, Long> entry : usage.entrySet()) {
            if (entry.getValue() <= 0 || ignored.contains(entry.getKey())) continue;
            AppItem item = new AppItem();
            item.mPackageName = entry.getKey();
            item.mUsageTime = entry.getValue();
            try {
                item.mName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(item.mPackageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                item.mName = item.mPackageName;
            }
            items.add(item);
        }
        Collections.sort(items, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem a, AppItem b) {
                return Long.compare(b.mUsageTime, a.mUsageTime);
            }
        });
        return items;
    }

    private static void addTime(Map<String, Long> usage, String packageName, long time) {
        Long total = usage.get(packageName);
        usage.put(packageName, (total == null ? 0 : total) + time);
    }
}
