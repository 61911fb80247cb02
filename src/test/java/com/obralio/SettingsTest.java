/*
 * Robolectric tests of the settings screen opened from the dashboard's settings card. They cover
 * the time-format and auto-refresh radios, the offset stepper and its 1 to 20 bounds, the reset
 * dialog, and remove ads through BillingClient's test products and purchases. prefs reads the
 * settings file that the assertions expect the app to use. Tests seed it before opening the screen
 * and check it after clicks. tearDown clears the billing test data, so one test's products and
 * purchases don't reach the next.
 */
package com.obralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by each test from startApp; openSettings clicks its settings card and follows to the
     * screen it started.
     */
    private MainActivity dashboard;

    @After
    public void tearDown() {
        BillingClient.clearTest();
    }

    @Test
    public void settingsAreShownSavedAndBounded() {
        dashboard = AppHost.startApp();
        // Seeded before openSettings so the screen starts from them; commit writes at once, before
        // the screen reads.
        prefs().edit().putInt("prefTimeFormat", 12).putBoolean("prefIsAutoRefreshQuery", false)
                .putInt("prefQueryOffset", 2).commit();
        SettingsActivity s = openSettings();
        assertTrue(radio(s, R.id.radio_12_hours).isChecked());
        assertTrue(radio(s, R.id.radio_no).isChecked());
        // With auto refresh off the offset row is hidden, yet it still shows the seeded 2 Min.
        assertEquals(View.GONE, s.findViewById(R.id.llQueryOffset).getVisibility());
        assertEquals("2 Min.", offset(s));

        click(s, R.id.radio_24_hours);
        click(s, R.id.radio_yes);
        // Each radio click is saved at once, unlike the offset, which is saved only on back.
        assertEquals(24, prefs().getInt("prefTimeFormat", 0));
        assertTrue(prefs().getBoolean("prefIsAutoRefreshQuery", false));
        assertEquals(View.VISIBLE, s.findViewById(R.id.llQueryOffset).getVisibility());
        click(s, R.id.radio_12_hours);
        click(s, R.id.radio_no);
        assertEquals(12, prefs().getInt("prefTimeFormat", 0));
        assertFalse(prefs().getBoolean("prefIsAutoRefreshQuery", true));
        assertEquals(View.GONE, s.findViewById(R.id.llQueryOffset).getVisibility());

        // From 2 the first subtract gives 1 with no toast; a second one keeps 1 and shows the
        // lower-bound toast.
        click(s, R.id.btnSubtract);
        assertEquals("1 Min.", offset(s));
        assertNull(ShadowToast.getTextOfLatestToast());
        click(s, R.id.btnSubtract);
        assertEquals("Offset can not be less than 1 minute", ShadowToast.getTextOfLatestToast());
        click(s, R.id.btnAdd);
        assertEquals("2 Min.", offset(s));
        // Eighteen adds take 2 to 20 without a new toast, so the latest toast is still the
        // lower-bound one.
        for (int i = 0; i < 18; i++) {
            click(s, R.id.btnAdd);
        }
        assertEquals("20 Min.", offset(s));
        assertEquals("Offset can not be less than 1 minute", ShadowToast.getTextOfLatestToast());
        // A 21st minute is refused with the upper-bound toast; the value stays 20, and one
        // subtract gives 19.
        click(s, R.id.btnAdd);
        assertEquals("Offset can not be greater than 20 minute", ShadowToast.getTextOfLatestToast());
        click(s, R.id.btnSubtract);
        assertEquals("19 Min.", offset(s));
        // The stepper hasn't saved yet: the preference keeps the seeded 2 until back saves 19 and
        // finishes the screen.
        assertEquals(2, prefs().getInt("prefQueryOffset", 0));
        click(s, R.id.imgBack);
        assertEquals(19, prefs().getInt("prefQueryOffset", 0));
        assertTrue(s.isFinishing());
    }

    @Test
    public void resetAsksThenRestoresDefaults() {
        dashboard = AppHost.startApp();
        prefs().edit().putInt("prefTimeFormat", 12).putBoolean("prefIsAutoRefreshQuery", false)
                .putInt("prefQueryOffset", 7).commit();
        SettingsActivity s = openSettings();
        click(s, R.id.btnResetAllSettings);
        // Cancel closes the dialog and leaves the screen and the stored values as seeded.
        dialogButton(android.R.string.cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(radio(s, R.id.radio_12_hours).isChecked());
        assertEquals("7 Min.", offset(s));

        click(s, R.id.btnResetAllSettings);
        // Yes restores the defaults on screen and in preferences: 24 hours, auto refresh on with
        // the offset row shown, offset 1.
        dialogButton(android.R.string.yes).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(radio(s, R.id.radio_24_hours).isChecked());
        assertTrue(radio(s, R.id.radio_yes).isChecked());
        assertEquals(View.VISIBLE, s.findViewById(R.id.llQueryOffset).getVisibility());
        assertEquals("1 Min.", offset(s));
        assertEquals(24, prefs().getInt("prefTimeFormat", 0));
        assertTrue(prefs().getBoolean("prefIsAutoRefreshQuery", false));
        click(s, R.id.imgBack);
        // The reset offset is checked after back, the point where the screen saves the offset.
        assertEquals(1, prefs().getInt("prefQueryOffset", 0));
    }

    @Test
    public void removeAdsShowsPriceAndStaysUnpaidWithoutPurchase() {
        // Registered before the app starts, so the price query the settings screen makes finds it.
        BillingClient.addTestProduct("remove_ads", "\u20ac1.99");
        dashboard = AppHost.startApp();
        SettingsActivity s = openSettings();
        // Lets the billing results posted to the main looper run before the button text is read.
        AppHost.idleFor(100);
        Button remove = s.findViewById(R.id.btnRemoveAds);
        assertEquals("Remove ads forever - \u20ac1.99", remove.getText().toString());
        // With no purchase registered, the click leaves the paid flag false, the button visible
        // and no dialog shown.
        remove.performClick();
        AppHost.idleFor(100);
        assertFalse(prefs().getBoolean("prefIsPaidForAds", true));
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void purchaseSavesPaidStateAndShowsThanks() {
        dashboard = AppHost.startApp();
        SettingsActivity s = openSettings();
        AppHost.idleFor(100);
        // Registered after the screen opened; the next click on remove ads completes it.
        BillingClient.addTestPurchase("remove_ads");
        // one dialog per close button; later clicks reach the now hidden button in code
        for (int close : new int[] {R.id.icCancelDialog, R.id.btnCancel, R.id.llAction}) {
            // Each round must save the paid flag, hide the button and show a new Congratulations
            // dialog for that round's close control.
            click(s, R.id.btnRemoveAds);
            AppHost.idleFor(100);
            assertTrue(prefs().getBoolean("prefIsPaidForAds", false));
            assertEquals(View.GONE, s.findViewById(R.id.btnRemoveAds).getVisibility());
            Dialog thanks = ShadowDialog.getLatestDialog();
            assertTrue(thanks.isShowing());
            assertEquals("Congratulations!",
                    ((TextView) thanks.findViewById(R.id.tvTitleDialog)).getText().toString());
            // Each of the three controls must close the dialog it belongs to.
            thanks.findViewById(close).performClick();
            assertFalse(thanks.isShowing());
        }
        // One of the dialog's controls started a share of the store link for this package.
        Intent share = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Irish train times on your phone: "
                + "https://play.google.com/store/apps/details?id=com.obralio",
                share.getStringExtra(Intent.EXTRA_TEXT));

        click(s, R.id.imgBack);
        // A fresh settings screen reads the saved paid flag and keeps the button hidden.
        assertEquals(View.GONE, openSettings().findViewById(R.id.btnRemoveAds).getVisibility());
    }

    private SettingsActivity openSettings() {
        click(dashboard, R.id.cvSettings);
        return AppHost.follow(dashboard, SettingsActivity.class);
    }

    /**
     * The settings file these tests seed and check; the assertions hold only if the app stores its
     * settings here.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings",
                Context.MODE_PRIVATE);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static RadioButton radio(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String offset(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvOffsetValue)).getText().toString();
    }

    private static Button dialogButton(int textRes) {
        // Fails early when no dialog is showing, then looks for the button whose text is the
        // string resource.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return AppHost.dialogButton(RuntimeEnvironment.getApplication().getString(textRes));
    }
}
