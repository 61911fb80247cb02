// Stand-in for the Twitter kit's entry point: keeps the configuration it is started with.
package com.twitter.sdk.android.core;

public class Twitter {

    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
