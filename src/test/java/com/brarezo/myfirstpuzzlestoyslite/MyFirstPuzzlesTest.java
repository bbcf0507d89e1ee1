/*
 * Robolectric tests of the game as a whole, on the Phone harness. They cover the intro's first
 * frame, the menu's two link buttons with and without an app to open them, and completions read
 * back from the preferences. They also check key handling and its click sound, hiding the web view
 * with back, and that leaving the activity recycles every screen's bitmaps.
 */
package com.brarezo.myfirstpuzzlestoyslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyFirstPuzzlesTest extends Phone {
	@Test
	public void startsOnTheIntroWithTheTitleOverTheScreen() {
		start(true);
		assertTrue(switcher.getCurrentScreen() instanceof IntroScreen);
		// Reads one pixel of a freshly drawn frame to check the title's colour at that spot.
		assertEquals(0xff4fc3f7, pixel(10, 470));
	}

	@Test
	public void getFullVersionOpensTheStoreOrTellsThereIsNone() {
		start(true);
		toMenu();
		tap(BUTTONS_X, FULL_Y);
		// No activity resolves the store intent yet, so the tap shows a toast and starts nothing.
		assertEquals("Market not found", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brarezo.myfirstpuzzlestoys"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "Store";
		// Registering a resolver for the same intent lets the second tap start it.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
		tap(BUTTONS_X, FULL_Y);
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void moreGamesOpensTheWebsite() {
		start(true);
		toMenu();
		tap(BUTTONS_X, MORE_Y);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("http://localhost/"), started.getData());
	}

	@Test
	public void savedCompletionsShowAfterARestart() {
		prefs().edit().putBoolean("puzzleCompleted1", true).commit();
		start(true);
		toMenu();
		assertTrue(shownCompleted(ITEM1_X));
		assertFalse(shownCompleted(ITEM0_X));
	}

	@Test
	public void backLeavesFromTheIntroAndOtherKeysClick() {
		start(true);
		// Clearing first means only sounds played after this line count.
		shadowOf(SoundManager.sPool).clearPlayed();
		key(KeyEvent.KEYCODE_A);
		assertTrue(shadowOf(SoundManager.sPool).wasResourcePlayed(R.raw.button));
		assertFalse(activity.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theGoTapPlaysTheClick() {
		start(true);
		shadowOf(SoundManager.sPool).clearPlayed();
		toMenu();
		assertTrue(shadowOf(SoundManager.sPool).wasResourcePlayed(R.raw.button));
	}

	@Test
	public void backWhileTheWebViewShowsHidesIt() {
		start(true);
		toMenu();
		View more = activity.findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		key(KeyEvent.KEYCODE_BACK);
		// Runs the tasks posted by the key handling before checking.
		waitFor(0);
		assertEquals(View.GONE, more.getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void leavingReleasesEveryScreen() {
		start(true);
		toPuzzle0();
		// Destroying the activity releases the screens; drawing any of them afterwards must throw
		// on a recycled bitmap.
		controller.pause().stop().destroy();
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		for (Screen screen : switcher.mScreens) {
			try {
				screen.doDraw(canvas);
				fail(screen + " still draws");
			} catch (RuntimeException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().contains("recycled"));
			}
		}
	}
}
