package com.lantalor.app.AppUtils;

import java.util.Locale;

/**
 * Small helpers for the usage screens.
 */
public class AppUtil {

    /**
     * A duration as hours and minutes, e.g. 5,400,000 ms gives "1h 30m"; under an hour only the
     * minutes show ("25m"), under a minute the seconds ("40s").
     */
    public static String formatMilliSeconds(long milliseconds) {
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%dh %dm", hours, minutes);
        }
        if (minutes > 0) {
            return String.format(Locale.getDefault(), "%dm", minutes);
        }
        return String.format(Locale.getDefault(), "%ds", seconds);
    }
}
