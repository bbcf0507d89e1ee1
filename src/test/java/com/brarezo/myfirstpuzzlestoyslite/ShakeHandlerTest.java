/*
 * Tests shakes through the harness. On the puzzle a shake puts locked pieces back at their starts,
 * and on the menu it clears the saved completions. Weak, held or slow jolts do nothing, and the
 * game runs on a device without an accelerometer.
 */
package com.brarezo.myfirstpuzzlestoyslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShakeHandlerTest extends Phone {
	@Test
	public void aShakeOnThePuzzlePutsItsPiecesBackLoose() {
		start(true);
		toPuzzle0();
		solve(0);
		shake();
		assertEquals(0xffe53935, pixel(PUZZLE0[0][0], PUZZLE0[0][1]));
		assertTrue(pixel(PUZZLE0[0][2], PUZZLE0[0][3]) != 0xffe53935);
	}

	@Test
	public void aShakeOnTheMenuClearsTheCompletions() {
		prefs().edit().putBoolean("puzzleCompleted0", true).commit();
		start(true);
		toMenu();
		shake();
		assertFalse(shownCompleted(ITEM0_X));
		controller.pause().stop();
		assertFalse(prefs().getBoolean("puzzleCompleted0", true));
	}

	@Test
	public void gentleMovesLongJoltsAndSlowJoltsAreNoShake() {
		prefs().edit().putBoolean("puzzleCompleted0", true).commit();
		start(true);
		toMenu();
		for (int i = 0; i < 6; i++) {
			accelerate(3, 2, 9.8f, 0, 0, 9.8f);
		}
		// One long jolt, then jolts too far apart
		accelerate(30, 0, 9.8f, 30, 0, 9.8f, 30, 0, 9.8f, 0, 0, 9.8f);
		// The three high readings in a row rose over the limit once and counted as one jolt. Each
		// jolt here comes 600 ms after the last, so the count reaches two and then restarts past
		// the one-second window.
		for (int i = 0; i < 3; i++) {
			waitFor(600);
			accelerate(30, 0, 9.8f, 0, 0, 9.8f);
		}
		assertTrue(shownCompleted(ITEM0_X));
	}

	@Test
	public void withNoAccelerometerTheGameStillRuns() {
		start(false);
		toMenu();
		assertTrue(switcher.getCurrentScreen() instanceof MenuScreen);
		controller.pause().stop();
	}
}
