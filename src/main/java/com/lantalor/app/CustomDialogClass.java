package com.lantalor.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * The coins dialog: shows the coin balance and offers to watch a video or buy coins. Its buttons
 * call watchvideobtnclick and buycoinsbtnclick on the screen that opened it.
 */
public class CustomDialogClass extends Dialog {
    private TextView coinsbalancetxtview;

    public CustomDialogClass(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start_coinsdialog);
        coinsbalancetxtview = findViewById(R.id.coinsbalancetxtview);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DbHandlerActivity dbhandler = new DbHandlerActivity(getContext(), null, null, 6);
        coinsbalancetxtview.setText(getContext().getString(R.string.start_coinsbalance) + dbhandler.availablecoins_kformat());
        dbhandler.close();
    }
}
