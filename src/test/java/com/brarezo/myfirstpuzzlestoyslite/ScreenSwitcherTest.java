/*
 * Tests the switcher's timing: the intro's go acts only after its first second, and taps and keys
 * during the half-second slide have no effect.
 */
package com.brarezo.myfirstpuzzlestoyslite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;

public class ScreenSwitcherTest extends Phone {
	@Test
	public void goReachesTheMenuOnlyAfterTheIntroFirstSecond() {
		start(true);
		tap(GO_X, GO_Y);
		waitFor(900);
		tap(GO_X, GO_Y);
		assertTrue(switcher.getCurrentScreen() instanceof IntroScreen);
		waitFor(200);
		tap(GO_X, GO_Y);
		assertTrue(switcher.getCurrentScreen() instanceof MenuScreen);
		// Right after the switch the slide is running, and 500 ms later it is over.
		assertTrue(switcher.isAnimating());
		waitFor(500);
		assertFalse(switcher.isAnimating());
	}

	@Test
	public void aTapDuringASwitchReachesNoScreen() {
		start(true);
		waitFor(1500);
		tap(GO_X, GO_Y);
		tap(ITEM0_X, ITEM_Y);
		waitFor(1500);
		assertTrue(switcher.getCurrentScreen() instanceof MenuScreen);
	}

	@Test
	public void aKeyDuringASwitchIsIgnored() {
		start(true);
		waitFor(1500);
		tap(GO_X, GO_Y);
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(activity.isFinishing());
	}
}
