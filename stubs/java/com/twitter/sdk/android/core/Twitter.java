// Stand-in for the Twitter kit's entry point: nothing to start, the timeline loads on its own.
package com.twitter.sdk.android.core;

public class Twitter {

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
    }
}
