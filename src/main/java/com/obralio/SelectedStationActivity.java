/*
 * Shows departures for one station, grouped into one pager tab per travel direction. The station
 * name and code arrive as intent extras, and the code drives a network request. The sorted result
 * is kept in trains and rendered by populateTabs, which chooses between content, an empty-station
 * message and a server error message. When auto refresh is enabled in preferences, a handler
 * repeats the request every configured number of minutes, and the floating button triggers a
 * manual reload. The timed posts are removed in onDestroy, and the three view states are switched
 * by showLoading, showStatus and showContent.
 */
package com.obralio;

import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralio.Network.RestClient;
import com.obralio.Network.ServiceFactory;
import com.obralio.adapter.TimelinePagerAdapter;
import com.obralio.fragment.DirectionFragment;
import com.obralio.model.StationData;
import com.obralio.model.StationDataList;
import com.obralio.prefs.AppUtils;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity shows train data for selected train station. We will get here on selecting
 * station inside {@link MyStationActivity}.
 */

public class SelectedStationActivity extends BaseActivity {
    public RestClient restClient;
    public String stationName;
    /**
     * Holds the last successfully parsed list and is kept across reloads, so a failed reload
     * redraws the previous data.
     */
    public List<StationData> trains = null;
    private TextView titleView, statusView;
    private FloatingActionButton refreshButton;
    private ImageView backButton;
    private FrameLayout dataContainer;
    private AVLoadingIndicatorView progressBar;
    private List<Fragment> fragments;
    private List<String> tabTitles;
    private TimelinePagerAdapter trainsAdapter;
    private ViewPager viewPager;
    private String stationCode;
    private boolean is24HourFormat;
    private boolean autoRefreshEnabled; // no need to use default value, we will read updated value from Preference
    private int refreshOffsetMinutes, refreshInterval;
    private Handler refreshHandler = new Handler();
    /**
     * Reposts itself after each load, so one post keeps refreshing every refreshInterval
     * milliseconds until its callbacks are removed.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadTrains(stationCode);
            refreshHandler.postDelayed(refreshRunnable, refreshInterval);
        }
    };

    @Override
    void bindLayout() {
        setContentView(R.layout.activity_selected_station);
    }

    @Override
    void findViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (ImageView) findViewById(R.id.imgBack);
        dataContainer = (FrameLayout) findViewById(R.id.flData);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar);
        statusView = (TextView) findViewById(R.id.tvStatus);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        refreshButton = (FloatingActionButton) findViewById(R.id.fabRefresh);

        restClient = ServiceFactory.create(RestClient.class);

        // Stays hidden until content is first shown.
        refreshButton.hide();
    }

    @Override
    void setListeners() {
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    @Override
    void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(getString(R.string.param_station_name))
                && intent.hasExtra(getString(R.string.param_station_code))) {

            stationName = intent.getStringExtra(getString(R.string.param_station_name));
            stationCode = intent.getStringExtra(getString(R.string.param_station_code));

            titleView.setText(stationName);

            // A stored value of 24 selects 24-hour times; any other value means not 24-hour.
            int timeFormat = AppUtils.getInt(this, "prefTimeFormat");
            autoRefreshEnabled = AppUtils.getBoolean(this, "prefIsAutoRefreshQuery");
            refreshOffsetMinutes = AppUtils.getInt(this, "prefQueryOffset");

            is24HourFormat = timeFormat == 24;

            // Created once here and given new fragment and title lists on each populateTabs call.
            trainsAdapter = new TimelinePagerAdapter(getSupportFragmentManager());

            // The first timed refresh fires one interval after this; the immediate load comes from
            // the next line.
            startAutoRefresh();
            loadTrains(stationCode);
        } else {
            // Without both extras no request is made and the refresh button stays hidden.
            statusView.setText(getString(R.string.no_trains_for_selected_direction));
            showStatus();
            refreshButton.hide();
        }
    }

    @Override
    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.fabRefresh:
                // Only the manual reload shows the spinner; timed refreshes update over the
                // current view without it.
                showLoading();
                loadTrains(stationCode);
                break;
        }
    }

    void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
        dataContainer.setVisibility(View.GONE);
    }

    void showStatus() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
        dataContainer.setVisibility(View.GONE);
    }

    void showContent() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        dataContainer.setVisibility(View.VISIBLE);

        refreshButton.show();
    }

    public void loadTrains(String fromStationCode) {
        Call<StationDataList> call = restClient.getTrainsForStation(fromStationCode);
        call.enqueue(new Callback<StationDataList>() {
            @Override
            public void onResponse(Call<StationDataList> call, Response<StationDataList> response) {
                StationDataList list = response.body();
                // A null body, as from an unsuccessful HTTP status, leaves trains unchanged, so
                // populateTabs shows the previous result or, before any success, the server
                // message.
                if (list == null) {
                    populateTabs();
                    return;
                }

                list.sortItems();
                trains = list.items;
                populateTabs();
            }

            @Override
            public void onFailure(Call<StationDataList> call, Throwable t) {
                // Network failure follows the same path as a null body: trains is untouched.
                populateTabs();
            }
        });
    }

    public void populateTabs() {
        // null means no successful response yet; an empty list means the server answered with no
        // trains.
        if (trains != null) {
            if (trains.size() > 0) {
                showContent();
                // Fresh lists are built on every call and the adapter is set again, so the pager
                // is rebuilt on each reload.
                // Initialize a new instance of fragment list
                fragments = new ArrayList<>();
                tabTitles = new ArrayList<>();

                // set to hold added directions, so that only one instance will be added
                Set<String> addedDirections = new HashSet<>();

                String direction;
                // Tabs follow the order in which directions first appear in the sorted list:
                // directions Northbound, Southbound, Northbound give two tabs, Northbound then
                // Southbound.
                for (StationData train : trains) {
                    direction = train.direction;
                    if (!addedDirections.contains(direction)) {
                        addedDirections.add(direction);
                        Fragment fragment = DirectionFragment.newInstance(direction, is24HourFormat);
                        fragments.add(fragment);
                        tabTitles.add(direction);
                    }
                }

                trainsAdapter.setData(fragments, tabTitles);
                // Setting the adapter again makes the pager rebuild its pages from the new lists.
                viewPager.setAdapter(trainsAdapter);
            } else {
                statusView.setText(getString(R.string.no_trains_for_selected_direction));
                showStatus();
            }
        } else {
            statusView.setText(getString(R.string.server_not_responding));
            showStatus();
        }
    }

    public void startAutoRefresh() {
        if (autoRefreshEnabled) {
            // For example, an offset of 5 minutes gives 5 × 60 × 1000 = 300000 ms.
            refreshInterval = refreshOffsetMinutes * 60 * 1000; // convert minutes to milliseconds
            if (refreshHandler == null) {
                refreshHandler = new Handler();
            }
            refreshHandler.postDelayed(refreshRunnable, refreshInterval);
        }
    }

    public void stopAutoRefresh() {
        // Removes any pending timed load, which ends the self-reposting loop.
        if (refreshHandler != null)
            refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops future timed loads; requests already enqueued still complete and call
        // populateTabs.
        stopAutoRefresh();
    }
}
