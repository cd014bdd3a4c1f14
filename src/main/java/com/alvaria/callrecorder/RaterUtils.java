/*
 * Keeps a prompt counter and target in the shared MainActivity.prefs and shows RateDialog once the
 * counter reaches the target. The file also holds small helpers for pixel-sized text and the
 * installed version code. checkRatingPrompt reads the counter and target, and saveRaterState
 * writes the rater keys according to a mode number.
 */
package com.alvaria.callrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

public class RaterUtils {
    /**
     * textSize is in raw pixels, not scaled sp, so callers pass sizes derived from screen width. A
     * failure while creating the typeface is printed and leaves the size already set.
     */
    public static void applyFont(int textSize, TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        try {
            Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);
            textView.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkRatingPrompt(Context context) {
        // Once IS_RATING_DONE is true nothing changes. With no stored values the counter starts at
        // 1 and the target at 9. Calls one to eight store 2 through 9, and the ninth shows the
        // dialog and resets to counter 0 and target 9. After that, nine calls store 1 through 9
        // and the tenth prompts again.
        if (!MainActivity.prefs.getBoolean("IS_RATING_DONE", false)) {
            int currentIndex = MainActivity.prefs.getInt("APP_RATER_RUNNING_INDEX", 1);
            int targetIndex = MainActivity.prefs.getInt("APP_RATER_TARGET_INDEX", 9);
            if (currentIndex >= targetIndex) {
                // The reset is saved before the dialog is shown, so the counter restarts whatever
                // happens in the dialog.
                saveRaterState(0, 4, MainActivity.prefs);
                RateDialog.show(context, MainActivity.prefs);
            } else {
                currentIndex = currentIndex + 1;
                saveRaterState(currentIndex, 0, MainActivity.prefs);
            }
        }
    }

    public static int getVersionCode(Context context) {
        // Stays 0 when the package name is not found on the device.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo("com.alvaria.callrecorder", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionCode;
    }

    /**
     * index picks the change. Mode 0 stores currentState as the counter, and modes 1 and 4 set
     * target 9 and counter 0. Mode 2 sets target 15 and counter 0, and mode 3 marks rating done so
     * checkRatingPrompt stops counting. currentState is read only in mode 0, and other index
     * values write nothing.
     */
    public static void saveRaterState(int currentState, int index, SharedPreferences prefs) {
        if (index == 0) {
            prefs.edit().putInt("APP_RATER_RUNNING_INDEX", currentState).apply();
        } else if (index == 1) {
            prefs.edit().putInt("APP_RATER_TARGET_INDEX", 9).apply();
            prefs.edit().putInt("APP_RATER_RUNNING_INDEX", 0).apply();
        } else if (index == 2) {
            prefs.edit().putInt("APP_RATER_TARGET_INDEX", 15).apply();
            prefs.edit().putInt("APP_RATER_RUNNING_INDEX", 0).apply();
        } else if (index == 3) {
            prefs.edit().putBoolean("IS_RATING_DONE", true).apply();
        } else if (index == 4) {
            prefs.edit().putInt("APP_RATER_TARGET_INDEX", 9).apply();
            prefs.edit().putInt("APP_RATER_RUNNING_INDEX", 0).apply();
        }
    }
}
