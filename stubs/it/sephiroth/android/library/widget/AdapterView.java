/*
 * Stand-in for the HListView library's AdapterView (it.sephiroth.android.library.widget), which no
 * registry serves: a view group whose children come from an Adapter, with item clicks. Written from
 * its callers (LvJingView, TieZhiView); only the members they use.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    public AdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    /** Adapter position of the first child. */
    public abstract int getFirstVisiblePosition();

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
