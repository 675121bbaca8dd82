/*
 * Backs a list of category images from a list of strings, each either an image address for
 * MediaHelper or empty for a fixed drawable, and highlights the row at selectedPosition.
 */
package com.common.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.android.R;
import com.common.android.f.MediaHelper;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    public Context context;
    /**
     * The same list object the caller passed in, so replaceCategories changes the caller's list
     * too.
     */
    private ArrayList<String> categories;
    /**
     * Starts at 1, so the second row is highlighted at first; setSelectedPosition sends no notify,
     * so the highlight moves only when rows are redrawn.
     */
    private int selectedPosition = 1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public CategoryAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.categories = items;
    }

    /**
     * Copies into the existing list instead of swapping the reference, then notifies so the list
     * rebuilds its rows.
     */
    public void replaceCategories(ArrayList<String> categories){
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    public String getCategory(int position){
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows inflate the layout and cache their two views in a ViewHolder tag; recycled
        // rows reuse them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tiezhi_category, null);
            holder.imageView = convertView.findViewById(R.id.img);
            holder.container = convertView.findViewById(R.id.img_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        String img = categories.get(position);
        if(TextUtils.isEmpty(img)){
            holder.imageView.setImageResource(R.drawable.category_recyler);
        }else{
            MediaHelper.displayImage(img, R.drawable.tiezhi_category_default_img, holder.imageView);
        }
        // Only the selected row gets the highlight; a recycled view loses any it had.
        if(selectedPosition == position){
            holder.container.setBackgroundColor(0xFFFFDE00);
        }else{
            // An alpha byte of 00 makes the same color fully transparent.
            holder.container.setBackgroundColor(0x00FFDE00);
        }

        return convertView;
    }

    public class ViewHolder {
        ImageView imageView;
        LinearLayout container;
    }
}
