/*
 * Builds, in code, a horizontal row of three buttons in the order A, B, add. Each button is
 * exposed through a getter so that the owner can attach its own click handlers; the layout itself
 * reacts to no clicks.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/** The A-B repeat buttons: start (A), end (B) and add. */
public class RepeatBtnLayout extends LinearLayout {
	private final Button mBtnStart;
	private final Button mBtnEnd;
	private final ImageButton mBtnAdd;

	/**
	 * There is no (Context, AttributeSet) constructor, so this layout cannot be inflated from XML.
	 */
	public RepeatBtnLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		mBtnStart = new Button(context);
		mBtnStart.setText("A");
		mBtnEnd = new Button(context);
		mBtnEnd.setText("B");
		mBtnAdd = new ImageButton(context);
		mBtnAdd.setImageResource(android.R.drawable.ic_input_add);
		addView(mBtnStart);
		addView(mBtnEnd);
		addView(mBtnAdd);
	}

	public Button getBtnStart() {
		return mBtnStart;
	}

	public Button getBtnEnd() {
		return mBtnEnd;
	}

	public ImageButton getBtnAdd() {
		return mBtnAdd;
	}
}
