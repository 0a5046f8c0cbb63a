/*
 * Runs a speaking-test practice timer in which each of eleven question rows starts a countdown
 * through preparation and response phases, then carries on through the following questions. A row
 * button calls startButton, which sets currentPosition and goes through timerCheckStart to
 * timerStart. timerStart builds an SWTimer, beeps, and updates the labels and row highlights, then
 * posts a delayed message so the handler starts the countdown. When an SWTimer finishes, onFinish
 * moves currentPosition and posts a message that calls timerCheckStart again, so control passes
 * between handler and timer until the last response ends. init also fills the exam-date header and
 * restores a stored alarm mode.
 */
package com.PelmeRa.SWZone;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.Manager.GoManager;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.YBMUtil;

import java.util.Calendar;

public class SWZoneActivity_Timer extends  BaseActivity implements View.OnClickListener{
	
	private SharedPreferences prefs;
	private ListAdapter adapter;
	private final int INTERVAL = 1000;
	/**
	 * Durations in milliseconds, two per question: the even index is the preparation time and the
	 * next odd index the response time. Question n (0-based) uses indices 2n and 2n+1, so the 22
	 * entries give 11 questions; for example, indices 20 and 21 hold 30 s and 60 s for the last
	 * question.
	 */
	private final int [] time = {45*1000,45*1000,45*1000,45*1000,45*1000,45*1000,3*1000,15*1000,3*1000,15*1000,3*1000,30*1000,3*1000,15*1000,3*1000,15*1000,3*1000,30*1000,45*1000,60*1000,30*1000,60*1000};
    /**
     * Extra reading phase that runs only at position 12, the seventh question, before its 3 s
     * preparation time.
     */
    private final int script_read_time = 45*1000;
    /**
     * True while the reading phase at position 12 runs: timerStart sets it and the following
     * preparation phase clears it, so timerCheckStart and onFinish can tell the two phases at
     * position 12 apart.
     */
    private boolean isScript_read_time = false;
	/**
	 * Read by timerStart, to scroll to the active row, and by onFinish, to continue into the next
	 * question; nothing in this class changes it from true.
	 */
	private boolean isAuto = true;
	/**
	 * Alarm mode 0, 1 or 2, also used as the index into alarmImage: in playAlarm, 0 plays sounds,
	 * 1 vibrates and 2 does neither.
	 */
	private int ALARM_TYPE;
	/**
	 * Index into time for the running phase, or -1 when no question is active; the active row is
	 * currentPosition/2.
	 */
	private int currentPosition = -1;
	/**
	 * Milliseconds left in the current phase, counted by SWTimer itself; startButton passes it
	 * back to timerStart to resume.
	 */
	private long currentTime;
	private boolean startTimer;
	private boolean pauseTimer;
	private ListView listview;
	private TextView time_text;
	private TextView progress_text;

	private SWTimer timer;
	
	private int pool_src0;
	private SoundPool pool;
	/**
	 * One highlight flag per row (1 = active, 0 = idle), read by getView; it needs as many entries
	 * as getCount returns.
	 */
	private int[] progress_state = {0,0,0,0,0,0,0,0,0,0,0};
	private Button alarmButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sw_timer_layout);
		
		init();
	}
	
    @Override
	public void onResume() {
		super.onResume( );
		
		FCMAnalytics.FCMDefaultScreenView(this, "토익스피킹존_스피킹타이머");
	}
	
	/**
	 * Releases the sound pool and stops the countdown only when the activity is finishing, so a
	 * pause while the activity stays alive leaves both in place.
	 */
	protected void onPause() {
		if(isFinishing()) {
			if(pool != null) {
				pool.release();
				timerStop();
			}
		}
		super.onPause();
	}
	
	private void init() {
		
		
		findViewById(R.id.disable_view).setOnClickListener
		(
				new View.OnClickListener( )
				{
					public void onClick( View v )
					{
						showOrHideMenu();
					}
				});
		
		
		prefs = getSharedPreferences("sw_timer_alarm_type", MODE_PRIVATE);
		((Button)findViewById(R.id.back_button)).setOnClickListener(this);
		((Button)findViewById(R.id.list_button)).setOnClickListener(this);
		
		((Button)findViewById(R.id.goscore)).setOnClickListener(this);
		((Button)findViewById(R.id.goscore)).setBackgroundResource(R.drawable.selector_swzone_menu1);
		
		((Button)findViewById(R.id.gotimer)).setOnClickListener(this);
		((Button)findViewById(R.id.gotimer)).setBackgroundResource(R.drawable.swzone_menu2_select);
		
		((Button)findViewById(R.id.goreceipt)).setOnClickListener(this);
		((Button)findViewById(R.id.goreceipt)).setBackgroundResource(R.drawable.selector_swzone_menu3);
		
		((Button)findViewById(R.id.gocalendar)).setOnClickListener(this);
		((Button)findViewById(R.id.gocalendar)).setBackgroundResource(R.drawable.selector_swzone_menu4);
		
		((Button)findViewById(R.id.gocenter)).setOnClickListener(this);
		((Button)findViewById(R.id.gocenter)).setBackgroundResource(R.drawable.selector_swzone_menu5);
		
		((Button)findViewById(R.id.gonotice)).setOnClickListener(this);
		((Button)findViewById(R.id.gonotice)).setBackgroundResource(R.drawable.selector_swzone_menu6);
		
		alarmButton = (Button)findViewById(R.id.alarm_button);
		alarmButton.setOnClickListener(this);
		// The stored mode is used directly as an index into alarmImage, so it has to be 0, 1 or 2.
		ALARM_TYPE = YBMUtil.getPrefs(prefs, "alarm_type", 0);
		alarmButton.setBackgroundResource(alarmImage[ALARM_TYPE]);
		
		time_text = (TextView)findViewById(R.id.time_text);
		progress_text = (TextView)findViewById(R.id.progress_text);
		
		listview = (ListView)findViewById(R.id.listview);
		
		adapter = new ListAdapter(this);
		listview.setAdapter(adapter);
		
		setDDay();
		
		// One stream at most; both clips are loaded once here and played by their returned IDs in
		// playAlarm.
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		pool_src0 = pool.load(this, R.raw.beep, 1);
		pool_src1 = pool.load(this, R.raw.alarm, 1);
		
	}
	
	/**
	 * Button images for the three alarm modes, in ALARM_TYPE order; as a field initializer it is
	 * filled in before onCreate calls init.
	 */
	private int[] alarmImage ={
			R.drawable.swzone_alarm_type1,
			R.drawable.swzone_alarm_type2,
			R.drawable.swzone_alarm_type3
	};
	
	/**
	 * Builds today as an eight-digit year-month-day string with zero-padded month and day, gets
	 * the day difference to the exam date stored under "sw" from YBMUtil.diffDate, and splits that
	 * count into two digit views.
	 */
	private void setDDay() {
    	StringBuilder sBuffer = new StringBuilder();
    	
    	Calendar c = Calendar.getInstance();
    	sBuffer = sBuffer.append(c.get(Calendar.YEAR));
    	sBuffer = sBuffer.append((c.get(Calendar.MONTH) + 1) < 10 ? "0" + (c.get(Calendar.MONTH) + 1): (c.get(Calendar.MONTH) + 1));
    	sBuffer = sBuffer.append(c.get(Calendar.DATE) < 10 ? "0" + c.get(Calendar.DATE) : c.get(Calendar.DATE));
    	String todayStr = sBuffer.toString();
    	
    	SharedPreferences myprefs = getSharedPreferences("exam_date", MODE_PRIVATE);
    	// Characters 4–5 and 6–7 of this value are shown as month and day below, so it needs at
    	// least eight characters.
    	String examDate = myprefs.getString("sw", "00000000");
    	
    	String dday = String.valueOf(YBMUtil.diffDate(examDate, todayStr));
    	
    	String dday1 = "0";
    	String dday2 = dday;
    	// "7" gives 0 and 7, "15" gives 1 and 5, "123" gives 12 and 3.
    	if(dday.length() > 1) {
    		dday1 = dday.substring(0, dday.length() - 1);
    		dday2 = dday.substring(dday.length() - 1);
    	}
    	
    	((TextView)findViewById(R.id.examdate_text)).setText(examDate.substring(4, 6)+"월 "+examDate.substring(6, 8)+"일 시행");
    	((TextView)findViewById(R.id.day1_text)).setText(dday1);
    	((TextView)findViewById(R.id.day2_text)).setText(dday2);
	}
	
	private int pool_src1;
	/**
	 * src 0 is the beep at each phase start and src 1 the end-of-run alarm; mode 1 vibrates for
	 * one second for either, and mode 2 matches no case and stays silent.
	 */
	private void playAlarm(int src) {

		switch (ALARM_TYPE) {
			case 0:
				switch (src) {
					case 0:
			                    pool.play(pool_src0, 1, 1, 1, 0, 1.0f);
						
						break;
					case 1:
			                    pool.play(pool_src1, 1, 1, 1, 0, 1.0f);
						
						break;
				}
				
				
				break;
				
			case 1:
				Vibrator vi = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				vi.vibrate(1000);
				break;
		}
		
		
		
		
	}
	
	/**
	 * Converts milliseconds to whole seconds and shows them as "00:SS", dropping any fraction:
	 * 45000 gives "00:45" and 3000 gives "00:03".
	 */
	private void setTimerText(int time) {
		time = time / 1000;
		String text = "00:"+(time < 10 ? "0"+time : time);
		
		time_text.setText(text);
	}
	
	
	/**
	 * Clears every pending handler message first, so a queued start, "00:00" update or next phase
	 * cannot run after the stop; the flags are reset only when a timer object existed.
	 */
	private void timerStop() {
		handler.removeCallbacksAndMessages(null);
		if(timer != null) {
			timer.cancel();
			timer = null;
			pauseTimer = false;
			startTimer = false;
		}
	}
	
	/**
	 * Picks the duration for currentPosition: position 12 first runs the 45 s reading phase, an
	 * even position with zero duration is skipped by moving to the next index, and any other
	 * position uses its entry in time. For example, the seventh row sets position 12, which gives
	 * 45 s of reading, then (via onFinish) 3 s of preparation, then position 13 for 15 s.
	 */
	private void timerCheckStart() {
		if( currentPosition == 12 && isScript_read_time == false){
			timerStart(script_read_time, INTERVAL);
		} else {
			if(currentPosition%2 == 0) {
				if( time[currentPosition] != 0) {
					timerStart(time[currentPosition], INTERVAL);
				} else {
					currentPosition++;
					timerCheckStart();
				}
			} else {
				timerStart(time[currentPosition], INTERVAL);
			}
		}
	}
	
	// 타이머 시작 대기 중 중복 시작 방지 (handler 에서 실제 시작 후 해제)
	private boolean isTimerStart = false;
	/**
	 * The parameters shadow the fields time and INTERVAL, which is why the table is reached as
	 * this.time below.
	 */
	private void timerStart(long time, long INTERVAL) {
		if(!isTimerStart) {
			isTimerStart = true;
			// Cancels a running countdown before a new one is built, so the old SWTimer stops
			// lowering currentTime.
			if(startTimer)
				timerStop();
			
			// Only timerStop and onFinish clear timer, so a new SWTimer, whose constructor sets
			// currentTime and the display, is built only after one of them has run.
			if(timer == null)
				timer = new SWTimer(time, INTERVAL);
			
			if(pauseTimer == false)
				playAlarm(0);
				
			startTimer = true;
			pauseTimer = false;
			
			// Position 12 takes the reading branch once, because the flag set here sends the next
			// call for position 12 into the preparation branch, which clears it again.
			if( (currentPosition) == 12 && isScript_read_time == false){
				progress_text.setText("지문읽는 시간");
				isScript_read_time = true;
			} else {
				if((currentPosition) % 2 == 0) {
					progress_text.setText("Preparation Time(준비시간)");
					isScript_read_time = false;
				} else {
					progress_text.setText("Response Time(답변시간)");
				}
			}
			
			// 해당 포지션에 모양 변경.
			int index = this.time.length / 2;
			// Highlights only the row of the current phase: position 13 marks row 6 and clears the
			// other ten.
			for(int i=0; i<index; i++) {
				if(currentPosition/2 == i)
					progress_state[i] = 1;
				else
					progress_state[i] = 0;
			}
			adapter.notifyDataSetChanged();
			
			// 자동 선택인경우
			if(isAuto)
				listview.smoothScrollToPosition(currentPosition/2);
			
			// The countdown starts two seconds later, from message 0, which also clears
			// isTimerStart; until then further start requests are ignored.
			handler.sendEmptyMessageDelayed(0, 2000);
		}
	}
	
	/**
	 * Resumes from currentTime when pauseTimer is set and the tapped row is the current one;
	 * otherwise starts the row at its first phase, the even index position1.
	 */
	private void startButton(int position1, int position2) {
		if(pauseTimer == true) {
			if(currentPosition == position1 || currentPosition == position2) {
				timerStart(currentTime, INTERVAL);
				return;
			}
		}
		
		
		// 해당 포지션 번호 지정.
		currentPosition = position1;
		
		timerCheckStart();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back_button:
			timerStop();
			finish();
			break;
			
		case R.id.list_button:
			showOrHideMenu();
			break;
			
		// Cycles the mode 0→1→2→0, stores it so init restores it next time, and swaps the button
		// image to match.
		case R.id.alarm_button:
			if(ALARM_TYPE < 2){
				ALARM_TYPE++;
			} else {
				ALARM_TYPE = 0;
			}
			YBMUtil.setPrefs(prefs, "alarm_type", ALARM_TYPE);
			alarmButton.setBackgroundResource(alarmImage[ALARM_TYPE]);
			break;
			
		case R.id.goscore:
			GoManager.goSWScoreManage(this);
			finish();
			break;
			
		case R.id.gocalendar:
			GoManager.goSWCalendar(this);
			finish();
			break;
			
		case R.id.gocenter:
			GoManager.goSWCenter(this);
			finish();
			break;
			
		case R.id.gonotice:
			GoManager.goNotice(this, getString(R.string.sw_notice_url), 0);
			finish();
			break;
			
		case R.id.goreceipt:
			GoManager.goSWReceipt(this);
			finish();
			break;
		}
	}
	
	/**
	 * Builds the eleven question rows, each with question number, both durations and a start/stop
	 * button, styled from progress_state.
	 */
	private class ListAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		
		public ListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
            // Fixed at 11, matching time.length / 2 and the size of progress_state.
            return 11;
		}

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
			Container container = null;
			if(convertView == null) {
				container = new Container();
				
				convertView = inflater.inflate(R.layout.sw_timer_row, null);
				
				container.start_layout = (FrameLayout)convertView.findViewById(R.id.start_layout);
				container.q_num = (TextView)convertView.findViewById(R.id.q_num_text);
				container.pre_time = (TextView)convertView.findViewById(R.id.pre_time_text);
				container.ans_time = (TextView)convertView.findViewById(R.id.ans_time_text);
				container.start_button = (Button)convertView.findViewById(R.id.q_start_button);
				
				convertView.setTag(container);
			} else {
				container = (Container)convertView.getTag();
			}
			container.q_num.setText("Q. "+(position +1));
			
			// Row 6 (position 12) has the extra 45 s reading phase before its 3 s preparation,
			// which the time table alone does not show.
			if(position == 6) {
                container.pre_time.setText("45초/3초");
            }
			else {
				container.pre_time.setText(time[position*2] / 1000 +"초");
			}
			container.ans_time.setText(time[position*2 + 1] / 1000 +"초");
			
			// A new listener is set on every bind because recycled row views change position. Taps
			// are ignored while a start is pending; tapping the active row stops and clears it,
			// and tapping any other row starts that question.
			container.start_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isTimerStart == false) {
						// Needed because -1/2 is 0 in Java integer division, so an idle screen
						// would otherwise look as if row 0 were running.
						if(currentPosition != -1) {
							if((currentPosition/2) == position)  {
								timerStop();
								currentPosition = -1;
								progress_state[position] = 0;
								time_text.setText("00:00");
								progress_text.setText("");
								adapter.notifyDataSetChanged();
							} else {
								startButton(position*2, (position*2)+1);
							}
						} else
                                                       startButton(position*2, (position*2)+1);
				}
			}});
			
			// Recycled views keep their old backgrounds, so every view is restyled for either
			// state on each bind.
			switch (progress_state[position]) {
			case 0:
				convertView.findViewById(R.id.start_layout).setBackgroundResource(R.drawable.swzone_timer_row3);
				convertView.findViewById(R.id.q_num_text).setBackgroundResource(R.drawable.swzone_timer_row1);
				convertView.findViewById(R.id.pre_time_text).setBackgroundResource(R.drawable.swzone_timer_row2);
				convertView.findViewById(R.id.ans_time_text).setBackgroundResource(R.drawable.swzone_timer_row2);
				convertView.findViewById(R.id.q_start_button).setBackgroundResource(R.drawable.selector_swzone_timer_start);
				break;
			case 1:
				convertView.findViewById(R.id.start_layout).setBackgroundResource(R.drawable.swzone_timer_row3_1);
				convertView.findViewById(R.id.q_num_text).setBackgroundResource(R.drawable.swzone_timer_row1_1);
				convertView.findViewById(R.id.pre_time_text).setBackgroundResource(R.drawable.swzone_timer_row2_1);
				convertView.findViewById(R.id.ans_time_text).setBackgroundResource(R.drawable.swzone_timer_row2_1);
				convertView.findViewById(R.id.q_start_button).setBackgroundResource(R.drawable.selector_swzone_timer_stop);
				
				break;
			}
			
			return convertView;
		}
		

		class Container {
			FrameLayout start_layout;
			TextView q_num;
			TextView pre_time;
			TextView ans_time;
			Button start_button;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back first closes the side menu when its overlay is showing, and only otherwise
			// stops the timer and leaves.
			if( findViewById( R.id.disable_view ).getVisibility( ) == View.VISIBLE )
			{
				showOrHideMenu( );
				return true;
			}
			else
			{
				timerStop();
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event); 
	}
	
	private void showOrHideMenu( )
	{
		View disableView = findViewById( R.id.disable_view );
		LinearLayout menuLayout = ( LinearLayout )findViewById( R.id.menu_layout );
		
		if( disableView.getVisibility() != View.VISIBLE )
		{
			disableView.setVisibility( View.VISIBLE );
			menuLayout.setVisibility( View.VISIBLE );
		}
		else
		{
			Animation animation = AnimationUtils.loadAnimation( SWZoneActivity_Timer.this, R.anim.slide_out_right );
			menuLayout.setAnimation( animation );
			disableView.setVisibility( View.INVISIBLE );
			menuLayout.setVisibility( View.GONE );
		}
	}


	/**
	 * Counts down with its own copy in currentTime rather than millisUntilFinished, lowering it by
	 * INTERVAL on each tick.
	 */
	private class SWTimer extends CountDownTimer{
		public SWTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
			currentTime = millisInFuture;
			setTimerText((int)currentTime);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// The constructor set currentTime to the full duration, so for a 3000 ms phase the
			// display goes from "00:03" to "00:02" on the first tick.
			currentTime = currentTime - INTERVAL;
			if(currentTime > 0)
				setTimerText((int)currentTime);
			
			// 마지막 1초 후 00:00 표시.
			if(currentTime == 1000) {
				handler.sendEmptyMessageDelayed(2, 1000);
			}
		}

		@Override
		public void onFinish() {
			// Cleared first so the next timerStart builds a fresh SWTimer for the new duration.
			timer = null;
			
			// End of the reading phase: the position stays 12 and the flag is still true, so the
			// next timerCheckStart runs position 12's 3 s preparation.
			if( currentPosition == 12 && isScript_read_time == true){
				        handler.sendEmptyMessageDelayed(3,1000);
			} else {
				// A preparation phase ended, so the response phase of the same question follows
				// one second later.
				if(currentPosition %2 == 0) {
					currentPosition++;

                handler.sendEmptyMessageDelayed(3, 1000);
				}else {
					if(isAuto) {
						// After the last response (index 21) the run ends: the position resets and
						// message 1 plays the end alarm and clears all highlights. Otherwise the
						// next question's preparation follows after two seconds.
						if(currentPosition == time.length - 1) {
							currentPosition = -1;
							startTimer = false;
							handler.sendEmptyMessageDelayed(1, 500);
						} else {
							currentPosition++;
							handler.sendEmptyMessageDelayed(3, 2000);
						}
						
					} else {
						// Without automatic mode, a finished response ends the run here and sets
						// the position to 0.
						currentPosition = 0;
						startTimer = false;

                                                handler.sendEmptyMessageDelayed(1, 500);
					}
					
					progress_text.setText("");
				}
			}

		}
	}

	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 starts the timer built by timerStart and clears isTimerStart, 1
			// plays the end alarm and resets row highlights, 2 shows "00:00", and 3 runs
			// timerCheckStart for the new position.
			switch (msg.what) {
			case 0:
			{
				try {
					timer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				isTimerStart = false;
			}
				break;
			case 1:
			{
				playAlarm(1);
				
				int index = progress_state.length;
				for(int i=0; i<index; i++) {
					progress_state[i] = 0;
				}
				adapter.notifyDataSetChanged();
			}
				break;
			case 2:
			{
				currentTime = 0;
				setTimerText((int)currentTime);
			}
				break;

			case 3:
				timerCheckStart();
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
		
	};

}
