/*
 * Implements an on-screen playback controller over a video view: it inflates a landscape or
 * portrait control layout into itself, wires the buttons it finds to a MediaPlayerControl, and
 * keeps the seek bars and time labels in step with playback. Player state codes arrive through
 * onInfo, which starts or stops a 100 ms timer; each tick posts setCurrentTime to the UI thread.
 * Taps on the registered buttons all reach onClick, which seeks, toggles play, opens one panel at
 * a time and shows one-second messages that a delayed handler hides. AB repeat uses a 0–1000 range
 * bar whose thumbs are converted to milliseconds and stored in an ABRepeatControl. setMediaPlayer
 * must run before any tap, seek or timer tick, and a rotation rebuilds everything through
 * init(true), which restores state kept in fields.
 */
package com.ixlefen.media.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.media.dao.AquaNVideoPlayListArray;
import com.ixlefen.media.dao.AquaNVideoPlayListItem;
import com.ixlefen.media.dao.AquaNVideoQualityListItem;
import com.ixlefen.media.utils.AquaNSDKSettingManager;
import com.ixlefen.media.utils.AquaNUtil;
import com.ixlefen.media.utils.CustomFontTextView;
import com.ixlefen.movieplayer.ICheckOnlineNetworks;
import com.ixlefen.sdk.R;
import com.ixlefen.sdk.dao.CDNDownloadSDK;
import com.ixlefen.sdk.manager.Logger;
import com.crystal.crystalrangeseekbar.interfaces.OnProgressChanged;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.interfaces.OnSeekBarThumbTouchListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.peldavo.nplayer.media.TrackInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for every button registered in init and as the main seek bar's
 * change listener, so onClick and the three SeekBar callbacks below receive the direct user input.
 */
public class AquaNMediaController extends RelativeLayout implements 
															 View.OnClickListener,
															 SeekBar.OnSeekBarChangeListener
{



	public final String TAG = "AquaNMediaController"; 
	/**
	 * Player being driven; onClick, the seek bar callbacks and the timer tick read it without a
	 * null check, so setMediaPlayer has to come before the controls are used.
	 */
	private MediaPlayerControl mPlayer;
	
	
	private SeekBar mSeekBar;
	private TextView mTextPlaybackRate;
	private TextView mTextFileName;
	private TextView mTextCurTime;
	private TextView mTextTotalTime;
	/**
	 * Skip lengths in milliseconds, 10 s by default; the setters take seconds and multiply by
	 * 1000, so setFastFoward(15) stores 15000 and writes "15" into the term label.
	 */
	private int FastFoward = 10*1000;
	private int BackFoward = 10*1000;
	/**
	 * Created in init on the thread that builds the view; the timer thread posts its updates
	 * through it so the views are changed on that thread and not on the timer thread.
	 */
	private Handler mHandler;
	/**
	 * Non-null only while the position timer runs; startTimer cancels a previous timer before
	 * making a new one, and stopTimer nulls it.
	 */
	private Timer mTimer;

	public int getFastFoward() {
		return FastFoward;
	}
	public void setFastFoward(int fastfoward) {
		FastFoward = fastfoward;
		FastFoward =FastFoward * 1000;
		// Refreshes the seconds label at once if the current layout has one; init writes the same
		// label again whenever the layout is rebuilt.
		TextView textView = (TextView)findViewById(R.id.AQUAN_SEEK_FF_TERM);
		if (textView!=null)
			textView.setText(Integer.toString(FastFoward/1000));
	}
	
	
	public int getBackFoward() {
		return BackFoward;
	}
	public void setBackFoward(int backfoward) {
		BackFoward = backfoward;
		BackFoward =BackFoward * 1000;
		TextView textView = (TextView)findViewById(R.id.AQUAN_SEEK_REV_TERM);
		if (textView!=null)
			textView.setText(Integer.toString(BackFoward/1000));
	}

	/**
	 * Gate for the rotation button: 0 makes that button return at once, any other value lets it
	 * switch orientation. The default is 2.
	 */
	private int ScreenRotation = 2;
	public int getScreenRotation() {
		return ScreenRotation;
	}
	public void setScreenRotation(int screenrotation) {
		ScreenRotation = screenrotation;
	}
	
	/**
	 * Read only in init to decide whether the playback-rate panel starts visible, so a change
	 * takes effect on the next init.
	 */
	private boolean ShowRateSettingView = true;
	public boolean isShowRateSettingView() {
		return ShowRateSettingView;
	}
	public void setShowRateSettingView(boolean showrateview) {
		ShowRateSettingView = showrateview;
	}
	
	protected OnRepeatListener mOnRepeatListener = null;
	
	private OnLockListener mOnLockListener = null;
	private SeekBar mSeekBarLockUI;
	private View mButtonPlay;
	private View mBtnUnlock;
	/**
	 * Selects how seekTo reaches the player: SEEK_TIME, the default 1, uses the one-argument seek;
	 * any other value uses the three-argument seek with zero bounds.
	 */
	private int NavigationValue = 1;
	/**
	 * True while the user drags the main seek bar; isShowPopupView counts it, so isPossibleHideUI
	 * reports false during a drag.
	 */
	private boolean isSeekBarTracking = false; 	

	
	
	
	
	public int getNavigationValue() {
		return NavigationValue;
	}

	public void setNavigationValue(int navigationValue) {
		NavigationValue = navigationValue;
	}
	
	private View mPlaybackLayout;
	private View mLockUILayout;
	private View mUnlockUILayout;
	private View mRepeatLayout;
	private View mAddBookMark;
	private View mActionDisplayView;
	private View mActionLockDisplayView;
	private View mBookMarkView;
	private View mSubSettingView;
	
	private AquaNMediaPlayerListView mMediaPlayListView;
	private View mTopLayout;
	private AquaNBookMarkListView mBookMarkListView;
	public static final int SCREEN_ORIENTATION_SENSOR = 0;  
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 1;  
	public static final int SCREEN_ORIENTATION_SENSOR_PORTRAIT = 2; 
	
	private int config_screen_orientation;
	/**
	 * Layout inflated by init; -1 means choose the landscape or portrait layout from the current
	 * orientation. The orientation switches set it explicitly before calling init again.
	 */
	private int mLayoutId = -1;

	private int mLayoutId_port = -1;
	
	private AquaNSubtitleListView mSubtitleListView = null;
	
	private View mBtnBookMark;
	private View mBtnPlayList;
	private View mBtnMediaListRepeat;
	protected ABRepeatControl mABRepeatControl;
	private View mBtnABRepeat;


	private View mBtnToggle;
	private View mBtnSpeed;
	private View mBtnSubtitle;
	
	private View mBtnPopup;
	private TextView mTxtSpeed;
	private View mNormalProgressBand;
	
	
	private View mTextLockUI;
	
	private View mBtnPlaybackRatePlus;
	private View mBtnPlaybackRateMinus;

	
	
	private View mBtnBackward;
	private View mTextClose;
	private View mBtnLockOrientation;
	private View mBtnForward;
	private View seekFfEffectView;
	private View seekRevEffectView;
	private View mSpeedView;
	/**
	 * Records whether playback was running when a seek-bar drag began, so onStopTrackingTouch
	 * resumes playback only in that case.
	 */
	private boolean mProgressPlayerPlaying;
	/**
	 * Button highlighted by the current message and, below, the info view showing it; the hide
	 * handler and HideMessageDisplay deselect and clear both.
	 */
	private View ActionButton;
	private int ActionMode = 1;
	private View ActionDisplayView;
	public static final int BLOCK_ACTION = 0;
	public static final int REMOVE_ACTION = 1;
	/**
	 * Receives the delayed message that hides the info view, and also runs the delayed runnables
	 * that hide the seek effect views and restore the AB repeat band.
	 */
	private Handler mViewHideHandler;
	private OnBookMarkListener mOnBookMarkListener;
	private OnCloseListener mOnCloseListener;
	private OnPopupStartListener mOnPopupStartListener;
	/**
	 * Last bookmark list reported by the list view; kept here so init can pass it to the freshly
	 * inflated list after a rotation.
	 */
	private ArrayList<Double> bookmarkArray = null;
	private Map<Double, AdminBookMark> bookmarktitleArray = null;
	private AquaNVideoView mVideoView;
	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
	/**
	 * Last mode passed to onScalingModeChanged, -1 until one arrives; RestoreViewState uses it to
	 * redraw the toggle icon after a relayout.
	 */
	private int CurrentScailingMode = -1;
	/**
	 * These two flags survive a relayout and drive RestoreViewState; CurrentABRepeatState is also
	 * what getRepeatMode returns.
	 */
	boolean CurrentMediaRepeatState = false;
	boolean CurrentABRepeatState = false;
	/**
	 * AB repeat range bar on the same 0–1000 scale as the main seek bar: its min and max thumbs
	 * mark A and B and its progress thumb follows playback.
	 */
	CrystalRangeSeekbar rangeSeekbar = null;
	/**
	 * Overlay holding the two time labels, shown while a range-bar thumb is being dragged.
	 */
	View RepeatSeek = null;
	TextView tvRepeatSeekProgress = null;
	TextView tvRepeatSeekMove = null;
	
	/**
	 * Value of the touched thumb when the drag began, the origin for the signed offset label;
	 * SelectRepeateSeek holds which thumb was touched, as a REPEATE_THUMB value.
	 */
	Number RepeateSeekStartvalue;
	int SelectRepeateSeek;
	
	double finalStart = 0;
	double finalEnd = 0;
	/**
	 * When true, the speed button is ignored below API level 24.
	 */
	boolean isHwPlayer = true;
	
	public void onVideoDecoderChanged(AquaNVideoView v, boolean isHwDecoder) {
		Log.i(TAG, "onVideoDecoderChanged="+isHwDecoder);
	}

	public void setNativePlayer(boolean enablehwPlayer){
		isHwPlayer = enablehwPlayer;
	}
	
	private boolean isDisablePopup = false;
	public boolean isDisablePopup() {
		return isDisablePopup;
	}
	public void setDisablePopup(boolean disablePopup) {
		isDisablePopup = disablePopup;
	}


	private boolean isDisableSpeed = false;
	public boolean isDisableSpeed() {
		return isDisableSpeed;
	}
	public void setDisableSpeed(boolean disableSpeed) {
		isDisableSpeed = disableSpeed;
	}
	
	
	private boolean isDisableBookMark = false;
	public boolean isDisableBookMark() {
		return isDisableBookMark;
	}
	/**
	 * Passing true clears isDisableBookMark and passing false sets it, so the argument reads as
	 * "bookmarks enabled".
	 */
	public void setDisableBookMark(boolean enableBookMark) {
		if(enableBookMark){
			isDisableBookMark = false;
		}else{
			isDisableBookMark = true;
		}
	}

	/**
	 * Checked only when a seek-bar drag ends, where false shows the seek-disabled message.
	 */
	private boolean isSeekable = true;
	public boolean isSeekable() {
		return isSeekable;
	}
	public void setSeekable(boolean seekable) {
		this.isSeekable = seekable;
	}

	/**
	 * Title last given to setTitle; RestoreViewState writes it back into the new title label after
	 * a relayout.
	 */
	private String mPlayerTitle = "";
	private double StartSectionTime = 0.0;
	private double EndSectionTime = 0.0;
	/**
	 * When set, the play button starts playback only if checkOnline returns true.
	 */
	private ICheckOnlineNetworks onlinechecker = null;
	void test1234(){
		new Thread(new Runnable() {
	        public void run() {
				try {
						URL url = new URL("http://127.0.0.1:14999/cddr_dnp/engmedia/MediaDRM11.mp4?aaaa=bbb");
						HttpURLConnection httpURLConnection = CDNDownloadSDK.getHttpSetURLConnection(url);
						httpURLConnection.setConnectTimeout(5000);
						int responseCode = httpURLConnection.getResponseCode();
						String responseMessage = httpURLConnection.getResponseMessage();
						Logger.i("sendLMSRequestStream " + "RESPONSECODE : [ " +responseCode+ " ]" );
						Logger.i("sendLMSRequestStream " + "message : [ " +responseMessage + " ]" );
						httpURLConnection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	    }).start();
	};

	
	
	
	private OnQualityListener mOnQualityListener;
	
	/**
	 * Called when the user picks a different quality entry, with the remembered play item and the
	 * chosen index.
	 */
	public interface  OnQualityListener{
		public void onQualitySelected(AquaNVideoPlayListItem playItem, int playIndex);
	}
	

	
	/**
	 * Row text view cached in each row's tag so a recycled row needs no findViewById.
	 */
	class ViewHolder {
	    public TextView cText = null;
	}
	
	
	/**
	 * Spinner adapter over the titles of one play item's quality entries; the closed spinner and
	 * its drop-down both render the same row layout through getCustomView.
	 */
	class QualityRowAdapter extends BaseAdapter  {
		  private ViewHolder viewHolder = null;
		  private LayoutInflater inflater = null;
		  private ArrayList<String> sArrayList = new ArrayList<String>();
		  private ArrayList<AquaNVideoQualityListItem> qualitylist = null;
		  
		  public QualityRowAdapter(Context context,
				   ArrayList<AquaNVideoQualityListItem> qualitylist)
		  {
			  inflater = LayoutInflater.from(context);
			  this.qualitylist = qualitylist;
			  // Titles are copied once here, so later changes to the passed list do not change the
			  // count or the rows.
			  getQulityItmeText();
		  }
		  
		  private void getQulityItmeText(){
			  for(AquaNVideoQualityListItem item:qualitylist){
				  sArrayList.add(item.getUrlTitle());
			  }
		  }

		  @Override
		  public int getCount() {
		   return sArrayList.size();
		  }

		  /**
		   * Items and ids are not exposed; the spinner listener works from the position alone.
		   */
		  @Override
		  public Object getItem(int position) {
		   return null;
		  }

		  @Override
		  public long getItemId(int position) {
		   return 0;
		  }
		  
	      
		  @Override
		  public View getDropDownView(int position, @Nullable  View convertView, @NonNull  ViewGroup parent) {
		      return getCustomView(position, convertView, parent);
		  }
		  
		  @NonNull
		  @Override
		  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			  return getCustomView(position, convertView, parent);
		  }
		  
		  /**
		   * Inflates a row only when no recycled view is offered, otherwise reuses the holder from
		   * its tag, then sets the title at position.
		   */
		  public View getCustomView(int position, View convertView,
		    ViewGroup parent) {
		   if (convertView == null) {
		    viewHolder = new ViewHolder();
		    convertView = inflater.inflate(R.layout.aquan_quality_list_row, null);
		    viewHolder.cText = (TextView)convertView.findViewById(R.id.quality_value);
		    convertView.setTag(viewHolder);
		   }
		   else {
		    viewHolder = (ViewHolder) convertView.getTag();
		   }
		   viewHolder.cText.setText(sArrayList.get(position));
		   return convertView;
		  }
	}
	
	
	
	class QualityAdapter extends BaseAdapter  {
	  private ViewHolder viewHolder = null;
	  private LayoutInflater inflater = null;
	  private ArrayList<String> sArrayList = new ArrayList<String>();

	  public QualityAdapter(Context context,
			   ArrayList<String> arrayList) 
	  {
	   inflater = LayoutInflater.from(context);    
	   sArrayList = arrayList;
	  }

	  @Override
	  public int getCount() {
	   return sArrayList.size();
	  }

	  @Override
	  public Object getItem(int position) {
	   return null;
	  }

	  @Override
	  public long getItemId(int position) {
	   return 0;
	  }
	  
      
	  @Override
	  public View getDropDownView(int position, @Nullable  View convertView, @NonNull  ViewGroup parent) {
	      return getCustomView(position, convertView, parent);
	  }
	  
	  @NonNull
	  @Override
	  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		  return getCustomView(position, convertView, parent);
	  }
	  
	  public View getCustomView(int position, View convertView,
	    ViewGroup parent) {
	   if (convertView == null) {
	    viewHolder = new ViewHolder();
	    convertView = inflater.inflate(R.layout.aquan_quality_list_row, null);
	    viewHolder.cText = (TextView)convertView.findViewById(R.id.quality_value);
	    convertView.setTag(viewHolder);
	   }
	   else {
	    viewHolder = (ViewHolder) convertView.getTag();
	   }
	   viewHolder.cText.setText(sArrayList.get(position));
	
	   return convertView;
	  }
	}

	
	/**
	 * Quality selector state: qulitySelectIndex is the last index applied or picked, and the
	 * spinner listener compares against it to skip repeated callbacks.
	 */
	View qualityview = null;
	CustomFontTextView qulityTxtValue = null;
	boolean isEnableQuality = false;
	int qulitySelectIndex = 0;
	ArrayList<String> qualityValueList = null;
	PopupWindow qualityPopup = null;
	ListView qualityListView = null;
	QualityRowAdapter qualityListViewAdapter = null;
	View qualityIcon = null;
	
	Spinner qualityspinner;
	public void setOnQualityListener(OnQualityListener onQualityListener) {
		this.mOnQualityListener = onQualityListener;
	}
	
	

	
	/**
	 * Runs when a range-bar thumb is released. While AB repeat is on and a player is set, it
	 * converts both thumbs from the 0–1000 scale to milliseconds and stores them as A and B.
	 */
	OnRangeSeekbarFinalValueListener mOnRangeSeekbarFinalValueListener = new OnRangeSeekbarFinalValueListener() {
		  @Override
		  public void finalValue(Number minValue, Number maxValue) {
			   Log.i( TAG, "valueChanged minValue=" + minValue);
			   Log.i( TAG, "valueChanged maxValue=" + maxValue);
			   // The drag is over: hide the time overlay and restore the play buttons that
			   // TouchThumb hid.
			   RepeatSeek.setVisibility(View.GONE);
			   ShowPlayBand(true);
			   
			   
			   
			   
				Log.i( TAG, "OnRangeSeekbarFinalValueListener getRepeatMode=" + getRepeatMode());
				if(getRepeatMode()){
					if(mPlayer!=null){
						
						Log.i( TAG, "OnRangeSeekbarFinalValueListener getDuration called");
						// Example: thumb 250 on a 120000 ms duration gives 30000 ms.
						double minTime = minValue.doubleValue() * (double)(mPlayer.getDuration())/(double)1000;
						double maxTime = maxValue.doubleValue() * (double)(mPlayer.getDuration())/(double)1000;
						Log.i( TAG, "valueChanged getDuration=" +mPlayer.getDuration());
						Log.i( TAG, "valueChanged maxTime=" + maxTime);
					    String min = timeToString(minTime);
					    String max = timeToString(maxTime);
					    Log.i( TAG, "AB  to Stringe min=" + min);
					    Log.i( TAG, "AB to Stringe max=" + max);
	
					    	if(mABRepeatControl!=null){
					    		
					    		// Jumps to A only when A now lies at or after the current
					    		// position; moving A earlier leaves playback where it is.
					    		if(minTime >=(double)mPlayer.getCurrentPosition())
					    			seekTo(minTime);
					    		mABRepeatControl.setABRepeatStartPosition(minTime);
								// A B thumb at 1000 equals the duration exactly; B is then pulled
								// back 1000 ms, e.g. 119000 of 120000, and the lock bar mark is
								// not changed in that case.
								if (mPlayer.getDuration()==maxTime)
									mABRepeatControl.setABRepeatEndPostion(maxTime-1000);
								else{
								mABRepeatControl.setABRepeatEndPostion(maxTime);
								if (mSeekBarLockUI!=null)
									mSeekBarLockUI.setSecondaryProgress((int) (((double)maxTime/(double)mPlayer.getDuration())*mSeekBar.getMax()));
								}
					    	}
					}
				}			   
				
		  }
	};  
 

	/**
	 * Takes focus so key events, back included, reach onKeyDown, then builds the layout for the
	 * current orientation.
	 */
	public AquaNMediaController(Context context) {
		super(context);
		setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus(); 
		init(false);
		
		Logger.d("AquaNMediaController 1");
	}
	
	/**
	 * Stores layoutId so init inflates it instead of choosing by orientation, unless it is -1.
	 */
	public AquaNMediaController(Context context, int layoutId, int layoutId_port)
	{
		super(context);

		mLayoutId = layoutId;
		mLayoutId_port = layoutId_port;
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		init(false);
        
		Logger.d("AquaNMediaController 2");
	}
	public AquaNMediaController(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		init(false);
        
        
		Logger.d("AquaNMediaController 3");
	}
	
	
	private View getBtnMediaListRepeat()
	{
		return mBtnMediaListRepeat;
	}
	
	private View getBtnMediaPlayList()
	{
		return mBtnPlayList;
	}
	
	/**
	 * Inflates the control layout into this view and wires each control it finds. Any lookup can
	 * return null because the layouts need not contain the same views, so each use is guarded.
	 * isReLayout is true after removeAllViews during a rotation: list-repeat state is then kept
	 * and RestoreViewState runs at the end.
	 */
	private void init(boolean isReLayout)
	{
		
		LayoutInflater inflate = LayoutInflater.from(getContext());
		
			if (mLayoutId==-1){
				// Orientation values 0 and 8 load the landscape layout, 1 and 9 the portrait one,
				// anything else landscape; CurrentLayoutMode records the choice for
				// setLayoutChange.
				int currentOr = AquaNUtil.getScreenOrientation(getContext());
				switch(currentOr){
					case 0:case 8:
						inflate.inflate(R.layout.aquan_media_controller, this);
						CurrentLayoutMode=0;
						break;
					case 1:case 9:
						inflate.inflate(R.layout.aquan_media_controller_port, this);
						CurrentLayoutMode=1;// 세로화면 
						break;
					default:
						inflate.inflate(R.layout.aquan_media_controller, this);
						CurrentLayoutMode=0; //일단가로화면...
						break;
				}	
			
			}else{
				inflate.inflate(mLayoutId, this);
			}
		// A new handler on every init; timer ticks post through whichever handler is current when
		// they fire.
		mHandler = new Handler();

		mSeekBarLockUI = (SeekBar) findViewById(R.id.AQUAN_TAG_LOCK_UI_SEEK_BAR);


		mBtnUnlock = findViewById(R.id.AQUAN_TAG_BTN_UNLOCK);
		
		
		mTopLayout = findViewById(R.id.AQUAN_TAG_TOP_BAR_LAYOUT);
		
		mTextClose = findViewById(R.id.AQUAN_TAG_BTN_CLOSE);
		
		
		mTextFileName = (TextView) findViewById(R.id.AQUAN_TAG_TEXT_FILE_NAME);
		
		
		
		
		
		mBtnLockOrientation = findViewById(R.id.AQUAN_TAG_SCREEN_ROTATION);
		
		
		mBtnBackward = findViewById(R.id.AQUAN_TAG_BTN_BACKWARD);
		
		mButtonPlay = findViewById(R.id.AQUAN_TAG_BTN_PLAY);
		
		
		mBtnForward = findViewById(R.id.AQUAN_TAG_BTN_FORWARD);
		
		
		mTextCurTime = (TextView) findViewById(R.id.AQUAN_TAG_TEXT_CUR_TIME);
		
		

		mTextTotalTime = (TextView) findViewById(R.id.AQUAN_TAG_TEXT_TOTAL_TIME);
		
		
		
		mSeekBar = (SeekBar) findViewById(R.id.AQUAN_TAG_SEEK_BAR);
		
		
		mBtnBookMark = findViewById(R.id.AQUAN_TAG_BTN_BOOKMARK);
		mBtnPlayList = findViewById(R.id.AQUAN_TAG_BTN_PLAY_LIST);
		mBtnMediaListRepeat = findViewById(R.id.AQUAN_TAG_BTN_MEDIA_LIST_REPEAT);
		mBtnABRepeat = findViewById(R.id.AQUAN_TAG_BTN_ABREPEAT);
		mBtnToggle = findViewById(R.id.AQUAN_TAG_BTN_TOGGLE);
		mBtnSpeed = findViewById(R.id.AQUAN_TAG_BTN_SPEED);
		mTxtSpeed = (TextView) findViewById(R.id.AQUAN_TAG_TXT_SPEED);
		mBtnSubtitle = findViewById(R.id.AQUAN_TAG_BTN_SUBTITLE);
		
		mBtnPopup = findViewById(R.id.AQUAN_TAG_BTN_POPUP);
		mTextLockUI = findViewById(R.id.AQUAN_TAG_BTN_LOCK_UI);
		
		// Only on first construction; a relayout keeps the user's list-repeat choice, which
		// RestoreViewState re-applies to the new button.
		if (!isReLayout)
		{
			setMediaListRepeat(false);
		}
		
		mSpeedView =findViewById(R.id.AQUA_TAG_SPEEDVIEW);
		mActionDisplayView = findViewById(R.id.AQUA_TAG_INFOVIEW);
		mActionLockDisplayView = findViewById(R.id.AQUA_TAG_INFOVIEW_LOCK);
		mBookMarkView = findViewById(R.id.AQUA_TAG_BOOKMARKVIEW);
		
		mSubSettingView = findViewById(R.id.AQUA_TAG_SUBTITLESETTINGVIEW);
		if(mSubSettingView!=null){
			mSubtitleListView = (AquaNSubtitleListView) findViewById(R.id.AQUA_TAG_SUBTITLESETTING_LIST);
		}
		
		mBtnPlaybackRatePlus = findViewById(R.id.AQUAN_TAG_BTN_PLAYBACKRATE_PLUS);
		mBtnPlaybackRateMinus = findViewById(R.id.AQUAN_TAG_BTN_PLAYBACKRATE_MINUS);
		mTextPlaybackRate = (TextView)findViewById(R.id.AQUAN_TAG_TEXT_PLAYBACKRATE);
		mPlaybackLayout = findViewById(R.id.AQUAN_TAG_PLAYBACKRATE_LAYOUT);
		mLockUILayout  = findViewById(R.id.AQUAN_TAG_LOCK_UI_LAYOUT);
		mUnlockUILayout = findViewById(R.id.AQUAN_TAG_UNLOCK_UI_LAYOUT);
		mAddBookMark = findViewById(R.id.AQUA_TAG_BTN_ADD_BOOKMARK);

		// Both seek effect views start hidden; a back or forward tap shows one of them for a
		// second.
		seekFfEffectView = findViewById(R.id.AQUAN_SEEK_FF_EFFECT);
		
		if (seekFfEffectView!=null)
			seekFfEffectView.setVisibility(View.INVISIBLE);
		
		seekRevEffectView = findViewById(R.id.AQUAN_SEEK_REV_EFFECT);
		
		
		if (seekRevEffectView!=null)
			seekRevEffectView.setVisibility(View.INVISIBLE);
		
		if(mLockUILayout!=null)
			mLockUILayout.setVisibility(View.GONE);
		

		mMediaPlayListView = (AquaNMediaPlayerListView) findViewById(R.id.AQUAN_TAG_MEDIA_PLAYER_PLAY_LIST);
		
		
		mBookMarkListView = (AquaNBookMarkListView) findViewById(R.id.AQUA_TAG_BOOKMARK_LIST_VIEW);

		// All floating panels start hidden.
		showLayout(null);

		
		
		if (mMediaPlayListView!=null)
		{
			
			// Picking another playlist entry first closes AB repeat so no repeat range carries
			// over, then plays the entry and closes the panel.
			mMediaPlayListView.setOnMediaItemChangeListener(new AquaNMediaPlayerListView.OnMediaItemChangeListener() {
				public void onItemChange(AquaNVideoPlayListItem playItem) {
					setRepeatMode(com.ixlefen.media.widget.AquaNMediaController.REPEAT_MODE_CLOSE);
					mPlayer.playMediaPlayItem(playItem);
					hidePopupView();
				}
			});
		}
		
		if (mBookMarkListView != null)
		{
			// Gives the bookmarks kept from the previous layout to the new list, so a rotation
			// does not empty it.
			if (bookmarkArray!=null)
				mBookMarkListView.setBookMarkList(bookmarktitleArray,bookmarkArray);
			mBookMarkListView.setOnMediaItemChangeListener(new AquaNBookMarkListView.OnBookMarkItemChangeListener() {

				@Override
				public void onItemChange(String title, Double position) {
					if (mPlayer != null)
					seekTo(position);
				}
			});
			// Keeps each change so the next init can restore it, then forwards it to the outside
			// bookmark listener.
			mBookMarkListView.setOnBookMarkArrayChangeListener(new AquaNBookMarkListView.OnBookMarkArrayChangeListener() {

				@Override
				public void onChange(
						Map<Double, AdminBookMark> changeArray,
						ArrayList<Double> bookmarkArray) {
					AquaNMediaController.this.bookmarkArray = bookmarkArray;
					AquaNMediaController.this.bookmarktitleArray = changeArray;
					if (mOnBookMarkListener!=null)
						mOnBookMarkListener.onChanged(changeArray, bookmarkArray);
				}
			});
		}
		
		
		if (isShowRateSettingView())
			setShowPlaybackRateSettingView(true);
		else
			setShowPlaybackRateSettingView(false);
		
		
		
		// The subtitle button shows only when the current video reports at least one subtitle
		// track; INVISIBLE keeps its place in the bar.
		if (mBtnSubtitle!=null)
		{	if(mSubtitleListView!=null){
				setSubtitleData(mVideoView);
				if (mSubtitleListView.getSubtitleCount()>0)
					mBtnSubtitle.setVisibility(View.VISIBLE);
				else
					mBtnSubtitle.setVisibility(View.INVISIBLE);
			}
			mBtnSubtitle.setOnClickListener(this);
		}
		
		if (mBtnPopup!=null)
			mBtnPopup.setOnClickListener(this);
		
		if (mBtnSpeed!=null)
			mBtnSpeed.setOnClickListener(this);
		
		if (mBtnABRepeat!=null)
			mBtnABRepeat.setOnClickListener(this);
		
		
		
		if (mBtnBookMark!=null)
			mBtnBookMark.setOnClickListener(this);
		
		
		View btnPlay2 = findViewById(R.id.AQUAN_TAG_BTN_PLAY2);
		if (btnPlay2!=null)
			btnPlay2.setOnClickListener(this);
		
		if (mButtonPlay!=null)
			mButtonPlay.setOnClickListener(this);

		if (mTextLockUI!=null)
			mTextLockUI.setOnClickListener(this);
		
		
		if (mBtnPlayList!=null)
			mBtnPlayList.setOnClickListener(this);
		
		if (mTextClose!=null)
			mTextClose.setOnClickListener(this);

		
		if (mBtnMediaListRepeat!=null)
			mBtnMediaListRepeat.setOnClickListener(this);
		
		
		if (mBtnForward!=null)
			mBtnForward.setOnClickListener(this);
		
		if (mBtnBackward!=null)
			mBtnBackward.setOnClickListener(this);

		
		if (mBtnLockOrientation!=null)
			mBtnLockOrientation.setOnClickListener(this);
		
		if (mBtnToggle!=null)
			mBtnToggle.setOnClickListener(this);
		if (mBtnUnlock!=null)
			mBtnUnlock.setOnClickListener(this);
		
		
		if (mSeekBar!=null)
		{
			// Both seek bars use a 0–1000 scale; setCurrentTime maps a position to it as pos /
			// duration * 1000.
			mSeekBar.setMax(1000);
			mSeekBar.setOnSeekBarChangeListener(this);
		}
		
		
		if(mSeekBarLockUI!=null){
			mSeekBarLockUI.setMax(1000);
			// the lock-screen seek bar only displays progress and swallows all touches
			mSeekBarLockUI.setOnTouchListener(new OnTouchListener(){
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	        		return true;
	            }
	        });
		}
		
		if(mAddBookMark!=null)
			mAddBookMark.setOnClickListener(this);
		
		if (mTextPlaybackRate!=null)
			mTextPlaybackRate.setOnClickListener(this);
		
		if (mBtnPlaybackRatePlus!=null)
			mBtnPlaybackRatePlus.setOnClickListener(this);
		
		if (mBtnPlaybackRateMinus!=null)
			mBtnPlaybackRateMinus.setOnClickListener(this);
				
		// The skip-length labels show whole seconds and also act as back and forward buttons in
		// onClick.
		TextView textView = (TextView)findViewById(R.id.AQUAN_SEEK_REV_TERM);
		if (textView!=null)
		{
			textView.setText(Integer.toString(getBackFoward()/1000));
			textView.setClickable(true);
			textView.setOnClickListener(this);		
		}
		
		textView = (TextView)findViewById(R.id.AQUAN_SEEK_FF_TERM);
		if (textView!=null)
		{
			textView.setText(Integer.toString(getFastFoward()/1000));
			textView.setClickable(true);
			textView.setOnClickListener(this);
		}
		
		// Controls start disabled until onInfo reports the media opened or playing; the rotation
		// paths enable them again themselves.
		setEnabled(false);
		
		ActionButton = null;
		ActionMode = REMOVE_ACTION; 
		
		ActionDisplayView = null;
		
		// Handles the message that ShowMessageDisplay queues one second ahead: deselects the
		// button behind the message, hides the message view and brings back the play buttons.
		// Returning false only passes the message on to the handler's own empty handleMessage.
		mViewHideHandler = new Handler(new Handler.Callback() {
			 @Override
			 public boolean handleMessage(Message msg) {
				 Log.i(TAG, "mViewHideHandler handleMessage");
				 if (ActionButton!=null)
				 {
					 ActionButton.setSelected(false);
					 ActionButton= null;	
				 }
				 if (ActionDisplayView!=null)
				 {
					 ActionDisplayView.setVisibility(View.GONE);
					 ActionDisplayView=null;
				 }
				 ShowPlayBand(true);
				return false;
			}
		});
		RepeatSeek = findViewById(R.id.AQUAN_REPEATE_SEEK);
		if (RepeatSeek!=null)
			RepeatSeek.setVisibility(View.GONE);
		
		mNormalProgressBand = findViewById(R.id.AQUAN_BOTTOM_PROGRESS_BAND);
		
		mRepeatLayout = findViewById(R.id.AQUAN_BOTTOM_REPEATE_PROGRESS_BAND);
		
		if (mRepeatLayout!=null)
			mRepeatLayout.setVisibility(View.GONE);

		
		tvRepeatSeekProgress = (TextView) findViewById(R.id.AQUAN_REPEATE_SEEK_PROGRESS);
		
		tvRepeatSeekMove =  (TextView) findViewById(R.id.AQUAN_REPEATE_SEEK_MOVE);
		
		rangeSeekbar = (CrystalRangeSeekbar) findViewById(R.id.rangeSeekbar8);
		
		// Configures the new range bar and installs its listeners for this layout.
		setRepeateProgressBar();
		
		
		// Runs after the range bar is configured, so the restored AB repeat band attaches its
		// listener to the new bar.
		if(isReLayout){
			RestoreViewState();
		}
		
		
		if (mBookMarkListView!=null && mOnBookMarkListener!=null)
			mBookMarkListView.setOnBookMarkListener(mOnBookMarkListener);
		
		// 268435458: media opened
		if(mVideoView!=null && mPlayer!=null){
			// The speed label is filled only when the video view is in the opened state, the code
			// marked on the comment above.
			if(mVideoView.getOpenState()==268435458){
				if(mTxtSpeed!=null){
					
					mTxtSpeed.setText(String.format("%.1fx",mPlayer.getPlaybackRate()));
				}
			}
		}
		// Sets quality selector visibility for the new layout from the remembered play item.
		setQualityspinner();
	}
	
	/**
	 * Resets the range bar to 0–1000 with the thumbs at min and max on that scale; used when AB
	 * repeat opens. The bar height here is a fixed 40 dp, while setRepeateProgressBar takes a
	 * dimension resource.
	 */
	void initRepeateProgress(float min,float max){
		Log.i(TAG, "initRepeateProgress min="+min+"     max="+max);
		rangeSeekbar.setBarColor(getResources().getColor(R.color.tealish_20))
				.setBarHighlightColor(getResources().getColor(R.color.repeate_seek_hightcolor))
				.setMinValue(0)
				.setMaxValue(1000)
				.setMinStartValue(min)
				.setMaxStartValue(max)
				.setBarHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()))
				.setLeftThumbDrawable(R.drawable.start_progress_bar_off)
				.setLeftThumbHighlightDrawable(R.drawable.start_progress_bar_on)
				.setRightThumbDrawable(R.drawable.end_progress_bar_off)
				.setRightThumbHighlightDrawable(R.drawable.end_progress_bar_on)
				.setProgressThumbColor(getResources().getColor((R.color.repeate_seek_thumb)))
				.setDataType(2)
				.apply();
	}
	
	
	/**
	 * Configures the range bar with full-range thumbs and installs its progress, range and
	 * thumb-touch listeners. Called from every init, so the bar of a newly inflated layout gets
	 * the same behaviour.
	 */
	public void setRepeateProgressBar(){
		
		int repeateprogressHeight = getResources().getDimensionPixelSize(R.dimen.aquan_media_cotroller_repeat_seekbar_height);
		
		Log.i( TAG, "setRepeateProgressBar height="+repeateprogressHeight);
		if(rangeSeekbar==null)
			return;
		
		rangeSeekbar.setBarColor(getResources().getColor(R.color.tealish_20))
				.setBarHighlightColor(getResources().getColor(R.color.repeate_seek_hightcolor))
				.setMinValue(0)
				.setMaxValue(1000)
				.setMinStartValue(0)
				.setMaxStartValue(1000)
				.setBarHeight(repeateprogressHeight)
				.setLeftThumbDrawable(R.drawable.start_progress_bar_off)
				.setLeftThumbHighlightDrawable(R.drawable.start_progress_bar_on)
				.setRightThumbDrawable(R.drawable.end_progress_bar_off)
				.setRightThumbHighlightDrawable(R.drawable.end_progress_bar_on)
				.setProgressThumbColor(getResources().getColor(R.color.repeate_seek_thumb))
				.setDataType(2)
				.apply();
		
		// If AB repeat is on, places the thumbs at the stored A and B: A 30000 and B 90000 of
		// 120000 become 250 and 750.
		if (getRepeatMode()){
			if(mABRepeatControl!=null && mPlayer!=null){
				if(rangeSeekbar.getOnRangeSeekbarFinalValueListener()==null){
					rangeSeekbar.setOnRangeSeekbarFinalValueListener(mOnRangeSeekbarFinalValueListener);
		
					double start = mABRepeatControl.getABRepeatStartPosition();
					double end = mABRepeatControl.getABRepeatEndPosition();
					rangeSeekbar.setMaxStartValue((float) (end/mPlayer.getDuration())*1000);
					rangeSeekbar.setMinStartValue((float) (start/mPlayer.getDuration())*1000);
				}
			}
			rangeSeekbar.apply();
		}
		
		// Progress-thumb drag: shows the time under the thumb and its signed offset from where the
		// drag began, and reports a progress change to the outside listener using the main seek
		// bar's current values.
		rangeSeekbar.setOnProgressChanged(new OnProgressChanged() {

			@Override
			public void onProgress(double progess) {
				Log.i( TAG, "onProgress progress="+progess);
				Log.i( TAG, "onProgress start progress="+RepeateSeekStartvalue);
				// Example: a drag from 200 to 300 on 120000 ms gives a start of 24000 and a
				// current of 36000, so the offset label is formatted from 12000 ms.
				double start = RepeateSeekStartvalue.doubleValue() * (double)(mPlayer.getDuration()) / (double)1000;
				double current = (double)progess * (double)(mPlayer.getDuration()) / (double)1000;
				double sec = progess * (double)(mPlayer.getDuration()) / (double)1000;
					
				String sStart = AquaNUtil.timeToString(start);
				String sCurrent = AquaNUtil.timeToStringSign(current-start);
				String sec_str = AquaNUtil.timeToString(sec);	
				hidePopupView();
				
	
				tvRepeatSeekProgress.setText(sec_str);			
				tvRepeatSeekMove.setText(sCurrent);
				
				rangeSeekbar.setProgressInternal(progess);
				
				if (mOnSeekBarChangeListener!=null)
					mOnSeekBarChangeListener.onProgressChanged(mSeekBar, mSeekBar.getProgress(), false);
		  }
			
		  @Override
		  public void onProgressStop(double progress) {
		      Log.i( TAG, "onProgress onProgressStop="+progress);
		      
			  double sec = progress * (double)(mPlayer.getDuration()) / (double)1000;
			  seekTo(sec);
			  RepeatSeek.setVisibility(View.GONE);
			  ShowPlayBand(true);
			  
			  if (mOnSeekBarChangeListener!=null)
					mOnSeekBarChangeListener.onStopTrackingTouch(mSeekBar);				
		  }
		  
		});
		
		rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
		  @Override
		  public void valueChanged(Number minValue, Number maxValue) {
			Log.i( TAG, "valueChanged minValue="+minValue);
			Log.i( TAG, "valueChanged maxValue="+maxValue);

			Log.i( TAG, "RepeatSeek getVisibility111="+RepeatSeek.getVisibility());
			// Acts only while the overlay that TouchThumb showed is visible, i.e. during a thumb
			// drag.
			if(RepeatSeek.getVisibility()==View.VISIBLE){

				double start = RepeateSeekStartvalue.doubleValue();
				Log.i( TAG, "TouchThumb start="+start);
				double thumbValue = 0;
				// Only the min and max thumbs are labelled here; progress-thumb drags are labelled
				// in onProgress.
				if(SelectRepeateSeek==0){
					thumbValue = minValue.doubleValue();
					Log.i( TAG, "TouchThumb thumbValue="+minValue+"       REPEATE_THUMB_MIN");
				}else if(SelectRepeateSeek==1){
					thumbValue = maxValue.doubleValue();
					Log.i( TAG, "TouchThumb thumbValue="+maxValue+"       REPEATE_THUMB_MAX");
				}
				int mode = SelectRepeateSeek;
				
				Log.i( TAG, "OnRangeSeekbarChangeListener getDuration called");
				double startTime = start * (double)(mPlayer.getDuration())/(double)1000;
				double current = thumbValue * (double)(mPlayer.getDuration())/(double)1000;
				
				String sec_str = AquaNUtil.timeToString(current);
				String sCurrent = AquaNUtil.timeToStringSign(current-startTime);
				
				hidePopupView();
				tvRepeatSeekProgress.setText(sec_str);			

				tvRepeatSeekMove.setText(sCurrent);
			}
		  }

		  
		});
		// Leaves the bar without a final-value listener; showRepeatUI attaches it when the AB
		// repeat band is shown and hideRepeatUI removes it.
		rangeSeekbar.setOnRangeSeekbarFinalValueListener(null);
		
		// Touching a thumb records which one (0 min, 1 max, 2 progress) and its value, shows the
		// time overlay and hides the play buttons; touching the progress thumb also starts
		// tracking for the outside listener.
		rangeSeekbar.setOnSeekBarThumbTouchListener(new OnSeekBarThumbTouchListener() {
			@Override
			public void TouchThumb(int position,Number thumbValue) {
				if(position==0){
					SelectRepeateSeek = REPEATE_THUMB_MIN;
					Log.i( TAG, "TouchThumb thumbValue="+thumbValue+"       REPEATE_THUMB_MIN");
				}else if(position==1){
					SelectRepeateSeek = REPEATE_THUMB_MAX;
					Log.i( TAG, "TouchThumb thumbValue="+thumbValue+"       REPEATE_THUMB_MAX");
				}
				
				if(position==2){
					Log.i( TAG, "TouchThumb thumbValue="+thumbValue+"       REPEATE_THUMB_PROGRESS");
					SelectRepeateSeek = REPEATE_THUMB_PROGRESS;
					if (mOnSeekBarChangeListener!=null)
						mOnSeekBarChangeListener.onStartTrackingTouch(mSeekBar);
				}
				
				RepeateSeekStartvalue = thumbValue;
				RepeatSeek.setVisibility(View.VISIBLE);
				ShowPlayBand(false);
			}
		});
	}

	/**
	 * Thumb indices reported by the range bar's touch listener and stored in SelectRepeateSeek.
	 */
	public static final int REPEATE_THUMB_MIN = 0;
	public static final int REPEATE_THUMB_MAX = 1;
	public static final int REPEATE_THUMB_PROGRESS = 2;	

	/**
	 * Arguments to setRepeatMode, passed on unchanged to ABRepeatControl.setABRepeatMode.
	 */
	public static final int REPEAT_MODE_OPEN = 1;
	public static final int REPEAT_MODE_CLOSE = 2;
	
	/**
	 * Values for setNavigationValue; seekTo uses the one-argument player seek only for SEEK_TIME.
	 */
	public static final int SEEK_FRAME = 0;
	public static final int SEEK_TIME = 1;
	
	
	/**
	 * Re-applies state kept in fields to a freshly inflated layout: scaling icon, list-repeat
	 * selection, AB repeat band, repeat icon and title. It reads mPlayer's playlist, so a player
	 * must already be set.
	 */
	public void RestoreViewState(){
		if (CurrentScailingMode!=-1)
			setToggleImageButtonSet(CurrentScailingMode);
		
		if (CurrentMediaRepeatState && mBtnMediaListRepeat!=null)
			mBtnMediaListRepeat.setSelected(true);
		
		if (CurrentABRepeatState && mBtnABRepeat!=null){
			if(!mBtnABRepeat.isSelected())
				mBtnABRepeat.setSelected(true);
			// The AB repeat band is restored 200 ms later on the hide handler; showRepeatUI then
			// reattaches the final-value listener and derives A and B from the bar.
			mViewHideHandler.postDelayed(new Runnable() {
			    public void run() {
			    	showRepeatUI(true);
			    }
			}, 200);
		}
		
		// More than one playlist entry shows the list-repeat icon, otherwise the repeat-one icon;
		// onInfo applies the same rule when media opens.
		if (mBtnMediaListRepeat!=null && mPlayer.getMediaPlayerPlayList()!= null && mPlayer.getMediaPlayerPlayList().getCount()>1){
			ImageButton imageButton = (ImageButton)mBtnMediaListRepeat;
	    	imageButton.setImageResource(R.drawable.aquan_selector_media_button_repeate);
		}else if (mBtnMediaListRepeat!=null){
			ImageButton imageButton = (ImageButton)mBtnMediaListRepeat;
	    	imageButton.setImageResource(R.drawable.aquan_selector_media_button_repeate_one);
		}
		setTitle(getPlayerTitle());
	}
	
	/**
	 * Returns to the normal progress band, clears the B mark on the lock bar and detaches the
	 * final-value listener so releasing a thumb no longer changes A and B.
	 */
	private void hideRepeatUI(){
		if (mRepeatLayout!=null)
			mRepeatLayout.setVisibility(View.GONE);
		if (mNormalProgressBand!=null)
			mNormalProgressBand.setVisibility(View.VISIBLE);
		
		if(mSeekBarLockUI != null){
			mSeekBarLockUI.setSecondaryProgress(0);
		}
		
		if (rangeSeekbar!=null)
			rangeSeekbar.setOnRangeSeekbarFinalValueListener(null);
	}
	
	/**
	 * Swaps in the repeat band, fills the lock bar's secondary progress, attaches the final-value
	 * listener and stores the bar's current range in the AB control as A and B, with the same
	 * end-of-media rule as the final-value listener but without seeking.
	 */
	private void showRepeatUI(boolean bShow){
		Log.i( TAG, "showRepeatUI=="+bShow);
		if (mRepeatLayout!=null)
			mRepeatLayout.setVisibility(View.VISIBLE);
		if (mNormalProgressBand!=null)
			mNormalProgressBand.setVisibility(View.GONE);
	
		if(mSeekBarLockUI != null){
			// Full secondary progress stands until a B before the end is known; it is set lower
			// below in that case.
			mSeekBarLockUI.setSecondaryProgress(1000);
		}
		
		Log.i( TAG, "showRepeatUI=222222222="+bShow);

		if(mPlayer==null || rangeSeekbar==null){
			return;
		}
		rangeSeekbar.setOnRangeSeekbarFinalValueListener(mOnRangeSeekbarFinalValueListener);
		double maxValue = rangeSeekbar.getSelectedMaxValue().doubleValue();
		double minValue = rangeSeekbar.getSelectedMinValue().doubleValue();
	
		
		
	      
		double minTime = minValue * (double)(mPlayer.getDuration())/(double)1000;
		double maxTime = maxValue * (double)(mPlayer.getDuration())/(double)1000;
	   		    
	    String min = timeToString(minTime);
	    String max = timeToString(maxTime);
	    Log.i( TAG, "valueChanged getDuration=" +mPlayer.getDuration());
	    Log.i( TAG, "valueChanged maxTime=" + maxTime);
	    Log.i( TAG, "AB  to Stringe min=" + min);
	    Log.i( TAG, "AB to Stringe max=" + max);
	    	if(mABRepeatControl!=null){
		    	mABRepeatControl.setABRepeatStartPosition(minTime);
				if (mPlayer.getDuration()==maxTime)
					mABRepeatControl.setABRepeatEndPostion(maxTime-1000);
				else{
				mABRepeatControl.setABRepeatEndPostion(maxTime);
				if (mSeekBarLockUI!=null)
					mSeekBarLockUI.setSecondaryProgress((int) (((double)maxTime/(double)mPlayer.getDuration())*mSeekBar.getMax()));
				}
	    	}		
	}
	
	/**
	 * Hides the speed, info, bookmark and subtitle panels.
	 */
	private void showLayout(String layoutType)
	{
		mSpeedView =findViewById(R.id.AQUA_TAG_SPEEDVIEW);

		
		if(mSpeedView!=null)
				mSpeedView.setVisibility(View.GONE);
		
		if(mActionDisplayView!=null)
			mActionDisplayView.setVisibility(View.GONE);
		

		if(mBookMarkView!=null)
			mBookMarkView.setVisibility(View.GONE);
			

		if(mSubSettingView!=null)
			mSubSettingView.setVisibility(View.GONE);
	
	}

	/**
	 * Sends a seek to the player in the form chosen by NavigationValue; mPlayer must be set.
	 */
	public void seekTo(double position)
	{		
		if (getNavigationValue()==SEEK_TIME)
		{
			mPlayer.seekTo(position);
		}else{
			mPlayer.seekTo(position,0,0);	 
		}
		
	}
	
	public void setSectionTime(int StartSectionTime, int EndSectionTime){
		this.StartSectionTime = StartSectionTime;
		this.EndSectionTime = EndSectionTime;
	}
	

	/**
	 * Stores A in the control when there is one, then fires onSetRepeatStart.
	 */
	private void startRepeatMode(double position )
	{
		if (mABRepeatControl!=null)
			mABRepeatControl.setABRepeatStartPosition(position);
		
		if (mOnRepeatListener!=null)
			mOnRepeatListener.onSetRepeatStart();
	}

	
	
	/**
	 * Fires onSetRepeatEnd and marks position on the lock bar; setRepeatMode passes 0.0 when
	 * repeat closes, which clears that mark.
	 */
	private void setEndRepeatPosition(double position )
	{
		if (mOnRepeatListener!=null)
			mOnRepeatListener.onSetRepeatEnd();
		
		if(mSeekBarLockUI != null){
			mSeekBarLockUI.setSecondaryProgress((int) (((double)position/(double)mPlayer.getDuration())*mSeekBar.getMax()));
		}

	}
	
	/**
	 * Shows the duration in the total-time label when the layout has one.
	 */
	private void setTotalTime(double totalTime)
	{
		if (mTextTotalTime!=null)
			mTextTotalTime.setText(timeToString(totalTime));
	}
	
	public void show() 
	{
		setVisibility(View.VISIBLE);
	}

	
	
	/**
	 * Formats milliseconds as MM:SS, or HH:MM:SS from one hour up, dropping fractions of a second.
	 * Example: 3725000 ms is 3725 s, so 62 minutes, giving 1 hour, 2 minutes and 5 seconds,
	 * "01:02:05"; 65000 ms gives "01:05".
	 */
	private String timeToString(double millsecond)
    {
        int hours   = 0;
        int minutes = 0;
        int seconds = 0;
        

        double value = millsecond / 1000;
        minutes = (int)(value / 60);
        hours   = minutes / 60;
        minutes = minutes % 60;
        seconds = (int)(value % 60);
        if (hours > 0)
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);        
        else
            return String.format("%02d:%02d", minutes, seconds);
    }
	
	
	/**
	 * Only logs key events; dispatch continues through the superclass, which delivers them to
	 * onKeyDown when this view has focus.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.i(TAG, "dispatchKeyEvent : " + event);
		
		if(event.getKeyCode()==4){
			Log.i(TAG, "dispatchKeyEvent : keycodeback");
		}
		Log.i(TAG, "dispatchKeyEvent : "+event.getAction());
		return super.dispatchKeyEvent(event);
	}

	

	public View getBtnUnlock() {
		return mBtnUnlock;
	}

	public View getMediaPlayListView() {
		return mMediaPlayListView;
	}
	protected MediaPlayerControl getMediaPlayerControl()
	{
		return mPlayer;
	}
	public View getPlaybackLayout() {
		return mPlaybackLayout;
	}

	
	
	public void hide() 
	{
		Logger.i("MediaController hide called");
		setVisibility(View.GONE);
	}
	
	/**
	 * Closes each floating panel that is open; for the toggled panels it also deselects their
	 * button and restores the play buttons. Called before opening a panel so only one shows at a
	 * time.
	 */
	public void hidePopupView()
	{
		if ((mMediaPlayListView!=null && mMediaPlayListView.getVisibility() == View.VISIBLE))
		{
			mMediaPlayListView.setVisibility(View.GONE);
			// The playlist panel hides the top bar while open, so closing it has to bring the bar
			// back.
			mTopLayout.setVisibility(View.VISIBLE);
			ShowPlayBand(true);
			setButtonSelect(mBtnPlayList, false);
		}
		if(isBookMarkettingView())
		{
			HideBookMarkettingView();
			ShowPlayBand(true);
			setButtonSelect(mBtnBookMark, false);
		}
		if (isSubSettingView())
		{
			HideSubSettingView();
			ShowPlayBand(true);
			setButtonSelect(mBtnSubtitle, false);
		}
		if (isShowPlayRateSettingView())
		{
			HidePlayRateSettingView();
			ShowPlayBand(true);
			setButtonSelect(mBtnSpeed, false);
		}	
		if (mSpeedView != null && mSpeedView.getVisibility() == View.VISIBLE)
		{
			mSpeedView.setVisibility(View.GONE);
		}
		if (mActionDisplayView != null&& mActionDisplayView.getVisibility() == View.VISIBLE)
		{
			mActionDisplayView.setVisibility(View.GONE);
		}
		if (mBookMarkView != null && mBookMarkView.getVisibility() == View.VISIBLE)
		{
			mBookMarkView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the normal controls in place of the lock layout and tells the lock listener.
	 */
	public void unlockUI()
	{
			Log.i(TAG, "####unlockUI call");
			
			if (mUnlockUILayout!=null)
				mUnlockUILayout.setVisibility(View.VISIBLE);
			if (mLockUILayout!=null)
				mLockUILayout.setVisibility(View.GONE);
			if (mOnLockListener!=null)
				mOnLockListener.onLock(false);
	}
	
	/**
	 * Shows the lock layout, whose seek bar only displays progress, in place of the normal
	 * controls and tells the lock listener.
	 */
	public void lockUI()
	{	
			Log.i(TAG, "####lockUI call");
			if (mUnlockUILayout!=null)
				mUnlockUILayout.setVisibility(View.GONE);
			if (mLockUILayout!=null)
				mLockUILayout.setVisibility(View.VISIBLE);
			if (mOnLockListener!=null)
				mOnLockListener.onLock(true);
	}
	
	/**
	 * Locked means the lock layout is visible; without one in the layout this is false.
	 */
	public boolean isLockUI()
	{
		if (mLockUILayout!=null && mLockUILayout.getVisibility() == View.VISIBLE)
		{
			return true;
		}
		return false;
	}

	/**
	 * The controls may auto-hide only when no panel is open and no seek-bar drag is in progress.
	 */
	public boolean isPossibleHideUI()
	{
		return !isShowPopupView();
	}
	
	public boolean isShowPlaybackRateSettingView() {
		
		if (mPlaybackLayout != null && mPlaybackLayout.getVisibility() == View.VISIBLE)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * True if any floating panel is visible or the main seek bar is being dragged.
	 */
	public boolean isShowPopupView()
	{
			if ((mSpeedView != null && mSpeedView.getVisibility() == View.VISIBLE)
					|| (mActionDisplayView != null && mActionDisplayView.getVisibility() == View.VISIBLE)
					|| (mBookMarkView != null && mBookMarkView.getVisibility() == View.VISIBLE)
					|| (mSubSettingView!=null && mSubSettingView.getVisibility()==View.VISIBLE) 
					|| (mMediaPlayListView!=null && mMediaPlayListView.getVisibility()==View.VISIBLE) || isSeekBarTracking)
			{
				Log.i(TAG, "isShowPopupView true ret");
				return true;
			}
			Log.i(TAG, "isShowPopupView false ret");
			return false;
		
	}
	
	private void ShowPlayRateSettingView() {
		if(mSpeedView!=null)
			mSpeedView.setVisibility(View.VISIBLE);
	}

	private void HidePlayRateSettingView() {
		if(mSpeedView!=null)
			mSpeedView.setVisibility(View.GONE);
	}	
	
	private boolean isShowPlayRateSettingView() {
		if (mSpeedView!=null)
			return mSpeedView.getVisibility() == View.VISIBLE;
		return false;
	}
	
	private void ShowBookMarkettingView() {
		if(mBookMarkView!=null)
			mBookMarkView.setVisibility(View.VISIBLE);
	}

	private void HideBookMarkettingView() {
		if(mBookMarkView!=null)
			mBookMarkView.setVisibility(View.GONE);
	}
	private boolean isBookMarkettingView() {
		if (mBookMarkView!=null)
			return mBookMarkView.getVisibility() == View.VISIBLE;
		return false;
	}
	private void ShowSubSettingView() {
		if(mSubSettingView!=null)
			mSubSettingView.setVisibility(View.VISIBLE);
	}

	private void HideSubSettingView() {
		if(mSubSettingView!=null)
			mSubSettingView.setVisibility(View.GONE);
	}
	private boolean isSubSettingView() {
		if (mSubSettingView!=null)
			return mSubSettingView.getVisibility() == View.VISIBLE;
		return false;
	}
	private boolean isPlayListView()
	{
		if(mMediaPlayListView!=null)
			return mMediaPlayListView.getVisibility()==View.VISIBLE;
		return false;
	}
	/**
	 * Hides the top bar while the list covers it and reloads the list from the player's current
	 * playlist each time it opens.
	 */
	private void ShowPlayListView()
	{
		if(mMediaPlayListView!=null){
			mTopLayout.setVisibility(View.INVISIBLE);
			mMediaPlayListView.setMediaPlayerPlayList(getMediaPlayerControl().getMediaPlayerPlayList());
			mMediaPlayListView.setVisibility(View.VISIBLE);
		}
	}
	private void HidePlayListView()
	{
		
		if(mMediaPlayListView!=null){
			mTopLayout.setVisibility(View.VISIBLE);
			mMediaPlayListView.setVisibility(View.GONE);
		}
	}
	
	private void ShowActionInfoView(){
		
		if(mActionDisplayView!=null)
			mActionDisplayView.setVisibility(View.VISIBLE);

	}
	private void HideActionInfoView(){
		if(mActionDisplayView!=null)
			mActionDisplayView.setVisibility(View.GONE);
	}
	
	private boolean isActionInfoView()
	{
		if (mActionDisplayView!=null)
			return mActionDisplayView.getVisibility() == View.VISIBLE;
		return false;
	}
	
	
	
	
	/**
	 * Sets both enabled and clickable so a disabled button neither takes taps nor shows the
	 * enabled state.
	 */
	private void setImageButtonClickable(View v,boolean clickableState)
	{
		if (v!=null)
		{
			v.setEnabled(clickableState);
			v.setClickable(clickableState);
		}
		
	}
	

	/**
	 * Reacts to player state codes; the starting and stopping of the timer here is what keeps
	 * setCurrentTime running during playback.
	 */
	public void onInfo(MediaPlayerControl videoview, int what, int extra)
	{
		Log.i(TAG, "onInfo info="+what+"         extra="+extra);
		switch (what)
		{
		
		case 901: // playlist item start
			Log.i(TAG, "MEDIA_INFO_PLAYLIST_ITEM_START");
			// A new playlist entry starts: AB repeat closes and the subtitle button hides until
			// the playing state refreshes it.
			setRepeatMode(AquaNMediaController.REPEAT_MODE_CLOSE);
			if (mBtnSubtitle!=null)
				mBtnSubtitle.setVisibility(View.INVISIBLE);
			hidePopupView();
			break;
			
		case 268435458: // opened
			// Starts the position timer and enables the controls now that the media is open.
			startTimer();
			setEnabled(true);
			
			setTotalTime(videoview.getDuration());
		
			if (mTextPlaybackRate!=null &&  mTextPlaybackRate instanceof TextView)
				mTextPlaybackRate.setText(String.format("%.1fx",((MediaPlayerControl)videoview).getPlaybackRate()));
			
			mButtonPlay.setSelected(true);
			
			
			
			if (mBtnMediaListRepeat!=null && mPlayer.getMediaPlayerPlayList()!= null && mPlayer.getMediaPlayerPlayList().getCount()>1){
				ImageButton imageButton = (ImageButton)mBtnMediaListRepeat;
		    	imageButton.setImageResource(R.drawable.aquan_selector_media_button_repeate);
			}else if (mBtnMediaListRepeat!=null){
				ImageButton imageButton = (ImageButton)mBtnMediaListRepeat;
		    	imageButton.setImageResource(R.drawable.aquan_selector_media_button_repeate_one);
			}
			
			
			
			break;
		case 268435459: // closed
			stopTimer();
			setEnabled(false);
			
			// Closed media disables the bar, but play, forward and back stay tappable.
			setImageButtonClickable(mButtonPlay, true);
			setImageButtonClickable(mBtnForward, true);
			setImageButtonClickable(mBtnBackward, true);
			mButtonPlay.setSelected(false);
			Log.i(TAG, "MEDIA_INFO_OPENSTATE_CLOSED");
			break;

		case 268435460:
			setEnabled(false);
			break;

		case 268435461:
			setEnabled(true);
			break;

		case 268435473: // playing
			startTimer();
			setTotalTime(videoview.getDuration());
			if (mTextPlaybackRate!=null &&  mTextPlaybackRate instanceof TextView)
				mTextPlaybackRate.setText(String.format("%.1fx",((MediaPlayerControl)videoview).getPlaybackRate()));
			
			setEnabled(true);
			mButtonPlay.setSelected(true);
			// The playing state refreshes the subtitle list and button, since the track list is
			// read from the video view here.
			setSubtitleData(mVideoView);
			break;
			
		case 268435474: // paused
		case 268435475: // stopped
			stopTimer();
			Log.i(TAG, "MEDIA_INFO_PLAYSTATE_PAUSED or MEDIA_INFO_PLAYSTATE_STOPPED");
			mButtonPlay.setSelected(false);
			break;
			
		// Refreshes the current-time label once, only when no timer is updating it.
		case 702:
			if (mTimer==null && mTextCurTime!=null)
				mTextCurTime.setText(timeToString(mPlayer.getCurrentPosition()));			
			break;

		  // Refreshes the speed label from the player, but only while the video view reports the
		  // opened state.
		  case 268435488: {
			  if(mVideoView!=null && mPlayer!=null){
				  if(mVideoView.getOpenState()==268435458){
					  if(mTxtSpeed!=null){
						  
						  mTxtSpeed.setText(String.format("%.1fx",mPlayer.getPlaybackRate()));
					  }
				  }
			  }
		  }
		  break;

		default:
			break;
				
		}
	}
	/**
	 * Back closes one panel per press, checked in the order playlist, bookmarks, speed, then any
	 * other popup, and consumes the key; with nothing open it falls through to the default
	 * handling.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		Log.i("AquaNMediaController", "Controller onKeyDown==>"+ event);
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				
				if ((mMediaPlayListView!=null && mMediaPlayListView.getVisibility() == View.VISIBLE))
				{
					mMediaPlayListView.setVisibility(View.GONE);
					mTopLayout.setVisibility(View.VISIBLE);
					ShowPlayBand(true);
					setButtonSelect(mBtnPlayList, false);
					return true;
				}
				else if(isBookMarkettingView())
				{
					HideBookMarkettingView();
					ShowPlayBand(true);
					setButtonSelect(mBtnBookMark, false);
					return true;
				}
				else if (isShowPlayRateSettingView())
				{
					HidePlayRateSettingView();
					ShowPlayBand(true);
					setButtonSelect(mBtnSpeed, false);
					return true;
				}	
				else if(isShowPopupView()){
					hidePopupView();
					return true;
				}
			}
		
		return super.onKeyDown(keyCode, event);
		
	}
	
   /**
    * Picks the toggle icon from CurrentScailingMode; modes other than 1, 2 and 3 leave the icon
    * unchanged.
    */
   void setToggleImageButtonSet(int current)
    {

    	if (mBtnToggle!=null)
    	{
    		if (CurrentScailingMode==1)
    		{
    			ImageButton imageButton = (ImageButton)mBtnToggle;
    			imageButton.setImageResource(R.drawable.icon_screen_mode_fit_off);
    		}
    		else if (CurrentScailingMode==3)
    		{
    			ImageButton imageButton = (ImageButton)mBtnToggle;
    			imageButton.setImageResource(R.drawable.icon_screen_mode_vertical_off);
    		}
    		else if (CurrentScailingMode==2)
    		{
    			ImageButton imageButton = (ImageButton)mBtnToggle;
    			imageButton.setImageResource(R.drawable.icon_screen_mode_horizontal_off);
    		}
    		
    	}
    }
    
   /**
    * Stores the mode first so RestoreViewState can redraw the same icon after a relayout.
    */
   public void onScalingModeChanged(int mode)
   {
	    CurrentScailingMode = mode;
   		setToggleImageButtonSet(CurrentScailingMode);	
   }
    
    
    /**
     * The control's repeat events are relayed to the repeat listener only if one is already set
     * when this runs, so setOnRepeatListener must be called first.
     */
    public void setABRepeatControl(ABRepeatControl abRepeatContol){
    	this.mABRepeatControl = abRepeatContol;
    	if(mOnRepeatListener!=null){
	    	mABRepeatControl.setOnABRepeatListener(new AquaNVideoView.OnABRepeatListener() {
	
				@Override
				public void onABRepeatEnd() {
					if(mOnRepeatListener!=null){
						mOnRepeatListener.onRepeatEnd();
					}				
				}
	
				@Override
				public void onABRepeatStart() {
					if(mOnRepeatListener!=null){
						mOnRepeatListener.onRepeatStart();
					}	
				}
	
				@Override
				public void onSetABRepeatEnd() {
					if(mOnRepeatListener!=null){
						mOnRepeatListener.onSetRepeatEnd();
					}	
				}
	
				@Override
				public void onSetABRepeatStart() {
					if(mOnRepeatListener!=null){
						mOnRepeatListener.onSetRepeatStart();
					}					
				}
			
			});
    	}
    }
    
    
	/**
	 * Adds this controller full-size into view itself when it is a container, otherwise into its
	 * parent, and remembers it as the video view when it is one.
	 */
	public final void setAnchorView(View view) {
		
		ViewGroup parent;
		if (view instanceof ViewGroup) {
			parent = (ViewGroup)view;
		}else{
			parent = (ViewGroup)view.getParent();
		}
		
		if(view instanceof AquaNVideoView)
			this.mVideoView = (AquaNVideoView)view;
		
		parent.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	

	/**
	 * Moves the time label, both seek bars and the range bar's progress thumb to pos; 30000 of
	 * 120000 ms gives 250 of 1000. With a zero duration, 0/0 is NaN and casts to 0, a positive pos
	 * gives infinity which casts to Integer.MAX_VALUE, and the seek bar clamps it to its max.
	 */
	public void setCurrentTime(double pos)
	{
		if (mTextCurTime!=null)
			mTextCurTime.setText(timeToString(pos));
		if (mSeekBar!=null)
			mSeekBar.setProgress((int) (((double)pos/(double)mPlayer.getDuration())*mSeekBar.getMax()));
		
		if(mSeekBarLockUI!=null){
			mSeekBarLockUI.setProgress((int) (((double)pos/(double)mPlayer.getDuration())*mSeekBarLockUI.getMax()));
		}
		if (rangeSeekbar!=null)
			rangeSeekbar.setProgress(mSeekBar.getProgress());
		
	}
	
	/**
	 * Enables or disables the transport and panel buttons together with the view itself.
	 */
	@Override
	public void setEnabled(boolean enabled) 
	{
		super.setEnabled(enabled);
		
		Log.i(TAG, "setEnabled  : "+enabled);
			setImageButtonClickable(mBtnBackward, enabled);
			setImageButtonClickable(mButtonPlay, enabled);
			setImageButtonClickable(mBtnForward, enabled);
			setImageButtonClickable(mBtnBookMark, enabled);
			setImageButtonClickable(mBtnPlayList, enabled);
			setImageButtonClickable(mBtnMediaListRepeat, enabled);
			setImageButtonClickable(mBtnABRepeat, enabled);
			setImageButtonClickable(mBtnToggle, enabled);
			setImageButtonClickable(mBtnSpeed, enabled);
			setImageButtonClickable(mBtnPopup, enabled);
			setImageButtonClickable(mTextLockUI, enabled);
			setImageButtonClickable(mBtnUnlock, enabled);
		
	}
	public void setLockScreenOrientation(boolean isLock)
	{
		AquaNUtil.setLockScreenOrientation(getContext(), isLock);
	}
	
	/**
	 * Stores and shows the list-repeat choice. When the player's playlist is absent or has at most
	 * one entry, the choice also goes to the repeat listener as onRepeatModeInit or
	 * onRepeatModeRelease. Without a repeat button in the layout nothing changes, not even the
	 * stored state.
	 */
	public void setMediaListRepeat(boolean isStart)
	{
		if(mBtnMediaListRepeat == null) return;
		
		CurrentMediaRepeatState=isStart;
		
		if (isStart)
			mBtnMediaListRepeat.setSelected(true);
		else
			mBtnMediaListRepeat.setSelected(false);
		
		
		if(mPlayer!=null && (mPlayer.getMediaPlayerPlayList()== null || (mPlayer.getMediaPlayerPlayList() != null && mPlayer.getMediaPlayerPlayList().getCount() <= 1)) && mOnRepeatListener!=null){
				if (isStart){	
					Logger.d("Park setMediaListRepeat true");
					mOnRepeatListener.onRepeatModeInit();
				}else{
					Logger.d("Park setMediaListRepeat false");
					mOnRepeatListener.onRepeatModeRelease();
				}
		}
	
	}
	
	/**
	 * Reports the playlist's own repeat flag only for playlists of more than one entry; otherwise
	 * false.
	 */
	public boolean getMediaListRepeat()
	{
		if (mPlayer != null && mPlayer.getMediaPlayerPlayList() != null && mPlayer.getMediaPlayerPlayList().getCount()>1)
			return mPlayer.getMediaPlayerPlayList().getMediaListRepeat();

		return false;
	}
	
	public void setButtonSelect(View targetImageButton, boolean state)
	{
		if (targetImageButton==null)
			return;
		
		if (state)
			targetImageButton.setSelected(true);
		else
			targetImageButton.setSelected(false);
	}
	
    /**
     * A player that is also an AquaNVideoView becomes the video view too, and its subtitle tracks
     * are loaded at once.
     */
    public void setMediaPlayer(MediaPlayerControl player)
    {
    	mPlayer = player;
    	

    	if (mPlayer instanceof AquaNVideoView){
    		mVideoView = (AquaNVideoView)mPlayer;
    		setSubtitleData(mVideoView);
    	}
    	
    	
    }


	public void setOnCloseListener(OnCloseListener onCloseListener) {
		this.mOnCloseListener = onCloseListener;

	}


	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
		this.mOnSeekBarChangeListener= onSeekBarChangeListener;

	}

    void setOnLockListener(OnLockListener onLockListener)
    {
    	mOnLockListener = onLockListener;
    }
 
    public void setOnRepeatListener(OnRepeatListener onRepeatListener)
    {
    	mOnRepeatListener = onRepeatListener;
    	
    }
    
    /**
     * Passes the listener on to the bookmark list right away; init passes it again to a newly
     * inflated list.
     */
    public void setOnBookMarkListener(OnBookMarkListener listner)
    {
    	mOnBookMarkListener = listner;
    	if (mBookMarkListView!=null && mOnBookMarkListener!=null)
    		mBookMarkListView.setOnBookMarkListener(mOnBookMarkListener);
    	
    }
    
    public void setOnPopupStartListener(OnPopupStartListener listner)
    {
    	mOnPopupStartListener = listner;  	
    }
 
    /**
     * Forwards straight to the list view; unlike changes from the list, these are not kept in
     * bookmarkArray.
     */
    public void setBookMarkData(Map<Double,AdminBookMark> changeArray,ArrayList<Double> bookmarkArray) {
    	if (mBookMarkListView!=null)
    		mBookMarkListView.setBookMarkList(changeArray,bookmarkArray);
	}
    
	public boolean getRepeatMode(){
		return CurrentABRepeatState;
	}
    /**
     * Opens or closes AB repeat; any other mode value does nothing.
     */
    public void setRepeatMode(int mode){
	    if(mode==REPEAT_MODE_OPEN){
	    	// Both thumbs go to the full range first; showRepeatUI below reads them, so A becomes
	    	// 0 and B, at the end, becomes duration - 1000.
	    	initRepeateProgress(0,1000);
	    	if(mABRepeatControl!=null){
	    		mABRepeatControl.setABRepeatMode(REPEAT_MODE_OPEN);
		    	startRepeatMode(mABRepeatControl.getABRepeatStartPosition());
	    	}
	    	
    		// mBtnABRepeat is used here without a null check, so the layout must contain it
    		// whenever repeat mode is set.
    		if(!mBtnABRepeat.isSelected())
    			mBtnABRepeat.setSelected(true);
    		
    		showRepeatUI(false);
    		
    		CurrentABRepeatState = true;
	    }else if(mode==REPEAT_MODE_CLOSE){
	    	if(mBtnABRepeat.isSelected())
    			mBtnABRepeat.setSelected(false);
	    	hideRepeatUI();
	    	if(mABRepeatControl!=null)
	    		mABRepeatControl.setABRepeatMode(REPEAT_MODE_CLOSE);
	    	// 0.0 clears the B mark on the lock bar and fires onSetRepeatEnd.
	    	setEndRepeatPosition(0.0);
	    	
	    	CurrentABRepeatState = false;
	    }
    }
    
    /**
     * Like the one-argument form but places the thumbs at the given millisecond positions: 30000
     * and 90000 of 120000 become 250 and 750, which showRepeatUI then turns back into A and B.
     */
    public void setRepeatMode(int mode,double startPosition, double endPosition){
	    if(mode==REPEAT_MODE_OPEN){
	    	float startfloat = (float)(startPosition/mPlayer.getDuration());
	    	float endfloat = (float)(endPosition/mPlayer.getDuration());
	    	initRepeateProgress(startfloat*1000,endfloat*1000);
	    	if(mABRepeatControl!=null){
	    		mABRepeatControl.setABRepeatMode(REPEAT_MODE_OPEN);
		    	startRepeatMode(mABRepeatControl.getABRepeatStartPosition());
	    	}
	    	
    		if(!mBtnABRepeat.isSelected())
    			mBtnABRepeat.setSelected(true);
    		
    		showRepeatUI(false);
    		CurrentABRepeatState = true;
    		
    		
	    }else if(mode==REPEAT_MODE_CLOSE){
	    	if(mBtnABRepeat.isSelected())
    			mBtnABRepeat.setSelected(false);
	    	hideRepeatUI();
	    	
	    	if(mABRepeatControl!=null)
	    		mABRepeatControl.setABRepeatMode(REPEAT_MODE_CLOSE);
	    	setEndRepeatPosition(0.0);
	    	CurrentABRepeatState = false;
	    }
    }
    
	public void setShowPlaybackRateSettingView(boolean isOpen) {
		if(mPlaybackLayout==null)
			return;
		if(isOpen)
			mPlaybackLayout.setVisibility(View.VISIBLE);
		else
			mPlaybackLayout.setVisibility(View.GONE);
	}	
    
    /**
     * The title is stored as well as shown so a relayout can write it into the new label.
     */
    public void setTitle(String title){
    	mPlayerTitle = title;
		if(mTextFileName!=null){
			mTextFileName.setText(title);
		}
    }
    
    /**
     * Reads the label rather than the stored title; an empty string when the layout has no title
     * label.
     */
    public String getTitle(){
		if(mTextFileName!=null){
		return mTextFileName.getText().toString();
		}
		return "";
    }
    
	private String getPlayerTitle() {
		return mPlayerTitle;
	}

    /**
     * Player contract the controller drives; positions and durations are in milliseconds as
     * doubles, and seekTo(pos, start, end) is called with zero bounds when NavigationValue is not
     * SEEK_TIME.
     */
    public interface  MediaPlayerControl 
	{
		void	start();
		void	pause();
		double	getDuration();
		double 	getCurrentPosition();
		void	seekTo(double pos);
		void  	seekTo(double pos, double startPos, double endPos);
		boolean	isPlaying();
		boolean	canPause();
		boolean	canSeekBackward();
		boolean	canSeekForward();
		void 	playNextFile();
		void 	playPrevFile();
		void 	playMediaPlayItem(AquaNVideoPlayListItem playItem);
		void	setLooping(boolean enableLooping);
		void 	setPlaybackRate(double speed);
		double 	getPlaybackRate();
		AquaNVideoPlayListArray getMediaPlayerPlayList();
		void 	setMediaListRepeat(boolean enableRepeat);

		void setControllerHideTime(int i);
		void updateHideUITime();
	}
    
    /**
     * Holds A and B in milliseconds and the repeat mode, REPEAT_MODE_OPEN or REPEAT_MODE_CLOSE.
     */
    public interface ABRepeatControl{
    	void setABRepeatMode(int mode);
    	boolean isABRepeatMode();
    	double getABRepeatStartPosition();
    	double getABRepeatEndPosition();
    	void setABRepeatStartPosition(double position);
    	void setABRepeatEndPostion(double position);
    	void setOnABRepeatListener(AquaNVideoView.OnABRepeatListener listener);
    }
	
	public interface OnLockListener {
		void onLock(boolean isLock);
	}
	
	/**
	 * The first two report playback reaching A or B, the next two report A or B being set, and the
	 * last two are sent by setMediaListRepeat for single-item or missing playlists.
	 */
	public interface OnRepeatListener {
		void onRepeatStart();
		void onRepeatEnd();
		
		void onSetRepeatStart();
		void onSetRepeatEnd();
		
		void onRepeatModeInit();
		void onRepeatModeRelease();
	}
	
	
	
	public interface OnCloseListener {
		void onClose();
	}

	
	public interface OnPopupStartListener{
		void onPopup();
	}

	/**
	 * Starts a repeating timer right away with a 100 ms period, replacing any running one. Each
	 * tick posts to mHandler so setCurrentTime runs on the view's thread. Without a main seek bar
	 * no timer is started.
	 */
	public void startTimer()
	{
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		if (mSeekBar==null)
			return;
		
		mTimer = new Timer();

		mTimer.schedule(new TimerTask() 
		{
			@Override
			public void run() 
			{
				// runs on the timer thread; hand the UI update to the main handler
				mHandler.post(new Runnable() 
				{
					@Override
					public void run() 
					{	
						updateMediaControllerButton();
						setCurrentTime(mPlayer.getCurrentPosition());
					}
				});
			}
		},
		0, 100);
		
	}
	
	public void stopTimer() 
	{
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	
	/**
	 * Only updates the time label while the bar moves, both from the timer and from a drag; the
	 * seek itself happens when the drag ends. Example: progress 250 of 1000 on 120000 ms shows
	 * "00:30".
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) 
	{
		mTextCurTime.setText(timeToString((int)((double)mPlayer.getDuration() * (double)progress / (double)mSeekBar.getMax())));
		
		if(mOnSeekBarChangeListener!=null)
			mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	 	// Pausing and stopping the timer keep a tick from pulling the thumb away from the finger;
	 	// the playing state is saved for onStopTrackingTouch.
	 	mProgressPlayerPlaying = mPlayer.isPlaying();
		if (mProgressPlayerPlaying)
     	   mPlayer.pause();
		isSeekBarTracking = true;
		if(mOnSeekBarChangeListener!=null)
			mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
		stopTimer();
	}

	
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{

		// A drop at the very end seeks 5 s before the end, clamped at 0: 120000 ms seeks to
		// 115000, and a 3000 ms clip to 0.
		if(seekBar.getMax() == seekBar.getProgress()){
			Log.i(TAG, "onStopTrackingTouch MAX");
			seekTo(Math.max(0, mPlayer.getDuration() - 5000));
		}else{
			seekTo((double)mPlayer.getDuration() * (double)seekBar.getProgress() / (double)mSeekBar.getMax());
		}
		
		
		// Playback resumes only if it was running at touch-down, then the timer restarts and
		// tracking ends.
		if(mProgressPlayerPlaying)
		     mPlayer.start();
		
		startTimer();
		mProgressPlayerPlaying = false; 
		isSeekBarTracking = false;
		
		  if(mOnSeekBarChangeListener!=null)
		  mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);  
		
		if(!isSeekable()){
			ShowMessageDisplay(null, "", getResources().getString(R.string.aquan_media_disable_seek_msg));
		}
	}
	
	
	
	private void showToast(String message)
	{
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * Same steps as ShowMessageDisplay but on the lock-screen info view, with the same one-second
	 * hide.
	 */
	public void ShowMessageDisplayLock(View currentButton, String strTitle,String strMessage){

		if (mActionLockDisplayView!=null )
		{
			if (ActionDisplayView!=null)
			{
				HideMessageDisplay();
				mViewHideHandler.removeCallbacksAndMessages(null);
			}
					
			ShowPlayBand(false);
			TextView textView  = (TextView)mActionLockDisplayView.findViewById(R.id.AQUAN_TAG_INFO_TITLE);
			
			TextView textievDetail = (TextView)mActionLockDisplayView.findViewById(R.id.AQUAN_TAG_INFO_DETAIL);
			if (textView!=null){
				if (strTitle==null || strTitle.length()==0)
					textView.setVisibility(View.GONE);
				else
					textView.setText(strTitle);
			}
			
			textievDetail.setText(strMessage);
			mActionLockDisplayView.setVisibility(View.VISIBLE);
			
			ActionDisplayView = mActionLockDisplayView;
			ActionButton = currentButton;
			mViewHideHandler.sendEmptyMessageDelayed(BLOCK_ACTION, 1000);
		}
	
	}

	/**
	 * Shows a one-second message: a message still up is hidden first and its pending hide dropped,
	 * then the play buttons hide, the title (hidden when null or empty) and detail are set and a
	 * delayed BLOCK_ACTION message is queued. Nothing happens when the layout has no info view.
	 */
	public void ShowMessageDisplay(View currentButton, String strTitle,String strMessage){
		if (mActionDisplayView!=null )
		{
			if (ActionDisplayView!=null)
			{
				HideMessageDisplay();
				// removeCallbacksAndMessages(null) drops everything queued on this handler, not
				// just the pending hide message.
				mViewHideHandler.removeCallbacksAndMessages(null);
			}
					
			ShowPlayBand(false);
			TextView textView  = (TextView)mActionDisplayView.findViewById(R.id.AQUAN_TAG_INFO_TITLE);
			
			TextView textievDetail = (TextView)mActionDisplayView.findViewById(R.id.AQUAN_TAG_INFO_DETAIL);
			if (textView!=null){
				if (strTitle==null || strTitle.length()==0)
					textView.setVisibility(View.GONE);
				else {
					textView.setVisibility(View.VISIBLE);
					textView.setText(strTitle);
				}
			}
			
			textievDetail.setText(strMessage);
			mActionDisplayView.setVisibility(View.VISIBLE);
			
			ActionDisplayView = mActionDisplayView;
			ActionButton = currentButton;
			mViewHideHandler.sendEmptyMessageDelayed(BLOCK_ACTION, 1000);
		}		
	}
	
	/**
	 * Resource-id form: closes any open panel first so the message does not sit over it.
	 */
	public void ShowMessageDisplay(View currentButton, int strTitle,int strMessage){
		
		if(isShowPopupView()){
			hidePopupView();
		}
		
		ShowMessageDisplay(currentButton , getResources().getString(strTitle), getResources().getString(strMessage));
	}
	
	private void HideMessageDisplay(){
		if (ActionButton!=null)
		{
			ActionButton.setSelected(false);
			ActionButton=null;
		}
		if (ActionDisplayView!=null)
		{
			ActionDisplayView.setVisibility(View.GONE);
			ActionDisplayView=null;
		}
	
	}
	

	


    /**
     * Looks the play-button band up on every call because init can replace the layout.
     */
    void ShowPlayBand(boolean state){
    	View mPlButton = findViewById(R.id.AQUAN_PLAY_BUTTON_LAYOUT);
    	if (state)
    	{
    		mPlButton.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		mPlButton.setVisibility(View.GONE);
    	}
    	
    }

    /**
     * Locks the controls and shows the lock message on the lock-screen info view.
     */
    public void LockWithMessage()
	{
		lockUI();
		int nStringID = R.string.aquan_media_lock_title;
		int nMessage = R.string.aquan_media_lock_on;
		ShowMessageDisplayLock(mTextLockUI ,getResources().getString(nStringID), getResources().getString(nMessage));
	}
	
    /**
     * Unlocks, makes the controller visible and shows the unlock message on the normal info view.
     */
    public void unLockWithMessage()
	{
		unlockUI();
		show();
		int nStringID = R.string.aquan_media_lock_title;
		int nMessage = R.string.aquan_media_lock_off;
		ShowMessageDisplay(mBtnUnlock , nStringID, nMessage);

	}

    public void setOnlineCheckListner(ICheckOnlineNetworks checklistener){
    	this.onlinechecker = checklistener;
    }

	/**
	 * Single handler for every control tap, chosen by view id. The current position is read before
	 * any branch, so mPlayer must be set.
	 */
	@Override
	public void onClick(View view) 
	{

		Log.i(TAG, "onClick====" + view.toString());
		
		double current;
		current = mPlayer.getCurrentPosition();
		
		
		
		if(view.getId() == R.id.AQUAN_TAG_BTN_UNLOCK)
		{
			
			unlockUI();
			show();
			int nStringID = R.string.aquan_media_lock_title;
			int nMessage = R.string.aquan_media_lock_off;
			ShowMessageDisplay(mBtnUnlock , nStringID, nMessage);
		}
		else if(view.getId() == R.id.AQUAN_TAG_BTN_LOCK_UI)
		{
			
			lockUI();
			
			ShowMessageDisplayLock(mTextLockUI ,getResources().getString(R.string.aquan_media_lock_title), getResources().getString(R.string.aquan_media_lock_on));
		}
		else if(view.getId() == R.id.AQUAN_TAG_BTN_BACKWARD ||  view.getId() == R.id.AQUAN_SEEK_REV_TERM)
		{
			
			seekRevEffectView.setVisibility(View.VISIBLE);
			seekFfEffectView.setVisibility(View.INVISIBLE);
			
			
			// Example: at 7000 ms with a 10000 ms step the target is negative, so it seeks to 0.
			if (current - BackFoward>= 0){
				seekTo(mPlayer.getCurrentPosition() - BackFoward);
			}
			else
			{
				seekTo(0.0);
			}
			
			// Hides the rewind effect one second later; a tap within that second shows it again
			// and queues another hide.
			mViewHideHandler.postDelayed(new Runnable() {
			    public void run() {
			    	seekRevEffectView.setVisibility(View.INVISIBLE);
			    }
			}, 1000);
			if(mVideoView!=null){
				mVideoView.updateHideUITime();
			}
		}
		else if(view.getId() == R.id.AQUAN_TAG_BTN_FORWARD || view.getId() == R.id.AQUAN_SEEK_FF_TERM)
		{
		
			
			seekFfEffectView.setVisibility(View.VISIBLE);
			seekRevEffectView.setVisibility(View.INVISIBLE);
			
			// Example: at 115000 of 120000 ms a 10000 ms step passes the end, so it seeks to the
			// duration itself.
			if (current+FastFoward>mPlayer.getDuration())
			{
				seekTo(mPlayer.getDuration());
			}
			else
				seekTo(mPlayer.getCurrentPosition() + FastFoward);
			
			
			mViewHideHandler.postDelayed(new Runnable() {
			    public void run() {
			    	seekFfEffectView.setVisibility(View.INVISIBLE);
			    }
			}, 1000);
			
			if(mVideoView!=null){
				mVideoView.updateHideUITime();
			}
			
		}
		else if(view.getId() == R.id.AQUAN_TAG_BTN_PLAY ||
				view.getId() == R.id.AQUAN_TAG_BTN_PLAY2)
		{
			Logger.d("Park On Play BTN");
			
			 	// Pause and start are issued only while the video view reports the opened or
			 	// closed state, the codes labelled in onInfo; without a video view the button does
			 	// nothing.
			 	if (mPlayer.isPlaying())
			    {
			 		Logger.d("Park On Play BTN  1");
			 		if(mVideoView!=null){
			 			Logger.d("Park On Play BTN  1-1");
			 			Logger.d("Park OpenState what : "+mVideoView.getOpenState());
			 			if(mVideoView.getOpenState()==268435458 || mVideoView.getOpenState()==268435459){
			 				Logger.d("Park On Play BTN  1-2");
			 				mPlayer.pause();
			 			}
			 			Logger.d("Park On Play BTN  1-3");
			 		}
			    }
			    else{
			    	Logger.d("Park On Play BTN 2");
			    	if(mVideoView!=null &&(mVideoView.getOpenState()==268435458  || mVideoView.getOpenState()==268435459) ){
				    	// With an online checker set, playback starts only when it reports online.
				    	if(onlinechecker!=null){
				    		Log.i(TAG, "onClick====onlinechecker not null");
				    		if(onlinechecker.checkOnline()){
				    			mPlayer.start();
				    		}
				    	}else{
				    		Log.i(TAG, "onClick====onlinechecker null");
				    		mPlayer.start();
				    	}
			    	}
			 	}
		}
		else if(view.getId() == R.id.AQUAN_TAG_BTN_BOOKMARK)
		{
			// With bookmarks disabled a message replaces the panel; otherwise the tap toggles the
			// bookmark panel, closing any other panel first.
			if(isDisableBookMark()){
				ShowMessageDisplay(mBtnBookMark , R.string.aquan_media_bookmark_title, R.string.aquan_media_disable_msg);
			}else{
				if(!isBookMarkettingView())
				{
					if (isShowPopupView())
						hidePopupView();
					
					ShowPlayBand(false);
					setButtonSelect(mBtnBookMark, true);
		 			ShowBookMarkettingView();

				}
				else
				{
					ShowPlayBand(true);
					setButtonSelect(mBtnBookMark, false);
					HideBookMarkettingView();

				}
			}
			
		}
		else if(view.getId() == R.id.AQUAN_TAG_BTN_PLAY_LIST)
		{
			Log.i(TAG, "PlayList Count="+mMediaPlayListView.getCount());
			// The playlist panel opens only when the player's playlist has more than one entry.
			if(mPlayer!= null && mPlayer.getMediaPlayerPlayList()!= null && mPlayer.getMediaPlayerPlayList().getCount()>1){
			
				if(!isPlayListView())
				{
					if (isShowPopupView())
						hidePopupView();
					
					ShowPlayBand(false);
					setButtonSelect(mBtnPlayList, true);
		 			ShowPlayListView();
		 			Log.i(TAG, "ShowPlayListView End");
				}
				else
				{
					ShowPlayBand(true);
					setButtonSelect(mBtnPlayList, false);
					HidePlayListView();
				}
			}
		}
		else if(view.getId() == R.id.AQUAN_TAG_BTN_MEDIA_LIST_REPEAT)
		{


			if (mBtnMediaListRepeat.isSelected())
			{
				setMediaListRepeat(false);
				ShowMessageDisplay(null  , R.string.aquan_media_repeat_title, R.string.aquan_media_repeat_off);
			}
			else
			{
				ShowMessageDisplay(null  , R.string.aquan_media_repeat_title, R.string.aquan_media_repeat_on);
				setMediaListRepeat(true);
			}
				
			// The player receives the new choice after the controller's own state and message are
			// updated.
			mPlayer.setMediaListRepeat(mBtnMediaListRepeat.isSelected());
			
			
		}
		else if(view.getId() == R.id.AQUAN_TAG_BTN_ABREPEAT)
		{		

			if(mABRepeatControl==null){
				return;
			}
			
			// The popup-disable flag also blocks AB repeat.
			if(isDisablePopup()){
				ShowMessageDisplay(mBtnABRepeat , R.string.aquan_media_ABRepeate_title, R.string.aquan_media_disable_msg);
				return;
			}
			// Toggles from the control's own mode rather than from the button's selection.
			if(!mABRepeatControl.isABRepeatMode())
			{
				setRepeatMode(REPEAT_MODE_OPEN);
			}
			else
			{
				setRepeatMode(REPEAT_MODE_CLOSE);
			}
		}
		else if(view.getId() == R.id.AQUAN_TAG_BTN_TOGGLE)
		{
			if(mVideoView!=null){
				// Switches the scaling mode, resets any zoom on the extended view, then shows the
				// new mode as a message.
				mVideoView.toggleScreen();
				if(mVideoView instanceof AquaNVideoExtView)
					((AquaNVideoExtView)mVideoView).RestoreScale();
				ShowScailMode();
			}
		}
		else if(view.getId() == R.id.AQUAN_TAG_BTN_SUBTITLE)
		{
			// Needs the video view; with no subtitle tracks the tap is ignored.
			ArrayList<TrackInfo> trackTotalInfo=mVideoView.getSubtitleTrackInfos();
			
			if (trackTotalInfo==null || trackTotalInfo.size()==0)
			{
				return;
			}
			if(!isSubSettingView())
			{
				if (isShowPopupView())
					hidePopupView();

				setSubtitleData(mVideoView);
				ShowPlayBand(false);
				setButtonSelect(mBtnSubtitle, true);
	 			ShowSubSettingView();
	 			
			}
			else
			{
				ShowPlayBand(true);
				setButtonSelect(mBtnSubtitle, false);
				HideSubSettingView();
			}
		}
		else if(view.getId() == R.id.AQUAN_TAG_BTN_SPEED)
		{
			// With the hardware player on API levels below 24 the speed button does nothing.
			if(isHwPlayer && Build.VERSION.SDK_INT<24){
				return;
			}
			
			
			if(isDisableSpeed()){
				ShowMessageDisplay(mBtnSpeed , R.string.aquan_media_speed_title, R.string.aquan_media_disable_msg);
			}else{
				if(!isShowPlayRateSettingView())
				{
					if (isShowPopupView())
						hidePopupView();
					
					ShowPlayBand(false);
					setButtonSelect(mBtnSpeed, true);
					mTextPlaybackRate.setText(String.format("%.1fx",mPlayer.getPlaybackRate()));
		 			ShowPlayRateSettingView();
				}
				else
				{
					ShowPlayBand(true);
					setButtonSelect(mBtnSpeed, false);
					HidePlayRateSettingView();
				}
			}
			
		}
		else if(view.getId() == R.id.AQUAN_TAG_BTN_POPUP)
		{
			
			
			AquaNVideoView videoView = mVideoView;
	
			if(isDisablePopup()){
				ShowMessageDisplay(mBtnPopup , R.string.aquan_media_popup_title, R.string.aquan_media_disable_msg);
			}else{
				if(!isDisablePopup() && mOnPopupStartListener!=null)
					mOnPopupStartListener.onPopup();
			}
			
		}
		else if(view.getId() == R.id.AQUAN_TAG_BTN_CLOSE)
		{
			if (mOnCloseListener!=null)
				mOnCloseListener.onClose();
		}		
		else if(view.getId() == R.id.AQUAN_TAG_BTN_PLAYBACKRATE_PLUS)
		{
			
			
			if (mPlayer!=null)
			{
				// Rounds the current rate to one decimal through a Locale.US string so parseFloat
				// gets a dot separator, then steps by 0.1 up to 2.0: 1.0 becomes 1.1, while 2.0
				// would become 2.1 and is left unchanged.
				float speed = Float.parseFloat(String.format(Locale.US, "%.1f",mPlayer.getPlaybackRate()));
				speed = speed + 0.1f;
				if (speed<=2.0f){
					mPlayer.setPlaybackRate(speed);
					mTextPlaybackRate.setText(String.format("%.1f" + "x", speed));
				}
			}
		}
		else if(view.getId() == R.id.AQUAN_TAG_BTN_PLAYBACKRATE_MINUS)
		{			
			
			if (mPlayer!=null)
			{
				// Steps down by 0.1 with 0.5 as the floor: 0.5 would become 0.4 and is left
				// unchanged.
				float speed = Float.parseFloat(String.format(Locale.US, "%.1f",mPlayer.getPlaybackRate()));
				speed = speed - 0.1f;
				if (speed>=0.5f)
				{
					mPlayer.setPlaybackRate(speed);
					mTextPlaybackRate.setText(String.format("%.1f" + "x", speed));
				}
			}
		}
		else if(view.getId() == R.id.AQUA_TAG_BTN_ADD_BOOKMARK)
		{			
			if (mPlayer!=null)
			{
				// Adds a bookmark at the current position through the list view, which reports the
				// change back through the listeners set in init.
				mBookMarkListView.addBookMarkPositon((double) mPlayer.getCurrentPosition());
			}
		}
		else if (view.getId() == R.id.AQUAN_TAG_TEXT_PLAYBACKRATE)
		{
			// Tapping the rate text resets playback to 1.0x.
			if (mPlayer!=null)
			{
				mPlayer.setPlaybackRate(1.0f);
				mTextPlaybackRate.setText(String.format("%.1f" + "x", 1.0f));
			}
		}
		else if(view.getId() == R.id.AQUAN_TAG_SCREEN_ROTATION)
		{
			if (getScreenRotation()==0)
				return;
			
			// Requests the opposite sensor orientation and rebuilds the controller for it;
			// orientation values other than 0, 8, 1 and 9 are ignored. The context must be an
			// Activity.
			switch(AquaNUtil.getScreenOrientation(getContext())){
				case 0:case 8:
					((Activity)getContext()).setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					Log.i(TAG, "onClick setViewPortraitMode ");
					setViewPortraitMode();
					break;
				
				
				case 1:case 9:
					((Activity)getContext()).setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					Log.i(TAG, "onClick setViewLandscapeMode ");
					setViewLandscapeMode();
					break;
			}
		}
	}
	/**
	 * Shows the current scaling mode as a message on the toggle button; modes other than 1, 2 and
	 * 3 show nothing.
	 */
	public void ShowScailMode() {
		int mode = mVideoView.getScalingMode();
		if(mode==1){
			ShowMessageDisplay(mBtnToggle,R.string.aquan_media_aspect_title, R.string.aquan_media_aspect_fit);
		}else if(mode==2){
			ShowMessageDisplay(mBtnToggle,R.string.aquan_media_aspect_title, R.string.aquan_media_aspect_crop_fit);
		}else if(mode==3){
			ShowMessageDisplay(mBtnToggle,R.string.aquan_media_aspect_title, R.string.aquan_media_aspect_fil);
		}
	}

	/**
	 * -1 re-applies the last recorded layout mode; 0 and 8 choose landscape, 1 and 9 portrait,
	 * anything else landscape. Afterwards the time display is resynced and the video view
	 * recalculates its layout.
	 */
	public void setLayoutChange(int changeLayoutMode) {

		Log.i(TAG,  "setLayoutChange="+changeLayoutMode);
		if(changeLayoutMode==-1)
			changeLayoutMode=CurrentLayoutMode;
		else
			CurrentLayoutMode = changeLayoutMode;
		
		
		
		switch(changeLayoutMode){
			case 0:case 8:
				Log.i(TAG,  "setLayoutChange setViewLandscapeMode ");
				setViewLandscapeMode();
				break;
				case 1:case 9:
				Log.i(TAG,  "setLayoutChange setViewPortraitMode ");
				setViewPortraitMode();
				break;
			default:
				Log.i(TAG,  "setLayoutChange setViewLandscapeMode ");
				setViewLandscapeMode();
				break;
		}
		
		
		setCurrentTime(mPlayer.getCurrentPosition());
		mVideoView.recalcLayout();
	}
	/**
	 * Rebuilds the controller with the portrait layout: stops the timer and closes panels before
	 * removeAllViews, runs init(true) to restore state, then resyncs visibility, total time, rate
	 * label, play button and timer from the video view.
	 */
	void setViewPortraitMode()
	{
		Log.i(TAG, "setViewPortraitMode");
		stopTimer();
		hidePopupView();
		
		removeAllViews();
		
			mLayoutId = R.layout.aquan_media_controller_port;
		
		
		init(true);
		Logger.d("AquaNMediaController 4");
		if(mVideoView.getMediaControllerVisible()){
			mVideoView.showUI();
		}else{
			mVideoView.hideUI();
		}
		
		
		Log.i(TAG, "setViewPortraitMode mVideoView.getOpenState()="+mVideoView.getOpenState());
		if(mVideoView.getOpenState()==268435458){
			setTotalTime(mVideoView.getDuration());
		}
		
		setEnabled(true);
		
		
		
		
		if (mTextPlaybackRate!=null){
			mTextPlaybackRate.setText(String.format("%.1fx",mVideoView.getPlaybackRate()));
		}
		
		// The timer restarts only if the video is playing; a paused video keeps the static
		// position set by the caller.
		if(mVideoView!=null){
			if(mVideoView.isPlaying()){
				mButtonPlay.setSelected(true);
				startTimer();
			}
			else{
				mButtonPlay.setSelected(false);
			}
		}
	}
	/**
	 * Landscape counterpart of setViewPortraitMode, with the same steps in the same order.
	 */
	void setViewLandscapeMode()
	{

		Log.i(TAG, "setViewLandscapeMode");
		stopTimer();
		hidePopupView();
		
		removeAllViews();
		
			mLayoutId = R.layout.aquan_media_controller;
		init(true);
		Logger.d("AquaNMediaController 5");
		
		if(mVideoView.getMediaControllerVisible()){
			mVideoView.showUI();
		}else{
			mVideoView.hideUI();
		}

		
		Log.i(TAG, "setViewLandscapeMode mVideoView.getOpenState()="+mVideoView.getOpenState());
		if(mVideoView.getOpenState()==268435458){
			setTotalTime(mVideoView.getDuration());
		}
		
		setEnabled(true);
		
		if (mTextPlaybackRate!=null){
			mTextPlaybackRate.setText(String.format("%.1fx",mVideoView.getPlaybackRate()));
		}
		
		if(mVideoView!=null){
			if(mVideoView.isPlaying()){
				mButtonPlay.setSelected(true);
				startTimer();
			}
			else{
				mButtonPlay.setSelected(false);
			}
		}
		
	}

	/**
	 * 0 for landscape, 1 for portrait, -1 before any choice; set by init when it chooses by
	 * orientation and by setLayoutChange.
	 */
	private int CurrentLayoutMode = -1;
	/**
	 * Applies the saved per-language subtitle choice to each track by index, then makes sure at
	 * least one track stays enabled. Example: tracks in two languages both saved as off are
	 * deselected, then track 0 is enabled.
	 */
	public void InitUserSelectSubtitle(){
		
		if(mVideoView==null)
			return;
		
		ArrayList<TrackInfo> trackTotalInfo=mVideoView.getSubtitleTrackInfos();
		
		if (trackTotalInfo!=null)
			Logger.i("InitSelectTrack SubtitleTrack track Count:" + trackTotalInfo.size());
		else
			Logger.i("InitSelectTrack SubtitleTrack track NULL");
		if (trackTotalInfo==null || trackTotalInfo.size()==0)
		{
			return;
		}
		
		int track_index = 0;
		for (TrackInfo track : trackTotalInfo)
		{
			Logger.i("InitSelectTrack SubtitleTrack Lang:" + track.getLanguage());
			Logger.i("InitSelectTrack SubtitleTrack name:" + track.getName());
			Logger.i("InitSelectTrack SubtitleTrack type:" + track.getSubtype());
			Logger.i("InitSelectTrack SubtitleTrack track type:" + track.getTrackType());
			
			Logger.i("InitSelectTrack SubtitleTrack enable:" + track.isEnabled());
			boolean b = AquaNSDKSettingManager.getSubtitleLangTrack(getContext(), track.getLanguage());
			Logger.i("InitSelectTrack SubtitleTrack userEnabled:" + b);
			mVideoView.selectSubtitleTrack(track_index,b);
			track_index+=1;
		}
		boolean isDisable = true;
		
		// Track info is fetched again so the enabled flags reflect the selections just made.
		trackTotalInfo=mVideoView.getSubtitleTrackInfos();
		track_index = 0;
		for (TrackInfo track : trackTotalInfo)
		{
			Logger.i("InitSelectTrack SubtitleTrack track_index:" +track_index+ "                 enablet:" + track.isEnabled());
			if(track.isEnabled()){
				isDisable = false;
				break;
			}
			track_index+=1;
		}
		
		// no track is enabled: fall back to the first one
		if(isDisable){
			Logger.i("InitSelectTrack all disable zero enabled");
			mVideoView.selectSubtitleTrack(0,true);
		}
		
	}
	
	/**
	 * Binds the subtitle list to the video and shows the subtitle button only when at least one
	 * track exists; a null video leaves both unchanged.
	 */
	public void setSubtitleData(AquaNVideoView videoview)
	{
		if (videoview == null)
		{
			return;
		}
		if(mSubtitleListView != null)
		{
			mSubtitleListView.setVideoview(videoview);
		}
		if (mBtnSubtitle!=null)
		{	
			ArrayList<TrackInfo> trackTotalInfo = videoview.getSubtitleTrackInfos();
			if (trackTotalInfo!=null && trackTotalInfo.size()>0)
			{
				mBtnSubtitle.setVisibility(View.VISIBLE);
			}
			else
			{
				mBtnSubtitle.setVisibility(View.INVISIBLE);
			}
		}
	}

	public ABRepeatControl getABRepeatControl(){
		return mABRepeatControl;
	}
	
	public OnRepeatListener getOnRepeatListener(){
		return mOnRepeatListener;
	}
	
	
	
	
	public boolean isSpinner(){
		Logger.d("Park isSpinner 1");
		if(qualityspinner==null){
			Logger.d("Park isSpinner 2");
    		return false;
		}
		Logger.d("Park isSpinner 3");
		return true;
	}
	
	/**
	 * Finds the quality selector in the current layout and sets its visibility. The first call,
	 * while the spinner field is still null, just finds and hides it; later calls show and fill it
	 * when the remembered play item has qualities, and otherwise remove it from the layout.
	 */
	public void setQualityspinner(){
		Logger.d("Park setQualityspinner 1");
		if(!isSpinner()){
			Logger.d("Park setQualityspinner 2");
    		qualityview = findViewById(R.id.AQUAN_QUALITY_SELECTOR);
    		qualityspinner = (Spinner) findViewById(R.id.AQUAN_QUALITY_SPINNER);

    		if(qualityview!=null && qualityspinner!=null){
    			qualityview.setVisibility(View.INVISIBLE);
    			qualityspinner.setVisibility(View.INVISIBLE);
    		}
    		
    		
		}else if(m_playItem!=null && m_playItem.getHasQuality()==true){
			Logger.d("Park setQualityspinner 3");
			qualityview = findViewById(R.id.AQUAN_QUALITY_SELECTOR);
    		qualityspinner = (Spinner) findViewById(R.id.AQUAN_QUALITY_SPINNER);

    		if(qualityview!=null && qualityspinner!=null){
    			
    			qualityview.setVisibility(View.VISIBLE);
    			qualityspinner.setVisibility(View.VISIBLE);
    		}
    		
    		setQualitySpinnerItems(m_playItem, qulitySelectIndex);
		}else{
			Logger.d("Park setQualityspinner 4");
			qualityview = findViewById(R.id.AQUAN_QUALITY_SELECTOR);
    		qualityspinner = (Spinner) findViewById(R.id.AQUAN_QUALITY_SPINNER);

    		if(qualityview!=null && qualityspinner!=null){
    			
    			qualityview.setVisibility(View.INVISIBLE);
    			qualityspinner.setVisibility(View.INVISIBLE);
    			
    			qualityview.setVisibility(View.GONE);
    			qualityspinner.setVisibility(View.GONE);
    		}
		}
	}

	/**
	 * Resolves the views, then forces the given visibility; VISIBLE with a play item also fills
	 * the spinner with that item's qualities.
	 */
	public void setQualitySpinnerVisibility(int type,AquaNVideoPlayListItem playItem, int qulitySelectIndex){
		Logger.d("Park setQualitySpinnerVisibility 1");
		setQualityspinner();
		if(qualityview!=null && qualityspinner!=null){
			Logger.d("Park setQualitySpinnerVisibility 2");
			qualityview.setVisibility(type);
			qualityspinner.setVisibility(type);
			if(type==View.VISIBLE && playItem != null){
				Logger.d("Park setQualitySpinnerVisibility 3");
				setQualitySpinnerItems(playItem, qulitySelectIndex);
			}
		}
	}
	
	/**
	 * Remembers the play item and index, then builds a fresh adapter from its quality list. Does
	 * nothing until setQualityspinner has found both views.
	 */
	public void setQualitySpinnerItems(AquaNVideoPlayListItem playItem, int qulitySelectIndex){
		Logger.d("Park setQualitySpinnerItems 1"+"  pos  "+qulitySelectIndex);
		
		if(qualityview!=null && qualityspinner!=null){
			
			m_playItem = playItem;
    		this.qulitySelectIndex = qulitySelectIndex;
			qualityListViewAdapter = new QualityRowAdapter(getContext(), m_playItem.getQualityItem());
            
            qualityspinner.setAdapter(qualityListViewAdapter);

            qualityspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                
            	@Override
                public void onItemSelected(AdapterView<?> parent,
                        View view, int pos, long id) {
                    Logger.i("setQualityPlay onItemSelected pos="+pos+"   selected");
                    
                    // Only a change from the stored index reaches onQualitySelected; the selection
                    // set just below, and the spinner's first report of it, match the stored index
                    // and are ignored.
                    if(AquaNMediaController.this.qulitySelectIndex!=pos){
                    	
                    	AquaNMediaController.this.qulitySelectIndex= pos;
                    	
                    	if(mOnQualityListener!=null && m_playItem!=null)
                    		mOnQualityListener.onQualitySelected(m_playItem, AquaNMediaController.this.qulitySelectIndex);
                    		
                    	}
                    
                    
                }
            	@Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
            qualityspinner.setSelection(this.qulitySelectIndex);
		}
		

		
		
	}
    
	AquaNVideoPlayListItem m_playItem = null;
    public void ShowQualityPlayUI(AquaNVideoPlayListItem playItem, int selectPlayIndex){
          Logger.d("ShowQulityPlayUI 2");
    }
    
	/**
	 * Added and deleted events reach it through the bookmark list view; onChanged is also sent
	 * from here after the list reports a new bookmark set.
	 */
	public interface OnBookMarkListener
	{
		void onAdded(String Bookmarkname,Double Bookmarkposition, boolean result, boolean adminResult);
		void onDeleted(Double Bookmarkposition, boolean result);
		void onChanged(Map<Double, AdminBookMark> changeArray,ArrayList<Double> bookmarkArray);
	}
	
	private void updateMediaControllerButton() {
	}

	public void onPause() {
	}

	public void onResume() {
	}


}
