package com.lantalor.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

/**
 * Asks for the display name shown in chat. Its save button calls the hosting activity's
 * savename_btn, which checks and stores the name.
 */
public class CustomDialogClass_profilename extends Dialog {

    public EditText unameedittext;

    public CustomDialogClass_profilename(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_profilename);
        unameedittext = findViewById(R.id.unameedittext);
    }
}
