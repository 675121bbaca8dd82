/*
 * Frame layout kept square: it measures with the width spec in both directions, so its height
 * follows whatever width the parent allows.
 */
package com.ralromex.selfie.beautycamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout {

  public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public SquareLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareLayout(Context context) {
    super(context);
  }


  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The parent's height spec is ignored, so an exact 600px width measures the frame, and its
    // children, as 600 by 600.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
