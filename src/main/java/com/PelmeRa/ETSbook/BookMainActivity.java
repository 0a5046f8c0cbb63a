/*
 * Builds the app's home screen, which sends each menu button to a study screen, a settings screen
 * or a web page. On first launch it picks and prepares the data folder: it asks the user to choose
 * phone or SD-card storage, saves that choice in the "store" preferences, and creates the folder
 * with a .nomedia file. It also shows the exam date and starts a version check whose notice
 * callback can show a dialog. If any of four runtime permissions is missing after setup, it opens
 * the permission popup and closes itself. Back needs two presses within two seconds to exit.
 */
package com.PelmeRa.ETSbook;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.PelmeRa.Daily.DailyStudyMainActivity;
import com.PelmeRa.Setting.SettingActivity;
import com.PelmeRa.ToeicZone.ToeicZoneActivity_Receipt;
import com.PelmeRa.Voca.BookWordMainActivity;
import com.PelmeRa.Vod.Vod_Main;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.SDChecker;
import com.PelmeRa.utils.SDStoreChecker;
import com.PelmeRa.utils.YBMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.NodeList;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class BookMainActivity extends BaseActivity implements View.OnClickListener, SDChecker.SDVersionCheck{

	/**
	 * Passed with "0000" to SDChecker.start in onCreate.
	 */
	private static final String PREPBOOK_APP_ID = "0002";
	public static String examdate; // 시험날짜
	public static TextView exam_day;

	public Button b7;

	/**
	 * Results of checkSelfPermission, taken in onCreate before init; init compares each one with
	 * PERMISSION_GRANTED.
	 */
	int READ_STORAGE_PERMISSION;
	int WRITE_STORAGE_PERMISSION;
	int RECORD_AUDIO_PERMISSION;
	int READ_PHONE_STATE_PERMISSION;

	/**
	 * "store" preferences: "value" is the storage choice (-1 unset, 0 phone, 1 SD card) and
	 * "folder" stays -1 until the SD-card folder has been prepared, then becomes 0.
	 */
	private SharedPreferences prefs;
	SDStoreChecker mStroeCheck;



	/**
	 * 0 means no recent back press; 1 means one press was seen and the reset message is still
	 * pending.
	 */
	private int backcount = 0;
	/**
	 * Any message resets backcount; onBackPressed queues one two seconds after the first press.
	 */
	private Handler timer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			backcount = 0;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		READ_STORAGE_PERMISSION = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
		WRITE_STORAGE_PERMISSION= ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
		RECORD_AUDIO_PERMISSION= ContextCompat.checkSelfPermission(this, RECORD_AUDIO);
		READ_PHONE_STATE_PERMISSION= ContextCompat.checkSelfPermission(this, READ_PHONE_STATE);

		init();

		//버전 체크
		Context context =  getApplicationContext();
		// Results come back through the SDVersionCheck callbacks at the end of this class; only
		// the notice callback does anything.
		new SDChecker(context, this).start("0000", PREPBOOK_APP_ID);
		// Used by the notice dialog to open the store page when the notice asks for it.
		mStroeCheck = new SDStoreChecker(this, this.getPackageName());
	}

	@Override
	public void onBackPressed() {
		// With a first press at 0 s, a second press at 1.5 s exits, but at 2.5 s the counter has
		// been reset and the toast shows again.
		if (backcount < 1) {
			backcount = 1;
			Toast.makeText(BookMainActivity.this, "한번 더 누르면 종료됩니다.",
					Toast.LENGTH_SHORT).show();
			timer.sendEmptyMessageDelayed(0, 2000);
		} else {
			super.onBackPressed();
		}
	}
	
	private void init() {
		// The deprecated Date constructor counts years from 1900 and months from 0; once the
		// current time is past that fixed date, the new icon is hidden.
		Date d = new Date();
		Date date = new Date(113, 02, 31);
		long timeA = d.getTime() - date.getTime();
		if (timeA > 0) {
			findViewById(R.id.new_icon).setVisibility(View.INVISIBLE);
		}
		
		((Button) findViewById(R.id.ets_book_study)).setOnClickListener(this);
		((Button) findViewById(R.id.vod_study)).setOnClickListener(this);
		((Button) findViewById(R.id.word)).setOnClickListener(this);
		((Button) findViewById(R.id.daily_study)).setOnClickListener(this);
		((Button) findViewById(R.id.toeic_zone)).setOnClickListener(this);
		((Button) findViewById(R.id.sw_zone)).setOnClickListener(this);

		b7 =(Button) findViewById(R.id.exam_more);
		b7.setOnClickListener(this);
		((Button) findViewById(R.id.personaldata)).setOnClickListener(this);
		findViewById(R.id.info_button).setOnClickListener(this);
		// The button gets the listener but is hidden, so goInfo is not reachable from this screen.
		findViewById(R.id.info_button).setVisibility(View.GONE);
		findViewById(R.id.setting_button).setOnClickListener(this);

		// When the "CheckVersion" flag is true, both the exam-info text and its button are hidden;
		// otherwise both are shown.
		if (versionPrefs.getBoolean("CheckVersion", false)) {
			findViewById(R.id.exam_info_txt).setVisibility(View.GONE);
			findViewById(R.id.exam_more).setVisibility(View.GONE);
		} else {
			findViewById(R.id.exam_info_txt).setVisibility(View.VISIBLE);
			findViewById(R.id.exam_more).setVisibility(View.VISIBLE);
		}


		prefs = getSharedPreferences("store", MODE_PRIVATE);

		YBMUtil.getMicroSDCardDirectory1();

		// Below API 19, three listed device models use primary external storage and the rest use
		// YBMUtil.SD; from API 19 the app-specific path under YBMUtil.SD is used.
		if(Build.VERSION.SDK_INT < 19) {
			if(Build.DEVICE.equals("SHV-E160S")|| Build.DEVICE.equals("SHV-E160K") || Build.DEVICE.equals("SHV-E160L")) {
				YBMUtil.externalSD = Environment.getExternalStorageDirectory().getAbsolutePath();
			} else {
				YBMUtil.externalSD = YBMUtil.SD;
			}
		} else {
			YBMUtil.externalSD = YBMUtil.SD + "/Android/data/com.PelmeRa.ETSbook/files";
		}


		// Case: SD card was chosen earlier but the folder step has not yet finished.
		if(YBMUtil.getPrefs(prefs, "value", 1) == 1 && YBMUtil.getPrefs(prefs, "folder", -1) == -1) {
			try {
				if(Build.VERSION.SDK_INT >= 19) {
					// Index 1 is the app folder on secondary storage; if there is none, the
					// exception is caught before "folder" is saved, so this is tried again on the
					// next launch.
					YBMUtil.externalSD = getExternalFilesDirs(null)[1].toString();

					//저장 폴더 생성
					File fold = new File(YBMUtil.externalSD);
					if(!fold.exists())
						fold.mkdirs();

					File nomedia = new File(YBMUtil.externalSD+"/.nomedia");
					if(!nomedia.exists())
					{
						// An empty .nomedia file tells the Android media scanner to skip this
						// folder.
						FileOutputStream output = new FileOutputStream(nomedia);
						output.write("".getBytes());
						output.close();
					}                    
				}
				// Saved even below API 19, where nothing is created here.
				YBMUtil.setPrefs(prefs, "folder", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		// On API 19 and later, a leftover folder from the old path triggers a notice that cannot
		// be cancelled, and storage setup runs only after it is confirmed.
		if(Build.VERSION.SDK_INT >= 19) {
			File file = new File(YBMUtil.SD+"/ybm/ETSBook/");
			if (file.exists()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BookMainActivity.this, android.R.style.Theme_Holo_Light_Dialog));
				builder.setCancelable(false);
				builder.setMessage("Kitkat(os 4.4) SD카드 정책 변경으로 인해, 기존 Kitkat 이하 버전을 사용하셨던 분들께서는 반드시 아래 경로로 진입하여 데이터 삭제 후 이용하시기 바랍니다.\n이용에 불편을 드려 죄송합니다.\n\nSD card/YBM/ETSbook 폴더 삭제\n(단말 내 파일 관리함 프로그램에서 삭제)");
				builder.setPositiveButton("확인", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						First_Download_path();
						
					}
				});
				
				builder.show();
			} else { 
				First_Download_path();
			}
		} else {
			First_Download_path();
		}
		
        // Fills the exam-date view from YBMUtil.toeicDay.
        getExamDay(getIntent().getStringExtra("examDay"));

		// Runs after init, so the storage dialogs may already be shown; if any of the four
		// permissions is missing, the popup replaces this screen.
		if((READ_STORAGE_PERMISSION != PackageManager.PERMISSION_GRANTED) || (WRITE_STORAGE_PERMISSION != PackageManager.PERMISSION_GRANTED) ||RECORD_AUDIO_PERMISSION != PackageManager.PERMISSION_GRANTED ||READ_PHONE_STATE_PERMISSION != PackageManager.PERMISSION_GRANTED) {
			showAuthPopup();
		}

	}

	/**
	 * Does nothing once "value" is set; on first run it asks for a location only when external
	 * media is mounted, and otherwise silently picks phone storage.
	 */
	public void First_Download_path() {
		if(YBMUtil.getPrefs(prefs, "value", -1) == -1) { //처음
			if(YBMUtil.checkExternalMount()==1) { //MountSD == 1
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BookMainActivity.this, android.R.style.Theme_Holo_Light_Dialog));
				builder.setCancelable(false);
				builder.setTitle("설정");
				builder.setMessage("데이터 저장 위치를 선택하세요.");
				builder.setPositiveButton("내 폰", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						YBMUtil.setPrefs(prefs, "value", 0);
						// Existing downloaded data is cleared after the new choice is saved.
						YBMUtil.removeAllData(BookMainActivity.this);
						try {
							YBMUtil.createNoMediaFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ybm/ETSBook/");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				builder.setNegativeButton("SD 카드", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						YBMUtil.setPrefs(prefs, "value", 1);
						YBMUtil.removeAllData(BookMainActivity.this);

						try {
							// Below API 19 the folder is YBMUtil.SD itself; from API 19 it is the
							// secondary app folder, which also updates YBMUtil.externalSD.
							if(Build.VERSION.SDK_INT < 19) {
								File fold = new File(YBMUtil.SD);
								if(!fold.exists())
									fold.mkdirs();

								File nomedia = new File(YBMUtil.SD+"/.nomedia");
								if(!nomedia.exists())
								{
									FileOutputStream output = new FileOutputStream(nomedia);
									output.write("".getBytes());
									output.close();
								}
							} else {
								YBMUtil.externalSD = getExternalFilesDirs(null)[1].toString();

								//저장 폴더 생성
								File fold = new File(YBMUtil.externalSD);
								if(!fold.exists())
									fold.mkdirs();

								File nomedia = new File(YBMUtil.externalSD+"/.nomedia");
								if(!nomedia.exists())
								{
									FileOutputStream output = new FileOutputStream(nomedia);
									output.write("".getBytes());
									output.close();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				builder.show();
			} else {
				YBMUtil.setPrefs(prefs, "value", 0);

				try {
					YBMUtil.createNoMediaFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ybm/ETSBook/");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Recursively copies the tree under inF into outF; mkdir creates only the last path level, so
	 * outF's parent must already exist.
	 */
	public void copyDir(File inF, File outF) {
		if(!outF.exists()){
			outF.mkdir();
		} 
		File[] list = inF.listFiles();
		for(File f : list) {
			File outFile = new File(outF.getAbsolutePath()+"/"+f.getName());
			File inFile = new File(f.getAbsolutePath());
			if(f.isDirectory()) {
				copyDir(inFile, outFile);
			} else if (f.isFile()) {
				copyFile(f, outFile);
			}
		}
	}

	/**
	 * Returns true only if at least one byte was copied, so an empty source file gives false; a
	 * missing source or an I/O error shows a toast and returns false.
	 */
	public boolean copyFile(File srcFile, File dstFile) {
		if(srcFile.exists()) {
			FileInputStream input = null;
			FileOutputStream output = null;
			try {
				input = new FileInputStream(srcFile.getAbsolutePath());
				output = new FileOutputStream(dstFile.getAbsolutePath());
				int data = 0;
				boolean isSub = false;
				// Copies one byte per read and write call.
				while((data = input.read()) != -1) {
					output.write(data);
					isSub = true;
				}
				input.close();
				output.close();
				return isSub;
			} catch (Exception e) {
				Toast.makeText(BookMainActivity.this, "복사 오류", Toast.LENGTH_LONG).show();
			} finally {
				// Closes the streams again on the error path; on success they were already closed
				// above.
				try { if (input != null) input.close(); } catch (Exception ce) { }
				try { if (output != null) output.close(); } catch (Exception ce) { }
			}
		} else {
			Toast.makeText(BookMainActivity.this, "잘못된 파일경로입니다.", Toast.LENGTH_LONG).show();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the normal image after onClick switched it to the pressed image before leaving.
		b7.setBackgroundResource(R.drawable.app_main_icon7_normal);
	}

	private void goBookStudy() {
		Intent intent = new Intent(this, BookStudyActivity_List.class);
		startActivity(intent);
	}
	
	private void goToeicZone()
	{
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("https://m.exam.toeic.co.kr"));
		startActivity(intent);
	}
	
	private void goSWZone() {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://m.toeicswt.co.kr"));
		startActivity(intent);
	}
	
	private void goDaily() {
		Intent intent = new Intent(this, DailyStudyMainActivity.class);
		startActivity(intent);
	}
	
	private void goVod() {
		Intent intent = new Intent(this, Vod_Main.class);
		startActivity(intent);
	}
	
	private void goVoca() {
		Intent intent = new Intent(this, BookWordMainActivity.class);
		startActivity(intent);
	}
	
	private void goInfo() {
		Intent intent = new Intent(this, BookInfoActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_down, R.anim.delay_keep);
	}

	private void goSetting() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}
	
	private void goExamMore() {
		Intent intent = new Intent(this, ToeicZoneActivity_Receipt.class);
		startActivity(intent);
	}

	private void goPersonal() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://member.ybmnet.co.kr/join/terms/ybmnet_indiv_new.html"));
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.daily_study:
			goDaily();
			break;
		case R.id.ets_book_study:
			goBookStudy();
			break;
		case R.id.exam_more:
			// Shows the pressed image while the next screen opens; onResume swaps it back.
			b7.setBackgroundResource(R.drawable.app_main_icon7_press);
			goExamMore();
			break;
		case R.id.info_button:
			goInfo();
			break;
		case R.id.personaldata:
			goPersonal();
			break;
		case R.id.setting_button:
			goSetting();
			break;
		case R.id.sw_zone:
			// Asks for confirmation before opening the external registration page in a browser;
			// cancel only closes the dialog.
			AlertDialog.Builder zonw = new AlertDialog.Builder(new ContextThemeWrapper(BookMainActivity.this, android.R.style.Theme_Holo_Light_Dialog));
			zonw.setCancelable(false);
			zonw.setMessage("토익스피킹접수 페이지로 연결합니다.");
			zonw.setPositiveButton("확인", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					goSWZone();
				}
			});
			zonw.setNegativeButton("취소", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			zonw.show();
			break;
		case R.id.toeic_zone:
			AlertDialog.Builder zonz = new AlertDialog.Builder(new ContextThemeWrapper(BookMainActivity.this, android.R.style.Theme_Holo_Light_Dialog));
			zonz.setCancelable(false);
			zonz.setMessage("토익접수 페이지로 연결합니다.");
			zonz.setPositiveButton("확인", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					goToeicZone();
				}
			});
			zonz.setNegativeButton("취소", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			zonz.show();
			break;
		case R.id.vod_study:
			goVod();
			break;
		case R.id.word:
			goVoca();
			break;
		}
	}

	/**
	 * Formats the first eight characters of YBMUtil.toeicDay as characters 0–3, 4–5 and 6–7 joined
	 * by dots, followed by "일"; a null or shorter value throws, and the exception is swallowed, so
	 * the view keeps its layout text.
	 */
	public void getExamDay(String examdate) {
		try {
			exam_day = (TextView) findViewById(R.id.exam_day);

			String date = YBMUtil.toeicDay;
			String examData = date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8) + "일";
			Typeface type = Typeface.createFromAsset(getAssets(), "font/halvettmedium.ttf");
			exam_day.setTypeface(type);
			exam_day.setText(examData);
		} catch (Exception e) {
		}
	}


	/**
	 * Closes this activity so the user returns only after the popup's flow.
	 */
	private void showAuthPopup() {
		Intent intent = new Intent(this, AuthPopupDialog.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void sdCheckShowBannerInfo(NodeList banner) {

	}

	@Override
	public void sdCheckShowDatabaseInfo(ArrayList<String> databaseInfo) {

	}

	/**
	 * Builds a dialog that cannot be cancelled from the notice map: the text comes from
	 * "noticeMsg" and the button labels from "posiBtn" and "negaBtn".
	 */
	@Override
	public void sdCheckShowAlertNoticeInfo(final HashMap<String, String> noticeInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BookMainActivity.this, android.R.style.Theme_Holo_Light_Dialog));
		builder.setCancelable(false);
		builder.setMessage(noticeInfo.get("noticeMsg"));
		builder.setPositiveButton(noticeInfo.get("posiBtn"), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only the presence of these keys matters, not their values; the dialog may open
				// the store page, finish the activity, or both.
				if (noticeInfo.containsKey("isMoveMarket")) {
					mStroeCheck.moveMarket();
				}
				if (noticeInfo.containsKey("isFinish")) {
					finish();
				}
			}
		});
		// A second, dismiss-only button is added only when "isChoice" is present.
		if (noticeInfo.containsKey("isChoice")) {
			builder.setNegativeButton(noticeInfo.get("negaBtn"), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.show();
	}

	@Override
	public void sdCheckNormalStartListener() {

	}

}
