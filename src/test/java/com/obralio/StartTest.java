/*
 * Drives the splash screen under Robolectric. Depending on the saved version code it either
 * finishes into the dashboard or shows an update panel, and it saves whether the remove-ads
 * purchase exists. Each test first seeds versions.txt. tearDown clears billing test purchases,
 * then waits for a marker task on AsyncTask's serial executor, so the dashboard's queued update
 * check finishes before the next test.
 */
package com.obralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.obralio.prefs.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Seeded before every test so the dashboard's update check has data to read.
        AppHost.data("versions.txt", "com.obralio|1|Up to date");
    }

    @After
    public void tearDown() {
        // Test purchases are held statically, so they would leak into the next test unless
        // cleared.
        BillingClient.clearTest();
        AtomicBoolean tasks = new AtomicBoolean(); // the dashboard's update check
        // The serial executor runs tasks in submission order, so once this marker has run, every
        // task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> tasks.set(true));
        AppHost.await(tasks::get);
    }

    @Test
    public void withNoUpdateSavedTheSplashOpensTheDashboardAndSavesUnpaid() {
        // Saved as paid first, so the final assertion shows that a launch with no purchase
        // overwrites it with false.
        AppUtils.saveBoolean(app, true, "prefIsPaidForAds");
        Activity splash = AppHost.launch();
        assertTrue(splash.isFinishing());
        AppHost.follow(splash, MainActivity.class);
        assertEquals(false, AppUtils.getBoolean(app, "prefIsPaidForAds"));
    }

    @Test
    public void removeAdsPurchaseSavesPaid() {
        BillingClient.addTestPurchase("remove_ads");
        AppHost.startApp();
        assertEquals(true, AppUtils.getBoolean(app, "prefIsPaidForAds"));
    }

    @Test
    public void newerSavedVersionShowsUpdatePanel() {
        // A saved code of 2 counts as newer, so the splash shows the panel instead of moving on.
        AppUtils.saveInt(app, 2, "prefVersionCode");
        AppUtils.saveString(app, "Version 2 is out", "prefUpdateMessage");
        Activity splash = AppHost.launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.flUpdate).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.imgSplash).getVisibility());
        assertEquals("Version 2 is out", ((TextView) splash.findViewById(R.id.tvUpdateMsg)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The first click comes before any store is registered, so it must start nothing.
        splash.findViewById(R.id.cvUpdateApp).performClick();
        assertNull("no store installed: nothing started", shadowOf(splash).getNextStartedActivity());
        // The returned intent is the store's; the next click must start a view intent with the
        // same data.
        Intent market = AppHost.installStore();
        splash.findViewById(R.id.cvUpdateApp).performClick();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(market.getData(), started.getData());

        // Later dismisses the panel and continues to the dashboard.
        splash.findViewById(R.id.cvDoItLater).performClick();
        AppHost.follow(splash, MainActivity.class);
    }

    @Test
    public void savedVersionNotAboveInstalledOpensTheDashboard() {
        // A saved code of 1 is not above the installed one, so no panel appears.
        AppUtils.saveInt(app, 1, "prefVersionCode");
        Activity splash = AppHost.launch();
        assertEquals(View.GONE, splash.findViewById(R.id.flUpdate).getVisibility());
        AppHost.follow(splash, MainActivity.class);
    }
}
