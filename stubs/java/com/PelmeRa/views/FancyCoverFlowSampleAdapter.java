/*
 * Stand-in for the sample adapter of the FancyCoverFlow library: shows the cover of each book id
 * in the given list (R.array.book_cover_img[bookIds[position]]) as one item of the gallery.
 */
package com.PelmeRa.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.PelmeRa.ETSbook.R;

@SuppressWarnings("deprecation")
public class FancyCoverFlowSampleAdapter extends BaseAdapter {

	private final Context context;
	private final int[] bookIds;

	public FancyCoverFlowSampleAdapter(Context context, int[] bookIds, FancyCoverFlow coverFlow) {
		this.context = context;
		this.bookIds = bookIds;
	}

	@Override
	public int getCount() {
		return bookIds.length;
	}

	@Override
	public Integer getItem(int position) {
		return bookIds[position];
	}

	@Override
	public long getItemId(int position) {
		return bookIds[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		int height = (int) (240 * context.getResources().getDisplayMetrics().density);
		image.setLayoutParams(new Gallery.LayoutParams(height * 3 / 4, height));
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		TypedArray covers = context.getResources().obtainTypedArray(R.array.book_cover_img);
		image.setImageDrawable(covers.getDrawable(bookIds[position]));
		covers.recycle();
		return image;
	}
}
