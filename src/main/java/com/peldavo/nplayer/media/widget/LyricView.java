/*
 * Shows lyric text in a scrolling box, and a two-finger pinch resizes the font. The font size is
 * kept as a fraction of this view's width, not in pixels. Touches are tracked twice, in
 * dispatchTouchEvent and in the text child's touch listener, and both paths write the same shared
 * pinch fields (isMultiTouch, mOldDistance, mOldFontSize). During a pinch, onInterceptTouchEvent
 * declines the events so that scrolling does not take them from the child. onSizeChanged reapplies
 * the fraction so the pixel size follows the width.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldavo.nplayer.sdk.R;

public class LyricView extends ScrollView {
    private TextView mTextLyric = null;
    public final String TAG = "LyricView";
    private boolean isMultiTouch = false;
    /**
     * A value of 0 means no pinch baseline has been taken yet; a second finger going down resets
     * it to 0.
     */
    private double mOldDistance = 0.0;
    private double mOldFontSize;
    /**
     * Fraction of the view width, e.g. 0.035 × 1000 px = 35 px text.
     */
    private double mFontSize = 0.035;


    public LyricView(Context context) {
        super(context);
        init();
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setText(String msg) {
        mTextLyric.setText(msg);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.i(TAG, "dispatchTouchEvent");
        // Masking removes the pointer index bits, so ACTION_POINTER_DOWN matches whichever finger
        // went down.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                isMultiTouch = false;
                // Only exactly two pointers start a pinch; a third finger clears the flag because
                // the line above resets it first.
                if (event.getPointerCount() == 2) {
                    mOldDistance = 0;
                    isMultiTouch = true;
                }
                break;
            // Lifting any finger ends the pinch, and the remaining finger cannot resume it until
            // another pointer goes down.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                isMultiTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2 && isMultiTouch) {
                    reiszeSubtitle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;
        }

        // Every event still goes on to super, so the child listener and normal scrolling both see
        // it.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.i(TAG, "onInterceptTouchEvent");

        // Not intercepting during a pinch leaves the events to the child, so the text's own
        // listener keeps getting the gesture; one-finger drags scroll the box.
        return !isMultiTouch && super.onInterceptTouchEvent(ev);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout as this ScrollView's child, and findViewById below locates
        // text_lyric inside it.
        inflater.inflate(R.layout.lyric_view, this);
        mFontSize = 0.035;
        mTextLyric = (TextView) findViewById(R.id.text_lyric);
        mTextLyric.setGravity(Gravity.CENTER);
        mTextLyric.setTextColor(Color.WHITE);
        mTextLyric.setBackgroundColor(Color.argb(120, 0, 0, 0));
        // This repeats the dispatch logic, so a single move can resize twice; both calls scale
        // from the same fixed baseline and give the same size. Returning true keeps the text view
        // receiving the rest of the gesture.
        mTextLyric.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "onTouch");

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        isMultiTouch = false;
                        if (event.getPointerCount() == 2) {
                            mOldDistance = 0;
                            isMultiTouch = true;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        isMultiTouch = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() == 2 && isMultiTouch) {
                            reiszeSubtitle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout gives the real width; before it, getWidth() is 0 and the text size
        // would be 0 px.
        setTextSize(mFontSize);
    }

    private double distance(double x1, double y1, double x2, double y2) {
        // Straight-line distance in pixels between the two pointers.
        return Math.sqrt(Math.pow(Math.abs(x2 - x1), 2) + Math.pow(Math.abs(y2 - y1), 2));
    }

    private void setTextSize(double rate) {
        // A fraction above 1 falls back to the default 0.035. The pixel size is truncated to an
        // int.
        mFontSize = rate > 1 ? 0.035 : rate;
        mTextLyric.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(this.getWidth() * mFontSize));
    }

    private void reiszeSubtitle(float x1, float y1, float x2, float y2) {
        double distance = distance(x1, y1, x2, y2);
        // The first move of a pinch records the baseline, so later moves scale from the starting
        // size rather than compounding.
        if (mOldDistance == 0) {
            mOldDistance = distance;
            mOldFontSize = mFontSize;

        }
        // Example: the baseline is 200 px apart and the fingers move to 300 px, giving 1.5 × 0.035
        // = 0.0525, which is 52 px on a 1000 px wide view.
        double changeRate = (distance/ mOldDistance);
        double rate = mOldFontSize*changeRate;

        // Clamped to the range 0.02 to 1. A value of exactly 1 survives setTextSize, which only
        // replaces values above 1.
        if (rate > 1) {
            rate = 1;
        } else if (rate < 0.02) {
            rate = 0.02;
        }
        setTextSize(rate);
    }
}
