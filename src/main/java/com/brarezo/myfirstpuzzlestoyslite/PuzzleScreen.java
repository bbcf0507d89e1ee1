/*
 * Shows one puzzle: a board bitmap, the faint place of each loose piece, the pieces on top and a
 * back button, all scaled to fit the switcher's canvas. setPuzzle must run before doDraw or
 * onTouchEvent. It loads the bitmaps and coordinates through the generated R.array fields, builds
 * the Piece objects and computes the scale and margins that both drawing and touch conversion use.
 * A touch-down picks the topmost loose piece and moves drag it by a fixed grab offset. The up
 * drops it, locking it when near its place and telling the listener of each lock and of
 * completion. The bitmaps are owned here and recycled by release and by the next setPuzzle.
 */
package com.brarezo.myfirstpuzzlestoyslite;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * The puzzle screen
 *  - The board drawing, with the places of the loose pieces
 *  - The pieces, dragged to their places
 *  - Back button to go to the menu
 *
 */
public class PuzzleScreen implements Screen {

	/**
	 * The next three names are looked up by reflection on R.array: the boards, one per puzzle, and
	 * the prefixes that the puzzle id completes for its pieces and its coordinates (per piece its
	 * place x,y then its start x,y, in board units).
	 */
	private static final String PUZZLE_BACKGROUNDS_RES = "puzzleBackgrounds";
	/**
	 * For puzzle 1 the fields read are puzzlePieces1 and puzzleCoords1; a missing field makes
	 * getField throw, and setPuzzle passes the exception on.
	 */
	private static final String PUZZLE_PIECES_RES_PREFIX = "puzzlePieces";
	private static final String PUZZLE_COORDS_RES_PREFIX = "puzzleCoords";

	/** How near its place, in board units, a dropped piece locks there */
	private static final int LOCK_DISTANCE = 20;
	/** The alpha of the places of the loose pieces */
	private static final int PLACE_ALPHA = 64;

	/**
	 * The representation of a puzzle piece
	 *
	 */
	private final class Piece {
		/** The drawing of the piece */
		private final Bitmap m_bitmap;
		/** The up-left coordinates of the piece's place and of its start */
		private final int m_placeX, m_placeY, m_startX, m_startY;
		/** The up-left coordinates of the piece */
		private int m_posX, m_posY;
		/** Is this piece locked in its place? */
		private boolean m_isLocked;

		/**
		 * Positions are in board units, the board bitmap's own pixels; reset starts the piece
		 * loose at its start.
		 */
		public Piece(Bitmap bitmap, int placeX, int placeY, int startX, int startY) {
			m_bitmap = bitmap;
			m_placeX = placeX;
			m_placeY = placeY;
			m_startX = startX;
			m_startY = startY;
			reset();
		}

		/**
		 * Put the piece loose at its start
		 */
		public void reset() {
			m_posX = m_startX;
			m_posY = m_startY;
			m_isLocked = false;
		}

		/**
		 * Is the given point on the piece, and can it be picked?
		 * @return true if the piece is loose and under the point
		 */
		public boolean isLooseAt(int x, int y) {
			// The bounds are strict, so a point on the piece's very edge does not pick it. They
			// use the unscaled bitmap size because x and y are already in board units.
			return !m_isLocked && x > m_posX && y > m_posY && x < m_bitmap.getWidth() + m_posX
					&& y < m_bitmap.getHeight() + m_posY;
		}

		/**
		 * Drop the piece: near its place it locks there
		 * @return true if the piece locked
		 */
		public boolean drop() {
			int dx = m_posX - m_placeX;
			int dy = m_posY - m_placeY;
			// Comparing squared distances needs no root: an offset of 12,16 gives 144+256=400,
			// equal to 20*20, and locks; 15,15 gives 450 and stays loose.
			if (dx * dx + dy * dy <= LOCK_DISTANCE * LOCK_DISTANCE) {
				// Snapping to the exact place keeps a locked piece aligned with the board drawing,
				// whatever the small offset was.
				m_posX = m_placeX;
				m_posY = m_placeY;
				m_isLocked = true;
			}
			// A piece that stays loose keeps the position it was dropped at, so it can be picked
			// there again.
			return m_isLocked;
		}

		/**
		 * Draw the place of the piece faintly while the piece is loose
		 * @param canvas The canvas to paint on
		 */
		public void drawPlace(Canvas canvas) {
			if (!m_isLocked) {
				// The piece's own bitmap at alpha 64 of 255 marks where it goes; once locked, the
				// piece itself covers that spot, so the place is skipped.
				canvas.drawBitmap(m_bitmap, m_placeX, m_placeY, mPlacePaint);
			}
		}

		/**
		 * Draw the piece
		 * @param canvas The canvas to paint on
		 */
		public void draw(Canvas canvas) {
			// Uses the switcher's shared paint, whose bitmap filtering smooths the scaled drawing.
			canvas.drawBitmap(m_bitmap, m_posX, m_posY, mParent.mPaint);
		}
	}

	/**
	 * The callback to be implemented by the class using the puzzle screen
	 *
	 */
	public interface PuzzleStatusListener {
		/**
		 * This gets called when the last piece locks in its place
		 */
		public void onPuzzleCompleted();

		/**
		 * This gets called when a piece locks in its place
		 * @param idx The piece index
		 */
		public void onPieceLocked(int idx);

		/**
		 * This gets called when the back button is pressed
		 */
		public void onBackPressed();
	}

	/** The parent switcher */
	private final ScreenSwitcher mParent;
	/** The paint for the places of the loose pieces */
	private final Paint mPlacePaint;
	/** The back button Bitmap */
	private final Bitmap mBack;

	/** The id of the puzzle shown */
	private int mPuzzleId;
	/** The board drawing */
	private Bitmap mBoard;
	/** The pieces */
	private Piece[] mPieces = new Piece[0];
	/** The index of the piece being dragged, -1 if none */
	private int mDragged = -1;
	/** Where the finger holds the dragged piece, from its up-left corner */
	private int mGrabX, mGrabY;

	/** The drawing scale factor */
	private float m_scale;
	/** The margins, in scaled units, that center the board */
	private int m_deltaX, m_deltaY;

	/** The listener that takes care of reacting to the puzzle status */
	private PuzzleStatusListener mListener;

	/**
	 * How to create a new puzzle screen
	 * @param parent The parent switcher
	 */
	public PuzzleScreen(ScreenSwitcher parent) {
		mParent = parent;
		mPlacePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mPlacePaint.setAlpha(PLACE_ALPHA);
		// The back bitmap lives as long as the screen and is recycled only by release, not by
		// setPuzzle.
		mBack = BitmapFactory.decodeResource(mParent.getResources(), R.drawable.back);
	}

	/**
	 * How to register a listener to get notified of the puzzle status
	 * @param listener
	 */
	public void setListener(PuzzleStatusListener listener) {
		mListener = listener;
	}

	/**
	 * Load a puzzle, every piece loose at its start
	 * @param puzzleId The puzzle id, the index of its menu item
	 * @throws Exception if the puzzle can't be loaded
	 */
	public void setPuzzle(int puzzleId) throws Exception {
		Resources res = mParent.getResources();
		// Each R.array field is a static int holding a resource id, so getInt(null) reads it with
		// no instance.
		TypedArray boards = res.obtainTypedArray(R.array.class.getField(PUZZLE_BACKGROUNDS_RES).getInt(null));
		TypedArray pieces = res.obtainTypedArray(
				R.array.class.getField(PUZZLE_PIECES_RES_PREFIX + puzzleId).getInt(null));
		// Four ints per piece: piece i reads coords[4i] to coords[4i+3], so the array needs at
		// least four entries for every piece.
		int[] coords = res.getIntArray(R.array.class.getField(PUZZLE_COORDS_RES_PREFIX + puzzleId).getInt(null));

		// Runs only after all three lookups succeeded, so a puzzle id with no resources throws
		// before the shown puzzle's bitmaps are touched.
		releasePuzzle();
		mPuzzleId = puzzleId;
		mBoard = BitmapFactory.decodeResource(res, boards.getResourceId(puzzleId, -1));
		mPieces = new Piece[pieces.length()];
		for (int i = 0; i < mPieces.length; i++) {
			mPieces[i] = new Piece(BitmapFactory.decodeResource(res, pieces.getResourceId(i, -1)),
					coords[4 * i], coords[4 * i + 1], coords[4 * i + 2], coords[4 * i + 3]);
		}
		boards.recycle();
		pieces.recycle();
		// A drag index left from the previous puzzle could point past the new pieces array.
		mDragged = -1;

		// Fits the board inside the canvas and keeps its aspect ratio, as the intro fits its title.
		int cvWidth = mParent.getActualWidth();
		int cvHeight = mParent.getActualHeight();
		// The smaller ratio makes the whole board fit: an 800x480 canvas and a 400x300 board give
		// min(2, 1.6) = 1.6.
		m_scale = Math.min((float)cvWidth / mBoard.getWidth(), (float)cvHeight / mBoard.getHeight());
		// The margins are in board units because doDraw translates after scaling: with the numbers
		// above, (800/1.6 - 400)/2 = 50 and (480/1.6 - 300)/2 = 0, that is 80 pixels on each side
		// and none above.
		m_deltaX = Math.round((cvWidth / m_scale - mBoard.getWidth()) / 2);
		m_deltaY = Math.round((cvHeight / m_scale - mBoard.getHeight()) / 2);
	}

	/**
	 * @return the id of the puzzle shown
	 */
	public int getPuzzleId() {
		return mPuzzleId;
	}

	/**
	 * Put every piece loose at its start again
	 */
	public void reset() {
		// Also ends any drag in progress, so a finger still down moves nothing until it lifts and
		// touches again.
		for (Piece piece : mPieces) {
			piece.reset();
		}
		mDragged = -1;
	}

	/* (non-Javadoc)
	 * @see com.brarezo.myfirstpuzzlestoyslite.Screen#initScale(android.graphics.Bitmap)
	 */
	@Override
	public void initScale(Bitmap background) {
		// The scale depends on the board: setPuzzle fits it.
	}

	/* (non-Javadoc)
	 * @see com.brarezo.myfirstpuzzlestoyslite.Screen#doDraw(android.graphics.Canvas)
	 */
	@Override
	public void doDraw(Canvas canvas) {
		// Black fills the margins that the fitted board leaves.
		canvas.drawColor(Color.BLACK);
		// The save count lets restoreToCount undo both the scale and the translation, leaving the
		// canvas as the switcher handed it over.
		int sc = canvas.save();
		canvas.scale(m_scale, m_scale);
		canvas.translate(m_deltaX, m_deltaY);
		canvas.drawBitmap(mBoard, 0, 0, mParent.mPaint);
		// All places go down before any piece, so a loose piece is never hidden under another
		// piece's faint place.
		for (Piece piece : mPieces) {
			piece.drawPlace(canvas);
		}
		for (int i = 0; i < mPieces.length; i++) {
			if (i != mDragged) {
				mPieces[i].draw(canvas);
			}
		}
		// The dragged piece goes on top
		if (mDragged >= 0) {
			mPieces[mDragged].draw(canvas);
		}
		// The back button goes in the top-left corner of the screen
		canvas.translate(-m_deltaX, -m_deltaY);
		// With the margins undone, the origin is the screen's top-left corner, but the scale still
		// applies, so the button is drawn at m_scale times its bitmap size.
		canvas.drawBitmap(mBack, 0, 0, mParent.mPaint);
		canvas.restoreToCount(sc);
	}

	/* (non-Javadoc)
	 * @see com.brarezo.myfirstpuzzlestoyslite.Screen#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Converts the touch into scaled units, as the back button, then into board units.
		int x = Math.round(event.getX() / m_scale);
		int y = Math.round(event.getY() / m_scale);
		// Scaled units, used for the back button, minus the margins give board units: with scale
		// 1.6 and a margin of 50, a touch at screen x 160 gives x 100 and boardX 50.
		int boardX = x - m_deltaX;
		int boardY = y - m_deltaY;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// The back test uses x and y, not board coordinates, because the button is drawn at
			// the scaled origin, outside the margins.
			if (x > 0 && y > 0 && x < mBack.getWidth() && y < mBack.getHeight()) {
				if (mListener != null) {
					mListener.onBackPressed();
				}
				return true;
			}
			// The topmost loose piece under the finger: the pieces are drawn in order.
			for (int i = mPieces.length - 1; i >= 0; i--) {
				// Searching from the end finds the piece drawn last, the one on top, first.
				if (mPieces[i].isLooseAt(boardX, boardY)) {
					mDragged = i;
					// The grab offset keeps the piece where it was relative to the finger, so it
					// does not jump on the first move.
					mGrabX = boardX - mPieces[i].m_posX;
					mGrabY = boardY - mPieces[i].m_posY;
					return true;
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Moves and ups with no piece picked are left unconsumed.
			if (mDragged < 0) {
				break;
			}
			Piece piece = mPieces[mDragged];
			// The up also sets the position, so a drop lands where the finger lifted even with no
			// move before it.
			piece.m_posX = boardX - mGrabX;
			piece.m_posY = boardY - mGrabY;
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int locked = mDragged;
				// Cleared before drop, so the piece is drawn in order again and a later down
				// starts a fresh search.
				mDragged = -1;
				// The piece locks even with no listener set; only the callbacks need one.
				if (piece.drop() && mListener != null) {
					mListener.onPieceLocked(locked);
					// Only a lock can complete the puzzle, so completion is checked only after
					// one.
					if (isCompleted()) {
						mListener.onPuzzleCompleted();
					}
				}
			}
			return true;
		}

		// Reached by downs that hit neither the button nor a loose piece, by moves and ups with no
		// drag, and by other actions.
		return false;
	}

	/**
	 * @return true if every piece is locked in its place
	 */
	private boolean isCompleted() {
		// With no pieces this reports true, but it is only called after a piece locks.
		for (Piece piece : mPieces) {
			if (!piece.m_isLocked) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Release the bitmaps of the puzzle shown
	 */
	private void releasePuzzle() {
		// The first setPuzzle finds no board and an empty pieces array, so nothing is recycled
		// then.
		if (mBoard != null) {
			mBoard.recycle();
		}
		for (Piece piece : mPieces) {
			piece.m_bitmap.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see com.brarezo.myfirstpuzzlestoyslite.Screen#release()
	 */
	@Override
	public void release() {
		releasePuzzle();
		mBack.recycle();
	}
}
