/*
 * Lists the audio files of one study item as buttons and plays the chosen one through
 * MP3StreamingPlayer, with play/pause, previous/next track and winding by SEEK_TIME. init reads
 * the intent extras to build a primary directory under the chosen storage root and a fallback
 * under YBMUtil.SD, lists ".dat" files in both, and builds buttons from the primary list if that
 * directory exists, else from the fallback. Tapping a button loads the file on a worker thread,
 * then on the UI thread highlights it and starts playback. The state array and currentPosition are
 * shared by playOrPause, pause, stop and the prev/next handlers, and the completion listener
 * returns playback to the stop state.
 */
package com.PelmeRa.ETSbook;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.MP3StreamingPlayer;
import com.PelmeRa.utils.ScreenOffReceiver;
import com.PelmeRa.utils.YBMUtil;

import java.io.File;
import java.util.ArrayList;

public class BookStudyActivity_mp3play extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	private MP3StreamingPlayer player; 
	private GridView gridview;
	private TextView current_time, full_time;
	private SeekBar progress;
	ScreenOffReceiver receiver;
	
	/**
	 * Amount handed to player.next and player.prev by the two winding buttons.
	 */
	private final int SEEK_TIME = 5000;
	
	int file_path_num;		// 1 when path exists, 0 when falling back to old_path
	/**
	 * Both paths end with the intent's index and a slash, so file names from the lists are
	 * appended directly.
	 */
	private String path, old_path;
	/**
	 * Each list stays null if listing throws; position b in the list used to build the buttons is
	 * the same position b in mp3button_array.
	 */
	private ArrayList<String> mp3_name, old_mp3_name;
	/**
	 * currentPosition and prevPosition index this list, and the grid adapter hands out these same
	 * button instances.
	 */
	private ArrayList<Button> mp3button_array = new ArrayList<Button>();
	
	private Button play_button;         
	private int currentPosition = -1;	//current play mp3 position
	private int prevPosition = -1;      //prev play mp3 position       
	
	/**
	 * Starts stopped; every method that changes it leaves exactly one entry true.
	 */
	private boolean[] state = new boolean[]{false, false, true}; //play,pause,stop state
	private int PLAY=0,PAUSE=1,STOP=2;
	/**
	 * Passed unchanged to YBMUtil.getArrayListFile for both directories.
	 */
	private int part_type = 0;
	/**
	 * Set only by setScrollView; highlightBackground reads it to choose the wide drawables for
	 * non-numeric names.
	 */
	private boolean scroll_layout = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mp3play_layout);
		
		// Listens for screen-off while the activity lives; it is unregistered either in onPause
		// when finishing or in onDestroy.
		receiver = new ScreenOffReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, filter);
		
		init();
	}
	
	
	@Override
	protected void onPause() {
		// The receiver is registered once in onCreate, so it is unregistered only when the
		// activity is finishing or destroyed, not on every pause.
		if(isFinishing()) {
			unregisterReceiver(receiver);
			receiver = null;
			if(player != null) {
				progress.setEnabled(false);
				player.stop();
			}
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// onPause nulls the receiver after unregistering it, so this branch skips a second
		// unregister; player.stop also runs only here.
		if(receiver != null) {
			unregisterReceiver(receiver);
			if(player != null) player.stop();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void init() {
		
		gridview = (GridView)findViewById(R.id.gridview);
		current_time = (TextView)findViewById(R.id.current_time);
		full_time = (TextView)findViewById(R.id.full_time);
		progress = (SeekBar)findViewById(R.id.progress);
		progress.setProgressDrawable(getResources().getDrawable(R.drawable.toeiczone_timer_progress));
		progress.setOnSeekBarChangeListener(this);
		// Stays disabled until a file has been started, so the seek bar cannot be dragged before
		// anything is loaded.
		progress.setEnabled(false);
		// The player is given the seek bar and both time labels.
		player = new MP3StreamingPlayer(this, progress, full_time, current_time);
		
		((Button)findViewById(R.id.back_button)).setOnClickListener(this);
		((Button)findViewById(R.id.prev)).setOnClickListener(this);
		((Button)findViewById(R.id.next)).setOnClickListener(this);
		((Button)findViewById(R.id.prev_winding)).setOnClickListener(this);
		((Button)findViewById(R.id.next_winding)).setOnClickListener(this);
		play_button = (Button)findViewById(R.id.play);
		play_button.setOnClickListener(this);
		
		Intent intent = getIntent();
		int type = intent.getIntExtra("type", 0);
		String part_text = intent.getStringExtra("parttext");
		part_type = intent.getIntExtra("part_type", 0);			
		
		// Storage root comes from the "value" preference: 0 selects the external storage
		// directory, anything else YBMUtil.externalSD.
		String base_path = YBMUtil.getPrefs(getSharedPreferences("store", MODE_PRIVATE), "value", 0) == 0 ? Environment.getExternalStorageDirectory().getAbsolutePath() : YBMUtil.externalSD; 
		String[] temp = getResources().getStringArray(R.array.mp3_local_path);
		// For type 2 and index 3 the result is base_path + temp[2] + "3/", and old_path is built
		// the same way under YBMUtil.SD.
		path = base_path + temp[type];
		old_path = YBMUtil.SD + temp[type];
		int index = intent.getIntExtra("index", 0);
		path += index + "/";
		old_path += index + "/";
		
		// A listing failure is only logged, and the list keeps its previous value, null at first.
		try{
			mp3_name = YBMUtil.getArrayListFile(path, "dat",part_type);
			old_mp3_name = YBMUtil.getArrayListFile(old_path, "dat",part_type);
		}catch(Throwable e) {
			YBMUtil.printError(e);
		}
		
		((TextView)findViewById(R.id.part_text)).setText(part_text);
		// Types 13, 20 and 22 hide the sub_text view.
		if(type == 13)
			findViewById(R.id.sub_text).setVisibility(View.GONE);
		else if(type == 20 || type == 22)
			findViewById(R.id.sub_text).setVisibility(View.GONE);
   		
		// Only the primary directory's existence is checked; when it is missing the fallback is
		// used as is, and file_path_num stays 0.
		File file = new File(path);
		file_path_num = 0;
		
		// Type 11 with index 1 to 6 gets the row layout in the scroll view; every other case uses
		// the grid.
		if(type != 11){
			if(file.exists()){
				setGridView(path, mp3_name);
				file_path_num = 1;
			}else{
				setGridView(old_path, old_mp3_name);
			}
		}else{
			if(index <= 6 && index >= 1){
				if(file.exists()){
					setScrollView(path, mp3_name);
					file_path_num = 1;
				}else{
					setScrollView(old_path, old_mp3_name);
				}
			}else{
				if(file.exists()){
					setGridView(path, mp3_name);
					file_path_num = 1;
				}else{
					setGridView(old_path, old_mp3_name);
				}
			}
		}
	}
	
	/**
	 * Builds one button per name, labelled with the text before the first '.', so "12.dat" shows
	 * "12", then hands the buttons to the grid through MP3ButtonAdapter.
	 */
	private void setGridView(final String path, final ArrayList<String> filename) {
		int size = filename.size();
		for(int b = 0 ; b < size ; b ++) {
			Button button = new Button(this);
			button.setGravity(Gravity.CENTER);
			button.setBackgroundResource(R.drawable.selector_mp3_each_btn);
			button.setText(filename.get(b).substring(0, filename.get(b).indexOf(".")));
			button.setTextSize(12.3f);
			final int index = b;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					YBMUtil.loadWaitDlg(BookStudyActivity_mp3play.this);
					prevPosition = currentPosition;
					
					// Current playback is stopped on the UI thread before the new file is loaded
					// on the worker thread.
					player.stop();
					new Thread(){
						public void run() {
							try{
								// The name is taken from the field list matching file_path_num,
								// which is the same list init passed in as filename.
								if(file_path_num == 1){
									player.setData(path + mp3_name.get(index), listener);
									currentPosition = index;
								}else{
									player.setData(path + old_mp3_name.get(index), listener);
									currentPosition = index;
								}

								super.run();
							}catch(Throwable e) {
								YBMUtil.printError(e);
							}finally{
								// The dialog is closed and the UI step scheduled whether or not
								// setData threw; the step returns early only while currentPosition
								// is still -1.
								YBMUtil.closeWaitDlg();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(currentPosition == -1) return;
										// The old button is reset before the new one is
										// highlighted, so tapping the already-playing button
										// leaves it highlighted.
										if(prevPosition != -1) {
											Button prev_button = mp3button_array.get(prevPosition);
											prev_button.setBackgroundResource(R.drawable.selector_mp3_each_btn);
											prev_button.setTextColor(Color.BLACK);
										}
										
										Button button = mp3button_array.get(currentPosition);
										button.setBackgroundResource(R.drawable.mp3_each_btn_press);
										button.setTextColor(Color.WHITE);
										
										player.start();
										progress.setEnabled(true);
										play_button.setBackgroundResource(R.drawable.selector_mp3_pause);
										state[PAUSE] = false;
										state[PLAY] = true;
										state[STOP] = false;
									}
								});
							}
						};
					}.start();

				}
			});
			button.setTag(b);
			mp3button_array.add(button);
		}
		gridview.setAdapter(new MP3ButtonAdapter(this));
	}
	
	/**
	 * Hides the grid, shows the scroll view and clears its container, then builds buttons like
	 * setGridView, but non-numeric names get the wide drawable and smaller text.
	 */
	private void setScrollView(final String path, final ArrayList<String> filename) {
		gridview.setVisibility(View.GONE);
		findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
		scroll_layout = true;
		
		LinearLayout main_layout = (LinearLayout)findViewById(R.id.container);
		main_layout.removeAllViews();
		
		LinearLayout layout = new LinearLayout(this);
		int size = filename.size();
		
		for(int b = 0 ; b < size ; b ++) {
			Button button = new Button(this);
			button.setGravity(Gravity.CENTER);
			button.setText(filename.get(b).substring(0, filename.get(b).indexOf(".")));
			button.setMaxWidth(156);

			// isNumber looks at the part before the last '.', while the label is cut at the first
			// '.'.
			if(isNumber(filename.get(b))){
				button.setBackgroundResource(R.drawable.selector_mp3_each_btn);
				button.setTextSize(13);
			}else{
				button.setBackgroundResource(R.drawable.selector_mp3_each_btn_large);
				button.setTextSize(9);
			}
			final int index = b;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					YBMUtil.loadWaitDlg(BookStudyActivity_mp3play.this);
					// Unlike the grid version, the running file is not stopped here before setData
					// is called.
					prevPosition = currentPosition;
					
					new Thread(){
						public void run() {
							try{
								if(file_path_num == 1){
									player.setData(path + mp3_name.get(index), listener);

								}else{
									player.setData(path + old_mp3_name.get(index), listener);
								}
								currentPosition = index;
								super.run();
							}catch(Throwable e) {
								YBMUtil.printError(e);
								
							}finally {
								YBMUtil.closeWaitDlg();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(currentPosition == -1) return;
										if(prevPosition != -1) {
											Button prev_button = mp3button_array.get(prevPosition);
											if(isNumber(filename.get(prevPosition))){
												prev_button.setBackgroundResource(R.drawable.selector_mp3_each_btn);
											}else{
												prev_button.setBackgroundResource(R.drawable.selector_mp3_each_btn_large);
											}
											prev_button.setTextColor(Color.BLACK);
										}
										
										Button button = mp3button_array.get(currentPosition);
										if(isNumber(filename.get(currentPosition))){
											button.setBackgroundResource(R.drawable.mp3_each_btn_press);
										}else{
											button.setBackgroundResource(R.drawable.mp3_each_btn_large_press);
										}
										button.setTextColor(Color.WHITE);
										
										player.start();
										progress.setEnabled(true);
										play_button.setBackgroundResource(R.drawable.selector_mp3_pause);
										state[PAUSE] = false;
										state[PLAY] = true;
										state[STOP] = false;
									}
								});
							}
						};
					}.start();
				}
			});
			mp3button_array.add(button);
		}
		//scroll view: up to 5 number buttons or 3 text buttons per row.
		int row = 5;
		int number_row = 0;
		int text_row = 0;
		
		for(int a = 0 ; a < size ; a ++){
			if(number_row == row || text_row == 3){
				main_layout.addView(layout);
				layout = new LinearLayout(this);
				number_row = 0;
				text_row = 0;
			}
			
			if(isNumber(filename.get(a))){
				if(text_row  != 0){
					main_layout.addView(layout);
					layout = new LinearLayout(this);
					text_row = 0;
				}
				
				layout.addView(mp3button_array.get(a));
				number_row ++;
			}else{
				if(number_row != 0){
					main_layout.addView(layout);
					layout = new LinearLayout(this);
					number_row = 0;
				}
				
				layout.addView(mp3button_array.get(a));
				text_row ++;
			}
		}if(number_row > 0 || text_row > 0){
			main_layout.addView(layout);
		}

	}
	
	/*
	 * 숫자형태의 파일인지 아닌지 구분
	 */
	private boolean isNumber(String str){
		boolean nuber = false;
		try{
			Integer.parseInt(str.substring(0, str.lastIndexOf(".")));
			nuber = true;
		}catch(Exception e){
			nuber = false;
		}
		
		return nuber;
	}
	
	/**
	 * Used by the prev/next handlers: in the scroll layout a non-numeric name gets the wide
	 * drawables, every other case the normal ones.
	 */
	private int highlightBackground(int position, boolean pressed) {
		ArrayList<String> names = file_path_num == 1 ? mp3_name : old_mp3_name;
		if(scroll_layout && !isNumber(names.get(position)))
			return pressed ? R.drawable.mp3_each_btn_large_press : R.drawable.selector_mp3_each_btn_large;
		return pressed ? R.drawable.mp3_each_btn_press : R.drawable.mp3_each_btn_normal;
	}
	
	/**
	 * Playing to the end goes through stop(), so the next play press takes the reload branch of
	 * playOrPause.
	 */
	private MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			stop();
		}
	};
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {	
	}

	/**
	 * Seeking happens once, when the user releases the bar, using the bar's current progress
	 * value.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int position = seekBar.getProgress();
		if(player != null) player.toSeek(position);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}
	
	/**
	 * From play it pauses; from pause it resumes with player.play; from stop it loads
	 * currentPosition again, because stop() has called player.stop.
	 */
	private void playOrPause() {
		if(state[PLAY]) {  //pause
			pause();
			play_button.setBackgroundResource(R.drawable.selector_mp3_play);
		}else if(state[PAUSE]) { //play
			if(state[PAUSE]) {
				player.play();
				progress.setEnabled(true);
				play_button.setBackgroundResource(R.drawable.selector_mp3_pause);
				state[PAUSE] = false;
				state[PLAY] = true;
				state[STOP] = false;
			}
		}else {  // when stop state....
			YBMUtil.loadWaitDlg(BookStudyActivity_mp3play.this);
			
			//new Thread 처리...
			new Thread() {
			    public void run() {
			    	// Lets the UI step restore the play icon and leave the state as stop when
			    	// setData throws.
			    	boolean loaded = false;
			    	try{
						if(file_path_num == 1){
							player.setData(path + mp3_name.get(currentPosition), listener);
						}else{
							// Uses the old_path field here, since this method has no path
							// parameter.
							player.setData(old_path + old_mp3_name.get(currentPosition), listener);
						}
						loaded = true;
						
						super.run();
			    	}catch(Throwable e) {
			    		YBMUtil.printError(e);
			    	}finally{
			    		YBMUtil.closeWaitDlg();
			    		final boolean started = loaded;
			    		runOnUiThread(new Runnable() {
			    			@Override
			    			public void run() {
			    				if(!started) {
			    					play_button.setBackgroundResource(R.drawable.selector_mp3_play);
			    					return;
			    				}
			    				player.start();
			    				progress.setEnabled(true);
			    				play_button.setBackgroundResource(R.drawable.selector_mp3_pause);
			    				state[PAUSE] = false;
			    				state[PLAY] = true;
			    				state[STOP] = false;
			    			}
			    		});
			    	}
			    }
			}.start();
		}
	}
	
	/**
	 * Acts only while playing, so repeated calls do nothing.
	 */
	private void pause() {
		if(state[PLAY]) {
			player.pause();
			play_button.setBackgroundResource(R.drawable.selector_mp3_play);
			state[PAUSE] = true;
			state[PLAY] = false;
			state[STOP] = false;
		}
	}
	
	/**
	 * Acts only when not already stopped; it also clears the seek bar and disables it.
	 */
	private void stop() {
		if(!state[STOP]) {
			player.stop();
			progress.setProgress(0);
			progress.setEnabled(false);
			play_button.setBackgroundResource(R.drawable.selector_mp3_play);
			state[PAUSE] = false;
			state[PLAY] = false;
			state[STOP] = true;
		}
	}
	
	/**
	 * Returns the prebuilt buttons from mp3button_array and ignores convertView; the Context
	 * argument is not kept.
	 */
	class MP3ButtonAdapter extends BaseAdapter {		
		MP3ButtonAdapter(Context c) {
		}

		@Override
		public int getCount() {
			return mp3button_array.size();
		}

		@Override
		public Object getItem(int position) {
			return mp3button_array.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mp3button_array.get(position);
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.play:
			// Play is ignored until a file has been chosen.
			if(currentPosition != -1) {
				playOrPause();
			}
			break;
		case R.id.next:
			// Forces the stop state without calling player.stop, so playOrPause takes the reload
			// branch. With five buttons and currentPosition 2, position 3 is highlighted and
			// loaded.
			if(currentPosition != -1 && currentPosition < mp3button_array.size() - 1) {
				state[PAUSE] = false;
				state[PLAY] = false;
				state[STOP] = true;
				current_time.setText("00:00");
				full_time.setText("00:00");
				mp3button_array.get(currentPosition).setBackgroundResource(highlightBackground(currentPosition, false));
				mp3button_array.get(currentPosition).setTextColor(Color.BLACK);
				currentPosition++;
				mp3button_array.get(currentPosition).setBackgroundResource(highlightBackground(currentPosition, true));
				mp3button_array.get(currentPosition).setTextColor(Color.WHITE);
				playOrPause();
			}
			break;
		case R.id.prev:
			// Mirror of next: needs a chosen file that is not the first, and moves one position
			// back.
			if(currentPosition != -1 && currentPosition > 0) {
				state[PAUSE] = false;
				state[PLAY] = false;
				state[STOP] = true;
				current_time.setText("00:00");
				full_time.setText("00:00");
				mp3button_array.get(currentPosition).setBackgroundResource(highlightBackground(currentPosition, false));
				mp3button_array.get(currentPosition).setTextColor(Color.BLACK);
				currentPosition--;
				mp3button_array.get(currentPosition).setBackgroundResource(highlightBackground(currentPosition, true));
				mp3button_array.get(currentPosition).setTextColor(Color.WHITE);
				playOrPause();
			}
			break;
		// Winding is passed straight to the player, whatever the current state.
		case R.id.next_winding:
			player.next(SEEK_TIME);
			break;
		case R.id.prev_winding:
			player.prev(SEEK_TIME);
			break;
		}
	}
}
