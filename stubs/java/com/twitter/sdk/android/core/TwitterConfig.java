// Stand-in for the Twitter kit's configuration (logger, app credentials, debug flag): the stand-in
// needs none of them, since it reads the stub server's address from the twitter.url setting.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder logger(Logger logger) {
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig();
        }
    }

    private TwitterConfig() {
    }
}
