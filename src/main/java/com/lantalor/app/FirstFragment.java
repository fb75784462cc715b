/*
 * Shows a screen-time summary page: today's unlock count read from shared preferences, a rate
 * button until the user has rated, and, once a background load ends, today's total app usage and a
 * stored success time. newInstance packs page and title into the arguments that onCreate reads
 * back. onCreateView fills the unlock label, sets up the usage singletons and starts MyAsyncTask,
 * whose onPostExecute fills the other two labels and hides the progress bar. The rating dialog and
 * onCreateView share the preferences field, and the dialog writes "given" so the button stays
 * hidden on later views.
 */
package com.lantalor.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantalor.app.AppUtils.AppUtil;
import com.lantalor.app.AppUtils.PreferenceManager;
import com.lantalor.app.appusage.AppItem;
import com.lantalor.app.appusage.DataManager;
import com.lantalor.app.appusage.DbIgnoreExecutor;

import java.util.List;

public class FirstFragment extends Fragment {
    /**
     * These buttons serve as labels; they are bound in onCreateView and written later by
     * MyAsyncTask.onPostExecute, so the task relies on the view having been created first.
     */
    Button Mysuccesstime, usagelbl, rateappbtn;
    ProgressBar loadingprogress;
    /**
     * Read in onCreateView and written by the rating dialog's listeners, which mark the rating as
     * given.
     */
    SharedPreferences SchAsettings;
    // Store instance variables
    private int page;
    private String title;
    /**
     * Cached in onCreateView because onPostExecute runs later and uses it to check whether each
     * app can be launched.
     */
    private PackageManager mPackageManager;

    /**
     * The argument keys here must match the ones onCreate reads back.
     */
    public static FirstFragment newInstance(int page, String title) {
        FirstFragment fragmentFirst = new FirstFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    // Store instance variables based on arguments passed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be built through newInstance or
        // otherwise given arguments.
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");

        // Any failure while logging the analytics event is swallowed, so it never stops the
        // fragment from being created.
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle params = new Bundle();
            params.putString("action", "checkingusagesummary");
            mFirebaseAnalytics.logEvent("screentimescr", params);
        } catch (Exception e) {
        }

    }

    @Override
    // Inflate the view for the fragment based on layout XML
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_first, container, false);

        Button countlbl = view.findViewById(R.id.unlocklbl);
        Mysuccesstime = view.findViewById(R.id.Mysuccesstime);
        usagelbl = view.findViewById(R.id.usglbl);
        loadingprogress = view.findViewById(R.id.LoadingpBar);
        rateappbtn = view.findViewById(R.id.rateapp_btn);

        SchAsettings = getContext().getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        String ratemsg = SchAsettings.getString("ratingtatus", "notgiven");
        // A missing key counts as "notgiven", and the match ignores case; for any other stored
        // value the button keeps the visibility set in the layout.
        if (ratemsg.equalsIgnoreCase("notgiven")) {
            //show the rate button, which opens the rating dialog
            rateappbtn.setVisibility(View.VISIBLE);
            rateappbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showratedialog();

                }
            });


        }

        Integer todaysunlock = SchAsettings.getInt("todaysuncount", 0);
        // "XX" in the string becomes a newline, a space and the count. With a template "Unlocks
        // XX" and a count of 7 the text is "Unlocks \n 7".
        String textforcntlbl = getString(R.string.strphoneunlock).replace("XX", "\n " + todaysunlock);
        try {
            Spannable WordfortodaysUsagetext = new SpannableStringBuilder(textforcntlbl);
            // The three spans run from the first " 7" through the end, which is index 9 to 11 in
            // the example. If the template has no "XX", indexOf gives -1, setSpan throws, and the
            // catch shows plain text.
            WordfortodaysUsagetext.setSpan(new StyleSpan(Typeface.BOLD), textforcntlbl.indexOf(" " + todaysunlock), WordfortodaysUsagetext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordfortodaysUsagetext.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)), textforcntlbl.indexOf(" " + todaysunlock), WordfortodaysUsagetext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordfortodaysUsagetext.setSpan(new RelativeSizeSpan(1.2f), textforcntlbl.indexOf(" " + todaysunlock), WordfortodaysUsagetext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            countlbl.setText(WordfortodaysUsagetext, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            countlbl.setText(textforcntlbl);
        }

        mPackageManager = requireActivity().getPackageManager();

        // PreferenceManager.init must come before the getInstance call two lines below, and
        // DataManager.init before the task uses DataManager.getInstance.
        DataManager.init();
        PreferenceManager.init(requireContext());
        DbIgnoreExecutor.init(getContext());
        int sortType = PreferenceManager.getInstance().getInt("sort_list");
        // sortType and 0 arrive in doInBackground as integers[0] and integers[1].
        new MyAsyncTask().execute(sortType, 0);

        return view;
    }

    private void showratedialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rateapp);
        // Not cancelable, so back presses and outside taps leave it open; only the three choices
        // below close it.
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog.setContentView(inflater.inflate(R.layout.rateapp, null));

        //find views
        TextView one2twostars = dialog.findViewById(R.id.onetotwostars);
        TextView threetofourstars = dialog.findViewById(R.id.threetofourstars);
        TextView fivestars = dialog.findViewById(R.id.fivestars);


        // Low and middle ratings share the same handling: hide the button, store "given", offer
        // the store link through a share chooser, then close the dialog.
        threetofourstars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rateappbtn.setVisibility(View.GONE);
                // apply() writes in the background, and the stored "given" keeps the button hidden
                // the next time onCreateView runs.
                SchAsettings.edit().putString("ratingtatus", "given").apply();
                Intent shareintent = new Intent(Intent.ACTION_SEND);
                shareintent.setType("text/plain");
                shareintent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.strsharesubject));
                String shareMessage = "https://play.google.com/store/apps/details?id=com.lantalor.app";
                shareintent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareintent, "choose one"));
                dialog.cancel();
            }
        });
        one2twostars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rateappbtn.setVisibility(View.GONE);
                SchAsettings.edit().putString("ratingtatus", "given").apply();

                Intent shareintent = new Intent(Intent.ACTION_SEND);
                shareintent.setType("text/plain");
                shareintent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.strsharesubject));
                String shareMessage = "https://play.google.com/store/apps/details?id=com.lantalor.app";
                shareintent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareintent, "choose one"));
                dialog.cancel();
            }
        });
        // Five stars opens the store page through a market: URI instead of sharing, which needs an
        // installed app that handles that scheme.
        fivestars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateappbtn.setVisibility(View.GONE);
                SchAsettings.edit().putString("ratingtatus", "given").apply();
                //rate app
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lantalor.app"));
                startActivity(browserIntent);
                dialog.cancel();
            }
        });
        dialog.show();
        // The layout is set after show() so the dialog spans the full width while its height wraps
        // its content.
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


    }

    /**
     * Loads app usage off the main thread and fills the usage and success labels when done. It
     * uses the fragment's context and views, so a result that comes after the fragment has been
     * detached is dropped.
     */
    class MyAsyncTask extends AsyncTask<Integer, Void, List<AppItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread and passes the sort type and the second parameter straight to
         * DataManager.getApps.
         */
        @Override
        protected List<AppItem> doInBackground(Integer... integers) {
            //getApps function to get statistics in background worker thread
            return DataManager.getInstance().getApps(getContext(), integers[0], integers[1]);
        }

        @Override
        protected void onPostExecute(List<AppItem> appItems) {
            if (!isAdded()) return;

            // Only items with positive usage are summed and get mCanOpen set; zero or negative
            // ones are skipped. For times 120000, 0 and 60000 ms the total is 180000 ms, which
            // AppUtil.formatMilliSeconds turns into display text.
            int actualUsage = 0;
            for (AppItem i : appItems) {
                if (i.mUsageTime <= 0) continue;
                actualUsage += i.mUsageTime;
                // True only when the package has a launch intent, meaning the app can be opened
                // from here.
                i.mCanOpen =
                        mPackageManager.getLaunchIntentForPackage(i.mPackageName) != null;


            }

            //update TrackingTextview
            String Wordfortodaysexpos = getString(R.string.strtodaysusage).replace(":", "");
            // R.string.total is a format string that receives the formatted total.
            String usageStatistics = String.format(getResources().getString(R.string.total), AppUtil.formatMilliSeconds(actualUsage));
            String temptext = Wordfortodaysexpos + "\n" + usageStatistics;

            //setting usagelbl with Current Total Usagetime today  bold text and with different color and larger
            try {
                Spannable WordfortodaysUsagetext = new SpannableStringBuilder(temptext);
                // The span starts one past the prefix to skip the newline, so only the total is
                // styled; a 13-character prefix gives a span from 14 to the end.
                WordfortodaysUsagetext.setSpan(new StyleSpan(Typeface.BOLD), Wordfortodaysexpos.length() + 1, WordfortodaysUsagetext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordfortodaysUsagetext.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)), Wordfortodaysexpos.length() + 1, WordfortodaysUsagetext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordfortodaysUsagetext.setSpan(new RelativeSizeSpan(1.2f), Wordfortodaysexpos.length() + 1, WordfortodaysUsagetext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                usagelbl.setText(WordfortodaysUsagetext, TextView.BufferType.SPANNABLE);
            } catch (Exception e) {
                usagelbl.setText(temptext);
            }

            // The success time comes from DbHandlerActivity (version 6), and the helper is closed
            // right after this single read.
            DbHandlerActivity dbHandlerActivity = new DbHandlerActivity(getActivity().getBaseContext(), null, null, 6);
            String successtmp = dbHandlerActivity.getsuccesstime();
            dbHandlerActivity.close();
            // The stored value must hold at least one colon: "2:35" becomes "2h 35m", and any
            // parts after a second colon are dropped.
            String[] successarray = successtmp.split(":");
            successtmp = successarray[0] + "h " + successarray[1] + "m";
            //updating mysuccess constant label with bold and different color
            String Wordformysuccesstime = getString(R.string.strmysuccesstime);
            // Same layout as the usage label: prefix, newline, then the value, which the spans
            // below style from one past the prefix.
            temptext = Wordformysuccesstime + "\n" + successtmp;
            try {
                Spannable WordforTracklbltext = new SpannableStringBuilder(temptext);
                WordforTracklbltext.setSpan(new StyleSpan(Typeface.BOLD), Wordformysuccesstime.length() + 1, WordforTracklbltext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordforTracklbltext.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)), Wordformysuccesstime.length() + 1, WordforTracklbltext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordforTracklbltext.setSpan(new RelativeSizeSpan(1.2f), Wordformysuccesstime.length() + 1, WordforTracklbltext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Mysuccesstime.setText(WordforTracklbltext, TextView.BufferType.SPANNABLE);
            } catch (Exception e) {
                Mysuccesstime.setText(temptext);
            }

            // The progress bar is hidden only after both labels are filled, so it stays visible
            // until the task delivers a result.
            loadingprogress.setVisibility(View.INVISIBLE);


        }
    }

}
