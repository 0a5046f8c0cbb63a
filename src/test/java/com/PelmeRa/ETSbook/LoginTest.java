/*
 * Robolectric tests of the login screen against the stub member server. login types an id and
 * password, taps the login button, and waits until the screen finishes or a dialog other than its
 * progress spinner is the latest shown. A right password must finish with RESULT_OK and store the
 * logged-in flag, id and name in the 'login' preferences. A wrong one must show the failure alert,
 * dismiss the spinner and leave the flag unset.
 */
package com.PelmeRa.ETSbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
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

/** The encrypted login form against the member server's users file. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		AppHost.copyProtocolKey(); // IntroActivity copies it at start; this test starts later
	}

	@After
	public void tearDown() {
		AppHost.tearDown();
	}

	private LoginActivity login(String id, String pwd) throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.edit_id)).setText(id);
		((EditText) a.findViewById(R.id.edit_pwd)).setText(pwd);
		a.findViewById(R.id.btn_login).performClick();
		// The wait ends on either outcome, finishing on success or a new latest dialog on failure;
		// the spinner is excluded because it is itself a dialog.
		BookStudyMp3MainTest.waitFor(() -> a.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != a.progressDialog);
		return a;
	}

	@Test
	public void rightPasswordStoresTheLogin() throws Exception {
		LoginActivity a = login("etsuser", "ets1234");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		SharedPreferences pref = a.getSharedPreferences("login", Activity.MODE_PRIVATE);
		assertTrue(pref.getBoolean("logined", false));
		assertEquals("etsuser", pref.getString("login_userid", null));
		// The stored name is not typed into the form, so it must come from the server's answer.
		assertEquals("김토익", pref.getString("login_username", null));
	}

	@Test
	public void wrongPasswordShowsTheFailureAndClosesTheSpinner() throws Exception {
		LoginActivity a = login("etsuser", "ets12345");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("로그인에 실패하였습니다. 아이디 및 패스워드를 확인해주세요.", shadowOf(alert).getMessage().toString());
		// On failure the spinner must be dismissed, not just covered by the alert.
		assertFalse(a.progressDialog.isShowing());
		assertFalse(a.isFinishing());
		assertFalse(a.getSharedPreferences("login", Activity.MODE_PRIVATE).getBoolean("logined", false));
	}
}
