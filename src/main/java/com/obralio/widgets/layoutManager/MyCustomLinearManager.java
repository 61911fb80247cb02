/*
 * Linear layout manager whose smoothScrollToPosition runs a LinearSmoothScroller at a fixed speed
 * scaled by screen density. The stored context is only used to build that scroller; the first
 * constructor reuses the layout context, the others take a separate one.
 */
package com.obralio.widgets.layoutManager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class MyCustomLinearManager extends LinearLayoutManager {
    /**
     * Context passed to each new LinearSmoothScroller.
     */
    private Context context;
    public MyCustomLinearManager(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The first context goes to the superclass. The smooth scroller is built from scrollerContext.
     */
    public MyCustomLinearManager(Context context, int orientation, boolean reverseLayout, Context scrollerContext) {
        super(context, orientation, reverseLayout);
        this.context = scrollerContext;
    }

    public MyCustomLinearManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, Context scrollerContext) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = scrollerContext;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Positions at or beyond getItemCount() are ignored with no scroll.
        if (position >= getItemCount()) {
            // For example, with 10 items a request for position 10 returns here without scrolling.
            return;
        }
        // A new scroller each call; its direction comes from this manager's
        // computeScrollVectorForPosition, which follows the layout's orientation.
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(context) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return MyCustomLinearManager.this
                                .computeScrollVectorForPosition(targetPosition);
                    }

                    // Milliseconds it takes to scroll one pixel.
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // At densityDpi 160 this is 0.625 ms per pixel, so 1000 px takes about 625
                        // ms; at 480 it is about 0.21 ms per pixel.
                        return 100f / displayMetrics.densityDpi;
                    }
                };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
