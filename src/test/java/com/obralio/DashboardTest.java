/*
 * Robolectric tests of the dashboard, started through AppHost against the stub server. They cover
 * the daily quote, first-run defaults, the once-a-day station sync, the update check, the cards'
 * screens, the rating flow, sharing and the exit dialog, plus UrlQueryBuilder's encoding. setUp
 * rewrites the server's versions, stations and reviews files before each test. tearDown calls
 * settle, so no request or task of one test finishes during the next.
 */
package com.obralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obralio.Network.RestClient;
import com.obralio.Network.ServiceFactory;
import com.obralio.billing.UrlQueryBuilder;
import com.obralio.database.TrainDatabaseHelper;
import com.obralio.model.Station;
import com.obralio.model.StationList;
import com.obralio.prefs.AppUtils;
import com.obralio.widgets.smileRating.SmileRating;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The app's no-connection toast text, compared with the latest toast once the network is
     * removed.
     */
    private static final String OFFLINE = "Sorry!!! Seems like you are not connected to the internet.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Lines are package|version code|message. This one names this package, so the update check
        // at each start finds an entry.
        AppHost.data("versions.txt", "com.obralio|1|Up to date");
        // Four station lines, one of them BRAYX with the repeated name Bray. The sync test expects
        // three stored stations from these, so that entry adds no row.
        AppHost.data("stations.txt", "BRAY|Bray|53.2|-6.1", "PERSE|Dublin Pearse|53.3|-6.2",
                "HOWTH|Howth|53.4|-6.0", "BRAYX|Bray|53.2|-6.1");
        // An empty reviews file, so the low-rating test can compare the whole file with the one
        // review it submits.
        AppHost.data("reviews.txt");
    }

    @After
    public void tearDown() {
        // Drains queued tasks and station requests so they can't change data or preferences during
        // the next test.
        settle();
    }

    @Test
    public void quoteComesFromTheBundledDatabase() {
        Set<String> bundled = new HashSet<>();
        // Opens the bundled asset database by its path in the source tree, relative to the
        // directory the tests run from.
        SQLiteDatabase db = SQLiteDatabase.openDatabase("src/main/assets/databases/daily_quotes.db", null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT quote, author FROM mytable", null)) {
            while (c.moveToNext()) {
                // Quote and author are joined with |, so the shown pair must match one bundled
                // row, not just each value somewhere.
                bundled.add(c.getString(0) + "|" + c.getString(1));
            }
        }
        db.close();
        MainActivity main = AppHost.startApp();
        assertTrue(bundled.contains(text(main, R.id.tvQuote) + "|" + text(main, R.id.tvAuthor)));
    }

    @Test
    public void firstRunWritesDefaultsOnce() {
        AppHost.startApp();
        // Values the first start writes: 24-hour format, auto refresh on, offset 1 minute and the
        // first-time flag.
        assertEquals(24, AppUtils.getInt(app, "prefTimeFormat"));
        assertEquals(true, AppUtils.getBoolean(app, "prefIsAutoRefreshQuery"));
        assertEquals(1, AppUtils.getInt(app, "prefQueryOffset"));
        assertEquals(true, AppUtils.getBoolean(app, "prefIsApplicationFirstTime"));
        // These changed values must survive a second start, so that start must not write the
        // defaults again.
        AppUtils.saveInt(app, 12, "prefTimeFormat");
        AppUtils.saveBoolean(app, false, "prefIsAutoRefreshQuery");
        AppUtils.saveInt(app, 5, "prefQueryOffset");
        AppHost.startApp();
        assertEquals(12, AppUtils.getInt(app, "prefTimeFormat"));
        assertEquals(false, AppUtils.getBoolean(app, "prefIsAutoRefreshQuery"));
        assertEquals(5, AppUtils.getInt(app, "prefQueryOffset"));
    }

    @Test
    public void stationListIsSyncedOncePerDay() throws Exception {
        // Milliseconds left until midnight. At 23:59:45 that is about 15000, so the test sleeps
        // about 16000 ms and all three starts share the new date.
        long toMidnight = Duration.between(LocalTime.now(), LocalTime.MAX).toMillis();
        Thread.sleep(toMidnight < 30000 ? toMidnight + 1000 : 0); // the three starts must share one day
        AppHost.startApp();
        // The first sync is done once the stored count reaches 3: the four server lines less the
        // repeated Bray.
        AppHost.await(() -> AppUtils.getInt(app, "prefTotalStation") == 3);
        assertEquals(List.of("Bray", "Dublin Pearse", "Howth"), storedStations());
        assertEquals(LocalDate.now().toString(), AppUtils.getString(app, "prefLastDatabaseUpdateDate"));

        // A new two-station list on the server, which a second start on the same day must not
        // fetch.
        AppHost.data("stations.txt", "KDARE|Kildare|53.1|-6.9", "PTLSE|Portlaoise|53.0|-7.3");
        AppHost.startApp();
        // settle waits for its own station request, sent after any the app made, so a second sync
        // would have landed before these checks.
        settle();
        assertEquals(3, AppUtils.getInt(app, "prefTotalStation"));
        assertEquals(List.of("Bray", "Dublin Pearse", "Howth"), storedStations());

        // an earlier day whose month and day are not before today's
        AppUtils.saveString(app, (LocalDate.now().getYear() - 1) + "-12-31", "prefLastDatabaseUpdateDate");
        // This start must sync, and the asserts show that the new list replaces the old stations
        // rather than adding to them.
        AppHost.startApp();
        AppHost.await(() -> AppUtils.getInt(app, "prefTotalStation") == 2);
        assertEquals(List.of("Kildare", "Portlaoise"), storedStations());
        assertEquals(LocalDate.now().toString(), AppUtils.getString(app, "prefLastDatabaseUpdateDate"));
    }

    @Test
    public void updateCheckSavesVersionOfThisPackageOnly() throws Exception {
        // Only another package's entry, so the version code stays -1 and the message stays empty.
        AppHost.data("versions.txt", "com.other|9|Other app");
        AppHost.startApp();
        settle();
        assertEquals(-1, AppUtils.getInt(app, "prefVersionCode"));
        assertEquals("", AppUtils.getString(app, "prefUpdateMessage"));

        // This package's line comes second, so the app must pick its entry by package name, not
        // position, and keep the & in the message.
        AppHost.data("versions.txt", "com.other|9|Other app", "com.obralio|7|Version 7: faster & better");
        AppHost.startApp();
        settle();
        assertEquals(7, AppUtils.getInt(app, "prefVersionCode"));
        assertEquals("Version 7: faster & better", AppUtils.getString(app, "prefUpdateMessage"));
    }

    @Test
    public void cardsOpenTheirScreensAndAboutUsShowsLicenses() {
        MainActivity main = AppHost.startApp();
        // Cards and the screens they start, paired by index.
        int[] cards = {R.id.cvMyStation, R.id.cvOfflineMap, R.id.cvTweets, R.id.cvSettings};
        Class<?>[] screens = {MyStationActivity.class, OfflineMapActivity.class, TweetsActivity.class,
                SettingsActivity.class};
        for (int i = 0; i < cards.length; i++) {
            main.findViewById(cards[i]).performClick();
            // Only the started intent's class is checked; those screens are not built here.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.cvAboutUs).performClick();
        // About us is built through follow so its licenses button exists and can be clicked.
        AboutUsActivity about = AppHost.follow(main, AboutUsActivity.class);
        about.findViewById(R.id.btnLicenses).performClick();
        // Runs the main looper so the dialog fragment's transaction commits before the lookup by
        // tag.
        idle();
        DialogFragment licenses = (DialogFragment) about.getFragmentManager().findFragmentByTag("dialog_licenses");
        assertTrue(licenses.getDialog().isShowing());
    }

    @Test
    public void highRatingOpensTheStore() {
        MainActivity main = AppHost.startApp();
        // The review card opens the rating dialog with the bar already at level 4, before any tap.
        AlertDialog rating = openRating(main);
        assertEquals(4, ((SmileRating) rating.findViewById(R.id.ratingBar)).getRating());
        // Registers a store for the market link, so the app's store intent resolves as on a device
        // with a store.
        Intent market = AppHost.installStore();
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The started intent must carry the same market URI for this package.
        assertEquals(market.getData(), started.getData());
        assertFalse(rating.isShowing());
    }

    @Test
    public void lowRatingSendsOneReviewOnlineAndOnlyToastsOffline() throws Exception {
        MainActivity main = AppHost.startApp();
        // lowRating taps smile 2 and the positive button, which swaps the rating dialog for the
        // feedback form.
        AlertDialog form = lowRating(main, 2);
        ((CheckBox) form.findViewById(R.id.cbAds)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.cbWrongInfo)).setChecked(true);
        ((EditText) form.findViewById(R.id.etAnyOther)).setText("Times & names = wrong");
        form.findViewById(R.id.btnSubmit).performClick();
        AppHost.await(() -> "Feedback submitted successfully :)".equals(ShadowToast.getTextOfLatestToast()));
        // In the file, the review's line breaks are the two characters backslash and n, and one
        // real newline ends the record. The & and = in the text survive the form encoding.
        String review = "Rating Level: 2\\nAds\\nWrong Info\\nAnything else: Times & names = wrong\n";
        assertEquals(review, AppHost.read("reviews.txt"));
        assertFalse(form.isShowing());

        // Points the API at a port that is closed again at once, so the next submit can't connect.
        // The old address is restored after settle.
        String api = System.getProperty("obralio.api");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("obralio.api", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        ShadowToast.reset();
        lowRating(main, 3).findViewById(R.id.btnSubmit).performClick();
        settle();
        System.setProperty("obralio.api", api);
        assertNull(ShadowToast.getTextOfLatestToast()); // a failed submit is not shown as a success

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app must show the offline toast instead of sending.
        shadowOf(cm).setActiveNetworkInfo(null);
        form = lowRating(main, 1);
        form.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        // The file still holds only the first review, so neither the failed submit nor the offline
        // one wrote anything.
        assertEquals(review, AppHost.read("reviews.txt"));
    }

    @Test
    public void shareSendsTheShareText() {
        MainActivity main = AppHost.startApp();
        main.findViewById(R.id.cvShare).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.obralio"));
    }

    @Test
    public void backAsksBeforeGoingHome() {
        MainActivity main = AppHost.startApp();
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        AppHost.dialogButton("Cancel").performClick();
        assertFalse(exit.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        AppHost.dialogButton("Yes").performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(exit.isShowing());
    }

    @Test
    public void queryStringEncodesEveryPair() {
        ContentValues values = new ContentValues();
        // Newline, &, =, +, space, ? and a non-ASCII letter must all be percent-encoded. Otherwise
        // splitting on & and = would not give two parts per pair, or + would decode as a space.
        values.put("review", "Rating Level: 1\nA&B=C + é?");
        values.put("count", 3);
        Map<String, String> decoded = new HashMap<>();
        for (String pair : UrlQueryBuilder.toQueryString(values).split("&")) {
            // Limit -1 keeps a trailing empty value, so a pair such as count= still yields two
            // parts.
            String[] kv = pair.split("=", -1);
            assertEquals(pair, 2, kv.length);
            decoded.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        assertEquals(Map.of("review", "Rating Level: 1\nA&B=C + é?", "count", "3"), decoded);
        // No values gives an empty string, not a lone separator.
        assertEquals("", UrlQueryBuilder.toQueryString(new ContentValues()));
    }

    private AlertDialog openRating(MainActivity main) {
        main.findViewById(R.id.cvReview).performClick();
        // The latest dialog is the rating dialog the review card just opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private AlertDialog lowRating(MainActivity main, int level) {
        AlertDialog rating = openRating(main);
        ((ViewGroup) rating.findViewById(R.id.ratingBar)).getChildAt(level - 1).performClick();
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the positive button with a low level, the latest dialog is the feedback form.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private List<String> storedStations() {
        List<String> names = new ArrayList<>();
        for (Station s : new TrainDatabaseHelper(app).getAllStations()) {
            names.add(s.description);
        }
        return names;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's queued AsyncTasks and a station list request sent after the app's own. */
    private static void settle() {
        AtomicBoolean tasks = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
        // AsyncTask queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> tasks.set(true));
        AppHost.await(tasks::get);
        AtomicBoolean stations = new AtomicBoolean();
        // A station request of its own; success and failure both set the flag, so a failing server
        // can't stall the wait.
        ServiceFactory.create(RestClient.class).getAllStations().enqueue(new Callback<StationList>() {
            @Override
            public void onResponse(Call<StationList> call, Response<StationList> response) {
                stations.set(true);
            }

            @Override
            public void onFailure(Call<StationList> call, Throwable t) {
                stations.set(true);
            }
        });
        AppHost.await(stations::get);
    }
}
