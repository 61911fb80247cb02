/*
 * Screen that shows the about title and, from a button, the open-source licenses dialog. The
 * overrides are hooks for BaseActivity: findViews must run before setListeners and initData, which
 * use the fields it sets, or they would hit null views.
 */
package com.obralio;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralio.billing.LicensesDialogs;

/**
 * Shows the about text and opens the open-source licenses dialog.
 */
public class AboutUsActivity extends BaseActivity {

    private TextView titleView;
    private ImageView backButton;
    private Button licensesButton;

    @Override
    void bindLayout() {
        setContentView(R.layout.activity_about_us);
    }

    @Override
    void findViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (ImageView) findViewById(R.id.imgBack);
        licensesButton = (Button) findViewById(R.id.btnLicenses);
    }

    @Override
    void setListeners() {
        // Both listeners are this activity, so every click arrives in handleClick and is told
        // apart by view id.
        backButton.setOnClickListener(this);
        licensesButton.setOnClickListener(this);
    }

    @Override
    void initData() {
        titleView.setText(getString(R.string.str_about_us));
    }

    @Override
    void handleClick(View v) {
        // Clicks on any other view id fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.btnLicenses:
                // Shows the dialog over this activity; the tests find it in the fragment manager
                // under the tag dialog_licenses.
                LicensesDialogs.showLicenses(this);
                break;
        }
    }
}
