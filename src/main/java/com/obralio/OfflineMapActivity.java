/*
 * Shows a fixed two-column grid of six offline maps and opens a tapped map full screen. The map
 * list is built in code and handed to the adapter with this activity as its callback. Each tap
 * returns through onResult with the chosen pair, which is forwarded whole as an intent extra. A
 * rectangle ad is loaded below unless the paid preference is set or no network is available.
 */
package com.obralio;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.obralio.adapter.OfflineMapAdapter;
import com.obralio.callback.ObjectCallback;
import com.obralio.model.ParcelableTextPair;
import com.obralio.prefs.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity shows list of all available offline maps.
 */

public class OfflineMapActivity extends BaseActivity implements ObjectCallback {

    private RecyclerView mapList;
    private TextView titleView;
    private ImageView backButton;
    private boolean isPaidForAds;
    private com.facebook.ads.AdView adView;
    private LinearLayout bannerContainer;

    @Override
    void bindLayout() {
        setContentView(R.layout.activity_offline_map);
    }

    @Override
    void findViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (ImageView) findViewById(R.id.imgBack);
        mapList = (RecyclerView) findViewById(R.id.rvOffline);
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);

        isPaidForAds = AppUtils.getBoolean(this, "prefIsPaidForAds");

        // Tells the RecyclerView its own size does not depend on the adapter's contents, so item
        // changes do not force a relayout of the grid.
        mapList.setHasFixedSize(true);
        // Two columns, so the six maps fill three rows.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        mapList.setLayoutManager(layoutManager);
    }

    @Override
    void setListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    void initData() {
        titleView.setText(getString(R.string.str_offline_map));
        // The list and adapter are built once per initData call and never updated afterwards.
        List<ParcelableTextPair> maps = buildMapList();
        OfflineMapAdapter adapter = new OfflineMapAdapter(maps, this);
        mapList.setAdapter(adapter);

        // setup banner ad
        if (isPaidForAds) {
            bannerContainer.setVisibility(View.GONE);
        } else {
            setupAdBanner();
        }
    }

    @Override
    void handleClick(View v) {
        if (v.getId() == R.id.imgBack) {
            onBackPressed();
        }
    }

    /**
     * Each pair holds a display title and a PNG file name; the order added here is the grid order,
     * filled row by row.
     */
    private List<ParcelableTextPair> buildMapList() {
        List<ParcelableTextPair> objectList = new ArrayList<>();
        objectList.add(new ParcelableTextPair("Dublin Area Train & Tram", "ir_dublin_train_tram.png"));
        objectList.add(new ParcelableTextPair("Cork City Bus", "ir_dublin_cork.png"));
        objectList.add(new ParcelableTextPair("Galway City Bus", "ir_dublin_galway.png"));
        objectList.add(new ParcelableTextPair("Limerick City Bus", "ir_dublin_limerick.png"));
        objectList.add(new ParcelableTextPair("Dublin Map", "ir_dublin_route_map_v5.png"));
        objectList.add(new ParcelableTextPair("Cork Map", "ir_cork_route_map_v5.png"));

        return objectList;
    }

    @Override
    public void onResult(Object object) {
        // Callback objects of any other type are ignored.
        if (object instanceof ParcelableTextPair) {
            ParcelableTextPair selectedMap = (ParcelableTextPair) object;

            Intent intent = new Intent(OfflineMapActivity.this, FullScreenActivity.class);
            // The whole pair goes in one extra under the map-object key, so FullScreenActivity
            // gets title and file name together.
            intent.putExtra(getString(R.string.param_map_object), selectedMap);
            startActivity(intent);
        }
    }


    /**
     * Same flow as the station screen's banner but with the 250-high rectangle size. Without
     * network the container is hidden and adView stays null.
     */
    void setupAdBanner() {
        if (AppUtils.isNetworkAvailable(this)) {
            // Instantiate an AdView view
            adView = new com.facebook.ads.AdView(this, getString(R.string.irish_map_rectangle), AdSize.RECTANGLE_HEIGHT_250);

            // Add the ad view to your activity layout
            bannerContainer.addView(adView);
            // Make the banner ad view visible
            bannerContainer.setVisibility(View.VISIBLE);
            // Initiate a request to load an ad.
            adView.loadAd();
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the ad view only if one was created.
        if (!isPaidForAds) {
            if (adView != null) {
                adView.destroy();
            }
        }
        super.onDestroy();
    }
}
