/*
 * Static animation helpers for showing, hiding and resizing views. Every method does nothing for a
 * null view and starts its animation at once. ObjectAnimator changes the view's real scale, alpha
 * or translation, while the two slide methods use TranslateAnimation, which moves only the
 * drawing. Show methods set VISIBLE when the animation starts (zoomIn and riseIn only from GONE),
 * and hide methods set GONE or INVISIBLE when it ends. Pivots set here stay on the view and shape
 * later scale animations.
 */
package com.ralromex.selfie.beautycamera.tool;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class ViewAnimationUtils {

    /**
     * Scales both axes together from 1 to scale over 200 ms around the current pivot. It always
     * starts at 1, so a view that is already scaled jumps to full size first.
     */
    public static void scaleTo(View view, float scale) {
        if (view != null) {
            ObjectAnimator x = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f,
                    scale);
            ObjectAnimator y = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f,
                    scale);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(200);
            set.play(x).with(y);
            set.start();
        }
    }

    /**
     * The reverse of scaleTo, running from scale back to 1 over 200 ms.
     */
    public static void scaleFrom(View view, float scale) {
        if (view != null) {
            ObjectAnimator x = ObjectAnimator.ofFloat(view, View.SCALE_X,
                    scale, 1.0f);
            ObjectAnimator y = ObjectAnimator.ofFloat(view, View.SCALE_Y,
                    scale, 1.0f);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(200);
            set.play(x).with(y);
            set.start();
        }
    }

    public static void zoomIn(Context ctx, final View view) {
        if (view != null) {
            // Grows from a point ScreenUtils.dpToPx(ctx, 120.0f) in from the left on the top edge.
            // Scale and alpha rise from 0 over 200 ms with deceleration.
            view.setPivotX(ScreenUtils.dpToPx(ctx, 120.0f));
            view.setPivotY(0);
            ObjectAnimator x = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.0f,
                    1.0f);
            ObjectAnimator y = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.0f,
                    1.0f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA,
                    0.0f, 1.0f);
            AnimatorSet set = new AnimatorSet();
            set.play(x).with(y).with(alpha);
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                    // Only GONE is switched, so an INVISIBLE view stays invisible while it
                    // animates.
                    if (view.getVisibility() == View.GONE) {
                        view.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
            set.start();
        }
    }

    public static void zoomOut(Context ctx, final View view) {
        if (view != null) {
            view.setPivotX(ScreenUtils.dpToPx(ctx, 120.0f));
            // Shrinks toward a point 10 px below the top, where zoomIn uses the top edge itself.
            view.setPivotY(10);
            ObjectAnimator x = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f,
                    0.0f);
            ObjectAnimator y = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f,
                    0.0f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA,
                    1.0f, 0.0f);
            AnimatorSet set = new AnimatorSet();
            set.play(x).with(y).with(alpha);
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // GONE at the end frees the layout space. A view that is already INVISIBLE
                    // keeps that state.
                    if (view.getVisibility() == View.VISIBLE) {
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
            set.start();
        }
    }

    public static void slideOutVertical(final View view, boolean slideUp) {
        if (view != null) {
            float toYDelta = 0;
            if (slideUp)
                toYDelta = -view.getHeight();
            else
                toYDelta = view.getHeight();
            TranslateAnimation anim = new TranslateAnimation(0, 0f, 0f,
                    toYDelta);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // A TranslateAnimation without fillAfter snaps back to the view's real place
                    // when it ends, so hiding it here stops it from reappearing there.
                    view.setVisibility(View.INVISIBLE);
                }
            });
            view.startAnimation(anim);
        }
    }

    public static void slideInVertical(final View view, boolean slideUp) {
        if (view != null) {
            float fromYDelta = 0;
            if (slideUp)
                fromYDelta = -view.getHeight();
            else
                fromYDelta = view.getHeight();

            TranslateAnimation anim = new TranslateAnimation(0, 0f,
                    fromYDelta, 0f);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    // Made visible at the start, so a hidden view shows as it slides.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                }
            });
            view.startAnimation(anim);
        }
    }

    public static void fadeIn(final View view) {
        if (view != null) {
            // Alpha has no pivot, so the top-left pivot set here only affects later scaling.
            view.setPivotX(0.0f);
            view.setPivotY(0.0f);
            ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA,
                    0.0f, 1.0f);
            fade.setInterpolator(new DecelerateInterpolator());
            fade.setDuration(300);
            fade.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {

                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            fade.start();
        }
    }

    public static void fadeOut(final View view) {
        if (view != null) {
            view.setPivotX(0.0f);
            // The bottom-left pivot likewise only affects later scaling.
            view.setPivotY(view.getHeight());
            ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA,
                    1.0f, 0.0f);
            fade.setInterpolator(new DecelerateInterpolator());
            fade.setDuration(300);
            fade.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // Set to INVISIBLE rather than GONE, so the view keeps its layout space. Alpha
                    // stays at 0 until a later fadeIn starts it again from 0.
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            fade.start();
        }
    }

    public static void riseIn(final View view) {
        if (view != null) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA,
                    0.0f, 1.0f);
            // Rises from one view height below its place to translationY 0 while fading in, over
            // 500 ms.
            ObjectAnimator translation = ObjectAnimator.ofFloat(view,
                    View.TRANSLATION_Y, view.getHeight(), 0);
            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new DecelerateInterpolator());
            set.setDuration(500);
            set.play(alpha).with(translation);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                    if (view.getVisibility() == View.GONE) {
                        view.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
            set.start();
        }
    }

    /** Fades the view in when visible is true, out (to INVISIBLE) otherwise. */
    public static void animateVisibility(View view, boolean visible) {
        if (visible) {
            fadeIn(view);
        } else {
            fadeOut(view);
        }
    }

}
