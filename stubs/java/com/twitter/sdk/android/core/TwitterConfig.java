// Stand-in for the Twitter kit's configuration: logger, app credentials and debug flag.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {

    public static class Builder {
        private final Context context;
        private Logger logger;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(context, logger, authConfig, debug);
        }
    }

    private final Context context;
    private final Logger logger;
    private final TwitterAuthConfig authConfig;
    private final boolean debug;

    private TwitterConfig(Context context, Logger logger, TwitterAuthConfig authConfig, boolean debug) {
        this.context = context;
        this.logger = logger;
        this.authConfig = authConfig;
        this.debug = debug;
    }
}
