/*
 * Robolectric test of the MP3-by-mail screen. A stored, encoded mail address must appear decoded
 * in the field. A refused consent must block sending and show a toast. An accepted consent must
 * send one request, which the stub server records in StudyEndpoints.MAILS, and then finish the
 * screen. setUp copies the protocol key and empties MAILS, so the list holds only this test's
 * requests.
 */
package com.PelmeRa.ETSbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.PelmeRa.AppHost;
import com.PelmeRa.utils.YBMUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StudyEndpoints;

/** MP3 by e-mail: the stored address, the consent, the AES-encoded request the mail server records. */
@RunWith(RobolectricTestRunner.class)
public class BookStudyMp3DownTest {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		AppHost.copyProtocolKey(); // IntroActivity copies it at start; this test starts later
		StudyEndpoints.MAILS.clear();
	}

	@After
	public void tearDown() {
		AppHost.tearDown();
	}

	@Test
	public void storedAddressWithConsentIsSentForTheBook() {
		// The address is stored through YBMUtil.ybmEncode, so seeing the plain address in the
		// field shows that the screen decodes the preference.
		RuntimeEnvironment.getApplication().getSharedPreferences("email", 0).edit()
				.putString("mail_address", YBMUtil.ybmEncode("reader@mail.example")).commit();
		String book = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.book_name)[0];
		BookStudyActivity_mp3down a = Robolectric.buildActivity(BookStudyActivity_mp3down.class,
				new Intent().putExtra("book_name", book)).setup().get();
		assertEquals("reader@mail.example", ((EditText) a.findViewById(R.id.mail_edittext)).getText().toString());

		a.findViewById(R.id.radio_disagree).performClick();
		a.findViewById(R.id.ok_button).performClick();
		assertEquals("개인정보 수집이용에 동의하셔야 교재 MP3 파일받기가 가능합니다.", ShadowToast.getTextOfLatestToast());
		// MAILS is still empty, which shows the refusal stops the request before anything reaches
		// the stub server.
		assertTrue(StudyEndpoints.MAILS.isEmpty());

		a.findViewById(R.id.radio_agree).performClick();
		a.findViewById(R.id.ok_button).performClick();
		AppHost.idle();
		// A single recorded entry for a single tap: the address followed by two further fields,
		// joined by '|'.
		assertEquals("[reader@mail.example|ets|Listening]", StudyEndpoints.MAILS.toString());
		// After a successful send the screen finishes itself.
		assertTrue(a.isFinishing());
	}
}
