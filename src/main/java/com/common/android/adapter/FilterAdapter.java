/*
 * Shows a list of filter entries, each with its title, a check mark on the selected row, and a
 * preview made by running the entry's GPUImage filter over a fixed sample drawable.
 */
package com.common.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.android.R;
import com.common.android.f.Logger;
import com.common.android.sticker.FilterEntity;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterTools;

public class FilterAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	public Context context;
	/**
	 * 列表内容
	 */
	public ArrayList<FilterEntity> items;

	/**
	 * Defaults to the first row; setSelectedPosition sends no notify, so the mark moves only when
	 * rows are redrawn.
	 */
	private int selectedPosition = 0;
	
	public int getSelectedPosition() {
		return selectedPosition;
	}



	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}



	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	/**
	 * Parsed with Color.parseColor on every bind, so it must be a form that method accepts, such
	 * as "#ffffff"; null or empty leaves the view's current color.
	 */
	private String textColor = "#ffffff";

	public FilterAdapter(Context context, ArrayList<FilterEntity> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Logger.log("rqy", "position=" + position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bottom_filter, null);
			holder = new ViewHolder();
			holder.nameText = convertView.findViewById(R.id.filter_name);
			holder.imageView = convertView.findViewById(R.id.gpu_img);
			holder.checkedView = convertView.findViewById(R.id.filter_checked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}



		// getItem returns the FilterEntity at this index from items, so the cast holds.
		FilterEntity effect = (FilterEntity) getItem(position);
		Logger.log("rqy", ""  +effect);
		holder.nameText.setText(effect.title);
		Logger.log("rqy", "effect=" + effect);

		if(!TextUtils.isEmpty(textColor)){
			holder.nameText.setTextColor(Color.parseColor(textColor));
		}
		if(position == selectedPosition){
			holder.checkedView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the row the same size whether or not it is
			// selected.
			holder.checkedView.setVisibility(View.INVISIBLE);
		}

		// The sample is decoded again for each bind. When the entry has a filter type, a new
		// GPUImage renders a filtered copy of it; entries with a null type show the plain sample.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lvjing_default);
		if(effect.type != null){
			GPUImageFilter filter =
					GPUImageFilterTools.createFilterForType(context, effect.type, effect.filterArgs);
			GPUImage gpuImage = new GPUImage(context);
			gpuImage.setImage(bitmap);
			gpuImage.setFilter(filter);
			bitmap = gpuImage.getBitmapWithFilterApplied();
			holder.imageView.setImageBitmap(bitmap);
		}else {
			holder.imageView.setImageBitmap(bitmap);
		}


		return convertView;
	}

	class ViewHolder {
		TextView nameText;
		ImageView imageView;
		ImageView checkedView;
	}
}
