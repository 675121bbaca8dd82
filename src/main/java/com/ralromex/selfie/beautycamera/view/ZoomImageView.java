package com.ralromex.selfie.beautycamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralromex.selfie.beautycamera.tool.ScreenUtils;

/**
 * Draws the bitmap through imageMatrix so that one finger drags it and two fingers scale it about
 * their midpoint.
 */
public class ZoomImageView extends ImageView {
  //matrixes for holding the images position
  private Matrix imageMatrix = new Matrix();
  private Matrix tempMatrix = new Matrix();
  private Matrix savedMatrix = new Matrix();

  //starting values for dragging
  private float startX = 0;
  private float startY = 0;

  //bitmap drawn by this view
  private Bitmap bitmap = null;
  //point for saving center coordinates during scaling
  private PointF midPoint = new PointF();

  //distance between two points of touch (fingers)
  private float oldDistance = 1f;

  //values of the corners of the image (in matrix values)
  private float[] cornersX = new float[4];
  private float[] cornersY = new float[4];
  private boolean outOfBounds = false;

  //bounds used when limiting dragging and scaling
  private int boundsWidth;
  private int boundsHeight;
  private boolean centered = false;
  /**
   * Ratio of the current finger spacing to the spacing when the second finger went down; 1 until a
   * pinch starts.
   */
  float scale = 1;

  //dimensions of view
  int viewWidth;
  int viewHeight;

  /**
   * Overridden constructors:
   */

  public ZoomImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Get the bitmap from the current drawable
   */
  private void getInnerImage() {
    try {
      if (bitmap == null) {
        // Throws ClassCastException if the drawable is not a BitmapDrawable; it is caught and
        // bitmap stays null.
        bitmap = ((BitmapDrawable) this.getDrawable()).getBitmap();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    boundsWidth = viewWidth;
    boundsHeight = viewHeight;

    setMeasuredDimension(viewWidth, viewHeight);
  }

  /**
   * Centers the image in the view (shifted up by 48) the first time an image is set.
   */
  @Override public void setImageResource(int resId) {
    super.setImageResource(resId);

    bitmap = null;
    getInnerImage();

    try {
      if (!centered) {
        // A bitmap larger than the view gets a negative offset, e.g. view 1080 and bitmap 1200
        // give an x offset of -60. The y offset is then raised by 48dp.
        imageMatrix.setTranslate((viewWidth - bitmap.getWidth()) / 2,
            (viewHeight - bitmap.getHeight()) / 2 - ScreenUtils.dpToPx(getContext(), 48.0F));
        centered = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    postInvalidate();
  }

  @Override public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);

    try {
      if (!centered) {
        // Runs before bitmap is replaced, so bm must be non-null here; a null bm is caught and
        // leaves centered false.
        imageMatrix.setTranslate((viewWidth - bm.getWidth()) / 2,
            (viewHeight - bm.getHeight()) / 2 - ScreenUtils.dpToPx(getContext(), 48.0F));
        centered = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    bitmap = bm;
    postInvalidate();
  }

  /**
   * This method draws the bitmap with the imageMatrix
   */
  @Override protected void onDraw(Canvas canvas) {
    // Lazily picks up a drawable set by means other than the two overridden setters.
    getInnerImage();
    if (bitmap != null) {
      // Only imageMatrix decides the position; the ImageView scale type is not used here.
      canvas.save();
      canvas.drawBitmap(bitmap, imageMatrix, null);
      canvas.restore();
    }
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      //down press of the first finger
      case MotionEvent.ACTION_DOWN:
        //save current matrix (current pos and scale of images)
        savedMatrix.set(imageMatrix);
        //save starting point
        startX = event.getX();
        startY = event.getY();
        // touchMode 1 is a drag, 2 is a pinch, and 0 means no gesture.
        touchMode = 1;
        break;

      //release of any finger
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        // Lifting any finger ends the gesture. Moves are then ignored until a new down resets
        // savedMatrix.
        touchMode = 0;
        break;

      case MotionEvent.ACTION_MOVE:
        // Without a bitmap there are no corners to check.
        if (bitmap == null) break;
        if (touchMode == 1) {
          // Each move is applied to the matrix saved at the gesture start, not added to the last
          // frame, so errors never accumulate.
          tempMatrix.set(savedMatrix);
          tempMatrix.postTranslate(event.getX() - startX, event.getY() - startY);
          outOfBounds = isOutOfBounds(tempMatrix);
          if (!outOfBounds) {
            imageMatrix.set(tempMatrix);
            invalidate();
          }
        } else if (touchMode == 2) {
          tempMatrix.set(savedMatrix);
          // For example, fingers 200px apart at the start and 300px apart now give scale 1.5. A
          // start spacing of 0 would give infinity or NaN.
          scale = spacing(event) / oldDistance;
          tempMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
          outOfBounds = isOutOfBounds(tempMatrix);
          if (!outOfBounds) {
            imageMatrix.set(tempMatrix);
            invalidate();
          }
        }
        break;

      case MotionEvent.ACTION_POINTER_DOWN:
        // Saves the matrix again so the pinch starts from wherever the drag left the image.
        savedMatrix.set(imageMatrix);
        oldDistance = spacing(event);
        touchMode = 2;
        midPoint(midPoint, event);
        break;
    }
    return true;
  }

  protected float getScale() {
    return scale;
  }

  /**
   * Determine the space between the first two fingers
   */
  private float spacing(MotionEvent event) {
    float x = 0;
    float y = 0;
    try {
      x = event.getX(0) - event.getX(1);
      y = event.getY(0) - event.getY(1);
    } catch (IllegalArgumentException e) {
      Log.v("TAG", e.getLocalizedMessage());
      x = 0;
      y = 0;
    }
    return (float) Math.sqrt(x * x + y * y);
  }

  /**
   * Calculate the mid point of the first two fingers
   */
  private void midPoint(PointF point, MotionEvent event) {
    try {
      float x = event.getX(0) + event.getX(1);
      float y = event.getY(0) + event.getY(1);
      point.set(x / 2, y / 2);
    } catch (IllegalArgumentException e) {
      // On failure the previous midpoint is kept.
      Log.v("TAG", e.getLocalizedMessage());
    }
  }

  /**
   * Returns true when all corners lie in an outer third of the bounds, or when the top side
   * of the image is shorter than a third or longer than three times the bounds width.
   */
  private boolean isOutOfBounds(Matrix matrix) {
    //get current image corners and store the new values in cornersX and cornersY
    updateCorners(matrix);

    //check if all corners are within the left or right third of the bounds
    if ((cornersX[0] < boundsWidth / 3 && cornersX[1] < boundsWidth / 3 && cornersX[2]
        < boundsWidth / 3 && cornersX[3] < boundsWidth / 3) || (
        cornersX[0] > boundsWidth * 2 / 3 && cornersX[1] > boundsWidth * 2 / 3 && cornersX[2]
            > boundsWidth * 2 / 3 && cornersX[3] > boundsWidth * 2 / 3)) {
      return true;
    }
    // top or bottom
    else if ((cornersY[0] < boundsHeight / 3 && cornersY[1] < boundsHeight / 3 && cornersY[2]
        < boundsHeight / 3 && cornersY[3] < boundsHeight / 3) || (
        cornersY[0] > boundsHeight * 2 / 3 && cornersY[1] > boundsHeight * 2 / 3 && cornersY[2]
            > boundsHeight * 2 / 3 && cornersY[3] > boundsHeight * 2 / 3)) {
      return true;
    }
    //check the length of the image's top side against the bounds width
    else {
      // Distance from corner 0 to corner 1, the mapped top edge, which stays correct under
      // rotation as well as scale.
      double side =
          Math.sqrt((cornersX[0] - cornersX[1]) * (cornersX[0] - cornersX[1]) + (cornersY[0]
              - cornersY[1]) * (cornersY[0] - cornersY[1]));
      if (side < boundsWidth / 3 || side > boundsWidth * 3) {
        return true;
      }
      return false;
    }
  }

  /**
   * Maps the four corners of the bitmap through the matrix into cornersX and cornersY
   */
  private void updateCorners(Matrix matrix) {
    // Each corner is the bitmap point (0 or width, 0 or height) multiplied by the affine part of
    // the matrix. Corner 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right. bitmap must
    // be non-null.
    float tempCoordinates[] = new float[9];
    matrix.getValues(tempCoordinates);
    cornersX[0] = tempCoordinates[Matrix.MSCALE_X] * 0 + tempCoordinates[Matrix.MSKEW_X] * 0
        + tempCoordinates[Matrix.MTRANS_X];
    cornersY[0] = tempCoordinates[Matrix.MSKEW_Y] * 0 + tempCoordinates[Matrix.MSCALE_Y] * 0
        + tempCoordinates[Matrix.MTRANS_Y];

    cornersX[1] =
        tempCoordinates[Matrix.MSCALE_X] * bitmap.getWidth() + tempCoordinates[Matrix.MSKEW_X] * 0
            + tempCoordinates[Matrix.MTRANS_X];
    cornersY[1] =
        tempCoordinates[Matrix.MSKEW_Y] * bitmap.getWidth() + tempCoordinates[Matrix.MSCALE_Y] * 0
            + tempCoordinates[Matrix.MTRANS_Y];

    cornersX[2] = tempCoordinates[Matrix.MSCALE_X] * 0 + tempCoordinates[Matrix.MSKEW_X]
        * bitmap.getHeight() + tempCoordinates[Matrix.MTRANS_X];
    cornersY[2] = tempCoordinates[Matrix.MSKEW_Y] * 0 + tempCoordinates[Matrix.MSCALE_Y]
        * bitmap.getHeight() + tempCoordinates[Matrix.MTRANS_Y];

    cornersX[3] = tempCoordinates[Matrix.MSCALE_X] * bitmap.getWidth() + tempCoordinates[Matrix.MSKEW_X]
        * bitmap.getHeight() + tempCoordinates[Matrix.MTRANS_X];
    cornersY[3] = tempCoordinates[Matrix.MSKEW_Y] * bitmap.getWidth() + tempCoordinates[Matrix.MSCALE_Y]
        * bitmap.getHeight() + tempCoordinates[Matrix.MTRANS_Y];
  }

  public int touchMode = 0;
}
