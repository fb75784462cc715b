package com.lantalor.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import java.util.Objects;

/**
 * Dialog that points the user to the wallet, where a promo code can be redeemed. Its two buttons
 * call the hosting activity's gotowallet and close_dialog through android:onClick.
 */
public class CustomDialogClass_redeemcodeindicator extends Dialog {

    public CustomDialogClass_redeemcodeindicator(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.redeemcodeindicator);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
