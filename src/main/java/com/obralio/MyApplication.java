/*
 * Sets up third-party SDKs once per process when the application starts: crash reporting, the ad
 * network with a registered test device, and the Twitter kit.
 */
package com.obralio;

import a.a.a.a.c_2;

import android.app.Application;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initCrashlytics();
        AudienceNetworkAds.initialize(getApplicationContext());
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        initTwitter();
    }

    void initCrashlytics() {
        c_2.a(this, new Crashlytics());
    }

    void initTwitter() {
        // The Twitter kit takes its consumer key and secret from string resources, with
        // debug-level logging and debug mode on.
        TwitterConfig.Builder config = new TwitterConfig.Builder(this);
        config.logger(new DefaultLogger(Log.DEBUG));
        config.twitterAuthConfig(new TwitterAuthConfig(getString(R.string.twitter_CONSUMER_KEY),
                getString(R.string.twitter_CONSUMER_SECRET)));
        config.debug(true);
        Twitter.initialize(config.build());
    }
}
