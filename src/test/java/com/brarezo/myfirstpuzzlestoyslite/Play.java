/*
 * Replays steps from the "steps" system property against the game. After each step it records a
 * PNG of the frame and a line naming the current screen, the latest toast, the next started intent
 * and whether the activity is finishing. Steps are separated by whitespace; each is a name with
 * optional comma-separated numbers after a colon.
 */
package com.brarezo.myfirstpuzzlestoyslite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the game as a person would, with the steps in the system property "steps"
 * (tap:X,Y drag:X1,Y1,X2,Y2 back shake), saving each frame as target/screens/NN.png.
 */
public class Play extends Phone {
	@Test
	public void play() throws Exception {
		new File("target/screens").mkdirs();
		start(true);
		waitFor(1500);
		show(0, "start");
		String[] steps = System.getProperty("steps", "").trim().split("\\s+");
		for (int n = 0; n < steps.length; n++) {
			// An unset property splits into a single empty string, which is skipped, so only the
			// start frame is saved.
			if (steps[n].isEmpty()) {
				continue;
			}
			String[] step = steps[n].split(":");
			float[] at = new float[4];
			String[] numbers = step.length > 1 ? step[1].split(",") : new String[0];
			// Missing numbers stay zero; more than four overflow the array.
			for (int i = 0; i < numbers.length; i++) {
				at[i] = Float.parseFloat(numbers[i]);
			}
			switch (step[0]) {
			case "tap": tap(at[0], at[1]); break;
			case "drag": drag(at[0], at[1], at[2], at[3]); break;
			case "back": key(android.view.KeyEvent.KEYCODE_BACK); break;
			case "shake": shake(); break;
			default: throw new IllegalArgumentException("Unknown step " + steps[n]);
			}
			waitFor(1500);
			show(n + 1, steps[n]);
		}
	}

	private void show(int n, String step) throws Exception {
		String file = String.format("target/screens/%02d.png", n);
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Reading the next started intent takes it, so each line shows only intents started since
		// the previous one.
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println(String.format("%02d %s: screen %s, toast %s, started %s%s", n, step,
				switcher.getCurrentScreen().getClass().getSimpleName(), ShadowToast.getTextOfLatestToast(),
				started == null ? "none" : started.getAction() + " " + started.getData(),
				activity.isFinishing() ? ", finishing" : ""));
	}
}
