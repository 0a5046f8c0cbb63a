/*
 * Sets the static flag YBMUtil.isPowerOff and logs the intent action whenever a broadcast arrives;
 * nothing here clears it.
 */
package com.PelmeRa.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenOffReceiver extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		YBMUtil.isPowerOff = true;
		
		Log.d("screen off", intent.getAction());
		
	}
	
}
