package com.lantalor.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the app picker: icon, name and a check box. Checking a row marks the app's entry in
 * appselection, which the screens read when the picker's OK is pressed. The filter keeps the apps
 * whose name contains the typed text, ignoring case.
 */
public class AppListAdapter extends BaseAdapter implements Filterable {
    /** The selection entries of the picker shown last, one per listed app. */
    public static List<AppSelection> appselection = new ArrayList<>();

    private final LayoutInflater inflater;
    private final List<AppList> allapps;
    private List<AppList> shownapps;

    /**
     * The coins dialog, credit view, ad, dialog and add button of the caller are not needed for
     * picking; the already chosen apps are left out of installedApps by the caller.
     */
    public AppListAdapter(Context context, List<AppList> installedApps, List<AppSelection> appsforselections, Integer selectappcount,
                          CustomDialogClass custbuycoinsdialog, TextView credittextview, RewardedAd mAd,
                          CustomDialog_Appselection appselectiondialog, Button addbtn) {
        this.inflater = LayoutInflater.from(context);
        this.allapps = installedApps != null ? installedApps : new ArrayList<AppList>();
        this.shownapps = allapps;
        appselection = appsforselections != null ? appsforselections : new ArrayList<AppSelection>();
    }

    @Override
    public int getCount() {
        return shownapps.size();
    }

    @Override
    public AppList getItem(int position) {
        return shownapps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.start_applistrow, parent, false);
        final AppList app = getItem(position);
        ImageView appicon = row.findViewById(R.id.appicon);
        TextView appname = row.findViewById(R.id.appname);
        CheckBox appcheck = row.findViewById(R.id.appcheck);
        appicon.setImageDrawable(app.getIcon());
        appname.setText(app.getName());
        final AppSelection selection = selectionfor(app.getPackagename());
        appcheck.setChecked(selection != null && selection.isSelected());
        appcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selection != null) {
                    selection.setSelected(((CheckBox) v).isChecked());
                }
            }
        });
        return row;
    }

    // Rows are matched to entries by package, as the filtered rows no longer follow the entries.
    private AppSelection selectionfor(String packagename) {
        for (AppSelection item : appselection) {
            if (item.getPackagename() != null && item.getPackagename().equals(packagename)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String strtext = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                List<AppList> found = new ArrayList<>();
                for (AppList app : allapps) {
                    if (strtext.isEmpty() || (app.getName() != null && app.getName().toLowerCase(Locale.ROOT).contains(strtext))) {
                        found.add(app);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shownapps = (List<AppList>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
