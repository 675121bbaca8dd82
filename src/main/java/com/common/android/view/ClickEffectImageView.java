/*
 * Image view that darkens itself while pressed: a touch-down lays pressedColor over the image with
 * SRC_ATOP, and lifting or cancelling the touch clears it. The effect switch and the colour can
 * both come from XML attributes, and subclasses can turn the effect on through showClickEffect.
 */
package com.common.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.common.android.R;

public class ClickEffectImageView extends AppCompatImageView {

    private int pressedColor = 0x60000000;
    protected boolean showClickEffect = false;

    public ClickEffectImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ClickEffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ClickEffectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Reads the two attributes only when inflated with attributes; a view built in code keeps the
     * field defaults, so its effect starts off.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickEffectImageView);
            showClickEffect = a.getBoolean(R.styleable.ClickEffectImageView_ceiv_show_click_effect, showClickEffect);
            pressedColor = a.getColor(R.styleable.ClickEffectImageView_ceiv_pressed_color, pressedColor);
            a.recycle();
        }
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent event) {
        // ACTION_MOVE is not handled, so the tint stays while the finger slides off the view until
        // UP or CANCEL arrives.
        if (isClickable() && showClickEffect) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    clearColorFilter();
                    invalidate();
                    break;
            }
        }

        // The event is always passed on, so click handling is unchanged and the return value is
        // the superclass's.
        return super.dispatchTouchEvent(event);
    }
}
