package com.lantalor.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.util.Objects;

/**
 * Settings: the app lock (the PIN asked before the break screens open) and the alert e-mail. The
 * lock is on when a PIN is set ("pinstatus" "set", the PIN in "uselectedpin"); "showpinpage" only
 * means "ask on this launch" and is set back to "yes" at each launch. The PIN is chosen on SetpincodeActivity.
 * The e-mail goes into "useremail" and the profile row, marked unsent so that the PIN screens
 * upload the PIN with it. Back returns to the screen named by the "camefrom" extra.
 */
public class SettingActivity extends AppCompatActivity {
    String strcamefrom = "";
    SharedPreferences shareForValues;
    SwitchCompat lockswitch;
    EditText emailfield;

    private final CompoundButton.OnCheckedChangeListener lockchanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            shareForValues.edit().putString("pinstatus", isChecked ? "set" : "notset").apply();
            // Turning the lock on without a PIN asks for one first.
            if (isChecked && shareForValues.getString("uselectedpin", "no").equalsIgnoreCase("no")) {
                changepin(buttonView);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) strcamefrom = extras.getString("camefrom", "");
        shareForValues = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
        lockswitch = findViewById(R.id.lockswitch);
        emailfield = findViewById(R.id.emailfield);
        String struseremail = shareForValues.getString("useremail", "noemail");
        if (!struseremail.equalsIgnoreCase("noemail")) emailfield.setText(struseremail);
    }

    /** The switch is read again on return from SetpincodeActivity, where the PIN may have been set. */
    @Override
    protected void onResume() {
        super.onResume();
        boolean lockon = shareForValues.getString("pinstatus", "notset").equalsIgnoreCase("set")
                && !shareForValues.getString("uselectedpin", "no").equalsIgnoreCase("no");
        lockswitch.setOnCheckedChangeListener(null);
        lockswitch.setChecked(lockon);
        lockswitch.setOnCheckedChangeListener(lockchanged);
    }

    public void changepin(View view) {
        Intent setpin = new Intent(this, SetpincodeActivity.class);
        setpin.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(setpin);
    }

    public void saveemail(View view) {
        String struseremail = emailfield.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(struseremail).matches()) {
            Toast.makeText(this, R.string.monitor_bademail, Toast.LENGTH_SHORT).show();
            return;
        }
        shareForValues.edit().putString("useremail", struseremail).apply();
        DbHandlerActivity dbHandler = new DbHandlerActivity(this, null, null, 6);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        db.execSQL("update userprofilemaster set useremail=?, useremailforalert=?, upsendstatus='n'",
                new Object[]{struseremail, struseremail});
        db.close();
        dbHandler.close();
        Toast.makeText(this, R.string.monitor_emailsaved, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        startActivity(ProfileActivity.backtocamefrom(this, strcamefrom));
        finish();
    }
}
