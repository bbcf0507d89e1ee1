package com.brarezo.myfirstpuzzlestoyslite;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * The game menu screen 
 *  - One item per puzzle, drawn as completed or uncompleted
 *  - "Get full version" and "more free games" buttons
 * 
 *
 */
public class MenuScreen implements Screen {

	/**
	 * The next three names are looked up by reflection on R.array. Renaming those array resources
	 * makes the constructor throw NoSuchFieldException at runtime.
	 */
	private static final String MENU_COMPLETED_RES = "menuItemsCompleted";
	private static final String MENU_UNCOMPLETED_RES = "menuItemsUncompleted";
	private static final String MENU_ITEM_COORD_RES = "menuItemsCoord";
	/**
	 * Preference keys are this prefix plus the item index: puzzleCompleted0, puzzleCompleted1, and
	 * so on.
	 */
	private static final String COMPLETED_PREF_PUZZLE_PREFIX = "puzzleCompleted";

	/**
	 * The representation of a puzzle menu item
	 *
	 */
	private final class MenuItem {
		/** The up-left coordinates of the item */
		private int m_posX, m_posY;
		/** The drawing of the uncompleted puzzle */
		private Bitmap m_uncompleted;
		/** The drawing of the completed puzzle */
		private Bitmap m_completed;
		/** Is this puzzle completed? */
		private boolean m_isCompleted;

		/**
		 * The position starts at 0,0 and is only ever moved by shift. The item owns both bitmaps
		 * and recycles them in release.
		 */
		public MenuItem(Bitmap uncompleted, Bitmap completed) {
			m_uncompleted = uncompleted;
			m_completed = completed;
		}
		/**
		 * @return the drawing height of the item
		 */
		public int getHeight() {
			// Size comes from the completed drawing only. The uncompleted one is drawn at the same
			// spot and hit-tested with this size.
			return m_completed.getHeight();
		}

		/**
		 * @return the drawing width of the item
		 */
		public int getWidth() {
			return m_completed.getWidth();
		}

		/**
		 * @return the x coordinate of the item
		 */
		public int getPositionX() {
			return m_posX;
		}

		/**
		 * @return the y coordinate of the item
		 */
		public int getPositionY() {
			return m_posY;
		}
		
		/**
		 * Set the x and y coordinates by adding the given offseta to the current
		 * values
		 * @param dx The delta x to add to the current x
		 * @param dy The delta y to add to the current y
		 */
		public void shift(int dx, int dy) {
			m_posX += dx;
			m_posY += dy;
		}
		
		/**
		 * Is this puzzle completed?
		 * @return true if completed
		 */
		public boolean isCompleted() {
			return m_isCompleted;
		}
		
		/**
		 * Set the item as completed/uncompleted
		 * @param completed true if completed false otherwise
		 */
		public void setCompleted(boolean completed) {
			m_isCompleted = completed;
		}
		
		/**
		 * Draw the menu item
		 * @param canvas The canvas to paint on
		 */
		public void draw(Canvas canvas) {
			if (m_isCompleted) {
				canvas.drawBitmap(m_completed, m_posX, m_posY, mPaint);
			} else {
				canvas.drawBitmap(m_uncompleted, m_posX, m_posY, mPaint);
			}
		}

		/**
		 * Release the bitmaps composing the item
		 */
		public void release() {
			m_uncompleted.recycle();
			m_completed.recycle();
		}
	}

	/**
	 * The callback to be implemented by the class using the menu screen
	 *
	 */
	public interface MenuListener {
		/**
		 * This gets called when a menu item gets activated
		 * @param itemIdx The item index
		 */
		public void onMenuItemActivated(int itemIdx);
	}

	/** The area where the menu is drawn */
	private final Rect mMenuBox;
	/** The parent switcher */
	private final ScreenSwitcher mParent;

	/** The menu */
	private final MenuItem[] mItems;

	/** The drawing for the "more free games" button */
	private Bitmap mMore;
	/** The drawing for the "get full version" button */
	private Bitmap mFull;
	/** The coordinates where the "more free games" button should be positioned */
	private Point mMoreCoords;
	/** The coordinates where the "get full version" button should be positioned */
	private Point mFullCoords;
	/** The drawing for the background screen */
	private Bitmap mStaticBackground;
	/** The drawing for the foreground screen with all the menu items painted on */
	private Bitmap mStaticForeground;
	/** A canvas wrapping the foreground bitmap to act as a paint surface */
	private Canvas mStaticForegroundCanvas;
	
	/** The listener that takes care of reacting when a menu item is pressed */
	private MenuListener mListener;

	/** The current scale */
	private float m_scale;

	/** The default screen paint */
	private final Paint mPaint;
	
	/** Should we re-draw the screen? */
	private boolean mRedrawNeeded;

	/**
	 * How to create a new menu screen
	 * @param parent The parent switcher
	 * @throws Exception
	 */
	public MenuScreen(ScreenSwitcher parent) throws Exception {
		mParent = parent;
		mPaint = mParent.mPaint;
		Resources res = mParent.getResources();

		// These arrays are read as parallel lists. The item count comes from the uncompleted list,
		// and the coordinate list must hold an x,y pair per item (2n ints).
		TypedArray menuItemUncompleted = res
				.obtainTypedArray(R.array.class.getField(MENU_UNCOMPLETED_RES).getInt(null));
		TypedArray menuItemCompleted = res.obtainTypedArray(R.array.class.getField(MENU_COMPLETED_RES).getInt(
				null));
		int[] menuItemCoords = res.getIntArray(R.array.class.getField(MENU_ITEM_COORD_RES).getInt(null));

		mItems = new MenuItem[menuItemUncompleted.length()];

		mMore = BitmapFactory.decodeResource(res, R.drawable.moregames);
		mFull = BitmapFactory.decodeResource(res, R.drawable.buyfull);

		// Starts as an inverted box so the first item's min/max replace every side.
		mMenuBox = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);

		for (int i = 0; i < mItems.length; i++) {
			mItems[i] = new MenuItem(BitmapFactory.decodeResource(res, menuItemUncompleted
					.getResourceId(i, -1)), BitmapFactory.decodeResource(res, menuItemCompleted
					.getResourceId(i, -1)));
			// Resource coordinates are in menu units, the same units used after canvas.scale.
			mItems[i].shift(menuItemCoords[2 * i], menuItemCoords[2 * i + 1]);

			mMenuBox.left = Math.min(mMenuBox.left, mItems[i].getPositionX());
			mMenuBox.top = Math.min(mMenuBox.top, mItems[i].getPositionY());

			mMenuBox.right = Math.max(mMenuBox.right, mItems[i].getPositionX() + mItems[i].getWidth());
			mMenuBox.bottom = Math.max(mMenuBox.bottom, mItems[i].getPositionY() + mItems[i].getHeight());
		}
		menuItemUncompleted.recycle();
		menuItemCompleted.recycle();
		
		// Adds the left margin to the right side and zeroes left, so the box is symmetric. Items
		// spanning 20..380 give a box 0..400 with 20 units of padding on each side.
		mMenuBox.right += mMenuBox.left;
		mMenuBox.left = 0;

		// The full-version button is centered under the items, and the box grows downward to
		// include it.
		mFullCoords = new Point((mMenuBox.right - mFull.getWidth()) / 2, mMenuBox.bottom);
		mMenuBox.bottom += mFull.getHeight();

		final BitmapFactory.Options opt = new BitmapFactory.Options();
		// Decodes only the size of the logo, not its pixels, to reserve its height in the box.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, R.drawable.ar_entertainment, opt);
		mMenuBox.bottom += opt.outHeight;

		// The more-games button sits under the logo gap and closes the box at the bottom.
		mMoreCoords = new Point((mMenuBox.right - mMore.getWidth()) / 2, mMenuBox.bottom);
		mMenuBox.bottom += mMore.getHeight();
	}

	/* (non-Javadoc)
	 * @see com.brarezo.myfirstpuzzlestoyslite.Screen#initScale(android.graphics.Bitmap)
	 */
	@Override
	public void initScale(Bitmap bckgr) {
		int cvWidth = mParent.getActualWidth();
		int cvHeight = mParent.getActualHeight();
		
		// RGB_565 has no alpha channel; the background is opaque.
		mStaticBackground = Bitmap.createBitmap(
				cvWidth, 
				cvHeight,
				Bitmap.Config.RGB_565);
		Canvas staticBackgroundCanvas = new Canvas(mStaticBackground);
		
		Resources res = mParent.getResources();
		
		Bitmap background = BitmapFactory.decodeResource(
				res, R.drawable.menu);
		staticBackgroundCanvas.drawBitmap(
				background, null, 
				new Rect(0, 0, cvWidth, cvHeight), mPaint);
		background.recycle();

		// Fits the whole menu box, items and buttons included, inside the canvas.
		m_scale = 
			Math.min(
					(float)cvWidth / mMenuBox.right, 
					(float)cvHeight / mMenuBox.bottom);
		
		int deltaX = Math.round(
				(cvWidth / m_scale - mMenuBox.right) / 2);
		int deltaY = Math.round(
				(cvHeight / m_scale - mMenuBox.bottom) / 2);

		// shift adds this delta to the constructor positions, so items are centered in scaled
		// units.
		for (int i = 0; i < mItems.length; i++) {
			mItems[i].shift(deltaX, deltaY);
		}
		
		mFullCoords.offset(deltaX, deltaY);
		// Push it to the bottom
		mMoreCoords.offset(deltaX, Math.round(cvHeight / m_scale - mMenuBox.bottom));
		int sc = staticBackgroundCanvas.save();
		staticBackgroundCanvas.scale(m_scale, m_scale);
		// Draw the lite version logo
		Bitmap bitmap = BitmapFactory.decodeResource(
				res, R.drawable.lite);
		staticBackgroundCanvas.drawBitmap(
				bitmap, 
				Math.round(cvWidth / m_scale) - bitmap.getWidth(), 0, mPaint);
		bitmap.recycle();
		
		// "Get full version" button
		staticBackgroundCanvas.drawBitmap(mFull, mFullCoords.x, mFullCoords.y, mPaint);
		// From here on the button's pixels exist only inside mStaticBackground.
		mFull.recycle();
	
		staticBackgroundCanvas.drawBitmap(mMore, mMoreCoords.x, mMoreCoords.y, mPaint);
		mMore.recycle();
		
		// Draw A/R logo above the "more free games" button
		bitmap = BitmapFactory.decodeResource(
				res, R.drawable.ar_entertainment);
		// The logo is centered horizontally and its bottom edge touches the top of the more-games
		// button.
		staticBackgroundCanvas.drawBitmap(
				bitmap, 
				(mMenuBox.right - bitmap.getWidth()) / 2 + deltaX,
				mMoreCoords.y - bitmap.getHeight(), mPaint);
		bitmap.recycle();
		
		staticBackgroundCanvas.restoreToCount(sc);

		mStaticForeground = Bitmap.createBitmap(
				cvWidth, 
				cvHeight,
				Bitmap.Config.RGB_565);
		mStaticForegroundCanvas = new Canvas(mStaticForeground);
		// Forces the foreground to be composed on the next doDraw.
		mRedrawNeeded = true;
	}

	/**
	 * Composes the background and every item into one bitmap, so doDraw copies a single bitmap
	 * until the completion state changes.
	 */
	private void redraw() {
		mStaticForegroundCanvas.drawBitmap(mStaticBackground, 0, 0, mPaint);
		
		int sc = mStaticForegroundCanvas.save();
		mStaticForegroundCanvas.scale(m_scale, m_scale);
		
		for (int i = 0; i < mItems.length; i++) {
			mItems[i].draw(mStaticForegroundCanvas);
		}
		mStaticForegroundCanvas.restoreToCount(sc);

		mRedrawNeeded = false;
	}
	
	/* (non-Javadoc)
	 * @see com.brarezo.myfirstpuzzlestoyslite.Screen#doDraw(android.graphics.Canvas)
	 */
	@Override
	public void doDraw(Canvas canvas) {
		if (mRedrawNeeded) {
			redraw();
		}

		// A plain copy with no paint, because the bitmap already covers the whole canvas.
		canvas.drawBitmap(mStaticForeground, 0, 0, null);
	}
	
	/**
	 * How to register a listener to get notified when a menu item is pressed
	 * @param listener
	 */
	public void setListener(MenuListener listener) {
		mListener = listener;
	}

	/* (non-Javadoc)
	 * @see com.brarezo.myfirstpuzzlestoyslite.Screen#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();

		int x = Math.round(event.getX() / m_scale);
		int y = Math.round(event.getY() / m_scale);

		switch (eventaction) {

		case MotionEvent.ACTION_DOWN: // touch down so check if the finger is on
			// a menu item or button
			for (int i = 0; i < mItems.length; i++) {
				int pieceX = mItems[i].getPositionX();
				int pieceY = mItems[i].getPositionY();
				// Items are tested first, then the buttons. Edges are exclusive, and the first
				// match wins and returns immediately.
				if (x > pieceX && y > pieceY && x < mItems[i].getWidth() + pieceX && y < mItems[i].getHeight() + pieceY) {
					if (mListener != null) {
						mListener.onMenuItemActivated(i);
					}
					return true;
				}
			}
			if (x > mMoreCoords.x && y > mMoreCoords.y && x < mMore.getWidth() + mMoreCoords.x && y < mMore.getHeight() + mMoreCoords.y) {
				if (mListener != null) {
					// -1 stands for "more free games"; -2 below stands for "get full version".
					mListener.onMenuItemActivated(-1);
				}
				return true;
			}
			if (x > mFullCoords.x && y > mFullCoords.y && x < mFull.getWidth() + mFullCoords.x && y < mFull.getHeight() + mFullCoords.y) {
				if (mListener != null) {
					mListener.onMenuItemActivated(-2);
				}
				return true;
			}
			break;
		}

		return false;
	}

	/**
	 * Reset all the menu items
	 */
	public void reset() {
		for (int i = 0; i < mItems.length; i++) {
			mItems[i].setCompleted(false);
		}

		mRedrawNeeded = true;
	}

	/**
	 * Set the menu item identified by the given index as completed
	 * @param menuItemIdx The item index
	 */
	public void setCompleted(int menuItemIdx) {
		// The index is not range-checked; a bad index throws ArrayIndexOutOfBoundsException.
		mItems[menuItemIdx].setCompleted(true);
		mRedrawNeeded = true;
	}

	/**
	 * Save the completed state of every puzzle
	 * @param prefs The preferences to write to
	 */
	public void saveState(SharedPreferences prefs) {
		final SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < mItems.length; i++) {
			editor.putBoolean(COMPLETED_PREF_PUZZLE_PREFIX + i, mItems[i].isCompleted());
		}
		// commit writes synchronously, so the state is on disk when this returns.
		editor.commit();
	}

	/**
	 * Restore the completed state of every puzzle
	 * @param prefs The preferences to read from
	 */
	public void restoreState(SharedPreferences prefs) {
		for (int i = 0; i < mItems.length; i++) {
			// Puzzles with no saved key count as uncompleted.
			mItems[i].setCompleted(prefs.getBoolean(COMPLETED_PREF_PUZZLE_PREFIX + i, false));
		}
		mRedrawNeeded = true;
	}

	/* (non-Javadoc)
	 * @see com.brarezo.myfirstpuzzlestoyslite.Screen#release()
	 */
	@Override
	public void release() {
		mStaticBackground.recycle();
		mStaticForeground.recycle();
		for (int i = 0; i < mItems.length; i++) {
			mItems[i].release();
		}
	}
}
