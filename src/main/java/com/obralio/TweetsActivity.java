/*
 * Shows a timeline of posts in a RecyclerView with pull-to-refresh, moving between loading, list
 * and status states by toggling view visibility. BaseActivity.setUp calls bindLayout, findViews,
 * setListeners and initData in order, and all of them run synchronously in onCreate. As a result
 * tweetAdapter is built in setupTimeline before any pull can reach the refresh listener. A banner
 * ad is added unless the stored paid flag is set, and onDestroy releases it.
 */
package com.obralio;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.a.s;
import com.twitter.sdk.android.tweetui.af;
import com.twitter.sdk.android.tweetui.ai;
import com.twitter.sdk.android.tweetui.x;
import com.wang.avi.AVLoadingIndicatorView;
import com.obralio.prefs.AppUtils;

public class TweetsActivity extends BaseActivity {

    // Views
    private TextView titleText;
    private ImageView backButton;
    private TextView statusText;
    private AVLoadingIndicatorView loadingView;
    private af tweetAdapter;
    private RecyclerView tweetList;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Read in findViews and used both by setupTimeline and onDestroy.
     */
    private boolean adsPaid;
    // Ads
    private AdView adView;
    private LinearLayout bannerContainer;

    @Override
    void bindLayout() {
        setContentView(R.layout.activity_tweets);
    }

    @Override
    void findViews() {
        titleText = findViewById(R.id.tvTitle);
        backButton = findViewById(R.id.imgBack);
        statusText = findViewById(R.id.tvStatusTweet);
        loadingView = findViewById(R.id.progressBar);
        tweetList = findViewById(R.id.rvTweets);
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        bannerContainer = findViewById(R.id.banner_container);
        adsPaid = AppUtils.getBoolean(TweetsActivity.this, "prefIsPaidForAds");
    }

    @Override
    void setListeners() {
        backButton.setOnClickListener(this);
        // Both callbacks first clear the refresh spinner and the loading view, then choose between
        // the list and the status state.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                loadingView.setVisibility(View.VISIBLE);
                tweetAdapter.a(new Callback<x<s>>() {
                    @Override
                    public void success(Result<x<s>> result) {
                        swipeRefresh.setRefreshing(false);
                        loadingView.setVisibility(View.GONE);
                        // Only a non-empty result.data.b restores the list; an empty one shows the
                        // no-posts message instead.
                        if (result.data.b.size() > 0) {
                            showTweets();
                            tweetAdapter.c();
                        } else {
                            statusText.setText(getString(R.string.no_tweet));
                            // The list is hidden here, and only showTweets makes it visible
                            // again. The swipe layout stays, so a pull can still refresh.
                            showErrorState();
                        }
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        swipeRefresh.setRefreshing(false);
                        loadingView.setVisibility(View.GONE);
                        // The exception's message becomes the status text shown in place of the
                        // list.
                        statusText.setText(exception.getMessage());
                        showErrorState();
                    }
                });
            }
        });
    }

    @Override
    void initData() {
        // The loading state is replaced almost at once, since setupTimeline ends by calling
        // showTweets.
        this.showLoading();
        tweetList.setLayoutManager(new LinearLayoutManager(this));
        titleText.setText(getString(R.string.str_tweets));
        setupTimeline();
    }

    @Override
    void handleClick(View view) {
        if (view.getId() == R.id.imgBack) {
            this.onBackPressed();
        }
    }

    /**
     * Builds tweetAdapter from the two name resources and the light style, then attaches it to the
     * list and switches to the list state straight away.
     */
    void setupTimeline() {
        final ai timeline =
                new ai.a_2()
                        .a(getString(R.string.tweeter_page_name), getString(R.string.tweeter_sec_name))
                        .a();
        tweetAdapter = new af.a_2(this)
                .a(timeline)
                .a(R.style.tw__TweetLightWithActionsStyle)
                .a();
        tweetList.setAdapter(tweetAdapter);
        this.showTweets();
        // Show banner ads if user hasn't removed them
        if (adsPaid) {
            bannerContainer.setVisibility(View.GONE);
        } else {
            this.loadBannerAd();
        }
    }

    /**
     * Leaves the swipe layout and loading view as they are, so the status text replaces only the
     * list.
     */
    void showErrorState() {
        tweetList.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
    }

    void showTweets() {
        tweetList.setVisibility(View.VISIBLE);
        swipeRefresh.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Hiding the swipe layout here means no pull can start a refresh while loading is shown.
     */
    void showLoading() {
        tweetList.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Network availability is checked twice. If the first check fails, the container is hidden and
     * adView stays null. Otherwise the view is added at once and the load waits 3 s for a second
     * check.
     */
    void loadBannerAd() {
        if (AppUtils.isNetworkAvailable(TweetsActivity.this)) {
            adView = new AdView(this, getString(R.string.fb_banner_ads), AdSize.BANNER_HEIGHT_50);
            bannerContainer.addView(adView);
            bannerContainer.setVisibility(View.VISIBLE);
            // Load the ad after a delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils.isNetworkAvailable(TweetsActivity.this)) {
                        adView.loadAd();
                    }
                }
            }, 3000);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // adView is non-null only when loadBannerAd found a network, hence the null check.
        if (!adsPaid) {
            if (adView != null) {
                adView.destroy();
            }
        }
        super.onDestroy();
    }
}
