/*
 * newInstance stores the page number in the arguments; onCreate reads it back, and onCreateView
 * sets up the usage helpers and starts a UsageTask. The task gets the sort setting and a day
 * offset, asks DataManager for the apps on a background thread, then on the main thread adds a row
 * per app and a total line, and hides the spinner.
 */
package com.lantalor.app;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lantalor.app.AppUtils.AppUtil;
import com.lantalor.app.AppUtils.PreferenceManager;
import com.lantalor.app.appusage.AppItem;
import com.lantalor.app.appusage.DataManager;
import com.lantalor.app.appusage.DbIgnoreExecutor;

import java.util.List;

/**
 * The usage tabs: each app's foreground time for today (page 1) or for the last 7 days (page 2),
 * longest first.
 */
public class Todaysusagefragment extends Fragment {
    /**
     * 2 is the weekly page; any other value is treated as today.
     */
    private int page;
    private LinearLayout applist;
    private TextView totaltext;
    private ProgressBar loadingprogress;

    public static Todaysusagefragment newInstance(int page, String title) {
        Todaysusagefragment fragment = new Todaysusagefragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no stored value the fragment shows today's usage.
        page = getArguments().getInt("someInt", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_fragment_todaysusage, container, false);
        applist = view.findViewById(R.id.history_applist);
        totaltext = view.findViewById(R.id.history_totalusage);
        loadingprogress = view.findViewById(R.id.history_loading);

        // Called on every view creation; DataManager.init creates its instance only the first
        // time.
        DataManager.init();
        PreferenceManager.init(requireContext());
        DbIgnoreExecutor.init(requireContext());
        // Today counts from midnight; the weekly page from midnight six days ago, so 7 days.
        int offset = page == 2 ? 6 : 0;
        // The sort setting arrives as integers[0] and the offset as integers[1].
        new UsageTask().execute(PreferenceManager.getInstance().getInt("sort_list"), offset);
        return view;
    }

    class UsageTask extends AsyncTask<Integer, Void, List<AppItem>> {
        @Override
        protected List<AppItem> doInBackground(Integer... integers) {
            return DataManager.getInstance().getApps(getContext(), integers[0], integers[1]);
        }

        @Override
        protected void onPostExecute(List<AppItem> appItems) {
            // The fragment may have been detached while the task ran; without a context no views
            // or strings can be used.
            if (getContext() == null) return;
            PackageManager packageManager = requireContext().getPackageManager();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            long total = 0;
            // Cleared first so the list never holds rows from an earlier run.
            applist.removeAllViews();
            for (AppItem item : appItems) {
                // The total is the sum of the listed times, e.g. 30 min and 15 min give 45 min.
                total += item.mUsageTime;
                View row = inflater.inflate(R.layout.history_row_appusage, applist, false);
                Drawable icon;
                try {
                    icon = packageManager.getApplicationIcon(item.mPackageName);
                } catch (PackageManager.NameNotFoundException e) {
                    // An app removed since it was used has no icon, so a stock drawable stands in.
                    icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_un);
                }
                ((ImageView) row.findViewById(R.id.history_appicon)).setImageDrawable(icon);
                ((TextView) row.findViewById(R.id.history_appname)).setText(item.mName);
                ((TextView) row.findViewById(R.id.history_apptime)).setText(AppUtil.formatMilliSeconds(item.mUsageTime));
                applist.addView(row);
            }
            String heading = getString(page == 2 ? R.string.history_weeklyusage : R.string.strtodaysusage);
            // DataManager returns an empty list, never null, when no app was used in the period.
            if (appItems.isEmpty()) {
                totaltext.setText(heading + "\n" + getString(R.string.history_nousage));
            } else {
                totaltext.setText(heading + "\n" + String.format(getString(R.string.total), AppUtil.formatMilliSeconds(total)));
            }
            // Hidden only once the rows are in place, so the spinner shows until the list is
            // filled.
            loadingprogress.setVisibility(View.GONE);
        }
    }
}
