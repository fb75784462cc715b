package com.lantalor.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Network check, and the coin amounts in the short K format that DbHandlerActivity's
 * availablecoins_kformat shows (1500 is "1.5K", 2000 is "2K", 1234567 is "1.23M").
 */
public class internetcheck {
    private final Context mcontext;

    public internetcheck(Context context) {
        this.mcontext = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Coins to the K format without availablecoins_kformat's leading space: up to 999 as they are,
     * above that two decimals at most with trailing zeros dropped and the suffix K, M, G, T, P or E.
     */
    public String coinsinkformat(Integer coins) {
        if (coins <= 999) {
            return String.valueOf(coins);
        }
        int exp = (int) (Math.log(coins) / Math.log(1000));
        String strvalue = String.format(Locale.ENGLISH, "%.2f", coins / Math.pow(1000, exp));
        // 1.50 becomes 1.5 and 2.00 becomes 2.
        strvalue = strvalue.replaceAll("0+$", "").replaceAll("\\.$", "");
        return strvalue + "KMGTPE".charAt(exp - 1);
    }

    /**
     * The inverse of coinsinkformat: "1.5K" gives 1500, " 2K" gives 2000, "400" gives 400. Text that
     * is no number throws NumberFormatException.
     */
    public Integer coinsinktonormalformat(String strcoins) {
        String strvalue = strcoins.trim();
        if (strvalue.isEmpty()) {
            return 0;
        }
        int exp = "KMGTPE".indexOf(Character.toUpperCase(strvalue.charAt(strvalue.length() - 1))) + 1;
        if (exp > 0) {
            strvalue = strvalue.substring(0, strvalue.length() - 1).trim();
        }
        return (int) Math.round(Double.parseDouble(strvalue) * Math.pow(1000, exp));
    }
}
