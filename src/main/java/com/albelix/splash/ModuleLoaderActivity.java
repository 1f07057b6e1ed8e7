package com.albelix.splash;

import android.os.Bundle;

import com.albelix.factorgym.R;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.SourceInfo;

/**
 * Opens the link of a tapped notification ("DEEP_LINK_PARCEL_KEY") the way any link is opened, and
 * goes away once the link's screen covers it.
 */
public class ModuleLoaderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        if (getIntent().hasExtra("SOURCE_TYPE")) {
            sourceInfo = new SourceInfo(getIntent().getIntExtra("SOURCE_TYPE", 4), getIntent().getStringExtra("SOURCE_ID"));
        }
        String link = getIntent().getStringExtra("DEEP_LINK_PARCEL_KEY");
        if (link != null) {
            openDeepLink(link);
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
