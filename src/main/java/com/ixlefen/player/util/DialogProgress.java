/*
 * Dialog that shows the general spinner layout, styled with customProgress, as a busy indicator.
 */
package com.ixlefen.player.util;

import android.app.Dialog;
import android.content.Context;

import com.PelmeRa.ETSbook.R;

public class DialogProgress extends Dialog {

	public DialogProgress(Context context) {
		super(context,R.style.customProgress);
		setContentView(R.layout.dialog_spinner_general);
	}

}
