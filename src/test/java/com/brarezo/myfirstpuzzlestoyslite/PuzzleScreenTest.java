/*
 * Tests the puzzle screen on puzzle 0: solving every piece saves and shows completion, a far drop
 * leaves the piece loose, and locked pieces cannot be picked. Both the drawn back button and the
 * back key return to the menu.
 */
package com.brarezo.myfirstpuzzlestoyslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;

public class PuzzleScreenTest extends Phone {
	@Test
	public void solvingAPuzzleMarksItsItemCompletedAndSavesIt() {
		start(true);
		toPuzzle0();
		for (int piece = 0; piece < PUZZLE0.length; piece++) {
			solve(piece);
		}
		assertTrue(prefs().getBoolean("puzzleCompleted0", false));
		key(KeyEvent.KEYCODE_BACK);
		waitFor(1500);
		assertTrue(shownCompleted(ITEM0_X));
	}

	@Test
	public void aPieceDroppedFarFromItsPlaceStaysLooseAndCompletesNothing() {
		start(true);
		toPuzzle0();
		drag(PUZZLE0[0][0], PUZZLE0[0][1], 300, 300);
		solve(1);
		solve(2);
		// The dropped piece stays drawn where it was let go.
		assertEquals(0xffe53935, pixel(300, 300));
		assertFalse(prefs().getBoolean("puzzleCompleted0", false));
		// A locked piece can't be picked again.
		drag(PUZZLE0[1][2], PUZZLE0[1][3], 700, 250);
		assertEquals(0xff1e88e5, pixel(PUZZLE0[1][2], PUZZLE0[1][3]));
		// Still loose: it can be picked again and locked.
		drag(300, 300, PUZZLE0[0][2], PUZZLE0[0][3]);
		assertTrue(prefs().getBoolean("puzzleCompleted0", false));
	}

	@Test
	public void theBackButtonAndTheBackKeyReturnToTheMenu() {
		start(true);
		toPuzzle0();
		// A tap in the top-left corner hits the back button drawn at the scaled origin.
		tap(40, 32);
		assertTrue(switcher.getCurrentScreen() instanceof MenuScreen);
		waitFor(1500);
		tap(ITEM0_X, ITEM_Y);
		waitFor(1500);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(switcher.getCurrentScreen() instanceof MenuScreen);
		assertFalse(activity.isFinishing());
	}
}
