/*
 * Base class for the Robolectric tests. It runs them on an 800 by 480 landscape configuration at
 * mdpi, so dp and pixels match. It builds the activity through its lifecycle and drives it with
 * touches, key presses, accelerometer readings and main-looper time. Coordinates are screen
 * pixels, and helpers such as toMenu and toPuzzle0 chain taps and waits to reach a screen. Results
 * are read back by drawing the switcher into a fresh bitmap and sampling its pixels.
 */
package com.brarezo.myfirstpuzzlestoyslite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import java.util.concurrent.TimeUnit;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** Plays the phone's part for the tests and Play: a landscape 800x480 screen, touches, keys and shakes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class Phone {
	/**
	 * GO and the item values are spots on the intro and menu screens in pixels; ITEM_Y is shared
	 * by both menu items.
	 */
	static final int GO_X = 400, GO_Y = 430, ITEM_Y = 173, ITEM0_X = 169, ITEM1_X = 399, BUTTONS_X = 399,
			FULL_Y = 307, MORE_Y = 442;
	/** Puzzle 0's pieces on the screen: the centre of each one's start, then of its place. */
	static final int[][] PUZZLE0 = {{592, 384, 208, 128}, {208, 384, 400, 128}, {400, 384, 592, 128}};

	ActivityController<MyFirstPuzzles> controller;
	MyFirstPuzzles activity;
	ScreenSwitcher switcher;

	/** Builds the game through its lifecycle, the device given an accelerometer or not before resume. */
	void start(boolean accelerometer) {
		// Each test's clock starts anew, but the animation clock keeps the last time it told: read it
		// unlocked so that it follows.
		AnimationUtils.currentAnimationTimeMillis();
		// The controller stops after start, so a wanted accelerometer is added before resume runs.
		controller = Robolectric.buildActivity(MyFirstPuzzles.class).create().start();
		activity = controller.get();
		if (accelerometer) {
			shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		controller.postCreate(null).resume().visible();
		switcher = activity.findViewById(R.id.switcher);
		waitFor(0);
	}

	SensorManager sensors() {
		return (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	void waitFor(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same clock reading, and the meta state is zero.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Down, a few moves, up. */
	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++) {
			// Quarter steps: from 592,384 to 208,128 the moves go through 496,320, then 400,256,
			// then 304,192, then 208,128.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Accelerometer readings, x, y, z, one after another. */
	void accelerate(float... values) {
		Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < values.length; i += 3) {
			shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {values[i], values[i + 1], values[i + 2]})
					.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		}
	}

	/** A few strong jolts, each followed by rest. */
	void shake() {
		for (int i = 0; i < 4; i++) {
			// Each reading over the jolt limit is followed by one at rest, so all four count as
			// separate jolts with no time passing between them.
			accelerate(30, 0, 9.8f, 0, 0, 9.8f);
		}
	}

	void toMenu() {
		// The intro ignores the go button for its first second and the switch slides for half a
		// second, so both waits leave room.
		waitFor(1500);
		tap(GO_X, GO_Y);
		waitFor(1500);
	}

	void toPuzzle0() {
		toMenu();
		tap(ITEM0_X, ITEM_Y);
		waitFor(1500);
	}

	void solve(int piece) {
		drag(PUZZLE0[piece][0], PUZZLE0[piece][1], PUZZLE0[piece][2], PUZZLE0[piece][3]);
	}

	int pixel(int x, int y) {
		return frame().getPixel(x, y);
	}

	/** Completed items are gold, uncompleted ones grey. */
	boolean shownCompleted(int itemX) {
		int color = pixel(itemX, ITEM_Y);
		// Red well over blue tells the two item colours apart without matching exact values.
		return Color.red(color) - Color.blue(color) > 100;
	}

	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyFirstPuzzles", Context.MODE_PRIVATE);
	}

	Bitmap frame() {
		Bitmap frame = Bitmap.createBitmap(switcher.getWidth(), switcher.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing through the view runs onDraw, so the frame shows any switch slide still under
		// way.
		switcher.draw(new Canvas(frame));
		return frame;
	}
}
