/*
 * Horizontal rating control built in code. init adds one equal-width text view per emoticon in
 * SMILES and gives each a click listener bound to its level, index plus one. setSelectedSmile
 * stores the level and recolours every view, highlighting only the one whose level matches.
 * getRating returns the stored level. Both constructors share init, so the XML and code paths get
 * the same children.
 */
package com.obralio.widgets.smileRating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A rating control of five smiles, from 1 (terrible) to 5 (great). A tap selects a smile; the
 * selected one is highlighted.
 */
public class SmileRating extends LinearLayout {

    /**
     * Order sets the level: index 0 is level 1 and index 4 is level 5. smileViews is sized from
     * this array.
     */
    private static final String[] SMILES = {":'(", ":(", ":|", ":)", ":D"};

    private final TextView[] smileViews = new TextView[SMILES.length];
    /**
     * Stays 0 until a smile is tapped or setSelectedSmile is called.
     */
    private int selectedLevel = 0;

    public SmileRating(Context context) {
        super(context);
        init(context);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < SMILES.length; i++) {
            // A final copy per pass, so each listener keeps its own level: for i = 2 the listener
            // selects level 3.
            final int level = i + 1;
            TextView smile = new TextView(context);
            smile.setText(SMILES[i]);
            smile.setTextSize(24);
            smile.setGravity(Gravity.CENTER);
            smile.setPadding(8, 16, 8, 16);
            smile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedSmile(level);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the five smiles.
            addView(smile, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            smileViews[i] = smile;
        }
    }

    /**
     * Selects the smile of the given level, 1 to 5.
     */
    public void setSelectedSmile(int level) {
        // No range check: a level outside 1 to 5 is stored and returned by getRating, and then no
        // smile is highlighted.
        selectedLevel = level;
        for (int i = 0; i < smileViews.length; i++) {
            boolean selected = i + 1 == level;
            smileViews[i].setBackgroundColor(selected ? Color.parseColor("#F2A900") : Color.TRANSPARENT);
            smileViews[i].setTextColor(selected ? Color.BLACK : Color.GRAY);
        }
    }

    /**
     * The selected level, 1 to 5, or 0 when none is selected.
     */
    public int getRating() {
        return selectedLevel;
    }
}
