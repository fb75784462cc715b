/*
 * Builds the profile screen from two stores: the name and currency symbol from preferences, and
 * the wallet balance, success time and completed-break count from DbHandlerActivity. The bottom
 * navigation starts another screen, passes "camefrom" on, and finishes this one. The home tab and
 * Back both go through backtocamefrom, which BenefitsofappActivity also uses.
 */
package com.lantalor.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.lantalor.app.challenge.RunningchallengeActivity;
import com.lantalor.app.challenge.StartchallengeActivity;
import com.lantalor.app.chat.ChatmscrwithlistActivity;

import java.util.Objects;

/**
 * The user's profile as the app keeps it: the name from the "myname" preference, the wallet
 * balance, the success time and the number of completed breaks, with the bottom navigation. Back
 * returns to the screen named by the "camefrom" extra.
 */
public class ProfileActivity extends AppCompatActivity {
    /**
     * Stays empty unless the launching intent carries "camefrom"; an empty value routes Back to
     * the home screen.
     */
    String strcamefrom = "";
    BottomNavigationView Bottomnav_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        // The default keeps the field non-null when the key is missing.
        if (extras != null) strcamefrom = extras.getString("camefrom", "");

        SharedPreferences shareForValues = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
        String strmyname = shareForValues.getString("myname", "");
        if (TextUtils.isEmpty(strmyname)) strmyname = getString(R.string.monitor_you);
        ((TextView) findViewById(R.id.profilenameview)).setText(strmyname);

        // The balance and the symbol are joined as MainActivity's wallet header joins them.
        String strcurrencysymbol = shareForValues.getString("strsymbol", "");
        // The handler is closed as soon as the three values are read, so it is not held open while
        // the screen shows.
        DbHandlerActivity dbHandler = new DbHandlerActivity(this, null, null, 6);
        String strwalletamount = dbHandler.wallet_balance();
        // Split into hour and minute parts, e.g. "3:45" gives "3" and "45", which the success text
        // below joins with its unit labels.
        String[] successtime = dbHandler.getsuccesstime().split(":");
        Integer achievements = dbHandler.achievementcount();
        dbHandler.close();
        // The symbol is prefixed only when the balance lacks it, e.g. "12.50" with "$" gives "$
        // 12.50". An empty symbol is always "contained", so nothing is added.
        if (!strwalletamount.contains(strcurrencysymbol))
            strwalletamount = strcurrencysymbol + " " + strwalletamount;
        ((TextView) findViewById(R.id.profilewalletview)).setText(getString(R.string.strwallet) + ": " + strwalletamount);
        ((TextView) findViewById(R.id.profilesuccessview)).setText(getString(R.string.strsuccesscounts) + " "
                + successtime[0] + " " + getString(R.string.strusageh) + " " + successtime[1] + " " + getString(R.string.strusagem));
        ((TextView) findViewById(R.id.profileachievementview)).setText(getString(R.string.monitor_breakscompleted, achievements));

        Bottomnav_view = findViewById(R.id.bottomnav_view);
        Bottomnav_view.setSelectedItemId(R.id.navigation_profile);
        Bottomnav_view.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent intent;
                switch (item.getItemId()) {
                    // Home goes through onBackPressed, so it returns to the screen named by
                    // camefrom rather than always to the home screen.
                    case R.id.navigation_home:
                        onBackPressed();
                        return true;
                    case R.id.navigation_chat:
                        intent = new Intent(ProfileActivity.this, ChatmscrwithlistActivity.class);
                        // Room id "1" with the group chat name opens the group chat.
                        intent.putExtra("CHAT_ROOM_ID", "1");
                        intent.putExtra("CHAT_ROOM_NAME", getString(R.string.strgroupchat));
                        break;
                    case R.id.navigation_usage:
                        intent = new Intent(ProfileActivity.this, AppusagewithtabActivity.class);
                        break;
                    case R.id.navigation_sharenearn:
                        intent = new Intent(ProfileActivity.this, AddmoneytowalletActivity.class);
                        break;
                    // Any other item, including the profile tab itself, is consumed without
                    // leaving the screen.
                    default:
                        return true;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Passing camefrom on lets the next screen's Back still return to the screen this
                // one was opened from.
                intent.putExtra("camefrom", strcamefrom);
                startActivity(intent);
                finish();
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back does not pop the stack; it starts the routed screen and finishes this one.
     */
    @Override
    public void onBackPressed() {
        startActivity(backtocamefrom(this, strcamefrom));
        finish();
    }

    /**
     * The screen that "camefrom" names, as every screen routes Back: "startchallenge",
     * "runningchallenge", "mainbreakrunning" (the running quick break), else the home screen.
     */
    static Intent backtocamefrom(Context context, String camefrom) {
        // The default when camefrom matches none of the names, including when it is empty.
        Class<?> screen = QuickbreakwithmenuActivity.class;
        if (camefrom.equalsIgnoreCase("startchallenge")) {
            screen = StartchallengeActivity.class;
        } else if (camefrom.equalsIgnoreCase("runningchallenge")) {
            screen = RunningchallengeActivity.class;
        } else if (camefrom.equalsIgnoreCase("mainbreakrunning")) {
            screen = MainActivity.class;
        }
        Intent intent = new Intent(context, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking a
        // new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }
}
