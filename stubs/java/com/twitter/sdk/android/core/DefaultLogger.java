// Stand-in for the Twitter kit's default Logger: keeps its log level.
package com.twitter.sdk.android.core;

public class DefaultLogger implements Logger {

    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
