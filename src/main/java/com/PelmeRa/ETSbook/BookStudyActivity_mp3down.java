/*
 * Runs the dialog that asks for an e-mail address to which a book's MP3 files are mailed. The
 * address field is prefilled from SharedPreferences, where the last address is kept in encoded
 * form. When OK is pressed, onClick checks for a network connection and for consent. sendEmail
 * then validates and saves the address and finds the book's form code by list position. Last, it
 * AES-encrypts the address, a fixed kind value and the form code with key and IV files, and sends
 * them as query parameters by loading a URL in a WebView that is never placed on screen.
 */
package com.PelmeRa.ETSbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.PelmeRa.utils.AES256Cipher;
import com.PelmeRa.utils.BaseActivity;
import com.PelmeRa.utils.YBMUtil;

import java.io.File;
import java.net.URLEncoder;

public class BookStudyActivity_mp3down extends BaseActivity implements View.OnClickListener
{
	// mp3 다운로드 메일주소 입력 Activity
	
	private EditText mail_edittext;
	private RadioButton radio_agree, radio_disagree;
	private TextView tv;
	private String book_name;
	// R.array.book_name 과 같은 순서의 교재별 MP3 form 코드
	private String[] form = {
			"Listening","Reading","Revision_VOCA","Test_vol1","Test_vol2","Test_vol3",
			"Test_vol4","","","Tactics","","Speaking",
			"starter_lc","starter_rc","Test_LC","","Test_vol5","New_Listening",
			"New_Reading","New_Lc_Rc","ActualTest_Part1234","","ActualTest_Part7",
			"Toeic4Week_600plus","Toeic4Week_750plus","","","NEW_TOEIC_GUIDE","",
			"NEW_TOEIC_REAL_LC","NEW_TOEIC_TOTAL_RC","NEW_TOEIC_TOTAL_LC",
			"NEW_TOEIC_BEGIN_RC","NEW_TOEIC_BEGIN_LC","NEW_TOEIC_750_PLUS","NEW_TOEIC_600_PLUS",
			"NEW_TOEIC_WORKBOOK_RC","NEW_TOEIC_WORKBOOK_LC","NEW_TOEIC_PART7",
			"ETS_NEW_TOEIC_RC","ETS_NEW_TOEIC_LC","ETS_BEGIN_RC","ETS_BEGIN_LC",
			"ETS_SYNTHESIS_RC","ETS_SYNTHESIS_LC","","ETS_LC_TEST_1000","ETS_SPEAKING_OUTFLOW2019",
			"ETS_SPEAKING_OUTFLOW_12","ETS_SPEAKING_SHORT_ATTACK","",
			"ETS_LC_TEST_1000_2","ETS_TOEIC_SHORT_550","ETS_TOEIC_SHORT_650",
			"ETS_TOEIC_REGULAR_EXPECTED_LC","","ETS_TOEIC_SHORT_750","ETS_SPEAKING_BEGIN_ATTACK",
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mp3down_layout);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		init();
	}
	
	/**
	 * Reads the book_name extra, sends both button clicks to onClick and prefills the address with
	 * the decoded saved value. The consent notice is built as HTML so that strong, br and the
	 * &#160; non-breaking spaces format its aligned lines.
	 */
	private void init()
	{
		Intent intent = getIntent();
		book_name = intent.getStringExtra("book_name");
		
		Button cancel_button = (Button)findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(this);
		
		Button ok_button = (Button)findViewById(R.id.ok_button);
		ok_button.setOnClickListener(this);
		
		mail_edittext = (EditText)findViewById(R.id.mail_edittext);
		mail_edittext.setText(loadMailAddress());
		
		radio_agree = (RadioButton)findViewById(R.id.radio_agree);
		radio_disagree = (RadioButton)findViewById(R.id.radio_disagree);
		
		tv = (TextView)findViewById(R.id.textView);
		StringBuffer sb = new StringBuffer();
		sb.append("<strong>&#160;*개인정보 수집이용 동의</strong>");
		sb.append("<br>");
		sb.append("&#160;항&#160;&#160;&#160;&#160;&#160;&#160;목 : e-mail 주소");
		sb.append("<br>");
		sb.append("&#160;이용목적 : 교재 MP3 파일 전송");
		sb.append("<br>");
		sb.append("&#160;보유기간 : 전송 후 즉시 파기 ");
		tv.setText(Html.fromHtml(sb.toString()));
	}
	
	/**
	 * Stores the trimmed address encoded with ybmEncode under mail_address in the private email
	 * preferences file, and loadMailAddress reverses it with ybmDecode. commit writes
	 * synchronously, so the value is on disk before sendEmail calls finish.
	 */
	private void saveMailAddress() 
	{
		SharedPreferences.Editor e = getSharedPreferences("email", Context.MODE_PRIVATE).edit();
		e.putString("mail_address", YBMUtil.ybmEncode(mail_edittext.getText().toString().trim()));
		e.commit();
	}
	
	private String loadMailAddress()
	{
		SharedPreferences pref = getSharedPreferences("email", Context.MODE_PRIVATE);
		return YBMUtil.ybmDecode(pref.getString("mail_address", ""));
	}
	
	/**
	 * checkEmail returns null for a valid address and otherwise a message, which the else branch
	 * shows as a toast.
	 */
	private void sendEmail()
	{
		String ret = YBMUtil.checkEmail(mail_edittext);
		if(ret == null)
		{
			saveMailAddress();
			// finish only asks for the activity to close, so the rest of this method still runs
			// and its toasts still appear after the dialog is gone.
			finish();
			
			String MailAddress = mail_edittext.getText().toString().trim();
			
			String book_form = null;
			String[] book_name_arr = getResources().getStringArray(R.array.book_name);
			int size = book_name_arr.length;
			// Linear search by name, where the first equal entry decides the index into form.
			for(int i=0 ; i<size ; i++)
			{
				if(book_name.equals(book_name_arr[i]))
				{
					book_form = form[i];
					break;
				}
			}
			
			try 
			{
				// The same key and IV files from the app's files directory encrypt all three
				// values. Any failure here is caught below, and then no request is sent and a
				// failure toast is shown instead.
				File key = new File(getFilesDir().getAbsolutePath() + File.separator + "Key.dat");
				File initV = new File(getFilesDir().getAbsolutePath() + File.separator + "IV.dat");
	
				// Each cipher text is trimmed and then URL-encoded as UTF-8, so any reserved
				// characters it contains survive as query parameter values.
				String encodedEmail = URLEncoder.encode(AES256Cipher.AES_Encode(MailAddress, getFileBytes(key), getFileBytes(initV)).trim(), "UTF-8");
				String encodedKind  = URLEncoder.encode(AES256Cipher.AES_Encode("ets", getFileBytes(key), getFileBytes(initV)).trim(), "UTF-8");
				String encodedForm  = URLEncoder.encode(AES256Cipher.AES_Encode(book_form, getFileBytes(key), getFileBytes(initV)).trim(), "UTF-8");
	
				// The WebView is built on the application context and is never attached to a
				// layout, so loadUrl serves only to issue the request. The success toast follows
				// the start of the load, not a response.
				WebView webview = new WebView(getApplicationContext());
				webview.loadUrl("http://www.booklessons.example/mobile/ets_toeic/eslsad/voca/voca_send_email_new2.asp?email="+encodedEmail
						   +"&kind="+encodedKind+"&form="+encodedForm);
			
				Toast.makeText(this, "입력하신 e-mail로 교재MP3를 보내드렸습니다.", Toast.LENGTH_SHORT).show();
			}
			catch (Exception e1) 
			{
				e1.printStackTrace();
				Toast.makeText(this, "교재MP3 전송 요청에 실패했습니다.", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(this, ret, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.cancel_button:
				finish();
				break;
			case R.id.ok_button:
				// Network comes first, then consent: disagree blocks the request, agree sends it,
				// and neither selected asks the user to choose.
				if(YBMUtil.checkWIFI(this)||YBMUtil.check3G(this)||YBMUtil.checkWIMAX(this))
				{
					if(radio_disagree.isChecked())
					{
						Toast.makeText(this, "개인정보 수집이용에 동의하셔야 교재 MP3 파일받기가 가능합니다.", Toast.LENGTH_SHORT).show();
					}
					else if(radio_agree.isChecked())
					{
						sendEmail();
					}
					else
					{
						Toast.makeText(this, "동의여부를 선택해주세요.", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(this, "네트워크에 연결할수 없습니다.", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

}
