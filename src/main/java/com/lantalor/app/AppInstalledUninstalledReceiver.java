/*
 * Listens for package broadcasts and acts only on a true removal, not an update. It takes the
 * package name after the last colon of the intent data and passes it to the local database
 * helper's chkinqbuninstalledapp.
 */
package com.lantalor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.text.TextUtils;

public class AppInstalledUninstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // package updates are ignored
        } else if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // removal as part of a replace is ignored
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String pkgName = intent.getDataString();
            String parts[] = pkgName.split(":");
            // For data such as "package:com.example.x", the split's last element is
            // "com.example.x".
            pkgName = parts[parts.length - 1];// last segment is the package name
            try {
                // A blank name skips the database call. A read-only database error is swallowed,
                // so the broadcast ends without further action.
                DbHandlerActivity mydb = new DbHandlerActivity(context, null, null, 6);
                if (!TextUtils.isEmpty(pkgName)) {
                    mydb.chkinqbuninstalledapp(pkgName.trim());
                }
                mydb.close();
            }catch (SQLiteReadOnlyDatabaseException e){

            }
        }
    }
}
