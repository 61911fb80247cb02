// Stand-in for the Twitter kit's app credentials (consumer key and secret): the stub server needs none.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
