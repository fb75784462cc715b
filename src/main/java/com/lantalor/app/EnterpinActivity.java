/*
 * Gates the app behind a four-digit PIN entered on an on-screen keypad. Each digit fills one of
 * four radio-button dots, and the fourth digit triggers a comparison with the PIN saved in shared
 * preferences. A match records that the PIN page need not show and opens MainActivity; a mismatch
 * resets the entry. At creation a background task also pushes the saved PIN to Firestore through
 * ChatRoomRepository, once per unsent local profile row, and then marks that row sent.
 */
package com.lantalor.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.FirebaseFirestore;
import com.lantalor.app.chat.ChatRoomRepository;

public class EnterpinActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Progress dots: the n-th button is checked once n digits have been typed.
     */
    RadioButton Radiobtnone,Radiobtntwo,Radiobtnthree,Radiobtnfour;
    private EditText mPasswordField;
    /**
     * Read once in onCreate. When no PIN is saved this holds "no", which four digits can never
     * equal.
     */
    String pinsetbyuser = "";
    TextView t9_key_1, t9_key_2, t9_key_3, t9_key_4, t9_key_5, t9_key_6,t9_key_7, t9_key_8, t9_key_9, t9_key_0, t9_key_clear, t9_key_backspace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Styles the status bar and recents entry; any failure is swallowed so the screen still
        // opens with default styling.
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            int color = getResources().getColor(R.color.colorPrimaryDark);
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.ic_notification);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, icon, color);
            setTaskDescription(taskDesc);
            icon.recycle();
        } catch (Exception ex) {

        }
        setContentView(R.layout.activity_enterpin);
        Radiobtnone = findViewById(R.id.buttonone);
        Radiobtntwo= findViewById(R.id.buttontwo);
        Radiobtnthree= findViewById(R.id.buttonthree);
        Radiobtnfour= findViewById(R.id.buttonfour);
        mPasswordField= findViewById(R.id.password_field);

        t9_key_0 = findViewById(R.id.t9_key_0);
        t9_key_1 = findViewById(R.id.t9_key_1);
        t9_key_2 = findViewById(R.id.t9_key_2);
        t9_key_3 = findViewById(R.id.t9_key_3);
        t9_key_4 = findViewById(R.id.t9_key_4);
        t9_key_5 = findViewById(R.id.t9_key_5);
        t9_key_6 = findViewById(R.id.t9_key_6);
        t9_key_7 = findViewById(R.id.t9_key_7);
        t9_key_8 = findViewById(R.id.t9_key_8);
        t9_key_9 = findViewById(R.id.t9_key_9);

        t9_key_clear = findViewById(R.id.t9_key_clear);
        t9_key_backspace = findViewById(R.id.t9_key_backspace);

        t9_key_0.setOnClickListener(this);
        t9_key_1.setOnClickListener(this);
        t9_key_2.setOnClickListener(this);
        t9_key_3.setOnClickListener(this);
        t9_key_4.setOnClickListener(this);
        t9_key_5.setOnClickListener(this);
        t9_key_6.setOnClickListener(this);
        t9_key_7.setOnClickListener(this);
        t9_key_8.setOnClickListener(this);
        t9_key_9.setOnClickListener(this);

        t9_key_clear.setOnClickListener(this);
        t9_key_backspace.setOnClickListener(this);

        // The stored PIN is loaded before any key press can reach onClick, which compares against
        // it.
        final SharedPreferences userdetails = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        pinsetbyuser = userdetails.getString("uselectedpin", "no");

        //update pin on server if not yet sent
        new SendDatatoserver().execute();
    }
    @Override
    public void onClick(View v) {

        // Digit keys are recognised by their "number_button" tag rather than their id, so every
        // digit shares this branch.
        if (v.getTag() != null && ("number_button".equals(v.getTag()))) {
            // The key's label is appended, e.g. pressing "7" after "12" gives "127", so the
            // length-3 check below checks the third dot.
            mPasswordField.append(((TextView) v).getText());

            if(mPasswordField.length()==1)
            {
                Radiobtnone.setChecked(true);
            }
            if(mPasswordField.length()==2)
            {
                Radiobtntwo.setChecked(true);
            }
            if(mPasswordField.length()==3)
            {
                Radiobtnthree.setChecked(true);
            }
            // Only the fourth digit triggers the check. For a stored "1234" the typed "1234"
            // passes, while "1243" falls to the reset branch.
            if(mPasswordField.length()==4)
            {
                Radiobtnfour.setChecked(true);
                String userenteredpin = mPasswordField.getText().toString();
                if(pinsetbyuser.equalsIgnoreCase(userenteredpin)) {
                    final SharedPreferences userdetails = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = userdetails.edit();
                    // commit writes synchronously, so the flag is stored before MainActivity
                    // starts.
                    editor.putString("showpinpage", "no");
                    editor.commit();

                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
                    // a new one, and finish drops this screen from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    // Clearing the field and every dot lets the next attempt start from zero
                    // digits.
                    mPasswordField.setText(null);
                    Radiobtnone.setChecked(false);
                    Radiobtntwo.setChecked(false);
                    Radiobtnthree.setChecked(false);
                    Radiobtnfour.setChecked(false);
                    Toast.makeText(this, "PIN doesn't matched, please try again!", Toast.LENGTH_SHORT).show();
                }
            }

            // Returning here keeps digit presses out of the switch, which handles only backspace
            // and clear.
            return;
        }

        switch (v.getId()) {
            case R.id.t9_key_backspace:
                Editable editable = mPasswordField.getText();
                int charCount = editable.length();
                // The dot for the current length is unchecked before the character goes, e.g. with
                // three digits the third dot clears and the length drops to 2. An empty field
                // leaves everything untouched.
                if (charCount > 0) {
                    if(mPasswordField.length()==1)
                    {
                        Radiobtnone.setChecked(false);
                    }
                    if(mPasswordField.length()==2)
                    {
                        Radiobtntwo.setChecked(false);
                    }
                    if(mPasswordField.length()==3)
                    {
                        Radiobtnthree.setChecked(false);
                    }
                    if(mPasswordField.length()==4)
                    {
                        Radiobtnfour.setChecked(false);
                    }
                    editable.delete(charCount - 1, charCount);
                }
                break;
            // Clear empties the field and all four dots in one step, matching the wrong-PIN reset.
            case R.id.t9_key_clear:
                mPasswordField.setText(null);
                Radiobtnone.setChecked(false);
                Radiobtntwo.setChecked(false);
                Radiobtnthree.setChecked(false);
                Radiobtnfour.setChecked(false);
                break;
        }
    }

    /**
     * Runs off the UI thread; the urls parameters are unused and the null result is not consumed.
     */
    private class SendDatatoserver extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {


            final SharedPreferences userdetails = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);


            String pin = userdetails.getString("uselectedpin", "no");
            String email = userdetails.getString("useremail", "noemail");


            // When isNetworkAvailable reports false nothing is sent, and the row stays unsent for
            // a later launch.
            boolean networkchecker = new internetcheck(EnterpinActivity.this.getBaseContext()).isNetworkAvailable();

            if(networkchecker)
            {

                Log.i("asdasd", email);

               // "noemail" is the default for a missing saved email, in which case there is no
               // profile row to look up.
               if (!email.equalsIgnoreCase("noemail")) {
                   // Selects this user's profile rows still marked 'n', meaning the PIN has not
                   // yet been pushed.
                   String selectiveqry = "select * from userprofilemaster where useremail=? and upsendstatus='n'";
                    DbHandlerActivity pdh = new DbHandlerActivity(getApplicationContext(), null, null, 6);
                    SQLiteDatabase db = null;
                    db = pdh.getWritableDatabase();


                    Cursor c = db.rawQuery(selectiveqry, new String[]{email});
                   Log.i("asdasd", selectiveqry + "--" + c.getCount());
                   // A matching row means the PIN is still pending: it is pushed with the stored
                   // android id, then every row for the email is set to 'y' so later launches skip
                   // the push.
                   if (c.getCount() > 0) {
                        ChatRoomRepository chatRoomRepository = new ChatRoomRepository(FirebaseFirestore.getInstance());

                       chatRoomRepository.updateuserpin(userdetails.getString("androidid", ""), pin, email);

                        // A second helper and connection perform the update and are closed before
                        // the first query's cursor.
                        DbHandlerActivity pdh2 = new DbHandlerActivity(getApplicationContext(), null, null, 6);
                        SQLiteDatabase db2 = null;
                        db2 = pdh2.getWritableDatabase();
                        db2.execSQL("update userprofilemaster set upsendstatus='y' where useremail=?", new Object[]{email});
                        db2.close();
                        pdh2.close();

                    }
                    // The cursor, its database and its helper are closed whether or not a row
                    // matched.
                    c.close();
                    db.close();
                    pdh.close();
                }



            }


            return null;
        }


    }

}
