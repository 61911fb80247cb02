/*
 * Lets the user pick a station by typing into an autocomplete field backed by a local station
 * table, then opens that station's train screen and records the pick in a recent-stations list.
 * When the stored station count is zero or below, the full station list is downloaded, written to
 * the database, and the suggestion adapter is rebuilt from it. Suggestions, the recent list and
 * the count preference all read from the same database helper, so the download must finish writing
 * before suggestions are rebuilt. A station reaches the details screen through the submit button,
 * which needs a matching selection, or through a tap in the recent list. An ad banner is shown
 * unless the paid preference is set.
 */
package com.obralio;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c.a.c_2;
import com.facebook.ads.AdSize;
import com.obralio.Network.RestClient;
import com.obralio.Network.ServiceFactory;
import com.obralio.adapter.RecentStationsAdapter;
import com.obralio.adapter.StationAutoCompleteAdapter;
import com.obralio.callback.ObjectCallback;
import com.obralio.database.TrainDatabaseHelper;
import com.obralio.model.Station;
import com.obralio.model.StationList;
import com.obralio.prefs.AppUtils;
import com.obralio.widgets.customFonts.CleanableAutoCompleteTextView;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity showing list of all available stations
 */

public class MyStationActivity extends BaseActivity implements StationAutoCompleteAdapter.SelectionListener, ObjectCallback {
    private TextView titleView, recentLabel;
    private Button submitButton, clearButton;
    public CleanableAutoCompleteTextView stationInput;
    private ImageView backButton;
    private RecyclerView recentList;
    private StationAutoCompleteAdapter stationAdapter;
    private RecentStationsAdapter recentAdapter;
    private TrainDatabaseHelper database;
    /**
     * Last station picked from the suggestions or the recent list; submit compares its description
     * with the text currently typed.
     */
    private Station selectedStation;
    private RestClient restClient;
    private InputMethodManager inputMethodManager;

    /**
     * Read once in findViews; when true no ad view is created, and onDestroy skips ad cleanup.
     */
    private boolean isPaidForAds;
    private com.facebook.ads.AdView adView;
    private LinearLayout bannerContainer;
    private AVLoadingIndicatorView progressBar;

    @Override
    void bindLayout() {
        setContentView(R.layout.activity_my_station);
    }

    @Override
    void findViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (ImageView) findViewById(R.id.imgBack);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar);
        stationInput = (CleanableAutoCompleteTextView) findViewById(R.id.actStations);
        recentList = (RecyclerView) findViewById(R.id.rvRecentStations);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        clearButton = (Button) findViewById(R.id.btnClear);
        recentLabel = (TextView) findViewById(R.id.tvRecent);
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);


        database = new TrainDatabaseHelper(this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        isPaidForAds = AppUtils.getBoolean(this, "prefIsPaidForAds");

        restClient = ServiceFactory.create(RestClient.class);

        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_style_bold));
        stationInput.setTypeface(typeface);

        // The download starts here only when no stations are stored. The request is asynchronous,
        // so initData may still find an empty table and leave the field without suggestions until
        // the response arrives.
        fetchStationsIfEmpty();
    }

    private void fetchStationsIfEmpty() {
        int totalStations = AppUtils.getInt(MyStationActivity.this, "prefTotalStation");
        // A count of zero or below means the local table is treated as empty.
        if (totalStations <= 0) {
            loadStations();
        }
    }

    void loadStations() {
        progressBar.setVisibility(View.VISIBLE);
        Call<StationList> call = restClient.getAllStations();
        call.enqueue(new Callback<StationList>() {
            @Override
            public void onResponse(Call<StationList> call, Response<StationList> response) {
                // Hidden before any check so the indicator stops even when the body turns out to
                // be empty.
                progressBar.setVisibility(View.GONE);
                StationList stationList = response.body();
                // Retrofit gives a null body for unsuccessful HTTP responses; the stored stations
                // and count are then left unchanged.
                if (stationList == null) {
                    return;
                }
                stationList.removeDuplicatesAndSort();
                List<Station> stations = stationList.stations;

                // The count compared and saved is taken after the deduplicating and sorting call,
                // so it matches what gets inserted.
                int totalStations = AppUtils.getInt(MyStationActivity.this, "prefTotalStation");

                if (stations != null && stations.size() > 0) {
                    // Example: stored count 0 and 150 stations downloaded, so the table is
                    // cleared, refilled and 150 saved; a later download of exactly 150 stations
                    // skips the rewrite even if their names differ.
                    if (totalStations != stations.size()) {  // only add if array_list size is different than local db
                        // Cleared before insert so rows from an older list do not remain beside
                        // the new ones.
                        database.clearStations();
                        database.insertStations(stations);
                        AppUtils.saveInt(MyStationActivity.this, stations.size(), "prefTotalStation");

                        // save last update date
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String currentDate = sdf.format(new Date());
                        AppUtils.saveString(MyStationActivity.this, currentDate, "prefLastDatabaseUpdateDate");
                        // Rebuilt only after insertion because the adapter is built from a
                        // database read, not from the downloaded list.
                        setupSuggestions(); // now create suggestion using downloaded data
                    }
                }
            }

            @Override
            public void onFailure(Call<StationList> call, Throwable t) {
                // Only stops the indicator and logs; the count stays unchanged, so the next
                // opening of this screen tries the download again.
                progressBar.setVisibility(View.GONE);
                AppUtils.logDebug("Failed to load station data");
            }
        });
    }

    @Override
    void setListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        stationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (stationAdapter.displayedStations != null) {
                    // The position indexes the adapter's currently displayed, filtered list, not
                    // the full station table, which is why it is read from displayedStations.
                    selectedStation = stationAdapter.displayedStations.get(position);
                    String text = selectedStation.description;
                    stationInput.setText(text);
                    // Cursor goes after the text so further typing appends to it.
                    stationInput.setSelection(text.length());
                    // The window token is null when the field is not attached to a window; the
                    // keyboard is hidden only when it is attached.
                    if (stationInput.getWindowToken() != null) {
                        inputMethodManager.hideSoftInputFromWindow(stationInput.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    @Override
    void initData() {
        titleView.setText(getString(R.string.str_my_station));

        // Relies on isPaidForAds and the views having been set in findViews.
        if (isPaidForAds) {
            bannerContainer.setVisibility(View.GONE);
        } else {
            setupAdBanner();
        }

        setupSuggestions();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recentList.setLayoutManager(layoutManager);

        refreshRecentList();
    }

    void setupAdBanner() {
        // An ad view is created only with a network connection. Offline, the container is hidden
        // and adView stays null, which onDestroy checks.
        if (AppUtils.isNetworkAvailable(this)) {
            // Instantiate an AdView view
            adView = new com.facebook.ads.AdView(this, getString(R.string.fb_banner_ads), AdSize.BANNER_HEIGHT_50);

            // Add the ad view to your activity layout
            bannerContainer.addView(adView);
            // Make the banner ad view visible
            bannerContainer.setVisibility(View.VISIBLE);
            // Initiate a request to load an ad.
            adView.loadAd();
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private void setupSuggestions() {
        List<Station> stations = database.getAllStations();
        // With an empty table no adapter is set, so the field offers no suggestions until a
        // download calls this again.
        if (stations != null && stations.size() > 0) {
            stationAdapter = new StationAutoCompleteAdapter(this, stations, this);
            stationInput.setAdapter(stationAdapter);
            // Suggestions start after two characters are typed.
            stationInput.setThreshold(2);
        }
    }

    @Override
    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.btnSubmit:
                // Submit does nothing until a station has been picked.
                if (selectedStation == null) {
                    return;
                }

                String selectedStationName = selectedStation.description;
                String typedStationName = stationInput.getText().toString();
                // contentEquals is exact and case-sensitive: picking a station and then deleting
                // one letter from the field shows the toast instead of opening details.
                if (selectedStationName.contentEquals(typedStationName)) {
                    openStationDetails(selectedStation);
                    // History is written after the details screen is started, then the list is
                    // reloaded so the pick appears among recent stations.
                    database.addToHistory(selectedStation);
                    refreshRecentList();
                } else
                    AppUtils.showToast(this, "Please choose correct station");
                break;
            case R.id.btnClear:
                new c_2(this, c_2.a_2.VERTICAL)
                        .e(R.color.colorPrimary)
                        .j(R.color.colorBlack)
                        .c(R.drawable.ic_clear)
                        .b(R.string.msg_title_confirm)
                        .a(R.string.msg_clear_recent)
                        .a(android.R.string.yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs only on the confirming choice; the reload hides the recent
                                // section once history is empty.
                                database.clearHistory();
                                refreshRecentList();
                            }
                        }).b(android.R.string.cancel, null)
                        .b();
                break;
        }
    }

    @Override
    public void onSearchCleared() {
        // Posted to the UI thread so the view update is safe whichever thread calls this listener.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stationInput.onSearchCleared();
            }
        });
    }

    @Override
    public void onSearchStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stationInput.onSearchStarted();
            }
        });
    }

    /**
     * Builds a new adapter from the database on every call. INVISIBLE rather than GONE keeps the
     * section's space in the layout while history is empty.
     */
    void refreshRecentList() {
        List<Station> stations = database.getRecentStations();
        if (stations != null && stations.size() > 0) {
            recentList.setVisibility(View.VISIBLE);
            recentLabel.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            recentAdapter = new RecentStationsAdapter(stations, this);
            recentList.setAdapter(recentAdapter);
        } else {
            recentList.setVisibility(View.INVISIBLE);
            recentLabel.setVisibility(View.INVISIBLE);
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResult(Object object) {
        // The cast assumes the callback object is a Station; any other type throws
        // ClassCastException. A tapped recent station is opened at once and added to history
        // through the same steps as submit.
        selectedStation = (Station) object;
        openStationDetails(selectedStation);

        database.addToHistory(selectedStation);
        refreshRecentList();
    }

    private void openStationDetails(Station selectedStation) {
        // Extras are keyed by string resources. SelectedStationActivity reads these two keys and
        // shows a status message if either is missing.
        Intent intent = new Intent(this, SelectedStationActivity.class);
        intent.putExtra(getString(R.string.param_station_name), selectedStation.description);
        intent.putExtra(getString(R.string.param_station_code), selectedStation.stationCode);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (!isPaidForAds) {
            // adView is null when ads are paid off or no network was found during setup.
            if (adView != null) {
                adView.destroy();
            }
        }
        super.onDestroy();
    }
}
