/*
 * ImageView with the two constructors needed to create it in code and to inflate it from XML
 * layouts; it adds no behaviour of its own.
 */
package com.syrivo.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView that shows a house ad in the banner and native ad layouts.
 */
public final class MaskImageView extends ImageView {
    public MaskImageView(Context context) {
        super(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
