/*
 * Tests the selected station's live-train screen and holds the helpers that the station and
 * timeline tests import statically. prepare stores the active network so online can later remove
 * and restore it, and seeds seven stations. t renders offsets from AppHost.SERVER_TIME so expected
 * texts match the data. The screen is checked for per-direction tabs, row texts, refresh by button
 * and by timer, the no-trains and server-error messages, and the twelve-hour clock.
 * StationDataList's sort order is also checked.
 */
package com.obralio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import com.obralio.adapter.*;
import com.obralio.model.*;
import com.obralio.prefs.AppUtils;
import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class TrainsTest {
    private static final LocalTime base = AppHost.SERVER_TIME;
    /**
     * Taken in prepare while still connected; online(false) sets null and online(true) puts this
     * back.
     */
    private static NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    /** Used by all three classes: the stations. */
    static void prepare() throws Exception {
        network = net().getActiveNetworkInfo();
        AppHost.data("stations.txt", "BRAY|Bray|1|1", "DLERY|Dun Laoghaire|1|1", "PERSE|Dublin Pearse|1|1",
                "CNLLY|Dublin Connolly|1|1", "HWTHJ|Howth Junction|1|1", "HOWTH|Howth|1|1", "KDARE|Kildare|1|1");
    }

    /**
     * Defaults to 24-hour HH:mm; Locale.US fixes the AM/PM text for h:mm a. For example, t(-5) is
     * five minutes before the server time.
     */
    static String t(int minutes, String... pattern) {
        return base.plusMinutes(minutes).format(DateTimeFormatter.ofPattern(pattern.length > 0 ? pattern[0] : "HH:mm", Locale.US));
    }

    private static ConnectivityManager net() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static void online(boolean on) {
        shadowOf(net()).setActiveNetworkInfo(on ? network : null);
    }

    static MyStationActivity myStation(MainActivity main) {
        // Waits until the dashboard has stored its stations before opening My Station.
        AppHost.await(() -> AppUtils.getInt(main, "prefTotalStation") > 0);
        main.findViewById(R.id.cvMyStation).performClick();
        return AppHost.follow(main, MyStationActivity.class);
    }

    /** Types text, picks the first suggestion and presses Submit. */
    static void choose(MyStationActivity my, String text) {
        my.stationInput.setText(text);
        AppHost.await(() -> {
            StationAutoCompleteAdapter a = (StationAutoCompleteAdapter) my.stationInput.getAdapter();
            // The first suggestion must contain text as given after lowercasing the name, so
            // callers pass lowercase text.
            return a != null && a.getCount() > 0 && a.displayedStations.get(0).description.toLowerCase().contains(text);
        });
        // The listener is called directly with position 0, standing for a tap on the first
        // suggestion.
        my.stationInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        my.findViewById(R.id.btnSubmit).performClick();
    }

    static SelectedStationActivity open(MyStationActivity my, String text) {
        choose(my, text);
        return AppHost.follow(my, SelectedStationActivity.class);
    }

    /**
     * Creates and binds a fresh holder of view type 0, so a row's content can be read without
     * laying the list out.
     */
    static View bind(RecyclerView list, int i) {
        RecyclerView.Adapter a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, 0);
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    /** The visible texts of a view tree, each followed by '|'. */
    static String text(View v) {
        // Hidden views add nothing; for example, a row with visible texts A and B gives "A|B|".
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // A null list yields no rows, so awaits can poll before a tab exists.
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) rows.add(text(bind(list, i)));
        return rows;
    }

    static RecyclerView tab(SelectedStationActivity s, int i) {
        TimelinePagerAdapter a = (TimelinePagerAdapter) ((ViewPager) s.findViewById(R.id.viewPager)).getAdapter();
        // Null until the pager has enough pages and that fragment has a view, which lets callers
        // poll for it.
        View v = a == null || a.getCount() <= i ? null : a.getItem(i).getView();
        return v == null ? null : v.findViewById(R.id.rvLiveTrains);
    }

    private static String status(SelectedStationActivity s) {
        TextView status = s.findViewById(R.id.tvStatus);
        AppHost.await(() -> status.getVisibility() == View.VISIBLE);
        return status.getText().toString();
    }

    @Test
    public void trainsShowPerDirectionRefreshAndOpenTheirTimeline() throws Exception {
        MyStationActivity my = myStation(AppHost.startApp());
        // The third field shifts the shown time. A200's 3 turns Connolly's t(10) into t(13), shown
        // as 3 minutes late. P300's -2 turns t(4) into t(2) yet reads On Time, and it sorts ahead
        // of E100 though listed later.
        String p300 = "P300|Northbound|-2|PERSE " + t(-5) + ";CNLLY " + t(4) + ";HOWTH " + t(30);
        String e100 = "E100|Northbound|0|BRAY " + t(-20) + ";CNLLY " + t(5) + ";HOWTH " + t(25);
        String a200 = "A200|Southbound|3|CNLLY " + t(10) + ";KDARE " + t(60);
        AppHost.data("trains.txt", a200, e100, p300);
        SelectedStationActivity s = open(my, "conn");
        // Waiting for the Southbound row means the first load has finished.
        AppHost.await(() -> rows(tab(s, 1)).size() == 1);
        TimelinePagerAdapter tabs = (TimelinePagerAdapter) ((ViewPager) s.findViewById(R.id.viewPager)).getAdapter();
        assertEquals(2, tabs.getCount());
        assertEquals("Northbound Southbound", tabs.getPageTitle(0) + " " + tabs.getPageTitle(1));
        assertEquals(Arrays.asList(
                "Howth|Dublin Pearse|→|Howth|Commuter|Departed Dublin Pearse|" + t(2) + "|ETA|2 Min|On Time|",
                "Howth|Bray|→|Howth|DART|Departed Bray|" + t(5) + "|ETA|5 Min|On Time|"), rows(tab(s, 0)));
        // Connolly is A200's first stop, so the row says Departs rather than Departed.
        assertEquals("Kildare|Dublin Connolly|→|Kildare|Intercity|" + t(13) + "|Departs|13 Min|Running\n3 Min\nLate|",
                rows(tab(s, 1)).get(0));

        AppHost.data("trains.txt", a200, e100, p300, "E102|Northbound|0|BRAY " + t(-10) + ";CNLLY " + t(15) + ";HOWTH " + t(35));
        s.findViewById(R.id.fabRefresh).performClick();
        // The spinner shows straight after the click, before the reload ends.
        assertEquals(View.VISIBLE, s.findViewById(R.id.progressBar).getVisibility());
        AppHost.await(() -> rows(tab(s, 0)).size() == 3);

        // Only E104 remains, so after the timed refresh Northbound has one row and the Southbound
        // tab is gone.
        AppHost.data("trains.txt", "E104|Northbound|0|BRAY " + t(-10) + ";CNLLY " + t(20) + ";HOWTH " + t(40));
        AppHost.idleFor(60_000); // the first-run default: every minute
        AppHost.await(() -> rows(tab(s, 0)).size() == 1 && tab(s, 1) == null);

        bind(tab(s, 0), 0).findViewById(R.id.llItem).performClick();
        Intent timeline = shadowOf(s).getNextStartedActivity();
        assertEquals(TrainTimelineActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals("E104", timeline.getStringExtra(s.getString(R.string.param_train_code)));
    }

    @Test
    public void statusesAndTwelveHourClock() throws Exception {
        MyStationActivity my = myStation(AppHost.startApp());
        // A data file with no lines gives the no-trains message.
        AppHost.data("trains.txt");
        assertEquals(my.getString(R.string.no_trains_for_selected_direction), status(open(my, "conn")));

        Files.write(AppHost.DATA.resolve("trains.txt"), new byte[] {(byte) 0xC3}); // unreadable: the server answers 500
        assertEquals(my.getString(R.string.server_not_responding), status(open(my, "conn")));

        // 12 switches row times to h:mm a.
        AppUtils.saveInt(my, 12, "prefTimeFormat");
        AppHost.data("trains.txt", "A200|Southbound|0|CNLLY " + t(10) + ";KDARE " + t(60));
        SelectedStationActivity s = open(my, "conn");
        AppHost.await(() -> rows(tab(s, 0)).size() == 1);
        assertEquals("Kildare|Dublin Connolly|→|Kildare|Intercity|" + t(10, "h:mm a") + "|Departs|10 Min|On Time|",
                rows(tab(s, 0)).get(0));
    }

    private static StationData train(String code, String due, String arrival, String departure) {
        StationData d = new StationData();
        d.trainCode = code; d.dueIn = due; d.expectedArrival = arrival; d.expectedDeparture = departure;
        return d;
    }

    @Test
    public void trainsSortByDueThenTimeUsingDepartureWhereNoArrival() {
        StationDataList list = new StationDataList();
        // The due-2 train comes first. Among the due-5 trains, C has no arrival (00:00), so its
        // departure 10:07 places it between B's 10:05 and D's 10:12.
        list.items.addAll(Arrays.asList(train("D", "5", "10:12", "10:13"), train("C", "5", "00:00", "10:07"),
                train("B", "5", "10:05", "10:06"), train("A", "2", "10:30", "10:31")));
        list.sortItems();
        String order = "";
        for (StationData d : list.items) order += d.trainCode;
        assertEquals("ABCD", order);
        // With the arrival missing on one side and the departure on the other, both compare at
        // 10:10 and count as equal.
        assertEquals(0, train("O", "5", "00:00", "10:10").compareSchedule(train("T", "5", "10:10", "00:00")));
        assertEquals(0, train("E", "5", "10:12", "10:13").compareSchedule(train("F", "5", "10:12", "10:13")));
        assertEquals(0, train("E", "5", "00:00", "10:13").compareSchedule(train("F", "5", "00:00", "10:13")));
    }
}
