/*
 * onCreate reads the user id, ISBN and title from the launching intent and sets RESULT_CANCELED at
 * once. The auth button starts a BookAuth task: doInBackground encodes each field with the key and
 * IV and posts them, and onPostExecute, on the UI thread, either finishes with RESULT_OK or shows
 * a message. A failure to read, to connect or to parse JSON ends in that dialog with the default
 * message.
 */
package com.PelmeRa.ETSbook;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.PelmeRa.utils.AES256Cipher;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.WebUtil;

import org.json.JSONObject;

/**
 * Book-ownership step the grader opens (request 200) when access_auth answers auth "0". The user
 * enters the authentication code printed in the book; it goes AES-encoded, with the user id, ISBN
 * and title, to the publisher's unAuth page. RESULT_OK only when the server then grants access;
 * cancel or back returns RESULT_CANCELED, which ends the grader.
 */
public class AuthActivity extends BaseActivity implements View.OnClickListener {

	private String userid, isbn, bookname;
	private EditText code_edittext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_layout);

		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		isbn = intent.getStringExtra("isbn");
		bookname = intent.getStringExtra("bookname");

		((TextView) findViewById(R.id.auth_book_text)).setText(bookname);
		code_edittext = (EditText) findViewById(R.id.auth_code_edittext);
		findViewById(R.id.auth_button).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);
		// Set before any click, so back, cancel or a failed check all leave RESULT_CANCELED as the
		// answer.
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auth_button:
			// The code is trimmed before encoding, so spaces typed around it are not sent.
			new BookAuth().execute(code_edittext.getText().toString().trim());
			break;
		case R.id.cancel_button:
			finish();
			break;
		}
	}

	private class BookAuth extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... code) {
			try {
				// The same key and IV encode all four fields.
				byte[] key = getFileBytes(keyFile), iv = getFileBytes(ivFile);
				WebUtil webutil = new WebUtil();
				webutil.setFactor("userid", AES256Cipher.AES_Encode(userid, key, iv));
				webutil.setFactor("isbn", AES256Cipher.AES_Encode(isbn, key, iv));
				webutil.setFactor("bookTitle", AES256Cipher.AES_Encode(bookname, key, iv));
				webutil.setFactor("authCode", AES256Cipher.AES_Encode(code[0], key, iv));
				// Returns the response body as text. Any exception in this block makes the task
				// return null, which onPostExecute treats as a failure.
				return webutil.getStreamDataU("https://www.publisher.example/etstoeic/unAuth/?");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String req_data) {
			String msg = "교재 인증에 실패했습니다.";
			try {
				// A null body or malformed JSON throws here and falls to the catch, keeping the
				// default message.
				JSONObject jo = new JSONObject(req_data);
				// Access needs both isok and auth to differ from "0", and a missing key throws
				// JSONException. Example: {"isok":"1","auth":"0","msg":"..."} shows that msg and
				// stays on this screen.
				if (!jo.getString("isok").equals("0") && !jo.getString("auth").equals("0")) {
					setResult(RESULT_OK);
					finish();
					return;
				}
				// The server's msg replaces the default only when that key is present.
				msg = jo.optString("msg", msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new AlertDialog.Builder(AuthActivity.this).setMessage(msg).setPositiveButton("확인", null).show();
		}
	}
}
