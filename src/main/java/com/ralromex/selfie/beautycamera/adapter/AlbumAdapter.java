/*
 * Lists photo albums in a RecyclerView, each row showing the album's first photo, its name and its
 * photo count. Albums arrive as a name-to-photos map plus an ordered name list: the list gives the
 * row order and the map gives the contents. With special items enabled, two fixed rows (create
 * album and privacy album) sit at positions 0 and 1 and shift every album down by two. A tap
 * reports the album's name and folder path to the listener. The fixed rows report "1000" and
 * "1001" instead of a name and path.
 */
package com.ralromex.selfie.beautycamera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralromex.selfie.beautycamera.R;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private Map<String, ArrayList<PhotoInfo>> albumMap = null;
    private ArrayList<String> albumNames = null;
    /**
     * When true, getItemCount adds two rows and getItemViewType marks positions 0 and 1 as the
     * fixed rows.
     */
    private boolean hasSpecialItems = false;
    private OnAlbumSelectListener listener = null;

    public AlbumAdapter(Context context, boolean specialItems) {
        this.context = context;
        hasSpecialItems = specialItems;
    }

    public void setAlbums(Map<String, ArrayList<PhotoInfo>> albums, ArrayList<String> albumNames) {
        albumMap = albums;
        this.albumNames = albumNames;

        // The privacy folder is not listed as a regular album
        for (String name:albumNames) {
            if (name.equals(".Privacy")) {
                // This edits the caller's list in place, and only the first match is removed.
                // Breaking right after the removal keeps the loop from stepping on over the
                // changed list.
                albumNames.remove(name);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public interface OnAlbumSelectListener {
        void onAlbumClick(String albumName, String albumPath);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_album_list_item, viewGroup, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final String albumName;
        final String albumPath;
        AlbumViewHolder holder = (AlbumViewHolder)viewHolder;
        int type = getItemViewType(i);
        // View types 1000 and 1001 are the fixed rows. Their name and path are the type numbers as
        // strings, and the listener receives these in place of a real album.
        if (type == 1000) {
            albumName = "1000";
            albumPath = "1000";
            holder.icon.setImageResource(R.drawable.album_create_album);
            holder.nameText.setText(R.string.album_createAlbum);//获取字符串ID
        } else if (type == 1001) {
            albumName = "1001";
            albumPath = "1001";
            holder.icon.setImageResource(R.drawable.album_big_privacy);
            holder.nameText.setText(R.string.album_privacyAlbum);
        } else {
            String name;
            String path = "";
            if (hasSpecialItems) {
                // Skips the two fixed rows, so position 2 maps to the first album name.
                name = albumNames.get(i - 2);
            } else {
                name = albumNames.get(i);
            }

            // Every listed name must have an entry in the map, because its size is read right
            // away.
            ArrayList<PhotoInfo> photos = albumMap.get(name);
            holder.nameText.setText(name);
            holder.sizeText.setText("" + photos.size());
            // An empty album makes get(0) throw. The catch leaves the path empty and skips loading
            // the icon, so the row still shows its name and a count of 0.
            try {
                PhotoInfo photo = photos.get(0);
                path = new File(photo.originalUrl).getParentFile().getAbsolutePath();
                ImageLoader.displayImage(context, holder.icon, photo.originalUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            albumName = name;
            albumPath = path;
        }

        // Name and path are final copies captured per bind, so each row's click reports the values
        // bound for that row.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAlbumClick(albumName, albumPath);
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (hasSpecialItems) {
            if (albumNames != null) {
                count = albumNames.size();
            }
            // The two fixed rows are counted even before any albums have been set.
            count += 2;
        } else {
            if (albumNames != null) {
                count = albumNames.size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // 1002 is the type for ordinary album rows. All three types share one layout and one
        // holder class.
        int type = 1002;
        if (hasSpecialItems) {
            if (position == 0) {
                type = 1000;
            } else if (position == 1) {
                type = 1001;
            }
        }
        return type;
    }

    public void setOnAlbumClickListener(OnAlbumSelectListener listener) {
        this.listener = listener;
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout rootView;
        private ImageView icon;
        private TextView nameText;
        private TextView sizeText;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            rootView = (LinearLayout)itemView.findViewById(R.id.rootView);
            icon = (ImageView)itemView.findViewById(R.id.albumIcon);
            nameText = (TextView) itemView.findViewById(R.id.albumName);
            sizeText = (TextView) itemView.findViewById(R.id.albumSize);
        }
    }
}
