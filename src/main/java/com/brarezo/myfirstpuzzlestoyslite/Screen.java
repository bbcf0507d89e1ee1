package com.brarezo.myfirstpuzzlestoyslite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * One screen of the game, shown by the ScreenSwitcher one at a time
 *
 */
public interface Screen {
	/**
	 * Called once, when the switcher's size is first known
	 * @param background A canvas-sized bitmap the switcher keeps for its switch animation
	 */
	public void initScale(Bitmap background);

	/**
	 * Draw the screen
	 * @param canvas The canvas to paint on
	 */
	public void doDraw(Canvas canvas);

	/**
	 * React to a touch
	 * @param event The touch event
	 * @return true if the event was consumed
	 */
	public boolean onTouchEvent(MotionEvent event);

	/**
	 * Release the bitmaps of the screen
	 */
	public void release();
}
