/*
 * Overlay that gives feedback for one touch gesture at a time. It can show a zoom percentage, a
 * seek target with offset and progress bar, or a brightness or volume level with bar and number.
 * Each public setter makes the overlay visible, switches to its panel through setViewMode and
 * fills in the values. Nothing in this class hides the overlay again.
 */
package com.ixlefen.media.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlefen.media.utils.AquaNUtil;
import com.ixlefen.sdk.R;
import com.ixlefen.sdk.manager.Logger;

@SuppressLint("ViewConstructor")
class AquaNGestureDisplayView extends RelativeLayout {

	/**
	 * Mode constants selecting which of the four inflated panels setViewMode shows.
	 */
	public final static int MODE_DEFAULT = 0;
	public final static int MODE_SEEK = 1;
	public final static int MODE_BRIGHT = 2;
	public final static int MODE_VOLUME = 3;
	
	TextView defaultValue;
	SeekBar seekbar,brightkbar, volumebar;
	ImageView brightimage,volumeimage;
	TextView seekProgress,seekMove,brightkvalue,volumevalue;
	
	View defaultView = null, seekView = null, brightView = null,volumeView = null;
	
	AquaNGestureDisplayView(final Context context) {
		super(context);

		init();
		
	}

	private void init() {
		
		LayoutInflater infalInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infalInflater.inflate(R.layout.aquan_gesture_display_layout, this);
		
		defaultView = findViewById(R.id.AQUAN_GESTURE_DEFAULT);
		seekView = findViewById(R.id.AQUAN_GESTURE_SEEK);
		brightView = findViewById(R.id.AQUAN_GESTURE_BRIGHT);
		volumeView = findViewById(R.id.AQUAN_GESTURE_VOLUME);
		
		defaultValue = (TextView) findViewById(R.id.AQUAN_GESTURE_TEXT_DISPLAY);
		
		seekbar = (SeekBar) findViewById(R.id.AQUAN_GESTURE_SEEK_SEEKBAR);
		// A maximum of 1000 gives the seek bar per-mille resolution, and it is disabled,
		// unclickable and unfocusable, so it only displays position.
		seekbar.setMax(1000);
		seekbar.setProgress(0);
		if(seekbar != null){
			seekbar.setEnabled(false);
			seekbar.setClickable(false);
			seekbar.setFocusable(false);
		}

		seekProgress = (TextView) findViewById(R.id.AQUAN_GUESTURE_SEEK_PROGRESS);
		seekMove = (TextView) findViewById(R.id.AQUAN_GUESTURE_SEEK_MOVE);
		
		brightkbar = (SeekBar) findViewById(R.id.AQUAN_GUESTURE_BRIGHT_SEEKBAR);
		// Brightness and volume bars run from 0 to 100; their setters truncate the given float and
		// use it as both progress and label.
		brightkbar.setMax(100);
		brightkbar.setProgress(0);
		
		brightimage = (ImageView) findViewById(R.id.AQUAN_GUESTURE_BRIGHT_IMAGE);
		brightkvalue = (TextView) findViewById(R.id.AQUAN_GUESTURE_BRIGHT_VALUE);
		
		volumebar = (SeekBar) findViewById(R.id.AQUAN_GUESTURE_VOLUME_SEEKBAR);
		volumebar.setMax(100);
		volumebar.setProgress(0);
		
		volumeimage = (ImageView) findViewById(R.id.AQUAN_GUESTURE_VOLUME_IMAGE);
		volumevalue = (TextView) findViewById(R.id.AQUAN_GUESTURE_VOLUME_VALUE);
		
	}

	
	/**
	 * Shows the panel for the given mode and hides the other three; any other value leaves
	 * visibility unchanged.
	 */
	private void setViewMode(int mode){
		
		if(mode == MODE_DEFAULT)
		{
			defaultView.setVisibility(View.VISIBLE);
			seekView.setVisibility(View.GONE);
			brightView.setVisibility(View.GONE);
			volumeView.setVisibility(View.GONE);
			
		}
		
		if(mode == MODE_SEEK)
		{
			defaultView.setVisibility(View.GONE);
			seekView.setVisibility(View.VISIBLE);
			brightView.setVisibility(View.GONE);
			volumeView.setVisibility(View.GONE);
			
		}
		
		if(mode == MODE_BRIGHT)
		{
			defaultView.setVisibility(View.GONE);
			seekView.setVisibility(View.GONE);
			brightView.setVisibility(View.VISIBLE);
			volumeView.setVisibility(View.GONE);
		}
		
		if(mode ==MODE_VOLUME)
		{
			defaultView.setVisibility(View.GONE);
			seekView.setVisibility(View.GONE);
			brightView.setVisibility(View.GONE);
			volumeView.setVisibility(View.VISIBLE);
		}		
		
	}
	
	public void setBrightnessDisplay(float progress) {		
			this.setVisibility(View.VISIBLE);
			
			this.setViewMode(MODE_BRIGHT);
			
			// Truncates toward zero, so 42.9 shows as 42 on the bar and label.
			int correct = (int)(progress);
			brightkbar.setProgress(correct);
			brightkvalue.setText(Integer.toString(correct));
		
	}

	public void setScaleText(float value) {
		this.setVisibility(View.VISIBLE);
		this.setViewMode(MODE_DEFAULT);
		
		// The scale factor becomes a truncated percentage, for example 1.25 shows "125%".
		String percent = String.format("%d%%", (int) (value * 100));
		defaultValue.setText(percent);		
	}

	public void setSeekingDisplay(boolean seekEnable, double videoduration,
			double wantposition, double movepostion) {
		this.setVisibility(View.VISIBLE);
		this.setViewMode(MODE_SEEK);
		
		String sProgress = AquaNUtil.timeToString(wantposition);
		String sMove = AquaNUtil.timeToStringSign(movepostion);
		Logger.i("setSeekingDisplay wantposition=" + wantposition + "        movepostion=" + movepostion);
		// Maps the target onto the 0 to 1000 bar: duration 200000 and target 50000 give 250. A
		// zero duration divides by zero in double arithmetic, so the cast yields Integer.MAX_VALUE
		// for a positive target and 0 when the target is also zero.
		int progress = (int)(((double)seekbar.getMax() * (double)(wantposition/videoduration)));
		Logger.i("setSeekingDisplay progress=" + progress);
		seekbar.setProgress(progress);
		// When seekEnable is true only the target time text stays visible; otherwise the bar and
		// the signed offset are shown as well.
		if(seekEnable == true){
			seekbar.setVisibility(View.GONE);
			seekMove.setVisibility(View.GONE);
		}else{
			seekbar.setVisibility(View.VISIBLE);
			seekMove.setVisibility(View.VISIBLE);
		}		
		
		seekProgress.setText(sProgress);
		seekMove.setText(sMove);
		
	}

	/**
	 * Mirrors the brightness setter on the volume panel, truncating the float for bar and label.
	 */
	public void setVolumeDisplay(float progress) {
		this.setVisibility(View.VISIBLE);
		this.setViewMode(MODE_VOLUME);
		
		int correct = (int)(progress);
		volumebar.setProgress(correct);
		volumevalue.setText(Integer.toString(correct));
	}
	
}
