/*
 * Shows one Screen at a time from an array the activity sets before the view is sized, and passes
 * drawing and touches to the screen at mCurrent. The first size change makes a canvas-sized bitmap
 * and hands it to every screen's initScale. switchScreen draws the outgoing screen into that
 * bitmap, and onDraw lays it over the new screen, sliding it left over half a second. Touches
 * during that slide reach no screen.
 */
package com.brarezo.myfirstpuzzlestoyslite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * The view that shows one screen at a time
 *  - Scales every screen once its size is known
 *  - Hands the touches to the screen shown
 *  - Slides the previous screen away when switching
 *
 */
public class ScreenSwitcher extends View {

	/** The duration of the switch animation */
	private static final long SWITCH_ANIM_DURATION = 500;

	/** The screens, set by the activity */
	Screen[] mScreens;
	/** The paint the screens draw their bitmaps with */
	final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/** The index of the screen shown */
	private int mCurrent;
	/** The last frame of the previous screen, slid away during a switch */
	private Bitmap mLastFrame;
	/** The time the last switch started */
	private long m_switchTime = -SWITCH_ANIM_DURATION;

	/**
	 * How the layout creates the switcher
	 * @param context The context
	 * @param attrs The layout attributes
	 */
	public ScreenSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return the width the screens draw at
	 */
	public int getActualWidth() {
		return getWidth();
	}

	/**
	 * @return the height the screens draw at
	 */
	public int getActualHeight() {
		return getHeight();
	}

	/**
	 * @return the screen shown
	 */
	public Screen getCurrentScreen() {
		return mScreens[mCurrent];
	}

	/**
	 * Is a switch running?
	 * @return true while the previous screen slides away
	 */
	public boolean isAnimating() {
		// m_switchTime starts at minus the duration, so nothing counts as animating before the
		// first switch.
		return AnimationUtils.currentAnimationTimeMillis() - m_switchTime < SWITCH_ANIM_DURATION;
	}

	/**
	 * Show another screen, sliding the one shown away
	 * @param idx The index of the screen to show
	 */
	public void switchScreen(int idx) {
		// Needs mLastFrame, which exists only after the first onSizeChanged. The old screen is
		// drawn before mCurrent changes, so the frame holds it and not the new one.
		mScreens[mCurrent].doDraw(new Canvas(mLastFrame));
		mCurrent = idx;
		m_switchTime = AnimationUtils.currentAnimationTimeMillis();
		invalidate();
	}

	/**
	 * Release every screen
	 */
	public void release() {
		for (Screen screen : mScreens) {
			screen.release();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The screens are scaled once only: MenuScreen shifts its items each time.
		if (mLastFrame == null) {
			// RGB_565 holds no alpha, which is enough for a frame drawn edge to edge.
			mLastFrame = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			for (Screen screen : mScreens) {
				screen.initScale(mLastFrame);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		mScreens[mCurrent].doDraw(canvas);
		long animTime = AnimationUtils.currentAnimationTimeMillis() - m_switchTime;
		if (animTime < SWITCH_ANIM_DURATION) {
			// The offset grows from 0 to a whole width: at 250 ms on an 800-pixel view the old
			// frame is drawn at x -400, half gone.
			canvas.drawBitmap(mLastFrame, -getWidth() * animTime / SWITCH_ANIM_DURATION, 0, null);
		}
		// The screens animate, so the drawing never stops
		invalidate();
	}

	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches during a switch reach no screen
		return !isAnimating() && mScreens[mCurrent].onTouchEvent(event);
	}
}
