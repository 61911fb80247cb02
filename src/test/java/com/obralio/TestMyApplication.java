package com.obralio;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application under Robolectric, which creates this class in place of the manifest's
 * MyApplication: a device without Google Play services, declared before MyApplication.onCreate
 * starts the ads SDK, so that the SDK's bind to the advertising-id service fails as it does there.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
