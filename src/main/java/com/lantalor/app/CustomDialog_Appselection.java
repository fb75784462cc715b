/*
 * Presents a searchable dialog list of apps the user can pick. The constructor only stores the
 * caller's objects. onCreate reads the saved favorites to collect their package names and count.
 * It then hands the caller's app and selection lists, that count, the coin dialog, the credit
 * view, the rewarded ad, the add button and this dialog to AppListAdapter, and wires the search
 * box to the adapter's filter. getInstalledApps and isSystemPackage can build such lists from the
 * package manager, skipping this app, already selected packages, and system packages other than a
 * set of common ones.
 */
package com.lantalor.app;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomDialog_Appselection extends Dialog {
    EditText AppsFilter_EditText;
    List<AppList> installedApps;
    List<AppList> installedAppsFROMACT;
    ListView installedapplist;
    MysharedPreference mysharedPreference;
    List<AppSelection> SelectedAppList;
    ArrayList<String> strselectedapps;
    /**
     * Reassigned in onCreate to the caller's list before the adapter is built.
     */
    List<AppSelection> appsforselections = new ArrayList<>();
    List<AppSelection> appsforselectionsFROMACT = new ArrayList<>();
    /**
     * Number of apps already saved as favorites; it stays 0 when none are stored.
     */
    Integer selectappcount = 0;
    Context mcontext;
    CustomDialogClass custbuycoinsdialog;
    TextView credittextview;
    RewardedAd mAd;
    String stype;
    Button addbtn;

    /**
     * Both lists are kept by reference, not copied.
     */
    public CustomDialog_Appselection(Context mcontext, String stype, CustomDialogClass custbuycoinsdialog, TextView credittextview, RewardedAd mAd, List<AppList> installedAppsFROMACT, List<AppSelection> appsforselectionsFROMACT,Button addbtn) {
        super(mcontext);
        this.mcontext = mcontext;
        this.stype = stype;
        this.custbuycoinsdialog = custbuycoinsdialog;
        this.credittextview = credittextview;
        this.installedAppsFROMACT = installedAppsFROMACT;
        this.appsforselectionsFROMACT = appsforselectionsFROMACT;
        this.mAd=mAd;
        this.addbtn=addbtn;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popupappselection);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AppsFilter_EditText = findViewById(R.id.AppsFilter_EditText);
        installedapplist = findViewById(R.id.installedapplist);

        mysharedPreference = new MysharedPreference();
        // A null result is handled below: strselectedapps stays empty and selectappcount stays 0.
        SelectedAppList = mysharedPreference.getFavorites(mcontext);
        strselectedapps = new ArrayList<>();
        if (SelectedAppList != null) {
            for (int i = 0; i < SelectedAppList.size(); i++) {
                strselectedapps.add(SelectedAppList.get(i).getPackagename());
            }
            selectappcount = SelectedAppList.size();
        }
        // These are plain reference assignments, so installedApps and appsforselections are the
        // caller's own list objects, and a change made through either reference is visible through
        // the other.
        installedApps = installedAppsFROMACT;
        appsforselections = appsforselectionsFROMACT;

        final AppListAdapter installedAppAdapter = new AppListAdapter(mcontext, installedApps, appsforselections, selectappcount, custbuycoinsdialog, credittextview, mAd, CustomDialog_Appselection.this,addbtn);
        installedapplist.setAdapter(installedAppAdapter);


        AppsFilter_EditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every keystroke with the whole current text, not just the changed
                // characters; clearing the box passes an empty string.
                installedAppAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Builds two lists side by side: for each kept package, one AppList for display and one
     * AppSelection carrying a running index. A package is skipped when it counts as a system
     * package, when its label equals "lantalor" ignoring case, or when its name is already in
     * strselectedapps. For that last check to work, this must run after onCreate has filled
     * strselectedapps.
     */
    private List<AppList> getInstalledApps() {
        List<AppList> res = new ArrayList<AppList>();
        List<PackageInfo> packs = mcontext.getPackageManager().getInstalledPackages(0);
        int appsortcount = 0;

        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if ((!isSystemPackage(p))) {

                if (p.applicationInfo.loadLabel(mcontext.getPackageManager()).toString().equalsIgnoreCase("lantalor")){
                    continue;
                }
                String appname = p.applicationInfo.loadLabel(mcontext.getPackageManager()).toString();
                // The process name serves as the package name; it is what gets matched against the
                // saved favorites just below.
                String packagename = p.applicationInfo.processName;

                if(strselectedapps.contains(packagename)){
                    continue;
                }
                Drawable icon = p.applicationInfo.loadIcon(mcontext.getPackageManager());
                res.add(new AppList(appname, packagename, icon, Long.valueOf(0), false));
                // appsortcount counts only kept packages, so indexes run 0, 1, 2 in
                // package-manager order and are not renumbered by the alphabetical sort below.
                appsforselections.add(new AppSelection(appsortcount, appname, packagename, false));
                appsortcount = appsortcount + 1;
            }
        }

        // Both lists are sorted by app name with case-sensitive compareTo, so, for example, "Zoom"
        // sorts before "apple" because 'Z' has a lower code than 'a'; with zero or one result the
        // sort is skipped.
        if (res.size() > 1) {
            Collections.sort(res, new Comparator<AppList>() {
                @Override
                public int compare(AppList lhs, AppList rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            Collections.sort(appsforselections, new Comparator<AppSelection>() {
                @Override
                public int compare(AppSelection lhs, AppSelection rhs) {
                    return lhs.getAppname().compareTo(rhs.getAppname());
                }
            });
        }


        return res;
    }

    // System packages count, except for the common user-facing ones listed here
    private boolean isSystemPackage(PackageInfo pkgInfo) {

        // Returns true only when the FLAG_SYSTEM bit is set and the ApplicationInfo text contains
        // none of the listed substrings. Most checks test the raw toString text and are
        // case-sensitive; only "googlecamera" and "messaging" are tested against the lowercased
        // copy. Short substrings such as "camera", "browser", "gallery" or "youtube" match
        // anywhere in the text. So a preinstalled app whose text contains "camera" returns false
        // here and is treated as a user app.
        String strname = pkgInfo.applicationInfo.toString().toLowerCase();
        // Logs every examined package under the tag "packagenames".
        Log.i("packagenames", strname);

        return (
                !pkgInfo.applicationInfo.toString().contains("com.google.android.apps.magazines") && !pkgInfo.applicationInfo.toString().contains("com.google.android.talk")
                        && !pkgInfo.applicationInfo.toString().contains("com.google.android.apps.books") && !pkgInfo.applicationInfo.toString().contains("com.google.android.calendar")
                        && !pkgInfo.applicationInfo.toString().contains("com.google.android.videos") && !pkgInfo.applicationInfo.toString().contains("com.google.android.music")
                        && !pkgInfo.applicationInfo.toString().contains("com.google.android.deskclock") && !pkgInfo.applicationInfo.toString().contains("gallery")
                        && !pkgInfo.applicationInfo.toString().contains("com.google.android.googlequicksearchbox") && !pkgInfo.applicationInfo.toString().contains("com.google.android.play.games")
                        && !pkgInfo.applicationInfo.toString().contains("com.android.gallery") && !pkgInfo.applicationInfo.toString().contains("com.android.messaging")
                        && !pkgInfo.applicationInfo.toString().contains("com.google.android.apps.maps") && !pkgInfo.applicationInfo.toString().contains("com.android.gallery")
                        && !pkgInfo.applicationInfo.toString().contains("com.android.calculator2") && !pkgInfo.applicationInfo.toString().contains("com.android.dialer")
                        && !pkgInfo.applicationInfo.toString().contains("browser") && !pkgInfo.applicationInfo.toString().contains("com.android.contacts")
                        && !pkgInfo.applicationInfo.toString().contains("youtube") && !pkgInfo.applicationInfo.toString().contains("com.android.calendar")
                        && !pkgInfo.applicationInfo.toString().contains("com.android.music") && !pkgInfo.applicationInfo.toString().contains("com.android.email")
                        && !pkgInfo.applicationInfo.toString().contains("camera") && !pkgInfo.applicationInfo.toString().contains("com.android.vending")
                        && !pkgInfo.applicationInfo.toString().contains("com.android.chrome") && !strname.contains("googlecamera")
                        && !pkgInfo.applicationInfo.toString().contains("com.google.android.gm") && !strname.contains("messaging")
                        && (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

    }
}
