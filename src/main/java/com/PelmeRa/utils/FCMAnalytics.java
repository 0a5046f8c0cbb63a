/*
 * Reports screen views to Firebase Analytics through a static instance that BaseActivity.onCreate
 * assigns, so it must be called after that.
 */
package com.PelmeRa.utils;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FCMAnalytics implements FCMKey {

    public static FirebaseAnalytics mFirebaseAnalytics;

    public static void FCMDefaultScreenView(Activity activity, String screenName) {
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }
}
