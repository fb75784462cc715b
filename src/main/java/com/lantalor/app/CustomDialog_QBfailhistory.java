/*
 * Builds and shows a non-cancelable dialog listing the failed quick breaks recorded for one start
 * and expiry pair. showDialog sizes the window from the screen height, then queries
 * quickbreakmaster for rows with status 'fail'. For each such row it adds the app's icon and three
 * labelled values: time from recdate to actdate, time from actdate to bexpdate, and the actdate
 * clock time. The configured break length from the first row goes in the title. When no such rows
 * exist, it instead finds a 'failbyus' row, follows its refundid into timechangemaster and shows
 * the new start time. The cursors and the database are closed before the dialog is shown.
 */
package com.lantalor.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class CustomDialog_QBfailhistory {

    public CustomDialog_QBfailhistory() {

    }

    /**
     * strstartdate and strexpiredate must equal the stored recdate and bexpdate text exactly,
     * because the SQL matches them with =.
     */
    public void showDialog(Activity activity, String strstartdate, String strexpiredate) {
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelling disabled, neither the back key nor a tap outside closes the dialog; only
        // the close button's dismiss does.
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.qbfaildeatilshistory);

        TextView qbdurationtext = dialog.findViewById(R.id.qbdurationsettitle);

        Resources resources = activity.getResources();
        // dp-to-pixel factor; the "+ 0.5f" in each conversion below rounds to the nearest pixel
        // instead of truncating.
        float scale = resources.getDisplayMetrics().density;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWindowManager = activity.getWindowManager();
        Display mDisplay = mWindowManager.getDefaultDisplay();
        mDisplay.getMetrics(metrics);
        int SCREEN_HEIGHT = metrics.heightPixels;

        int paddingBottom = (int) (30 * scale + 0.5f);

        // Reserves three 30dp paddings plus 4dp. At density 2.0 on a 1920px screen: 60 * 3 + 8 =
        // 188, leaving a 1732px dialog height.
        SCREEN_HEIGHT = SCREEN_HEIGHT - (paddingBottom * 3 + (int) (4 * scale + 0.5f));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so that only the height changes and width
        // and other settings keep their values.
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());

        lp.height = SCREEN_HEIGHT;
        dialog.getWindow().setAttributes(lp);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout faihistorylayout = dialog.findViewById(R.id.faihistorylayout);

        DbHandlerActivity dbHandlerActivity = new DbHandlerActivity(activity, null, null, 6);
        SQLiteDatabase db = dbHandlerActivity.getReadableDatabase();
        // Selects only the failed rows for this exact start and expiry pair, with both values
        // bound as ? parameters.
        Cursor cursor = db.rawQuery("select * from quickbreakmaster where recdate=? and bexpdate=? and status='fail'", new String[]{String.valueOf(strstartdate), String.valueOf(strexpiredate)});

        // An empty result goes to the else branch, which explains the pair through the time-change
        // record instead.
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();

            // The break length is read from the first row only and must be "hours:minutes" with
            // integers on both sides. For example, "2:30" gives hours 2 and mins 30, and the text
            // "2 strusageh, 30 strusagem".
            String strperiodbreaktimeslot = cursor.getString(cursor.getColumnIndex("breaktimeslot"));
            String[] breaktimeslotsplit = strperiodbreaktimeslot.split(":");
            Integer hours = Integer.parseInt(breaktimeslotsplit[0].trim());
            Integer mins = Integer.parseInt(breaktimeslotsplit[1].trim());

            String outputhour;
            String outputmin;

            // Values above 1 use strusageh or strusagem; 0 and 1 use strhour or strmin.
            if (hours > 1) {
                outputhour = hours + " " + activity.getString(R.string.strusageh);
            } else {
                outputhour = hours + " " + activity.getString(R.string.strhour);
            }

            if (mins > 1) {
                outputmin = mins + " " + activity.getString(R.string.strusagem);
            } else {
                outputmin = mins + " " + activity.getString(R.string.strmin);
            }

            // Zero hours shows only the minutes part, and whole hours with zero minutes shows only
            // the hours part. For example, "0:45" yields just the minutes text and "3:00" just the
            // hours text.
            if (hours == 0) {
                outputhour = outputmin;
            } else if (mins != 0) {
                outputhour = outputhour + ", " + outputmin;

            }
            qbdurationtext.setText(activity.getString(R.string.strdurationset) + " " + outputhour);


            // Row counter, used only to decide whether a separator follows the current row.
            Integer durationcount = 0;

            int paddingMargin = (int) (10 * scale + 0.5f);
            int topMargin = (int) (42 * scale + 0.5f);

            LinearLayout mainLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mainLayout.setLayoutParams(mainLayoutParams);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            int iconsize = (int) (40 * scale + 0.5f);
            // Builds one block per failed row; the cursor starts on the first row from moveToFirst
            // above and advances at the end of the loop body.
            while (!cursor.isAfterLast()) {

                // All three stored timestamps are parsed with this same pattern.
                DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                String strstartdatetime = cursor.getString(cursor.getColumnIndex("actdate"));
                String strrecdate = cursor.getString(cursor.getColumnIndex("recdate"));
                String strbexpdate = cursor.getString(cursor.getColumnIndex("bexpdate"));
                Date datestartdatetime = null;
                Date datestartdate = null;
                Date dateexpdate = null;
                try {
                    datestartdatetime = inputFormat.parse(strstartdatetime);
                    datestartdate = inputFormat.parse(strrecdate);
                    dateexpdate = inputFormat.parse(strbexpdate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Time from recdate to actdate. Example: 6,300,000 ms is 6300 s, giving sec 0,
                // then 105 min, so min 45 and hrs 1, shown as "1 strhour, 45 strusagem". Hours are
                // taken modulo 24, and whole days are not added back here, unlike the value below.
                long duration = datestartdatetime.getTime() - datestartdate.getTime();

                long s = TimeUnit.MILLISECONDS.toSeconds(duration);
                Long sec = s % 60;
                s /= 60;
                Long min = s % 60;
                s /= 60;
                Long hrs = s % 24;


                String strhours = "";
                String strmins = "";
                if (hrs > 1) {
                    strhours = hrs + " " + activity.getString(R.string.strusageh);
                } else {
                    strhours = hrs + " " + activity.getString(R.string.strhour);
                }

                if (min > 1) {
                    strmins = min + " " + activity.getString(R.string.strusagem);
                } else {
                    strmins = min + " " + activity.getString(R.string.strmin);
                }

                if (hrs == 0) {
                    strhours = strmins;
                } else if (min != 0) {
                    strhours = strhours + ", " + strmins;
                }


                // Time from actdate to bexpdate, split the same way, except that whole days are
                // added back into the hours.
                long durationvalidity = dateexpdate.getTime() - datestartdatetime.getTime();

                long secvalidity = TimeUnit.MILLISECONDS.toSeconds(durationvalidity);
                Long secvalidity1 = secvalidity % 60;
                secvalidity /= 60;
                Long minvalidity = secvalidity % 60;
                secvalidity /= 60;
                Long hrsvalidity = secvalidity % 24;
                // Worked example: 26h30m is 95,400,000 ms, giving sec 0, min 30, and hrs 26 % 24 =
                // 2. diffInDays is 1, so hrsvalidity = 2 + 24 = 26. The divisor 86,400,000 fits in
                // an int.
                long diffInDays = (int) (durationvalidity / (1000 * 60 * 60 * 24));
                if (diffInDays > 0) {
                    hrsvalidity = hrsvalidity + ((int) diffInDays * 24);
                }


                String strhourslabel = "";
                String strminlabel = "";
                if (hrsvalidity > 1) {
                    strhourslabel = hrsvalidity + " " + activity.getString(R.string.strusageh);
                } else {
                    strhourslabel = hrsvalidity + " " + activity.getString(R.string.strhour);
                }

                if (minvalidity > 1) {
                    strminlabel = minvalidity + " " + activity.getString(R.string.strusagem);
                } else {
                    strminlabel = minvalidity + " " + activity.getString(R.string.strmin);
                }

                if (hrsvalidity == 0) {
                    strhourslabel = strminlabel;
                } else if (minvalidity != 0) {
                    strhourslabel = strhourslabel + ", " + strminlabel;
                }

                // The access time shows only the hour and minute of actdate, on a 24-hour clock.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String strstarttime = sdf.format(datestartdatetime);

                LinearLayout childlayout = new LinearLayout(activity);
                LinearLayout.LayoutParams clParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                clParams.weight = 0.6f;
                clParams.setMargins(0, paddingMargin, 0, 0);
                childlayout.setLayoutParams(clParams);
                childlayout.setOrientation(LinearLayout.HORIZONTAL);


                LinearLayout childlayoutpkgicon = new LinearLayout(activity);
                LinearLayout.LayoutParams clParamspkgicon = new LinearLayout.LayoutParams(iconsize, iconsize);
                clParamspkgicon.setMargins(0, topMargin, 0, 0);

                childlayoutpkgicon.setOrientation(LinearLayout.VERTICAL);
                // The icon column reuses the row's clParams object (full width, weight 0.6, top
                // margin), while the fixed 40dp size and 42dp top margin go on the ImageView
                // itself.
                childlayoutpkgicon.setLayoutParams(clParams);
                childlayoutpkgicon.setGravity(Gravity.CENTER);


                ImageView Applist_ImageView = new ImageView(activity);
                Applist_ImageView.setLayoutParams(clParamspkgicon);
                Applist_ImageView.setId(cursor.getColumnIndex("id"));

                Drawable icon = null;

                try {
                    // If the recorded package is not installed, the exception is caught and icon
                    // stays null, so the ImageView shows no image.
                    icon = activity.getPackageManager().getApplicationIcon(cursor.getString(cursor.getColumnIndex("packagename")));

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                Applist_ImageView.setImageDrawable(icon);
                childlayoutpkgicon.addView(Applist_ImageView);


                // Text column of three label and value pairs: straccessafter with the
                // recdate-to-actdate time, strMissedsuccessby with the actdate-to-bexpdate time,
                // and straccesstime with the clock time.
                LinearLayout childlayouttextview = new LinearLayout(activity);
                LinearLayout.LayoutParams clParamstextview = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                clParamstextview.weight = 0.4f;
                clParamstextview.setMargins(0, paddingMargin, 0, 0);

                childlayouttextview.setOrientation(LinearLayout.VERTICAL);
                childlayouttextview.setLayoutParams(clParamstextview);

                LinearLayout.LayoutParams clParamstextviewrow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                TextView tv1 = new TextView(activity);
                tv1.setLayoutParams(clParamstextviewrow);
                tv1.setText(activity.getString(R.string.straccessafter));
                tv1.setTextColor(ContextCompat.getColor(activity, R.color.mediumgrey));
                childlayouttextview.addView(tv1);

                TextView tildmetext = new TextView(activity);
                tildmetext.setLayoutParams(clParamstextviewrow);
                tildmetext.setText(strhours);
                tildmetext.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                childlayouttextview.addView(tildmetext);

                TextView tv11 = new TextView(activity);
                tv11.setLayoutParams(clParamstextviewrow);
                tv11.setTextColor(ContextCompat.getColor(activity, R.color.mediumgrey));
                // setPadding takes raw pixels, so this 10px gap does not scale with density,
                // unlike the dp-based margins above.
                tv11.setPadding(0, 10, 0, 0);
                tv11.setText(activity.getString(R.string.strMissedsuccessby));
                childlayouttextview.addView(tv11);

                TextView tildmetext1 = new TextView(activity);
                tildmetext1.setLayoutParams(clParamstextviewrow);
                tildmetext1.setText(strhourslabel);
                tildmetext1.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                childlayouttextview.addView(tildmetext1);

                TextView tv2 = new TextView(activity);
                tv2.setPadding(0, 10, 0, 0);
                tv2.setTextColor(ContextCompat.getColor(activity, R.color.mediumgrey));
                tv2.setLayoutParams(clParamstextviewrow);
                tv2.setText(activity.getString(R.string.straccesstime));
                childlayouttextview.addView(tv2);

                TextView tildmetext3 = new TextView(activity);
                tildmetext3.setLayoutParams(clParamstextviewrow);
                tildmetext3.setTextColor(ContextCompat.getColor(activity, R.color.insidetitlecolor));
                // The trailing newline adds an empty line of space under the last value of each
                // block.
                tildmetext3.setText(strstarttime + "\n");
                childlayouttextview.addView(tildmetext3);

                childlayout.addView(childlayoutpkgicon);
                childlayout.addView(childlayouttextview);

                mainLayout.addView(childlayout);

                // Adds a 1px line after every row except the last; with 3 rows, separators follow
                // rows 0 and 1 only.
                if (durationcount != cursor.getCount() - 1) {
                    LinearLayout.LayoutParams clParamssepartor = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    TextView border = new TextView(activity);
                    border.setLayoutParams(clParamssepartor);
                    border.setBackgroundColor(ContextCompat.getColor(activity, R.color.textgreycolor));
                    mainLayout.addView(border);
                }

                durationcount = durationcount + 1;
                cursor.moveToNext();
            }
            // All rows are collected in one container, which is attached to the dialog layout once
            // after the loop.
            faihistorylayout.addView(mainLayout);

        } else {
                // Reached when no row has status 'fail'. Only the refundid of the first 'failbyus'
                // row is used, and it stays empty when there is no such row.
                Cursor refundCursor = db.rawQuery("select * from quickbreakmaster where recdate=? and bexpdate=? and status='failbyus'", new String[]{String.valueOf(strstartdate), String.valueOf(strexpiredate)});
                String strrefundid="";
                if (refundCursor.moveToFirst()){
                    refundCursor.moveToFirst();
                    strrefundid=refundCursor.getString(refundCursor.getColumnIndex("refundid"));
                }
                refundCursor.close();

                String strnewstartdate="";
                // Without a refundid, no time-change lookup happens and strnewstartdate stays
                // empty, so the second text view shows nothing.
                if(!TextUtils.isEmpty(strrefundid)){
                    // The refund id is matched against bid in timechangemaster; again, only the
                    // first matching row is read.
                    Cursor timechangeCursor=db.rawQuery("select * from timechangemaster where bid=?", new String[]{strrefundid});
                    String strnewstartdatetmp="";
                    if(timechangeCursor.moveToFirst()) {
                        timechangeCursor.moveToFirst();
                        strnewstartdatetmp = timechangeCursor.getString(timechangeCursor.getColumnIndex("recdate"));

                        // The output pattern gives day, abbreviated month, abbreviated weekday and
                        // 24-hour time. With no Locale argument, the month and weekday names
                        // follow the device's default locale, while parsing uses English.
                        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM, EEE HH:mm");
                        SimpleDateFormat basicformat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

                        Date newdate = null;
                        try {
                            newdate = basicformat.parse(strnewstartdatetmp);
                            strnewstartdate = outputFormat.format(newdate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                    timechangeCursor.close();
                }

                String strlabelmsg = activity.getString(R.string.strtimechangetext);

                LinearLayout mainLayout = new LinearLayout(activity);
                LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                // These margins are raw pixels, and both text views share this one params object,
                // so each gets 5px at the sides and 10px above and below.
                mainLayoutParams.setMargins(5, 10, 5, 10);

                TextView tv1 = new TextView(activity);
                tv1.setLayoutParams(mainLayoutParams);
                tv1.setTextSize(16);
                tv1.setGravity(Gravity.CENTER);
                tv1.setText(strlabelmsg);
                mainLayout.addView(tv1);

                TextView tv2 = new TextView(activity);
                tv2.setLayoutParams(mainLayoutParams);
                tv2.setTextSize(16);
                tv2.setGravity(Gravity.CENTER);
                tv2.setTextColor(ContextCompat.getColor(activity, R.color.insidetitlecolor));
                tv2.setText(strnewstartdate);
                mainLayout.addView(tv2);
                faihistorylayout.addView(mainLayout);
        }
        // Closed after either branch; the outer cursor stays open while the else branch runs its
        // other queries on the same database.
        cursor.close();
        // Everything shown has already been copied into views or strings, so closing the database
        // before show does not change the displayed content.
        db.close();


        Button closbtn = dialog.findViewById(R.id.closbtn);
        closbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Shown only after all content has been added, so the dialog opens fully populated.
        dialog.show();
    }

}
