// Stand-in for the crash reporting framework's entry point (Fabric): starting the kits does nothing.
package a.a.a.a;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class c_2 {

    private c_2() {
    }

    /** Starts the given kits: a no-op here. */
    public static void a(Context context, Crashlytics... kits) {
    }
}
