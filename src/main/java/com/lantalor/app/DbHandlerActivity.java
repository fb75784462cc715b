/*
 * Defines and upgrades the app's local SQLite database and wraps every read and write the rest of
 * the app makes on it. The data covers the coin balance and its log, a text wallet with its log,
 * quick breaks and their profiles, scheduled profiles and their history, refunds, attempt
 * counters, limits and time-change records. onCreate builds all tables and seeds the single-row
 * tables with defaults. Methods that read those tables take the first row and fall back to a
 * default when none exists. Most methods open the helper's database, run one or a few statements,
 * and close it. The uninstall and time-change paths update several tables in sequence: they fail
 * live breaks and refunds, reset quick-break profiles and write activity and wallet logs.
 */
package com.lantalor.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * getReadableDatabase and getWritableDatabase on one SQLiteOpenHelper hand back the same cached
 * database object. A close in one method therefore closes it for any caller still holding that
 * handle, and the next get call reopens it.
 */
public class DbHandlerActivity extends SQLiteOpenHelper {

    //Coins table
    final static public String TABLE_NAME = "coinsmaster";
    final public static String COLUMN_ID = "id";
    final public static String COLUMN_balance = "balance";
    final public static String COLUMN_moddate = "moddate";
    final public static String COLUMN_recdate = "recdate";
    final public static String COLUMN_actdate = "actdate";
    final public static String CLIENTID = "clientid";

    //Quick break table
    final public static String TABLENAME = "quickbreakmaster";
    final public static String COLUMN_appname = "appname";
    final public static String COLUMN_packagename = "packagename";
    final public static String COLUMN_appbreakCredits = "coins";
    final public static String COLUMN_appbreakslot = "breaktimeslot";
    final public static String COLUMN_appbreaktime = "btimeinmiliseconds";
    final public static String COLUMN_appbreakstatus = "status";
    final public static String COLUMN_bexpdate = "bexpdate";
    final public static String PUSHID = "pushid";
    public static final String COLUMN_QBBreakChallengename = "challenge";
    public static final String COLUMN_QBBreakWitnessstatus = "witness";
    public static final String COLUMN_QBRefundStatus = "refundstatus";
    public static final String COLUMN_QBWalletbalance = "walletbalance";
    public static final String COLUMN_QBBreaksuccessreturnvalue = "refundvalue";


    //Scheduler details table
    final public static String SCHDetailsMASTERTABLENAME = "schedulerdetailsmaster";
    final public static String SDPROFILEID = "profileid";

    //Profile table
    final public static String SCHWKProfTABLENAME = "schprofilemaster";
    final public static String SCHPNAME = "profilename";

    //Profile table
    final public static String QBProfTABLENAME = "quickbreakprofilemaster";
    final public static String COLUMN_QBProfTABLENAME = "tslotprogressval";
    final public static String BPACKAGETIME = "bpkgtime";
    /**
     * This is the same column name as COLUMN_moddate. Either constant can be used for the
     * basicpackagemaster date column.
     */
    final public static String BPACKAGETIMEModDATE = "moddate";
    final public static String BPACKAGETIMEProgressval = "bpkgtimerpval";
    public static final String BPACKAGETIMEDSSTATUS = "sendstatus";


    //Coins log table
    final public static String COINSLOGMASTER = "coinslogmaster";
    final public static String COINSLOGMASTER_CGETS = "get";
    final public static String COINSLOGMASTER_CSOURCE = "source";
    final public static String COINSLOGMASTER_CBALANCE = "balance";

    /**
     * These names are shared by several tables: schedule, history, activity log, fail report and
     * refund.
     */
    final public static String SCH_DAYS = "days";
    final public static String SCH_SDATE = "startdate";
    final public static String SCH_EDATE = "expdate";


    //Contract master
    public static final String CONTRACTMASTER = "contractmaster";
    final public static String CONTRACTPNAME = "fullname";
    final public static String CONTRACTPCOUNTRY = "country";
    final public static String CONTRACTPEMAIL = "email";
    final public static String CONTRACTPAPPS = "allowtapps";
    final public static String CONTRACTPADDRESS = "address";
    final public static String CONTRACTPATSLOTS = "allowtslots";
    final public static String CONTRACTPZIPCODE = "zipcity";
    final public static String CONTRACTPPRICEFORFAIL = "priceforfailure";
    final public static String CONTRACTPCOINS = "coinsfor";
    final public static String CONTRACTPEDATE = "expdate";
    final public static String CONTRACTPPERIOD = "period";
    final public static String CONTRACTPPhone = "phone";
    final public static String CONTRACTPPhonemodule = "phonemodule";
    final public static String CONTRACTPAPPPNAMES = "packagenamess";
    final public static String CONTRACTPPRICEFORUNINSTALL = "uninstallcharges";
    final public static String CONTRACTCANCELCHARGES = "cancellationcharges";
    final public static String CONTRACTPSTATUS = "status";
    final public static String CONTRACTPDAILYCHECK = "dailychkdate";
    final public static String CONTRACTPBCYCLE = "billingcycle";

    /**
     * This is the same column name as COLUMN_appbreakstatus and CONTRACTPSTATUS.
     */
    public static final String DATASENDTOSERSTATUS = "status";

    //Achievements table
    final public static String ACHCount = "count";
    /**
     * Holds a single count row, seeded with 0 and read by achievementcount.
     */
    final public static String ACHCountGMASTER = "achievementscountmaster";

    //Apps count master
    final public static String CountLOGMASTER = "countslogmaster";
    final public static String ProfilesCount = "profilescount";
    final public static String AppsCount = "appscount";

    //Graceperiod count master
    final public static String GRACELOGFORCONTRACTUSER = "gracereportmaster";
    final public static String GRACEAPPNAME = "appname";
    final public static String GRACEPACKAGENAME = "packagename";
    final public static String GRACEPERIODSDATE = "startdate";
    final public static String GRACEPERIODEDATE = "enddate";
    final public static String GRACEPERIODDATE = "todaysdate";
    final public static String FAILUREOPTIONSTATUS = "failuremodstatus";

    final public static String timeslotscount = "timeslotscount";

    //Failure table
    public static final String FAILLOGFORCONTRACTUSER = "failreportmaster";

    //Contr - coins balance in wallet
    final public static String walletamount = "amount";

    //Contr - time change
    final public static String TCHANGELOGFORCONTRACTUSER = "timechangemaster";
    final public static String USAGETIME = "usagetime";
    final public static String TCHANGETIME = "newtime";
    final public static String TCHANGEDATE = "recdate";
    final public static String TCHANGEDATASENDTOSERSTATUS = "status";
    final public static String TCHANGEDATASENDTOSERUEMail = "email";
    final public static String TCHANGEDATASENDTOSERBId = "bid";

    //InAPPpackage details
    final public static String TINAPPPACKAGEDEATILS = "inapppackagemaster";
    final public static String CPPRICE = "price";
    final public static String CPACKAGENAME = "packagename";

    /**
     * Holds a single row without an id column, seeded in onCreate.
     */
    final public static String BASICPACKAGEDEATILS = "basicpackagemaster";

    final public static String AppUSAGEMASTER = "appusagemaster";
    final public static String ACMDEMOCount = "democount";
    final public static String ACMACTUALCount = "actualcount";

    /**
     * Holds a single row that is seeded with only recdate set, so its other columns start as NULL.
     */
    final public static String USERPROMASTERTABLENAME = "userprofilemaster";
    final public static String USERNAME = "username";
    final public static String USEREMAIL = "useremail";
    final public static String USERPIN = "userpin";
    final public static String USEREMAILFORALERT = "useremailforalert";
    final public static String USERPINSENDStatus = "upsendstatus";

    /**
     * Activity entries put their free-text message in the profilename column, along with recdate.
     */
    public static final String ACTIVITIESLOGMASTER = "activitylogmaster";

    /**
     * Each row keeps its app names and package names as parallel comma-separated lists.
     * chkinprofilesuninstalledapp edits both lists in step.
     */
    public static final String SCHPROHISTABLENAME = "schprofilehistorymaster";

    final public static String Daywisecount = "daywisecount";

    /**
     * Refund rows are inserted with status 'live' and an expdate one month ahead. Queries here
     * look for 'live', 'start', 'success' and 'refund', and update rows to 'fail'.
     */
    public static final String REFUNDMASTER = "refundmaster";
    public static final String REFUNDCOINS = "coinsvalue";
    /**
     * Holds at most one row, with id 1, whose stime is an unpadded "hours:minutes" running total.
     */
    final static public String SUCCESSTIMEMASTER = "successtimemaster";
    final public static String SUCCESSTIMEMASTER_STIME = "stime";

    public static final String REFUNDorderid = "orderrefid";
    public static final String REFUNDrefid = "refundrefid";

    /**
     * Holds a single row whose amount is stored as text. onCreate seeds it with '0.00'.
     */
    public static final String WALLETMASTER = "walletmaster";
    public static final String WALLETLOGMASTER_TRANSTYPE = "transtype";
    public static final String WALLETLOGMASTER_DESC = "description";
    public static final String WALLETLOGMASTER_BALANCE = "balance";
    public static final String WALLERTREDEEMMASTER = "walletredeemmaster";
    public static final String WALLETLOGMASTER = "walletlogmaster";

    public static final String REDEEMID = "redeemid";
    public static final String REDEEMCODE = "redeemcode";
    public static final String REDEEMCODEType = "redeemcodetype";
    public static final String REDEEMamount = "redeemamount";
    public static final String REDEEMRetamount = "redeemretamount";
    public static final String REDEEMRemainamount = "redeemremainamount";

    /**
     * Holds a single row with no id column, seeded with a demo count of 2 and an actual count of
     * 0.
     */
    public static final String ATTEMPTCOUNTMASTER = "attemptcountmaster";

    /**
     * This is the same statement text that onCreate and onUpgrade build inline for the history
     * table.
     */
    private static final String SQL_CREATE_HISTORY = "CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY,package_name TEXT,name TEXT,date TEXT,is_system INTEGER,mobile INTEGER,timestamp INTEGER,duration INTEGER)";
    private static final String SQL_CREATE_IGNORE = "CREATE TABLE IF NOT EXISTS ignore (_id INTEGER PRIMARY KEY,package_name TEXT,created_time INTEGER)";
    private static final String SQL_DELETE_HISTORY = "DROP TABLE IF EXISTS ignore";
    private static final String SQL_DELETE_IGNORE = "DROP TABLE IF EXISTS ignore";

    // Database Version
    public static final int DATABASE_VERSION = 6;

    // Database Name
    private static final String DATABASE_NAME = "lantaLorNew.db";

    /**
     * This context is kept for the helper's lifetime. It is used for shared preferences, string
     * resources and notifications in the uninstall path.
     */
    Context dcontext;

    /**
     * The name argument is discarded in favour of DATABASE_NAME. The factory and version arguments
     * go straight to SQLiteOpenHelper.
     */
    public DbHandlerActivity(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version){
        super(context, DATABASE_NAME, factory, version);
        dcontext = context;
    }

    /**
     * SQLiteOpenHelper runs this once, when the database file is first created. Each seed insert
     * runs right after its own CREATE, so the single-row tables are never empty on a fresh
     * install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String newTableQueryschtime = "create table " +
                SUCCESSTIMEMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                SUCCESSTIMEMASTER_STIME+" TEXT,"+
                COLUMN_moddate+" DATETIME);";
        db.execSQL(newTableQueryschtime);

        String newTableQueryWallet = "create table " +
                WALLETMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                walletamount+" TEXT,"+
                COLUMN_moddate+" DATETIME,"+
                COLUMN_recdate+" DATETIME);";
        db.execSQL(newTableQueryWallet);

        // The amount is seeded as the text '0.00', so wallet_balance returns that string until the
        // wallet is first changed.
        String newTableQueryinsertWallet = "insert into "+WALLETMASTER+"("+walletamount+","+COLUMN_moddate+","+COLUMN_recdate+") " +
                "values('0.00',datetime(),datetime());";
        db.execSQL(newTableQueryinsertWallet);


        String strcreatewalletlogmaster = "create table " +
                WALLETLOGMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                walletamount+" TEXT,"+
                WALLETLOGMASTER_TRANSTYPE+" TEXT,"+
                WALLETLOGMASTER_DESC+" TEXT,"+
                WALLETLOGMASTER_BALANCE+" TEXT,"+
                BPACKAGETIMEDSSTATUS +" TEXT,"+
                COLUMN_recdate+" DATETIME);";
        db.execSQL(strcreatewalletlogmaster);


        String strcreatewalletredeemmaster = "create table " +
                WALLERTREDEEMMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                REDEEMID+" TEXT,"+
                walletamount+" TEXT,"+
                REDEEMamount+" TEXT,"+
                REDEEMRetamount+" TEXT,"+
                REDEEMRemainamount+" TEXT,"+
                REDEEMCODE+" TEXT,"+
                REDEEMCODEType+" TEXT,"+
                COLUMN_appbreakstatus+" TEXT,"+
                COLUMN_moddate+" DATETIME,"+
                COLUMN_recdate+" DATETIME);";
        db.execSQL(strcreatewalletredeemmaster);


        // This table has no id column. Readers and writers treat it as a single unkeyed row.
        String strcreatebasicpackagemaster = "create table " +
                BASICPACKAGEDEATILS +" ( "+
                BPACKAGETIME + " INTEGER,"+
                BPACKAGETIMEProgressval+" INTEGER,"+
                Daywisecount+" INTEGER,"+
                BPACKAGETIMEModDATE+" TEXT,"+
                FAILUREOPTIONSTATUS+" TEXT,"+
                BPACKAGETIMEDSSTATUS+" TEXT);";
        db.execSQL(strcreatebasicpackagemaster);

        // The date is formatted as dd/MM/yyyy in the default locale and concatenated straight into
        // the SQL. Most other dates in this helper use yyyy-MM-dd HH:mm.
        String sql = "insert into "+BASICPACKAGEDEATILS+"("+BPACKAGETIME+","+BPACKAGETIMEProgressval+","+Daywisecount+","+BPACKAGETIMEModDATE+","+FAILUREOPTIONSTATUS+","+BPACKAGETIMEDSSTATUS+") " +
                "values(40,4,0,'"+new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime())+"','nonactive','n');";
        db.execSQL(sql);

        String newTableQuery = "create table " +
                TABLE_NAME +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                COLUMN_balance+" INTEGER,"+
                COLUMN_moddate+" DATETIME,"+
                COLUMN_recdate+" DATETIME);";
        db.execSQL(newTableQuery);

        // On a fresh install this table includes the challenge and witness columns. An upgraded
        // install gets them instead from the ALTER statements in onUpgrade.
        String newTableQuery0 = "create table " +
                TABLENAME +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                COLUMN_appname+" TEXT,"+
                COLUMN_packagename+" TEXT,"+
                COLUMN_appbreaktime+" INTEGER,"+
                COLUMN_appbreakslot+" TEXT,"+
                COLUMN_appbreakCredits+" INTEGER,"+
                COLUMN_appbreakstatus+" TEXT, "+
                "orderid TEXT, "+
                "refundid TEXT, "+
                COLUMN_QBRefundStatus+" TEXT,"+
                COLUMN_actdate+" DATETIME,"+
                COLUMN_recdate+" DATETIME,"+
                COLUMN_bexpdate+" DATETIME,"+
                COLUMN_QBWalletbalance+" TEXT,"+
                COLUMN_QBBreaksuccessreturnvalue+" TEXT,"+
                COLUMN_QBBreakChallengename+" TEXT,"+
                COLUMN_QBBreakWitnessstatus+" TEXT);";
        db.execSQL(newTableQuery0);

        // Seeds the single coin-balance row with 0 so that update statements without a WHERE
        // clause have a row to change.
        String sql1 = "insert into "+TABLE_NAME+"("+COLUMN_balance+","+COLUMN_moddate+","+COLUMN_recdate+") " +
                "values(0,datetime(),datetime());";
        db.execSQL(sql1);

        String newTableQueryA5 = "create table " +
                QBProfTABLENAME +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                COLUMN_appname+" TEXT,"+
                COLUMN_packagename+" TEXT,"+
                COLUMN_appbreaktime +" INTEGER,"+
                COLUMN_QBProfTABLENAME+" INTEGER,"+
                COLUMN_appbreakslot+" TEXT,"+
                COLUMN_appbreakCredits+" INTEGER,"+
                COLUMN_appbreakstatus+" TEXT, "+
                COLUMN_recdate+" DATETIME,"+
                COLUMN_bexpdate+" DATETIME);";
        db.execSQL(newTableQueryA5);

        String newTableQuery5 = "create table " +
                SCHWKProfTABLENAME +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                SCHPNAME+ " TEXT,"+
                COLUMN_appname+" TEXT,"+
                COLUMN_packagename+" TEXT,"+
                SCH_DAYS+" TEXT,"+
                COLUMN_appbreakslot+" TEXT,"+
                COLUMN_appbreakCredits+" INTEGER,"+
                COLUMN_appbreakstatus+" TEXT, "+
                SCH_SDATE+" DATETIME,"+
                SCH_EDATE+" DATETIME);";
        db.execSQL(newTableQuery5);




        String newTableQuery1 = "create table " +
                SCHDetailsMASTERTABLENAME +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                SDPROFILEID+ " INTEGER,"+
                SCHPNAME+" TEXT,"+
                COLUMN_appname+" TEXT,"+
                COLUMN_packagename+" TEXT,"+
                SCH_SDATE+" DATETIME,"+
                SCH_EDATE+" DATETIME,"+
                COLUMN_appbreakstatus+" TEXT,"+
                COLUMN_appbreakCredits+" INTEGER,"+
                COLUMN_recdate+" DATETIME,"+
                COLUMN_actdate+" DATETIME);";
        db.execSQL(newTableQuery1);

        String newTableQuery4 = "create table " +
                SCHPROHISTABLENAME +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                SCHPNAME+ " TEXT,"+
                COLUMN_appname+" TEXT,"+
                COLUMN_packagename+" TEXT,"+
                SCH_DAYS+" TEXT,"+
                COLUMN_appbreakslot+" TEXT,"+
                COLUMN_appbreakCredits+" INTEGER,"+
                COLUMN_appbreakstatus+" TEXT, "+
                SCH_SDATE+" DATETIME,"+
                SCH_EDATE+" DATETIME,"+
                COLUMN_recdate+" DATETIME,"+
                COLUMN_actdate+" DATETIME);";
        db.execSQL(newTableQuery4);

        String newTableQuery2 = "create table " +
                USERPROMASTERTABLENAME +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                USERNAME+ " TEXT,"+
                USEREMAIL+" TEXT,"+
                USERPIN+" TEXT,"+
                USEREMAILFORALERT+" TEXT,"+
                USERPINSENDStatus+" TEXT,"+
                COLUMN_recdate+" DATETIME);";
        db.execSQL(newTableQuery2);

        // Seeds the single profile row with only a timestamp. getemailforalert returns null until
        // the alert email is set.
        db.execSQL("insert into "+USERPROMASTERTABLENAME+"("+COLUMN_recdate+") values(datetime());");

        String newTableQuery3 = "create table " +
                ACTIVITIESLOGMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                SCHPNAME+ " TEXT,"+
                COLUMN_appname+" TEXT,"+
                COLUMN_packagename+" TEXT,"+
                SCH_DAYS+" TEXT,"+
                COLUMN_appbreakslot+" TEXT,"+
                COLUMN_appbreakCredits+" INTEGER,"+
                COLUMN_appbreakstatus+" TEXT, "+
                SCH_SDATE+" DATETIME,"+
                SCH_EDATE+" DATETIME,"+
                USERPINSENDStatus+ " TEXT,"+
                COLUMN_recdate+" DATETIME);";
        db.execSQL(newTableQuery3);

        String newTableQueryQ3 = "create table " +
                COINSLOGMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                COINSLOGMASTER_CGETS+" INTEGER,"+
                COINSLOGMASTER_CSOURCE+" TEXT,"+
                COINSLOGMASTER_CBALANCE+" INTEGER,"+
                USERPINSENDStatus+" TEXT,"+
                COLUMN_recdate+" DATETIME);";
        db.execSQL(newTableQueryQ3);

        // Seeds the first coin-log entry: 0 coins gained, a fixed source text and a balance of
        // 100.
        String newTableQueryQ4 = "insert into "+COINSLOGMASTER+"("+COINSLOGMASTER_CGETS+","+COINSLOGMASTER_CSOURCE+","+COINSLOGMASTER_CBALANCE+","+COLUMN_recdate+") " +
                "values(0,'By Default coins',100,datetime());";
        db.execSQL(newTableQueryQ4);

        String newTableQueryQ5 = "create table " +
                CountLOGMASTER +" ( "+
                COLUMN_ID + " INTEGER PRIMARY KEY,"+
                AppsCount + " INTEGER,"+
                ProfilesCount + " INTEGER,"+
                timeslotscount + " INTEGER);";
        db.execSQL(newTableQueryQ5);

        // Seeds the default limits: 10 apps, 3 profiles and 3 time slots.
        String newTableQueryQ6 = "insert into "+CountLOGMASTER+"("+AppsCount+","+ProfilesCount+","+timeslotscount+") " +
                "values(10,3,3)";
        db.execSQL(newTableQueryQ6);


        String newTableQueryQ7 = "create table " +
                ACHCountGMASTER +" ( "+
                COLUMN_ID + " INTEGER PRIMARY KEY,"+
                ACHCount + " INTEGER);";
        db.execSQL(newTableQueryQ7);

        String insertQuery = "insert into "+ACHCountGMASTER+"("+ACHCount+") " +
                "values(0)";
        db.execSQL(insertQuery);


        String strCreateAppUsage = "CREATE TABLE " + AppUSAGEMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                COLUMN_appname+" TEXT,"+
                COLUMN_packagename+" TEXT,"+ USAGETIME+" INTEGER)";
        db.execSQL(strCreateAppUsage);


        String strCreaterefunc = "CREATE TABLE " + REFUNDMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                REFUNDCOINS+" INTEGER,"+
                COLUMN_packagename+" TEXT,"+ COLUMN_appbreakstatus+" TEXT,"+
                REFUNDorderid+" TEXT,"+
                REFUNDrefid+" TEXT,"+ COLUMN_recdate +" DATETIME,"+ SCH_EDATE +" DATETIME)";
        db.execSQL(strCreaterefunc);

        String newTableQueryQ8 = "create table " +
                FAILLOGFORCONTRACTUSER +" ( "+
                COLUMN_ID + " INTEGER PRIMARY KEY,"+
                SCHPNAME+ " TEXT,"+
                COLUMN_appname+" TEXT,"+
                COLUMN_packagename+" TEXT,"+
                SCH_DAYS+" TEXT,"+
                COLUMN_appbreakslot+" TEXT,"+
                COLUMN_appbreakCredits+" INTEGER,"+
                COLUMN_appbreakstatus+" TEXT, "+
                SCH_SDATE+" DATETIME,"+
                SCH_EDATE+" DATETIME,"+
                USERPINSENDStatus+" TEXT,"+
                COLUMN_recdate+" DATETIME);";
        db.execSQL(newTableQueryQ8);


        String newTableQueryQ9 = "create table " +
                CONTRACTMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                CONTRACTPNAME+" TEXT,"+
                CONTRACTPEMAIL+" TEXT,"+
                CONTRACTPADDRESS+" TEXT,"+
                CONTRACTPZIPCODE+" TEXT,"+
                CONTRACTPCOUNTRY+" TEXT,"+
                CONTRACTPPhone+" TEXT,"+
                CONTRACTPPhonemodule+" TEXT,"+
                CONTRACTPPRICEFORFAIL+" TEXT,"+
                CONTRACTPPRICEFORUNINSTALL+" TEXT,"+
                CONTRACTCANCELCHARGES+" TEXT,"+
                CONTRACTPCOINS+" TEXT,"+
                CONTRACTPSTATUS+" TEXT,"+
                CONTRACTPPERIOD+" TEXT,"+
                CONTRACTPATSLOTS+" TEXT,"+
                CONTRACTPAPPS+" TEXT,"+
                CONTRACTPAPPPNAMES+" TEXT,"+
                CONTRACTPDAILYCHECK+" TEXT,"+
                CONTRACTPEDATE+" TEXT,"+
                CONTRACTPBCYCLE+" TEXT);";
        db.execSQL(newTableQueryQ9);


        String strcreategracereport = "CREATE TABLE " + GRACELOGFORCONTRACTUSER +" ( "+
                COLUMN_ID + " INTEGER PRIMARY KEY,"+
                GRACEAPPNAME+" TEXT,"+
                GRACEPACKAGENAME+" TEXT,"+
                GRACEPERIODSDATE+" DATETIME,"+
                GRACEPERIODEDATE+" DATETIME,"+
                GRACEPERIODDATE+" DATETIME,"+
                COLUMN_appbreakstatus+" TEXT)";
        db.execSQL(strcreategracereport);


        String sqltimechange = "create table " +
                TCHANGELOGFORCONTRACTUSER +" ( "+
                COLUMN_ID + " INTEGER PRIMARY KEY,"+
                TCHANGETIME +" DATETIME,"+
                TCHANGEDATE +" DATETIME,"+
                TCHANGEDATASENDTOSERSTATUS+" TEXT,"+
                TCHANGEDATASENDTOSERUEMail+" TEXT,"+
                TCHANGEDATASENDTOSERBId+" TEXT);";
        db.execSQL(sqltimechange);

        String strcreateinapppackage = "create table " +
                TINAPPPACKAGEDEATILS +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                CPACKAGENAME+" TEXT,"+
                CPPRICE+" TEXT);";
        db.execSQL(strcreateinapppackage);

        String strcreateatmptcount = "create table " +
                ATTEMPTCOUNTMASTER +" ( "+
                ACMDEMOCount +" INTEGER ,"+
                ACMACTUALCount +" INTEGER);";
        db.execSQL(strcreateatmptcount);

        // Seeds 2 demo attempts and 0 actual attempts. updatedemoattemptcount and the actual-count
        // methods adjust these two values.
        String strsetdemovlaue = "insert into "+ATTEMPTCOUNTMASTER+"("+ACMDEMOCount+","+ACMACTUALCount+") " +
                "values(2,0);";
        db.execSQL(strsetdemovlaue);


        // Uses IF NOT EXISTS, the same statement as in onUpgrade, so running both paths cannot
        // fail on this table.
        String CHEATBLACKLIST = "CREATE TABLE IF NOT EXISTS ignore (_id INTEGER PRIMARY KEY," +
                "package_name TEXT," +
                "created_time INTEGER)";
        db.execSQL(CHEATBLACKLIST);

        String CHEATHISTORY = "CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY," +
                "package_name TEXT," +
                "name TEXT," +
                "date TEXT," +
                "is_system INTEGER," +
                "mobile INTEGER," +
                "timestamp INTEGER," +
                "duration INTEGER)";
        db.execSQL(CHEATHISTORY);
    }

    /**
     * Nothing is dropped here. Tables are created with IF NOT EXISTS, so a table that already
     * exists keeps its old columns. Only quickbreakmaster gains columns, through the ALTER
     * statements below. Tables that appear only in onCreate, such as coinsmaster or
     * contractmaster, are not created on this path.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        String newTableQueryschtime = "CREATE TABLE IF NOT EXISTS " +
                SUCCESSTIMEMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                SUCCESSTIMEMASTER_STIME+" TEXT,"+
                COLUMN_moddate+" DATETIME);";
        db.execSQL(newTableQueryschtime);

        String newTableQueryWallet = "CREATE TABLE IF NOT EXISTS " +
                WALLETMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                walletamount+" TEXT,"+
                COLUMN_moddate+" DATETIME,"+
                COLUMN_recdate+" DATETIME);";
        db.execSQL(newTableQueryWallet);

        String strcreatewalletredeemmaster = "CREATE TABLE IF NOT EXISTS " +
                WALLERTREDEEMMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                REDEEMID+" TEXT,"+
                walletamount+" TEXT,"+
                REDEEMamount+" TEXT,"+
                REDEEMRetamount+" TEXT,"+
                REDEEMRemainamount+" TEXT,"+
                REDEEMCODE+" TEXT,"+
                REDEEMCODEType+" TEXT,"+
                COLUMN_appbreakstatus+" TEXT,"+
                COLUMN_moddate+" DATETIME,"+
                COLUMN_recdate+" DATETIME);";
        db.execSQL(strcreatewalletredeemmaster);

        String strcreatewalletlogmaster = "CREATE TABLE IF NOT EXISTS " +
                WALLETLOGMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                walletamount+" TEXT,"+
                WALLETLOGMASTER_TRANSTYPE+" TEXT,"+
                WALLETLOGMASTER_DESC+" TEXT,"+
                WALLETLOGMASTER_BALANCE+" TEXT,"+
                BPACKAGETIMEDSSTATUS +" TEXT,"+
                COLUMN_recdate+" DATETIME);";
        db.execSQL(strcreatewalletlogmaster);

        String strcreatebasicpackagemaster = "CREATE TABLE IF NOT EXISTS " +
                BASICPACKAGEDEATILS +" ( "+
                BPACKAGETIME + " INTEGER,"+
                BPACKAGETIMEProgressval+" INTEGER,"+
                Daywisecount+" INTEGER,"+
                BPACKAGETIMEModDATE+" TEXT,"+
                FAILUREOPTIONSTATUS+" TEXT,"+
                BPACKAGETIMEDSSTATUS+" TEXT);";
        db.execSQL(strcreatebasicpackagemaster);

        String CHEATBLACKLIST = "CREATE TABLE IF NOT EXISTS ignore (_id INTEGER PRIMARY KEY," +
                "package_name TEXT," +
                "created_time INTEGER)";
        db.execSQL(CHEATBLACKLIST);

        String CHEATHISTORY = "CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY," +
                "package_name TEXT," +
                "name TEXT," +
                "date TEXT," +
                "is_system INTEGER," +
                "mobile INTEGER," +
                "timestamp INTEGER," +
                "duration INTEGER)";
        db.execSQL(CHEATHISTORY);

        // The wallet seed row is added only when upgrading to exactly version 5. For any other
        // target, a newly created walletmaster stays empty, and wallet_balance returns "0" for it.
        if(newVersion == 5){
            String newTableQueryinsertWallet = "insert into "+WALLETMASTER+"("+walletamount+","+COLUMN_moddate+","+COLUMN_recdate+") " +
                    "values('0.00',datetime(),datetime());";
            db.execSQL(newTableQueryinsertWallet);
        }

        // This upgrade layout has no challenge or witness columns. They are added by the second
        // ALTER pair below.
        String newTableQuery0 = "CREATE TABLE IF NOT EXISTS " +
                TABLENAME +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                COLUMN_appname+" TEXT,"+
                COLUMN_packagename+" TEXT,"+
                COLUMN_appbreaktime+" INTEGER,"+
                COLUMN_appbreakslot+" TEXT,"+
                COLUMN_appbreakCredits+" INTEGER,"+
                COLUMN_appbreakstatus+" TEXT, "+
                "orderid TEXT, "+
                "refundid TEXT, "+
                COLUMN_QBRefundStatus+" TEXT,"+
                COLUMN_actdate+" DATETIME,"+
                COLUMN_recdate+" DATETIME,"+
                COLUMN_bexpdate+" DATETIME,"+
                COLUMN_QBWalletbalance+" TEXT,"+
                COLUMN_QBBreaksuccessreturnvalue+" TEXT);";
        db.execSQL(newTableQuery0);

        // Columns may already exist; the resulting errors are ignored
        try {
            // Both statements share one try block. If the first ALTER fails because its column
            // already exists, the second one is skipped too, so each pair only works when its
            // columns were always added together.
            db.execSQL("ALTER TABLE "+TABLENAME+" ADD COLUMN walletbalance TEXT");
            db.execSQL("ALTER TABLE "+TABLENAME+" ADD COLUMN refundvalue TEXT");
        }catch (SQLiteException e){

        }

        try {
            db.execSQL("ALTER TABLE "+TABLENAME+" ADD COLUMN challenge TEXT");
            db.execSQL("ALTER TABLE "+TABLENAME+" ADD COLUMN witness TEXT");
        }catch (SQLiteException e){

        }
    }

    /**
     * Adds an "H:M" duration to the stored running total. With 3:45 stored and 1:30 as input,
     * totalminutes is 75, newminutes is 15 and newhours is 3+1+1, giving "5:15". Minutes are not
     * zero-padded, so 5 minutes is stored as "5:5". Input without a colon, or with non-numeric
     * parts, throws before any database work.
     */
    public void updatesuccesstime(String inputsuccesstime, String currentdatetime){
        String[] parts = inputsuccesstime.split(":");

        int inputhours = Integer.parseInt(parts[0]);
        int inputminutes = Integer.parseInt(parts[1]);
        int[] inputtime = new int[]{inputhours,inputminutes};

        // Creates the table first so that the select below cannot fail on an install whose schema
        // lacks successtimemaster.
        SQLiteDatabase dba2 = this.getReadableDatabase();
        String strcreateschtime = "CREATE TABLE IF NOT EXISTS " +
                SUCCESSTIMEMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                SUCCESSTIMEMASTER_STIME +" TEXT,"+
                COLUMN_moddate+" DATETIME);";
        dba2.execSQL(strcreateschtime);
        dba2.close();

        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery("select "+SUCCESSTIMEMASTER_STIME+" from "+DbHandlerActivity.SUCCESSTIMEMASTER,null);
        String tme = "";
        if (c.moveToFirst())
        {
            c.moveToFirst();
            tme = c.getString(c.getColumnIndex(SUCCESSTIMEMASTER_STIME));
        }

        c.close();
        dba.close();

        String strupdatestimemaster = "";
        Object[] bindArgs;

        // This is a reference comparison. tme is still the "" literal only when no row was read,
        // so a stored row always takes the update path.
        if(tme != ""){
            String[] storedparts = tme.split(":");

            int hours = Integer.parseInt(storedparts[0]);
            int storedminutes = Integer.parseInt(storedparts[1]);
            int addminutes = inputtime[1];
            int totalminutes = storedminutes+addminutes;
            int newminutes = totalminutes%60;
            int newhours = hours+inputtime[0]+(totalminutes/60);

            tme = newhours+":"+newminutes;

            // There is no WHERE clause, so the single stored row, or every row if there were more,
            // gets the new total.
            strupdatestimemaster = "update "+DbHandlerActivity.SUCCESSTIMEMASTER+" set "+SUCCESSTIMEMASTER_STIME+"=?, "+
                    COLUMN_moddate+"=datetime()";
            bindArgs = new Object[]{tme};
        }else{
            // The positional values follow the column order id, stime, moddate, and fix the row's
            // id at 1. The input string is stored exactly as given.
            strupdatestimemaster = "insert into "+DbHandlerActivity.SUCCESSTIMEMASTER+" values(1,?,datetime());";
            bindArgs = new Object[]{inputsuccesstime};
        }

        Log.i("updatesuccesstime",strupdatestimemaster);
        SQLiteDatabase db1 = this.getReadableDatabase();
        db1.execSQL(strupdatestimemaster, bindArgs);
        db1.close();
    }

    /**
     * Returns the stored "H:M" total, or "0:0" when no row exists yet. Like the stored value, the
     * result is not zero-padded.
     */
    public String getsuccesstime(){
        SQLiteDatabase dba2 = this.getReadableDatabase();
        String strcreateschtime = "CREATE TABLE IF NOT EXISTS " +
                SUCCESSTIMEMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                SUCCESSTIMEMASTER_STIME +" TEXT,"+
                COLUMN_moddate+" DATETIME);";
        dba2.execSQL(strcreateschtime);
        dba2.close();

        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery("select "+SUCCESSTIMEMASTER_STIME+" from "+DbHandlerActivity.SUCCESSTIMEMASTER,null);
        String tme = "";
        if (c.moveToFirst())
        {
            c.moveToFirst();
            tme = c.getString(c.getColumnIndex(SUCCESSTIMEMASTER_STIME));
        }else{
            tme = "0:0";
        }

        c.close();
        dba.close();

        return tme;
    }


    /**
     * transtypeamount goes into the amount column and the amount argument goes into the balance
     * column. Every entry starts with sendstatus 'N'. This method closes the shared database when
     * it finishes.
     */
    public void insertwalletlog(String transtypeamount,String transtype,String description,String amount,String currentdatetime){
        SQLiteDatabase dba2d = this.getReadableDatabase();
        String strcreatewalletlogmaster = "CREATE TABLE IF NOT EXISTS " +
                WALLETLOGMASTER +" ( "+
                COLUMN_ID+ " INTEGER PRIMARY KEY,"+
                walletamount +" TEXT,"+
                WALLETLOGMASTER_TRANSTYPE+" TEXT,"+
                WALLETLOGMASTER_DESC+" TEXT,"+
                WALLETLOGMASTER_BALANCE+" TEXT,"+
                BPACKAGETIMEDSSTATUS+" TEXT,"+
                COLUMN_recdate+" DATETIME);";
        dba2d.execSQL(strcreatewalletlogmaster);


        String strinsertwalletlog = "insert into "+DbHandlerActivity.WALLETLOGMASTER+" " +
                "(amount,transtype,description,balance,sendstatus,recdate) values(?,?,?,?,'N',?);";

        dba2d.execSQL(strinsertwalletlog, new Object[]{transtypeamount, transtype, description, amount, currentdatetime});
        dba2d.close();
    }

    /**
     * Reads the demo count from the first row, or returns 0 if the table is empty.
     */
    public Integer demoattemptcount(){
        Integer democount = 0;
        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery(" select "+ACMDEMOCount+" from "+ATTEMPTCOUNTMASTER,null);
        if (c.moveToFirst())
        {
            c.moveToFirst();
            democount = c.getInt(c.getColumnIndex(ACMDEMOCount));
        }
        c.close();
        dba.close();
        return democount;
    }

    public Integer actualattemptcount(){
        Integer actualcount = 0;
        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery(" select "+ACMACTUALCount+" from "+ATTEMPTCOUNTMASTER,null);
        if (c.moveToFirst())
        {
            c.moveToFirst();
            actualcount = c.getInt(c.getColumnIndex(ACMACTUALCount));
        }
        c.close();
        dba.close();
        return actualcount;
    }

    /**
     * The count is concatenated into the SQL. With no WHERE clause, the change applies to the
     * single seeded row.
     */
    public void increaseactualattemptcount(Integer cnt){
        SQLiteDatabase dba = this.getReadableDatabase();
        String strcase = "update  "+DbHandlerActivity.ATTEMPTCOUNTMASTER+" " +
                "set "+DbHandlerActivity.ACMACTUALCount+"="+DbHandlerActivity.ACMACTUALCount+"+"+cnt;
        Log.i("attemptcout",strcase);
        dba.execSQL(strcase);
        dba.close();
    }

    /**
     * Subtracts cnt with no lower bound, so the actual count can go below zero.
     */
    public void updateactualattemptcount(Integer cnt){
        SQLiteDatabase dba = this.getReadableDatabase();
        String strcase = "update  "+DbHandlerActivity.ATTEMPTCOUNTMASTER+" " +
                "set "+DbHandlerActivity.ACMACTUALCount+"="+DbHandlerActivity.ACMACTUALCount+"-"+cnt;
        Log.i("attemptcout",strcase);
        dba.execSQL(strcase);
        dba.close();
    }

    /**
     * Subtracts from the demo count, which is seeded at 2. Nothing stops it from going negative.
     */
    public void updatedemoattemptcount(Integer cnt){
        SQLiteDatabase dba = this.getReadableDatabase();
        String strcase = "update  "+DbHandlerActivity.ATTEMPTCOUNTMASTER+" " +
                "set "+DbHandlerActivity.ACMDEMOCount+"="+DbHandlerActivity.ACMDEMOCount+"-"+cnt;
        Log.i("attemptcout",strcase);
        dba.execSQL(strcase);
        dba.close();
    }



    /**
     * Returns the first row's balance, or 0 when the table has no row. The coin-credit methods
     * call this after their update to get the balance they log.
     */
    public Integer coins_available(){
        Integer balance = 0;
        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery(" select "+COLUMN_balance+" from "+ DbHandlerActivity.TABLE_NAME,null);
        if (c.moveToFirst())
        {
            c.moveToFirst();
            balance = c.getInt(c.getColumnIndex(COLUMN_balance));
        }


        c.close();
        dba.close();

        return balance;

    }

    /**
     * Returns the amount text exactly as stored, for example '0.00' after seeding. It returns "0"
     * only when walletmaster has no row.
     */
    public String wallet_balance(){
        String balance = "";
        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery(" select "+walletamount+" from "+ DbHandlerActivity.WALLETMASTER,null);
        if (c.moveToFirst())
        {
            c.moveToFirst();
            balance = c.getString(c.getColumnIndex(walletamount));
        }else{
            balance = "0";
        }

        c.close();
        dba.close();

        return balance;

    }

    /**
     * Takes the newest 'success' refund by descending id and joins its order and refund ids with
     * "###". For order A1 and refund R9 the result is "A1###R9". It returns "" when there is no
     * such refund.
     */
    public String Retlastnotclaimrefundstatus(){
        String rs = "";
        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor cd = dba.rawQuery(" select "+REFUNDrefid+","+REFUNDorderid+" from "+REFUNDMASTER+" " +
                "where "+COLUMN_appbreakstatus+"='"+"success"+"' order by id desc",null);
        if (cd.moveToFirst())
        {
            cd.moveToFirst();
            rs = cd.getString(cd.getColumnIndex(REFUNDorderid))+"###"+cd.getString(cd.getColumnIndex(REFUNDrefid));
        }
        cd.close();
        dba.close();

        return rs;
    }

    /**
     * Returns the status of the first refund row matching both ids, or "" when none matches.
     */
    public String refundreq_status(String orderid,String refundid){
        String rs = "";
        SQLiteDatabase dba = this.getReadableDatabase();
        String strSQl = " select "+COLUMN_appbreakstatus+" from "+REFUNDMASTER+" " +
                "where "+REFUNDorderid+"=? and "+REFUNDrefid+"=?";
        Cursor cd = dba.rawQuery(strSQl,new String[]{orderid, refundid});
        if (cd.moveToFirst())
        {
            cd.moveToFirst();
            rs = cd.getString(cd.getColumnIndex(COLUMN_appbreakstatus));
        }

        Log.i("efundstaa",strSQl+"_"+rs);
        cd.close();
        dba.close();

        return rs;
    }

    /**
     * Returns the package name of a 'refund' row for these ids whose expdate is still in the
     * future. Because insertrefuncdmaster sets expdate one month after insertion, only rows within
     * that month qualify. The current time is concatenated in yyyy-MM-dd HH:mm, which SQLite's
     * datetime() accepts.
     */
    public String RetSuccessrefunddetailswith30dyschk(String orderid,String refundid){
        String selectpackagename = "";
        SQLiteDatabase dba = this.getReadableDatabase();
        String str = "select * from "+ REFUNDMASTER+" where datetime("+ SCH_EDATE+")>datetime('"+
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime())+"') and " +
                ""+COLUMN_appbreakstatus+"='"+"refund"+"' and "+REFUNDorderid+"=? and "+REFUNDrefid+"=?";
        Cursor c = dba.rawQuery(str,new String[]{orderid, refundid});
        if (c.moveToFirst())
        {
            c.moveToFirst();
            selectpackagename = c.getString(c.getColumnIndex(COLUMN_packagename));
        }

        Log.i("efundstaa",str+"_"+selectpackagename);

        c.close();
        dba.close();

        return selectpackagename;
    }

    /**
     * Shortens balances above 999 with a unit letter and always adds a leading space. Examples:
     * 1500 gives exp 1 and "1.50K", which becomes " 1.5K". 2000 gives "2.00K", which becomes "
     * 2K". 999 stays " 999". Locale.ENGLISH fixes the decimal point as ".", which the string
     * checks below depend on.
     */
    public String availablecoins_kformat(){
        String rturnstring = "";
        Integer balance = 0;
        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery(" select "+COLUMN_balance+" from "+ DbHandlerActivity.TABLE_NAME,null);
        if (c.moveToFirst())
        {
            c.moveToFirst();
            balance = c.getInt(c.getColumnIndex(COLUMN_balance));
        }


        c.close();
        dba.close();
        if(balance>999){
            // exp is the power of 1000 below the balance: 1 for thousands and 2 for millions. The
            // exp-1 index then picks K, M, and so on.
            int exp = (int) (Math.log(balance) / Math.log(1000));

            int mil = balance/1000;
            rturnstring = String.format(Locale.ENGLISH, "%.2f%c", balance / Math.pow(1000, exp), "KMGTPE".charAt(exp-1));
            // A whole value loses its decimals first, so the "." checks below only see values that
            // still have a fraction.
            if(rturnstring.contains(".00")){
                rturnstring = rturnstring.replace(".00","");
            }
            if(rturnstring.contains(".")){
                // Only one trailing zero before the unit letter is trimmed, so "1.50M" becomes
                // "1.5M". A K value never reaches the checks for the other letters.
                if(rturnstring.contains("0K")){
                    rturnstring = rturnstring.replace("0K","K");
                }else {
                    if(rturnstring.contains("0M")){
                        rturnstring = rturnstring.replace("0M","M");
                    }if(rturnstring.contains("0G")){
                        rturnstring = rturnstring.replace("0G","G");
                    }if(rturnstring.contains("0T")){
                        rturnstring = rturnstring.replace("0T","T");
                    }if(rturnstring.contains("0P")){
                        rturnstring = rturnstring.replace("0P","P");
                    }if(rturnstring.contains("0E")){
                        rturnstring = rturnstring.replace("0E","E");
                    }
                }
            }

            rturnstring = " "+rturnstring;
        }else{
            rturnstring  = " "+balance;
        }

        return rturnstring;
    }

    /**
     * Counts quick-break rows whose status is exactly 'Live'.
     */
    public Integer QuickBreakapp_count(){
        Integer livecount = 0;
        SQLiteDatabase dba = this.getReadableDatabase();
        String str = "select * from "+ DbHandlerActivity.TABLENAME+" where "+
                COLUMN_appbreakstatus+"='"+"Live"+"'";
        Cursor c = dba.rawQuery(str,null);
        livecount = c.getCount();
        c.close();
        dba.close();
        return livecount;
    }

    /**
     * Returns the expiry of the first live quick break, or "" when none is live.
     */
    public String QuickBreakapp_exdate(){
        String expdate = "";
        SQLiteDatabase dba = this.getReadableDatabase();
        String str = "select "+ COLUMN_bexpdate+" from "+ DbHandlerActivity.TABLENAME+" where "+
                COLUMN_appbreakstatus+"='"+"Live"+"'";
        Cursor c = dba.rawQuery(str,null);
        if (c.moveToFirst())
        {
            c.moveToFirst();
            expdate = c.getString(c.getColumnIndex(COLUMN_bexpdate));
        }

        c.close();
        dba.close();

        return expdate;
    }

    /**
     * Joins the package names of 'fail' breaks whose recdate and bexpdate text exactly equal the
     * arguments. Two rows for a and b give "a,b", and no rows give "".
     */
    public String RetQB_Failappnames(String startdate,String enddate){
        String appnames = "";
        SQLiteDatabase dba = this.getReadableDatabase();
        String str = "select "+ COLUMN_packagename+" from "+ DbHandlerActivity.TABLENAME+" where "+
                COLUMN_appbreakstatus+"='"+"fail"+"' and "+COLUMN_recdate+"=? and "+COLUMN_bexpdate+"=?";
        Cursor c = dba.rawQuery(str,new String[]{startdate, enddate});

        if (c.moveToFirst())
        {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // After the first assignment, appnames refers to a cursor string rather than the
                // "" literal, so every later row takes the comma branch.
                if(appnames!=""){
                    appnames = appnames+","+c.getString(c.getColumnIndex(COLUMN_packagename));
                }else{
                    appnames = c.getString(c.getColumnIndex(COLUMN_packagename));
                }
                c.moveToNext();
            }
        }

        c.close();
        dba.close();
        return appnames;
    }

    /**
     * Works like RetQB_Failappnames, but collects breaks still marked 'Live' for the given dates.
     */
    public String RetQB_Successappnames(String startdate, String enddate){
        String appnames = "";
        SQLiteDatabase dba = this.getReadableDatabase();
        String str = "select "+ COLUMN_packagename+" from "+ DbHandlerActivity.TABLENAME+" where "+
                COLUMN_appbreakstatus+"='"+"Live"+"' and "+COLUMN_recdate+"=? and "+COLUMN_bexpdate+"=?";
        Cursor c = dba.rawQuery(str,new String[]{startdate, enddate});

        if (c.moveToFirst())
        {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                if(appnames!=""){
                    appnames = appnames+","+c.getString(c.getColumnIndex(COLUMN_packagename));
                }else{
                    appnames = c.getString(c.getColumnIndex(COLUMN_packagename));
                }
                c.moveToNext();
            }
        }

        c.close();
        dba.close();
        return appnames;
    }

    /**
     * Acts only when the removed package has a live quick break. In that case it fails that break,
     * fails every other live break and every live refund, logs the event, removes the package's
     * profile, and may debit the wallet log. It then resets all quick-break profiles, fails the
     * challenge and notifies the user. With no live break, it only runs the count and closes the
     * database.
     */
    public void chkinqbuninstalledapp(String pname){
        Integer livecount = 0;

        String str = "select "+ COLUMN_packagename+" from "+ DbHandlerActivity.TABLENAME+" where "+
                COLUMN_appbreakstatus+"='"+"Live"+"' and "+COLUMN_packagename+"=?";
        // The writable handle is opened before the count because the same handle carries the
        // updates that follow.
        SQLiteDatabase dba = this.getWritableDatabase();
        Cursor c = dba.rawQuery(str,new String[]{pname.trim()});
        livecount = c.getCount();
        c.close();

        if(livecount >0){
            SharedPreferences sharedpref = dcontext.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);

            // The refund value is the stored currency symbol plus " 0.00". With "$" stored it is
            // "$ 0.00", and with nothing stored it is " 0.00".
            String refundvalue = sharedpref.getString("strsymbol","") + " " + "0.00";
            String currentdatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime());

            // This update must run before the 'failbyus' update below, because that one catches
            // every break still 'Live'. Reversing the order would mark the removed app's break
            // 'failbyus' too.
            String strfailbreak = "update "+DbHandlerActivity.TABLENAME+" " +
                    "set "+COLUMN_appbreakstatus+"='"+"fail"+"', "+COLUMN_actdate+"=?,"+COLUMN_QBBreaksuccessreturnvalue+"=?" +
                    "  where "+COLUMN_appbreakstatus+"='"+"Live"+"' and "+COLUMN_packagename+"=?";
            dba.execSQL(strfailbreak, new Object[]{currentdatetime, refundvalue, pname.trim()});

            // refundmaster uses the lowercase status 'live', while quickbreakmaster uses 'Live'.
            // The two comparisons are not interchangeable.
            String strfailrefunds = "update "+DbHandlerActivity.REFUNDMASTER+" set "+DbHandlerActivity.COLUMN_appbreakstatus+"='"+"fail"+"' where " +
                    ""+COLUMN_appbreakstatus+"='"+"live"+"'";
            dba.execSQL(strfailrefunds);

            // At this point the uninstalled app's break is already 'fail', so 'failbyus' lands
            // only on the other live breaks.
            String strfailotherbreaks = "update "+DbHandlerActivity.TABLENAME+" " +
                    "set "+COLUMN_appbreakstatus+"='"+"failbyus"+"', "+COLUMN_actdate+"=?,"+COLUMN_QBBreaksuccessreturnvalue+"=?" +
                    " where "+COLUMN_appbreakstatus+"='"+"Live"+"'";
            dba.execSQL(strfailotherbreaks, new Object[]{currentdatetime, refundvalue});

            String strfactivitylog3 = "insert into "+DbHandlerActivity.ACTIVITIESLOGMASTER+" (profilename,recdate) values(?,datetime());";
            dba.execSQL(strfactivitylog3, new Object[]{pname.trim()+" Uninstalled App Quick Break"});

            String strdeleteprofile = "delete from "+DbHandlerActivity.QBProfTABLENAME+" where "+DbHandlerActivity.COLUMN_packagename+"=?";
            dba.execSQL(strdeleteprofile, new Object[]{pname.trim()});

            String packagevalue = sharedpref.getString("Lastbroughtpackagevalue", "");
            if(!TextUtils.isEmpty(packagevalue)){
                // The current wallet text goes into the log's balance column. Nothing here changes
                // walletmaster itself.
                String balanme = wallet_balance();
                insertwalletlog(packagevalue,dcontext.getString(R.string.strwalletlogdebit),dcontext.getString(R.string.strwalletlogbfail),balanme,currentdatetime);
                // Clearing the stored value means a later uninstall does not write a second debit
                // entry for the same purchase.
                sharedpref.edit().putString("Lastbroughtpackagevalue","").apply();
                // Both helpers close this helper's shared database, so it is opened again.
                dba = this.getWritableDatabase();
            }


            String strresetprofiles = "update "+DbHandlerActivity.QBProfTABLENAME+" set "+DbHandlerActivity.COLUMN_appbreakstatus+"='"+"Start"+"'";
            dba.execSQL(strresetprofiles);
            // A challenge break fails with its challenge, as when the break is given up.
            AskpinforbreakActivity.failchallenge(dcontext, pname.trim());
            sendpushtouser("");
        }

        dba.close();
    }

    /**
     * Builds and posts the quick-break notification. The comparison is by reference, so the ""
     * literal passed from chkinqbuninstalledapp selects the default message. Any other string gets
     * the app-failure suffix appended.
     */
    public void sendpushtouser(String message){
        String messagepush = "";
        if(message!=""){
            messagepush = message+dcontext.getString(R.string.strQBreakFAPpMsg);
        }else{
            messagepush = dcontext.getString(R.string.strnotificationBFMessage);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(dcontext)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(dcontext.getString(R.string.strnotificationTitle))
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentText(messagepush);

        // Tapping the notification opens MainActivity. QuickbreakActivity's declared parent chain
        // is placed beneath it as the back stack.
        Intent intent = new Intent(dcontext, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(dcontext);
        stackBuilder.addParentStack(QuickbreakActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent;

        // FLAG_IMMUTABLE is available from API 23. Earlier versions get only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }else{
            resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) dcontext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O. Creating the same channel id again on
        // each call does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "iFmchannel01";// The id of the channel.
            CharSequence name = "lantaLor";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,name, importance);
            builder.setChannelId(CHANNEL_ID);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The fixed id 1 means each new notification replaces the one still shown.
        notificationManager.notify(1, builder.build());

    }

    /**
     * Marks the package's live scheduled rows as 'uninstall' and logs it, but only if any exist.
     * Its weekly profile rows are deleted regardless. Then, in each live history row that lists
     * it, the package is removed from the package list and the app at the same index is removed
     * from the app list. This assumes the two comma lists are the same length and in the same
     * order.
     */
    public void chkinprofilesuninstalledapp(String pname){
        Integer livecount = 0;

        String str = "select "+ SCHPNAME+" from "+ DbHandlerActivity.SCHDetailsMASTERTABLENAME+" where "+
                COLUMN_packagename+"=? and "+COLUMN_appbreakstatus+"='"+"Live"+"'";
        SQLiteDatabase dba = this.getWritableDatabase();
        Cursor c = dba.rawQuery(str,new String[]{pname});
        livecount = c.getCount();
        c.close();


        if(livecount >0){
            String schedulerstatechange = "update "+DbHandlerActivity.SCHDetailsMASTERTABLENAME+" " +
                    "set "+COLUMN_appbreakstatus+"='"+"uninstall"+"' where "+COLUMN_packagename+"=? and "+COLUMN_appbreakstatus+"='"+"Live"+"'";
            dba.execSQL(schedulerstatechange, new Object[]{pname});

            String strfactivitylog3 = "insert into "+DbHandlerActivity.ACTIVITIESLOGMASTER+" (profilename,recdate) values(?,datetime());";
            dba.execSQL(strfactivitylog3, new Object[]{pname.trim()+" Uninstalled App From Profile"});
        }

        String strdeleteprofile = "delete from "+DbHandlerActivity.SCHWKProfTABLENAME+" where "+DbHandlerActivity.COLUMN_packagename+"=?";
        dba.execSQL(strdeleteprofile, new Object[]{pname});


        String strhistory = "select * from "+ DbHandlerActivity.SCHPROHISTABLENAME+" where "+
                COLUMN_appbreakstatus+"='"+"Live"+"' and "+COLUMN_packagename+" LIKE ?";
        Cursor historycursor = dba.rawQuery(strhistory,new String[]{"%"+pname+"%"});

        if (historycursor.moveToFirst())
        {
            historycursor.moveToFirst();
            while (!historycursor.isAfterLast()) {
                String appname = historycursor.getString(historycursor.getColumnIndex(COLUMN_appname));
                String packagename = historycursor.getString(historycursor.getColumnIndex(COLUMN_packagename));
                int id = historycursor.getInt(historycursor.getColumnIndex(COLUMN_ID));

                String[] appnames = appname.split(",");
                String[] packagenames = packagename.split(",");
                // For packages "com.a,com.b", app names "Maps,Mail" and pname "com.b", the
                // position is 1. The row is rewritten as "com.a" and "Maps".
                int positon = Arrays.asList(packagenames).indexOf(pname);
                // LIKE also matches rows that only contain a longer package name
                if (positon < 0) {
                    historycursor.moveToNext();
                    continue;
                }
                String apname = "";
                String pkname = "";

                List<String> packagelist = new ArrayList<String>(Arrays.asList(packagenames));
                packagelist.remove(positon);
                for (Object s : packagelist) {
                    if (TextUtils.isEmpty(pkname))
                        pkname = s.toString();
                    else
                        pkname += "," + s.toString();
                }

                List<String> applist = new ArrayList<String>(Arrays.asList(appnames));
                applist.remove(positon);
                for (Object s : applist) {
                    if (TextUtils.isEmpty(apname))
                        apname = s.toString();
                    else
                        apname += "," + s.toString();
                }

                // The row is updated through the same shared database while the cursor is still
                // open. If the lists become empty, empty strings are stored.
                updateschprofhistory(apname, pkname, id);
                historycursor.moveToNext();
            }
        }
        historycursor.close();
        dba.close();
    }

    /**
     * Overwrites both list columns of one history row. The integer id is concatenated into the
     * WHERE clause, and the two lists are bound.
     */
    private void updateschprofhistory(String appname, String packagename, int id) {
        SQLiteDatabase dbahhistory = this.getWritableDatabase();
        String schedulerstatechange = "update "+DbHandlerActivity.SCHPROHISTABLENAME+" " +
                "set "+COLUMN_appname+"=?, "+COLUMN_packagename+"=? where "+COLUMN_ID+"="+id+"";
        dbahhistory.execSQL(schedulerstatechange, new Object[]{appname, packagename});
        // Not closed here: the caller's cursor and handle are on this same database, and the
        // caller closes it.
    }

    /**
     * Collects distinct package names whose status is 'Fail' (capitalised) for this profile. Their
     * start must be at or after startdate, their end at or before enddate, and their recdate must
     * equal the given text exactly. The names are joined with commas.
     */
    public String RetSCH_Failappnames(String startdate,String enddate,String pname,String recdate){
        String appnames =  "";
        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery("select DISTINCT("+COLUMN_packagename+") from "+ DbHandlerActivity.SCHDetailsMASTERTABLENAME+" where "+
                COLUMN_appbreakstatus+"='"+"Fail"+"' and "+SCHPNAME+"=? and datetime("+SCH_SDATE+")>=datetime(?) and datetime("+SCH_EDATE+")<=datetime(?) and "+COLUMN_recdate+"=?",
                new String[]{pname, startdate, enddate, recdate});
        if (c.moveToFirst())
        {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                if(appnames!=""){
                    appnames = appnames+","+c.getString(c.getColumnIndex(COLUMN_packagename));
                }else{
                    appnames = c.getString(c.getColumnIndex(COLUMN_packagename));
                }
                c.moveToNext();
            }
        }

        c.close();
        dba.close();
        return appnames;
    }

    /**
     * Uses the same filters and joining as RetSCH_Failappnames, but for rows still 'Live'.
     */
    public String RetSCH_Successappnames(String startdate,String enddate,String pname,String recdate){
        String appnames =  "";
        SQLiteDatabase dba = this.getReadableDatabase();
        String str = "select DISTINCT("+COLUMN_packagename+") from "+ DbHandlerActivity.SCHDetailsMASTERTABLENAME+" where "+
                COLUMN_appbreakstatus+"='"+"Live"+"' and "+SCHPNAME+"=? and datetime("+SCH_SDATE+")>=datetime(?) and datetime("+SCH_EDATE+")<=datetime(?) and "+COLUMN_recdate+"=?";
        Log.i("Successddstatus",str);
        Cursor c = dba.rawQuery(str,new String[]{pname, startdate, enddate, recdate});
        if (c.moveToFirst())
        {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                if(appnames!=""){
                    appnames = appnames+","+c.getString(c.getColumnIndex(COLUMN_packagename));
                }else{
                    appnames = c.getString(c.getColumnIndex(COLUMN_packagename));
                }
                c.moveToNext();
            }
        }

        c.close();
        dba.close();
        return appnames;
    }

    /**
     * Returns the recdate of the first live history row with exactly this profile name, start text
     * and end text, or "" when none matches.
     */
    public String RetSCH_prorecdate(String startdate,String enddate,String pname){
        String recdate =  "";
        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery("select "+ COLUMN_recdate+" from "+ DbHandlerActivity.SCHPROHISTABLENAME+" where "+
                COLUMN_appbreakstatus+"='"+"Live"+"' and "+SCHPNAME+"=? and "+SCH_SDATE+"=? and "+SCH_EDATE+"=?",
                new String[]{pname, startdate, enddate});
        if (c.moveToFirst())
        {
            c.moveToFirst();
            recdate = c.getString(c.getColumnIndex(COLUMN_recdate));
        }
        c.close();
        dba.close();
        return recdate;
    }


    /**
     * Returns the app limit from the single limits row, which is 10 after seeding, or 0 if the row
     * is missing.
     */
    public Integer retappcount(){
        Integer applimit = 0;
        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery(" select "+AppsCount+" from "+ DbHandlerActivity.CountLOGMASTER,null);
        if (c.moveToFirst())
        {
            c.moveToFirst();
            applimit = c.getInt(c.getColumnIndex(AppsCount));
        }
        c.close();
        dba.close();
        return applimit;
    }

    /**
     * Returns the profile limit from the limits row, which is 3 after seeding, or 0 if the row is
     * missing.
     */
    public Integer retprofilecount(){
        Integer profilelimit = 0;
        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery(" select "+ProfilesCount+" from "+ DbHandlerActivity.CountLOGMASTER,null);
        if (c.moveToFirst())
        {
            c.moveToFirst();
            profilelimit = c.getInt(c.getColumnIndex(ProfilesCount));
        }
        c.close();
        dba.close();
        return profilelimit;
    }

    /**
     * Returns the time-slot limit from the limits row, which is 3 after seeding, or 0 if the row
     * is missing.
     */
    public Integer rettimeslotscount(){
        Integer timeslotlimit = 0;
        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery(" select "+ timeslotscount+" from "+ DbHandlerActivity.CountLOGMASTER,null);
        if (c.moveToFirst())
        {
            c.moveToFirst();
            timeslotlimit = c.getInt(c.getColumnIndex(timeslotscount));
        }
        c.close();
        dba.close();
        return timeslotlimit;
    }

    /**
     * Counts distinct profile names, so several app rows under one profile count once.
     */
    public Integer profilecount(){
        Integer count = 0;

        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery(" select distinct "+ SCHPNAME +" from "+ DbHandlerActivity.SCHWKProfTABLENAME,null);
        count = c.getCount();
        c.close();
        dba.close();

        return count;
    }

    /**
     * Adds 50 coins. The credit is written and closed before coins_available runs, so the log
     * records the balance after the credit: 120 becomes 170, and 170 is logged. The activity entry
     * is inserted before the coin-log entry.
     */
    public void rewardedvideo_coins() {
        String currentdatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime());

        SQLiteDatabase dba = this.getWritableDatabase();

        String strupdatebalance = "update "+TABLE_NAME+" " +
                "set "+COLUMN_balance+"="+COLUMN_balance+"+50, "+COLUMN_moddate+"='"+currentdatetime+"'";
        dba.execSQL(strupdatebalance);

        dba.close();

        Integer coincvalue = coins_available();

        SQLiteDatabase dba1 = this.getWritableDatabase();

        String strinsertcoinslog = "insert into "+COINSLOGMASTER+" " +
                "("+COINSLOGMASTER_CGETS+","+COINSLOGMASTER_CSOURCE+","+COINSLOGMASTER_CBALANCE+","+COLUMN_recdate+") " +
                "values(" +
                "50,'Coins incrased by watching rewarded video',"+coincvalue+",'"+currentdatetime+"');";

        String strfactivitylog3 = "insert into "+DbHandlerActivity.ACTIVITIESLOGMASTER+" (profilename,recdate) values('Coins incrased by watching rewarded video','"+currentdatetime+"');";
        dba1.execSQL(strfactivitylog3);
        dba1.execSQL(strinsertcoinslog);
        dba1.close();

    }

    /**
     * Works like rewardedvideo_coins with 500 coins, so a balance of 100 is logged as 600.
     */
    public void appshared_coins() {
        String currentdatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime());

        SQLiteDatabase dba = this.getWritableDatabase();

        String strupdatebalance = "update "+TABLE_NAME+" " +
                "set "+COLUMN_balance+"="+COLUMN_balance+"+500, "+COLUMN_moddate+"='"+currentdatetime+"'";
        dba.execSQL(strupdatebalance);

        dba.close();

        Integer coincvalue = coins_available();

        SQLiteDatabase dba1 = this.getWritableDatabase();

        String strinsertcoinslog = "insert into "+COINSLOGMASTER+" " +
                "("+COINSLOGMASTER_CGETS+","+COINSLOGMASTER_CSOURCE+","+COINSLOGMASTER_CBALANCE+","+COLUMN_recdate+") " +
                "values(" +
                "500,'User shared apps with others',"+coincvalue+",'"+currentdatetime+"');";
        String strfactivitylog3 = "insert into "+DbHandlerActivity.ACTIVITIESLOGMASTER+" (profilename,recdate) values('User shared apps with others','"+currentdatetime+"');";
        dba1.execSQL(strfactivitylog3);
        dba1.execSQL(strinsertcoinslog);
        dba1.close();

    }

    /**
     * Adds coinsvale to the balance, with the value concatenated into the SQL. A negative value
     * therefore lowers the balance. sourcebalance becomes both the coin-log source and the
     * activity-log text.
     */
    public void coinspackagebuy(Integer coinsvale,String sourcebalance) {
        String currentdatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime());

        SQLiteDatabase dba = this.getWritableDatabase();

        String strupdatebalance = "update "+TABLE_NAME+" " +
                "set "+COLUMN_balance+"="+COLUMN_balance+"+"+coinsvale+", "+COLUMN_moddate+"='"+currentdatetime+"'";
        dba.execSQL(strupdatebalance);

        dba.close();

        Integer coincvalue = coins_available();

        SQLiteDatabase dba1 = this.getWritableDatabase();

        String strinsertcoinslog = "insert into "+COINSLOGMASTER+" " +
                "("+COINSLOGMASTER_CGETS+","+COINSLOGMASTER_CSOURCE+","+COINSLOGMASTER_CBALANCE+","+COLUMN_recdate+") " +
                "values(" +
                coinsvale+",?,"+coincvalue+",?);";
        String strfactivitylog3 = "insert into "+DbHandlerActivity.ACTIVITIESLOGMASTER+" (profilename,recdate) values(?,?);";
        dba1.execSQL(strfactivitylog3, new Object[]{sourcebalance, currentdatetime});
        dba1.execSQL(strinsertcoinslog, new Object[]{sourcebalance, currentdatetime});
        dba1.close();

    }

    /**
     * Reads the alert email from the first profile row. The seeded row leaves it NULL, so the
     * result can be null.
     */
    public String getemailforalert(){
        String email = "";
        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery(" select "+USEREMAILFORALERT+" from "+ DbHandlerActivity.USERPROMASTERTABLENAME,null);
        if (c.moveToFirst())
        {
            c.moveToFirst();
            email = c.getString(c.getColumnIndex(USEREMAILFORALERT));
        }
        c.close();
        dba.close();

        return email;
    }

    /**
     * Returns the first row's achievement count, which is 0 after seeding, or 0 if the table is
     * empty.
     */
    public Integer achievementcount(){
        Integer count = 0;
        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery(" select "+ACHCount+" from "+ DbHandlerActivity.ACHCountGMASTER,null);
        if (c.moveToFirst())
        {
            c.moveToFirst();
            count = c.getInt(c.getColumnIndex(ACHCount));
        }
        c.close();
        dba.close();

        return count;
    }

    /**
     * Inserts a refund with status 'live', recdate now and expdate one calendar month later.
     * Calendar.add clamps the day, so from the 31st a 30-day month ends on its last day. The
     * amount is concatenated, and the other values are bound.
     */
    public void insertrefuncdmaster(Integer amount,String pkgname,String orderid,String refundid){
        SimpleDateFormat sdfA = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar c = Calendar.getInstance();
        String currentdatetime = sdfA.format(c.getTime());
        c.add(Calendar.MONTH,1);
        String expdatetime = sdfA.format(c.getTime());

        SQLiteDatabase dbaw = this.getWritableDatabase();
        String sql = "insert into "+REFUNDMASTER+"("+REFUNDCOINS+","+COLUMN_packagename+","+
                COLUMN_appbreakstatus+","+COLUMN_recdate+","+SCH_EDATE+","+REFUNDorderid+","+REFUNDrefid+") values("+amount+",?,'"+"live"+"',?,?,?,?)";
        Log.i("insertrefundmaster",sql);
        dbaw.execSQL(sql, new Object[]{pkgname, currentdatetime, expdatetime, orderid, refundid});
        dbaw.close();
    }

    /**
     * Writes the same current minute to newtime and recdate and leaves the status column NULL.
     * updateNchecktimechangeevent later looks this row up by bid.
     */
    public void inserttimechangemaster(String useremail, String bid){
        String currentdatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime());

        SQLiteDatabase dbaw = this.getWritableDatabase();
        String sql = "insert into "+TCHANGELOGFORCONTRACTUSER+"("+TCHANGETIME+","+TCHANGEDATE+","+TCHANGEDATASENDTOSERUEMail+","+TCHANGEDATASENDTOSERBId+")" +
                " values(?,?,?,?)";
        Log.i("inserttimechangemaster",sql);
        dbaw.execSQL(sql, new Object[]{currentdatetime, currentdatetime, useremail, bid});
        dbaw.close();
    }

    /**
     * Compares the current minute with the bid's stored newtime and moves the stored time forward
     * on each call. It therefore measures the gap since the previous call, and callers must call
     * it more often than every five minutes. A parse failure, a backwards clock change or a
     * missing row all give false.
     */
    public boolean updateNchecktimechangeevent(String bid){
        String currentdatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date());
        boolean chk =false;

        String sql = "select * from "+TCHANGELOGFORCONTRACTUSER+" where "+TCHANGEDATASENDTOSERBId+"=?";
        SQLiteDatabase dbaw = this.getWritableDatabase();
        Cursor c = dbaw.rawQuery(sql,new String[]{bid});
        String datetimes = "";
        if (c.moveToFirst())
        {
            c.moveToFirst();
            datetimes = c.getString(c.getColumnIndex(TCHANGETIME));
            Date d1 = null;
            Date d2 = null;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

            try {
                d1 = format.parse(datetimes);
                d2 = format.parse(currentdatetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(d1!=null && d2!=null){
                long diff = d2.getTime() - d1.getTime();
                Log.i("inserttimechangemaster",diff+"");
                // The limit is 300000 ms and the test is strict. Stored 10:00 against now 10:06
                // gives 360000 and returns true. Exactly 10:05 gives 300000 and returns false.
                if(diff>(5*60*1000)){
                    chk = true;
                    sendemailtouser();
                }
            }
        }
        c.close();

        if(chk){
            String strlogmessage = "Quick Break fail - user changed mobile time."+"-"+bid;
            String strfailbreaks = "update "+TABLENAME+" " +
                    "set "+COLUMN_appbreakstatus+"='"+"failbyus"+"', "+COLUMN_actdate+"='"+currentdatetime+"' where "+COLUMN_appbreakstatus+"='"+"Live"+"'";
            String strinsertlog = "insert into "+DbHandlerActivity.ACTIVITIESLOGMASTER+" (profilename,recdate) values(?,?);";
            String strupdatechange = "update "+TCHANGELOGFORCONTRACTUSER+" set "+TCHANGETIME+"=?,"+TCHANGEDATASENDTOSERSTATUS+"='n' where "+TCHANGEDATASENDTOSERBId+"=?";
            String strfailrefunds = "update "+DbHandlerActivity.REFUNDMASTER+" set "+DbHandlerActivity.COLUMN_appbreakstatus+"='"+"fail"+"' where " +
                    ""+COLUMN_appbreakstatus+"='"+"live"+"'";
            String strresetprofiles = "update "+DbHandlerActivity.QBProfTABLENAME+" set "+DbHandlerActivity.COLUMN_appbreakstatus+"='"+"Start"+"'";

            // Fails all live quick breaks and live refunds and resets every quick-break profile.
            // It then logs the event with the bid and stores the new time with status 'n'.
            dbaw.execSQL(strfailbreaks);
            dbaw.execSQL(strfailrefunds);
            dbaw.execSQL(strresetprofiles);
            dbaw.execSQL(strinsertlog, new Object[]{strlogmessage, currentdatetime});
            dbaw.execSQL(strupdatechange, new Object[]{currentdatetime, bid});
        }else{
            //update current date time to db as latest change datetime
            String strupdatechange = "update "+TCHANGELOGFORCONTRACTUSER+" set "+TCHANGETIME+"=?, "+
                    TCHANGEDATE+"=? " +
                    "where "+TCHANGEDATASENDTOSERBId+"=?";
            // Refreshes both time columns so the next call measures from this moment.
            dbaw.execSQL(strupdatechange, new Object[]{currentdatetime, currentdatetime, bid});
        }


        dbaw.close();
        return chk;
    }

    private void sendemailtouser(){

    }

    /**
     * Lists the coin values of unexpired 'start' refunds in id order, joined with " or ". When
     * there is more than one, it appends their sum: 30 and 50 give "30 or 50 or 80", 30 alone
     * gives "30", and none gives "".
     */
    public String checkrefundstatus(){
        int amt = 0;
        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery("select * from "+ REFUNDMASTER+" where datetime("+ SCH_EDATE+")>datetime('"+
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime())+"') and " +
                ""+COLUMN_appbreakstatus+"='"+"start"+"' order by id",null);
        String str = "";
        if (c.moveToFirst())
        {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                amt = amt + c.getInt(c.getColumnIndex(REFUNDCOINS));
                if(TextUtils.isEmpty(str)){
                    str = c.getInt(c.getColumnIndex(REFUNDCOINS))+"";
                }else{
                    str = str + " or "+c.getInt(c.getColumnIndex(REFUNDCOINS));
                }
                c.moveToNext();
            }
        }
        if(c.getCount()>1){
            str = str + " or "+amt;
        }

        c.close();

        dba.close();

        return str;
    }

    /**
     * Returns the package name of the lowest-id unexpired 'success' refund, or "" when there is
     * none.
     */
    public String RetSuccessrefunddetails(){
        String selectpackagename = "";
        SQLiteDatabase dba = this.getReadableDatabase();
        Cursor c = dba.rawQuery("select * from "+ REFUNDMASTER+" where datetime("+ SCH_EDATE+")>datetime('"+
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime())+"') and " +
                ""+COLUMN_appbreakstatus+"='"+"success"+"' order by id",null);
        if (c.moveToFirst())
        {
            c.moveToFirst();
            selectpackagename = c.getString(c.getColumnIndex(COLUMN_packagename));
        }

        c.close();

        dba.close();

        return selectpackagename;
    }

    /**
     * Matches on "packagename", the same column that CPACKAGENAME names. The loop runs through
     * every match, so the last row's price is returned, or "" when nothing matches.
     */
    public String retpkgvalue(String pkgname) {
        String price = "";

        SQLiteDatabase dba = this.getReadableDatabase();
        String str = "select * from "+ TINAPPPACKAGEDEATILS+" where "+COLUMN_packagename+"=?";
        Cursor c = dba.rawQuery(str,new String[]{pkgname});
        if (c.moveToFirst())
        {
            c.moveToFirst();

            while (!c.isAfterLast()) {
                price = c.getString(c.getColumnIndex(CPPRICE));
                c.moveToNext();
            }

        }
        c.close();
        dba.close();
        return price;
    }

    /**
     * Reads refundstatus from the first live quick break. TextUtils.isEmpty turns a NULL column
     * into "", so the result is never null.
     */
    public String retqbrefundstatus() {
        String refundstatus = "";

        SQLiteDatabase dba = this.getReadableDatabase();
        String str = "select "+COLUMN_QBRefundStatus+" from "+ DbHandlerActivity.TABLENAME+" where "+COLUMN_appbreakstatus+"='"+"Live"+"'";
        Cursor c = dba.rawQuery(str,null);
        if (c.moveToFirst())
        {
            c.moveToFirst();

            refundstatus = c.getString(c.getColumnIndex(COLUMN_QBRefundStatus));

        }
        c.close();
        dba.close();

        if(!TextUtils.isEmpty(refundstatus)){

        }else{
            refundstatus = "";
        }


        return refundstatus;
    }

    /**
     * The usage time is concatenated into the SQL, and the app name and package name are bound.
     * The log tag is shared with insertrefuncdmaster.
     */
    public void insertappusagemaster(String appname,String packagename,Integer usagetime){

        SQLiteDatabase dbaw = this.getWritableDatabase();
        String sql = "insert into "+AppUSAGEMASTER+"("+COLUMN_appname+","+COLUMN_packagename+","+ USAGETIME+") values(?,?,"+usagetime+")";
        Log.i("insertrefundmaster",sql);
        dbaw.execSQL(sql, new Object[]{appname, packagename});
        dbaw.close();
    }
}
