package com.selnotro.chameleon.tools;

import android.content.Context;
import android.os.Vibrator;

/**
 * Starts and stops the phone's vibration.
 */
public class VibrateClass {

	/** Vibrates with pattern (off, on, off, on ... milliseconds), again and again when repeat. */
	public static void Vibrate(Context context, long[] pattern, boolean repeat) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// 0 repeats from the start of the pattern until StopVibrate, and -1 plays it once. {0,
		// 500, 1000} repeated gives 500 ms on, then 1 s off.
		vib.vibrate(pattern, repeat ? 0 : -1);
	}

	public static void StopVibrate(Context context) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.cancel();
	}
}
