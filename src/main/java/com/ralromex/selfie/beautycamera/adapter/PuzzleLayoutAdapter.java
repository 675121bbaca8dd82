/*
 * Shows puzzle layouts as small square previews filled with the user's chosen bitmaps and reports
 * which layout was tapped. setPuzzleData stores both lists and refreshes the list. bindPuzzle sets
 * up each preview, fills its areas from the shared bitmap list, and attaches a click handler that
 * works out a type and theme from the layout's class before calling the listener. Every item uses
 * one layout and one holder type.
 */
package com.ralromex.selfie.beautycamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralromex.selfie.beautycamera.R;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import java.util.ArrayList;

public class PuzzleLayoutAdapter extends RecyclerView.Adapter {
    private Context context;

    private ArrayList<PuzzleLayout> layouts = null;
    /**
     * Starts empty, so previews bound before setPuzzleData have no photos.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private OnLayoutClickListener clickListener = null;

    public PuzzleLayoutAdapter(Context context) {
        this.context = context;
    }

    /**
     * Both lists are kept by reference; bitmaps may be null or empty, in which case previews show
     * no photos.
     */
    public void setPuzzleData(ArrayList<PuzzleLayout> layouts, ArrayList<Bitmap> bitmaps) {
        this.layouts = layouts;
        this.bitmaps = bitmaps;
        notifyDataSetChanged();
    }

    public PuzzleViewHolder createPuzzleHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_puzzle_item, parent, false);
        final PuzzleViewHolder holder = new PuzzleViewHolder(v);
        return holder;
    }

    /**
     * Only reached for positions below getItemCount, so layouts is non-null here. Lines and the
     * outer border are drawn and touch is turned off, so the preview shows the layout's shape and
     * cannot be edited in place.
     */
    public void bindPuzzle(final PuzzleViewHolder holder, final int position) {
        final PuzzleLayout layout = layouts.get(position);

        holder.puzzleView.setNeedDrawLine(true);
        holder.puzzleView.setNeedDrawOuterLine(true);
        holder.puzzleView.setTouchEnable(false);

        holder.puzzleView.setPuzzleLayout(layout);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    int type = 0;
                    int theme = 0;
                    // The layout's type (0 slant, 1 straight) and its theme come from its concrete
                    // class; any other class reports type 0, theme 0.
                    if (layout instanceof com.xiaopo.flying.puzzle.layout.slant.NumberSlantLayout) {
                        type = 0;
                        theme = ((com.xiaopo.flying.puzzle.layout.slant.NumberSlantLayout) layout).getTheme();
                    }
                    else if (layout instanceof com.xiaopo.flying.puzzle.layout.straight.NumberStraightLayout) {
                        type = 1;
                        theme = ((com.xiaopo.flying.puzzle.layout.straight.NumberStraightLayout) layout).getTheme();
                    }
                    // The arguments go in the order layout, theme, type, which is the reverse of
                    // the order the two ints are set above.
                    clickListener.onLayoutClick(layout, theme, type);
                }
            }
        });
        if (bitmaps != null && bitmaps.size() > 0) {
            int num = bitmaps.size();
            // Repeat the bitmaps when the layout has more areas than there are photos
            if (layout.getAreaCount() > num) {
                // Indices wrap with i % num, so two bitmaps in a five-area layout are placed as 0,
                // 1, 0, 1, 0.
                for (int i=0; i<layout.getAreaCount(); i++) {
                    holder.puzzleView.addPiece(bitmaps.get(i%num));
                }
            }
            else {
                // When the layout has no more areas than there are bitmaps, the whole list is
                // passed in one call.
                holder.puzzleView.addPieces(bitmaps);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPuzzleHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPuzzle((PuzzleViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Zero until setPuzzleData supplies layouts, so bindPuzzle is never reached with a null
        // list.
        return layouts == null ? 0 : layouts.size();
    }

    public void setOnLayoutClickListener(OnLayoutClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnLayoutClickListener {
        void onLayoutClick(PuzzleLayout puzzleLayout, int theme, int type);
    }

    /**
     * Finds the item's root and puzzle preview once per inflated view, so rebinding reuses them.
     */
    class PuzzleViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout root;
        public SquarePuzzleView puzzleView;

        public PuzzleViewHolder(View v) {
            super(v);
            root = (FrameLayout) v.findViewById(R.id.rootView);
            puzzleView = (SquarePuzzleView) v.findViewById(R.id.puzzle);
        }
    }
}
