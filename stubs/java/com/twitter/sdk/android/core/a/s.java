// Stand-in for the Twitter kit's Tweet model (obfuscated name s): one tweet's author and text.
package com.twitter.sdk.android.core.a;

public class s {

    /** The author's name. */
    public final String userName;
    /** The tweet's text. */
    public final String text;

    public s(String userName, String text) {
        this.userName = userName;
        this.text = text;
    }
}
