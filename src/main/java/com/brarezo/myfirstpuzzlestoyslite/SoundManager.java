/*
 * Keeps one static SoundPool for the game, made on the first load with room for four streams at
 * once. load returns the pool's sound id, which play and unload take.
 */
package com.brarezo.myfirstpuzzlestoyslite;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * The game sounds, all in one SoundPool
 *
 */
public class SoundManager {

	/** How many sounds may play at once */
	private static final int MAX_STREAMS = 4;

	/** The pool of the loaded sounds, made by the first load */
	static SoundPool sPool;

	/**
	 * Load a sound
	 * @param context The context of the sound resource
	 * @param resId The sound resource id
	 * @return the sound id to play and unload it with
	 */
	public static int load(Context context, int resId) {
		if (sPool == null) {
			sPool = new SoundPool.Builder()
					.setMaxStreams(MAX_STREAMS)
					.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
					.build();
		}
		return sPool.load(context, resId, 1);
	}

	/**
	 * Play a loaded sound once
	 * @param soundId The sound id given by load
	 */
	public static void play(int soundId) {
		// load must have run once first, since the pool is only made there; this plays at full
		// volume on both sides, with no loop and at normal rate.
		sPool.play(soundId, 1, 1, 1, 0, 1);
	}

	/**
	 * Unload a sound
	 * @param soundId The sound id given by load
	 */
	public static void unload(int soundId) {
		sPool.unload(soundId);
	}
}
