package com.obralio.widgets.customFonts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obralio.R;

/**
 * An auto-complete field with an optional clear button drawn as its right compound drawable. A tap
 * on that button runs the current OnClearListener.
 */
public class CleanableAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    /**
     * Set once the clear button has been tapped.
     */
    boolean cleared = false;
    public interface OnClearListener {

        /**
         * Called when a {@link CleanableAutoCompleteTextView} has been cleared.
         */
        void onClear();

    }

    /**
     * The default clear action empties the text. A listener set through setOnClearListener
     * replaces it entirely, so the text is then cleared only if that listener does it.
     */
    private OnClearListener defaultClearListener = new OnClearListener() {

        @Override
        public void onClear() {
            setText("");
        }
    };

    private OnClearListener clearListener = defaultClearListener;

    public Drawable clearDrawable;

    public CleanableAutoCompleteTextView(Context context) {
        super(context);
        // clearDrawable must be loaded before init(), because init() installs it and the touch
        // handler measures it.
        clearDrawable = getResources().getDrawable(R.drawable.ic_clear_grey_500_24dp);
        init();
    }

    public CleanableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(R.drawable.ic_clear_grey_500_24dp);
        init();
    }

    public CleanableAutoCompleteTextView(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
        clearDrawable = getResources().getDrawable(R.drawable.ic_clear_grey_500_24dp);
        init();
    }


    void init() {
        // Set the clear button as the right compound drawable
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);

        // if the clear button is pressed, fire up the handler. Otherwise do nothing
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final CleanableAutoCompleteTextView et = CleanableAutoCompleteTextView.this;

                // Index 2 is the right drawable. While the button is hidden, touches are not
                // treated as clear taps.
                if (et.getCompoundDrawables()[2] == null)
                    return false;

                // Fires only when the finger lifts, so one tap triggers one clear.
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;

                // The hit area is the strip to the left of the right padding that is as wide as
                // the drawable. For example, with width 400, padding 16 and a 24px drawable, it
                // fires when x > 360.
                if (event.getX() > et.getWidth() - et.getPaddingRight()
                        - clearDrawable.getIntrinsicWidth()) {
                    clearListener.onClear();
                    // Set after the listener runs. It is never reset here.
                    cleared = true;
                }
                // Returns false so the field still handles the touch normally, including the
                // cursor and the dropdown.
                return false;
            }
        });
        // The button starts hidden. Callers must call showClearButton() to make it visible.
        removeClearButton();

    }

    /**
     * Does not redraw the button; the new drawable appears on the next showClearButton(). The hit
     * test uses its width immediately.
     */
    public void setImgClearButton(Drawable drawable) {
        this.clearDrawable = drawable;
    }

    /**
     * Set your custom clear listener to this widget.
     *
     * @param clearListener The custom {@link OnClearListener}
     */
    public void setOnClearListener(OnClearListener clearListener) {
        // Must not be null, because the touch handler calls it without a check.
        this.clearListener = clearListener;
    }

    /**
     * Removes the clear button
     */
    public void removeClearButton() {
        setCompoundDrawables(null, null, null, null);
    }

    /**
     * Shows the clear button
     */
    public void showClearButton() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
    }

    /**
     * Shows the clear button while the text is being searched.
     */
    public void onSearchStarted() {
        showClearButton();
    }

    /**
     * Removes the clear button once the search text is empty.
     */
    public void onSearchCleared() {
        removeClearButton();
    }


}
