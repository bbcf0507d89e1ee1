package com.brarezo.myfirstpuzzlestoyslite;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

/**
 * The game intro screen 
 *  - The title drawing
 *  - Go! button to go to the menu
 * 
 *
 */
public class IntroScreen implements Screen {

	
	/** The duration of the blinking "go" button animation at the beginning */
	private static final long INTRO_ANIM_DURATION = 1000;
	
	/** The parent switcher */
	private final ScreenSwitcher mParent;
	/** A paint for transparency */
	private Paint mTransPaint;

	/** The coordinates of the start button when the intro blinking animation starts*/
	private Point mStartCoords;
	/** The coordinates of the lite version logo */
	private Point mLiteCoords;
	/** The title Bitmap */
	private final Bitmap mTitle;
	/** The lite version logo Bitmap */
	private final Bitmap mLite;
	/** The start button Bitmap */
	private final Bitmap mStart;
	/** The area of the screen to draw the title */
	private Rect mTitleDest;
	
	/** The time the animation started */
	private long m_initAnimTime;
	/** The drawing scale factor */
	private float m_scale;

	/** The listener that takes care of reacting when the start button gets pressed */
	private ButtonClickedListener mListener;
	
	/**
	 * The callback to be implemented by the class using the intro screen
	 *
	 */
	public interface ButtonClickedListener {
		/**
		 * This gets call when the start button is clicked
		 */
		public void onButtonClicked();
	}
	
	/**
	 * How to create a new Intro screen
	 * @param parent The parent switcher
	 * @throws Exception
	 */
	public IntroScreen(ScreenSwitcher parent) throws Exception {
		// The parent supplies the resources, the actual canvas size and the shared paint.
		mParent = parent;
		
		// FILTER_BITMAP_FLAG smooths the start button when it is drawn under the scale set in
		// doDraw.
		mTransPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		Resources res = mParent.getResources();
		
		mTitle = BitmapFactory.decodeResource(
				res, R.drawable.intro);
		mLite = BitmapFactory.decodeResource(
				res, R.drawable.lite);
		mStart = BitmapFactory.decodeResource(
				res, R.drawable.start);
	}

	/* (non-Javadoc)
	 * @see com.brarezo.myfirstpuzzlestoyslite.Screen#initScale(android.graphics.Bitmap)
	 */
	@Override
	public void initScale(Bitmap background) {
		int cvWidth = mParent.getActualWidth();
		int cvHeight = mParent.getActualHeight();
		
		// Fits the title inside the canvas and keeps its aspect ratio. For an 800x480 canvas and a
		// 400x300 title this is min(2.0, 1.6) = 1.6.
		m_scale = 
			Math.min(
					(float)cvWidth / mTitle.getWidth(), 
					(float)cvHeight / mTitle.getHeight());
		
		// Horizontal margin, in unscaled title units, that centers the title width. With the
		// numbers above, 800 / 1.6 = 500 and (500 - 400) / 2 = 50.
		int deltaX = Math.round(
				(cvWidth / m_scale - mTitle.getWidth()) / 2);
		int deltaY = Math.round(
				(cvHeight / m_scale - mTitle.getHeight()) / 2);
		
		// The title fills the whole canvas. It is drawn before canvas.scale, so this rect is in
		// screen pixels.
		mTitleDest = new Rect(0, 0, cvWidth, cvHeight);
		// The logo goes in the top-right corner, in scaled units, because it is drawn after
		// canvas.scale.
		mLiteCoords = new Point(
				Math.round(cvWidth / m_scale) - mLite.getWidth(), 0);
		// The button is centered horizontally and its middle sits at 90% of the scaled height.
		// With 300 scaled units that is 270 minus half the button height.
		mStartCoords = new Point(
				(mTitle.getWidth() - mStart.getWidth()) / 2 + deltaX, 
				(Math.round(cvHeight / m_scale) * 9 / 10) - mStart.getHeight() / 2);
		// The intro animation clock restarts every time the scale is set up.
		m_initAnimTime = AnimationUtils.currentAnimationTimeMillis();
	}

	/* (non-Javadoc)
	 * @see com.brarezo.myfirstpuzzlestoyslite.Screen#doDraw(android.graphics.Canvas)
	 */
	@Override
	public void doDraw(Canvas canvas) {
		
		canvas.drawBitmap(mTitle, null, mTitleDest, mParent.mPaint);
		
		// Draw lite logo and animated start button
		long animTime = AnimationUtils.currentAnimationTimeMillis() - m_initAnimTime;
		// Save and restore keep the scale from leaking into whatever draws on this canvas next.
		int sc = canvas.save();
		canvas.scale(m_scale, m_scale);
		canvas.drawBitmap(mLite, mLiteCoords.x, mLiteCoords.y, mParent.mPaint);
		
		// During the first second the button fades in from alpha 0 to 255. It also slides up from
		// the bottom edge to its place; at 500 ms it is at alpha 127 and halfway.
		if (animTime < INTRO_ANIM_DURATION) {
			mTransPaint.setAlpha((int)(animTime / (float)INTRO_ANIM_DURATION * 255));
			int y = (int) ((1.0f - animTime / (float)INTRO_ANIM_DURATION) * (mParent.getActualHeight() / m_scale - mStartCoords.y));
			canvas.drawBitmap(mStart, mStartCoords.x, mStartCoords.y + y, mTransPaint);						
		} else {
			// After the intro the button blinks in a 2-second cycle: fade in for the first second,
			// then fade out.
			animTime = (animTime - INTRO_ANIM_DURATION) % (2 * INTRO_ANIM_DURATION);
			
			if (animTime > INTRO_ANIM_DURATION) {
				// Fade out
				animTime -= INTRO_ANIM_DURATION;
				mTransPaint.setAlpha((int)((1.0f - (float)animTime / INTRO_ANIM_DURATION) * 255));
			} else {
				// Fade in
				mTransPaint.setAlpha((int)(animTime / (float)INTRO_ANIM_DURATION * 255));
			}
			
			canvas.drawBitmap(mStart, mStartCoords.x, mStartCoords.y, mTransPaint);
		}
		canvas.restoreToCount(sc);
	}
	
	/* (non-Javadoc)
	 * @see com.brarezo.myfirstpuzzlestoyslite.Screen#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		int eventaction = event.getAction();

		// Converts the touch into the same scaled units as mStartCoords.
		int x = Math.round(event.getX() / m_scale);
		int y = Math.round(event.getY() / m_scale);

		switch (eventaction) {

		// Taps are ignored until the intro slide ends. Edges are exclusive, and only ACTION_DOWN
		// can trigger the listener.
		case MotionEvent.ACTION_DOWN: // touch down so check if the finger is on
			// the start button
			if (
					AnimationUtils.currentAnimationTimeMillis() - m_initAnimTime > INTRO_ANIM_DURATION &&
						x > mStartCoords.x && 
						y > mStartCoords.y && 
						x < mStart.getWidth() + mStartCoords.x && 
					y < mStart.getHeight() + mStartCoords.y) {
				if (mListener != null) {
					mListener.onButtonClicked();
				}
				consumed = true;
			}
			break;
		}

		return consumed;
	}

	/**
	 * How to register a listener to get notified when the start button is pressed
	 * @param listener
	 */
	public void setListener(ButtonClickedListener listener) {
		mListener = listener;
	}

	/* (non-Javadoc)
	 * @see com.brarezo.myfirstpuzzlestoyslite.Screen#release()
	 */
	@Override
	public void release() {		
		mTitle.recycle();
		mLite.recycle();
		mStart.recycle();
	}
}
