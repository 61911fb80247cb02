// Stand-in for the Twitter kit's TwitterException: a failed request, with a readable message.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TwitterException(String message) {
        super(message);
    }
}
