// Stand-in for the Twitter kit's TimelineResult (obfuscated name x): one page of timeline items.
package com.twitter.sdk.android.tweetui;

import java.util.List;

public class x<T> {

    /** The items of the page, newest first. */
    public final List<T> b;

    public x(List<T> items) {
        this.b = items;
    }
}
