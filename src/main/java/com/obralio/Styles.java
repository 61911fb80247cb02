package com.obralio;

/**
 * Attribute arrays read by the custom-font widgets.
 */
public final class Styles {

    public static final class TextViewPlusStyleable {
        /**
         * Index 0 is the font asset path (attribute customFont).
         */
        public static final int[] TextViewPlus = R.styleable.TextViewPlus;
    }
}
