package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One page of the SAMI (HTML) subtitle layer: shows the line's HTML at the bottom of the view, sized as a
 * fraction of the view's width, with the chosen colour and effects.
 */
public class SMIView extends FrameLayout {
	private final TextView mTextView;
	private String mText = "";
	private double mFontSize = 0.05;
	private float mPosition;
	private boolean mBlur, mBlurEffect, mGuideLine, mShadow;

	public SMIView(Context context) {
		super(context);
		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		mTextView.setTextColor(Color.WHITE);
		addView(mTextView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
	}

	public void setText(String text) {
		mText = text != null ? text : "";
		mTextView.setText(Html.fromHtml(mText));
	}

	/** The HTML shown now. */
	public String getText() {
		return mText;
	}

	/** Font size as a fraction of the view's width. */
	public void setSubtitleFontsize(double size) {
		mFontSize = size;
		applySize();
	}

	public double getSubtitleFontSize() {
		return mFontSize;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applySize();
		setSubtitleMarginBottom(mPosition);
	}

	private void applySize() {
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (w * mFontSize));
	}

	/** Bottom margin as a fraction of the view's height. */
	public float getSubtitlePosition() {
		return mPosition;
	}

	public void setSubtitleMarginBottom(float position) {
		mPosition = position;
		LayoutParams lp = (LayoutParams) mTextView.getLayoutParams();
		lp.bottomMargin = (int) (getHeight() * position);
		mTextView.setLayoutParams(lp);
	}

	public void setSubtitleMarginBottom(float position, float x) {
		setSubtitleMarginBottom(position);
	}

	/** Pixel height of the shown text. */
	public int getContentHeight() {
		return mText.length() == 0 ? 0 : mTextView.getHeight();
	}

	/** Whether (x, y) lies on the shown text. */
	public boolean checkSubtitleClick(float x, float y) {
		return mText.length() > 0 && x >= mTextView.getLeft() && x <= mTextView.getRight()
				&& y >= mTextView.getTop() && y <= mTextView.getBottom();
	}

	public void getSubtitleInfo() {
		Log.i("SMIView", "text=" + mText + " size=" + mFontSize + " position=" + mPosition);
	}

	/** Blurs the text (drill mode hides the line until it is replayed). */
	public void setSubtitleBlur(boolean blur) {
		mBlur = blur;
		applyEffects();
	}

	public void setBackgroundSubtitle(boolean enable) {
		mTextView.setBackgroundColor(enable ? 0x80000000 : Color.TRANSPARENT);
	}

	public void setBlurEffectSubtitle(boolean enable) {
		mBlurEffect = enable;
		applyEffects();
	}

	public void setGuideLineEffectSubtitle(boolean enable) {
		mGuideLine = enable;
		applyEffects();
	}

	public void setShadowEffectSubtitle(boolean enable) {
		mShadow = enable;
		applyEffects();
	}

	/** Line spacing in percent. */
	public void setLineSpacing(int percent) {
		mTextView.setLineSpacing(0, percent / 100f);
	}

	public void setSubtitleColor(int color) {
		mTextView.setTextColor(color);
	}

	private void applyEffects() {
		mTextView.getPaint().setMaskFilter(mBlur || mBlurEffect ? new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL) : null);
		if (mShadow || mGuideLine) mTextView.setShadowLayer(mGuideLine ? 3 : 2, 2, 2, Color.BLACK);
		else mTextView.setShadowLayer(0, 0, 0, 0);
		mTextView.invalidate();
	}
}
