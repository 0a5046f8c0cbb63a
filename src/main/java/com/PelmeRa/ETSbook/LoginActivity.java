/*
 * Shows a login form whose login button opens a spinner dialog and starts a background thread that
 * runs requestMemberLogin. That method encrypts the typed id, the password and a fixed site type
 * with the key and IV read from Key.dat and IV.dat in the app's files directory. It posts them to
 * the login endpoint through WebUtil and decrypts the reply as JSON with the same key and IV. A
 * result of "1" saves the login in the "login" preferences and finishes with RESULT_OK; every
 * other outcome dismisses the spinner and posts to showAlertHandler, which shows the failure
 * alert.
 */
package com.PelmeRa.ETSbook;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.PelmeRa.utils.AES256Cipher;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.WebUtil;
import com.PelmeRa.utils.YBMUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	EditText mEditLoginId, mEditLoginPwd;
	CheckBox chkAutoLogin;
	Button mBtnLogin;
	ProgressDialog progressDialog;
	TextView tvFindId, tvFindPwd, tvJoinUser;
	/**
	 * Preferences file "login", written and read through YBMUtil.setPrefs and getPrefs; holds
	 * chk_auto, logined, login_userid and login_username.
	 */
	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_study_login);
		
		// Must be opened before initView, because initView writes chk_auto straight away.
		pref = this.getSharedPreferences("login", MODE_PRIVATE);

		initView();
	}

	private void initView() {
		mEditLoginId = (EditText) findViewById(R.id.edit_id);
		mEditLoginPwd = (EditText) findViewById(R.id.edit_pwd);

		chkAutoLogin = (CheckBox) findViewById(R.id.chk_autologin);
		chkAutoLogin.setOnClickListener(this);

		Button mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnLogin.setOnClickListener(this);

		FrameLayout loginBackLayout = (FrameLayout) findViewById(R.id.layout_login_back);
		loginBackLayout.setOnClickListener(this);

		tvFindId = (TextView) findViewById(R.id.find_id);
		tvFindId.setOnClickListener(this);

		tvFindPwd = (TextView) findViewById(R.id.find_pwd);
		tvFindPwd.setOnClickListener(this);

		tvJoinUser = (TextView) findViewById(R.id.join_user);
		tvJoinUser.setOnClickListener(this);
		
		// Stores the box's starting state as set by the layout, so chk_auto matches what the user
		// sees before any tap.
		if(chkAutoLogin.isChecked()){
			YBMUtil.setPrefs(pref, "chk_auto", true);
		} else {
			YBMUtil.setPrefs(pref, "chk_auto", false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:

			// A new dialog is made on each tap and the field keeps the latest one so the worker
			// thread can dismiss it; setCancelable(false) keeps it up until the request ends.
			progressDialog = new ProgressDialog(this);

			progressDialog.setMessage("로그인 중입니다.");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			progressDialog.show();
			// The network call runs off the main thread; its outcome reaches the screen through
			// setResult and finish, or through showAlertHandler.
			Thread requestThread = new Thread(loginRun);
			requestThread.start();

			break;
		// Each tap rewrites chk_auto from the box's new state, then logs the value read back from
		// the preferences.
		case R.id.chk_autologin:
			if(chkAutoLogin.isChecked()){
				YBMUtil.setPrefs(pref, "chk_auto", true);
				Log.d("devlog", "chk_auto : " + YBMUtil.getPrefs(pref, "chk_auto", false));
				
			} else {
				YBMUtil.setPrefs(pref, "chk_auto", false);
				Log.d("devlog", "chk_auto : " + YBMUtil.getPrefs(pref, "chk_auto", false));
				
			}
			break;
		case R.id.find_id:
			
			// The find-id, find-password and join links open the member site in whatever app
			// handles ACTION_VIEW for the URL, and this screen stays in place.
			Intent gotoSiteToFindId = new Intent(Intent.ACTION_VIEW, Uri.parse("https://member.booksite.example/join/find_userid.jsp?page_url=%2Findex%2Ephp&site_url=m%2Eexamsite%2Eexample"));
			startActivity(gotoSiteToFindId);
			
			break;
		case R.id.find_pwd:
			
			Intent gotoSiteToFindPwd = new Intent(Intent.ACTION_VIEW, Uri.parse("https://member.booksite.example/join/find_pw.jsp?page_url=%2Findex%2Ephp&site_url=m%2Eexamsite%2Eexample"));
			startActivity(gotoSiteToFindPwd);
			
			break;
		case R.id.join_user:
			
			Intent gotoSiteToJoinUser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://member.booksite.example/join/join_step1.jsp?site=booksite&site_url=m%2Eexamsite%2Eexample"));
			startActivity(gotoSiteToJoinUser);
			
			break;
		// Tapping the back area closes the screen without setting a result.
		case R.id.layout_login_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps requestMemberLogin so it can run on the thread started by the login button.
	 */
	private Runnable loginRun = new Runnable() {
		@Override
		public void run() {
			requestMemberLogin();
		}
	};

	/**
	 * Built while the activity is constructed on the main thread, so the no-argument Handler
	 * handles its messages there. The message content is ignored: any message shows the same
	 * login-failure alert, whose one button only dismisses it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler showAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(
					LoginActivity.this,
					android.R.style.Theme_DeviceDefault_Dialog);
			mAlertDialog.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			mAlertDialog.setMessage("로그인에 실패하였습니다. 아이디 및 패스워드를 확인해주세요.");
			mAlertDialog.setCancelable(false);
			mAlertDialog.create();
			mAlertDialog.show();
		}
	};

	private void requestMemberLogin() {

		// Key and IV are re-read through getFileBytes for every encode and decode call below, so
		// each call uses whatever those files hold at that moment.
		File Key = new File(getFilesDir().getAbsolutePath() + File.separator
				+ "Key.dat");
		File IV = new File(getFilesDir().getAbsolutePath() + File.separator
				+ "IV.dat");

		// Set only after a decoded reply has been fully processed; the finally block treats false
		// as failure.
		boolean handled = false;
		try {

			String user_id = AES256Cipher.AES_Encode(mEditLoginId.getText()
					.toString(), getFileBytes(Key), getFileBytes(IV));
			String user_pw = AES256Cipher.AES_Encode(mEditLoginPwd.getText()
					.toString(), getFileBytes(Key), getFileBytes(IV));
			// The site type is a fixed string, encrypted the same way as the credentials.
			String sitetype = AES256Cipher.AES_Encode("BookPRPrevTOEIC", getFileBytes(Key), getFileBytes(IV));
			
			WebUtil webUtil = new WebUtil();
			webUtil.setFactor("userid", user_id);
			webUtil.setFactor("passwd", user_pw);
			webUtil.setFactor("sitetype", sitetype);
			
			String response = webUtil.getStreamDataU("https://www.booksite.example/common/login_app.asp");
			// Returning here leaves handled false, so the finally block still dismisses the
			// spinner and shows the failure alert.
			if (response == null) return;
			Log.d("devlog", response);
			
			if(progressDialog!=null) {
				progressDialog.dismiss();
			}
			Log.d("devlog", AES256Cipher.AES_Decode(response, getFileBytes(Key), getFileBytes(IV)));
			
			// The reply must decrypt to a JSON object with a "result" field; a missing field
			// throws JSONException, which lands in the failure path.
			JSONObject jsonObject = new JSONObject(AES256Cipher.AES_Decode(response, getFileBytes(Key), getFileBytes(IV)));
				
			// Only a result of exactly "1" counts as success, and the stored id and name come from
			// the reply's userid and kname fields rather than from the typed text.
			if(jsonObject.getString("result").equals("1")){
				
				YBMUtil.setPrefs(pref, "logined", true);
				YBMUtil.setPrefs(pref, "login_userid", jsonObject.getString("userid"));
				YBMUtil.setPrefs(pref, "login_username", jsonObject.getString("kname"));
				
				// RESULT_OK tells the calling screen that a login took place.
				setResult(RESULT_OK);
				finish();
				
			} else {
				// This code runs on the worker thread, so any other result shows the alert through
				// the handler.
				showAlertHandler.sendEmptyMessage(0);
			}
			handled = true;
					 
		} catch (UnsupportedEncodingException e) {
			// Each caught exception is only logged; the user-facing outcome is left to the finally
			// block.
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs for the null reply, for every caught exception and for any unchecked one, so in
			// all those cases the spinner is dismissed and the same failure alert is shown.
			if (!handled) {
				if(progressDialog!=null) {
					progressDialog.dismiss();
				}
				showAlertHandler.sendEmptyMessage(0);
			}
		}
	}

}
