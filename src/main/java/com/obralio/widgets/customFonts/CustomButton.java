/*
 * Button that, when inflated from XML, loads its typeface from a font file in the app assets. The
 * TextViewPlus customFont attribute names the file, with the font_style_regular string as the
 * fallback path. Both attribute constructors run applyFontStyle after the superclass constructor.
 */
package com.obralio.widgets.customFonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.obralio.R;

public class CustomButton extends AppCompatButton {

    /**
     * Built from code with no attribute set, so no asset font is loaded and the inherited typeface
     * stays.
     */
    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontStyle(context, attrs);

    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontStyle(context, attrs);
    }

    /**
     * The customFont attribute is a font asset path. If it is null or empty, the
     * font_style_regular string is used as the asset path instead.
     */
    private void applyFontStyle(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        String font = arr.getString(R.styleable.TextViewPlus_customFont);
        if (font != null && font.length() > 0)
            setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), font));
        else {
            String defaultFont = getResources().getString(R.string.font_style_regular);
            setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), defaultFont));
        }
        // Recycling returns the TypedArray to the framework, so it must come after the string is
        // read and arr must not be used afterwards.
        arr.recycle();

    }

}
