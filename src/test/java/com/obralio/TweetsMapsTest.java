/*
 * Covers the tweets screen and the offline maps grid reached from the dashboard. Tweets come from
 * tweets.txt via the server named by the twitter.url property. The tests check that the other
 * account's line is left out, that a pull reloads the list, and the texts shown for no tweets and
 * for an unreachable server. One test repoints twitter.url, so setUp saves it and tearDown
 * restores it. The maps test lays the grid out at a fixed size, then checks six titled cells in
 * two columns and that a cell opens its full-screen asset image.
 */
package com.obralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TweetsMapsTest {

    /**
     * Set by each test before open is used, since open clicks cards on it.
     */
    private MainActivity dashboard;
    private String twitterUrl;

    @Before
    public void setUp() throws Exception {
        // The second line belongs to another account and must not be listed.
        AppHost.data("tweets.txt", "IrishRail|Iarnród Éireann|DART delays at Connolly",
                "Other|Someone|Not this account");
        twitterUrl = System.getProperty("twitter.url");
    }

    @After
    public void tearDown() {
        System.setProperty("twitter.url", twitterUrl);
    }

    @Test
    public void tweetsAreListedAndPullReloadsThem() throws Exception {
        dashboard = AppHost.startApp();
        TweetsActivity tweets = open(R.id.cvTweets, TweetsActivity.class);
        RecyclerView list = tweets.findViewById(R.id.rvTweets);
        AppHost.await(() -> list.getAdapter().getItemCount() > 0);
        // rows joins a row's first two texts with ": ", giving name then tweet.
        assertEquals(Arrays.asList("Iarnród Éireann: DART delays at Connolly"), rows(list));
        assertEquals(View.VISIBLE, tweets.findViewById(R.id.swipeRefreshLayout).getVisibility());
        assertEquals(View.GONE, tweets.findViewById(R.id.tvStatusTweet).getVisibility());
        assertEquals(View.GONE, tweets.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, tweets.findViewById(R.id.banner_container).getVisibility());

        // The newer tweet comes first; after the pull the list must have both, with it on top.
        AppHost.data("tweets.txt", "IrishRail|Iarnród Éireann|Services back to normal",
                "IrishRail|Iarnród Éireann|DART delays at Connolly");
        SwipeRefreshLayout swipe = pull(tweets);
        AppHost.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Iarnród Éireann: Services back to normal",
                "Iarnród Éireann: DART delays at Connolly"), rows(list));
        assertFalse(swipe.isRefreshing());
        assertEquals(View.GONE, tweets.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void noTweetAndUnreachableServerShowTheirText() throws Exception {
        AppHost.data("tweets.txt", "Other|Someone|Not this account");
        dashboard = AppHost.startApp();
        // The paid flag is saved before Tweets opens, so its banner starts hidden.
        dashboard.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("prefIsPaidForAds", true).commit();
        TweetsActivity tweets = open(R.id.cvTweets, TweetsActivity.class);
        assertEquals(View.GONE, tweets.findViewById(R.id.banner_container).getVisibility());
        // Only the other account's tweet exists, so the empty-state text shows.
        assertEquals("No tweets to show", status(tweets));
        tweets.findViewById(R.id.imgBack).performClick();

        // The socket only reserves a free port and is closed when the try ends, so nothing listens
        // at the URL and connections fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("twitter.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        tweets = open(R.id.cvTweets, TweetsActivity.class);
        String error = status(tweets);
        assertTrue(error, error.startsWith("Could not reach Twitter"));
        assertEquals(View.GONE, tweets.findViewById(R.id.progressBar).getVisibility());

        System.setProperty("twitter.url", twitterUrl); // the next pull reaches the server again
        AppHost.data("tweets.txt", "IrishRail|Iarnród Éireann|DART delays at Connolly");
        pull(tweets);
        RecyclerView list = tweets.findViewById(R.id.rvTweets);
        AppHost.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, tweets.findViewById(R.id.tvStatusTweet).getVisibility());
    }

    @Test
    public void offlineMapsShowSixInTwoColumnsAndOpenFullScreen() throws Exception {
        dashboard = AppHost.startApp();
        OfflineMapActivity maps = open(R.id.cvOfflineMap, OfflineMapActivity.class);
        RecyclerView grid = maps.findViewById(R.id.rvOffline);
        // Measured and laid out by hand at 1080 by 3000 so cells get positions;
        // findViewHolderForAdapterPosition finds holders only after layout.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 3000);
        assertEquals(View.VISIBLE, maps.findViewById(R.id.banner_container).getVisibility());
        assertEquals(6, grid.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            titles.add(texts(grid.findViewHolderForAdapterPosition(i).itemView));
        }
        assertEquals(Arrays.asList("Dublin Area Train & Tram", "Cork City Bus", "Galway City Bus",
                "Limerick City Bus", "Dublin Map", "Cork Map"), titles);
        View first = cell(grid, 0), second = cell(grid, 1), third = cell(grid, 2);
        // Cells 0 and 1 share a top with 1 to the right, while cell 2 is lower and aligned with 0:
        // two columns.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() > first.getLeft());
        assertTrue(third.getTop() > first.getTop());
        assertEquals(first.getLeft(), third.getLeft());

        // Cell 4 is the Dublin Map cell, as the title order above shows.
        cell(grid, 4).performClick();
        FullScreenActivity full = AppHost.follow(maps, FullScreenActivity.class);
        assertEquals("Dublin Map", ((TextView) full.findViewById(R.id.tvTitle)).getText().toString());
        ImageView image = full.findViewById(R.id.imgMap);
        // Compared pixel by pixel with the same asset decoded afresh.
        try (InputStream in = full.getAssets().open("ir_dublin_route_map_v5.png")) {
            assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap()
                    .sameAs(BitmapFactory.decodeStream(in)));
        }
    }

    /**
     * Needs dashboard set by the test; returns the screen the card starts.
     */
    private <T extends Activity> T open(int card, Class<T> screen) {
        dashboard.findViewById(card).performClick();
        return AppHost.follow(dashboard, screen);
    }

    // A real drag notifies only at the end of an animation Robolectric never draws: reflection.
    private static SwipeRefreshLayout pull(Activity activity) throws Exception {
        // Refreshing is switched on before the private listener is called, as at the end of a real
        // drag, so the screen sees a refresh in progress and must end it.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    /**
     * Pulls, waits until refreshing stops, then checks the empty state: status shown, list gone,
     * swipe layout kept for another pull.
     */
    private static String status(Activity tweets) throws Exception {
        SwipeRefreshLayout swipe = pull(tweets);
        TextView status = tweets.findViewById(R.id.tvStatusTweet);
        AppHost.await(() -> !swipe.isRefreshing());
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(View.VISIBLE, swipe.getVisibility()); // left to pull again
        assertEquals(View.GONE, tweets.findViewById(R.id.rvTweets).getVisibility());
        return status.getText().toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            // Only the first newline becomes ": ", so "name\ntext" reads "name: text" while later
            // lines keep their newlines.
            rows.add(texts(holder.itemView).replaceFirst("\n", ": "));
        }
        return rows;
    }

    private static View cell(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String texts(View view) {
        // Unlike TrainsTest.text, this reads hidden views too and joins with newlines: texts A and
        // B give "A\nB".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> parts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            parts.add(texts(((ViewGroup) view).getChildAt(i)));
        }
        return String.join("\n", parts);
    }
}
