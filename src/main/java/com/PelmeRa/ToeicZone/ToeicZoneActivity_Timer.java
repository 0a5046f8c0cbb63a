/*
 * Runs a countdown for a TOEIC practice test split into a listening block and parts 5, 6 and 7,
 * with progress bars for the current part and for the whole test. Minute budgets come from the
 * "toeic_time" preferences into minuteList, one row per exam size chosen by TYPE. Alarm style and
 * the four alarm and auto-start switches come from the "PelmeRa" preferences in loadTime. Start,
 * pause, stop and part changes rebuild the MyCount countdown from the shared counters curPart,
 * curTotal, partTime, totalTime and partIndex, and MyCount.onTick advances those counters once per
 * second. The side menu, the exam-size buttons and the settings screen pause or stop the timer
 * before changing what it shows.
 */
package com.PelmeRa.ToeicZone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.Manager.GoManager;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.YBMUtil;

import java.util.Calendar;

public class ToeicZoneActivity_Timer extends BaseActivity implements  View.OnClickListener{
	
	private SoundPool pool;
	private int pool_src;
	/**
	 * True while the user wants the timer running; onPause and the side menu pause the countdown
	 * but set this back to true, so onRestart or closing the menu starts it again.
	 */
	private boolean isPlay;
	private boolean bTimerFinish;
	/**
	 * Elapsed seconds in the current part and in the whole test, each against its length in
	 * seconds; every reset path sets all four together.
	 */
	private int curPart, partTime;
	private int curTotal, totalTime;
	/**
	 * Column of minuteList for the running part: 1 is listening and 2 to 4 are parts 5 to 7, while
	 * column 0 holds the total.
	 */
	private int partIndex;
	private MyCount timeCount;
	private TextView timer_text, total_text;
	private TextView listening_text, part5_text, part6_text, part7_text;
	private Button alarm_button, start_button;
	private Button ex100_button, ex200_button;
	private ProgressBar part_progress, total_progress;
	
	private final int SETTING_ACTIVITY = 1;
	private final int SIXTY = 60;
	/**
	 * Columns are total, listening, part 5, part 6 and part 7, and only the total column is read,
	 * for the recommended-time label; row 0 is picked by the ex100 button (TYPE 1) and row 1 by
	 * ex200 (TYPE 2).
	 */
	private int[][] standardMinuteList = { {60, 23, 10, 3, 24}, {120, 45, 20, 7, 48} };
	private int[][] minuteList;
	private int[] alarmImage = { R.drawable.toeiczone_alarm_type1,
								 R.drawable.toeiczone_alarm_type2,
								 R.drawable.toeiczone_alarm_type3 };
	private int alarmType;
	private boolean[] bgList = {false, false, false, false};
	/**
	 * Switches read in loadTime: [0] alarm when a part starts, [1] alarm when a part ends, [2]
	 * alarm when the test ends, [3] lets one countdown span the rest of the test instead of only
	 * the current part.
	 */
	private boolean[] onList = {false, false, false, false};
	/**
	 * Row selector into minuteList counted from 1, so every lookup uses TYPE-1.
	 */
	private int TYPE = 2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toeic_timer_layout);
		
		isPlay = false;

		init();
		loadTime();
	}


    @Override
    public void onResume() {
        super.onResume();
        FCMAnalytics.FCMDefaultScreenView(this, "토익존_토익타이머");
    }

	@Override
	protected void onPause() {
		// actionPause clears isPlay, so it is set back to true for onRestart to resume the
		// countdown.
		if(isPlay) {
			actionPause();
			isPlay = true;
		}
		// When the activity is finishing, the paused countdown that actionPause rebuilt is
		// dropped.
		if(this.isFinishing()) finishAction();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		if(isPlay) actionPlay();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		finishAction();
		// The SoundPool is created once in init and released only here.
		pool.release();
		super.onDestroy();
	}
	
	private void finishAction() {
		if(timeCount != null) {
			timeCount.cancel();
			timeCount = null;
		}
	}
	
	private void init() {
		SharedPreferences pref = getSharedPreferences("toeic_time", 0);
		
		// Part 5 to 7 minutes per exam size default to the same figures as standardMinuteList;
		// listening is fixed at 23 or 45 and is never stored.
		int p5_time = pref.getInt("part5_1", 10);
		int p6_time = pref.getInt("part6_1", 3);
		int p7_time = pref.getInt("part7_1", 24);
		int p5_time2 = pref.getInt("part5_2", 20);
		int p6_time2 = pref.getInt("part6_2", 7);
		int p7_time2 = pref.getInt("part7_2", 48);
		
		// Column 0 is the sum of the parts, so with all defaults row 1 gives 20+45+7+48 = 120
		// minutes.
		minuteList = new int[][] {
				{p5_time+23+p6_time+p7_time, 23, p5_time, p6_time, p7_time},
				{p5_time2+45+p6_time2+p7_time2, 45, p5_time2, p6_time2, p7_time2}
		};
		
		//사이드 메뉴 컨트롤
		findViewById(R.id.disable_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOrHideMenu();
			}
		});
		
		((Button)findViewById(R.id.home_button)).setOnClickListener(this);
		((Button)findViewById(R.id.menu_button)).setOnClickListener(this);
		
		Button btn = (Button)findViewById(R.id.goscore);
		btn.setOnClickListener(this);
		btn.setBackgroundResource(R.drawable.selector_toeiczone_menu1);

		btn = (Button)findViewById(R.id.gotimer);
		btn.setBackgroundResource(R.drawable.toeiczone_menu2_select);
		
		btn = (Button)findViewById(R.id.goreceipt);
		btn.setOnClickListener(this);
		btn.setBackgroundResource(R.drawable.selector_toeiczone_menu3);
		
		btn = (Button)findViewById(R.id.gocalendar);
		btn.setOnClickListener(this);
		btn.setBackgroundResource(R.drawable.selector_toeiczone_menu4);
		
		btn = (Button)findViewById(R.id.gocenter);
		btn.setOnClickListener(this);
		btn.setBackgroundResource(R.drawable.selector_toeiczone_menu5);
		
		btn = (Button)findViewById(R.id.gonotice);
		btn.setOnClickListener(this);
		btn.setBackgroundResource(R.drawable.selector_toeiczone_menu6);

		ex200_button = (Button)findViewById(R.id.ex200_button);
		ex200_button.setOnClickListener(this);
		ex100_button = (Button)findViewById(R.id.ex100_button);
		ex100_button.setOnClickListener(this);
		
		listening_text = (TextView)findViewById(R.id.listening_text);
		part5_text = (TextView)findViewById(R.id.part5_text);
		part6_text = (TextView)findViewById(R.id.part6_text);
		part7_text = (TextView)findViewById(R.id.part7_text);
		
		findViewById(R.id.setting_button).setOnClickListener(this);
		
		//타이머 화면
		timer_text = (TextView)findViewById(R.id.current_text);
		total_text = (TextView)findViewById(R.id.time_text);
		part_progress = (ProgressBar)findViewById(R.id.part_progress);
		part_progress.setProgressDrawable(getResources().getDrawable(R.drawable.toeiczone_timer_progress));
		total_progress = (ProgressBar)findViewById(R.id.total_progress);
		total_progress.setProgressDrawable(getResources().getDrawable(R.drawable.toeiczone_timer_progress));

		alarm_button = (Button)findViewById(R.id.alarm_button);
		alarm_button.setOnClickListener(this);
		start_button = (Button)findViewById(R.id.start_button);
		start_button.setOnClickListener(this);

		setDDay();

		// Only one stream plays at a time; the alarm sample loads asynchronously and is played by
		// playAlarm.
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		pool_src = pool.load(this, R.raw.alarm, 1);
	}
	
	/**
	 * Shows the stored exam date and the value of YBMUtil.diffDate between it and today, split
	 * into a last digit and the digits before it.
	 */
	private void setDDay() {
		String today = "";
		Calendar today_cal = Calendar.getInstance();
		
		// Today is built as year followed by zero-padded month and day, so month 3 and day 5
		// become "0305" after the year.
		today += today_cal.get(Calendar.YEAR);
		today += (today_cal.get(Calendar.MONTH)+1)<10 ? "0" + (today_cal.get(Calendar.MONTH)+1) : (today_cal.get(Calendar.MONTH)+1);
		today += today_cal.get(Calendar.DATE)<10 ? "0" + today_cal.get(Calendar.DATE) : today_cal.get(Calendar.DATE);
		
		SharedPreferences pref = getSharedPreferences("exam_date", MODE_PRIVATE);
		String exam_date = pref.getString("toeic", "000000000000");
		
		String day1 = String.valueOf(YBMUtil.diffDate(exam_date, today));
		String day2 = "0";
		// Example: 37 shows "3" and "7", and a single digit 5 shows "0" and "5".
		if(day1.length() > 1) {
			day2 = day1.substring(0, day1.length() - 1);
			day1 = day1.substring(day1.length() - 1);
		}
		
		((TextView)findViewById(R.id.examdate_text)).setText(exam_date.substring(4,6)+"월 "+exam_date.substring(6,8)+"일 시행");
		((TextView)findViewById(R.id.day1_text)).setText(day2);
		((TextView)findViewById(R.id.day2_text)).setText(day1);
	}
	
	/**
	 * Reads alarm settings, fills the minute labels for the current TYPE, resets the counters
	 * through initTimer and shows the full test length as remaining.
	 */
	private void loadTime() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences("PelmeRa", 0);
		
		alarmType = pref.getInt("alarm_type", 1);
		// alarmType indexes alarmImage from 1, so only the values 1 to 3 are valid here.
		alarm_button.setBackgroundResource(alarmImage[alarmType-1]);

		onList[0] = pref.getBoolean("part_start", false);
		onList[1] = pref.getBoolean("part_end", true);
		onList[2] = pref.getBoolean("total_end", false);
		onList[3] = pref.getBoolean("auto_start", true);
		
		// The header shows the recommended total, while the part labels show the user's own
		// minutes.
		total_text.setText("권장 시험시간: "+standardMinuteList[TYPE-1][0]+"분");
		listening_text.setText(minuteList[TYPE-1][1]+"분");
		part5_text.setText(minuteList[TYPE-1][2]+"분");
		part6_text.setText(minuteList[TYPE-1][3]+"분");
		part7_text.setText(minuteList[TYPE-1][4]+"분");
		
		initTimer();
		setTimerText(minuteList[TYPE-1][0]*SIXTY);
	}
	
	/**
	 * Puts the timer at the start of the listening block with nothing elapsed and builds a fresh
	 * countdown for it; nothing is started here.
	 */
	private void initTimer() {
		partIndex = 1;
		curPart = 0;
		curTotal = 0;
		partTime = minuteList[TYPE-1][partIndex]*SIXTY;
		totalTime = minuteList[TYPE-1][0]*SIXTY;
		
		timerCreate();
		part_progress.setMax(partTime);
		part_progress.setProgress(0);
		total_progress.setMax(totalTime);
		total_progress.setProgress(0);
		
		
		for(int i=0; i<4; i++) {
			bgList[i] = false;
		}	
	}
	
	/**
	 * CountDownTimer cannot resume, so each pause or reset builds a new one for the seconds left:
	 * with auto-start on, the rest of the test, e.g. 7200-600 = 6600 s after ten minutes of a
	 * 120-minute test; otherwise only the rest of the current part.
	 */
	private void timerCreate() {
		bTimerFinish = false;
		long s = onList[3] ? (totalTime - curTotal) : (partTime-curPart);
		timeCount = new MyCount((s*1000), 1000);
	}
	
	/**
	 * Ends the test: sounds the alarm if either end switch is on, counts the last second into the
	 * bars, drops the countdown and, with bTimerFinish set, returns the screen to its start state
	 * with the play icon.
	 */
	private void timerFinish() {
		if(onList[1] || onList[2]) playAlarm();
		curPart++; curTotal++;
		
		if(curPart <= partTime) part_progress.setProgress(curPart);
		if(curTotal <= totalTime) total_progress.setProgress(curTotal);
		if(timeCount != null) timeCount.cancel();
		
		timeCount = null;
		bTimerFinish = true;
		setTimerText((minuteList[TYPE-1][0]*SIXTY)-curTotal);
		
		if(bTimerFinish) {
			start_button.setBackgroundResource(R.drawable.selector_toeiczone_timer_start);
			isPlay = false;
			
			loadTime();
			initTimer();
		} 
		else if(partIndex < 4) {
			if(!onList[3]) {
				start_button.setBackgroundResource(R.drawable.selector_toeiczone_timer_start);
				isPlay = false;
			}
			actionNext();
		}
	}
	
	/**
	 * Does nothing when the test length is zero; the part-start alarm sounds only when the part
	 * has no elapsed seconds, and a missing countdown means a reset to the start of the test
	 * before starting.
	 */
	private void actionPlay() {
		if(minuteList[TYPE-1][0] == 0) return;
		if(onList[0] && (curPart==0)) playAlarm();
		if(timeCount == null) initTimer();
		
		timeCount.start();
		isPlay = true;
	}
	
	/**
	 * Swaps the running countdown for an unstarted one covering the remaining time, keeping
	 * curPart and curTotal, so the next start continues where it stopped.
	 */
	private void actionPause() {
		if(minuteList[TYPE-1][0] == 0) return;
		if(timeCount != null) {
			timeCount.cancel();
			timeCount = null;
			timerCreate();
		}
		isPlay = false;
	}
	
	/**
	 * Cancels the countdown and resets the current test to its start, showing the play icon.
	 */
	private void actionStop() {
		if(minuteList[TYPE-1][0] == 0) return;
		if(timeCount != null) timeCount.cancel();
		
		timeCount = null;
		loadTime();
		initTimer();
		isPlay = false;
		start_button.setBackgroundResource(R.drawable.selector_toeiczone_timer_start);
	}
	
	/**
	 * Jumps to the next part, wrapping from part 7 back to listening, and sets curTotal to the
	 * seconds of all earlier parts; with 45, 20, 7 and 48 minutes, moving to part 6 gives
	 * (45+20)*60 = 3900. A zero-minute part is skipped by calling itself again.
	 */
	private void actionNext() {
		if(minuteList[TYPE-1][0] == 0) return;
		if(timeCount != null) timeCount.cancel();
		
		timeCount = null;
		partIndex++;
		if(partIndex > 4) partIndex = 1;
		
		curPart = 0;
		curTotal = 0;
		for(int i=1; i<partIndex; i++) {
			curTotal += (minuteList[TYPE-1][i]*SIXTY);
		}
		partTime = minuteList[TYPE-1][partIndex]*SIXTY;
		totalTime = minuteList[TYPE-1][0] * SIXTY;
		
		if(partTime == 0) {
			actionNext();
			return;
		}
		
		timerCreate();
		part_progress.setMax(partTime);
		part_progress.setProgress(0);
		total_progress.setMax(totalTime);
		total_progress.setProgress(curTotal);
		setTimerText((minuteList[TYPE-1][0]*SIXTY)-curTotal);
	}
	
	/**
	 * Formats seconds as H:MM:SS with the hours unpadded: 7200 gives 2:00:00 and 3661 gives
	 * 1:01:01.
	 */
	private void setTimerText(int time) {
		String h = "0", m = "00", s = "00";
		int hour = time / 3600; //시간
		time = time % 3600;
		int minute = time / 60; //분
		int second = time % 60; //초
		
		h = String.valueOf(hour)+":";
		m = minute<10 ? h+"0" : h;
		m += String.valueOf(minute)+":"; 
		s = second<10 ? m+"0" : m;
		s += String.valueOf(second);
		
		timer_text.setText(s);
	}
	
	/**
	 * Type 1 plays the loaded sound, type 2 vibrates for one second, and type 3 makes no alarm.
	 */
	private void playAlarm() {
		if(alarmType == 1) pool.play(pool_src, 1.0f, 1.0f, 1, 0, 1.0f);
		if(alarmType == 2) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(1000);
		}
	}
	
	/**
	 * Cycles 1, 2, 3, 1 and stores the choice so that loadTime restores it later.
	 */
	private void alarmToggle() {
		if(alarmType < 3) alarmType++;
		else alarmType = 1;
			
		alarm_button.setBackgroundResource(alarmImage[alarmType-1]);
				
		SharedPreferences pref = getApplicationContext().getSharedPreferences("PelmeRa", 0);
		Editor ed = pref.edit();
			
		ed.putInt("alarm_type", alarmType);
		
		ed.commit();
	}

	private void startToggle() {
		if(isPlay) {
			actionPause();
			start_button.setBackgroundResource(R.drawable.selector_toeiczone_timer_start);
		} else {
			actionPlay();
			start_button.setBackgroundResource(R.drawable.selector_toeiczone_timer_pause);
		}
	}
	
	/**
	 * Opening the menu pauses a running timer but leaves isPlay true, so closing the menu resumes
	 * the countdown.
	 */
	private void showOrHideMenu() {
		View disableView = findViewById(R.id.disable_view);
		LinearLayout menuView = (LinearLayout)findViewById(R.id.menu_layout);
		
		if(disableView.getVisibility() != View.VISIBLE) {
			disableView.setVisibility(View.VISIBLE);
			menuView.setVisibility(View.VISIBLE);
			
			if(isPlay) {
				actionPause();
				isPlay = true;
			}
		} else {
			Animation anim_right = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			menuView.setAnimation(anim_right);
			disableView.setVisibility(View.INVISIBLE);
			menuView.setVisibility(View.GONE);
			
			if(isPlay) actionPlay();
		}
	}
	
	/**
	 * Its own countdown only paces the ticks, and all progress lives in the activity's counters.
	 * onFinish does nothing, so without auto-start the ticks stop once the part's countdown runs
	 * out.
	 */
	public class MyCount extends CountDownTimer {
		private boolean bPlayAlarm = false;
		private int nextParTime;
		
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// When the current part is used up, sound the part-end alarm, move partIndex on past
			// any zero-minute parts, and finish the test if no part remains.
			if(curPart >= partTime) {
				if(onList[1]) if(partIndex <= 4 && partTime!=0) {
					playAlarm();
					bPlayAlarm = true;
				}
				partIndex++;
				
				if(partIndex < 5) {
					curPart = 0;
					
					// skip parts whose time is set to zero
					nextParTime = minuteList[TYPE-1][partIndex]*SIXTY;
					while(nextParTime == 0) {
						partIndex++;
						if(partIndex >= 5) {
							timerFinish();
							return;
						}
						nextParTime = minuteList[TYPE-1][partIndex]*SIXTY;
					}
					
					partTime = nextParTime;
					part_progress.setMax(partTime);
					// Once a part-end alarm has sounded in this countdown, the part-start alarm is
					// suppressed, so the two never fire at the same change.
					if(!bPlayAlarm) if(onList[0]) if(partTime!=0) playAlarm();
				} else {
					timerFinish();
				}
			}
			
			// The bars take each value before it is advanced, so after n ticks both counters equal
			// n.
			if(curPart <= partTime) {
				part_progress.setProgress(curPart++);
			}
			if(curTotal <= totalTime) {
				total_progress.setProgress(curTotal++);
			}
			setTimerText(minuteList[TYPE-1][0]*SIXTY-curTotal);
			
			// One second before the end, timerFinish is posted to run a second later, since the
			// empty onFinish never ends the test.
			if(curTotal == totalTime-1) {
				Handler timerHandler = new Handler();
				timerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bTimerFinish = true;
						timerFinish();
					}
				}, 1000);
			}
		}
		
		@Override
		public void onFinish() {
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each navigation button finishes this screen after opening its target; switching exam
		// size stops the timer before TYPE changes, so the counters are rebuilt for the new row.
		switch(v.getId()) {
		case R.id.alarm_button: alarmToggle(); break;
		case R.id.start_button: startToggle(); break;
		case R.id.home_button:
			actionStop();
			finish();
			break;
		case R.id.menu_button: showOrHideMenu(); break;
		case R.id.gocenter: GoManager.goToeicCenter(this); finish(); break;
		case R.id.gocalendar: GoManager.goToeicCalendar(this); finish(); break;
		case R.id.goreceipt: GoManager.goToeicReceipt(this); finish(); break;
		case R.id.gonotice: GoManager.goNotice(this, getString(R.string.toeic_notice_url), 1); finish(); break;
		case R.id.goscore: GoManager.goToeicScoreManage(this); finish(); break;
			
		case R.id.ex200_button: 
			ex200_button.setBackgroundResource(R.drawable.toeiczone_time200_on);
			ex100_button.setBackgroundResource(R.drawable.toeiczone_time100_off);
			actionStop();
			TYPE = 2;
			loadTime();
			break;
		case R.id.ex100_button: 
			ex200_button.setBackgroundResource(R.drawable.toeiczone_time200_off);
			ex100_button.setBackgroundResource(R.drawable.toeiczone_time100_on);
			actionStop();
			TYPE = 1;
			loadTime();
			break;
		case R.id.setting_button:
			actionStop();
			// The settings screen receives the current row of minutes and returns an edited row in
			// onActivityResult.
			Intent intent = new Intent(this, ToeicZoneActivity_Timer_Setting.class);
			
			intent.putExtra("type", TYPE);
			intent.putExtra("time", minuteList[TYPE-1]);
			startActivityForResult(intent, SETTING_ACTIVITY);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			View disableView = findViewById(R.id.disable_view);
			
			// Back closes an open side menu first and only otherwise stops the timer and leaves.
			if(disableView.getVisibility() == View.VISIBLE) {
				showOrHideMenu();
			} else {
				actionStop();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only parts 5 to 7 are saved; the returned total and listening values are used as they
		// are until init next recomputes the total from the saved parts.
		if(resultCode == RESULT_OK) {
			if(requestCode == SETTING_ACTIVITY) {
				minuteList[TYPE-1] = data.getIntArrayExtra("time");
				
				SharedPreferences pref = getSharedPreferences("toeic_time", 0);
				Editor ed = pref.edit();

				if(TYPE == 1) {
					ed.putInt("part5_1", minuteList[TYPE-1][2]);
					ed.putInt("part6_1", minuteList[TYPE-1][3]);
					ed.putInt("part7_1", minuteList[TYPE-1][4]);
				} 
				else {
					ed.putInt("part5_2", minuteList[TYPE-1][2]);
					ed.putInt("part6_2", minuteList[TYPE-1][3]);
					ed.putInt("part7_2", minuteList[TYPE-1][4]);
				}
				ed.commit();

				loadTime();
			}
		}
	}
}
