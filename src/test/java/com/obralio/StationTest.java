/*
 * Exercises the My Station screen. It covers searching stations through the autocomplete adapter,
 * submitting a picked station into SelectedStationActivity, and the recent-station history kept in
 * TrainDatabaseHelper. It also checks the ad banner switched by the paid flag and StationList's
 * dedup and sort. Each test reseeds seven stations through TrainsTest.prepare and reuses
 * TrainsTest's helpers to choose, bind rows and read their texts. Background loads are awaited by
 * polling rather than assumed done.
 */
package com.obralio;

import static com.obralio.TrainsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import com.obralio.adapter.StationAutoCompleteAdapter;
import com.obralio.database.TrainDatabaseHelper;
import com.obralio.model.*;
import com.obralio.prefs.AppUtils;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class StationTest {

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    /**
     * Picks the first suggestion for text and submits; returns the started intent, or null when
     * nothing was started.
     */
    private static Intent submitted(MyStationActivity my, String text) {
        choose(my, text);
        return shadowOf(my).getNextStartedActivity();
    }

    @Test
    public void searchOpensThePickedStationAndKeepsHistory() throws Exception {
        online(false); // started offline: the dashboard stores no stations
        MainActivity main = AppHost.startApp();
        // Back online before My Station opens, so it loads the stations itself; the await below
        // waits for that load to hide the spinner.
        online(true);
        main.findViewById(R.id.cvMyStation).performClick();
        MyStationActivity my = AppHost.follow(main, MyStationActivity.class);
        assertEquals(View.VISIBLE, my.findViewById(R.id.banner_container).getVisibility());
        AppHost.await(() -> my.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(7, new TrainDatabaseHelper(my).getAllStations().size());

        // Submitting with nothing picked starts no activity.
        my.findViewById(R.id.btnSubmit).performClick();
        assertNull(shadowOf(my).getNextStartedActivity());
        my.stationInput.setText(" HWTH"); // a code, another case, a space
        // The await ends only when the filtered list is exactly Howth Junction, so a code match, a
        // different case and a leading space all still find it.
        AppHost.await(() -> names(((StationAutoCompleteAdapter) my.stationInput.getAdapter()).displayedStations).equals("Howth Junction;"));
        assertEquals("Howth Junction", ((Station) my.stationInput.getAdapter().getItem(0)).description);
        Intent station = submitted(my, "conn");
        // After a pick the adapter holds only the chosen station, and the end-side compound
        // drawable, a clear icon, is shown.
        assertEquals(1, my.stationInput.getAdapter().getCount());
        assertNotNull(my.stationInput.getCompoundDrawables()[2]);
        assertEquals(SelectedStationActivity.class.getName(), station.getComponent().getClassName());
        assertEquals("Dublin Connolly", station.getStringExtra(my.getString(R.string.param_station_name)));
        assertEquals("CNLLY", station.getStringExtra(my.getString(R.string.param_station_code)));

        // Text typed by hand, here with a trailing space, is not a pick, so Submit shows a toast
        // and starts nothing.
        my.stationInput.setText("Dublin Connolly ");
        my.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please choose correct station", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(my).getNextStartedActivity());
        my.stationInput.setText("");
        // The clear icon is removed asynchronously once the input is empty.
        AppHost.await(() -> my.stationInput.getCompoundDrawables()[2] == null);

        Thread.sleep(1100); // history is ordered by a time in whole seconds
        submitted(my, "pear");
        RecyclerView recent = my.findViewById(R.id.rvRecentStations);
        // Newest first: Pearse was submitted after Connolly.
        assertEquals(Arrays.asList("Dublin Pearse|PERSE|", "Dublin Connolly|CNLLY|"), rows(recent));
        Thread.sleep(1100);
        // Clicking the older row reopens Connolly, and after the pause its new time moves it to
        // the top.
        bind(recent, 1).findViewById(R.id.llItem).performClick();
        assertEquals("CNLLY", shadowOf(my).getNextStartedActivity().getStringExtra(my.getString(R.string.param_station_code)));
        assertEquals(Arrays.asList("Dublin Connolly|CNLLY|", "Dublin Pearse|PERSE|"), rows(recent));

        // Clearing needs a confirmation; after yes the list is hidden and the helper returns null
        // rather than an empty list.
        my.findViewById(R.id.btnClear).performClick();
        AppHost.dialogButton(my.getString(android.R.string.yes)).performClick();
        assertEquals(View.INVISIBLE, recent.getVisibility());
        assertNull(new TrainDatabaseHelper(my).getRecentStations());

        // With the paid flag saved, a newly opened My Station hides its banner.
        AppUtils.saveBoolean(my, true, "prefIsPaidForAds");
        main.findViewById(R.id.cvMyStation).performClick();
        assertEquals(View.GONE, AppHost.follow(main, MyStationActivity.class).findViewById(R.id.banner_container).getVisibility());
    }

    @Test
    public void missingHistoryTableIsRebuiltAndStationsKept() {
        MainActivity main = AppHost.startApp();
        MyStationActivity my = myStation(main);
        // Dropping the history table checks that the next screen recreates it instead of failing,
        // and leaves the stations table alone.
        new TrainDatabaseHelper(my).getWritableDatabase().execSQL("DROP TABLE table_history");
        main.findViewById(R.id.cvMyStation).performClick();
        MyStationActivity again = AppHost.follow(main, MyStationActivity.class);
        assertEquals(View.INVISIBLE, again.findViewById(R.id.rvRecentStations).getVisibility());
        submitted(again, "pear");
        assertEquals(Arrays.asList("Dublin Pearse|PERSE|"), rows(again.findViewById(R.id.rvRecentStations)));
        assertEquals(7, new TrainDatabaseHelper(my).getAllStations().size());
    }

    /**
     * Takes code and name pairs in turn: ("BRAY", "Bray") makes one station; an odd count throws
     * at the missing name.
     */
    private static List<Station> stations(String... codeAndName) {
        List<Station> list = new ArrayList<>();
        for (int i = 0; i < codeAndName.length; i += 2) {
            Station s = new Station();
            s.stationCode = codeAndName[i];
            s.description = codeAndName[i + 1];
            list.add(s);
        }
        return list;
    }

    private static String names(List<Station> stations) {
        String names = "";
        for (Station s : stations) names += s.description + ";";
        return names;
    }

    @Test
    public void stationListDropsDuplicatesIgnoringCaseAndSorts() {
        StationList list = new StationList();
        // Three Bray entries, one spelled in capitals, must collapse to one reading Bray, and Bray
        // must sort ahead of Malahide though listed after it.
        list.stations = stations("MLHDE", "Malahide", "BRAY", "Bray", "BRAY", "BRAY", "BRAY", "Bray");
        list.removeDuplicatesAndSort();
        assertEquals("Bray;Malahide;", names(list.stations));
    }
}
