/*
 * Feeds a RecyclerView with a row of poster choices headed by one extra item for the user's own
 * photo. setPosters and setAlbumInfo store the data, onCreateViewHolder and onBindViewHolder pass
 * work to createPosterHolder and bindPoster, and a click on any item goes to the single
 * OnPosterClickListener. Adapter positions are shifted by one against the poster list because
 * position 0 is reserved for the photo, so that item shows even when the list is null or empty.
 */
package com.ralromex.selfie.beautycamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralromex.selfie.beautycamera.R;
import com.ralromex.selfie.beautycamera.entity.FrameEntity;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.ImageLoader;

import java.util.ArrayList;

public class PosterAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Kept by reference, not copied; null until setPosters is called, which getItemCount treats as
     * zero posters.
     */
    private ArrayList<FrameEntity> posters = null;
    /**
     * Set without notifyDataSetChanged, so the first item only shows a new photo when it is next
     * bound.
     */
    private PhotoInfo albumInfo = null;
    private OnPosterClickListener clickListener = null;

    public PosterAdapter(Context context) {
        this.context = context;
    }

    public void setPosters(ArrayList<FrameEntity> posters) {
        this.posters = posters;
        notifyDataSetChanged();
    }

    public void setAlbumInfo(PhotoInfo albumInfo) {
        this.albumInfo = albumInfo;
    }

    /**
     * Every view type inflates the same item layout; viewType is not consulted.
     */
    public PosterViewHolder createPosterHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_poster_item, parent, false);
        final PosterViewHolder holder = new PosterViewHolder(v);
        return holder;
    }

    /**
     * Positions above 0 read posters.get(position - 1), so with three posters position 3 shows
     * posters.get(2). A poster's progress bar is hidden from the image loader's bitmap callback,
     * while the photo item hides it at once because its image is shown without that callback.
     */
    public void bindPoster(final PosterViewHolder holder, final int position) {
        // The first item shows the original photo, the rest are posters
        if (position == 0) {
            if (albumInfo != null) {
                ImageLoader.displayImageWithoutPlaceholder(context, holder.poster, albumInfo.originalUrl);
            }
            else {
                holder.poster.setImageResource(R.drawable.ic_launcher);
            }
            holder.posterName.setText(R.string.album_originSource);
            holder.progress.setVisibility(View.GONE);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The photo item reports position 0 with no entry and no progress bar, so
                        // listeners must accept null for those two arguments.
                        clickListener.onPosterClick(0, null, null);
                    }
                }
            });
        }
        else {
            final FrameEntity entry = posters.get(position - 1);
            ImageLoader.loadPoster(context, holder.poster, entry.url, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (holder.progress  != null) {
                        holder.progress.setVisibility(View.GONE);
                    }
                }
            });
            holder.posterName.setText(entry.name);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Passes the adapter position, not the list index, so a listener must
                        // subtract one to index posters.
                        clickListener.onPosterClick(position, entry, holder.progress);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPosterHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPoster((PosterViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // One more than the poster count: three posters give four items, and no posters still give
        // one.
        return (posters == null ? 0 : posters.size()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets its own view type, distinct from all poster positions.
        if (position == 0) {
            return 1000;
        }
        return 1001;
    }

    public void setOnPosterClickListener(OnPosterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnPosterClickListener {
        void onPosterClick(int position, FrameEntity posterInfo, ProgressBar progressBar);
    }

    class PosterViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout root;
        public ImageView poster;
        public TextView posterName;
        public ProgressBar progress;

        public PosterViewHolder(View v) {
            super(v);
            root = (LinearLayout) v.findViewById(R.id.rootView);
            poster = (ImageView) v.findViewById(R.id.poster);
            posterName = (TextView) v.findViewById(R.id.posterName);
            progress = (ProgressBar) v.findViewById(R.id.poster_progress);
        }
    }
}
