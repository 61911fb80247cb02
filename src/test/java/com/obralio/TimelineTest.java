/*
 * Checks the train timeline screen, reached from the dashboard through My Station and the first
 * train at Howth Junction. It tests the status line, origin, destination, next stop, seek bar and
 * per-stop icons, refreshing by button and by the minute timer, sharing, the twelve-hour clock and
 * the paid flag's effect on ads. It also tests the adapter and the movement list on their own. run
 * builds a trains.txt entry whose stop times are offsets from the server time, so shifting it
 * moves the train along the line. Ad requests are counted as recorded service binds, which
 * TestMyApplication keeps even though each one fails.
 */
package com.obralio;

import static com.obralio.TrainsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.*;
import com.obralio.adapter.TrainTimelineAdapter;
import com.obralio.model.*;
import com.obralio.prefs.AppUtils;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * Resource ids of the icons for a passed stop, a stop still ahead, and the train itself.
     */
    private static final int DONE = R.drawable.ic_completed_station, AHEAD = R.drawable.ic_remained_station,
            TRAIN = R.drawable.ic_train_black_24dp;

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    /**
     * With shift 0 the train left Connolly at -2 and reaches Howth Junction at +10. Shift -11
     * gives Junction -1/+1, so the train is there. Shift -21 puts Howth at -1.
     */
    private static String run(int shift) {
        return "E900|Northbound|0|BRAY " + t(-30 + shift) + ";DLERY " + t(-15 + shift) + ";*PERSE " + t(-8 + shift) + ";CNLLY "
                + t(-3 + shift) + "/" + t(-2 + shift) + ";HWTHJ " + t(10 + shift) + "/" + t(12 + shift) + ";HOWTH " + t(20 + shift);
    }

    /** From the dashboard to the timeline of the first train at Howth Junction. */
    private static TrainTimelineActivity timeline(MainActivity main) {
        online(false); // no banner on My Station: every ad request is the timeline's
        SelectedStationActivity s = open(myStation(main), "junction");
        online(true);
        // The first tab's list exists only once the trains have loaded, so it is polled before its
        // first row is bound.
        AppHost.await(() -> tab(s, 0) != null);
        bind(tab(s, 0), 0).findViewById(R.id.llItem).performClick();
        TrainTimelineActivity tl = AppHost.follow(s, TrainTimelineActivity.class);
        // The timeline loads in the background; a non-empty status shows it has arrived.
        AppHost.await(() -> status(tl).length() > 0);
        return tl;
    }

    private static String status(TrainTimelineActivity tl) {
        return field(tl, R.id.tvTrainStatus);
    }

    private static String field(TrainTimelineActivity tl, int id) {
        return ((TextView) tl.findViewById(id)).getText().toString();
    }

    private static View row(TrainTimelineActivity tl, int i) {
        return bind(tl.findViewById(R.id.recyclerView), i);
    }

    /**
     * Reads which drawable resource the row's view was given, through Robolectric's shadow.
     */
    private static int icon(TrainTimelineActivity tl, int row, int id) {
        return shadowOf(row(tl, row).findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The ad SDK binds the advertising-id service for each ad request. */
    private static int adRequests() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
    }

    @Test
    public void timelineShowsRefreshesAndSharesTheTrainsProgress() throws Exception {
        MainActivity main = AppHost.startApp();
        AppHost.data("trains.txt", run(0));
        TrainTimelineActivity tl = timeline(main);
        // No ad request has been made yet when the timeline first shows; one follows after 1.5 s
        // of idle time.
        assertEquals(0, adRequests());
        assertEquals("Dublin Connolly left", status(tl));
        assertEquals("Bray\n[Origin]", field(tl, R.id.tvOrigin));
        assertEquals("Howth\n[Destination]", field(tl, R.id.tvDestination));
        assertEquals("Next Stop:\nHowth Junction", field(tl, R.id.tvNextStop));
        SeekBar bar = tl.findViewById(R.id.sbTrainStatus);
        // Six stops are served but five rows show, with Connolly third; progress 2 equals
        // Connolly's row index, where the train icon sits between stops.
        assertEquals("2/5", bar.getProgress() + "/" + bar.getMax());
        // A stop with one time shows it twice; Connolly, with separate arrival and departure,
        // shows four times.
        assertEquals("Bray|" + t(-30) + "|" + t(-30) + "|", text(row(tl, 0)));
        assertEquals("Dublin Connolly|" + t(-3) + "|" + t(-2) + "|" + t(-3) + "|" + t(-2) + "|", text(row(tl, 2)));
        int[] icons = {DONE, DONE, DONE, AHEAD, AHEAD};
        for (int i = 0; i < 5; i++) assertEquals(icons[i], icon(tl, i, R.id.imgStation));
        assertEquals(View.VISIBLE, row(tl, 2).findViewById(R.id.imgInterStation).getVisibility());
        assertEquals(TRAIN, icon(tl, 2, R.id.imgInterStation));

        AppHost.idleFor(1500);
        // The ads SDK binds from its own threads, so the request is polled for rather than checked
        // at once.
        AppHost.await(() -> adRequests() > 0);

        // After the refresh, shift -11 places the train at Howth Junction, which makes Howth the
        // next stop.
        AppHost.data("trains.txt", run(-11));
        tl.findViewById(R.id.fabRefresh).performClick();
        AppHost.await(() -> status(tl).equals("Howth Junction arrived"));
        assertEquals(3, bar.getProgress());
        assertEquals("Next Stop:\nHowth", field(tl, R.id.tvNextStop));
        assertEquals(TRAIN, icon(tl, 3, R.id.imgStation));

        // No click this time: idling a minute triggers the automatic refresh, which with shift -21
        // puts the train at Howth.
        AppHost.data("trains.txt", run(-21));
        AppHost.idleFor(60_000);
        AppHost.await(() -> status(tl).equals("Howth arrived"));
        assertEquals(DONE, icon(tl, 4, R.id.imgStation));

        tl.findViewById(R.id.fabShare).performClick();
        Intent share = shadowOf(tl).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String shared = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Bray ==> Howth\n\nTrain Code: E900\nCurrent Station: Howth\n"));
    }

    @Test
    public void paidTwelveHourUserSeesTrainAtOriginWithoutAd() throws Exception {
        MainActivity main = AppHost.startApp();
        AppUtils.saveBoolean(main, true, "prefIsPaidForAds");
        // 12 switches times to the h:mm a pattern.
        AppUtils.saveInt(main, 12, "prefTimeFormat");
        // The first stop is two minutes ahead, so the train is still at its origin.
        AppHost.data("trains.txt", "E900|Northbound|0|BRAY " + t(2) + ";HWTHJ " + t(30) + ";HOWTH " + t(40));
        TrainTimelineActivity tl = timeline(main);
        assertEquals("Bray arrived", status(tl));
        assertEquals(TRAIN, icon(tl, 0, R.id.imgStation));
        assertEquals("Bray|" + t(2, "h:mm a") + "|" + t(2, "h:mm a") + "|", text(row(tl, 0)));
        // The same idle time after which the unpaid run saw a request, plus a real second for the
        // SDK's threads; with paid saved none is made.
        AppHost.idleFor(1500);
        Thread.sleep(1000);
        assertEquals(0, adRequests());
    }

    /**
     * The scheduled arrival carries seconds so that formatMovements can be seen trimming them.
     */
    private static TrainMovement stop(String order, String stopType, String arrived) {
        TrainMovement m = new TrainMovement();
        m.locationOrder = order; m.stopType = stopType; m.autoArrival = arrived; m.autoDepart = "0";
        m.locationType = "S"; m.scheduledArrival = "10:00:30";
        return m;
    }

    @Test
    public void reboundRowDropsTheBlinkAndIconAndSkipsAnAbsentNextStop() {
        // The null third entry checks that binding the second stop, whose next stop is absent,
        // does not fail.
        List<TrainMovement> stops = Arrays.asList(stop("1", "C", "1"), stop("2", "-", "1"), null);
        Context app = RuntimeEnvironment.getApplication();
        TrainTimelineAdapter adapter = new TrainTimelineAdapter(app, stops, false);
        // One holder is bound twice, as a recycled view is, so the second bind must clear the
        // animation the first one started.
        TrainTimelineAdapter.TrainTimelineViewHolder holder = adapter.createHolder(new FrameLayout(app), 0);
        adapter.bindStation(holder, 0);
        assertNotNull(holder.stationIcon.getAnimation());
        adapter.bindStation(holder, 1);
        assertNull(holder.stationIcon.getAnimation());
        assertEquals(AHEAD, shadowOf(holder.stationIcon.getBackground()).getCreatedFromResId());
    }

    @Test
    public void movementsKeepAbsentTimesAndSortByNumber() {
        TrainMovementList list = new TrainMovementList();
        // Orders are the strings "10" and "9": string order already puts "10" first, so 9 coming
        // first after the sort shows a numeric comparison.
        list.movements = new ArrayList<>(Arrays.asList(stop("10", "-", "0"), stop("9", "-", "0")));
        list.formatMovements();
        // An automatic arrival of "0" leaves expectedArrival null, while the scheduled time drops
        // its seconds.
        assertNull(list.movements.get(0).expectedArrival);
        assertEquals("10:00", list.movements.get(0).scheduledArrival);
        Collections.sort(list.movements);
        assertEquals("9", list.movements.get(0).locationOrder);
    }
}
