/*
 * Shows subtitle text in two stacked slots. Each slot is a vertical LinearLayout with a ruby line
 * above a main line. Only the slot held in the mCur* fields is current, and setText writes into
 * that one. A horizontal swipe slides the current slot out and the other slot in, switches the
 * current pointers and asks the seek listener for the next or previous subtitle. Position and font
 * size are stored as fractions of the view's height and width, and onSizeChanged turns them back
 * into pixels through recalcLayout. Touch handling sorts each gesture into a tap, a vertical drag,
 * a horizontal swipe or a two-finger pinch, and each style setter is passed on to all four text
 * views.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.utils.NLog;

import java.util.ArrayList;

public class SubtitleTextLayout extends ISubtitleLayout {

    /**
     * Log tag for the messages written by setText and GestureListener.
     */
    public final String TAG = "SubtitleTextLayout";

    private final float MAX_FONT_PIXEL_SIZE = 200.0F;
    private final float MIN_FONT_PIXEL_SIZE = 30.0F;
    private final float FONT_CHANGED_PIXEL_UNIT = 2.0F;
    private final float DEFAULT_FONT_SP_SIZE = 24.0F;

    /**
     * Used only by onFling: the minimum horizontal travel in pixels, which is also the largest
     * vertical drift allowed. The velocity limit is in pixels per second, as GestureDetector
     * reports it.
     */
    private final int SWIPE_MIN_DISTANCE = 100;
    private final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Set once onStart has been sent to the modify listener during the current gesture, so that
     * the up event knows it must send the matching onEnd.
     */
    private boolean isModifyStart = false;
    /**
     * True when a single-finger down lands inside the current slot's rectangle. A horizontal swipe
     * clears it, so that the final up does not also report a click.
     */
    private boolean isSubtitleClick =false;
    /**
     * True while an accepted two-finger pinch is resizing the text.
     */
    private boolean isMultiTouch = false;
    /**
     * Set when the first significant move is mostly vertical. It turns the gesture into a drag and
     * stops a click from firing on release.
     */
    private boolean isMoved = false;

    static int count = 0;

    /**
     * Both constructors build the child views at once through init, so every text view exists as
     * soon as construction ends.
     */
    public SubtitleTextLayout(Context context) {
        super(context);
        init();
    }

    public SubtitleTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void refresh() {
    }

    /**
     * No null checks are needed here, unlike the other setters, because init has already created
     * all four views by the time any caller can reach this method.
     */
    @Override
    public void setDrillMode(boolean drillMode) {
        this.mIsDrillMode = drillMode;

        mTextSubtitle1.setDrillMode(mIsDrillMode);
        mTextSubtitle2.setDrillMode(mIsDrillMode);
        mTextRTSubtitle1.setDrillMode(mIsDrillMode);
        mTextRTSubtitle2.setDrillMode(mIsDrillMode);
    }

    @Override
    public boolean isDrillMode() {
        return mIsDrillMode;
    }

    /**
     * The typeface is kept in fields as well as applied now, so that createTextView can give it to
     * any text view created later.
     */
    @Override
    public void setTypeface(Typeface tface, int style) {
        mTypeface = tface;
        mTypefaceStyle = style;
        if( mTextSubtitle1 != null ) {
            mTextSubtitle1.setTypeface(mTypeface, style);
        }

        if( mTextSubtitle2 != null ) {
            mTextSubtitle2.setTypeface(mTypeface, style);
        }

        if( mTextRTSubtitle1 != null ) {
            mTextRTSubtitle1.setTypeface(mTypeface, style);
        }
        if( mTextRTSubtitle2 != null ) {
            mTextRTSubtitle2.setTypeface(mTypeface, style);
        }
    }

    @Override
    public void setSeekable(boolean seekable) {
        mIsSeekable = seekable;
    }

    /**
     * Turns color attributes written without a hash into "#" form, pulls the first <rt>...</rt>
     * block into the current ruby view and renders the rest as HTML in the current main view. text
     * must not be null, because its length is read straight away.
     */
    @Override
    public void setText(String text) {
        NLog.i(TAG, "setText : " + text);
        // s is the search cursor and e is the index of the quote that closes the attribute value.
        String color = "color=\"";
        ArrayList<String> colorList = new ArrayList<String>();
        int s = 0;
        int e;

        // Each pass finds the next color=" and its closing quote. The loop stops when either is
        // missing or the cursor runs past the end.
        while( true ) {
            if( s >= text.length() ) {
                break;
            }

            s = text.indexOf(color, s);

            if( s != -1 ) {
                s += color.length();
                e = text.indexOf("\"", s);
            } else {
                e = -1;
            }

            if( e == -1 ) {
                break;
            }

            String colorString = text.substring(s, e);

            // Empty values and values that already start with "#" are left alone. "red" parses as
            // it stands and is not recorded. "ff0000" fails on its own but parses as "#ff0000", so
            // it is recorded for rewriting.
            if( colorString.length() > 0 && !colorString.startsWith("#") ) {
                try {
                    Color.parseColor(colorString);
                } catch( IllegalArgumentException exception ) {
                    try {
                        Color.parseColor("#" + colorString);
                        colorList.add(colorString);
                    } catch( IllegalArgumentException exception2 ) {
                        exception.printStackTrace();
                    }
                }
            }

            // Moves the cursor past the closing quote, so the next pass does not match the same
            // attribute again.
            s = e + "\"".length();
        }

        // Values are recorded in document order, and each replaceFirst adds a "#". A later
        // duplicate value therefore matches the next occurrence that still lacks the hash. The
        // recorded values are hex digits, so using them in a regex pattern is harmless.
        for( int i = 0; i < colorList.size(); i++) {
            String c = colorList.get(i);
            String r = "#" + c;
            text = text.replaceFirst(color + c, color + r);
        }

        String rt = "<rt>";
        String rtc = "</rt>";

        // Only the first <rt> in the text is handled.
        int idx = text.indexOf(rt);

        if( idx != -1 ) {
            int end = text.indexOf(rtc, idx);

            // When the closing tag is missing, one is inserted before the next closing tag after
            // <rt>. For example, "<rt>kan</font>" becomes "<rt>kan</rt></font>".
            if( end == -1 ) {
                int added = text.indexOf("</", idx + rt.length());

                if( added != -1 ) {
                    String added1 = text.substring(0, added);
                    String added2 = text.substring(added, text.length());
                    added2 = added2.replaceFirst("</", "</rt></");
                    text = added1 + added2;
                }

                end = text.indexOf(rtc, idx);
            }

            if( end != -1 ) {
                // The substring keeps the <rt> tags themselves. Html.fromHtml parses the block and
                // shows only its inner text.
                String substring = text.substring(idx, end + rtc.length());
                if( substring == null || substring.length() > 0 ) {
                    mCurTextRTSubtitle.setBackgroundColor(Color.TRANSPARENT);
                }

                Spanned sp;
                // On API 24 and later the flagged overload is used, because the single-argument
                // form is deprecated there.
                if( Build.VERSION.SDK_INT >= 24 ) {
                    sp = Html.fromHtml(substring, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    sp = Html.fromHtml(substring);
                }

                SpannableString spannableText = new SpannableString(sp);
                mCurTextRTSubtitle.setText(spannableText, TextView.BufferType.SPANNABLE);

                // With the background option on, the ruby line gets a half-transparent black
                // backing (alpha 127 of 255). Otherwise it stays transparent.
                if( substring.length() > 0 ) {
                    if( mIsBackgroundSubtitle ) {
                        mCurTextRTSubtitle.setBackgroundColor(Color.argb(127, 0, 0, 0));
                    } else {
                        mCurTextRTSubtitle.setBackgroundColor(Color.TRANSPARENT);
                    }
                    mCurTextRTSubtitle.setVisibility(View.VISIBLE);
                } else {
                    mCurTextRTSubtitle.setBackgroundColor(Color.TRANSPARENT);
                    mCurTextRTSubtitle.setVisibility(View.GONE);
                }

                // Removes the ruby block, and any identical copies of it, from the main text so
                // that it is not drawn twice.
                text = text.replace(substring, "");
            }
        } else {
            mCurTextRTSubtitle.setBackgroundColor(Color.TRANSPARENT);
            mCurTextRTSubtitle.setVisibility(View.GONE);
        }

        if( text == null || text.length() > 0 ) {
            mCurTextSubtitle.setBackgroundColor(Color.TRANSPARENT);
        }

        Spanned sp;
        if( Build.VERSION.SDK_INT >= 24 ) {
            sp = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            sp = Html.fromHtml(text);
        }

        SpannableString spannableText = new SpannableString(sp);
        mCurTextSubtitle.setText(spannableText, TextView.BufferType.SPANNABLE);

        // The test uses the raw HTML string, so markup that renders as nothing still counts as
        // non-empty and can get the dark backing.
        if( text.length() > 0 ) {
            if( mIsBackgroundSubtitle ) {
                mCurTextSubtitle.setBackgroundColor(Color.argb(127, 0, 0, 0));
            } else {
                mCurTextSubtitle.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            mCurTextSubtitle.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * size is a fraction of the view width. Any value above 1 is treated as invalid and replaced
     * by the 0.035 default. Example: a width of 1080 gives 37.8, truncated to 37 px, and the ruby
     * line gets half of that, 18 px. Before the first layout the width is 0, so the sizes are 0 px
     * until onSizeChanged reapplies them.
     */
    @Override
    public void setTextSize(double size) {
        if( size > 1.0f ) {
            size = 0.035;
        }

        mFontSize = size;

        float fontSize = (int) (mFontSize * getWidth());
        float rubySize = (int) (fontSize * 0.5F);

        mTextSubtitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        mTextSubtitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        mTextRTSubtitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, rubySize);
        mTextRTSubtitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, rubySize);
    }

    @Override
    public double getTextSize() {
        return mFontSize;
    }

    /**
     * Values above 1 are taken as pixels and turned into a height fraction, since
     * position*(100/h)/100 equals position/h. Example: 250 on a 1000 px tall view gives 0.25.
     */
    @Override
    public void setPosition(float position) {
        if(position > 1.0f) {
            float calculator = 100.0f / getHeight();
            position = position*calculator / 100.0f;//y keep same position in other size layout
        }
        setSubtitlePosition(position);
    }

    @Override
    public float getPosition() {
        return mSubtitlePosition;
    }

    /**
     * Only stores the flag. The backing color changes on the next setText.
     */
    @Override
    public void setBackgroundSubtitle(boolean isBackgroundSubtitle) {
        mIsBackgroundSubtitle = isBackgroundSubtitle;
    }

    @Override
    public boolean isBackgroundSubtitle() {
        return mIsBackgroundSubtitle;
    }

    @Override
    public void setBlurEffectSubtitle(boolean isBlurEffectSubtitle) {
        mIsBlurEffectSubtitle = isBlurEffectSubtitle;
        if( mTextSubtitle1 != null ) {
            mTextSubtitle1.setBlur(mIsBlurEffectSubtitle);
        }
        if( mTextSubtitle2 != null ) {
            mTextSubtitle2.setBlur(mIsBlurEffectSubtitle);
        }
        if( mTextRTSubtitle1 != null ) {
            mTextRTSubtitle1.setBlur(mIsBlurEffectSubtitle);
        }
        if( mTextRTSubtitle2 != null ) {
            mTextRTSubtitle2.setBlur(mIsBlurEffectSubtitle);
        }
    }

    @Override
    public boolean isBlurEffectSubtitle() {
        return mIsBlurEffectSubtitle;
    }

    /**
     * The percentage becomes a line-height multiplier with no added extra space. For example, 150
     * gives 1.5.
     */
    @Override
    public void setLineSpacing(int lineSpacing) {
        mLineSpacing = lineSpacing;
        if( mTextSubtitle1 != null ) {
            mTextSubtitle1.setLineSpacing(0, mLineSpacing / 100.0f);
        }
        if( mTextSubtitle2 != null ) {
            mTextSubtitle2.setLineSpacing(0, mLineSpacing / 100.0f);
        }
        if( mTextRTSubtitle1 != null ) {
            mTextRTSubtitle1.setLineSpacing(0, mLineSpacing / 100.0f);
        }
        if( mTextRTSubtitle2 != null ) {
            mTextRTSubtitle2.setLineSpacing(0, mLineSpacing / 100.0f);
        }
    }

    @Override
    public int getLineSpacing() {
        return mLineSpacing;
    }

    @Override
    public void setGuideLineEffectSubtitle(boolean isGuideLineEffectSubtitle) {
        mIsGuideLineEffectSubtitle = isGuideLineEffectSubtitle;
        if( mTextSubtitle1 != null ) {
            mTextSubtitle1.setStoke(mIsGuideLineEffectSubtitle);
        }
        if( mTextSubtitle2 != null ) {
            mTextSubtitle2.setStoke(mIsGuideLineEffectSubtitle);
        }
        if( mTextRTSubtitle1 != null ) {
            mTextRTSubtitle1.setStoke(mIsGuideLineEffectSubtitle);
        }
        if( mTextRTSubtitle2 != null ) {
            mTextRTSubtitle2.setStoke(mIsGuideLineEffectSubtitle);
        }
    }

    @Override
    public boolean isGuideLineEffectSubtitle() {
        return mIsGuideLineEffectSubtitle;
    }

    @Override
    public void setShadowEffectSubtitle(boolean isShadowEffectSubtitle) {
        mIsShadowEffectSubtitle = isShadowEffectSubtitle;
        if( mTextSubtitle1 != null ) {
            mTextSubtitle1.setShadow(mIsShadowEffectSubtitle);
        }
        if( mTextSubtitle2 != null ) {
            mTextSubtitle2.setShadow(mIsShadowEffectSubtitle);
        }
        if( mTextRTSubtitle1 != null ) {
            mTextRTSubtitle1.setShadow(mIsShadowEffectSubtitle);
        }
        if( mTextRTSubtitle2 != null ) {
            mTextRTSubtitle2.setShadow(mIsShadowEffectSubtitle);
        }
    }

    @Override
    public boolean isShadowEffectSubtitle() {
        return mIsShadowEffectSubtitle;
    }

    @Override
    public void setSubtitleColor(int color) {
        mColor = color;
        if( mTextSubtitle1 != null ) {
            mTextSubtitle1.setTextColor(mColor);
        }
        if( mTextSubtitle2 != null ) {
            mTextSubtitle2.setTextColor(mColor);
        }
        if( mTextRTSubtitle1 != null ) {
            mTextRTSubtitle1.setTextColor(mColor);
        }
        if( mTextRTSubtitle2 != null ) {
            mTextRTSubtitle2.setTextColor(mColor);
        }
    }

    @Override
    public int getSubtitleColor() {
        return mColor;
    }

    /**
     * Each of these setters keeps a single listener and replaces any earlier one. Every call site
     * checks for null, so passing null turns that callback off.
     */
    @Override
    public void setOnSeekToSubtitlePosListener(OnSeekToSubtitlePosListener l) {
        mOnSeekToSubtitlePosListener = l;
    }

    @Override
    public void setOnSubtitleViewModifyListener(OnSubtitleViewModifyListener l) {
        mOnSubtitleViewModifyListener = l;
    }

    @Override
    public void setOnSubtitleLongPressListener(OnSubtitleLongPressListener l) {
        mOnSubtitleLongPressListener = l;
    }

    @Override
    public void setOnSubtitleSizeChangedListener(OnSubtitleSizeChangedListener l) {
        mOnSubtitleSizeChangedListener = l;
    }

    @Override
    public void setOnSubtitlePositionChangedListener(OnSubtitlePositionChangedListener l) {
        mOnSubtitlePositionChangedListener = l;
    }

    @Override
    public void setOnSubtitleClickListener(OnSubtitleClickListener l) {
        mOnSubtitleClickListener = l;
    }

    /**
     * The recalculation is posted rather than run directly, so it happens after the current layout
     * pass. By then getWidth and getHeight return the new size, and the stored fractions are
     * turned back into pixel margins and font sizes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if( oldh != h || oldw != w ) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    recalcLayout();
                }
            });
        }
    }

    /**
     * Takes events away from the children when disabled or not visible. Otherwise lets them pass
     * through to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if( !this.isEnabled() ) {
            return true;
        }

        if( this.getVisibility() == VISIBLE ) {
            return false;
        }
        return true;
    }

    /**
     * Returns false at once when disabled, when the current main line is empty, or when scaling
     * and both drag modes are all switched off in the config. After that, it returns true only
     * while a subtitle touch or a pinch is being tracked, so other gestures reach the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if( !this.isEnabled() ) {
            return false;
        }

        if( mCurTextSubtitle.getText().length() == 0 ) {
            return false;
        }

        if( MediaPlayerConfig.getSubtitleScalable(getContext()) == 0 && MediaPlayerConfig.getSubtitleHorizontalDragMode(getContext()) == 0 && MediaPlayerConfig.getSubtitleVerticalDragMode(getContext()) == 0 ) {
            return false;
        }

        // Masking the action gives the plain action code for pointer events in a multi-touch
        // gesture.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: // for multi-touch

                // All per-gesture state is reset on every down, including a second finger going
                // down. That second down therefore starts a fresh classification.
                isSubtitleClick = false;
                mIsFirstMoveEvent = true;
                isMultiTouch = false;
                mOldDistance = 0;
                isModifyStart = false;

                if( event.getPointerCount() == 1 ) {
                    if( checkSubtitleClick(event.getX(), event.getY()) ) {
                        isSubtitleClick = true;

                        RelativeLayout.LayoutParams curParam = (RelativeLayout.LayoutParams) mCurSubtitleLayout.getLayoutParams();
                        mTouchOffsetY = getHeight() - curParam.bottomMargin - event.getY();

                        mDownPos = new PointF(event.getX(), event.getY());
                        // mPrevPos is the reference point for each relative vertical drag step.
                        mPrevPos = mDownPos;
                    }
                } else if( event.getPointerCount() == 2 ) { // for multi-touch
                    // A pinch is accepted only when both fingers are inside the slot rectangle and
                    // scaling is enabled. onStart is sent at once in that case.
                    if( checkSubtitleClick(event.getX(0), event.getY(0)) && checkSubtitleClick(event.getX(1), event.getY(1)) ) {
                        if( MediaPlayerConfig.getSubtitleScalable(getContext()) == 1 ) {
                            isMultiTouch = true;

                            if( mOnSubtitleViewModifyListener != null ) {
                                mOnSubtitleViewModifyListener.onStart();
                            }
                            isModifyStart = true;
                        }
                    }
                }
                break;
            // A second finger lifting also ends the gesture. A click fires only for a
            // single-finger touch on the subtitle that did not become a drag or a swipe. After any
            // onEnd, all flags are cleared for the next gesture.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if( !isMultiTouch ) {
                    if( !isMoved ) {
                        if( isSubtitleClick
                            && mOnSubtitleClickListener != null ) {
                            mOnSubtitleClickListener.onClick();
                        }
                    } else {
                        isMoved = false;
                    }
                } else {
                    isMultiTouch = false;
                }

                if( isModifyStart == true ) {
                    if( mOnSubtitleViewModifyListener != null ) {
                        mOnSubtitleViewModifyListener.onEnd();
                    }
                }

                isModifyStart = false;
                isSubtitleClick = false;
                isMultiTouch = false;
                isMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if( event.getPointerCount() == 1 ) {
                    // The first decisive move picks the dominant axis. While that axis has moved
                    // less than 10 px, or both axes have moved equally, the event is consumed and
                    // the decision is put off. Those events are never passed to the gesture
                    // detector. Example: dx 4 and dy 12 make a vertical drag; dx 15 and dy 3 fall
                    // through to the horizontal branches.
                    if( mIsFirstMoveEvent && isSubtitleClick ) {
                        float absImgY = Math.abs(mDownPos.y - event.getY());
                        float absImgX = Math.abs(mDownPos.x - event.getX());

                        if( absImgX < absImgY ) {
                            if( absImgY < 10 ) {
                                return true;
                            }
                            isMoved = true;

                        } else if( absImgX > absImgY ) {
                            if( absImgX < 10 ) {
                                return true;
                            }

                        } else {
                            return true;
                        }
                    }

                    // In a vertical drag, each event moves the slot by the finger's change since
                    // the previous event and reports the new height fraction. mIsFirstMoveEvent
                    // stays true when vertical dragging is disabled, so classification runs again
                    // on each move.
                    if( isSubtitleClick == true && isMultiTouch == false ) {

                        if( isMoved ) {
                            if( MediaPlayerConfig.getSubtitleVerticalDragMode(getContext()) == 1 ) {
                                if( mIsFirstMoveEvent ) {
                                    if( mOnSubtitleViewModifyListener != null ) {
                                        mOnSubtitleViewModifyListener.onStart();
                                    }
                                    isModifyStart = true;
                                    mIsFirstMoveEvent = false;
                                }

                                moveSubtitle(event.getY() - mPrevPos.y);

                                if( mOnSubtitlePositionChangedListener != null ) {
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCurSubtitleLayout.getLayoutParams();
                                    mOnSubtitlePositionChangedListener.onPostionChanged(mSubtitlePosition);
                                }
                                mPrevPos = new PointF(event.getX(), event.getY());
                            }
                        } else if( mDownPos.x - event.getX() > 10 ) {
                            if( MediaPlayerConfig.getSubtitleHorizontalDragMode(getContext()) == 1 ) {
                                if( mIsFirstMoveEvent ) {
                                    if( mOnSubtitleViewModifyListener != null ) {
                                        mOnSubtitleViewModifyListener.onStart();
                                    }
                                    isModifyStart = true;
                                    mIsFirstMoveEvent = false;
                                }
                                swipeSubtitle(true);
                                isSubtitleClick = false;
                            }

                        } else if( mDownPos.x - event.getX() < -10 ) {
                            if( MediaPlayerConfig.getSubtitleHorizontalDragMode(getContext()) == 1 ) {
                                if( mIsFirstMoveEvent ) {
                                    if( mOnSubtitleViewModifyListener != null ) {
                                        mOnSubtitleViewModifyListener.onStart();
                                    }
                                    isModifyStart = true;
                                    mIsFirstMoveEvent = false;
                                }

                                swipeSubtitle(false);
                                isSubtitleClick = false;
                            }
                        }
                    }
                } else if( event.getPointerCount() == 2 ) {

                    // Two fingers resize the text only after the pinch was accepted on the
                    // pointer-down.
                    if( isMultiTouch ) {
                        reiszeSubtitle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    }
                }
                break;
        }

        // Feeds the detector for long presses and flings. Its return value is ignored, and a fling
        // may start a swipe of its own.
        mGestureDetector.onTouchEvent(event);

        if( !isSubtitleClick && !isMultiTouch ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sets the defaults: a font of 0.035 of the width and position 0, which is the bottom. It
     * builds both slots with the ruby view above the main view and makes slot 1 current. During
     * construction the view has no size yet, so recalcLayout here applies zero-pixel sizes until
     * onSizeChanged runs.
     */
    private void init() {
        // Init subtitle font size
        mFontSize = 0.035;
        mSubtitlePosition = 0.0f;

        mGestureDetector = new GestureDetector(getContext(), new GestureListener());

        mHandler = new Handler();

        mTextSubtitle1 = createTextView();
        mTextSubtitle2 = createTextView();

        mTextRTSubtitle1 = createTextView();
        mTextRTSubtitle2 = createTextView();
        mTextRTSubtitle1.setPadding(0, 0, 0, 0);
        mTextRTSubtitle2.setPadding(0, 0, 0, 0);


        mSubtitle1Layout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mSubtitle1Layout.setOrientation(LinearLayout.VERTICAL);
        mSubtitle1Layout.setGravity(Gravity.CENTER);
        // -1 is RelativeLayout.TRUE. Together with ALIGN_PARENT_BOTTOM this anchors the slot to
        // the bottom edge, so its bottomMargin acts as the subtitle's height above the bottom.
        param1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        param1.bottomMargin = 0;
        mSubtitle1Layout.setLayoutParams(param1);
        mSubtitle1Layout.addView(mTextRTSubtitle1);
        mSubtitle1Layout.addView(mTextSubtitle1);

        mSubtitle2Layout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mSubtitle2Layout.setOrientation(LinearLayout.VERTICAL);
        mSubtitle2Layout.setGravity(Gravity.CENTER);
        param2.addRule(RelativeLayout.CENTER_IN_PARENT);
        param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        param2.bottomMargin = 0;
        mSubtitle2Layout.setLayoutParams(param2);
        mSubtitle2Layout.addView(mTextRTSubtitle2);
        mSubtitle2Layout.addView(mTextSubtitle2);

        // Both slots sit in the same place. recalcLayout and the swipe animation decide which one
        // is visible.
        this.addView(mSubtitle1Layout);
        this.addView(mSubtitle2Layout);

        mCurTextRTSubtitle = mTextRTSubtitle1;
        mCurTextSubtitle = mTextSubtitle1;
        mCurSubtitleLayout = mSubtitle1Layout;

        recalcLayout();
    }

    /**
     * Each call reads blur, stroke, shadow, line spacing and color again from MediaPlayerConfig
     * and stores them in the fields. After init, those fields therefore match the config rather
     * than their initial values.
     */
    private NPlayerTextView createTextView() {
        NPlayerTextView v = new NPlayerTextView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mIsBlurEffectSubtitle = MediaPlayerConfig.isBlurEffectSubtitle(getContext());
        v.setBlur(mIsBlurEffectSubtitle);

        mIsGuideLineEffectSubtitle = MediaPlayerConfig.isGuideLineEffectSubtitle(getContext());
        v.setStoke(mIsGuideLineEffectSubtitle);

        mIsShadowEffectSubtitle = MediaPlayerConfig.isShadowEffectSubtitle(getContext());
        v.setShadow(mIsShadowEffectSubtitle);

        mLineSpacing = MediaPlayerConfig.getSubtitleLineSpacing(getContext());
        v.setLineSpacing(0, mLineSpacing / 100.0f);

        if( mTypeface != null ) {
            v.setTypeface(mTypeface, mTypefaceStyle);
        } else {
            v.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        v.setGravity(Gravity.CENTER);

        mColor = MediaPlayerConfig.getSubtitleColor(getContext());
        v.setTextColor(mColor);
        v.setLayoutParams(params);

        return v;
    }

    /**
     * Shows only the current slot, then applies the position and font fractions again in pixels
     * for the present size.
     */
    private void recalcLayout() {
        if( mCurSubtitleLayout == mSubtitle1Layout ) {
            mSubtitle1Layout.setVisibility(View.VISIBLE);
            mSubtitle2Layout.setVisibility(View.GONE);
        } else {
            mSubtitle1Layout.setVisibility(View.GONE);
            mSubtitle2Layout.setVisibility(View.VISIBLE);
        }

        setSubtitlePosition(mSubtitlePosition);
        setTextSize(mFontSize);
    }

    /**
     * Does nothing unless the view is seekable. Both slots are made visible before the guard, but
     * only one pair of animations can run at a time. toLeft slides the current slot off to the
     * left and brings the other in from the right, over 500 ms with deceleration. The incoming
     * animation's start asks for the next subtitle, and the opposite direction asks for the
     * previous one.
     */
    private void swipeSubtitle(boolean toLeft) {
        if( !mIsSeekable ) {
            return;
        }
        mSubtitle1Layout.setVisibility(View.VISIBLE);
        mSubtitle2Layout.setVisibility(View.VISIBLE);

        if( !mIsAnimationComplete ) {
            return;
        }
        mIsAnimationComplete = false;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        TranslateAnimation animOutSubtitle;
        if( toLeft ) {
            animOutSubtitle = new TranslateAnimation(0, -dm.widthPixels, 0, 0);
        } else {
            animOutSubtitle = new TranslateAnimation(0, dm.widthPixels, 0, 0);
        }
        animOutSubtitle.setInterpolator(new DecelerateInterpolator());
        animOutSubtitle.setDuration(500);
        animOutSubtitle.setFillBefore(true);
        animOutSubtitle.setFillAfter(true);
        animOutSubtitle.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        // FillAfter keeps the outgoing slot at its off-screen translation after the animation
        // ends.
        mCurSubtitleLayout.startAnimation(animOutSubtitle);

        TranslateAnimation animation;
        if( toLeft ) {
            animation = new TranslateAnimation(dm.widthPixels, 0, 0, 0);
        } else {
            animation = new TranslateAnimation(-dm.widthPixels, 0, 0, 0);
        }
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(500);
        animation.setFillBefore(true);
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if( mOnSeekToSubtitlePosListener != null ) {
                    if( toLeft ) {
                        mOnSeekToSubtitlePosListener.onWillSeekToNextSubtitlePos();
                    } else {
                        mOnSeekToSubtitlePosListener.onWillSeekToPreviousSubtitlePos();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // By the time this runs, the current pointers already name the incoming slot. The
            // other slot's main line is cleared and that slot is hidden as INVISIBLE, and only
            // then is another swipe allowed.
            @Override
            public void onAnimationEnd(Animation animation) {
                if( mCurSubtitleLayout == mSubtitle1Layout ) {
                    mTextSubtitle2.setText("");
                    mSubtitle1Layout.setVisibility(View.VISIBLE);
                    mSubtitle2Layout.setVisibility(View.INVISIBLE);
                } else {
                    mTextSubtitle1.setText("");
                    mSubtitle1Layout.setVisibility(View.INVISIBLE);
                    mSubtitle2Layout.setVisibility(View.VISIBLE);
                }
                mIsAnimationComplete = true;
            }
        });

        // The current pointers switch as soon as the animation starts, and the new current text is
        // cleared. The setText that follows the seek therefore fills the slot that is sliding in.
        if( mCurSubtitleLayout == mSubtitle1Layout ) {
            mSubtitle2Layout.startAnimation(animation);

            mCurSubtitleLayout = mSubtitle2Layout;
            mCurTextSubtitle = mTextSubtitle2;
            mCurTextRTSubtitle = mTextRTSubtitle2;
        } else {
            mSubtitle1Layout.startAnimation(animation);

            mCurSubtitleLayout = mSubtitle1Layout;
            mCurTextSubtitle = mTextSubtitle1;
            mCurTextRTSubtitle = mTextRTSubtitle1;
        }
        mCurTextSubtitle.setText("");
    }

    /**
     * Returns the current slot's bottom margin in pixels, unlike getPosition, which returns the
     * stored fraction.
     */
    private float getSubtitlePosition() {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mCurSubtitleLayout.getLayoutParams();
        return param.bottomMargin;
    }

    /**
     * A fraction above 1 resets to the bottom. The fraction becomes a pixel margin, which is
     * pulled down so the measured text fits inside the view and kept from going below 0. Example:
     * height 1000, fraction 0.9 and text 150 px tall give 850 px, while mSubtitlePosition stays
     * 0.9. Both slots get the same margin, so a swipe keeps the height.
     */
    private void setSubtitlePosition(float position) {
        if( position > 1.0f ) {
            position = 0.0f;
        }

        mSubtitlePosition = position;

        position = getHeight() * mSubtitlePosition;
        if( mCurTextSubtitle != null && mCurTextSubtitle.length() > 0 ) {
            float textHeight = getTextViewHeight(mCurTextSubtitle);
            float remains = getHeight() - (textHeight + position);
            if( remains < 0 ) {
                position = getHeight() - getTextViewHeight(mCurTextSubtitle);
            }
        }

        if( position < 0 ) {
            position = 0;
        }

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mCurSubtitleLayout.getLayoutParams();
        param.bottomMargin = (int) position;
        mCurSubtitleLayout.setLayoutParams(param);

        if( mCurSubtitleLayout == mSubtitle1Layout ) {
            param = (RelativeLayout.LayoutParams) mSubtitle2Layout.getLayoutParams();
            param.bottomMargin = (int) position;
            mSubtitle2Layout.setLayoutParams(param);
        } else {
            param = (RelativeLayout.LayoutParams) mSubtitle1Layout.getLayoutParams();
            param.bottomMargin = (int) position;
            mSubtitle1Layout.setLayoutParams(param);
        }
    }

    /**
     * y is the finger's change, with down as positive, and the margin is measured from the bottom,
     * so it is subtracted. Example: height 1000, margin 100, y of -50 gives 150 px, clamped to
     * fit, which is a fraction of 0.15.
     */
    private void moveSubtitle(float y) {
        float position = getSubtitlePosition() - y;

        //not greater maxHeight
        if( position > getHeight() - getTextViewHeight(mCurTextSubtitle) ) {
            position = getHeight() - getTextViewHeight(mCurTextSubtitle);
        }

        //not smaller minHeight
        if( position < 0 ) {
            position = 0;
        }

        float calculator = 100.0f / getHeight();
        float calculatorPostion = position*calculator;
        calculatorPostion = calculatorPostion / 100.0f;//y keep same position in other size layout

        setSubtitlePosition(calculatorPostion);
    }

    /**
     * The first call after a down records the starting finger distance and font fraction. Later
     * calls scale that font by the new distance over the start. Example: 200 px at 0.035, then 300
     * px, gives 0.0525. The result is clamped to between 0.02 and 1. A 0/0 ratio gives NaN, which
     * also becomes 0.02.
     */
    private void reiszeSubtitle(float x0, float y0, float x1, float y1) {
        double newDistance = distance(x0, y0, x1, y1);
        if( mOldDistance == 0 ) {
            mOldDistance = newDistance;
            mOldFontSize = mFontSize;
        }

        double multiple = newDistance / mOldDistance;
        double realSize = mOldFontSize * multiple;

        if( realSize > 1.0f ) {
            realSize = 1.0f;
        } else if( realSize < 0.02 || Double.isNaN(realSize) ) {
            realSize = 0.02;
        }

        setTextSize(realSize);
        recalcLayout();

        if( mOnSubtitleSizeChangedListener != null ) {
            mOnSubtitleSizeChangedListener.onSizeChanged(realSize);
        }
    }

    /**
     * Measures the text view with the display width as an upper bound and no height limit, and
     * returns the height that results. The bound comes from the display, not from this layout.
     * APIs older than 13 use the deprecated width getter.
     */
    public static int getTextViewHeight(TextView textView) {
        WindowManager wm = (WindowManager) textView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();  // deprecated
        }

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);

        return textView.getMeasuredHeight();
    }

    /**
     * The hit area covers the full width and spans the current slot's laid-out height, ending at
     * its bottom margin. Example: view height 1000, margin 100 and slot height 120 give y from 780
     * up to, but not including, 900.
     */
    private boolean checkSubtitleClick(float x, float y) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mCurSubtitleLayout.getLayoutParams();
        int subY = getHeight() - param.bottomMargin;
        Rect r = new Rect(0, subY - mCurSubtitleLayout.getHeight(), getWidth(), subY);

        if( r.contains((int) x, (int) y) ) {
            return true;
        } else {
            return false;
        }
    }

    private double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(Math.abs(x2 - x1), 2) + Math.pow(Math.abs(y2 - y1), 2));
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * A long press is reported only when it lands on the current subtitle.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if( checkSubtitleClick(e.getX(), e.getY()) ) {
                Log.i(TAG, "subtitle long press");
                if( mOnSubtitleLongPressListener != null ) {
                    mOnSubtitleLongPressListener.onLongPress(e);
                }
            }
        }

        /**
         * A fling counts as a swipe when it travels more than 100 px sideways, drifts less than
         * 100 px vertically and moves faster than 200 px/s. The drag mode is read from
         * SettingManager here. A swipe already started by onTouchEvent blocks this one through the
         * animation guard.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.i(TAG, String.format("onFling x %f    y %f", velocityX, velocityY));

            if( e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(e2.getY() - e1.getY()) < SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY ) {
                if( SettingManager.getSubtitleHorizontalDragMode(getContext()) == 1 ) {
                    Log.i(TAG, "Left swipe");
                    if( mIsFirstMoveEvent ) {
                        if( mOnSubtitleViewModifyListener != null ) {
                            mOnSubtitleViewModifyListener.onStart();
                        }
                        mIsFirstMoveEvent = false;
                    }
                    swipeSubtitle(true);
                }
            } else if( e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(e2.getY() - e1.getY()) < SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY ) {
                if( SettingManager.getSubtitleHorizontalDragMode(getContext()) == 1 ) {
                    if( mIsFirstMoveEvent ) {
                        if( mOnSubtitleViewModifyListener != null ) {
                            mOnSubtitleViewModifyListener.onStart();
                        }
                        mIsFirstMoveEvent = false;
                    }
                    Log.i(TAG, "Right swipe");
                    swipeSubtitle(false);
                }
            }
            return true;
        }
    }

    /**
     * Subtitle font size
     */
    private double mFontSize;
    /**
     * The font fraction when the current pinch started, the base for scaling.
     */
    private double mOldFontSize;

    /**
     * The finger distance when the pinch started. 0 means no base has been captured yet in this
     * gesture.
     */
    private double mOldDistance;

    /**
     * Subtitle bottom margin as a fraction of the layout height (0 = bottom)
     */
    private float mSubtitlePosition;
    private float mTouchOffsetY;

    private Typeface mTypeface;
    private int mTypefaceStyle;
    /**
     * The ruby and main views of the current slot. setText writes only into these, and
     * swipeSubtitle points them at the other slot.
     */
    private NPlayerTextView mCurTextSubtitle;
    private NPlayerTextView mCurTextRTSubtitle;
    private NPlayerTextView mTextSubtitle1;
    private NPlayerTextView mTextSubtitle2;

    private NPlayerTextView mTextRTSubtitle1;
    private NPlayerTextView mTextRTSubtitle2;

    /**
     * The two slots that swap roles on each swipe. mCurSubtitleLayout always refers to one of
     * them.
     */
    private LinearLayout mSubtitle1Layout;
    private LinearLayout mSubtitle2Layout;
    private LinearLayout mCurSubtitleLayout;

    /**
     * Created in init on the constructing thread. It runs the recalculation that onSizeChanged
     * posts.
     */
    private Handler mHandler;

    /**
     * mDownPos is where the current gesture started. mPrevPos is the last point a vertical drag
     * was applied from.
     */
    private PointF mDownPos;
    private PointF mPrevPos;
    /**
     * When false, swipeSubtitle returns at once, so no animation or seek request happens.
     */
    private boolean mIsSeekable = true;

    private boolean mIsDrillMode = false;

    private boolean mIsBackgroundSubtitle = false;
    private boolean mIsBlurEffectSubtitle = true;
    private boolean mIsGuideLineEffectSubtitle = false;
    private boolean mIsShadowEffectSubtitle = true;
    /**
     * True until the first drag or swipe action of a gesture has sent onStart. This keeps onStart
     * from being sent more than once per gesture.
     */
    private boolean mIsFirstMoveEvent = false;
    /**
     * Cleared while a swipe animation runs and set again by the incoming animation's end, so
     * overlapping swipes are ignored.
     */
    private boolean mIsAnimationComplete = true;

    private OnSeekToSubtitlePosListener mOnSeekToSubtitlePosListener;
    private OnSubtitleViewModifyListener mOnSubtitleViewModifyListener;
    private OnSubtitleLongPressListener mOnSubtitleLongPressListener;
    private OnSubtitleSizeChangedListener mOnSubtitleSizeChangedListener;
    private OnSubtitlePositionChangedListener mOnSubtitlePositionChangedListener;
    private OnSubtitleClickListener mOnSubtitleClickListener;

    private GestureDetector mGestureDetector;

    /**
     * Line spacing in percent
     */
    private int mLineSpacing = 100;

    /**
     * createTextView overwrites this with the configured color during init, before any view uses
     * it.
     */
    private int mColor = 0xFFFFFF;
}
