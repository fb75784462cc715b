package com.lantalor.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown when a quick break has run out: the stake earned back, the apps that stayed closed and the
 * break time. The values come from the success notification's extras or, when the router opens
 * this screen, from the preferences that the monitor service wrote. Opening it sets
 * "showsuccessscr" back to "no", so the router shows it once; Continue goes on to the home screen.
 */
public class BreaksuccessscreenActivity extends AppCompatActivity {
    SharedPreferences shareForValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breaksuccessscreen);
        shareForValues = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);

        String coins = breakvalue("coinsearned");
        // A zero stake is shown in the same money format as the service's notification.
        if (coins.equalsIgnoreCase("0")) coins = "0.00";
        ((TextView) findViewById(R.id.successcoinsview)).setText(getString(R.string.monitor_coinsearned, coins));

        // The service keeps the apps as comma-separated package names; their labels are shown.
        PackageManager pm = getPackageManager();
        String appnames = "";
        for (String packagename : breakvalue("appnames").split(",")) {
            if (TextUtils.isEmpty(packagename)) continue;
            String label = packagename;
            try {
                label = pm.getApplicationLabel(pm.getApplicationInfo(packagename, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
            }
            appnames = TextUtils.isEmpty(appnames) ? label : appnames + ", " + label;
        }
        ((TextView) findViewById(R.id.successappsview)).setText(getString(R.string.strapps) + appnames);

        // The break time slot is "H:M".
        String breaktime = breakvalue("breaktime");
        String[] slot = breaktime.split(":");
        if (slot.length == 2) {
            breaktime = slot[0].trim() + " " + getString(R.string.strusageh) + " " + slot[1].trim() + " " + getString(R.string.strusagem);
        }
        ((TextView) findViewById(R.id.successtimeview)).setText(getString(R.string.strqbtime) + " " + breaktime);

        String challengename = shareForValues.getString("showsuccessscrforchallenge", "");
        if (!TextUtils.isEmpty(challengename)) {
            TextView challengeview = findViewById(R.id.successchallengeview);
            challengeview.setText(getString(R.string.monitor_challengedone, challengename));
            challengeview.setVisibility(View.VISIBLE);
        }
        shareForValues.edit().putString("showsuccessscr", "no")
                .putString("showsuccessscrforchallenge", "").apply();
    }

    /** The extra of that name when the notification opened this screen, else the stored value. */
    private String breakvalue(String name) {
        String value = getIntent().getStringExtra(name);
        return value != null ? value : shareForValues.getString(name, "");
    }

    public void gotohome(View view) {
        Intent home = new Intent(this, QuickbreakwithmenuActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(home);
        finish();
    }

    @Override
    public void onBackPressed() {
        gotohome(null);
    }
}
