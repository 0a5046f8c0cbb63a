package com.ixlefen.aquasdk.control;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.ETSbook.R;
import com.ixlefen.dao.VideoInfo;
import com.ixlefen.movieplayer.CDN_ERCODE;
import com.ixlefen.player.activity.AquaActivity;
import com.ixlefen.player.util.CustomDialog;
import com.ixlefen.player.util.Logger;
import com.ixlefen.player.util.Preferences;
import com.ixlefen.sdk.dao.Content;
import com.ixlefen.sdk.dao.ContentInfo;
import com.ixlefen.sdk.manager.CDNContentManager;
import com.ixlefen.sdk.manager.CDNSystemManager;
import com.ixlefen.sdk.util.DownLoadInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Panel showing the rights of one content file (validity period, remaining time, play count), with
 * a renew button when it is expired.
 */
public class ContentView extends PlayListControl implements View.OnClickListener {
	private Resources res;
	private String packageName;
	private AquaActivity activity;
	private Button contentBtn, EDIT, ADD, HISTORY;
	private TextView TITLE, titleView, customerView, categoryView, startTime,
			restTime, playTime;
	private LinearLayout contentLayout;
	private View.OnClickListener callBack;
	private CDNContentManager contentManager;
	private CDNSystemManager systemManager;
	private String filePath, customerId;

	/**
	 * After the renewal result dialog, the rights are read again so the panel shows the new
	 * values.
	 */
	private CustomDialog.DialogListenger dialogListener = new CustomDialog.DialogListenger() {
		@Override
		public void getActionState(int buttonID) {
			loadData();
		}
	};

	public ContentView(AquaActivity activity) {
		super(activity);
		this.init(activity);
		this.activity = activity;
	}

	private void init(AquaActivity activity) {
		if (activity == null)
			return;
		contentManager = activity.ContentManager();
		systemManager = activity.SystemManager();
		res = activity.getResources();
		packageName = activity.getPackageName();
	}

	private void loadView() {
		if (contentLayout == null)
			return;
		View pView = View.inflate(activity, R.layout.content_info, null);
		titleView = (TextView) pView.findViewById(R.id.content_info);
		customerView = (TextView) pView.findViewById(R.id.customer_info);
		categoryView = (TextView) pView.findViewById(R.id.category_info);
		contentBtn = (Button) pView.findViewById(R.id.content_play);
		startTime = (TextView) pView.findViewById(R.id.date_info_detail);
		restTime = (TextView) pView.findViewById(R.id.resttime_info_detail);
		playTime = (TextView) pView.findViewById(R.id.play_info);

		contentLayout.setVisibility(View.VISIBLE);
		contentLayout.removeAllViews();
		contentLayout.addView(pView);
	}

	/**
	 * Renews with a fixed window and play count; when the interface option is on, an empty rights
	 * XML is sent instead.
	 */
	private void contentRenewal() {// start => 컨텐츠 연장등록
		if (filePath == null) {
			this.showDefaultMessage(R.string.content_info_error);
		} else {
			DownLoadInfo downLoadInfo = new DownLoadInfo();
			downLoadInfo.setStartDate("20160807012900");
			downLoadInfo.setEndDate("20200507012900");
			downLoadInfo.setPlayCount(9000);

			int errCodeSDK;
			if (!Preferences.getUseInterface(activity))
				errCodeSDK = systemManager.contentRenewal(filePath, downLoadInfo.getContentRightXML());
			else
				errCodeSDK = systemManager.contentRenewal(filePath, "");

			String errorMsg = systemManager.getExceptionTag();
			if (errCodeSDK == CDN_ERCODE.CDDR_DL_RESULT_SUCCESS)
				this.showDefaultMessage(res
						.getString(R.string.content_renew_complete),
						dialogListener);
			else {
				// replaceAll treats the exception tag as a regular expression, so characters
				// special in regex inside the tag change what is removed.
				this.showDefaultMessage(
						systemManager.cdnCodeMsg(errCodeSDK).replaceAll(errorMsg, ""));
				// The listener is set again after a failure so the user can retry.
				contentBtn.setOnClickListener(this);
			}
		}
	}

	/**
	 * Reads yyyyMMddHHmmss as GMT and prints it in the device zone with unit labels. On a UTC+9
	 * device, "20200507012900" becomes "20200507102900" and then "2020<year> 05<month> 07<day>
	 * 10<hour> 29<minute> 00<second>". Unparseable input is returned unchanged.
	 */
	private String parseGMTtoLocalTime(String gmtTime) {// start => 컨텐츠 시간
														// 파싱
		SimpleDateFormat gmtSdf = new SimpleDateFormat("yyyyMMddHHmmss");
		gmtSdf.setTimeZone(TimeZone.getTimeZone("GMT"));

		Date date;
		try {
			date = gmtSdf.parse(gmtTime);
		} catch (ParseException e) {
			Logger.e("Date ParseError", e);
			return gmtTime;
		}

		// No zone is set here, so the output uses the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String getTime = sdf.format(date);
		String year;
		try {
			year = getTime.substring(0, 4) + res.getString(R.string.year) + " ";
		} catch (Exception e) {
			return getTime;
		}
		String month;
		try {
			month = year + getTime.substring(4, 6)
					+ res.getString(R.string.month) + " ";
		} catch (Exception e) {
			return year;
		}
		String day;
		try {
			day = month + getTime.substring(6, 8) + res.getString(R.string.day)
					+ " ";
		} catch (Exception e) {
			return month;
		}
		String hour;
		try {
			hour = day + getTime.substring(8, 10)
					+ res.getString(R.string.hour) + " ";
		} catch (Exception e) {
			return day;
		}
		String minutes;
		try {
			minutes = hour + getTime.substring(10, 12)
					+ res.getString(R.string.minute) + " ";
		} catch (Exception e) {
			return hour;
		}
		try {
			return minutes + getTime.substring(12, 14)
					+ res.getString(com.ixlefen.sdk.R.string.second);
		} catch (Exception e) {
			return minutes;
		}
	}

	@Override
	public void onControl(View vew) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void setEditBtn(Button EDIT) {
		if (EDIT != null)
			EDIT.setVisibility(View.GONE);
	}

	@Override
	public void setHistoryBtn(Button HISTORY) {
		this.HISTORY = HISTORY;
	}

	@Override
	public void setADD(Button ADD) {
		if (ADD != null)
			ADD.setVisibility(View.GONE);
	}

	@Override
	public void setTITLE(TextView TITLE) {// start => 타이틀 네비게이션
		if (TITLE != null) {
			this.TITLE = TITLE;
		}
	}

	@Override
	public void setListView(ListView listView, final View.OnClickListener callBack) {// start => 리스트뷰
		if (listView != null)
			listView.setVisibility(View.GONE);// 리스트뷰 숨김
		this.callBack = callBack;
		if (contentLayout == null)
			contentLayout = (LinearLayout) activity
					.findViewById(R.id.content_view);
		this.loadView();
	}

	@Override
	public boolean onBackPressed() {// start => 백버튼
		if (contentLayout != null)
			contentLayout.setVisibility(View.GONE);
		return true;
	}

	@Override
	public void onClick(View v) {// start => click event
		if (v == null)
			return;
		switch (v.getId()) {
		case R.id.content_play: {// 연장등록
			this.contentRenewal();
		}
			break;
		default:
			break;
		}
	}

	public void loadData(VideoInfo info) {// START => 비디오 정보 연결

		if (info != null) {
			String fileName = info.getContentName();
			String customerID = info.getCustomerid();
			String filePath = info.getFilePath();
			String customer = info.getCustomer();
			String category = info.getContentPath();

			Logger.d("VIDEO CATEGORY [" + category + "]");
			this.loadData(fileName, customer, category, customerID, filePath);
		}
	}

	/**
	 * getParent supplies both the name and the category, so the title and the category show the
	 * last segment of the same path.
	 */
	public void loadData(ContentInfo info) {// START => 콘텐츠 정보 연결
		if (info != null) {
			String fileName = info.getParent();
			String customerID = info.getCustomerid();
			String filePath = info.getFilePath();
			String customer = info.getCustomer();
			String category = info.getParent();

			Logger.d("VIDEO CATEGORY [" + category + "]");
			this.loadData(fileName, customer, category, customerID, filePath);
		}
	}

	/**
	 * The path and customer id are kept for loadData() and renewal. category must be non-null once
	 * the views exist. split drops trailing empty parts, so "a/b/" shows "b". titleView exists
	 * only after setListView has loaded the view.
	 */
	public void loadData(String fileName, String customer, String category,
			String customerID, String filePath) {
		this.customerId = customerID;
		this.filePath = filePath;

		if (this.customerView != null && this.categoryView != null) {
			String customerTXT = res.getString(R.string.info_customer);
			customerView.setText(customerTXT + " " + customer);

			String categoryTXT = res.getString(R.string.info_category);
			String[] categories = category.split("/");
			String cate = categories[categories.length - 1];
			categoryView.setText(categoryTXT + " " + cate);
		}

		Logger.d("CONTENT PATH : " + fileName);
		if (fileName != null) {
			String contentArray[] = fileName.split("/");
			String content = contentArray[contentArray.length - 1];
			titleView.setText(content);
		}
		this.loadData();
	}

	public void loadData() {// START => 비디오 정보 뷰로 연결
		if (this.contentManager == null || this.systemManager == null
				|| filePath == null || customerId == null)
			return;
		// Rights are read again from the file on every call, so they reflect a renewal that just
		// happened.
		Content info = this.systemManager.contentInfo(this.filePath);
		this.loadData(info, 0);
	}

	public void loadData(Content info, int error) {// START => 비디오 정보 뷰로 연결
		// contentBtn must already exist here, since it is hidden without a null check.
		if (info == null) {
			showDefaultMessage(R.string.content_info_error);
			contentBtn.setVisibility(View.GONE);
			return;
		}

		// For a period not yet started or already expired, an alert is shown, but the panel is
		// still filled.
		if (info.getErrCode() == CDN_ERCODE.CDDR_DL_CONTENT_HEADER_TIME_NOT_START
				|| info.getErrCode() == CDN_ERCODE.CDDR_DL_CONTENT_HEADER_TIME_EXPIRED) {
			showDefaultMessage(CDN_ERCODE.alertErrocode(info.getErrCode(), res,
					packageName));
		}

		// An expired value of 0 hides and disarms the renew button; any other value shows it.
		if (info.getExpired() == 0) {
			if (contentBtn != null) {
				contentBtn.setVisibility(View.GONE);
				contentBtn.setOnClickListener(null);
			}
		} else {
			contentBtn.setVisibility(View.VISIBLE);
			contentBtn.setText(R.string.txt_renew_btn);
			contentBtn.setOnClickListener(this);
		}

		if (info != null) {
			String start = info.getPlay_start_date();
			String end = info.getPlay_end_date();
			// "-1" for both dates means no time limit.
			if (start.equalsIgnoreCase("-1") && end.equalsIgnoreCase("-1")) {
				startTime.setText(res.getString(R.string.info_nolimit));
				restTime.setText(res.getString(R.string.info_nolimit));
			} else {
				String parsedStart = parseGMTtoLocalTime(start);
				String parsedEnd = parseGMTtoLocalTime(end);
				String restTimes = activity.parseGMTtoParseTime(info.getResttime());
				restTime.setText(restTimes);
				startTime.setText(parsedStart + "~" + parsedEnd);
			}

			String playCountTXT = res.getString(R.string.info_eatime);
			int restPlayCount = info.getRest_play_count();
			Logger.d("getRest_play_count : [" + restPlayCount + "]");

			// A remaining count of -1 means unlimited; otherwise the total_times format receives
			// the total count, then the remaining count.
			playCountTXT = restPlayCount == -1 ? playCountTXT + " "
					+ res.getString(R.string.info_nolimit) : playCountTXT
					+ " "
					+ String.format(res.getString(R.string.total_times),
							info.getPlay_count(),
							info.getRest_play_count());
			playTime.setText(playCountTXT);
		}
	}
}
