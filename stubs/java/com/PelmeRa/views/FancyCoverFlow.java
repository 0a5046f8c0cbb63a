/*
 * Stand-in for the FancyCoverFlow cover-flow gallery library (com.PelmeRa.views.FancyCoverFlow),
 * which is not served by any registry. A Gallery whose off-centre children are scaled down and
 * dimmed with the distance from the centre, so the selected cover stands in front.
 * Only the members BookStudyActivity_Coverflow uses (inflation, setAdapter, the item listeners)
 * are needed; they come from Gallery.
 */
package com.PelmeRa.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	private static final float MIN_SCALE = 0.6f;
	private static final float MIN_ALPHA = 0.4f;

	public FancyCoverFlow(Context context) {
		this(context, null);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
		setSpacing(-20);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		float offset = center == 0 ? 0f : Math.max(-1f, Math.min(1f, (childCenter - center) / (float) center));
		float distance = Math.abs(offset);

		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1f - distance * (1f - MIN_ALPHA));

		float scale = 1f - distance * (1f - MIN_SCALE);
		Matrix matrix = t.getMatrix();
		matrix.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
