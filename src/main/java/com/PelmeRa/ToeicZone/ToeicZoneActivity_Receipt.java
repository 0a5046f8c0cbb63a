/*
 * Shows a list of exam sessions with their exam, registration and score dates, and hands
 * registration off to another app. On creation it wires the buttons and side menu, then, depending
 * on connectivity, runs getCurToeic on a worker thread. That thread pulls receipt entries from a
 * schedule XML feed into arraylist and posts to handler, so the UI thread can bind
 * ToeicListAdapter. The registration button runs startCheckTime, a second worker that reads a
 * check-period XML into the date, message and action fields and then, on the UI thread, either
 * shows the server message or opens the other app. Whether the side menu is open is read from the
 * visibility of disable_view, which the tap handler, menu button and back key all share.
 */
package com.PelmeRa.ToeicZone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.Manager.GoManager;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.FCMAnalytics;
import com.PelmeRa.utils.WebUtil;
import com.PelmeRa.utils.YBMUtil;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ToeicZoneActivity_Receipt extends BaseActivity implements View.OnClickListener{
	private ListView listview;
	/**
	 * Written by the getCurToeic worker thread and read by ToeicListAdapter on the UI thread; the
	 * adapter is only attached after the worker finishes, via handler.
	 */
	ArrayList<ToeicInfo> arraylist = new ArrayList<ToeicInfo>();
	
	/**
	 * These five fields are filled on the startCheckTime worker thread and read afterwards by the
	 * dialog code it posts to the UI thread; they keep their earlier values if the response has no
	 * check_Sdate element.
	 */
	private String startDate;
	private String endDate;
	private String checkMsg;
	private int actionType;
	private String serverTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toeic_receipt_layout);

		// init must run first because it assigns listview, which the handler callback started by
		// initLoadXML uses to attach the adapter.
		this.init();
		this.initLoadXML();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		FCMAnalytics.FCMDefaultScreenView(this, "토익존_시험접수");
	}
	
	private void init() {
		// The dimming view covers the screen while the menu is open, so tapping outside the menu
		// closes it.
		findViewById(R.id.disable_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideMenu();
			}
		});
		
		Button btn = (Button) this.findViewById(com.ixlefen.sdk.R.id.home);
		btn.setOnClickListener(this);
		
		btn = (Button) this.findViewById(R.id.menu_button);
		btn.setOnClickListener(this);
		
		btn = (Button) this.findViewById(R.id.goscore);
		btn.setOnClickListener(this);
		btn.setBackgroundResource(R.drawable.selector_toeiczone_menu1);
		
		btn = (Button) this.findViewById(R.id.gotimer);
		btn.setOnClickListener(this);
		btn.setBackgroundResource(R.drawable.selector_toeiczone_menu2);
		
		// This button marks the current screen, so it gets the selected drawable and no click
		// listener.
		btn = (Button) this.findViewById(R.id.goreceipt);
		btn.setBackgroundResource(R.drawable.toeiczone_menu3_select);
		
		btn = (Button) this.findViewById(R.id.gocalendar);
		btn.setOnClickListener(this);
		btn.setBackgroundResource(R.drawable.selector_toeiczone_menu4);
		
		btn = (Button) this.findViewById(R.id.gocenter);
		btn.setOnClickListener(this);
		btn.setBackgroundResource(R.drawable.selector_toeiczone_menu5);

		btn = (Button) this.findViewById(R.id.gonotice);
		btn.setOnClickListener(this);
		btn.setBackgroundResource(R.drawable.selector_toeiczone_menu6);
		
		btn = (Button)this.findViewById(R.id.goreceipt_button);
		btn.setOnClickListener(this);
		
		listview = (ListView)findViewById(R.id.toeic_list);
	}
	
	/**
	 * The wait dialog opened here is closed in the finally block of getCurToeic, which also
	 * notifies handler whether or not the download succeeded.
	 */
	private void getCurrentReceipt() {
		YBMUtil.loadWaitDlg(ToeicZoneActivity_Receipt.this);
		
		Thread t = new Thread(getCurToeic);
		t.start();
	}
	
	/**
	 * With an empty list, for example after a failed download, no adapter is set and the list view
	 * stays blank.
	 */
	private void setCurToeicList() {
		if (arraylist.size() > 0) {
			ToeicListAdapter adapter = new ToeicListAdapter(this);
			listview.setAdapter(adapter);
		}
	}
	
	/**
	 * The visibility of disable_view is the only record of the menu state: anything but VISIBLE
	 * means closed, so the call opens it, otherwise it closes it.
	 */
	private void showOrHideMenu() {
		View v = findViewById(R.id.disable_view);
		LinearLayout l = (LinearLayout)findViewById(R.id.menu_layout);
		if (v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
			l.setVisibility(View.VISIBLE);
		} else {
			// Only closing is animated; opening just switches the views to visible.
			Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			l.setAnimation(a);
			v.setVisibility(View.INVISIBLE);
			l.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each navigation case starts its target through GoManager and then finishes this
		// activity, so the menu screens replace one another; the menu button only toggles the
		// menu.
		switch(v.getId()) {
		case R.id.goscore:
			GoManager.goToeicScoreManage(this);
			finish();
			break;
			
		case R.id.gotimer:
			GoManager.goToeicTimer(this);
			finish();
			break;
			
		case R.id.gocalendar:
			GoManager.goToeicCalendar(this);
			finish();
			break;
			
		case R.id.gocenter:
			GoManager.goToeicCenter(this);
			finish();
			break;
			
		case R.id.gonotice:
			GoManager.goNotice(this, getString(R.string.toeic_notice_url), 1);
			finish();
			break;
			
		case R.id.menu_button:
			showOrHideMenu();
			break;
			
		case com.ixlefen.sdk.R.id.home:
			finish();
			break;
			
		case R.id.goreceipt_button:
			// Any one of the three connection checks is enough to offer registration; with none,
			// only a notice is shown and nothing is requested.
			if (YBMUtil.check3G(this) || YBMUtil.checkWIFI(this) || YBMUtil.checkWIMAX(this)) {
				AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
				ab.setMessage(R.string.message_link_app);
				ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startCheckTime();
					}
				});
				ab.setNegativeButton(com.ixlefen.sdk.R.string.cancel, null);
				ab.show();
			} else {
				AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
				ab.setMessage("네트워크에 연결 할 수 없습니다.\n네트워크 연결을 확인해 주세요.");
				ab.setPositiveButton("확인", null);
				ab.show();
			}
			break;
		}
	}
	
	/**
	 * Runs the request and the DOM parsing on a new thread behind a wait dialog, then builds the
	 * resulting dialog inside runOnUiThread, because Android dialogs must be created on the UI
	 * thread.
	 */
	private void startCheckTime() {
		YBMUtil.loadWaitDlg(ToeicZoneActivity_Receipt.this);
		Thread t = new Thread(new Runnable() {
			boolean isOK = false;
			@Override
			public void run() {
				WebUtil http = null;
				InputStream is = null;
				try {
					http = new WebUtil();
					// These two request factors are sent with the check request; the server's
					// reply decides the period, the message and the action type.
					http.setFactor("appkind", "1");
					http.setFactor("devicetype", String.valueOf(2));
					is = http.getStream("http://check.example/mobile/ETS_TOEIC/eslsad/BrandApp_ExamApp_Check.asp");
					DocumentBuilder m = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document d = m.parse(is);
					http.disconnect();
					
					NodeList check_Sdate = d.getElementsByTagName("check_Sdate");
					int size = check_Sdate.getLength();
					// Only the first element of each tag is read, and only when check_Sdate
					// exists; otherwise the fields keep whatever values they already hold.
					if(size > 0) {
						NodeList check_Edate = d.getElementsByTagName("check_Edate");
						NodeList check_msg = d.getElementsByTagName("check_msg");
						NodeList action_Type = d.getElementsByTagName("action_Type");
						NodeList servertime = d.getElementsByTagName("servertime");
						
						startDate = YBMUtil.getNodeValue(check_Sdate, 0);
						endDate = YBMUtil.getNodeValue(check_Edate, 0);
						checkMsg = YBMUtil.getNodeValue(check_msg, 0);
						// A non-numeric action_Type makes parseInt throw, which sends control to
						// the catch block.
						actionType = Integer.parseInt(YBMUtil.getNodeValue(action_Type, 0));
						serverTime = YBMUtil.getNodeValue(servertime, 0);
					}
					is.close();
					
					isOK = true;
					
				} catch (Exception e) {
					e.printStackTrace();
					isOK = true;
					try {
						if (is != null)
							is.close();
						if (http != null)
							http.disconnect();
					} catch (Exception e3) {
					}
				} finally {
					YBMUtil.closeWaitDlg();
					
					if (isOK) {
						ToeicZoneActivity_Receipt.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								final AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(ToeicZoneActivity_Receipt.this, android.R.style.Theme_Holo_Light_Dialog));
								if (actionType == 1)
									ab.setCancelable(false);
								
								ab.setCancelable(false);
								try {
									// The message dialog is used only when compareDates returns -1
									// for the start date and 1 for the end date against the server
									// time; any other result launches the other app at once, and
									// the return below skips ab.show(), so no dialog appears.
									int start = YBMUtil.compareDates(startDate, serverTime);
									
									// inside the check period: show the server message first
									if (start == -1 && YBMUtil.compareDates(endDate, serverTime) == 1) {
										ab.setMessage(checkMsg);
										ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// An action type of 1 only closes this screen after
												// the message; any other value opens the other app
												// once the user confirms.
												if (actionType == 1) {
													finish();
												} else {
													// store type is fixed to 1
													switch (1) {
													case 1:
														GoManager.goOtherApp(ToeicZoneActivity_Receipt.this, "com.PelmeRa", null, 0, 1);
														break;
													case 2:
														GoManager.goOtherApp(ToeicZoneActivity_Receipt.this, "com.PelmeRa", "0000086172", 0, 0);
														break;
													case 3:
														try {
															GoManager.goOtherApp(ToeicZoneActivity_Receipt.this, "com.PelmeRa", null, 0, 2);
														} catch (Exception e2) {
															ab.setMessage("네이버 앱스토어가 설치되지 않았습니다. 네이버 앱스토어를 먼저 설치하신 후 '예시앱-TOEIC(R),TOEIC(R) SW' 앱을 다운받아 이용하시기 바랍니다.");
															ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																}
															});
															ab.show();
														}
														break;
													default:
														GoManager.goOtherApp(ToeicZoneActivity_Receipt.this, "com.PelmeRa", null, 0, 1);
														break;
													}
												}
											}
										});
										
									} else {
										// store type is fixed to 1
										switch (1) {
										case 1:
											GoManager.goOtherApp(ToeicZoneActivity_Receipt.this, "com.PelmeRa", null, 0, 1);
											break;
										case 2:
											GoManager.goOtherApp(ToeicZoneActivity_Receipt.this, "com.PelmeRa", "0000086172", 0, 0);
											break;
										case 3:
											try {
												GoManager.goOtherApp(ToeicZoneActivity_Receipt.this, "com.PelmeRa", null, 0, 2);
											} catch (Exception e1) {
												ab.setMessage("네이버 앱스토어가 설치되지 않았습니다. 네이버 앱스토어를 먼저 설치하신 후 '예시앱-TOEIC(R),TOEIC(R) SW' 앱을 다운받아 이용하시기 바랍니다.");
												ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
													}
												});
												ab.show();
											}
											break;
										default:
											GoManager.goOtherApp(ToeicZoneActivity_Receipt.this, "com.PelmeRa", null, 0, 1);
											break;
										}
										return;
										
									}
								} catch (Exception e2) {
									// Any exception thrown inside the try, including one from the
									// date comparisons or the launch, replaces the dialog content
									// with a failure notice whose button closes the activity.
									ab.setMessage("데이터 수신에 실패했습니다.");
									ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									});
								}
								ab.show();
							}
						});
						
					} else {
						// This branch shows the same failure notice without a cancel option, so
						// the only way out is closing the activity.
						ToeicZoneActivity_Receipt.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(ToeicZoneActivity_Receipt.this, android.R.style.Theme_Holo_Light_Dialog));
								ab.setCancelable(false);
								ab.setMessage("데이터 수신에 실패했습니다.");
								ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
								ab.show();
							}
						});
					}
				}
			}
		});
		
		t.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open menu and only otherwise leaves the screen; returning true
		// consumes the key in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.disable_view).getVisibility() == View.VISIBLE)
				showOrHideMenu();
			else
				finish();
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Created with the activity, so it is bound to the main thread's Looper; this lets the worker
	 * thread hand the list update to the UI thread, and the message's what value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setCurToeicList();
		};
	};
	
	/**
	 * Streams the feed through a pull parser: each receipt start tag opens a new ToeicInfo, text
	 * inside the known child tags fills its fields, and the receipt end tag appends it to
	 * arraylist.
	 */
	private Runnable getCurToeic = new Runnable() {
		public void run() {
			WebUtil http = null;
			InputStream is = null;
			try {
				http = new WebUtil();
				is = http.getStream("https://schedule.example/mobileapp/toeic_schedule.asp");
				
				XmlPullParserFactory f = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = f.newPullParser();
				xpp.setInput(is, "UTF-8");

				int evtType = xpp.getEventType();
				String tagName = null;
				ToeicInfo info = null;
				while(evtType != XmlPullParser.END_DOCUMENT) {
					switch(evtType) {
					case XmlPullParser.START_TAG:
						// The most recent start tag name tells the TEXT case below which field the
						// text belongs to.
						tagName = xpp.getName();
						if (tagName.equals("receipt"))
							info = new ToeicInfo();
						
						break;
					
					case XmlPullParser.TEXT:
						// END_TAG resets tagName to null, so whitespace between elements is
						// skipped; in <times>10</times> followed by a newline, the "10" goes into
						// times and the newline is ignored.
						if (tagName != null) {
							if (tagName.equals("times")) {
								info.times = xpp.getText();
							} else if (tagName.equals("examdate")) {
								info.examdate = xpp.getText();
							} else if (tagName.equals("startdate")) {
								info.startdate = xpp.getText();
							} else if (tagName.equals("enddate")) {
								info.enddate = xpp.getText();
							} else if (tagName.equals("scoredate")) {
								info.scoredate = xpp.getText();
							} else if (tagName.equals("regtype")) {
								info.regtype = xpp.getText();
							}
						}
						
						break;
					
					case XmlPullParser.END_TAG:
						tagName = null;
						// Appending only on the receipt end tag keeps half-read entries out of the
						// list.
						if (xpp.getName().equals("receipt") && info != null) {
							arraylist.add(info);
							info = null;
						}
						
						break;
					}
					
					evtType = xpp.next();
				}
				
				http.disconnect();
				is.close();
				
			} catch (Throwable e) {
				YBMUtil.printError(e);
				try {
					if (is != null)
						is.close();
					if (http != null)
						http.disconnect();
				} catch (Exception e3) {
				}
			} finally {
				YBMUtil.closeWaitDlg();
				// Sent from finally so the list is bound even after an error, using whatever was
				// parsed up to then.
				handler.sendEmptyMessage(0);
			}
		}
	};
	
	/**
	 * On Wi-Fi the download starts at once; on a mobile connection the user must agree first; with
	 * no connection a notice closes the screen.
	 */
	private void initLoadXML() {
		if (YBMUtil.checkWIFI(this)) {
			getCurrentReceipt();
		} else if (YBMUtil.check3G(this)) {
			AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			ab.setCancelable(false);
			ab.setTitle("알림");
			ab.setMessage("현재 3G 모드로 연결되어 있습니다. 이 메뉴는 데이터 전송을 필요로 합니다. 계속 하시겠습니까?");
			// Here the positive button carries the cancel text and closes the screen, while the
			// negative button carries the confirm text and starts the download.
			ab.setPositiveButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			ab.setNegativeButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getCurrentReceipt();
				}
			});
			ab.show();
		} else {
			AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			ab.setCancelable(false);
			ab.setTitle("알림");
			ab.setMessage("네트워크 연결이 불가능합니다. 이 메뉴는 데이터 전송을 필요로 합니다.");
			ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			ab.show();
		}
	}
	
	/**
	 * Holds one receipt entry as raw strings straight from the XML; the formatting happens in the
	 * adapter.
	 */
	class ToeicInfo {
		String times;
		String examdate;
		String startdate;
		String enddate;
		String scoredate;
		String regtype;
	}
	
	/**
	 * Reads arraylist directly instead of a copy, so getCount and getView always reflect the
	 * activity's current list.
	 */
	class ToeicListAdapter extends BaseAdapter  {
		private LayoutInflater mInflater;
		
		ToeicListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return arraylist.size();
		}
		
		public Object getItem(int position) {
			return arraylist.get(position);
		}
		
		/**
		 * The row position serves as the item id; the list has no other stable key.
		 */
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Scratch fields shared by every getView call; they are safe only because getView runs on
		 * the UI thread one call at a time.
		 */
		private String temp;
		private ListContainer container;
		
		class ListContainer {
			LinearLayout row;
			TextView examday;
			TextView receiptday;
			TextView resultday;
			ImageView type;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are inflated once and their child views cached in a ListContainer stored
			// as the tag; recycled rows reuse that holder instead of repeating findViewById.
			if (convertView == null) {
				convertView = (LinearLayout)mInflater.inflate(R.layout.receipt_row, null);
				container = new ListContainer();
				container.examday = (TextView)convertView.findViewById(R.id.test_day);
				container.examday.setTypeface(mTypeface);
				container.receiptday = (TextView)convertView.findViewById(R.id.receipt_day);
				container.receiptday.setTypeface(mTypeface);
				container.resultday = (TextView)convertView.findViewById(R.id.result_day);
				container.resultday.setTypeface(mTypeface);
				container.type = (ImageView)convertView.findViewById(R.id.type);
				container.row = (LinearLayout)convertView.findViewById(R.id.row_layout);
				
				convertView.setTag(container);
			} else {
				container = (ListContainer)convertView.getTag();
			}
			
			ToeicInfo info = arraylist.get(position);
			// A regtype of "1" selects the first pair of drawables; any other value selects the
			// second pair.
			if (info.regtype.equals("1")) {
				container.type.setBackgroundResource(R.drawable.toeiczone_receipt_type1);
				container.row.setBackgroundResource(R.drawable.toeiczone_receipt_row1);
			} else {
				container.type.setBackgroundResource(R.drawable.toeiczone_receipt_type2);
				container.row.setBackgroundResource(R.drawable.toeiczone_receipt_row2);
			}
			
			temp = YBMUtil.makeToeicDay(info.examdate);
			// The formatted exam day is split after its first ten characters onto two lines, which
			// requires a result of at least ten characters.
			container.examday.setText(temp.substring(0, 10) + "\n" + temp.substring(10));
			
			container.receiptday.setText(YBMUtil.makeFullDate(info.startdate) + "\n~" + YBMUtil.makeFullDate(info.enddate));
			
			temp = YBMUtil.makeFullDate(info.scoredate);
			// The score date is split at its first "(" so that, for example, "X(Y)" becomes "X" on
			// one line and "(Y)" on the next; a string without "(" makes substring throw.
			container.resultday.setText(temp.substring(0, temp.indexOf("(")) + "\n" + temp.substring(temp.indexOf("(")));
			
			return convertView;
		}
	}
}
