package com.obralio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;

/**
 * The application under Robolectric, which creates this class in place of the manifest's
 * MyApplication: a device without Google Play services, so that the ads SDK's bind to the
 * advertising-id service fails as it does there. The SDK keeps the first Application that it is
 * given and binds on it from its own threads, also between two tests, when the next test's
 * instrumentation is current but its application not yet made; so the action is declared
 * unbindable at each bind, on the instrumentation current at that moment. Super is still called,
 * so that every bind stays recorded.
 */
public class TestMyApplication extends MyApplication {

    private static final String AD_ID_SERVICE = "com.google.android.gms.ads.identifier.service.START";

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        if (AD_ID_SERVICE.equals(service.getAction())) shadowOf(this).declareActionUnbindable(AD_ID_SERVICE);
        return super.bindService(service, conn, flags);
    }
}
