/*
 * Shows the splash image and, 1.5 seconds after each resume, opens a billing connection that
 * checks whether "remove_ads" was bought and records the result in "prefIsPaidForAds". After that
 * check, or right away if setup fails, the stored version code is compared with the installed one.
 * An older installed version shows the update panel with its Play Store and later buttons;
 * otherwise MainActivity is started and the splash is finished.
 */
package com.obralio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.obralio.billing.BillingManager;
import com.obralio.prefs.AppUtils;

import java.util.List;

public class SplashActivity extends Activity {

    private ImageView splashImage;
    private FrameLayout updateLayout;
    private TextView updateMessage;
    private CardView updateButton, laterButton;
    private BillingManager billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fixed portrait orientation is requested only below Android 8.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_splash);
        splashImage = (ImageView) findViewById(R.id.imgSplash);
        updateLayout = (FrameLayout) findViewById(R.id.flUpdate);
        updateMessage = (TextView) findViewById(R.id.tvUpdateMsg);
        updateButton = (CardView) findViewById(R.id.cvUpdateApp);
        laterButton = (CardView) findViewById(R.id.cvDoItLater);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openPlayStore(view.getContext());
            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMain();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen opens a new billing connection each
        // time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initBilling();
            }
        }, 1500);
    }

    void checkVersion() {
        int savedVersion = AppUtils.getInt(this, "prefVersionCode");
        // A stored value of 0 or less means there is nothing to compare, so the app goes straight
        // on.
        if (savedVersion > 0) {
            int versionCode = 0;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = pInfo.versionCode;
                // For example, a stored 12 against an installed 10 shows the update panel, while
                // an installed 12 or higher opens the main screen.
                if (versionCode < savedVersion) {
                    showUpdate();
                } else goToMain();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                goToMain();
            }
        } else {
            goToMain();
        }
    }

    private void showUpdate() {
        splashImage.setVisibility(View.GONE);
        updateLayout.setVisibility(View.VISIBLE);
        String message = AppUtils.getString(this, "prefUpdateMessage");
        // An empty or missing stored message leaves the layout's default text in place.
        if (message != null && message.length() > 0) {
            updateMessage.setText(message);
        }
    }

    void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    void initBilling(){
        billing = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onSetupSucceeded() {
                // Code 1233 is passed back in onPurchasesQueried, but this listener does not check
                // it.
                billing.queryPurchases("inapp",1233);
            }

            @Override
            public void onSetupFailed() {
                // When setup fails the paid flag is left as it was and the app moves on with the
                // version check.
                checkVersion();
            }

            @Override
            public void onPurchasesQueried(List<Purchase> purchases, int responseCode) {
                // A null or empty list clears the paid flag, but a non-empty list without
                // "remove_ads" leaves the earlier value unchanged.
                if(purchases != null && purchases.size() > 0){
                    for(Purchase purchase:purchases){
                        if(purchase.a().equalsIgnoreCase("remove_ads")){
                            AppUtils.saveBoolean(SplashActivity.this, true, "prefIsPaidForAds");
                            break;
                        }
                    }
                }else {
                    AppUtils.saveBoolean(SplashActivity.this, false, "prefIsPaidForAds");
                }
                checkVersion();
            }
        });
    }
}
