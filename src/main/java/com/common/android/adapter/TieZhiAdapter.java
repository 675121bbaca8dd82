/*
 * Lists the stickers of a StickerData model and, on a tap, loads the sticker's full image through
 * MediaHelper and hands it to the TieZhiView. Each row shows its thumbnail plus state icons. No
 * icon shows when the full image address starts with assets: or is already cached, and a download
 * icon shows otherwise. A spinning loading icon shows while a tapped load runs. The model can be
 * swapped with setModel, and click handlers read the current model at tap time.
 */
package com.common.android.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.common.android.R;
import com.common.android.f.MediaHelper;
import com.common.android.sticker.StickerData;
import com.common.android.view.TieZhiView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class TieZhiAdapter extends BaseAdapter{
    public StickerData model;
    public TieZhiView tieZhiView;
    public TieZhiAdapter(TieZhiView tieZhiView, StickerData model){
        this.tieZhiView = tieZhiView;
        this.model = model;
    }

    /**
     * Replaces the whole model and redraws; the row count then comes from the new model's item
     * list.
     */
    public void setModel(StickerData model) {
        this.model = model;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return model.item.size();
    }

    /**
     * Returns null for every position; rows read model.item directly instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            final Context context = parent.getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.tiezhi_item_layout, null);
            holder.imageView = convertView.findViewById(R.id.tiezhi);
            holder.loadingView = convertView.findViewById(R.id.tiezhi_loading);
            holder.downloadView = convertView.findViewById(R.id.tiezhi_download);
            convertView.setTag(holder);
        }else{
            holder  =  (ViewHolder)convertView.getTag();
        }

        MediaHelper.displayImage(model.item.get(position).thumbnail, R.drawable.tiezhi_item_defalut_img, holder.imageView);
        String imgUrl = model.item.get(position).big;
        // Addresses starting with assets: skip the cache check and show no icon; others show the
        // download icon unless MediaHelper already has the image cached.
        if(imgUrl.startsWith("assets:")){
            holder.loadingView.setVisibility(View.GONE);
            holder.downloadView.setVisibility(View.GONE);
        }else{
            if(MediaHelper.hasCachedImage(imgUrl)){
                holder.loadingView.setVisibility(View.GONE);
                holder.downloadView.setVisibility(View.GONE);
            }else{
                holder.loadingView.setVisibility(View.GONE);
                holder.downloadView.setVisibility(View.VISIBLE);
            }
        }

        // A new listener is set on each bind, so a recycled row acts on the position it currently
        // shows. It reads model at tap time, so after setModel the same position maps to the new
        // model's item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts its own load with its own listener, and the loaded bitmap goes
                // to tieZhiView rather than to a row view.
                MediaHelper.loadImage(model.item.get(position).big, R.drawable.tiezhi_item_defalut_img, new SimpleImageLoadingListener(){
                    // The spinner of this load; started before any other callback and ended by each
                    // of the three outcomes.
                    ObjectAnimator animator;

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        animator.cancel();
                        // Only a completed load adds a sticker; cancel and failure just reset the
                        // icons.
                        tieZhiView.addSticker(loadedImage);
                        holder.loadingView.setVisibility(View.GONE);
                        holder.downloadView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        holder.loadingView.setVisibility(View.VISIBLE);
                        // One turn per 500 ms, repeated until the load ends.
                        animator = ObjectAnimator.ofFloat(holder.loadingView, "rotation", 0.0f, 359.0f);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.setDuration(500);
                        animator.setRepeatMode(ValueAnimator.RESTART);
                        animator.setRepeatCount(ValueAnimator.INFINITE);
                        animator.start();
                        holder.downloadView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                        animator.cancel();
                        // Brings back the download icon so the row can be tapped again after a
                        // cancelled load.
                        holder.loadingView.setVisibility(View.GONE);
                        holder.downloadView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        animator.cancel();
                        holder.loadingView.setVisibility(View.GONE);
                        holder.downloadView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        return convertView;
    }

    class ViewHolder{
        public ImageView imageView;
        public ImageView loadingView;
        public ImageView downloadView;
    }
}
