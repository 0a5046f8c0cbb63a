/*
 * Shows subtitle text in a layer holding two stacked SMIView children: one is current and visible,
 * and the other is used as the incoming view during swipe transitions. Most style setters store
 * their value in a field and push it to both children, so refresh can rebuild the children and
 * reapply the stored settings and the last text. onTouchEvent passes each event to a
 * GestureDetector and also tracks its own state across down, move and up events: a one-finger drag
 * on the text moves it vertically or swipes horizontally, a two-finger pinch rescales the font,
 * and a plain tap reports a click. initWebView must have run before setTextSize, setDrillMode,
 * setText and the touch paths, which use the children without null checks.
 */
package com.peldavo.nplayer.media.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.utils.NLog;

public class SubtitleWebViewLayout extends ISubtitleLayout {
    private static final String TAG = SubtitleWebViewLayout.class.getSimpleName();

    /**
     * Set on ACTION_DOWN only when a single finger lands on the subtitle text; move handling
     * measures the drag direction from this point.
     */
    private PointF mDownPos;
    /**
     * Advanced after each vertical drag step, so each step adds only the travel since the previous
     * event.
     */
    private PointF mPrevPos;

    private SMIView mSMIView1;
    private SMIView mSMIView2;
    /**
     * Always one of the two children while they exist, and null after releaseWebView; text, hit
     * tests and sizes are read from it.
     */
    private SMIView mCurSMIView;

    /**
     * Cleared when a swipe starts and set again when the incoming view's animation ends, so a
     * second swipe during the animation is ignored.
     */
    private boolean mIsAnimationComplete = true;

    private float subtitlePositionAtLandscape = 0f;
    private float subtitlePositionAtPortrait = 0f;
    /**
     * Per-gesture touch flags; all are reset on any up event.
     */
    private boolean isSubtitleClick = false;
    private boolean isMultiTouch = false;
    private boolean isMoved = false;
    /**
     * Zero means resizeSubtitle has no previous distance yet in the current pinch, so its next
     * call only records one.
     */
    private double lastDistance = 0;
    private boolean mIsFirstMoveEvent = false;
    private boolean mIsSeekable = true;
    /**
     * Kept so refresh can show the same text again after the children are recreated; null text
     * never overwrites it.
     */
    private String mLastText;
    private Handler mHandler = new Handler();

    /**
     * Font size and finger distance captured when a pinch starts; every later size is scaled from
     * these, not from the previous step.
     */
    private double mMultiTouchFontSize;
    private double mMultiTouchDistance;

    private GestureDetector mGestureDetector;

    /**
     * Cached settings that refresh reapplies to the new children.
     */
    private boolean mIsBackgroundSubtitle = false;
    private boolean mIsBlurEffectSubtitle = true;
    private boolean mIsGuideLineEffectSubtitle = false;
    private boolean mIsShadowEffectSubtitle = true;
    private int mLineSpacing = 100;
    private int mColor = Color.WHITE;

    /**
     * Bottom margin as a fraction of the height; setSubtitlePosition resets any value above 1 to
     * 0.
     */
    private float mSubtitlePosition;

    public enum SubtitleMoveToDirection {
        SubtitleMoveToDirectionLeft,
        SubtitleMoveToDirectionRight,
    }

    private boolean mIsDrillMode = false;

    private OnSeekToSubtitlePosListener mOnSeekToSubtitlePosListener;
    private OnSubtitleViewModifyListener mOnSubtitleViewModifyListener;
    private OnSubtitleLongPressListener mOnSubtitleLongPressListener;
    private OnSubtitlePositionChangedListener mOnSubtitlePositionChangedListener;
    private OnSubtitleSizeChangedListener mOnSubtitleSizeChangedListener;
    private OnSubtitleClickListener mOnSubtitleClickListener;



    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press is reported only when it lands on the subtitle text of the current
            // view.
            if (mCurSMIView.checkSubtitleClick(e.getX(),e.getY())){
                Log.i(TAG,"subtitle long press");
                if (mOnSubtitleLongPressListener != null)
                    mOnSubtitleLongPressListener.onLongPress(e);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            Log.i(TAG,
                    String.format("onFling x %f    y %f", velocityX, velocityY));

            // A fling counts as a swipe when it travels more than 100 px horizontally, drifts less
            // than 100 px vertically and has a speed above 200 px/s. Example: from x=400 to x=250
            // with 20 px drift at -900 px/s gives a left swipe, which calls swipeSubtitle(true).
            if (e1.getX() - e2.getX() > 100
                    && Math.abs(e2.getY() - e1.getY()) < 100
                    && Math.abs(velocityX) > 200) {
                Log.i(TAG, "Left swipe");
                swipeSubtitle(true);
            } else if (e2.getX() - e1.getX() > 100
                    && Math.abs(e2.getY() - e1.getY()) < 100
                    && Math.abs(velocityX) > 200) {
                Log.i(TAG, "Right swipe");
                swipeSubtitle(false);
            }

            return true;
        }
    }

    @Override
    public void setDrillMode(boolean enabled) {
        // Blur follows drill mode on both children; this throws if the children were released.
        mIsDrillMode = enabled;
        mSMIView2.setSubtitleBlur(mIsDrillMode);
        mSMIView1.setSubtitleBlur(mIsDrillMode);
        NLog.i(TAG, "setDrillMode " + enabled);
    }

    @Override
    public boolean isDrillMode() {
        return mIsDrillMode;
    }


    public SubtitleWebViewLayout(Context context) {
        super(context);
        init();
    }

    public SubtitleWebViewLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    private void init(){

        NLog.i(TAG , "SubtitleWebViewLayout init");
        // The detector is created before the children, and onTouchEvent feeds it every event.
        this.mGestureDetector = new GestureDetector(this.getContext(), new GestureListener());
        this.setBackgroundColor(Color.TRANSPARENT);
        this.initWebView();


    }

    private SMIView createSMIView() {
        SMIView smiView = new SMIView(getContext());
        // The children are not focusable.
        smiView.setFocusable(false);
        return smiView;
    }

    @Override
    public void setTypeface(Typeface typeface, int style) {
        NLog.i(TAG, "setTypeface : ");
    }

    @Override
    public void setSeekable(boolean enable) {
        mIsSeekable = enable;
    }

    public void initWebView() {
        // Both children fill the layout; the second one added is drawn above the first. The first
        // starts as the current, visible view.
        mSMIView1 = createSMIView();
        mSMIView2 = createSMIView();

        addView(mSMIView1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mSMIView2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        NLog.i(TAG, "SubtitleWebViewLayout initwebView : " + this.getHeight());
        mCurSMIView = mSMIView1;
        mSMIView1.setVisibility(View.VISIBLE);
        mSMIView2.setVisibility(View.INVISIBLE);

        mSMIView2.invalidate();
        mSMIView2.requestLayout();

        // Both children start with the configured font size, and refresh resets the size back to
        // this value.
        double fontsize = MediaPlayerConfig.getSubtitleFontSize(getContext());
        this.mSMIView1.setSubtitleFontsize(fontsize);
        this.mSMIView2.setSubtitleFontsize(fontsize);

    }


    public void releaseWebView() {
        // After this, touch handling returns false until initWebView creates new children.
        this.removeAllViews();
        this.mSMIView1 = null;
        this.mSMIView2 = null;
        this.mCurSMIView = null;
    }

    @TargetApi(19)
    private void getSubtitleInfo() {
        mCurSMIView.getSubtitleInfo();
    }


    @Override
    public void setText(String text) {
        // Null is ignored and leaves mLastText unchanged; an empty string is accepted and stored.
        if (text == null)
            return;

        NLog.i(TAG, "setText : " + text +  " ");
        mCurSMIView.setVisibility(View.VISIBLE);
        mCurSMIView.setText(text);
        mLastText = text;
        mCurSMIView.requestLayout();
        mCurSMIView.invalidate();
        // Reapplies the stored position to both children after the text changes.
        setSubtitlePosition(mSubtitlePosition);
    }

    @Override
    public void setTextSize(double fontSize) {
        // The size is not cached in a field; getTextSize reads it back from the first child.
        this.mSMIView1.setSubtitleFontsize(fontSize);
        this.mSMIView2.setSubtitleFontsize(fontSize);
        if (fontSize == 14) {
            NLog.i(TAG, "");
        } else {
            NLog.i(TAG, "");
        }
        NLog.i(TAG, "setTextSize : " + fontSize);
    }

    @Override
    public double getTextSize() {
        return mSMIView1.getSubtitleFontSize();
    }

    @Override
    public void setPosition(float postion) {
        // Values up to 1 are taken as fractions. Larger values are taken as pixels and divided by
        // the height: 120 on a 600 px view gives 120*(100/600)/100 = 0.2. With a height of 0 the
        // result is infinite, and setSubtitlePosition resets it to 0.
        float pos = postion;
        if (postion > 1){
            pos = (postion * (100f/getHeight()))/100f;
        }
        setSubtitlePosition(pos);
    }

    private void setSubtitlePosition(float position){
        // Only values above 1 are replaced, with 0; negative values are passed to the children
        // unchanged.
        mSubtitlePosition = position;
        if (position > 1) {
            mSubtitlePosition = 0f;
        }
        mSMIView2.setSubtitleMarginBottom(mSubtitlePosition);
        mSMIView1.setSubtitleMarginBottom (mSubtitlePosition);
        Log.i(TAG,"setSubtitlePosition : " + mSubtitlePosition);
    }

    @Override
    public float getPosition() {return mSubtitlePosition;}

    @Override
    public void setBackgroundSubtitle(boolean enable) {
        // The null checks let flags be stored while the children do not exist, and refresh later
        // applies them from the fields.
        mIsBackgroundSubtitle = enable;
        if (mSMIView1 != null)
            mSMIView1.setBackgroundSubtitle(enable);
        if (mSMIView2 != null)
            mSMIView2.setBackgroundSubtitle(enable);
    }

    @Override
    public boolean isBackgroundSubtitle() { return mIsBackgroundSubtitle; }

    @Override
    public void setBlurEffectSubtitle(boolean enable) {
        mIsBlurEffectSubtitle = enable;
        if (mSMIView1 != null)
            mSMIView1.setBlurEffectSubtitle(enable);

        if (mSMIView2 != null)
            mSMIView2.setBlurEffectSubtitle(enable);
    }

    @Override
    public boolean isBlurEffectSubtitle() {
        return mIsBlurEffectSubtitle;
    }

    @Override
    public void setLineSpacing(int lineSpacing) {
        mLineSpacing = lineSpacing;
        if (mSMIView1 != null)
            mSMIView1.setLineSpacing(lineSpacing);

        if (mSMIView2 != null)
            mSMIView2.setLineSpacing(lineSpacing);
    }

    @Override
    public int getLineSpacing() {
        return mLineSpacing;
    }

    @Override
    public void setGuideLineEffectSubtitle(boolean enable) {
        mIsGuideLineEffectSubtitle = enable;

        if (mSMIView1 != null)
            mSMIView1.setGuideLineEffectSubtitle(enable);

        if (mSMIView2 != null)
            mSMIView2.setGuideLineEffectSubtitle(enable);
    }

    @Override
    public boolean isGuideLineEffectSubtitle() {
        return mIsGuideLineEffectSubtitle;
    }

    @Override
    public void setShadowEffectSubtitle(boolean enable) {
        mIsShadowEffectSubtitle = enable;
        if (mSMIView1 != null)
            mSMIView1.setShadowEffectSubtitle(enable);
        if (mSMIView2 != null)
            mSMIView2.setShadowEffectSubtitle(enable);
    }

    @Override
    public boolean isShadowEffectSubtitle() {
        return mIsShadowEffectSubtitle;
    }

    @Override
    public void setSubtitleColor(int color) {
        mColor = color;
        if (mSMIView1 != null)
            mSMIView1.setSubtitleColor(mColor);

        if (mSMIView2 != null)
            mSMIView2.setSubtitleColor(mColor);
    }

    @Override
    public int getSubtitleColor() {
        return mColor;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are refused while the children are released or the layout is disabled.
        if (mCurSMIView == null)
            return false;

        if (!isEnabled())
            return false;

        // The gesture detector sees every event before the manual tracking below, so long press
        // and fling work alongside it.
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // Any finger lifting ends the gesture. A click fires only for a single-finger touch
            // that started on the text and was never dragged vertically; a horizontal swipe has
            // already cleared isSubtitleClick.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            {
                Log.e(TAG, "ACTION_UP ");
                if (isMultiTouch == false  && isMoved == false && isSubtitleClick == true && mOnSubtitleClickListener != null){
                    mOnSubtitleClickListener.onClick();
                }
                isSubtitleClick = false;
                isMultiTouch = false;
                lastDistance = 0;
                isMoved = false;
                if (mOnSubtitleViewModifyListener != null)
                    mOnSubtitleViewModifyListener.onEnd();
                // Both flags were just reset, so this always returns false.
                return isMultiTouch || isSubtitleClick;
            }

            // 손가락이 처음 화면을 터치한 경우
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                String text = mCurSMIView.getText();
                // With no text shown, a down event returns false, and the layout does not claim
                // the gesture.
                if (text == null || text.length() == 0)
                    return false;

                Log.e(TAG, "ACTION_DOWN : " + mCurSMIView.getContentHeight());
                isSubtitleClick = false;
                mIsFirstMoveEvent = true;
                isMultiTouch = false;
                // A single finger hit-tests the current view and records the start point only if
                // it lands on the text.
                if (event.getPointerCount() == 1) {
                    if (mCurSMIView.checkSubtitleClick(event.getX(), event.getY())){
                        isSubtitleClick = true;
                        mIsFirstMoveEvent = true;
                        mDownPos = new PointF(event.getX(), event.getY());
                        mPrevPos = new PointF(event.getX(),event.getY());
                    }

                } else if (event.getPointerCount() == 2) {
                    if (mCurSMIView.checkSubtitleClick(event.getX(0), event.getY(0))
                            && mCurSMIView.checkSubtitleClick(event.getX(1),event.getY(1))
                            && MediaPlayerConfig
                            .getSubtitleScalable(getContext()) == 1) {
                        isMultiTouch = true;
                        mMultiTouchFontSize = getTextSize();
                        mMultiTouchDistance = distance(event.getX(0),
                                event.getY(0), event.getX(1), event.getY(1));
                        if (mOnSubtitleViewModifyListener != null)
                            mOnSubtitleViewModifyListener.onStart();
                    }
                }


                break;
            }

            case MotionEvent.ACTION_MOVE: {
                Log.e(TAG, "ACTION_MOVE " + event.getPointerCount());

                // Until a drag mode starts, each move checks the axis again. Example: down at
                // (200,300), move to (204,280) gives dx=4 and dy=20, so the drag is vertical and
                // isMoved is set. Moves under 10 px on the main axis, or with equal dx and dy,
                // return early.
                if (event.getPointerCount() == 1) {
                    if (mIsFirstMoveEvent && isSubtitleClick) {
                        float dx = Math.abs(mDownPos.x - event.getX());
                        float dy = Math.abs(mDownPos.y - event.getY());
                        if ( dx < dy ){
                            if (dy < 10)
                                return false;
                            // A vertical drag over empty text drops the gesture state instead of
                            // moving anything.
                            if (mCurSMIView.getText().length() == 0){
                                isSubtitleClick = false;
                                isMultiTouch = false;
                                lastDistance = 0;
                                return false;
                            } else {
                                isMoved = true;
                            }
                        }
                        else if( dx > dy  ){
                            if (dx < 10)
                                return false;
                        } else {
                            return false;
                        }


                    }
                    if (isSubtitleClick && !isMultiTouch){
                        if (isMoved) { //수직 무브
                            // Vertical dragging only works when the config enables it. Until then
                            // mIsFirstMoveEvent stays true and onStart is not sent.
                            if (MediaPlayerConfig.getSubtitleVerticalDragMode(getContext()) == 1) {
                                if (mIsFirstMoveEvent){
                                    if (mOnSubtitleViewModifyListener != null)
                                        mOnSubtitleViewModifyListener.onStart();
                                    mIsFirstMoveEvent = false;
                                }
                                // Upward travel raises the margin by its share of the view height.
                                // Example: height 400 and y going from 300 to 280 adds 20/400 =
                                // 0.05 to the current view's position.
                                float position = mCurSMIView.getSubtitlePosition() + ((mPrevPos.y - event.getY()) / mCurSMIView.getHeight());
                                setSubtitlePosition(position);

                                if (mOnSubtitlePositionChangedListener != null)
                                    mOnSubtitlePositionChangedListener.onPostionChanged(position);
                                mPrevPos = new PointF(event.getX(),event.getY());

                            }
                        } else {
                            // A drag more than 10 px left of the down point goes to the next
                            // subtitle and one more than 10 px right goes to the previous one.
                            // Clearing isSubtitleClick makes the swipe fire once and stops a click
                            // on release.
                            if (mDownPos.x - event.getX() > 10) { //좌측
                                    if (MediaPlayerConfig.getSubtitleHorizontalDragMode(getContext()) == 1) {
                                        if (mIsFirstMoveEvent){
                                            if (mOnSubtitleViewModifyListener != null)
                                                mOnSubtitleViewModifyListener.onStart();
                                            mIsFirstMoveEvent = false;

                                        }
                                        swipeSubtitle(true);
                                        isSubtitleClick = false;
                                    }
                            } else if (mDownPos.x - event.getX() < -10) { //우측
                                    if (MediaPlayerConfig.getSubtitleHorizontalDragMode(getContext()) == 1) {
                                        if (mIsFirstMoveEvent){
                                            if (mOnSubtitleViewModifyListener != null)
                                                mOnSubtitleViewModifyListener.onStart();
                                            mIsFirstMoveEvent = false;
                                        }
                                        swipeSubtitle(false);
                                        isSubtitleClick = false;
                                    }
                            }
                        }
                    }

                } else if (event.getPointerCount() == 2) {
                    // Pinch resizing only follows a gesture that qualified as multi-touch on the
                    // second finger's down event.
                    if (isMultiTouch) {
                        Log.e(TAG, "isMultiTouch ");
                        resizeSubtitle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    }
                }
                break;
            }
        }

        // Returning true keeps delivering the gesture's events to this layout while it tracks a
        // click, drag or pinch.
        if (isSubtitleClick || isMultiTouch){
            Log.e(TAG, "onTouch return true");
            return true;
        }else{
            return false;
        }


    } // end onTouchEvent

    private double distance(double x1, double y1, double x2, double y2) {
        // Straight-line distance between the two points.
        return Math.sqrt(Math.pow(Math.abs(x2 - x1), 2)
                + Math.pow(Math.abs(y2 - y1), 2));
    }

    private void resizeSubtitle(float x1, float y1, float x2, float y2) {

        // The first call of a pinch only stores the distance, so scaling starts from the second
        // move event.
        double curDistance = distance(x1, y1, x2, y2);
        if (lastDistance == 0) {
            lastDistance = curDistance;
            return;
        }

        // A zero start distance, with both fingers on one point, is skipped so no division by zero
        // happens.
        if (mMultiTouchDistance == 0.0)
            return;
        mCurSMIView.getSubtitleFontSize();
        // The size scales with the finger spread: a size of 20 at 100 px spread becomes 30 at 150
        // px.
        double curFontSize = mMultiTouchFontSize * (curDistance / mMultiTouchDistance);
        NLog.i(TAG, "resizeSubtitle : " + (curFontSize));

        // Both branches apply the same size; an unchanged distance skips the update.
        if (lastDistance < curDistance) {
            this.mSMIView1.setSubtitleFontsize(curFontSize);
            this.mSMIView2.setSubtitleFontsize(curFontSize);
        } else if (lastDistance > curDistance) {
            this.mSMIView1.setSubtitleFontsize(curFontSize);
            this.mSMIView2.setSubtitleFontsize(curFontSize);
        }

        // The listener receives the size read back from the current child, not the computed value.
        if (mOnSubtitleSizeChangedListener != null)
            mOnSubtitleSizeChangedListener.onSizeChanged(mCurSMIView.getSubtitleFontSize());

        lastDistance = curDistance;

        getSubtitleInfo();
    }

    private void recalcLayout(float x) {
        float bottomMargin;
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomMargin = subtitlePositionAtLandscape;
        } else {
            bottomMargin = subtitlePositionAtPortrait;
        }

        mSMIView1.setSubtitleMarginBottom(bottomMargin, x);
        mSMIView2.setSubtitleMarginBottom(bottomMargin, x);
    }

    /***
     *
     * @param isLeft   true: left, false:right
     */
    private void swipeSubtitle(final boolean isLeft) {
        // Swipes are dropped when seeking is disabled or a previous swipe is still animating.
        if (mIsSeekable == false)
            return;

        if (mIsAnimationComplete == false)
            return;

        mIsAnimationComplete = false;

        // Both children are made visible so the outgoing and incoming views can be seen together
        // during the animation.
        mSMIView1.setVisibility(VISIBLE);
        mSMIView2.setVisibility(VISIBLE);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        TranslateAnimation show;
        // The current view slides from 0 to one screen width left or right over 500 ms, slowing as
        // it goes; fill-after leaves it off-screen when it ends.
        if (isLeft == true) {
            show = new TranslateAnimation(0, -dm.widthPixels,
                    0, 0);
        } else {
            show = new TranslateAnimation(0, dm.widthPixels,
                    0, 0);
        }
        show.setInterpolator(new DecelerateInterpolator());
        show.setDuration(500);
        show.setFillBefore(true);
        show.setFillAfter(true);
        show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mCurSMIView.startAnimation(show);

        TranslateAnimation disappear;
        if (isLeft == true) {
            // The other view slides in from one screen width on the opposite side to 0.
            disappear = new TranslateAnimation(dm.widthPixels, 0, 0, 0);
        } else {
            disappear = new TranslateAnimation(-dm.widthPixels, 0, 0, 0);
        }
        disappear.setInterpolator(new DecelerateInterpolator());
        disappear.setDuration(500);
        disappear.setFillBefore(true);
        disappear.setFillAfter(true);
        disappear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // A left swipe asks the listener for the next subtitle and a right swipe for the
                // previous one. mCurSMIView already points at the incoming view by then, so text
                // from setText lands in that view.
                if (mOnSeekToSubtitlePosListener != null){
                    if (isLeft)
                        mOnSeekToSubtitlePosListener.onWillSeekToNextSubtitlePos();
                    else
                        mOnSeekToSubtitlePosListener.onWillSeekToPreviousSubtitlePos();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // mCurSMIView is now the incoming view. The outgoing view is cleared and hidden,
                // and the incoming one stays visible.
                if (mCurSMIView == mSMIView1) {
                    mSMIView2.setText("");
                    mSMIView1.setVisibility(VISIBLE);
                    mSMIView2.setVisibility(INVISIBLE);
                } else {
                    mSMIView1.setText("");
                    mSMIView1.setVisibility(INVISIBLE);
                    mSMIView2.setVisibility(VISIBLE);
                }
                // Swipes are accepted again only after this animation ends.
                mIsAnimationComplete = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The current view is switched before the incoming animation starts, so the incoming view
        // becomes mCurSMIView.
        if (mCurSMIView == mSMIView1) {
            mCurSMIView = mSMIView2;
            mSMIView2.startAnimation(disappear);
        } else {
            mCurSMIView = mSMIView1;
            mSMIView1.startAnimation(disappear);
        }

        // The incoming view starts empty until the seek listener supplies text.
        mCurSMIView.setText("");
    }

    @Override
    public void refresh() {
        // Rebuilds both children, then reapplies every cached setting. The font size comes from
        // the config again in initWebView.
        releaseWebView();
        initWebView();
        setBackgroundSubtitle(mIsBackgroundSubtitle);
        setBlurEffectSubtitle(mIsBlurEffectSubtitle);
        setShadowEffectSubtitle(mIsShadowEffectSubtitle);
        setGuideLineEffectSubtitle(mIsGuideLineEffectSubtitle);
        setLineSpacing(mLineSpacing);
        setSubtitleColor(mColor);
        setDrillMode(mIsDrillMode);
        // The text is posted to the handler instead of set at once, so it is applied after this
        // call returns. A null mLastText is ignored by setText.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setText(mLastText);
            }
        });

        NLog.i(TAG, "subtitlewebviewlayout refresh : " + mLastText);
    }

    @Override
    public void setOnSeekToSubtitlePosListener(OnSeekToSubtitlePosListener listener) {
        mOnSeekToSubtitlePosListener = listener;
    }

    @Override
    public void setOnSubtitleViewModifyListener(OnSubtitleViewModifyListener listener) {
        mOnSubtitleViewModifyListener = listener;
    }

    @Override
    public void setOnSubtitleLongPressListener(OnSubtitleLongPressListener listener) {
        mOnSubtitleLongPressListener = listener;
    }

    @Override
    public void setOnSubtitleSizeChangedListener(OnSubtitleSizeChangedListener listener) {
        mOnSubtitleSizeChangedListener = listener;
    }

    @Override
    public void setOnSubtitlePositionChangedListener(OnSubtitlePositionChangedListener listener) {
        mOnSubtitlePositionChangedListener = listener;
    }

    @Override
    public void setOnSubtitleClickListener(OnSubtitleClickListener listener) {
        mOnSubtitleClickListener = listener;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only logs; the fractional position needs no change when the size changes.
        super.onSizeChanged(w,h,oldw,oldh);
        NLog.i(TAG, "onSizeChanged : " + w + " " + h);
    }
}
