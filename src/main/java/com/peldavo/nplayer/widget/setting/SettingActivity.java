/*
 * Shows a preference screen and keeps the summary text of known preferences in step with the
 * stored settings. onCreate puts the chosen XML resource into the static prefs field. It then
 * loads that resource either into the PF fragment or straight into the activity, depending on
 * whether getFragmentManager exists. Both paths store the PreferenceManager in mPM, register the
 * activity as a change listener on its SharedPreferences and fill the summaries once through
 * setSummary. Later edits reach onSharedPreferenceChanged, which rewrites the summary for the
 * changed key, and onDestroy unregisters the listener.
 */
package com.peldavo.nplayer.widget.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.sdk.R;

import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class SettingActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final int REQUEST_CODE = 1001;
    public final String TAG = SettingActivity.class.getSimpleName();
    /**
     * Static so that the static nested PF fragment can read the resource id; it holds whatever
     * value the most recent SettingActivity.onCreate stored.
     */
    private static int prefs;
    /**
     * Set by whichever loading path ran; onSharedPreferenceChanged and onDestroy both depend on
     * it.
     */
    private PreferenceManager mPM;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        // Chosen before super.onCreate, since a PF fragment restored from saved state is created
        // during that call and reads prefs. With no intent, or no "settings" extra, R.xml.settings
        // is used.
        prefs = R.xml.settings;
        if (getIntent() != null) {
            prefs = getIntent().getIntExtra("settings", R.xml.settings);
        }

        super.onCreate(savedInstanceState);

        Log.i(TAG, "is_landscape_view_fixed : " + PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_landscape_view_fixed", false));

        // getMethod only finds public methods, so the lookup throws NoSuchMethodException where
        // Activity has no getFragmentManager (API below 11), and the activity-based loading runs
        // instead; the Method result itself is never used.
        try {
            @SuppressWarnings("unused") // use because of SDK version check
            Method method = this.getClass().getMethod("getFragmentManager");
            AddResourceApi11AndGreater();
        } catch (NoSuchMethodException e) { // Api < 11
            AddResourceApiLessThan11();
        }

        // The null check covers the case where no view with android.R.id.list is found in the
        // activity at this point.
        View lv = findViewById(android.R.id.list);
        if (lv != null) {
            lv.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // mPM stays null until a loading path has set it; unregistering drops the reference that
        // SharedPreferences keeps to this activity as a listener.
        if (mPM != null) {
            mPM.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    protected void AddResourceApiLessThan11() {
        // Loads prefs into the activity itself and fills the summaries, then keeps the manager and
        // listens for changes.
        addPreferencesFromResource(prefs);
        setSummary(this, this.getPreferenceManager());
        mPM = getPreferenceManager();
        mPM.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void AddResourceApi11AndGreater() {
        PF pf = new PF();
        // The transaction is committed asynchronously, so mPM and the listener are set only later,
        // in PF.onCreate.
        getFragmentManager().beginTransaction().replace(android.R.id.content, pf).commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                String key) {
        // Relies on mPM set by a loading path. A key not on the current screen gives null, which
        // fails the instanceof check and is ignored.
        Preference pref = mPM.findPreference(key);

        if (pref instanceof ListPreference) {
            // Numeric list values get the unit string appended, e.g. value "10" becomes "10"
            // followed by R.string.second.
            if (key.equalsIgnoreCase("buffer_size")) {
                pref.setSummary(((ListPreference) pref).getValue() + getString(R.string.second));
            } else if (key.equalsIgnoreCase("fast_foward")) {
                pref.setSummary(((ListPreference) pref).getValue() + getString(R.string.second));
            } else if (key.equalsIgnoreCase("fast_back_foward")) {
                pref.setSummary(((ListPreference) pref).getValue() + getString(R.string.second));
            } else if (key.equalsIgnoreCase("navigation")) {
                // The summary comes from DataManager's stored value rather than from the
                // ListPreference's value: 0 shows quick navigation, and any other value shows
                // precise navigation.
                if (DataManager.getInstance(this).getNavigationValue() == 0) {
                    pref.setSummary(getString(R.string.quick_navigation));
                } else {
                    pref.setSummary(getString(R.string.precise_navigation));
                }
            } else if (key.equalsIgnoreCase("output_subtitle")) {
                if (DataManager.getInstance(this).getOutputSubtitle() == 0) {
                    pref.setSummary(getString(R.string.screen_fit_subtitle));
                } else {
                    pref.setSummary(getString(R.string.video_fit_subtitle));
                }
            } else if (key.equalsIgnoreCase("screen_rotation")) {
                // A rotation value outside 0 to 3 leaves the summary as it was.
                switch(DataManager.getInstance(this).getScreenRotation()) {
                    case 0: pref.setSummary(getString(R.string.screen_orientation_0)); break;
                    case 1: pref.setSummary(getString(R.string.screen_orientation_1)); break;
                    case 2: pref.setSummary(getString(R.string.screen_orientation_2)); break;
                    case 3: pref.setSummary(getString(R.string.screen_orientation_3)); break;
                }
            } else if (key.equalsIgnoreCase("status_bar_mode")) {
                // A mode outside 0 to 2 leaves the summary as it was.
                switch(SettingManager.getStatusBarMode(this)) {
                    case 0: pref.setSummary(getString(R.string.status_bar_mode_gone)); break;
                    case 1: pref.setSummary(getString(R.string.status_bar_mode_overlay)); break;
                    case 2: pref.setSummary(getString(R.string.status_bar_mode_show)); break;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PF extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Load the preferences from an XML resource
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(prefs);
            ((SettingActivity) getActivity()).mPM = getPreferenceManager();
            ((SettingActivity) getActivity()).mPM.getSharedPreferences().
                    registerOnSharedPreferenceChangeListener((SettingActivity) getActivity());
            setSummary(getActivity(), getPreferenceManager());
        }
    }

    /**
     * Sets the initial summary of each known key from DataManager and SettingManager values. Each
     * lookup is null-checked, so a resource lacking some keys still works. Unlike
     * onSharedPreferenceChanged, the buffer and seek summaries here use the stored values rather
     * than the ListPreference value.
     */
    private static void setSummary(Context context, PreferenceManager pm) {
        if (pm.findPreference("buffer_size") != null)
            pm.findPreference("buffer_size").setSummary(DataManager.getInstance(context).getBufferSize() + context.getString(R.string.second));
        if (DataManager.getInstance(context).getNavigationValue() == 0) {
            if (pm.findPreference("navigation") != null)
                pm.findPreference("navigation").setSummary(context.getString(R.string.quick_navigation));
        } else {
            if (pm.findPreference("navigation") != null)
                pm.findPreference("navigation").setSummary(context.getString(R.string.precise_navigation));
        }
        if (DataManager.getInstance(context).getOutputSubtitle() == 0) {
            if (pm.findPreference("output_subtitle") != null)
                pm.findPreference("output_subtitle").setSummary(context.getString(R.string.screen_fit_subtitle));
        } else {
            if (pm.findPreference("output_subtitle") != null)
                pm.findPreference("output_subtitle").setSummary(context.getString(R.string.video_fit_subtitle));
        }
        if (pm.findPreference("fast_foward") != null)
            pm.findPreference("fast_foward").setSummary(DataManager.getInstance(context).getFastFoward() + context.getString(R.string.second));
        if (pm.findPreference("fast_back_foward") != null)
            pm.findPreference("fast_back_foward").setSummary(DataManager.getInstance(context).getFastBackFoward() + context.getString(R.string.second));
        if (pm.findPreference("screen_rotation") != null) {
            // Rotation values outside 0 to 3, and status bar modes outside 0 to 2, set no summary.
            switch(DataManager.getInstance(context).getScreenRotation()) {
                case 0: pm.findPreference("screen_rotation").setSummary(context.getString(R.string.screen_orientation_0)); break;
                case 1: pm.findPreference("screen_rotation").setSummary(context.getString(R.string.screen_orientation_1)); break;
                case 2: pm.findPreference("screen_rotation").setSummary(context.getString(R.string.screen_orientation_2)); break;
                case 3: pm.findPreference("screen_rotation").setSummary(context.getString(R.string.screen_orientation_3)); break;
            }
        }
        if (pm.findPreference("status_bar_mode") != null) {
            switch(SettingManager.getStatusBarMode(context)) {
                case 0: pm.findPreference("status_bar_mode").setSummary(context.getString(R.string.status_bar_mode_gone)); break;
                case 1: pm.findPreference("status_bar_mode").setSummary(context.getString(R.string.status_bar_mode_overlay)); break;
                case 2: pm.findPreference("status_bar_mode").setSummary(context.getString(R.string.status_bar_mode_show)); break;
            }
        }
    }
}
