/*
 * A ListView adapter over a list of Appreferral objects. It reuses recycled row views and rebinds
 * the code, creation date and status text and colour on every getView call. The status depends on
 * which dates are set, with a date of 0 meaning not yet reached.
 */
package com.lantalor.app.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lantalor.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's referral codes with their date and status: not used, used (accepted) or redeemed.
 */
public class Referralcodeadapter extends BaseAdapter {
    private Context mcontext;
    private List<Appreferral> referrals;

    public Referralcodeadapter(Context context, List<Appreferral> referrals) {
        mcontext = context;
        this.referrals = referrals;
    }

    @Override
    public int getCount() {
        return referrals.size();
    }

    @Override
    public Object getItem(int position) {
        return referrals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing recycled view is inflated. All three fields are then set on every call,
        // so a reused row keeps no earlier status.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_referralcode, parent, false);
        }
        Appreferral referral = referrals.get(position);
        TextView codetxt = convertView.findViewById(R.id.refcodetxt);
        TextView datetxt = convertView.findViewById(R.id.refdatetxt);
        TextView statustxt = convertView.findViewById(R.id.refstatustxt);

        codetxt.setText(referral.getReferalcode());
        // Shown in device time and locale. For example, a code generated at 09:30 on 2 January
        // shows "yyyy-MM-dd HH:mm" as that day and time.
        datetxt.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(referral.getGenerateddate())));
        // Redeemed is checked first, so a code that is both accepted and redeemed shows as
        // redeemed. A code with accepteddate 5 and redeemdate 0 shows as used.
        if (referral.getRedeemdate() > 0) {
            statustxt.setText(R.string.chat_refredeemed);
            statustxt.setTextColor(ContextCompat.getColor(mcontext, R.color.colorAccent));
        } else if (referral.getAccepteddate() > 0) {
            statustxt.setText(R.string.chat_refused);
            statustxt.setTextColor(ContextCompat.getColor(mcontext, R.color.likeicon));
        } else {
            statustxt.setText(R.string.chat_refnotused);
            statustxt.setTextColor(ContextCompat.getColor(mcontext, R.color.blackcolor));
        }
        return convertView;
    }
}
