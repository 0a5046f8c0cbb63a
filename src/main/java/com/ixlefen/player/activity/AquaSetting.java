/*
 * Settings screen that also launches sample download, streaming and playlist playback and manages
 * a single stored download. The view and delete buttons are enabled only when
 * Preferences.getDownLoad1 is non-null and that file exists, checked in both onCreate and
 * onResume. The streaming samples build a query string, encrypt it with SystemManager().encryptStr
 * and start the web player with request code WEB_PLAYER. onActivityResult then turns a non-zero
 * "error" extra into a title and message for alertError. The storage dialog lists the internal
 * root and then each external root, and saves the chosen one in Preferences.
 */
package com.ixlefen.player.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cdn.duks.standout.StandOutWindow;

import com.PelmeRa.ETSbook.R;
import com.ixlefen.aquaplayer.player.AquaWebPlayer;
import com.ixlefen.aquasdk.control.XmlToPlayList;
import com.ixlefen.movieplayer.CDNPlay;
import com.ixlefen.player.util.Logger;
import com.ixlefen.player.util.Preferences;
import com.ixlefen.popup.PopupVideoWindow;
import com.ixlefen.sdk.dao.Content;
import com.ixlefen.sdk.dao.ContentInfo;
import com.ixlefen.sdk.manager.CDNSystemManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AquaSetting extends AquaActivity implements View.OnClickListener {
	/**
	 * Used by SimplePopup to post the popup window calls onto the thread that created the
	 * activity.
	 */
	private Handler handler = new Handler();

	@Override
	public void onBackPressed() {
		// Back always finishes the app, whatever state the screen is in.
		finishApp();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is not acted on in any path; isERROR only ends the method early.
		if (isERROR)
			return;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("[ AquaSetting Create ]");
		setCustomView(R.layout.layout_setting_view);
		CONFIG.setImageResource(R.drawable.tab_setting_s);

		// When the base activity flags an error, the layout and tab icon are still set but no
		// button gets a listener.
		if (isERROR)
			return;
		((Button) findViewById(R.id.sample_download))
				.setOnClickListener(this);
		((Button) findViewById(R.id.sample_streaming))
				.setOnClickListener(this);

		((Button) findViewById(R.id.sample_select_storage))
		.setOnClickListener(this);

		// View and delete share one rule: enabled only for a stored path that is non-null and
		// still exists on disk.
		Button DeleteContent = (Button) findViewById(R.id.btnViewDownload1);
		DeleteContent.setOnClickListener(this);
		if (Preferences.getDownLoad1(this) == null) {
			DeleteContent.setEnabled(false);
		} else if (SystemManager().isFileExists(Preferences.getDownLoad1(this))) {
			DeleteContent.setEnabled(true);
		} else {
			DeleteContent.setEnabled(false);
		}

		Button DelContent = (Button) findViewById(R.id.btnDeleteDownload1);
		DelContent.setOnClickListener(this);
		if (Preferences.getDownLoad1(this) == null) {
			DelContent.setEnabled(false);
		} else if (SystemManager().isFileExists(Preferences.getDownLoad1(this))) {
			DelContent.setEnabled(true);
		} else {
			DelContent.setEnabled(false);
		}

		((Button) findViewById(R.id.btnAddPlayListDownload1))
				.setOnClickListener(this);
		((Button) findViewById(R.id.btnDelPlayListDownload1))
				.setOnClickListener(this);

		Button btnPlayListstreaming = (Button) findViewById(R.id.sample_PlayListstreaming);
		btnPlayListstreaming.setOnClickListener(this);

		btnPlayListstreaming.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checked on every resume, so a download removed while this screen was hidden disables
		// both buttons.
		Button btn = (Button) findViewById(R.id.btnViewDownload1);

		if (Preferences.getDownLoad1(this) == null)
			btn.setEnabled(false);
		else if (SystemManager().isFileExists(Preferences.getDownLoad1(this)))
			btn.setEnabled(true);
		else
			btn.setEnabled(false);

		btn = (Button) findViewById(R.id.btnDeleteDownload1);

		if (Preferences.getDownLoad1(this) == null)
			btn.setEnabled(false);
		else if (SystemManager().isFileExists(Preferences.getDownLoad1(this)))
			btn.setEnabled(true);
		else
			btn.setEnabled(false);
	}
	
	
	/**
	 * Converts bytes to MB by two integer divisions by 1024; for example 5368709120 bytes becomes
	 * 5120 MB. Zero or negative values are printed unchanged. inter picks the internal or external
	 * label.
	 */
	String makeStorageText(boolean inter,long total ,long free)
	{
			String storage_inter=getResources().getString(R.string.Storage_inter);
			String storage_exter=getResources().getString(R.string.Storage_exter);
			String storage_total=getResources().getString(R.string.Storage_total);
			String storage_free=getResources().getString(R.string.Storage_free);
							
		if(free>0)
			free = free/1024/1024;
		
		if(total>0)
			total = total/1024/1024;
			
		
		if(inter)
		return storage_inter+" "+ storage_total  + ":" + total + "MB/"+ storage_free + ":"+ free + "MB";
		else	
		return storage_exter+" "+ storage_total  + ":" + total + "MB/"+ storage_free + ":"+ free + "MB";
		
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Logger.d("AquaSetting : [ ONCLICK ]");
		// Dispatch by view id after the base class has handled the click; R.id.list is matched but
		// does nothing.
		switch (v.getId()) {
		case R.id.sample_download:
			sample_download();
			break;
		case R.id.sample_streaming:
			sample_streaming();
			break;

		case R.id.list:
			break;
		case R.id.sample_PlayListstreaming:
			sample_PlayListstreaming();
			break;
		case R.id.sample_select_storage:
			CrateStoargeDialog();
			break;
		case R.id.btnViewDownload1:
			startActivity(new Intent(this, AquaContent.class));
			break;
		// Removes the content record and then the file, each in its own try, so a failure in the
		// first still lets the second run. It then clears the stored path and disables the view
		// button; the delete button keeps its state until the next resume.
		case R.id.btnDeleteDownload1: {
			if (Preferences.getDownLoad1(this) != null) {
				if (SystemManager().isFileExists(Preferences.getDownLoad1(this))) {
					String contentPath = Preferences.getDownLoad1(this);
					Content ctn = SystemManager().contentInfo(contentPath);
					try {
						SystemManager().contentDelete(contentPath);
					} catch (Exception e) {
						Logger.e("delectContent", e);
					}
					try {
						SystemManager().deleteFile(this, contentPath);
					} catch (Exception e) {
						Logger.e("delectContent", e);
					}
					Preferences.setDownLoad1(this, null);
					Button button = (Button) findViewById(R.id.btnViewDownload1);
					button.setEnabled(false);
				}
			}
		}
			break;
		// Fields come from splitting the content path on "/": "/x/y/z" gives ["", "x", "y", "z"],
		// so customer is "x", parent is "y" and content is "z". The path therefore needs at least
		// two segments after the leading slash, or path[2] is out of range.
		case R.id.btnAddPlayListDownload1:
			if (Preferences.getDownLoad1(this) != null) {
				if (SystemManager().isFileExists(Preferences.getDownLoad1(this))) {
					String contentPath = Preferences.getDownLoad1(this);
					Content tempCont = SystemManager().contentInfo(contentPath);
					ContentInfo info = new ContentInfo();
					info.setPlayinfo(tempCont);
					String[] path = tempCont.getContentPath().split("/");
					info.setContent(path[path.length - 1]);
					info.setFolder(1);
					info.set_id("");
					info.setFilePath(contentPath);
					info.setParent(path[2]);
					info.setCustomer(path[1]);
					info.setCid(tempCont.getCid());
					info.setSaveTime("");
					info.setUserid(tempCont.getUserid());
					info.setCustomerid(tempCont.getCustomerid());
					ContentManager().playlistAdd(info, 0, 1);
				}
			}

			break;
		case R.id.btnDelPlayListDownload1:
			ContentManager().deleteProjectPlayList(1);
			break;
		}
	}

	

	

	
	/**
	 * Row 0 is the internal root from getRootPath, and row i maps to expath.get(i - 1). A toast
	 * shows the internal root path when the dialog opens.
	 */
	void CrateStoargeDialog()
	{
		
		
		final Dialog storage = new Dialog(this);
		storage.requestWindowFeature(Window.FEATURE_NO_TITLE);
		storage.setContentView(R.layout.storage_dialog);
		storage.setCanceledOnTouchOutside(true);
		ListView StorageList = (ListView)storage.findViewById(R.id.storage_listview);
		ArrayList<String> StorageInfo = new ArrayList<String>();
		CDNSystemManager cdn = SystemManager();
			
		String state =	cdn.getRootPath();
		
		Toast.makeText(this, state, Toast.LENGTH_LONG).show();
		long free = cdn.getAvailableExternalMemorySize(state);
		long total = cdn.getTotalExternalMemorySize(state);
				
		StorageInfo.add(makeStorageText(true,total, free));
		
		ArrayList<String> expath= cdn.setAvaliableExternalBasePath();
		int findstorage=0;
		int selection = 0;
		int index = 0;
		// The saved root is compared case-insensitively; if several roots match, the last one sets
		// selection.
		for(String root : expath)
		{		
			Logger.i("["+root+"]   ["+Preferences.getStoageRootPath(this)+"]");
			if(root.equalsIgnoreCase(Preferences.getStoageRootPath(this)))
			{
				Logger.i("finde["+index+"]["+root+"]   ["+Preferences.getStoageRootPath(this)+"]");
				findstorage=1;
				selection = index;
			}

			
				 free = cdn.getAvailableExternalMemorySize(root);
				 total = cdn.getTotalExternalMemorySize(root);
				StorageInfo.add(makeStorageText(false,total, free));
			index++;
		}
		
		
		
		StorageList.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_list_item_single_choice,
				StorageInfo));
		
		StorageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		StorageList.setItemsCanFocus(true);
		// The saved external root is checked at selection + 1 because of the internal row at 0.
		// With no external roots, or no match, row 0 is checked.
		if(StorageInfo.size() == 1)
			StorageList.setItemChecked(0, true);
		else if(findstorage==1)
			StorageList.setItemChecked(selection+1, true);
		else 
			StorageList.setItemChecked(0, true);

		StorageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long identicalId) {
				Logger.i("[ Storage list click=="+ position+"]");
				
				
				// Position 0 stores the internal root. Any other position stores that external
				// path and also passes it to SaveExternalStrogeSig. The dialog is dismissed in
				// both cases.
				if (position == 0)
					Preferences.setStoageRootPath(AquaSetting.this, cdn.getRootPath());
				else {
					Preferences.setStoageRootPath(AquaSetting.this, expath
							.get(position - 1));
					
					SaveExternalStrogeSig(expath.get(position-1));
					
				}
				
				storage.dismiss();
				
			}
			
		});
				
		storage.show();
		}
	
	

	/**
	 * Starts AquaDownload with fixed sample extras, and megaLMS is URL-encoded. finish() then
	 * takes this screen off the back stack.
	 */
	private void sample_download() {
		Intent intent = new Intent(AquaSetting.this, AquaDownload.class);
		intent.putExtra("download", true);
		intent.putExtra("customer_id", "engmedia");
		intent.putExtra("user_id", "CDN");
		intent.putExtra("masterkey", "YOUR_MASTER_KEY");
		intent.putExtra("wm_text", "aquan-manager");
		intent.putExtra("wm_size", "2");
		intent.putExtra("wm_color", "FFFFFAAA");
		intent.putExtra("wm_shade_color", "FFAABBCC");
		intent.putExtra("wm_image", "http://aaa.cccc.com/wm_image.png");
		intent.putExtra("wm_pos", "9");
		intent.putExtra("wm_padding", "5,5"); // x,y
		intent.putExtra("megaLMS", URLEncoder
				.encode("http://203.0.113.10/appreview/mobile_qa/demo.html?a=b"));
		intent.putExtra("cid", "sdktest");
		intent.putExtra("contentpath", "/CDN/SDK/test");
		intent.putExtra("downloadurl",
				"http://media.example/sample/sample_drm.mp4");
		intent.putExtra("subtitle",
				"http://files.example/smi/tsb0002.smi");
		startActivity(intent);
		finish();
	}

	

	/**
	 * WebServerTime is the current epoch time in seconds, cast to int. The thumbnail is encoded as
	 * UTF-8, while url and smi_url are encoded as EUC-KR. If an encoding is not supported, its
	 * pair is left out and the stack trace is printed. The encrypted string goes after the cdnmp
	 * scheme URL, and the result comes back to onActivityResult under WEB_PLAYER.
	 */
	private void sample_streaming() {
		String params = "";
		params += "MasterKey=YOUR_MASTER_KEY";
		params += "&userid=test_rum_user";
		params += "&serverip=127.0.0.1";
		params += "&WebServerTime=" +  Integer.toString((int)(System.currentTimeMillis()/1000));
		params += "&AquaAuth=1";
		params += "&timeout=60";
		params += "&userEmail=user@mail.example";
		params += "&gender=male";
		params += "&yearOfBirth=1981";
		params += "&videoId=sample_cdn_ad";
		params += "&videoName=greate_cdn";
		try {
			params += "&tumbnailImage="
					+ URLEncoder.encode(
							"http://thumbs.example/myThumbNailImage.jpg",
							"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			params += "&url="
					+ URLEncoder
							.encode("http://media.example/sample/sample_drm.mp4","EUC-KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			params += "&smi_url="
					+ URLEncoder
							.encode("http://files.example/smi/tsb0002.smi","EUC-KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "cdnmp://cddr_dnp/webstream?param="
				+ SystemManager().encryptStr(params);
		Logger.d("Encrypt=" + url);
		Intent intent = new Intent(AquaSetting.this, AquaWebPlayer.class);
		intent.putExtra("url", url);

		startActivityForResult(intent, WEB_PLAYER);
	}

	

	/**
	 * The plain parameter string is passed to playerInfoSet as the token. The playlist is read
	 * from the bundled asset playliststest.xml, not fetched from the url inside the parameters.
	 * The document's top-level child nodes go to setXML, and callPlayer then gets the parsed video
	 * info, the encrypted url and WEB_PLAYER.
	 */
	private void requestPlayListPlayer(String token, String url) {
		XmlToPlayList playList = new XmlToPlayList(AquaSetting.this);
		playList.playerInfoSet(token);

		InputStream is = null;
		try {
			is = getAssets().open("playliststest.xml");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			DocumentBuilder documentBuilder = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();
			Document doc = documentBuilder.parse(is);
			NodeList xmlList = doc.getChildNodes();
			is.close();
			playList.setXML(xmlList);

			callPlayer(playList.getVideoInfo(), url, WEB_PLAYER);
		} catch (IOException e) {
			Logger.e("playList.setXML", e);
		} catch (ParserConfigurationException e) {
			Logger.e("playList.setXML", e);
		} catch (SAXException e) {
			Logger.e("playList.setXML", e);
		}
	}

	
	/**
	 * The same plain string is used twice: encrypted for the url and passed as-is as the token.
	 */
	public void sample_PlayListstreaming() {
		String params = "";
		params += "MasterKey=YOUR_MASTER_KEY";
		params += "&userid=test_user";
		params += "&serverip=203.0.113.20";
		params += "&WebServerTime=" +  Integer.toString((int)(System.currentTimeMillis()/1000));
		params += "&AquaAuth=1";
		params += "&timeout=60";
		params += "&wm_text=WaterMark_Test_QA";
		params += "&wm_color=FF00AA";
		params += "&wm_size=1";
		params += "&wm_shade_color=DDDDDD";

		params += "&url=http://10.40.211.117/nmanager/playlistsmi.xml";

		String url = "cdnmp://cddr_dnp/playlist?param="
				+ SystemManager().encryptStr(params);
		Logger.d("Encrypt=" + url);
		
		requestPlayListPlayer(params, url);
		
	}

	/**
	 * A null data intent ends handling at once. Only RESULT_OK from WEB_PLAYER with a non-zero
	 * "error" extra leads to an alert.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data == null)
			return;
		Bundle bundle = data.getExtras();

			if (resultCode==RESULT_OK && requestCode == WEB_PLAYER){
				int rErrorCode = 0 ;
				Logger.d("######## [ WEB_PLAYER ] ######");
				String titleMsg="";
				String code="";

				// getInt returns 0 when the key is absent, so a result without "error" shows no
				// alert.
				rErrorCode = bundle.getInt("error");
				if(rErrorCode != 0)
				{
					Logger.e("ERROR_CODE : ["+rErrorCode+"]");
					
					switch(rErrorCode){
					case 1:			/* 1 : Unknown error */
						titleMsg = res.getString(R.string.notice_title);
						code = res.getString(R.string.unknown_system_err);
						break;
					case 7:			/* 7 : duplicated */
						titleMsg = getString(R.string.auth_fail_title);
						code = getString(com.ixlefen.sdk.R.string.err_duplication);
						break;
					case 10:
						titleMsg = res.getString(R.string.notice_title);
						code = res.getString(R.string.server_fail);
						break;
					case 18:		/* 18 : the lecture is blocked */
						titleMsg = getString(R.string.auth_fail_title);
						code = getString(R.string.txt_err_lecture_block);
						break;
					case 400:
						titleMsg = getString(R.string.invalid_request);
						code = getString(R.string.invalid_request);
						break;
					case 403:
						titleMsg = getString(R.string.auth_fail_title);
						code = getString(com.ixlefen.sdk.R.string.auth_fail);
						break;
					case 404:
						titleMsg = getString(R.string.file_not_found_title);
						code = getString(R.string.file_not_found);
						break;
					case 503:
						titleMsg = getString(R.string.server_fail_title);
						code = getString(R.string.server_fail);
						break;
					case 505:
						titleMsg = res.getString(R.string.notice_title);
						code = res.getString(R.string.app_hdmi_enabled);
						break;
					// Besides the message, this code sets the UseNative preference to true.
					case 701:
						titleMsg = res.getString(R.string.notice_title);
						code = res.getString(R.string.cdnplayer_fal_to_native);
						Preferences.setUseNative(this, true);
						break;
					case 706:
						titleMsg = getString(R.string.notice_title);
						code = getString(R.string.app_hdmicast_enable);
						break;
					case 900:/*ROOTING*/
						titleMsg = getString(R.string.alert_rooting_title);
						code = getString(R.string.alert_rooting);
						break;
					case 902:
						titleMsg = getString(R.string.alert_rooting_title);
						code = getString(R.string.device_limit);
						break;
					case 1100:/*streaming url is empty*/
						titleMsg = res.getString(R.string.notice_title);
						code = res.getString(R.string.steaming_url_empty);
						break;
					case 1200:
						titleMsg = res.getString(R.string.notice_title);
						code = res.getString(R.string.userid_empty);
						break;
						// Codes above 3000 use the "nplayercode" extra. Values 1 to 13 map through
						// getPlayerErrcode, so 3001 with nplayercode 4 shows cdn_media_error_4;
						// any other value shows the raw number. Unlisted codes of 3000 or below
						// show the unknown string.
						default :
						if(rErrorCode>3000)
						{
							int ncode = bundle.getInt("nplayercode");
							Logger.d("nPlayer Errcode="+ncode);
							if( ncode > 0 && ncode<=13 )
							{
								
								int strId=getPlayerErrcode(ncode);
								Logger.d("nPlayer strId="+strId);
								code= res.getString(strId);
								titleMsg= res.getString(R.string.notice_title);
								Logger.d("nPlayer title="+titleMsg+"   message="+code);
							}
							else
							{
								code = String.format("ERROR CODE:[%d]", ncode);
								titleMsg= res.getString(R.string.notice_title);
								Logger.d("nPlayer title="+titleMsg+"   message="+code);
							}
						}
							else{
								titleMsg = getString(R.string.unknown);
								code = getString(R.string.unknown);
							}
						break;
					}
					
					Logger.d("MSG ["+code+"]");
					alertError(titleMsg, code,null);
				}
				
			}
			else if (resultCode==RESULT_OK){
				// Any other successful result reads the error code but takes no further action.
				Logger.d("######## [ PLAYER ] ######");
				int rErrorCode = 0 ;
				if(bundle != null )
					rErrorCode = bundle.getInt("error");
				
			}
	}
	
	/**
	 * The decrement turns the 1-based player code into the 0-based switch index, so 1 maps to
	 * cdn_media_error_1 and 13 to cdn_media_error_13. Anything outside 1 to 13 returns -1;
	 * onActivityResult only calls this within that range.
	 */
	int getPlayerErrcode(int code)
	{
		code--;
		Logger.e("code : ["+code+"]");

		switch(code)
		{
		case 0:
			return R.string.cdn_media_error_1;
		case 1:
			return R.string.cdn_media_error_2;
		case 2:
			return R.string.cdn_media_error_3;
		case 3:
			return R.string.cdn_media_error_4;
		case 4:
			return R.string.cdn_media_error_5;
		case 5:
			return R.string.cdn_media_error_6;
		case 6:
			return R.string.cdn_media_error_7;
		case 7:
			return R.string.cdn_media_error_8;
		case 8:
			return R.string.cdn_media_error_9;
		case 9:
			return R.string.cdn_media_error_10;
		case 10:
			return R.string.cdn_media_error_11;
		case 11:
			return R.string.cdn_media_error_12;
		case 12:
			return R.string.cdn_media_error_13;
		default:
				
		}
		
		return -1;
		
	}
	
	/**
	 * Sets the auth parameters through CDNPlay.SetAuth, then builds the playback bundle. Work on
	 * the popup window is posted to the handler, so it runs after this method returns.
	 */
	void SimplePopup()
	{
	
		String params = "";
		params += "MasterKey=YOUR_MASTER_KEY";
		params += "&userid=test1234";
		params += "&serverip=127.0.0.1";
		params += "&WebServerTime=" +  Integer.toString((int)(System.currentTimeMillis()/1000));
		params += "&AquaAuth=1";
		params += "&timeout=60";
		
		CDNPlay.SetAuth(params);
		
		Logger.i("################SimplePopup SimplePopup =>" );
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("popup_Loop", false);
		bundle.putBoolean("popup_ab_open", false);
		
		bundle.putString("url", "http://media.example/sample/sample_drm.mp4");
		
		bundle.putString("fileName", "mp3 test");
		bundle.putInt("width", 0);
		bundle.putInt("height", 0);
		bundle.putString("content_title", "mp3 test");
		bundle.putBoolean("isFile", false);
		bundle.putBoolean("pause", false);
		handler.post(new Runnable()
		{
			@Override
			public void run() {
				Logger.i("senddata");
				bundle.putBoolean("pause", false);
				bundle.putBoolean("video_render", false);
				// The popup window is shown before the data is sent to window id 0.
				StandOutWindow.showInVisible(AquaSetting.this,PopupVideoWindow.class,0);
				StandOutWindow.sendData(AquaSetting.this, PopupVideoWindow.class, 0, 1234, bundle, null, 0);		
			}
			
		});
	}
	
	
	void test_popup()
	{
		
	}
}
