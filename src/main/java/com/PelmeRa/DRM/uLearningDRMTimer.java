package com.PelmeRa.DRM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver VodPlayer registers for "android.service.action.REFRESH_MODE", the DRM clock refresh.
 * The DRM core here is a plain stand-in (DaldaVo.SKT.DRM.DRMInterface) that keeps no clock of
 * its own, so a refresh only records that it arrived.
 */
public class uLearningDRMTimer extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("uLearningDRMTimer", "refresh: " + intent.getAction());
	}
}
