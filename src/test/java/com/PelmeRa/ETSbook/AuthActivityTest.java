/*
 * Opens the book code screen with a user, an ISBN and a book name, then enters a wrong code and
 * after it the right one. A refused code leaves the screen open with a cancelled result after a
 * dialog; the accepted code finishes it with RESULT_OK. Each step waits through
 * BookStudyMp3MainTest.waitFor before asserting, because the outcome is not yet there when the
 * click returns.
 */
package com.PelmeRa.ETSbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.PelmeRa.AppHost;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A wrong book code is refused and the screen stays; the printed code grants access. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		AppHost.copyProtocolKey(); // IntroActivity copies it at start; this test starts later
	}

	@After
	public void tearDown() {
		AppHost.tearDown();
	}

	@Test
	public void wrongCodeIsRefusedThenBookCodeGrantsAccess() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class)
				.putExtra("userid", "etsuser").putExtra("isbn", "9791199901063").putExtra("bookname", "ETS TOEIC® Test Vol.4");
		Activity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
		EditText code = auth.findViewById(R.id.auth_code_edittext);

		code.setText("VOL4-0000");
		auth.findViewById(R.id.auth_button).performClick();
		// The refusal shows as a dialog, and no result is set.
		BookStudyMp3MainTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(auth.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());

		code.setText("VOL4-2026");
		auth.findViewById(R.id.auth_button).performClick();
		BookStudyMp3MainTest.waitFor(auth::isFinishing);
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
	}
}
