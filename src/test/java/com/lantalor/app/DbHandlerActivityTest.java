/*
 * Robolectric tests that open DbHandlerActivity on the test application's context before each test
 * and check it through its own methods and through raw SQL. They cover the created tables and seed
 * rows, how success time adds up, the K-format coin balance and one wallet-log insert. The helper
 * one reads a single value so that plain SELECTs can check rows the class has no getter for.
 */
package com.lantalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The local database's rules: schema and seed rows, wallet, success time, K format, wallet log. */
@RunWith(RobolectricTestRunner.class)
public class DbHandlerActivityTest {

    private DbHandlerActivity db;

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        // Built with the same arguments as DbIgnoreExecutor uses, version 6, so the same schema is
        // created.
        db = new DbHandlerActivity(context, null, null, 6);
    }

    /**
     * Gives the first column of the first row as text (SQLite turns an integer 0 into "0"), or
     * null when the query returns no rows.
     */
    private String one(String sql) {
        SQLiteDatabase d = db.getReadableDatabase();
        try (Cursor c = d.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void freshDatabaseHoldsEveryTableAndSeedRow() {
        Set<String> tables = new HashSet<>();
        // sqlite_master lists every table the helper created; the names are collected first and
        // then checked one by one.
        try (Cursor c = db.getReadableDatabase().rawQuery("select name from sqlite_master where type='table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        for (String t : new String[]{DbHandlerActivity.SUCCESSTIMEMASTER, DbHandlerActivity.WALLETMASTER,
                DbHandlerActivity.WALLETLOGMASTER, DbHandlerActivity.WALLERTREDEEMMASTER, DbHandlerActivity.BASICPACKAGEDEATILS,
                DbHandlerActivity.TABLE_NAME, DbHandlerActivity.TABLENAME, DbHandlerActivity.QBProfTABLENAME,
                DbHandlerActivity.SCHWKProfTABLENAME, DbHandlerActivity.SCHDetailsMASTERTABLENAME, DbHandlerActivity.SCHPROHISTABLENAME,
                DbHandlerActivity.USERPROMASTERTABLENAME, DbHandlerActivity.ACTIVITIESLOGMASTER, DbHandlerActivity.COINSLOGMASTER,
                DbHandlerActivity.CountLOGMASTER, DbHandlerActivity.ACHCountGMASTER, DbHandlerActivity.AppUSAGEMASTER,
                DbHandlerActivity.REFUNDMASTER, DbHandlerActivity.FAILLOGFORCONTRACTUSER, DbHandlerActivity.CONTRACTMASTER,
                DbHandlerActivity.GRACELOGFORCONTRACTUSER, DbHandlerActivity.TCHANGELOGFORCONTRACTUSER,
                DbHandlerActivity.TINAPPPACKAGEDEATILS, DbHandlerActivity.ATTEMPTCOUNTMASTER, "ignore", "history"}) {
            // The message names the table, so a failure shows which one the schema lacks.
            assertTrue("missing table " + t, tables.contains(t));
        }
        // Seed values the fresh database must hold: the wallet as the string "0.00", a coin
        // balance of 0 and a single user profile row.
        assertEquals("0.00", db.wallet_balance());
        assertEquals("0", one("select balance from coinsmaster"));
        assertEquals("100", one("select balance from coinslogmaster"));
        assertEquals("10", one("select appscount from countslogmaster"));
        assertEquals(Integer.valueOf(0), db.achievementcount());
        assertEquals(Integer.valueOf(2), db.demoattemptcount());
        assertEquals("40", one("select bpkgtime from basicpackagemaster"));
        assertEquals("1", one("select count(*) from userprofilemaster"));
    }

    @Test
    public void successTimeStartsAtZeroAndCarriesMinutesIntoHours() {
        assertEquals("0:0", db.getsuccesstime());
        db.updatesuccesstime("1:50", "2026-01-01 10:00");
        assertEquals("1:50", db.getsuccesstime());
        db.updatesuccesstime("0:20", "2026-01-01 11:00");
        assertEquals("2:10", db.getsuccesstime());
        db.updatesuccesstime("25:5", "2026-01-01 12:00");
        assertEquals("27:15", db.getsuccesstime());
    }

    @Test
    public void coinBalanceInKFormat() {
        // Each expectation keeps the leading space of availablecoins_kformat. 999 stays as digits,
        // 1500 drops its trailing zero to "1.5K", and 1234567 rounds to "1.23M".
        String[][] cases = {{"999", " 999"}, {"1500", " 1.5K"}, {"2000", " 2K"}, {"1234567", " 1.23M"}, {"2500000", " 2.5M"}};
        for (String[] c : cases) {
            // The update has no WHERE clause, so it sets the balance of every row in coinsmaster.
            db.getWritableDatabase().execSQL("update coinsmaster set balance=?", new Object[]{Integer.valueOf(c[0])});
            assertEquals(c[1], db.availablecoins_kformat());
        }
    }

    @Test
    public void walletLogRowKeepsAmountBalanceAndUnsentStatus() {
        // The arguments are amount, type, description, balance after the entry and date. The
        // insert itself sets sendstatus to "N", and the count check proves that exactly one row
        // was written.
        db.insertwalletlog("5.00", "credit", "Promo code", "15.00", "2026-01-02 09:30");
        SQLiteDatabase d = db.getReadableDatabase();
        try (Cursor c = d.rawQuery("select amount,transtype,description,balance,sendstatus,recdate from walletlogmaster", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("5.00", c.getString(0));
            assertEquals("credit", c.getString(1));
            assertEquals("Promo code", c.getString(2));
            assertEquals("15.00", c.getString(3));
            assertEquals("N", c.getString(4));
            assertEquals("2026-01-02 09:30", c.getString(5));
            assertEquals(1, c.getCount());
        }
    }
}
