package com.alvaria.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** Shared set-up for the app's tests: preferences, recording files and view look-ups. */
final class AppTestSupport {
    static final String INCOMING = "Incoming|5551234|16-12-2026|10-15-30-12.amr";
    static final String OUTGOING = "Outgoing|5559876|15-12-2026|09-05-01-07.amr";

    private AppTestSupport() {
    }

    /** Clears the static state that the app keeps between screens. */
    static void resetAppState() {
        AppState.optionsOpenedFrom = "";
        AppState.fileRenamed = false;
        AppState.themeChanged = false;
        AppState.recordingDeleted = false;
        AppState.callRequested = false;
        AppState.textColorHex = "#000000";
        AppState.secondaryTextColorHex = "#696969";
    }

    /**
     * FileProvider keeps its folder roots in a static cache, which outlives a test here; each test
     * has its own external storage folder.
     */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE);
    }

    /** A user who has accepted the terms and whose permission flags are all set. */
    static void termsAcceptedAndPermissionsGranted() {
        prefs().edit().putBoolean(AppState.termsAgreedKey, true)
                .putBoolean("IS_TERM_CONDITION_DIALOG_OPEN", false)
                .putBoolean("IS_READ_WRITE_PER_GRANTED", true)
                .putBoolean("IS_RECORD_AUDIO_PER_GRANTED", true)
                .putBoolean("IS_PHONE_STATE_PERMISSION_GRANTED", true)
                .putBoolean("IS_SEND_SMS_PERM_GRANTED", true).apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.permissions);
    }

    static File recordingDir() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Recording");
    }

    static File recording(String name) throws IOException {
        File file = new File(recordingDir(), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** The share intent hands on a readable content URI that opens this file, not a file URI. */
    static void assertSharesFile(Intent share, File file) throws IOException {
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(file.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** The first view under root that shows exactly this text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets a list filter, which works on its own thread, post its results to the main thread. */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
