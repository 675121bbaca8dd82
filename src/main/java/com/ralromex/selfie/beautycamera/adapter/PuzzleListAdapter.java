/*
 * Lists the photos picked for a puzzle as thumbnails, each with a delete button. A tap on that
 * button is passed to an OnPhotoClickListener along with the photo and its position. setPhotos
 * copies the given photos into the adapter's own list and refreshes it, and binding loads each
 * thumbnail from the photo's originalUrl.
 */
package com.ralromex.selfie.beautycamera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralromex.selfie.beautycamera.R;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.ImageLoader;

import java.util.ArrayList;

public class PuzzleListAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<PhotoInfo> photos = null;
    private OnPhotoClickListener clickListener = null;

    public PuzzleListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears and refills the adapter's own list instead of keeping the caller's, so later changes
     * to the argument do not reach the adapter. The argument must not be null, since addAll reads
     * it.
     */
    public void setPhotos(ArrayList<PhotoInfo> photos) {
        if (this.photos != null) {
            this.photos.clear();
        }
        else {
            this.photos = new ArrayList<PhotoInfo>();
        }
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_puzzle_list_item, parent, false);
        ItemViewHolder holder = new ItemViewHolder(v);
        return holder;
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        final PhotoInfo photo = photos.get(position);
        ImageLoader.displayImage(context, holder.image, photo.originalUrl);

        // Only the delete button gets a handler; the image itself is not clickable here.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onPhotoClick(photo, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Zero until the first setPhotos call creates the list.
        return photos == null ? 0 : photos.size();
    }

    public void setOnPhotoClickListener(OnPhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(PhotoInfo photo, int position);
    }

    /**
     * Holds the thumbnail and its delete button, found once per inflated item view.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView deleteButton;

        public ItemViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.itemImage);
            deleteButton = (ImageView) v.findViewById(R.id.delete);
        }
    }
}
