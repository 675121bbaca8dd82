/*
 * Stand-in for the JazzyViewPager library's pager (com.hisham.jazzyviewpagerlib), which no registry
 * serves: a ViewPager with only the members the app calls (GalleryActivity, MyGalleryActivity).
 * The adapter registers each page's object by position (setObjectForPosition) and gets its view
 * back (findViewFromObject); the Stack effect keeps the leaving page in place under the incoming
 * one, and fading dims the leaving page as it goes. Written from its callers.
 */
package com.hisham.jazzyviewpagerlib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect { Standard, Stack }

    private final SparseArray<Object> objects = new SparseArray<>();
    private TransitionEffect effect = TransitionEffect.Standard;
    private boolean fadeEnabled = false;

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position < 0: the page leaving to the left; 0: the page in view.
                boolean leaving = position < 0 && position > -1;
                page.setTranslationX(effect == TransitionEffect.Stack && leaving ? -position * page.getWidth() : 0);
                page.setAlpha(fadeEnabled && leaving ? 1 + position : 1);
            }
        });
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    public void setFadeEnabled(boolean enabled) {
        this.fadeEnabled = enabled;
    }

    /** Registers the object the adapter made for a position. */
    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    /** The page view of a position: the registered object when it is a view, else the child it keys. */
    public View findViewFromObject(int position) {
        Object object = objects.get(position);
        if (object instanceof View || object == null) {
            return (View) object;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getAdapter() != null && getAdapter().isViewFromObject(child, object)) {
                return child;
            }
        }
        return null;
    }
}
