/*
 * Shows a grid of photo thumbnails mixed with date header rows, driven by one flat list of
 * PhotoInfo in which each entry's style picks the row kind. In selection mode, every photo shows a
 * select marker and selected photos are shrunk. The list of selected entries is owned by the
 * caller and passed in. Clicks and long clicks go to the listener along with the row's position
 * and views, so the caller can toggle selection and animate the cell. The caller then calls one of
 * the setters to refresh the grid.
 */
package com.ralromex.selfie.beautycamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralromex.selfie.beautycamera.R;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.DateFormatter;
import com.ralromex.selfie.beautycamera.tool.ImageLoader;
import com.ralromex.selfie.beautycamera.tool.ViewAnimationUtils;
import com.ralromex.selfie.beautycamera.view.SquareLayout;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public boolean selectable;
    private Context context;
    private ArrayList<PhotoInfo> photos = null;
    private ArrayList<PhotoInfo> selectedPhotos = null;
    /**
     * Sized in kilobytes. The limit is a quarter of the heap ceiling, and each entry counts as its
     * bitmap's byte count divided by 1024, so a 256 MB heap allows 65536 KB of thumbnails. Keys
     * must be Integer and values Bitmap, or the casts in sizeOf fail.
     */
    LruCache thumbnailCache = new LruCache((int) (Runtime.getRuntime().maxMemory() / 1024) / 4) {
        @Override
        protected int sizeOf(Object key, Object value) {
            return sizeOfBitmap((Integer) key, (Bitmap) value);
        }

        protected int sizeOfBitmap(Integer key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };
    /**
     * When false, every photo hides its select marker and is drawn at full scale.
     */
    private boolean selectMode = false;
    private PhotoItemListener listener = null;


    public PhotoAdapter(Context context) {
        this.context = context;
    }

    public void setPhotos(ArrayList<PhotoInfo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list, the mode and the selection together, with a single refresh.
     */
    public void setPhotosWithSelection(ArrayList<PhotoInfo> photos, boolean selectMode, ArrayList<PhotoInfo> selectedPhotos) {
        this.photos = photos;
        this.selectMode = selectMode;
        this.selectedPhotos = selectedPhotos;
        notifyDataSetChanged();
    }

    /**
     * Keeps the current photo list and changes only the selection and mode. It also clears the
     * public selectable flag.
     */
    public void setSelectionAndMode(ArrayList<PhotoInfo> selectedPhotos, boolean selectMode) {
        selectable = false;
        this.selectedPhotos = selectedPhotos;
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // View type 1002 gets the date header layout and every other type gets the photo cell,
        // matching getItemViewType.
        if (viewType == 1002) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_album_title, viewGroup, false);
            holder = new DateViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_album_item, viewGroup, false);
            holder = new PhotoViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Headers and photos are entries of the same list, so the adapter position indexes it
        // directly with no offset.
        PhotoInfo photo = photos.get(i);
        if (viewHolder instanceof DateViewHolder) {
            // The header label is built from the entry's date and the app's date format string.
            String dateText = DateFormatter.formatDateLabel(context,  photo.date, context.getString(R.string.date_format));
            ((DateViewHolder) viewHolder).dateText.setText(dateText);
        } else if (viewHolder instanceof PhotoViewHolder) {
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

            // Type 1003 marks a still photo and hides the video tag, while every other type shows
            // the tag. Both cases load the thumbnail the same way.
            if (photo.type == 1003) {
                holder.videoTag.setVisibility(View.GONE);
                ImageLoader.displayImageWithoutPlaceholder(context, holder.thumbnail, photo.originalUrl);
            } else {
                holder.videoTag.setVisibility(View.VISIBLE);
                ImageLoader.displayImageWithoutPlaceholder(context, holder.thumbnail, photo.originalUrl);
            }
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the marker and root view so it can update this cell at
                    // once, without a full refresh.
                    if (listener != null) listener.onPhotoClick(i, photo, holder.selectStatus, holder.rootView);
                }
            });
            holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) listener.onPhotoLongClick(i, photo, holder.rootView);
                    // Consumed, so that lifting the finger does not also count as a tap (which would
                    // undo the selection the long press just made).
                    return true;
                }
            });
            if (selectMode) {
                holder.selectStatus.setVisibility(View.VISIBLE);
                // A null selection list means nothing is selected yet, so every cell shows the
                // empty marker at normal scale.
                if (selectedPhotos == null)
                {
                    holder.selectStatus.setImageResource(R.drawable.album_white_unselect);
                    ViewAnimationUtils.scaleFrom(holder.rootView, 1);
                }
                else
                {
                    // Selection is checked with contains, which compares entries through
                    // PhotoInfo's equals. A selected cell shrinks to 90 percent of its size, and
                    // any other cell returns to full size.
                    if (selectedPhotos.contains(photo)) {
                        holder.selectStatus.setImageResource(R.drawable.album_selected);
                        if (selectMode) ViewAnimationUtils.scaleTo(holder.rootView, 0.9f);
                    } else {
                        holder.selectStatus.setImageResource(R.drawable.album_white_unselect);
                        ViewAnimationUtils.scaleFrom(holder.rootView, 1);
                    }
                }
            } else {
                // Leaving select mode also restores a cell that was shrunk earlier, which matters
                // because holders are recycled.
                holder.selectStatus.setVisibility(View.GONE);
                ViewAnimationUtils.scaleFrom(holder.rootView, 1);
            }
        }
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        PhotoInfo photo = photos.get(position);
        // Style 1002 marks a date header entry. Everything else becomes a photo cell of type 1001.
        if (photo.style == 1002) {
            return 1002;
        } else {
            return 1001;
        }
    }

    public void setOnPhotoClickListener(PhotoItemListener listener) {
        this.listener = listener;
    }

    public interface PhotoItemListener {
        void onPhotoClick(int position, PhotoInfo photoInfo, ImageView selectStateView, SquareLayout rootView);
        void onPhotoLongClick(int position, PhotoInfo photoInfo, SquareLayout rootView);
    }

    class DateViewHolder extends RecyclerView.ViewHolder {

        private TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.date);
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        private SquareLayout rootView;
        private ImageView thumbnail;
        private ImageView selectStatus;
        private View videoTag;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            rootView = (SquareLayout) itemView.findViewById(R.id.rootView);
            thumbnail = (ImageView) itemView.findViewById(R.id.image);
            selectStatus = (ImageView) itemView.findViewById(R.id.selectStatus);
            videoTag = itemView.findViewById(R.id.videoTag);
        }
    }
}
