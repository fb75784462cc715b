package com.lantalor.app.appusage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalor.app.DbHandlerActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads the app database's `ignore` table: packages left out of the usage lists.
 */
public class DbIgnoreExecutor {

    private static DbIgnoreExecutor mInstance;
    private final Context mContext;

    private DbIgnoreExecutor(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void init(Context context) {
        mInstance = new DbIgnoreExecutor(context);
    }

    public static DbIgnoreExecutor getInstance() {
        return mInstance;
    }

    /**
     * The package names in the ignore table; empty when there are none.
     */
    public Set<String> getIgnoredPackages() {
        Set<String> packages = new HashSet<>();
        DbHandlerActivity dbHandler = new DbHandlerActivity(mContext, null, null, 6);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery("select package_name from ignore", null);
        while (cursor.moveToNext()) {
            packages.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        dbHandler.close();
        return packages;
    }
}
