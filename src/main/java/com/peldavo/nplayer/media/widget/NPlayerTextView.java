/*
 * Draws text with an optional drop shadow, a centred black glow and a black outline. It does this
 * by calling super.onDraw several times per frame and changing the shared Paint between passes.
 * The last pass always draws the plain fill in the original colours on top. The effect setters
 * only store flags, which take effect on the next draw and measure. onMeasure adds vertical room
 * whenever any effect is on. Drill mode bypasses all of this and draws one pass through a blur
 * mask filter.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Shader;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.peldavo.nplayer.utils.NLog;

class NPlayerTextView extends AppCompatTextView {
    public static final String TAG = "com.peldavo.nplayer.media.widget.NPlayerTextView";

    /**
     * Unit in dp, multiplied at each use: × 3 for the outline width, × 5 for the glow radius and
     * the extra measured height.
     */
    private static final int BORDER_WIDTH = 1;

    private boolean hasStroke = false;
    private boolean hasShadow = false;
    private boolean hasBlur  = false;

    private boolean isDrillMode = false;
    /**
     * The paint's mask filter captured at construction, restored when drill mode is switched off.
     */
    private MaskFilter mDefaultMakFilter;

    private int mStrokeColor = Color.BLACK;

    public NPlayerTextView(Context context) {
        super (context);
        initView(context, null);
    }

    public NPlayerTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs);
    }

    public NPlayerTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Does not invalidate or request layout, so a redraw and re-measure must come from elsewhere.
     */
    public void setStoke(boolean isStoke) {
        hasStroke = isStoke;
    }

    public void setShadow(boolean isShadow) {
        hasShadow = isShadow;
    }

    public void setBlur(boolean isBlur) {
        hasBlur = isBlur;
    }

    public void setDrillMode(boolean isEnable) {
        NLog.e("NPlayerTextView", "setDrillMode : " + isEnable);
        // Enabling drill mode switches to a software layer so that the blur mask filter set below
        // is rendered.
        if (Build.VERSION.SDK_INT >= 11) {
            if (isEnable == false) {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        if (isEnable) {
            // The blur radius is 40 px, not scaled by density.
            getPaint().setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
        } else {
            getPaint().setMaskFilter(mDefaultMakFilter);
        }

        isDrillMode = isEnable;
        invalidate();
    }

    private static Paint getWhiteBorderPaint() {
        Paint paint = new Paint(Color.WHITE);

        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Drill mode draws one pass with the current mask filter and skips the effect passes.
        if (isDrillMode) {
            super.onDraw(canvas);

            return;
        }

        ColorStateList colors = getTextColors();
        Paint.Style currentPaintStyle = getPaint().getStyle();

        Resources r = getResources();

        if (hasShadow) {
            float radius   = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
            float distance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());

            // A 1 dp radius offset 1 dp down and right, e.g. 2 px each at density 2.
            getPaint().setShadowLayer(radius, distance, distance, Color.BLACK);
            super.onDraw(canvas);

            // Resets the paint colour from the colour state list after the shadow pass.
            setTextColor(colors);
            getPaint().setStyle(Paint.Style.FILL);
        }

        if (hasBlur) {
            // Glow radius is 5 dp with zero offset, e.g. 10 px at density 2, so it spreads evenly
            // around the glyphs.
            float radius   = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH * 5, r.getDisplayMetrics());

            getPaint().setShadowLayer(radius, 0f, 0f, Color.BLACK);
            super.onDraw(canvas);

            setTextColor(colors);
            getPaint().setStyle(Paint.Style.FILL);
        }

        if (hasStroke) {
            // Cleared so that the outline pass casts no shadow.
            getPaint().clearShadowLayer();

            // Saved before any changes so they can be restored after the outline pass.
            Cap oriCap = getPaint().getStrokeCap();
            Join oriJoin = getPaint().getStrokeJoin();
            float oriWidth = getPaint().getStrokeWidth();
            int oriColor = getPaint().getColor();

            setTextColor(Color.BLACK);

            // The outline is 3 dp wide and drawn with round caps and joins so corners stay smooth.
            float thickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH * 3, r.getDisplayMetrics());

            getPaint().setStrokeWidth(thickness);
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeCap(Cap.ROUND);
            getPaint().setStrokeJoin(Join.ROUND);
            getPaint().setColor(Color.BLACK);
            // The gradient runs black to black over the view height; a shader overrides the paint
            // colour, so the outline draws black.
            getPaint().setShader(new LinearGradient(0, 0, 0, this.getHeight(), Color.BLACK, Color.BLACK, Shader.TileMode.CLAMP));

            super.onDraw(canvas);

            // Style stays STROKE here until the final pass sets FILL.
            getPaint().setShader(null);
            getPaint().setStrokeCap(oriCap);
            getPaint().setStrokeJoin(oriJoin);
            getPaint().setStrokeWidth(oriWidth);
            getPaint().setColor(oriColor);
        }

        // The final fill pass covers the inner half of the outline, so only the part outside the
        // glyphs stays visible.
        getPaint().clearShadowLayer();
        setTextColor(colors);
        getPaint().setStyle(Paint.Style.FILL);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Resources r = getResources();

        if (hasShadow || hasBlur || hasStroke) {
            float border  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH * 5, r.getDisplayMetrics());
            // Adds 2 × 5 dp to the height, e.g. 20 px at density 2; the width is unchanged.
            setMeasuredDimension(getMeasuredWidth(), (getMeasuredHeight()) + (int)(2 * border));
        }
    }

    private void initView(Context context, AttributeSet attrs)
    {
        // Captured before drill mode can replace it.
        mDefaultMakFilter = getPaint().getMaskFilter();

        Resources r = getResources();
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH * 10, r.getDisplayMetrics());
    }
}
