/*
 * Shows one offline map full screen. initData reads a ParcelableTextPair from the intent extra
 * keyed by the string resource param_map_object, puts its first value in the title and decodes the
 * asset named by its second value into the image view. Without the extra, initData returns at once
 * and sets neither title nor image. An asset that can't be opened is logged and the image is left
 * unset.
 */
package com.obralio;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralio.model.ParcelableTextPair;
import com.obralio.prefs.AppUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one offline map full screen. The map comes in the param_map_object extra: its title and
 * the name of its image in the assets.
 */
public class FullScreenActivity extends BaseActivity {

    private TextView titleView;
    private ImageView backButton;
    private ImageView mapImage;

    @Override
    void bindLayout() {
        setContentView(R.layout.activity_full_screen);
    }

    @Override
    void findViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (ImageView) findViewById(R.id.imgBack);
        mapImage = (ImageView) findViewById(R.id.imgMap);
    }

    @Override
    void setListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    void initData() {
        // The key is a string resource, so the sender must put the pair under that same resource's
        // text.
        ParcelableTextPair map = getIntent().getParcelableExtra(getString(R.string.param_map_object));
        if (map == null) {
            return;
        }
        titleView.setText(map.getFirst());
        try {
            // If the asset can't be opened, the catch below logs it and the image is never set.
            InputStream in = getAssets().open(map.getSecond());
            // decodeStream returns null for data it can't decode, which leaves the image view
            // empty.
            mapImage.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            AppUtils.logException(e);
        }
    }

    @Override
    void handleClick(View v) {
        if (v.getId() == R.id.imgBack) {
            onBackPressed();
        }
    }
}
