/*
 * Vibrates the device once for the given milliseconds, using VibrationEffect on Android 8.0 (API
 * 26) and later and the older duration-only call before that.
 */
package edu.mit.timtickets.core.application;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibratorService {

    public static void Vibrate(Context context, int milliseconds ) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else {
            vibrator.vibrate(milliseconds);
        }
    }
}
