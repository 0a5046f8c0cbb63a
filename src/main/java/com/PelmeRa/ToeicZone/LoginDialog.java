/*
 * Shows a login form, checks that both fields are filled and that the ID is plain ASCII, then runs
 * a two-step network login on a worker thread while a non-cancellable progress dialog is shown.
 * The first request posts the encoded ID and password to a fixed gateway and reads its ResultCode,
 * where "0" means the credentials were rejected. Any other code triggers a second request to the
 * URL in the launching intent's "url" extra. If that reply has no error element, the activity
 * returns the encoded credentials as its result and finishes. encName and encPass are set in
 * login() and only read afterwards by scorelogin() and finishActivity().
 */
package com.PelmeRa.ToeicZone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.PelmeRa.ETSbook.R;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.WebUtil;
import com.PelmeRa.utils.YBMUtil;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LoginDialog extends BaseActivity {

	private EditText logName;
	private EditText logPass;

	private String userName;
	private String userPass;

	/**
	 * Encoded forms of the typed ID and password, produced by YBMUtil.ybmEncode in login() before
	 * either request is sent.
	 */
	private String encName,encPass;

	/**
	 * Text of the gateway's ResultCode; it is reset to "0" before each attempt, and "0" is the
	 * rejected case.
	 */
	private String retStr;			// 로그인 스트링 결과


	// 로그인 중에 표시되는 프로그레스다이얼로그.
	private ProgressDialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);

		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		((Button)findViewById(R.id.cancel_button)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 로그인 취소
				finish();
			}
		});

		((Button)findViewById(R.id.login_button)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Empty fields are rejected here, before any network work starts.
				if(logName.getText().length() <1 || logPass.getText().length() < 1) {
					showMoreInfoToast();
				}
				else {
					boolean isError = false;
					String target = logName.getText().toString();

					// Any character above 127 (for example Hangul) sets isError, so "abc1" goes on
					// to log in while an ID whose first character is Hangul stops at index 0 and
					// shows the alert instead.
					for(int i=0; i<target.length(); i++) {
						int value = target.charAt(i);

						if(value > 127) {
							isError = true;
							break;
						}
					}

					if(!isError) {
						dialog.show();
						// login() does blocking network I/O, so it runs off the UI thread and
						// hands its toasts back through runOnUiThread.
						new Thread(loginRun).start();
					}
					else {
						AlertDialog.Builder build = new AlertDialog.Builder(new ContextThemeWrapper(LoginDialog.this, android.R.style.Theme_Holo_Light_Dialog));
						build.setMessage("이용에 불편을 드려 죄송합니다.\n한글 아이디는 Web Site에서만 사용이 가능합니다.");
						build.setPositiveButton("확인", null);
						build.show();
					}
				}
			}
		});

		// The progress dialog is built in onCreate, which returns before any click is dispatched,
		// so dialog.show() in the login listener always finds it set.
		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setMessage("로그인중입니다.");

		logName = (EditText)findViewById(R.id.id_edittext);
		logName.requestFocus();

		logPass = (EditText)findViewById(R.id.passwd_edittext);

		retStr = "0";
	}

	/**
	 * Returns the encoded ID under "id" and the same encoded password under both "passwd" and
	 * "passwd2".
	 */
	private void finishActivity(){
		Intent in = new Intent();
		in.putExtra("id", encName);
		in.putExtra("passwd", encPass);
		in.putExtra("passwd2", encPass);
		setResult(RESULT_OK, in);
		finish();
	}


	/**
	 * Closes the stream first and then disconnects, swallowing any Throwable so cleanup inside a
	 * catch block cannot raise a second error.
	 */
	private static void release(WebUtil service, InputStream is) {
		try { if(is != null) is.close(); } catch(Throwable e) {}
		try { if(service != null) service.disconnect(); } catch(Throwable e) {}
	}

	/**
	 * Second step: posts userid, passwd and passwd2; ret stays true unless the reply has an error
	 * element or any Throwable occurs, and the finally block then dismisses the dialog and either
	 * returns the result or toasts str, which is empty after an exception.
	 */
	private void scorelogin(){
		boolean ret = true;
		String str = "";

		WebUtil  service = null;
		InputStream is = null;
		try{
			service = new WebUtil();

			service.setFactor("userid", encName);
			service.setFactor("passwd", encPass);
			service.setFactor("passwd2", encPass);

			is = service.getStream(getIntent().getStringExtra("url"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse( new InputSource(is));

			// Nulling service after disconnecting keeps release() in the catch block from
			// disconnecting a second time.
			service.disconnect();
			service = null;

			NodeList nlResult = dom.getElementsByTagName("error");

			if(nlResult.getLength() > 0) {
				ret = false;
				str = nlResult.item(0).getTextContent();
			}

			is.close();
		}
		catch(Throwable t){
			release(service, is);
			YBMUtil.printError(t);
			ret = false;
		}
		finally{
			dialog.dismiss();

			if(ret){
				finishActivity();
			}
			else{
				final String msg = str;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToastMessage(msg);
					}
				});
			}
		}
	}

	private Runnable loginRun = new Runnable() {

		@Override
		public void run() {
			login();
		}
	};


	/**
	 * Runs on the worker thread; the name is trimmed but the password is not, so a name of only
	 * spaces passes the click check yet is caught here.
	 */
	private void login() {
		userName = logName.getText().toString().trim();
		userPass = logPass.getText().toString();


		if(userName.length()<1 || userPass.length()<1)
		{
			dialog.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMoreInfoToast();
				}
			});
		}
		else
		{
			encName = YBMUtil.ybmEncode(userName);
			encPass = YBMUtil.ybmEncode(userPass);

			retStr = "0";

			WebUtil  service = null;
			InputStream is = null;
			try
			{
				service = new WebUtil();
				service.setFactor("id", encName);
				service.setFactor("pw", encPass);

				is = service.getStream("https://certify.vendor.example/brandApp/logingw.asp");

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document dom = builder.parse( new InputSource(is));
				service.disconnect();
				service = null;

				// Reads the first ResultCode element's first child; a missing or empty element
				// throws and ends in the error toast below.
				Node node = dom.getElementsByTagName("ResultCode").item(0).getFirstChild();
				retStr = node.getNodeValue();

				is.close();
			}
			catch(final Throwable t)
			{
				release(service, is);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LoginDialog.this, "Error : " + t.toString(), Toast.LENGTH_LONG).show();
					}
				});
				dialog.dismiss();

				return;
			}

			// compareTo returning 0 means the code is exactly "0".
			if(retStr.compareTo("0") == 0) //username/password is incorrect
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToastMessage();
					}
				});

				dialog.dismiss();
			} else {
				scorelogin();
			}
		}
	}

	private void showToastMessage() {
		Toast.makeText(LoginDialog.this, "로그인 정보가 일치하지 않습니다.\n확인 후 다시 입력해 주세요.", Toast.LENGTH_LONG).show();
	}

	/**
	 * An empty message, from an empty error element or a failed request, falls back to the generic
	 * mismatch text.
	 */
	private void showToastMessage(String msg){
		if(!msg.equals("")){
			Toast.makeText(LoginDialog.this, msg, Toast.LENGTH_LONG).show();
		}
		else{
			Toast.makeText(LoginDialog.this, "로그인 정보가 일치하지 않습니다.\n확인 후 다시 입력해 주세요.", Toast.LENGTH_LONG).show();
		}
	}

	private void showMoreInfoToast() {
		Toast.makeText(LoginDialog.this, "입력되지 않은 정보가 있습니다.", Toast.LENGTH_LONG).show();
	}
}
