package com.lantalor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

/**
 * The app's benefits as a list. Each entry opens BenefitsdetailsActivity with its text (HTML kept
 * in the string resources) as "selectedcontent"; "camefrom" is passed on, and Back returns to the
 * screen that it names.
 */
public class BenefitsofappActivity extends AppCompatActivity {
    String strcamefrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefitsofapp);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) strcamefrom = extras.getString("camefrom", "");

        // The titles and the contents are two arrays in the same order.
        final String[] contents = getResources().getStringArray(R.array.monitor_benefitcontents);
        ListView benefitslist = findViewById(R.id.benefitslist);
        benefitslist.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.monitor_benefittitles)));
        benefitslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent details = new Intent(BenefitsofappActivity.this, BenefitsdetailsActivity.class);
                details.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                details.putExtra("camefrom", strcamefrom);
                details.putExtra("selectedcontent", contents[position]);
                startActivity(details);
                finish();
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

    @Override
    public void onBackPressed() {
        startActivity(ProfileActivity.backtocamefrom(this, strcamefrom));
        finish();
    }
}
