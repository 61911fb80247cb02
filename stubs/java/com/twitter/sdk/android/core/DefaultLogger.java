// Stand-in for the Twitter kit's default Logger: logs nothing.
package com.twitter.sdk.android.core;

public class DefaultLogger implements Logger {

    public DefaultLogger(int logLevel) {
    }
}
