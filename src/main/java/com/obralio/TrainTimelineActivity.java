/*
 * Shows the live stop-by-stop timeline of one train whose code arrives in the launching intent.
 * BaseActivity.setUp runs bindLayout, findViews, setListeners and initData in that order, so the
 * views, REST client and ad object exist before initData starts the first request.
 * loadTrainMovements sends each request asynchronously, and a non-empty reply flows through
 * showMovements into updateMovementViews, which picks the current stop and refreshes the progress
 * bar, status, origin, destination, next-stop texts and scroll position. When auto refresh is on,
 * a self-reposting runnable repeats the load until onDestroy removes it.
 */
package com.obralio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.obralio.Network.RestClient;
import com.obralio.Network.ServiceFactory;
import com.obralio.adapter.TrainTimelineAdapter;
import com.obralio.model.TrainMovement;
import com.obralio.model.TrainMovementList;
import com.obralio.prefs.AppUtils;
import com.obralio.widgets.layoutManager.MyCustomLinearManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TrainTimelineActivity extends BaseActivity {

    /**
     * Created in findViews; loadTrainMovements dereferences it, so no load may run before
     * findViews.
     */
    public RestClient restClient;
    /**
     * First movement with stop type "C" in the last shown list, or null when none had it;
     * updateStatusText and shareTrain read it, and shareTrain does nothing while it is null.
     */
    public TrainMovement currentMovement;
    // Views
    private ImageView backButton;
    private TextView titleText;
    private RecyclerView movementList;
    private SeekBar statusSeekBar;
    private TextView statusText;
    private TextView originText;
    private TextView destinationText;
    private TextView nextStopText;
    private FloatingActionButton shareButton;
    private FloatingActionButton refreshButton;
    private LinearLayout adTimerLayout;
    private TextView adTimerText;
    // Misc
    private MyCustomLinearManager layoutManager;
    private TrainTimelineAdapter movementAdapter;
    /**
     * True only when the stored time-format preference equals 24; it is handed to the adapter only
     * when the adapter is first created.
     */
    private boolean use24HourFormat;
    private boolean adsPaid;
    private boolean autoRefresh;
    /**
     * Read from the query offset preference and used as the auto-refresh interval in minutes.
     */
    private int queryOffsetMinutes;
    /**
     * Derived in startAutoRefresh as minutes × 60 × 1000, so 2 minutes gives 120000 ms; it stays 0
     * until then.
     */
    private int refreshIntervalMs;
    /**
     * Stays null unless the intent carries the train code extra, and while null every call to
     * loadTrainMovements returns without a request.
     */
    private String trainCode = null;
    private InterstitialAd interstitialAd;

    private Handler refreshHandler;
    private Runnable refreshRunnable;

    // Handles the ad counter
    private CountDownTimer adCountdown = new CountDownTimer(10000, 1000) {

        // Ticks about once a second over the 10 s countdown; integer division shows whole seconds
        // left, so 9400 ms remaining displays "9".
        public void onTick(long millisUntilFinished) {
            adTimerText.setText(String.format(Locale.US, "%d", millisUntilFinished / 1000));
        }

        // Applies the same loaded and not-invalidated checks as showInterstitialIfReady before
        // showing the ad.
        public void onFinish() {
            if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                return;
            }
            // Check if ad is already expired or invalidated, and do not show ad if that is the
            // case.
            if (interstitialAd.isAdInvalidated()) {
                return;
            }
            // Show the ad
            interstitialAd.show();
        }
    };

    /**
     * Handler() binds to the looper of the thread creating the activity. The runnable reads
     * refreshRunnable when it runs, after the assignment has finished, so it can repost itself:
     * each run loads once and schedules the next run refreshIntervalMs later, a loop that only
     * removeCallbacks in stopAutoRefresh ends.
     */
    public TrainTimelineActivity() {
        refreshHandler = new Handler();
        refreshRunnable = new Runnable() {
            public void run() {
                loadTrainMovements();
                refreshHandler.postDelayed(refreshRunnable, refreshIntervalMs);
            }
        };
    }

    @Override
    void bindLayout() {
        setContentView(R.layout.activity_train_timeline);
    }

    @Override
    void findViews() {
        // Bind views
        titleText = findViewById(R.id.tvTitle);
        backButton = findViewById(R.id.imgBack);
        movementList = findViewById(R.id.recyclerView);
        statusSeekBar = findViewById(R.id.sbTrainStatus);
        statusText = findViewById(R.id.tvTrainStatus);
        originText = findViewById(R.id.tvOrigin);
        destinationText = findViewById(R.id.tvDestination);
        nextStopText = findViewById(R.id.tvNextStop);
        adTimerLayout = findViewById(R.id.llAdTimer);
        adTimerText = findViewById(R.id.tvAdTimer1);
        shareButton = findViewById(R.id.fabShare);
        refreshButton = findViewById(R.id.fabRefresh);

        // Set layout
        layoutManager = new MyCustomLinearManager(this);
        // Read here so that initData and onDestroy can decide on ads from it.
        adsPaid = AppUtils.getBoolean(TrainTimelineActivity.this, "prefIsPaidForAds");
        // Create ad instance for later
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial_ad_id));
        movementList.setLayoutManager(layoutManager);
        movementList.setHasFixedSize(true);
        restClient = ServiceFactory.create(RestClient.class);
    }

    @Override
    void setListeners() {
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTrainMovements();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAndShare();
            }
        });
        // Returning true consumes every touch, so the user cannot drag the bar; only
        // updateMovementViews moves it.
        statusSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // A loaded interstitial is shown at once through showInterstitialIfReady, and closing it
        // hides the ad timer layout; the other callbacks do nothing, so a load error simply leaves
        // no ad.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                adTimerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                showInterstitialIfReady();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

        });
    }

    /**
     * Network availability is checked when the 1 s delay ends, not when it is scheduled, so going
     * offline in between skips the load.
     */
    void scheduleAdLoad() {
        // Load ad after a short delay
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                if (AppUtils.isNetworkAvailable(TrainTimelineActivity.this)) {
                    interstitialAd.loadAd();
                }
            }
        }, 1000);
    }

    @Override
    void initData() {
        // The ad load is scheduled even when no train code arrives; everything after the intent
        // checks runs only when a train code is present.
        if (!adsPaid) {
            scheduleAdLoad();
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Get train code
            if (intent.hasExtra(getString(R.string.param_train_code))) {
                this.trainCode = intent.getStringExtra(getString(R.string.param_train_code));
                // Get station name
                if (intent.hasExtra(getString(R.string.param_station_name))) {
                    String stationName = intent.getStringExtra(getString(R.string.param_station_name));
                    if (stationName != null) {
                        this.titleText.setText(stationName);
                    }
                }
                // Get user preferences
                this.use24HourFormat = AppUtils.getInt(TrainTimelineActivity.this, "prefTimeFormat") == 24;
                this.autoRefresh = AppUtils.getBoolean(TrainTimelineActivity.this, "prefIsAutoRefreshQuery");
                this.queryOffsetMinutes = AppUtils.getInt(TrainTimelineActivity.this, "prefQueryOffset");
                // Start automatically
                loadTrainMovements();
                startAutoRefresh();
                // Set colour of status bar
                statusSeekBar.getProgressDrawable().setColorFilter(
                        new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
                // Listen to scroll events on RecyclerView
                movementList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // A positive dy hides both buttons, a negative dy shows them again, and a
                        // dy of 0 changes nothing; the isShown checks skip calls when a button is
                        // already in the wanted state.
                        if (dy > 0) {
                            if (shareButton.isShown()) {
                                shareButton.hide();
                            }
                            if (refreshButton.isShown()) {
                                refreshButton.hide();
                            }
                        } else if (dy < 0) {
                            if (!shareButton.isShown()) {
                                shareButton.show();
                            }
                            if (!refreshButton.isShown()) {
                                refreshButton.show();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    void handleClick(View view) {
        // Only the back image uses this activity as its click listener; refresh and share have
        // their own listeners.
        if (view.getId() == R.id.imgBack) {
            this.onBackPressed();
        }
    }

    /**
     * Fades the view from full to 0.3 alpha over 1.5 s, then back over another 1.5 s; the end
     * listener restarts the set, so the 3 s pulse has no end condition here.
     */
    public void setAlphaAnimation(final View v) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(v, "alpha", 1f, .3f);
        fadeOut.setDuration(1500);
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(v, "alpha", .3f, 1f);
        fadeIn.setDuration(1500);
        final AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(fadeIn).after(fadeOut);
        mAnimationSet
                .addListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mAnimationSet.start();
                            }
                        });
        mAnimationSet.start();
    }

    /**
     * Shows the interstitial only when it exists, has loaded and is not invalidated; a failed
     * check returns quietly.
     */
    void showInterstitialIfReady() {
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            return;
        }
        // Check if ad is already expired or invalidated, and do not show ad if that is the case.
        if (interstitialAd.isAdInvalidated()) {
            return;
        }
        // Show the ad
        interstitialAd.show();
    }

    @Override
    public void onPause() {
        // Auto refresh is not paused here, so scheduled loads keep running in the background until
        // onDestroy stops them.
        super.onPause();
    }

    // Add RecyclerView adapter based on user data
    public void loadTrainMovements() {
        if(this.trainCode == null) {
            return;
        }
        String requestDate;
        // Get current date in required formatting
        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // The date is formatted in the Europe/Dublin zone whatever the device zone is, so near
        // midnight it can differ from the device's own date.
        fmt.setTimeZone(TimeZone.getTimeZone("Europe/Dublin"));
        requestDate = fmt.format(new Date());
        // Build the request
        Map<String, String> data = new HashMap<>();
        data.put("TrainId", trainCode);
        data.put("TrainDate", requestDate);
        // The map's two keys, TrainId and TrainDate, form the whole query built here.
        Call<TrainMovementList> call = this.restClient.getTrainInformation(data);
        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread, so they can update views directly.
        call.enqueue(new Callback<TrainMovementList>() {
            @Override
            public void onResponse(Call<TrainMovementList> call, Response<TrainMovementList> response) {
                TrainMovementList list = response.body();
                // A missing body, as with an error status, is ignored and the views keep the last
                // data; an empty list is also skipped, which keeps updateMovementViews from
                // calling get(0) on an empty list.
                if(list == null) {
                    return;
                }
                list.formatMovements();
                List<TrainMovement> trainMovements = list.movements;
                if(trainMovements != null && trainMovements.size() > 0) {
                    // Show movements
                    showMovements(trainMovements);
                }
            }

            @Override
            public void onFailure(Call<TrainMovementList> call, Throwable t) {
                // Failures are only logged, and the screen keeps whatever it last showed.
                AppUtils.logDebug("Failed to load movement " + t.getMessage());
            }
        });
    }

    void showMovements(List<TrainMovement> movements) {
        // The first non-empty reply creates and attaches the adapter, while later replies pass the
        // new list to the existing one; in both cases the header views are updated first.
        if (movementAdapter != null) {
            // Add data to list
            this.updateMovementViews(movements);
            this.movementAdapter.setStations(movements);
        } else {
            // Add data to list
            this.updateMovementViews(movements);
            this.movementAdapter = new TrainTimelineAdapter(this,
                    movements, this.use24HourFormat);
            this.movementList.setAdapter(this.movementAdapter);
        }
    }

    /**
     * index ends at the position of the first movement with stop type "C", or at the list size
     * when none has it.
     */
    void updateMovementViews(List<TrainMovement> trainMovements) {
        int index = 0;
        this.currentMovement = null;

        // Get current movement (train will be at a point in the timeline)
        for(TrainMovement movement : trainMovements) {
            // Every movement checked here needs a non-null stopType, or equals throws.
            if (movement.stopType.equals("C")) {
                this.currentMovement = movement;
                break;
            }
            index++;
        }
        // Set status bar
        this.statusSeekBar.setMax(trainMovements.size());
        this.statusSeekBar.setProgress(index);
        updateStatusText();
        // Show origin and destination
        TrainMovement firstMovement = trainMovements.get(0);
        showOriginAndDestination(firstMovement);
        // Show next stop
        showNextStop(trainMovements);
        // Move recycler view to stop
        scrollToPosition(index);

    }

    void updateStatusText() {
        // Starts empty, so any case that matches no branch clears the status text.
        String status = "";
        if(this.currentMovement != null) {
            String autoArrival = currentMovement.autoArrival;
            String autoDepart = currentMovement.autoDepart;
            // Missing flags count as "0". For example, autoArrival "1" with a null autoDepart
            // becomes "1"/"0" and yields "<station> arrived".
            if(autoArrival == null) {
                autoArrival = "0";
            }
            if(autoDepart == null) {
                autoDepart = "0";
            }
            if (autoArrival.equals("1") && autoDepart.equals("1")) {
                if (this.currentMovement.stopType.equals("C")) {
                    status = String.format("%s left", this.currentMovement.locationFullName);
                }
            } else if (autoArrival.equals("1") && autoDepart.equals("0")) {
                if (this.currentMovement.stopType.equals("C")) {
                    status = String.format("%s arrived", this.currentMovement.locationFullName);
                }
            } else if (autoArrival.equals("0") && autoDepart.equals("0") && this.currentMovement.locationType.equals("O")) {
                if (this.currentMovement.stopType.equals("C")) { // Arrived at this station
                    status = String.format("%s arrived", this.currentMovement.locationFullName);
                } else if (this.currentMovement.stopType.equals("-")) { // Departed station
                    status = String.format("%s left", this.currentMovement.locationFullName);
                }
            }
        }
        this.statusText.setText(status);
    }

    // Shows the trains origin and destination at the top of the activity
    void showOriginAndDestination(TrainMovement movement) {
        // Each text holds the place name on one line and a bracketed label on the next.
        this.originText.setText(String.format("%s\n%s", movement.trainOrigin, "[Origin]"));
        this.destinationText.setText(String.format("%s\n%s", movement.trainDestination, "[Destination]"));
    }

    /**
     * Shows the first movement with stop type "N"; when none has it, the previous next-stop text
     * stays as it was.
     */
    void showNextStop(List<TrainMovement> trainMovements) {
        TrainMovement nextStop = null;

        // Find next stop
        for(TrainMovement movement : trainMovements) {
            if (movement.stopType.equals("N")) {
                nextStop = movement;
                break;
            }
        }
        if (nextStop != null) {
            nextStopText.setText(String.format("Next Stop:\n%s", nextStop.locationFullName));
        }
    }

    /**
     * loadTrainMovements only enqueues its request, so shareTrain runs at once with
     * currentMovement from the last completed load.
     */
    private void refreshAndShare() {
        this.loadTrainMovements();
        shareTrain();
    }

    void shareTrain() {
        // Nothing is shared until a load has found a current movement.
        if(currentMovement == null) {
            return;
        }
        String packageName = getPackageName();
        String trainOrigin = currentMovement.trainOrigin;
        String trainDestination = currentMovement.trainDestination;
        String trainCode = currentMovement.trainCode;
        String currentStation = currentMovement.locationFullName;
        String nextStop = currentMovement.locationFullName;
        String expectedTime = currentMovement.expectedArrival;

        // The text starts with a store link built from this app's package name, then the route,
        // train code, station and expected arrival.
        String sharedText = "https://play.google.com/store/apps/details?id=" + packageName +
                "\n-----------------------------------------------------------\n" +
                trainOrigin + " ==> " + trainDestination + "\n\n" +
                "Train Code: " + trainCode + "\n" +
                "Current Station: " + currentStation + "\n" +
                "Expected arrival time at " + nextStop + ": " + expectedTime;

        // The send intent goes straight to startActivity with a plain-text type and no chooser.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText
        );
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    void scrollToPosition(final int index) {
        // A new Handler on the current looper runs the smooth scroll 200 ms later instead of in
        // the same call as the view updates.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                movementList.smoothScrollToPosition(index);
            }
        }, 200);
    }

    public void startAutoRefresh() {
        // Does nothing when the preference is off. Otherwise it computes the interval and posts
        // the first repeat, after which the runnable keeps reposting itself.
        if(autoRefresh) {
            refreshIntervalMs = queryOffsetMinutes * 60 * 1000;
            if (refreshHandler == null) {
                refreshHandler = new Handler();
            }
            refreshHandler.postDelayed(refreshRunnable, refreshIntervalMs);
        }
    }

    public void stopAutoRefresh() {
        if (refreshHandler != null) {
            // Removing the pending post also ends the loop, because the runnable reposts only when
            // it runs.
            refreshHandler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        if (!adsPaid && interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Stopping refresh here keeps queued loads from running after the activity is destroyed.
        this.stopAutoRefresh();
        super.onDestroy();
    }
}
