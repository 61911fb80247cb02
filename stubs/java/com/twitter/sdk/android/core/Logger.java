// Stand-in for the Twitter kit's Logger type (nothing here logs through it).
package com.twitter.sdk.android.core;

public interface Logger {
}
