/*
 * Draws a watermark, either a bitmap or text with an outline shadow, at a percentage position
 * inside the surface size passed to screenSize. warterMarkImg or warterMarkString set the mark and
 * choose a preset spot or random mode. On each draw, matrixSet turns the percentages into pixels.
 * In random mode a Handler toggles the mark every five seconds; endHandler and StartHandler stop
 * and restart that loop.
 */
package com.ixlefen.moviewplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.ixlefen.sdk.manager.Logger;

import java.util.Random;

public class WaterMarkView extends View {
	
	private WaterMarkView waterMark;

	private Bitmap markImg;
	private Paint paint;
	private Paint paintShadow;
	
	private Context context;
	private Handler handler;
	
	private String markStr;
	
	private float posX 				= 0;  
	private float posY 				= 0;
	
	private boolean isMarkable 		= false;
	private boolean isShadow		= false;
	
	private float usrPosX 			= 0;
	private float usrPosY 			= 0;
	
	private float dx				= 1;
	private float dy				= 1;
	
	private float drawSizeW			= 0;
	private float drawSizeH			= 0;
	
	private float screenWidth 		= 0;
	private float screenHeight 		= 0;
	
	private float pWidth			= 0;
	private float pHeight			= 0;
	
	private float paddingWidth		= 0;
	private float paddingHeight		= 0;
	
	private boolean isRandomDraw 	= false;
	
	private float surfaceWidth 		= 0;
	private float surfaceHeight 	= 0;
	
	/**
	 * Preset percentages of the free area in rows of three: index 0 is top-left (0,0), 5 is
	 * middle-right (100,50) and 8 is bottom-right (100,100).
	 */
	private int[][] range 			= {{ 0,  0}, {50,  0}, {100,  0},
										{ 0, 50}, {50, 50}, {100, 50},
										{ 0,100}, {50,100}, {100,100}};
	
	final int Small 				= 10;
	final int Middle 				= 20;
	final int Large 				= 30;
	
	
	public WaterMarkView(Context context) {
		super(context);
		this.context = context;
		setWillNotDraw(false);
	}
	
	public WaterMarkView (Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setWillNotDraw(false);
	}	
	
	/**
	 * Amount by which the surface passed to screenSize exceeds the display, in pixels; it counts
	 * as padding only when positive.
	 */
	private int overPosW = 0;
	private int overPosH = 0;
	
	private boolean handlerstop = false;
	
	/**
	 * Stops the next reschedule and drops any message already queued.
	 */
	public void endHandler(){
		if(handler!=null){
			handlerstop=true;
			handler.removeCallbacksAndMessages(null);
			handler= null;
		}
	}
	
	
	/**
	 * Restarts only when random mode was chosen and endHandler has dropped the handler, so calling
	 * it twice never runs two loops.
	 */
	public void StartHandler(){
		
		if(isRandomDraw && handler ==null){
			handlerstop=false;
			randomDraw();
			
			
		}
			
		
	}

	
	private Display getDisplayInfo(Context context){
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		return display;
	}
	
	public int maxWidth(){
		Display display = getDisplayInfo(context);
		
		int maxW = display.getWidth();
		
		return maxW;
	}
	
	public int maxHeight(){
		Display display = getDisplayInfo(context);
		
		int maxH = display.getHeight();
		
		return maxH;
	}
	
	
	
	/**
	 * When both an image and a string are set, the image size wins because it is read last.
	 */
	private void thumbNailScaleSet(){
		
		if(markStr!= null){
			this.drawSizeW = paint.measureText(markStr);
			this.drawSizeH = paint.getTextSize();
		}
	
		if(markImg!= null){
			this.drawSizeW = markImg.getWidth();
			this.drawSizeH = markImg.getHeight();
		}
	}
	
	
	/**
	 * Example: a 1200-wide surface on a 1080-wide display with pWidth 10 and a 200-wide mark gives
	 * padding 20+120=140 and a free width of 1200-200-140=860.
	 */
	private void screenSizeSet(Canvas canvas){
		this.paddingWidth  = pWidth  * (float)2 + (overPosW < 1? 0: overPosW); 
		this.paddingHeight = pHeight * (float)2 + (overPosH < 0? 0: overPosH);
		
		this.screenWidth  = surfaceWidth  - this.drawSizeW - this.paddingWidth;
		this.screenHeight = surfaceHeight - this.drawSizeH - this.paddingHeight;
	}
	
	
	private void matrixSet(Canvas canvas){
		
		thumbNailScaleSet();
		
		screenSizeSet(canvas);
		
		// Continuing: usrPosX 50 gives 430, plus half the padding (70), so posX is 500. Text adds
		// its height to y because drawText puts the baseline at y.
		posX = screenWidth  * usrPosX / (float)100;
		posY = screenHeight * usrPosY / (float)100 + (this.markStr!=null? this.drawSizeH: 0); 
	
		posX += paddingWidth  / (float)2;
		posY += paddingHeight / (float)2;
		
	}
	
	/**
	 * A fresh Paint replaces any colour and size that warterMarkString set earlier.
	 */
	public void warterMarkImg(Bitmap markImg, int position, int px, int py){
		paint = new Paint();
		
		this.markImg = markImg;
			
		pWidth  = px;
		pHeight = py;
	
		// Positions 0 to 8 pick a preset and 9 or more switch to random mode; a negative value
		// throws ArrayIndexOutOfBoundsException.
		if(position<9){
			usrPosX = range[position][0];
			usrPosY = range[position][1];
		}else{
			randomDraw();
		}
		isMarkable = true;
		setWillNotDraw(false);
	}
	
	
	
	public void warterMarkString(String userString, int position, String colorType, int fontSize, int px, int py, String shadow){
		
		if(paint==null){
			paint = new Paint();
		}
		
		markStr = userString;
		
		paint.setStyle(Paint.Style.FILL);
		// Color.parseColor throws IllegalArgumentException for colour strings it cannot parse; the
		// same holds for shadow.
		paint.setColor(Color.parseColor(colorType));
		
		int size = Small;
		
		switch(fontSize){
			case 0:
				size = Small;
				break;
			case 1:
				size = Middle;
				break;
			case 2:
				size = Large;
				break;
		}
		
		// Converts dp to pixels; for example, Middle (20) at density 2 becomes 40.
		size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
		
		paint.setTextSize(size);
		
		pWidth  = px;
		pHeight = py;
		
		warterShadowString(shadow);
		
		if(position<9){
			usrPosX = range[position][0];
			usrPosY = range[position][1];
		}else{
			randomDraw();
		}
		isMarkable = true;
		setWillNotDraw(false);
	}
	
	private void warterShadowString(String shadow){
		if(paintShadow==null){
			paintShadow = new Paint();
		}
		
		paintShadow.setColor(Color.parseColor(shadow));
		isShadow = true;
	}
	
	
	public void screenSize(int screenSizeW, int ScreenSizeH){
		Logger.d("SCREEN_SIZE : "+screenSizeW + " SCREEN_HEIGHT : " +ScreenSizeH);
		this.surfaceWidth  = (float) screenSizeW;
		this.surfaceHeight = (float) ScreenSizeH;
		
		int maxW = maxWidth();
		int maxH = maxHeight();
		
		overPosW = (int) (surfaceWidth  - maxW);
		overPosH = (int) (surfaceHeight - maxH);
		
		invalidate();
		
	}
	
	private boolean expandable = false;
	
	private float screenX = 0;
	private float screenY = 0;
		
	
	// Toggles the mark every 5 seconds, moving it to a new random spot each time it shows.
	private void randomDraw(){
		// The mark starts hidden, and the first message five seconds later shows it.
		this.isMarkable = false;
	
		this.isRandomDraw = true;

		
		randomSet();

		if(handler == null){
			handlerstop =false;
			
			// Handler() binds to the calling thread's looper, so randomDraw must run on a thread
			// that has one, normally the UI thread.
			handler = new Handler(){
	
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					isMarkable = !isMarkable;
					
					if(isMarkable){
						randomSet();
					}else{
						invalidate();
					}
					
					if(isRandomDraw && !handlerstop){
						this.sendEmptyMessageDelayed(0, 5000);
					}
				}
				
			};
			
			handler.sendEmptyMessageDelayed(0, 5000);	
		}
		
	}
	
	public void randomSet(){
		Random random = new Random();
		
		// nextInt(101) yields 0 to 100 inclusive, which matches the percent scale of range.
		usrPosX = random.nextInt(101);
		usrPosY = random.nextInt(101);
		
		Logger.i("[ randomPosX : " + usrPosX +" randomPosY : "+ usrPosY + " ]");
		invalidate();
	}
	
	
	
	@Override
	public void draw(Canvas canvas) {
		// Painting after super.draw keeps the mark on top of the view's own content.
		super.draw(canvas);

		
		if(isMarkable){
			matrixSet(canvas);
			if(markImg!=null && markStr!=null){
				canvas.drawBitmap(markImg, posX, posY, paint);
				canvas.drawText(markStr, posX, posY, paint);
			}else if(markImg!=null){
				canvas.drawBitmap(markImg, posX, posY, paint);
			}else if(isShadow){
				
				if(paintShadow!=null){
					// The shadow is a stroke at the main text size, drawn one pixel right and down
					// before the filled text so it shows around the edges.
					paintShadow.setStyle(Paint.Style.STROKE);
					paintShadow.setTextSize(paint.getTextSize());
				}
				
				canvas.drawText(markStr, posX + dx, posY + dy, paintShadow);
				canvas.drawText(markStr, posX, posY, paint);
			}else{
				canvas.drawText(markStr, posX, posY, paint);
			}
		}
		
	}
	
	
}
