/*
 * Shows exam schedules for three subject types as a month-grouped list, with a slide-in menu that
 * links to sibling screens. On creation it checks connectivity, then a background thread fetches
 * one XML schedule per type into `map` and `monthCount` and hands the second type to the list on
 * the UI thread. The type buttons set `type` and then build a new `ListAdapter`, which reads `map`
 * for that type. The `go_receipt` button runs a second background request that reads a date window
 * and message, then either launches another app or shows the message.
 */
package com.PelmeRa.SWZone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SWZoneActivity_Receipt extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Holds the raw text of one schedule entry, one field per XML tag. `examdate` must have at
	 * least six characters with digits at index 4 and 5, because the loader reads the month from
	 * them.
	 */
	class TestInfo {
		String times;
		String examdate;
		String startdate;
		String enddate;
		String scoredate;
	}

	/**
	 * Adapter for one subject type. Null entries in its list are month separators and draw as a
	 * blank row with the clear background.
	 */
	class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * This field initializer runs when the adapter is constructed, so it captures the list for
		 * whatever `type` holds at that moment. It is null when that type has no entry in `map`.
		 */
		ArrayList<TestInfo> array = map.get(type);
		int size = 0;
		int[] monthCount;

		/**
		 * The array passed in must hold at least twelve elements, because the loop below reads
		 * indices 0 to 11 unconditionally.
		 */
		public ListAdapter(Context c, int[] v) {
			this.mInflater = LayoutInflater.from(c);
			this.monthCount = v;

			// Sums the per-month counts, for example {2,1,0,...} gives 3. The total counts real
			// entries only, not the null separators in `array`.
			for (int i = 0; i < 12; i++) {
				size += monthCount[i];
			}
		}

		@Override
		public int getCount() {
			// A null list means the fetch for this type failed or returned no schedule elements,
			// so the list shows nothing.
			return array == null ? 0 : array.size();
		}

		@Override
		public Object getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListContainer container;
			// Standard view recycling: the row is inflated and the typeface is applied only on
			// first use. After that the cached holder from the tag is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.receipt_row, null);
				container = new ListContainer();
				convertView.findViewById(R.id.type).setVisibility(View.GONE);
				container.testday = (TextView) convertView
						.findViewById(R.id.test_day);
				container.testday.setTypeface(mTypeface);
				container.receiptday = (TextView) convertView
						.findViewById(R.id.receipt_day);
				container.receiptday.setTypeface(mTypeface);
				container.resultday = (TextView) convertView
						.findViewById(R.id.result_day);
				container.resultday.setTypeface(mTypeface);
				container.row = (LinearLayout) convertView
						.findViewById(R.id.row_layout);
				convertView.setTag(container);
			} else {
				container = (ListContainer) convertView.getTag();
			}

			// A null here is a separator that the loader inserted between months.
			TestInfo info = array.get(position);

			if (info != null) {
				// Puts everything from the first "(" onto a second line, so "X(Y)" becomes
				// "X\n(Y)". The formatted text must contain "(", or `substring(0, -1)` throws.
				String testday = YBMUtil.makeToeicDay(info.examdate);
				container.testday.setText(testday.substring(0,
						testday.indexOf("("))
						+ "\n"
						+ testday.substring(testday.indexOf("(")));
				container.receiptday.setText(YBMUtil
						.makeFullDate(info.startdate)
						+ "\n~"
						+ YBMUtil.makeFullDate(info.enddate));
				// Reuses the local variable for the score date, which is split at "(" in the same
				// way.
				testday = YBMUtil.makeFullDate(info.scoredate);
				container.resultday.setText(testday.substring(0,
						testday.indexOf("("))
						+ "\n"
						+ testday.substring(testday.indexOf("(")));
				// These must be shown again explicitly, because a recycled view may come from a
				// separator row that hid them.
				container.testday.setVisibility(View.VISIBLE);
				container.receiptday.setVisibility(View.VISIBLE);
				container.resultday.setVisibility(View.VISIBLE);
				container.row
						.setBackgroundResource(R.drawable.swzone_receipt_row);
			} else {
				// Separator rows keep the layout but hide all three text views, which leaves a
				// blank gap between months.
				container.row.setBackgroundResource(R.drawable.clear_row);
				container.testday.setVisibility(View.GONE);
				container.receiptday.setVisibility(View.GONE);
				container.resultday.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ListContainer {
			TextView testday;
			TextView receiptday;
			TextView resultday;
			LinearLayout row;
		}
	}

	private Button swBtn;
	private Button sBtn;
	private Button wBtn;
	private ImageView receiptText;
	private ListView listview;
	/**
	 * Current subject type, 1 to 3. The loader thread also uses this field as its loop counter, so
	 * its value changes while loading is in progress.
	 */
	private int type = 1;
	/**
	 * Indexed as [type - 1][month - 1]. The loader adds to it with `+=` and never clears it.
	 */
	private int[][] monthCount = new int[3][12];
	/**
	 * Written by the loader thread and read on the UI thread by each new `ListAdapter`. A type
	 * gets an entry only when its response has at least one schedule.
	 */
	private HashMap<Integer, ArrayList<TestInfo>> map = new HashMap<Integer, ArrayList<TestInfo>>();
	private Button menu_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sw_receipt_layout);
		init();
		initLoadXML();
	}
	@Override
    public void onResume() {
    	super.onResume();
		// Logs a screen view on every resume, not only on first creation.
		FCMAnalytics.FCMDefaultScreenView(this, "토익스피킹존_시험접수");
    }
	/**
	 * Wires every click target to `onClick`. The receipt menu item gets the fixed selected
	 * drawable, which marks it as the current screen.
	 */
	private void init() {
		findViewById(R.id.disable_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The `disable_view` overlay covers the screen while the menu is open, so
						// a tap on it closes the menu.
						showOrHideMenu();
					}
				});
		// The home button's id comes from a library's resource class, not the app's.
		findViewById(com.ixlefen.sdk.R.id.home).setOnClickListener(this);

		swBtn = (Button) findViewById(R.id.sw_btn);
		swBtn.setOnClickListener(this);
		sBtn = (Button) findViewById(R.id.s_btn);
		sBtn.setOnClickListener(this);
		wBtn = (Button) findViewById(R.id.w_btn);
		wBtn.setOnClickListener(this);
		Button button = (Button) findViewById(R.id.goscore);
		button.setOnClickListener(this);
		button.setBackgroundResource(R.drawable.selector_swzone_menu1);
		button = (Button) findViewById(R.id.gotimer);
		button.setOnClickListener(this);
		button.setBackgroundResource(R.drawable.selector_swzone_menu2);
		button = (Button) findViewById(R.id.goreceipt);
		button.setOnClickListener(this);
		button.setBackgroundResource(R.drawable.swzone_menu3_select);
		button = (Button) findViewById(R.id.gocalendar);
		button.setOnClickListener(this);
		button.setBackgroundResource(R.drawable.selector_swzone_menu4);
		button = (Button) findViewById(R.id.gocenter);
		button.setOnClickListener(this);
		button.setBackgroundResource(R.drawable.selector_swzone_menu5);
		button = (Button) findViewById(R.id.gonotice);
		button.setOnClickListener(this);
		button.setBackgroundResource(R.drawable.selector_swzone_menu6);

		receiptText = (ImageView) findViewById(R.id.sw_receipt_text);
		listview = (ListView) findViewById(R.id.sw_list);

		menu_button = (Button) findViewById(R.id.menu_button);
		menu_button.setOnClickListener(this);

		((Button) findViewById(R.id.go_receipt)).setOnClickListener(this);
	}

	private void initLoadXML() {
		// There are three cases. Wi-Fi loads at once; mobile data first asks in a non-cancelable
		// dialog; no network shows a notice whose only button closes the screen.
		if (YBMUtil.checkWIFI(this)) {
			loadXML();
		} else if (YBMUtil.check3G(this)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(
					new ContextThemeWrapper(this,
							android.R.style.Theme_Holo_Light_Dialog));
			alert.setCancelable(false);
			alert.setTitle("알림");
			alert.setMessage("현재 3G 모드로 연결되어 있습니다. 이 메뉴는 데이터 전송을 필요로 합니다. 계속 하시겠습니까?");
			// The positive button closes the activity and the negative button starts loading.
			alert.setPositiveButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alert.setNegativeButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadXML();
				}
			});
			alert.show();
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(
					new ContextThemeWrapper(this,
							android.R.style.Theme_Holo_Light_Dialog));
			alert.setCancelable(false);
			alert.setTitle("알림");
			alert.setMessage("네트워크 연결이 불가능합니다. 이 메뉴는 데이터 전송을 필요로 합니다.");
			alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alert.show();
		}
	}

	private void loadXML() {
		// The wait dialog opened here is closed only by the UI runnable that the loader posts from
		// its `finally` block.
		YBMUtil.loadWaitDlg(this);
		new Thread(getReceiptSchedule).start();
	}

	/**
	 * Fetches types 1, 2 and 3 in turn, passing each as the "subject" parameter. The try wraps the
	 * whole loop, so an exception on any type stops the types after it, and those keep no `map`
	 * entry.
	 */
	private Runnable getReceiptSchedule = new Runnable() {
		@Override
		public void run() {
			InputStream is = null;
			WebUtil webUtil = null;
			try {
				type = 1;
				while (type <= 3) {
					webUtil = new WebUtil();
					webUtil.setFactor("subject", String.valueOf(type));
					is = webUtil
							.getStream("https://schedule.example/mobileapp/swt_schedule.asp");
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					InputSource source = new InputSource(is);
					Document doc = builder.parse(source);
					webUtil.disconnect();
					webUtil = null;

					// The count of "schedule" elements drives an index into each sibling tag list.
					// The i-th "times", "examdate" and so on are assumed to belong to the i-th
					// schedule.
					int size = doc.getElementsByTagName("schedule").getLength();
					if (size > 0) {
						TestInfo info;
						String date;
						ArrayList<TestInfo> array = new ArrayList<TestInfo>();
						NodeList times = doc.getElementsByTagName("times");
						NodeList examdate = doc
								.getElementsByTagName("examdate");
						NodeList startdate = doc
								.getElementsByTagName("startdate");
						NodeList enddate = doc.getElementsByTagName("enddate");
						NodeList scoredate = doc
								.getElementsByTagName("scoredate");
						for (int i = 0; i < size; i++) {
							info = new TestInfo();
							info.times = YBMUtil.getNodeValue(times, i);
							info.examdate = YBMUtil.getNodeValue(examdate, i);
							info.startdate = YBMUtil.getNodeValue(startdate, i);
							info.enddate = YBMUtil.getNodeValue(enddate, i);
							info.scoredate = YBMUtil.getNodeValue(scoredate, i);

							// Takes characters 4 to 5 as the month. For "AAAA07BB" this gives
							// "07", which parses to 7 and increments `monthCount[type - 1][6]`.
							date = info.examdate.substring(4, 6);
							monthCount[type - 1][Integer.parseInt(date) - 1] += 1;
							// a null entry separates the rows of different months
							if (i > 0
									&& !array.get(array.size() - 1).examdate
											.substring(4, 6).equals(date)) {
								// The comparison uses the month of the previous real entry. Months
								// 03, 03, 04 give [a, b, null, c].
								array.add(null);
							}
							array.add(info);
						}

						map.put(type, array);
					}
					is.close();
					is = null;
					// After a full pass `type` ends at 4, so it has to be reset before the UI uses
					// it.
					type++;
				}
			} catch (Throwable e) {
				YBMUtil.printError(e);
			} finally {
				try {
					if (webUtil != null)
						webUtil.disconnect();
					if (is != null)
						is.close();
				} catch (Throwable e) {
					YBMUtil.printError(e);
				}
				// Posted on success and on failure alike, so the wait dialog always closes. `type`
				// is set to 2 before the adapter is built, because the adapter reads
				// `map.get(type)` when it is constructed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						type = 2;
						listview.setAdapter(new ListAdapter(
								SWZoneActivity_Receipt.this, monthCount[1]));
						YBMUtil.closeWaitDlg();
					}
				});
			}
		}
	};

	/**
	 * The visibility of the overlay is the open/closed state of the menu. Closing it plays a
	 * slide-out animation, while opening it does not.
	 */
	private void showOrHideMenu() {
		View view = findViewById(R.id.disable_view);
		LinearLayout menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			menu_layout.setVisibility(View.VISIBLE);
		} else {
			menu_layout.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_right));
			view.setVisibility(View.INVISIBLE);
			menu_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// If none of the three connection types is available, only a notice is shown. Otherwise a
		// confirmation dialog appears, and its OK button starts the date-window check.
		case R.id.go_receipt:
			if (!YBMUtil.check3G(this) && !YBMUtil.checkWIFI(this)
					&& !YBMUtil.checkWIMAX(this)) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						new ContextThemeWrapper(this,
								android.R.style.Theme_Holo_Light_Dialog));
				alert.setMessage("네트워크에 연결 할 수 없습니다.\n네트워크 연결을 확인해 주세요.");
				alert.setPositiveButton("확인", null);
				alert.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(
								this,
								android.R.style.Theme_Holo_Light_Dialog));
				builder.setMessage(R.string.message_link_app);
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startCheckTime();
					}
				});
				builder.setNegativeButton(com.ixlefen.sdk.R.string.cancel, null);
				builder.show();
			}
			break;
		case com.ixlefen.sdk.R.id.home:
			finish();
			break;
		// Each type button swaps the header image and the highlighted button, then sets `type`
		// before building the adapter so the adapter picks up that type's list.
		case R.id.sw_btn:
			receiptText.setBackgroundResource(R.drawable.sw_receipt_text1);
			swBtn.setBackgroundResource(R.drawable.swzone_receipt_type1_select);
			sBtn.setBackgroundResource(R.drawable.selector_sw_receipt_type2);
			wBtn.setBackgroundResource(R.drawable.selector_sw_receipt_type3);
			type = 1;
			listview.setAdapter(new ListAdapter(this, monthCount[0]));
			break;
		case R.id.s_btn:
			receiptText.setBackgroundResource(R.drawable.sw_receipt_text2);
			swBtn.setBackgroundResource(R.drawable.selector_sw_receipt_type1);
			sBtn.setBackgroundResource(R.drawable.swzone_receipt_type2_select);
			wBtn.setBackgroundResource(R.drawable.selector_sw_receipt_type3);
			type = 2;
			listview.setAdapter(new ListAdapter(this, monthCount[1]));
			break;
		case R.id.w_btn:
			receiptText.setBackgroundResource(R.drawable.sw_receipt_text3);
			swBtn.setBackgroundResource(R.drawable.selector_sw_receipt_type1);
			sBtn.setBackgroundResource(R.drawable.selector_sw_receipt_type2);
			wBtn.setBackgroundResource(R.drawable.swzone_receipt_type3_select);
			type = 3;
			listview.setAdapter(new ListAdapter(this, monthCount[2]));
			break;
		case R.id.menu_button:
			showOrHideMenu();
			break;
		// Each menu destination opens its screen and then finishes this one, so these screens do
		// not stack up on the back stack.
		case R.id.goscore:
			GoManager.goSWScoreManage(this);
			finish();
			break;
		case R.id.gotimer:
			GoManager.goSWTimer(this);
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
		default:
			break;
		}
	}

	/**
	 * Filled on the check thread from the first element of each response tag, and read later in
	 * the UI runnable it posts. They stay at their defaults when the response has no
	 * "check_Sdate".
	 */
	private String startDate;
	private String endDate;
	private String checkMsg;
	private int actionType;
	private String serverTime;

	/**
	 * Requests the check with appkind=2 and devicetype=2. `isOK` becomes true both on success and
	 * when an Exception is caught, so in either case the date-window dialog path runs after the
	 * wait dialog closes.
	 */
	private void startCheckTime() {
		YBMUtil.loadWaitDlg(this);
		new Thread(new Runnable() {
			boolean isOK = false;

			@Override
			public void run() {
				InputStream stream = null;
				WebUtil webUtil = null;
				try {
					webUtil = new WebUtil();
					webUtil.setFactor("appkind", String.valueOf(2));
					webUtil.setFactor("devicetype", String.valueOf(2));
					stream = webUtil
							.getStream("http://examcheck.example/mobile/ETS_TOEIC/adcheck/BrandApp_ExamApp_Check.asp");
					Document doc = DocumentBuilderFactory.newInstance()
							.newDocumentBuilder().parse(stream);
					webUtil.disconnect();
					webUtil = null;
					NodeList nodeList = doc
							.getElementsByTagName("check_Sdate");
					if (nodeList.getLength() > 0) {
						NodeList checkEdate = doc
								.getElementsByTagName("check_Edate");
						NodeList checkMsg = doc
								.getElementsByTagName("check_msg");
						NodeList actionType = doc
								.getElementsByTagName("action_Type");
						NodeList serverTime = doc
								.getElementsByTagName("servertime");
						SWZoneActivity_Receipt.this.startDate = YBMUtil
								.getNodeValue(nodeList, 0);
						SWZoneActivity_Receipt.this.endDate = YBMUtil
								.getNodeValue(checkEdate, 0);
						SWZoneActivity_Receipt.this.checkMsg = YBMUtil
								.getNodeValue(checkMsg, 0);
						// A missing or non-numeric value makes `parseInt` throw, and the catch
						// below handles it like any other read failure.
						SWZoneActivity_Receipt.this.actionType = Integer
								.parseInt(YBMUtil.getNodeValue(actionType, 0));
						SWZoneActivity_Receipt.this.serverTime = YBMUtil
								.getNodeValue(serverTime, 0);
					}
					stream.close();
					stream = null;
					this.isOK = true;
				} catch (Exception e) {
					e.printStackTrace();
					this.isOK = true;
				} finally {
					try {
						if (webUtil != null)
							webUtil.disconnect();
						if (stream != null)
							stream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					YBMUtil.closeWaitDlg();
					if (this.isOK) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder alert = new AlertDialog.Builder(
										new ContextThemeWrapper(
												SWZoneActivity_Receipt.this,
												android.R.style.Theme_Holo_Light_Dialog));
								// When `actionType` is 1 the dialog cannot be dismissed without a
								// button.
								if (SWZoneActivity_Receipt.this.actionType == 1)
									alert.setCancelable(false);
								try {
									// Launches the other app unless `compareDates(startDate,
									// serverTime)` returns -1 and `compareDates(endDate,
									// serverTime)` returns 1. Only in that case does it show the
									// server's message instead. An exception thrown while
									// comparing falls to the catch below.
									if (YBMUtil.compareDates(startDate,
											serverTime) != -1
											|| YBMUtil.compareDates(endDate,
													serverTime) != 1) {
										// With `goType` set to 1, the first case runs and calls
										// `goOtherApp` with 1, 1 and no store id.
										int goType = 1;
										switch (goType) {
										case 1:
											GoManager
													.goOtherApp(
															SWZoneActivity_Receipt.this,
															"com.PelmeRa",
															null, 1, 1);
											break;
										case 2:
											GoManager
													.goOtherApp(
															SWZoneActivity_Receipt.this,
															"com.PelmeRa",
															"STORE_APP_ID", 1, 0);
											break;
										case 3:
											try {
												GoManager
														.goOtherApp(
																SWZoneActivity_Receipt.this,
																"com.PelmeRa",
																null, 1, 2);
											} catch (Exception e) {
												alert.setMessage("네이버 앱스토어가 설치되지 않았습니다. 네이버 앱스토어를 먼저 설치하신 후 '샘플학습-TOEIC(R),TOEIC(R) SW' 앱을 다운받아 이용하시기 바랍니다.");
												alert.setPositiveButton(
														"확인",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int position) {
															}
														});
												alert.show();
											}
											break;
										default:
											GoManager
													.goOtherApp(
															SWZoneActivity_Receipt.this,
															"com.PelmeRa",
															null, 1, 1);
											break;
										}
									} else {
										// On OK, an `actionType` of 1 closes this screen; any
										// other value launches the other app in the same way as
										// above.
										alert.setMessage(checkMsg);
										alert.setPositiveButton("확인",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														if (actionType == 1)
															finish();
														else {
															int goType = 1;
															switch (goType) {
															case 1:
																GoManager
																		.goOtherApp(
																				SWZoneActivity_Receipt.this,
																				"com.PelmeRa",
																				null,
																				1,
																				1);
																break;
															case 2:
																GoManager
																		.goOtherApp(
																				SWZoneActivity_Receipt.this,
																				"com.PelmeRa",
																				"STORE_APP_ID",
																				1,
																				0);
																break;
															case 3:
																try {
																	GoManager
																			.goOtherApp(
																					SWZoneActivity_Receipt.this,
																					"com.PelmeRa",
																					null,
																					1,
																					2);
																} catch (Exception e) {
																	alert.setMessage("네이버 앱스토어가 설치되지 않았습니다. 네이버 앱스토어를 먼저 설치하신 후 '샘플학습-TOEIC(R),TOEIC(R) SW' 앱을 다운받아 이용하시기 바랍니다.");
																	alert.setPositiveButton(
																			"확인",
																			new DialogInterface.OnClickListener() {
																				@Override
																				public void onClick(
																						DialogInterface dialog,
																						int position) {
																				}
																			});
																	alert.show();
																}
																break;
															default:
																GoManager
																		.goOtherApp(
																				SWZoneActivity_Receipt.this,
																				"com.PelmeRa",
																				null,
																				1,
																				1);
																break;
															}
														}
													}
												});
									}
								} catch (Exception e) {
									// Replaces the message with a failure notice whose OK button
									// closes the activity.
									alert.setMessage("데이터 수신에 실패했습니다.");
									alert.setPositiveButton("확인",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											});
								}
								// Shown for every branch of the try, including the one that
								// launched the other app.
								alert.show();
							}
						});
					} else {
						// Posts a non-cancelable failure dialog that closes the activity on OK.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										new ContextThemeWrapper(
												SWZoneActivity_Receipt.this,
												android.R.style.Theme_Holo_Light_Dialog));
								builder.setCancelable(false);
								builder.setMessage("데이터 수신에 실패했습니다.");
								builder.setPositiveButton("확인",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										});
								builder.show();
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Back closes the menu first if it is open, otherwise finishes the activity. Returning true
	 * stops the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.disable_view).getVisibility() == View.VISIBLE)
				showOrHideMenu();
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
