/*
 * Stores four preference values, opens SettingActivity, and checks that its PreferenceFragment
 * shows each stored value as the summary, with fast_back_foward showing its default. Changing
 * status_bar_mode then updates that summary at once.
 */
package com.peldavo.nplayer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.peldavo.nplayer.widget.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingActivityTest {

	@Test
	public void settingsScreenShowsTheStoredValues() {
		// commit writes synchronously, so the values are in place before the activity reads them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("fast_foward", "15").putString("navigation", "1").putString("screen_rotation", "2")
				.putString("status_bar_mode", "1").commit();
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		PreferenceFragment pf = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

		assertEquals("15초", pf.findPreference("fast_foward").getSummary());
		// fast_back_foward is never stored, so its summary shows the default entry.
		assertEquals("10초", pf.findPreference("fast_back_foward").getSummary());
		assertEquals("정밀 탐색", pf.findPreference("navigation").getSummary());
		assertEquals("가로 고정", pf.findPreference("screen_rotation").getSummary());
		assertEquals("영상 위에 표시", pf.findPreference("status_bar_mode").getSummary());

		((ListPreference) pf.findPreference("status_bar_mode")).setValue("2");
		assertEquals("표시", pf.findPreference("status_bar_mode").getSummary());
	}
}
