/*
 * Runs the settings screen: radio groups for a 12- or 24-hour time format and for automatic query
 * refresh, a query offset stepped between 1 and 20 minutes, a reset-all confirmation, and a
 * remove-ads in-app purchase. Format and refresh choices are written to preferences through
 * AppUtils as soon as a radio button is checked, while the offset lives in offsetMinutes and is
 * stored only in onBackPressed. A BillingManager is created only when ads are not yet paid for;
 * once its setup succeeds, the price of "remove_ads" is looked up and shown on the button.
 */
package com.obralio;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.c.a.c_2;
import com.obralio.billing.BillingManager;
import com.obralio.prefs.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class represents class to handle all settings like preferences and ads.
 * All overridden view lifecycle methods are listed first followed by custom methods.
 * */
public class SettingsActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;
    private RadioGroup timeFormatGroup, refreshGroup;
    private RadioButton time24Button, time12Button, refreshYesButton, refreshNoButton;
    private TextView offsetText;
    private Button subtractButton, addButton, resetButton, removeAdsButton;
    private LinearLayout offsetLayout;
    /**
     * Current offset in minutes, kept between 1 and 20 by the add and subtract handlers;
     * restoreSettings overwrites this starting value with the stored one.
     */
    private int offsetMinutes = 1;
    private SharedPreferences prefs;
    /**
     * Stays null when ads were already paid for, which is why removeAds checks it before use.
     */
    private BillingManager billing;
    /**
     * Read once when the views are found, so a purchase made later on this screen does not change
     * it; onAdsRemoved updates the preference and the button instead.
     */
    private boolean adsPaid;

    @Override
    void bindLayout() {
        setContentView(R.layout.activity_settings);
    }

    @Override
    void findViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        titleText = (TextView) findViewById(R.id.tvTitle);
        timeFormatGroup = (RadioGroup) findViewById(R.id.rgTimeFormat);
        refreshGroup = (RadioGroup) findViewById(R.id.rgRefreshQuery);
        time24Button = (RadioButton) findViewById(R.id.radio_24_hours);
        time12Button = (RadioButton) findViewById(R.id.radio_12_hours);
        refreshYesButton = (RadioButton) findViewById(R.id.radio_yes);
        refreshNoButton = (RadioButton) findViewById(R.id.radio_no);
        offsetText = (TextView) findViewById(R.id.tvOffsetValue);
        subtractButton = (Button) findViewById(R.id.btnSubtract);
        addButton = (Button) findViewById(R.id.btnAdd);
        offsetLayout = (LinearLayout) findViewById(R.id.llQueryOffset);
        resetButton = (Button) findViewById(R.id.btnResetAllSettings);
        removeAdsButton = (Button) findViewById(R.id.btnRemoveAds);
        // The offset is written through this private "settings" file in onBackPressed, while other
        // values go through AppUtils.
        prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        adsPaid = AppUtils.getBoolean(this, "prefIsPaidForAds");
    }

    @Override
    void setListeners() {
        backImage.setOnClickListener(this);
        subtractButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        removeAdsButton.setOnClickListener(this);
        // Any checked id other than the 12-hour button, including the 24-hour one, saves the
        // 24-hour format.
        timeFormatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == time12Button.getId()) {
                    set12HourFormat();
                } else {
                    set24HourFormat();
                }
            }
        });

        // Checking "yes" stores true and shows the offset controls; any other id stores false and
        // hides them.
        refreshGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == refreshYesButton.getId()) {
                    enableAutoRefresh();
                } else {
                    disableAutoRefresh();
                }
            }
        });
    }

    @Override
    void initData() {
        titleText.setText(getString(R.string.str_settings));
        restoreSettings();
        // When ads are paid for, the button is hidden and no billing connection is made, so the
        // price lookup and purchase flow never run.
        if (adsPaid) {
            removeAdsButton.setVisibility(View.GONE);
        } else {
            // The callback is an inner class, so billing events can call this activity's methods
            // directly.
            billing = new BillingManager(this, new SettingsActivity.SettingsBillingCallback());
        }
    }

    @Override
    void handleClick(View view) {
        // Ids without a case here, such as the radio buttons, are ignored because their groups
        // have their own listeners.
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.btnSubtract:
                decreaseOffset();
                break;
            case R.id.btnAdd:
                increaseOffset();
                break;
            case R.id.btnResetAllSettings:
                showResetDialog();
                break;
            case R.id.btnRemoveAds:
                removeAds();
                break;
        }
    }

    /**
     * This method is responsible for setting saved value to all views.
     */
    void restoreSettings() {
        int timeFormat = AppUtils.getInt(this, "prefTimeFormat");
        boolean autoRefresh = AppUtils.getBoolean(this, "prefIsAutoRefreshQuery");

        // Any stored value other than 24 checks the 12-hour button; if the group listener is
        // attached, this also saves that format again.
        if (timeFormat == 24) {
            time24Button.setChecked(true);
        } else {
            time12Button.setChecked(true);
        }

        // Checking a refresh button also sets the offset layout's visibility through the group
        // listener once that listener is attached.
        if (autoRefresh) {
            refreshYesButton.setChecked(true);
        } else {
            refreshNoButton.setChecked(true);
        }

        // Replaces the default 1 with the stored offset; the add and subtract limits apply only to
        // later button presses.
        offsetMinutes = AppUtils.getInt(this, "prefQueryOffset");
        updateOffsetText();
    }

    /**
     * This method is responsible for resetting all settings to its original state.
     */
    void resetSettings() {
        // Preferences are written directly as well as through the checked buttons, so they are set
        // even when a button is already checked and no change event fires.
        AppUtils.saveInt(this, 24, "prefTimeFormat");
        AppUtils.saveBoolean(this, true, "prefIsAutoRefreshQuery");
        // The offset is only reset in memory and on screen here; it reaches preferences when the
        // user leaves through onBackPressed.
        offsetMinutes = 1;
        time24Button.setChecked(true);
        refreshYesButton.setChecked(true);
        updateOffsetText();
    }

    /**
     *This method sets the time format to 24 hours.
     */
    void set24HourFormat() {
        AppUtils.saveInt(this, 24, "prefTimeFormat");
    }

    /**
     *This method sets the time format to 12 hours.
     */
    void set12HourFormat() {
        AppUtils.saveInt(this, 12, "prefTimeFormat");
    }

    /**
     * This method enable the auto refresh query feature. It shows offset settings too.
     */
    void enableAutoRefresh() {
        AppUtils.saveBoolean(this, true, "prefIsAutoRefreshQuery");
        offsetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This method disable the auto refresh query feature. It hides offset settings views.
     */
    void disableAutoRefresh() {
        AppUtils.saveBoolean(this, false, "prefIsAutoRefreshQuery");
        offsetLayout.setVisibility(View.GONE);
    }

    /**
     * This method decreases the offset value by 1.
     */
    private void decreaseOffset() {
        // Decrements first, then undoes the step if it left the range: from 1 it goes to 0, fails
        // the check, returns to 1 and shows a toast, so the text is never redrawn with 0.
        offsetMinutes--;
        if (offsetMinutes > 0) {
            updateOffsetText();
        } else {
            offsetMinutes = 1;
            AppUtils.showToast(this, "Offset can not be less than 1 minute");
        }
    }

    /**
     * This method increases the offset value by 1.
     */
    private void increaseOffset() {
        // From 20 it goes to 21, is clamped back to 20 with a toast, and the displayed text is
        // left unchanged.
        offsetMinutes++;
        if (offsetMinutes > 20) {
            offsetMinutes = 20;
            AppUtils.showToast(this, "Offset can not be greater than 20 minute");
        } else {
            updateOffsetText();
        }
    }

    /**
     * Update corresponding views with new value.
     */
    void updateOffsetText() {
        // Locale.US keeps the number in ASCII digits whatever the device locale, for example 5
        // becomes "5 Min.".
        offsetText.setText(String.format(Locale.US, "%d Min.", offsetMinutes));
    }

    /**
     * Shows confirmation dialog before resetting all settings.
     */
    void showResetDialog() {
        // Only the listener given with android.R.string.yes calls resetSettings; the cancel entry
        // gets a null listener, so nothing is changed when it is chosen.
        new c_2(this, c_2.a_2.VERTICAL)
                .e(R.color.colorPrimary)
                .j(R.color.colorBlack)
                .c(R.drawable.ic_question_answer_white_24dp)
                .b(R.string.msg_title_confirm)
                .a(R.string.msg_reset_settings).a(android.R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSettings();
            }
        }).b(android.R.string.cancel, null).b();
    }

    /**
     * This method launches the in app purchase flow by using SKU id.
     */
    private void removeAds() {
        // Billing is never created when ads were already paid for, so a click on the button does
        // nothing in that case.
        if (billing == null) {
            return;
        }
        // Code 1234 is the value onAdsRemoved checks before showing the thank-you dialog.
        billing.launchPurchaseFlow("remove_ads", "inapp", 1234);
    }

    /**
     * This method is responsible for performing all the tasks that needs to be done once the premium
     * item is known to be purchased.
     *
     * @param responseCode The request code the purchases were reported for; the thank you dialog is
     *                     shown only for the purchase flow started from this screen.
     */
    public void onAdsRemoved(int responseCode) {
        // Stores the paid flag and hides the button every time a matching purchase is reported,
        // whatever its code.
        AppUtils.saveBoolean(this, true, "prefIsPaidForAds");
        removeAdsButton.setVisibility(View.GONE);
        // Only the code used by removeAds shows the dialog, so a purchase found by a plain query
        // updates state without the popup.
        if (responseCode == 1234)
            showThanksDialog();
    }

    /**
     * Shows thank you message to user after successful purchase of premium item.
     */
    void showThanksDialog() {
        final Dialog dialog = new Dialog(this);
        // The title feature has to be requested before setContentView, or the window rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // A transparent window background lets the popup layout's own shape and edges show; the
        // null check covers a dialog without a window.
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_layout_information_popup);
        ImageView cancelIcon = (ImageView) dialog.findViewById(R.id.icCancelDialog);
        ImageView logoImage = (ImageView) dialog.findViewById(R.id.imgLogoDialog);
        TextView titleView = (TextView) dialog.findViewById(R.id.tvTitleDialog);
        TextView descView = (TextView) dialog.findViewById(R.id.tvDescDialog);
        LinearLayout actionLayout = (LinearLayout) dialog.findViewById(R.id.llAction);
        TextView actionText = (TextView) dialog.findViewById(R.id.tvAction);
        Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
        cancelIcon.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText("Cancel");

        logoImage.setImageResource(R.drawable.img_congratulations_white);
        titleView.setText("Congratulations!");
        descView.setText("Congratulations! You are now able to access Irish rail without any ads forever. " +
                "Thank you for showing your trust in us. Share this app with your friends and families if you really like it.");
        actionText.setText("Share your love");

        // The dialog is cancelled before sharing so it does not stay on screen behind the share
        // sheet.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                AppUtils.shareApp(SettingsActivity.this);
            }
        });

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Looks up the details of the remove ads item so its price can be shown.
     */
    void queryPurchases() {
        // Runs only from onSetupSucceeded, so billing has already been created when this is
        // reached.
        List<String> list = new ArrayList<>();
        list.add("remove_ads");
        billing.querySkuDetails("inapp", list, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int i, List<SkuDetails> list) {
                // Stops at the first entry whose a() matches "remove_ads" ignoring case; with no
                // match, the button text stays as it is.
                for (SkuDetails details : list) {
                    if (details.a().equalsIgnoreCase("remove_ads")) {
                        showRemoveAdsPrice(details);
                        break;
                    }
                }
            }
        });
    }

    void showRemoveAdsPrice(SkuDetails skuDetails) {
        // The button is made visible only when a c() value is present to put in its text.
        if (skuDetails != null && skuDetails.c() != null) {
            removeAdsButton.setText(String.format("Remove ads forever - %s", skuDetails.c()));
            removeAdsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Saves the offset before the activity finishes; apply() writes in the background, so
        // leaving the screen is not delayed.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("prefQueryOffset", offsetMinutes);
        editor.apply();
        super.onBackPressed();
    }

    /**
     * Links billing events to this screen: a successful setup starts the price lookup, and a
     * reported "remove_ads" purchase goes to onAdsRemoved.
     */
    private class SettingsBillingCallback implements BillingManager.BillingListener {

        @Override
        public void onSetupSucceeded() {
            queryPurchases();
        }

        @Override
        public void onSetupFailed() {

        }

        @Override
        public void onPurchasesQueried(List<Purchase> purchases, int responseCode) {
            // A null or empty list changes nothing here, so the paid flag is never cleared from
            // this screen.
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    if (purchase.a().equalsIgnoreCase("remove_ads")) {
                        onAdsRemoved(responseCode);
                        break;
                    }
                }
            }
        }
    }
}
