/*
 * PIN-setting screen. Twelve keypad buttons feed a password field, and four radio buttons show how
 * many digits have been entered. On the fourth digit, insertdb writes the PIN to
 * userprofilemaster, logs the action locally and through DatabaseRepository to Firestore, copies
 * the PIN into shared preferences and closes the screen.
 */
package com.lantalor.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

public class SetpincodeActivity extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences sharedpreferences;
    RadioButton[] Radiobtns;
    private EditText mPasswordField;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true); //enable back button
        try
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            int color=getResources().getColor(R.color.colorPrimaryDark);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, bitmap,color);
            setTaskDescription(taskDesc);
            bitmap.recycle();
        }catch (Exception ex){}
        setContentView(R.layout.activity_setpincode);
        sharedpreferences = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        mPasswordField = findViewById(R.id.password_field);
        Radiobtns = new RadioButton[]{findViewById(R.id.buttonone), findViewById(R.id.buttontwo),
                findViewById(R.id.buttonthree), findViewById(R.id.buttonfour)};
        int[] keys = {R.id.t9_key_0, R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_3, R.id.t9_key_4, R.id.t9_key_5,
                R.id.t9_key_6, R.id.t9_key_7, R.id.t9_key_8, R.id.t9_key_9, R.id.t9_key_clear, R.id.t9_key_backspace};
        // All twelve keys share one listener, and onClick separates digits from the clear and
        // backspace keys.
        for (int key : keys) findViewById(key).setOnClickListener(this);
    }

    /**
     * The keypad of the PIN screens: digits fill the four indicators, the fourth digit marks the
     * PIN as set and stores it through insertdb, which closes this screen.
     */
    @Override
    public void onClick(View v) {
        // Digit buttons are recognised by the tag "number_button" rather than by their IDs.
        if ("number_button".equals(v.getTag())) {
            mPasswordField.append(((TextView) v).getText());
            int length = mPasswordField.length();
            if (length < 4) {
                // Indicator index is length - 1, so the first digit checks indicator 0; the fourth
                // indicator is checked inside insertdb.
                Radiobtns[length - 1].setChecked(true);
            } else if (length == 4) {
                sharedpreferences.edit().putString("pinstatus", "set").apply();
                insertdb(mPasswordField.getText().toString(), this, Radiobtns[3]);
            }
            return;
        }
        int length = mPasswordField.length();
        // Backspace unchecks the last filled indicator and removes the last character, and does
        // nothing when the field is empty.
        if (v.getId() == R.id.t9_key_backspace && length > 0) {
            Radiobtns[length - 1].setChecked(false);
            mPasswordField.getText().delete(length - 1, length);
        } else if (v.getId() == R.id.t9_key_clear) {
            mPasswordField.setText(null);
            for (RadioButton radioButton : Radiobtns) radioButton.setChecked(false);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * context must be an Activity because the method ends by casting it and calling finish;
     * radioButton is checked first so all four indicators appear filled.
     */
    public void insertdb(String pin,Context context,RadioButton radioButton)
    {
        radioButton.setChecked(true);
        DbHandlerActivity dbHandlerActivity = new DbHandlerActivity(context, null, null,
                6);
        SQLiteDatabase myDb = dbHandlerActivity.getWritableDatabase();
        // Has no WHERE clause, so it sets the PIN on every userprofilemaster row and resets
        // upsendstatus to 'n'.
        String strpdate="update userprofilemaster set userpin=?,upsendstatus='n'";
        Log.i("strudpatye",strpdate);
        myDb.execSQL(strpdate,new Object[]{pin.trim()});
        String strmessage="user set the pin";
        // The log message is stored in the profilename column, with the database's own current
        // time.
        strpdate="insert into activitylogmaster (profilename,recdate) values(?,datetime());";
        myDb.execSQL(strpdate,new Object[]{strmessage});
        myDb.close();
        dbHandlerActivity.close();
        // The local update is already written, so a failure in the remote log is ignored and does
        // not stop the screen from closing.
        try {
            String strandroidid=sharedpreferences.getString("androidid","");
            String strcurrentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime());
            DatabaseRepository databaseRepository=new DatabaseRepository(FirebaseFirestore.getInstance());
            databaseRepository.insertintoactivitylog(strandroidid,strmessage,"","","","","",strcurrentDateandTime);
        }catch (Exception ex)
        {

        }
        SharedPreferences umailperf = context.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = umailperf.edit();
        // Stored untrimmed while the database gets the trimmed value; the keypad appends only
        // digits, so the two match.
        editor.putString("uselectedpin",pin);
        editor.commit();
        ((Activity) context).finish();
    }
}
