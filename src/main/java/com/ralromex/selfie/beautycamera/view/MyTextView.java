/*
 * Text view that loads Roboto-Medium from the app assets in each constructor and applies it as its
 * typeface.
 */
package com.ralromex.selfie.beautycamera.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyTextView extends AppCompatTextView {
    public MyTextView(Context context) {
        super(context);
        applyCustomFont();
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont();
    }

    /**
     * Creates a new Typeface from the asset on every call, so each view builds its own; a missing
     * asset makes createFromAsset throw.
     */
    private void applyCustomFont() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Medium.ttf");
        setTypeface(typeface);
    }
}
