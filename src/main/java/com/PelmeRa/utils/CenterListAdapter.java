/*
 * Lists test centres in one of two modes chosen by the constructor: TOEIC rows from an ArrayList
 * or SW rows from an array, with TYPE steering getCount, getItem and getView to the matching
 * source. Each row shows centre text and gets a rounded background that depends on its place in
 * the list. Its map button renders the centre's map and opens EmailActivity.
 */
package com.PelmeRa.utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.SWZone.EmailActivity;
import com.PelmeRa.map.MapImage;

import java.util.ArrayList;

public class CenterListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<CenterInfo> array;
	private CenterInfo[] info;
	
	public final String TYPE_TOEIC = "toeic";
	public final String TYPE_SW = "sw";
	
	/**
	 * Set once by the constructor; only the source that matches it, array or info, is assigned.
	 */
	private String TYPE = null;
	
	public CenterListAdapter(Context context, ArrayList<CenterInfo> array) {
		this.context = context;
		this.array = array;
		this.inflater = LayoutInflater.from(context);
		
		this.TYPE = TYPE_TOEIC;
	}
	
	public CenterListAdapter(Context context, CenterInfo[] info) {
		this.context = context;
		this.info = info;
		this.inflater = LayoutInflater.from(context);
		
		this.TYPE = TYPE_SW;
	}
	
	@Override
	public int getCount() {
		if(TYPE.equals(TYPE_TOEIC)) {
			return array.size();
		}
		else {
			return info.length;
		}
	}

	@Override
	public Object getItem(int position) {
		if(TYPE.equals(TYPE_TOEIC)) {
			return array.get(position);
		}
		else {
			return info[position];
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Container container;
		
		// Rows are recycled: a new row caches its child views in a Container tag, and a reused row
		// reads them back instead of looking them up again.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.center_list_row, null);
			container = new Container();
			container.maintext = (TextView)convertView.findViewById(R.id.main_text);
			container.subtext = (TextView)convertView.findViewById(R.id.sub_text);
			container.mapbutton = (Button)convertView.findViewById(R.id.map_button);
			
			convertView.setTag(container);
		}
		else {
			container = (Container)convertView.getTag();
		}
		
		if(TYPE.equals(TYPE_TOEIC)) {
			final CenterInfo info = array.get(position);
			
			// Three lines: the exam day from YBMUtil.makeToeicDay followed by 시행, then the area in
			// brackets with the centre name, then the address.
			container.maintext.setText(YBMUtil.makeToeicDay(info.getExamdate()) + " 시행\n[" + info.getAreaname() + "] " +info.getCentername()+"\n" + info.getAddr());
			container.subtext.setVisibility(View.GONE);
			
			// The listener is replaced on every bind because a recycled row may still point at
			// another position's centre.
			container.mapbutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mailMap(info);
				}
			});
		}
		else {
			// The name is cut before its first hyphen when that hyphen is past index 0, so
			// "Gangnam-2F" shows "Gangnam"; a name with no hyphen, or one that starts with a
			// hyphen, shows whole.
			container.maintext.setText(info[position].getCentername().substring(0, info[position].getCentername().indexOf("-")>0? info[position].getCentername().indexOf("-") : info[position].getCentername().length()));
			container.subtext.setText(info[position].getAddr());
			
			container.mapbutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mailMap(info[position]);
				}
			});
		}
		
		// One row gets the single shape and two rows get top and bottom. Longer lists get top at
		// position 0, bottom at the last position and middle for the rest, so with 4 rows
		// positions 1 and 2 are middle.
		switch(getCount()) {
			
			case 1: {
				convertView.setBackgroundResource(R.drawable.list_one_selector);
			}
			break;
			
			case 2: {
				if(position == 0) {
					convertView.setBackgroundResource(R.drawable.list_top_selector);
				}
				else {
					convertView.setBackgroundResource(R.drawable.list_bottom_selector);
				}
			}
			break;
		
			default: {
				if(position == 0) {
					convertView.setBackgroundResource(R.drawable.list_top_selector);
				}
				else if(getCount()-1 == position) {
					convertView.setBackgroundResource(R.drawable.list_bottom_selector);
				}
				else {
					convertView.setBackgroundResource(R.drawable.list_mid_selector);
				}
			}
			break;
		}
		
		return convertView;
	}

	/**
	 * Sets the centre's map image and opens EmailActivity, which mails it with the centre's details.
	 */
	private void mailMap(CenterInfo center) {
		// The map travels through the static YBMUtil.bitmap rather than the intent extras, and
		// each call replaces the previous image.
		YBMUtil.bitmap = MapImage.render(center.getAddr());
		Intent intent = new Intent(context, EmailActivity.class);
		intent.putExtra("centername", center.getCentername());
		intent.putExtra("areaname", center.getAreaname());
		intent.putExtra("centeraddr", center.getAddr());
		intent.putExtra("examdate", center.getExamdate());
		intent.putExtra("type", TYPE);
		context.startActivity(intent);
	}

	class Container {
		TextView maintext;
		TextView subtext;
		Button mapbutton;
	}
}
