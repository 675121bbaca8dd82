/*
 * Feeds photo and video pages to a ViewPager from a list of PhotoInfo. Each page is inflated
 * fresh, loaded through ImageLoader and added to the container. destroyItem removes it again, and
 * the page view itself is the key the pager tracks. Video entries show a tag whose tap passes the
 * file path to FileUtils.openVideo.
 */
package com.ralromex.selfie.beautycamera.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralromex.selfie.beautycamera.MyGalleryActivity;
import com.ralromex.selfie.beautycamera.R;
import com.ralromex.selfie.beautycamera.fresco.entity.PhotoInfo;
import com.ralromex.selfie.beautycamera.tool.AlbumCache;
import com.ralromex.selfie.beautycamera.tool.FileUtils;
import com.ralromex.selfie.beautycamera.tool.ImageLoader;

import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<PhotoInfo> photos = null;

    // The pages are a copy: the album's list is edited by background moves before the pager is
    // told, and a pager whose count changes unannounced throws.
    public PhotoPagerAdapter(Context context, ArrayList<PhotoInfo> photos) {
        this.context = context;
        this.photos = photos == null ? null : new ArrayList<>(photos);
    }

    public void setPhotos(ArrayList<PhotoInfo> photos) {
        this.photos = photos == null ? null : new ArrayList<>(photos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so a new list from setPhotos always shows.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so comparing identities is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent, because addView below attaches it to the pager.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_gallery_item, null);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.itemImage);
        ImageView videoTag = (ImageView) itemView.findViewById(R.id.videoTag);

        PhotoInfo photo = photos.get(position);
        ImageLoader.displayImageWithoutPlaceholder(context, imageView, photo.originalUrl);

        container.addView(itemView);

        // Type 1004 marks a video. Any other type hides the tag with GONE, so it takes no space.
        if (photo.type == 1004) {
            videoTag.setVisibility(View.VISIBLE);
        } else {
            videoTag.setVisibility(View.GONE);
        }
        itemView.findViewById(R.id.videoWord).setVisibility(videoTag.getVisibility()); // the tag's word shows with it
        videoTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.openVideo(context, photo.originalUrl);
            }
        });
        // A tap on the photo opens the zoom viewer over this list at this page.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumCache.getInstance().setSelectedPhotos(photos);
                context.startActivity(new Intent(context, MyGalleryActivity.class).putExtra("PHOTO_SELECT_POSITION", position));
            }
        });
        return itemView;
    }
}
