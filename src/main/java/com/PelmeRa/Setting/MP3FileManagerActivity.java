/*
 * Lists downloaded books of one kind and lets the user delete the checked ones; the "type" extra
 * picks MP3 books (TYPE_MP3) or mock tests (any other value). init builds an MP3Manager and runs
 * its loader on a worker thread, and the loader's finally block posts message 0 so the handler
 * attaches the adapter on the main thread. Delete asks for confirmation, runs
 * MP3Manager.deleteFile on another worker, then posts message 1. The handler for message 1 drops
 * the checked entries from the shared mp3array and redraws the list.
 */
package com.PelmeRa.Setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.YBMUtil;

public class MP3FileManagerActivity extends BaseActivity implements View.OnClickListener{
	public static final int TYPE_MP3 = 0;
	public static final int TYPE_MOCK = 1;
	
	/**
	 * Default for the "path" extra; the manager scans its older storage root only when that extra
	 * is 1, so this default leaves the older root out.
	 */
	public static final int TYPE_PATH = 0;
	
	private ListView listview;
	private ListAdapter adapter;
	private MP3Manager manager;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager_layout_mp3);
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A nonzero type is reported as the mock-test screen, the same test init uses to change
		// the title.
		if(getIntent().getIntExtra("type", TYPE_MP3) != 0) {
			FCMAnalytics.FCMDefaultScreenView(this, "메인_다운로드함_모의고사채점");
		}else {
			FCMAnalytics.FCMDefaultScreenView(this, "메인_다운로드함_교재MP3");
		}
	}
	
	private void init() {
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.delete_button).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		if(getIntent().getIntExtra("type", TYPE_MP3) != 0) {
			((TextView)findViewById(R.id.title)).setText("모의고사 채점&체험");
		}
		
		// The manager must exist before the thread starts, because the loader fills its mp3array
		// and the adapter later reads that same list.
		manager = new MP3Manager(this);
		startGetThread();
	}
	
	private void startGetThread() {
		YBMUtil.loadWaitDlg(this);
		Thread thread = new Thread(getMP3);
		thread.start();
	}
	
	/**
	 * The finally block runs even when loading throws, so the wait dialog is closed and message 0
	 * still builds the list from whatever entries were added before the failure.
	 */
	private Runnable getMP3 = new Runnable() {
			
			@Override public void run() {
				try {
					if(getIntent().getIntExtra("type", TYPE_MP3) == TYPE_MP3) {
						manager.getMP3List(MP3FileManagerActivity.this, getIntent().getIntExtra("path", TYPE_PATH));	
					}else {
						manager.getMockList(getIntent().getIntExtra("path", TYPE_PATH));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					YBMUtil.closeWaitDlg();
					handler.sendEmptyMessage(0);
				}
		
			}
	};
	
	/**
	 * Created as a field while the activity is built on the main thread, so messages are handled
	 * there; both worker runnables report back through it, with 0 after loading and 1 after
	 * deleting.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			
			super.handleMessage(msg);
			switch(msg.what) {
			case 0:
				adapter = new ListAdapter(MP3FileManagerActivity.this);
				listview.setAdapter(adapter);
				break;
			case 1:
				// The deleted (checked) books leave the list here, together with the redraw.
				for(int i = manager.mp3array.size() - 1; i >= 0; i--) {
					// Walking from the end keeps the unvisited indices valid after a removal: with
					// [A checked, B, C checked], i=2 removes C, i=1 keeps B, i=0 removes A,
					// leaving [B].
					if(manager.mp3array.get(i).isCheck)
						manager.mp3array.remove(i);
				}
				adapter.notifyDataSetChanged();
				break;
			}
	
		}
	};
	
	private void startDeleteMP3() {
		YBMUtil.loadWaitDlg(this);
		Thread thread = new Thread(delete);
		thread.start();
	}
	
	private Runnable delete = new Runnable() {
		@Override
		public void run() {
			try {
				manager.deleteFile();			
			}catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// Message 1 is sent even if deleteFile threw, so checked rows leave the list
				// whether or not every file was removed.
				YBMUtil.closeWaitDlg();
				handler.sendEmptyMessage(1);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.back_button) {
			finish();
		}else if(id == R.id.delete_button) {
			// Deletion starts only from the dialog's positive button; cancelling leaves the checks
			// as they were.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			builder.setMessage("선택한 파일을 삭제하시겠습니까?");
			builder.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startDeleteMP3();
						}
					});
			builder.setNegativeButton("취소", null);
			builder.show();
		}
	}
	
	/**
	 * Reads manager.mp3array directly, so the row count follows whatever the loader left in it and
	 * message 1 took out of it.
	 */
	private class ListAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private Container container;
		private MP3Manager.FileInfo info;
		
		ListAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return manager.mp3array.size();
		}

		@Override
		public Object getItem(int position) {
			return manager.mp3array.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			if(view == null) {
				container = new Container();
				view = inflater.inflate(R.layout.file_manager_row, null);
				view.setBackgroundResource(R.drawable.download_mp3_row);
				container.text = (TextView) view.findViewById(R.id.name_text);
				container.text.setTypeface(Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf"));
				container.check = (CheckBox) view.findViewById(R.id.check_box);
				
				view.setTag(container);
			}else {
				container = (Container) view.getTag();
			}
			
			info = manager.mp3array.get(position);
			container.text.setText(info.book_name);
			// setChecked runs before the listener is attached and does not fire an
			// OnClickListener, so binding a row never toggles isCheck; only a user tap flips the
			// flag that deleteFile and message 1 read.
			container.check.setChecked(info.isCheck);
			container.check.setOnClickListener(new View.OnClickListener() {
				
				@Override public void onClick(View v) {
					manager.mp3array.get(position).isCheck =  !manager.mp3array.get(position).isCheck;
				}
			});
			return view;
		}
		
		private class Container {
			TextView text;
			CheckBox check;
		}
		
	}
	
}
