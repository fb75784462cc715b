/*
 * Shows a title-less dialog describing the challenge the user currently has selected. onCreate
 * reads the challenge name saved in shared preferences, picks the matching description string and
 * fills both text views; the only button closes the dialog.
 */
package com.lantalor.app;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Objects;

public class CustomDialogClass_redeemcoupon extends Dialog {
    Context mcontext;
    String StrchallengeName;
    private TextView coupon_tv, challengetitletxtview;
    Button copybtn;

    public CustomDialogClass_redeemcoupon(Context context) {
        super(context);
        this.mcontext = context;

    }

    /**
     * Views are looked up here rather than in the constructor because they exist only after
     * setContentView inflates the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.redeemcoupon_code);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        challengetitletxtview = findViewById(R.id.challengetitletxtview);
        coupon_tv = findViewById(R.id.coupon_tv);
        copybtn = findViewById(R.id.copycodebtn);
        // Cleared first, so a name that matches none of the three challenges leaves the coupon
        // text empty.
        coupon_tv.setText("");

        final SharedPreferences sharedPreferences = mcontext.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        // Falls back to "no" when nothing was saved; that matches no challenge and still produces
        // the title "no Details".
        StrchallengeName = sharedPreferences.getString("strselectedchallengeinfo", "no");

        // The comparison ignores case, so the stored name only has to match a challenge string up
        // to letter case.
        if(StrchallengeName.equalsIgnoreCase(getContext().getString(R.string.strbronzechallenge))) {
            coupon_tv.setText(getContext().getString(R.string.strbronzedesc));
        }else if(StrchallengeName.equalsIgnoreCase(getContext().getString(R.string.strsilverchallenge))) {
            coupon_tv.setText(getContext().getString(R.string.strsilverdesc));
        }else if(StrchallengeName.equalsIgnoreCase(getContext().getString(R.string.strgoldchallenge))) {
            coupon_tv.setText(getContext().getString(R.string.strgolddesc));
        }

        challengetitletxtview.setText(StrchallengeName + " Details");

        copybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing but dismiss the dialog.
                dismiss();
            }
        });

    }
}
