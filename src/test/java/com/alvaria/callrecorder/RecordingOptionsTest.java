/*
 * Drives the per-recording options dialog on the main screen's list through Robolectric, checking
 * each action against real files and stored flags. Each test starts from a reset app state with
 * one incoming recording on disk, then opens the dialog from the first row's dots view. The stored
 * permission flags decide which options show and whether delete may run. Started intents are read
 * from the activity's queue in launch order. Details and playback rely on the recording name being
 * split into type, number, date and time fields.
 */
package com.alvaria.callrecorder;

import static com.alvaria.callrecorder.AppTestSupport.INCOMING;
import static com.alvaria.callrecorder.AppTestSupport.findText;
import static com.alvaria.callrecorder.AppTestSupport.prefs;
import static com.alvaria.callrecorder.AppTestSupport.recording;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordingOptionsTest {
    private File file;
    private MainActivity activity;

    /**
     * Order matters: the recording file must exist before the activity is set up, because the list
     * is built from the files present at creation.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAppState();
        file = recording(INCOMING);
        AppTestSupport.termsAcceptedAndPermissionsGranted();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /** Taps the first row's dots and returns the options dialog's content. */
    private View openOptions() {
        ListView list = activity.findViewById(R.id.recordingLv);
        list.getAdapter().getView(0, null, list).findViewById(R.id.infoImgBaseLay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RecordingOptionsDialog);
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void optionsShowCallAndMessageOnlyWithTheirFlags() {
        View options = openOptions();
        for (String option : new String[]{"PLAY", "RENAME", "DELETE", "SHARE", "CALL", "MESSAGE", "DETAIL INFO"}) {
            assertNotNull(option, findText(options, option));
        }
        // The dialog reads the flags when it is built, so only a dialog opened after this edit
        // drops CALL and MESSAGE while RENAME stays.
        prefs().edit().putBoolean("IS_PHONE_STATE_PERMISSION_GRANTED", false).putBoolean("IS_SEND_SMS_PERM_GRANTED", false).apply();
        View limited = openOptions();
        assertNull(findText(limited, "CALL"));
        assertNull(findText(limited, "MESSAGE"));
        assertNotNull(findText(limited, "RENAME"));
    }

    @Test
    public void deleteRemovesFileAndRowOrToastsWithoutStorageFlag() {
        // With the storage flag off, delete stops at a toast and no confirmation is shown.
        prefs().edit().putBoolean("IS_READ_WRITE_PER_GRANTED", false).apply();
        findText(openOptions(), "DELETE").performClick();
        assertEquals("Please give permission to perform this operation", ShadowToast.getTextOfLatestToast());

        prefs().edit().putBoolean("IS_READ_WRITE_PER_GRANTED", true).apply();
        findText(openOptions(), "DELETE").performClick();
        // The confirmation's positive button does the deletion; idling the main looper runs the
        // follow-up that empties the list and shows the empty message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(0, ((ListView) activity.findViewById(R.id.recordingLv)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewMsg).getVisibility());
        // The test expects the deleted flag to be false once that follow-up has run.
        assertFalse(AppState.recordingDeleted);
    }

    @Test
    public void shareSendsFileWithMimeTypeOfItsExtension() throws Exception {
        AppTestSupport.forgetFileProviderRoots();
        findText(openOptions(), "SHARE").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The type comes from the ".amr" extension of the file name.
        assertEquals("audio/amr", share.getType());
        AppTestSupport.assertSharesFile(share, file);
    }

    @Test
    public void callDialsAndMessageComposesToTheNumber() {
        View options = openOptions();
        // getNextStartedActivity pops intents in launch order, so MESSAGE is read before CALL is
        // tapped.
        findText(options, "MESSAGE").performClick();
        assertEquals(Uri.parse("sms:5551234"), shadowOf(activity).getNextStartedActivity().getData());
        findText(options, "CALL").performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5551234"), call.getData());
        // The call path also sets the shared call-requested flag.
        assertTrue(AppState.callRequested);
    }

    @Test
    public void detailInfoShowsWhatTheNameAndFileHold() {
        // A duration of 65000 ms gives 65 s, which shows as "1:05" (1 minute, 5 seconds).
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        View options = openOptions();
        findText(options, "DETAIL INFO").performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        View root = info.getWindow().getDecorView();
        for (String line : new String[]{"File Name : Incoming 5551234 16-12-2026 10-15-30-12.amr",
                "Phone number : 5551234", "Call Type : Incoming", "Recording Duration : 1:05", "File Size : 0 Kb",
                "Call Date : 16-12-2026", "Call Time : 10-15-30-12", "Recording Path : " + file.getAbsolutePath()}) {
            assertNotNull(line, findText(root, line));
        }
        findText(root, "OK").performClick();
        assertFalse(info.isShowing());

        // A file that cannot be opened, or holds no duration, shows a zero duration.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(activity, Uri.fromFile(file)), new IllegalArgumentException());
        findText(options, "DETAIL INFO").performClick();
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Recording Duration : 0:00"));
    }

    @Test
    public void renameNeedsANameAndTakesTheFormatExtension() throws Exception {
        findText(openOptions(), "RENAME").performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        View root = rename.getWindow().getDecorView();
        // Pressing Ok with an empty input only toasts, and the dialog stays open.
        findText(root, "Ok").performClick();
        assertEquals("Please enter name to rename file", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());

        // The input is the one view in the dialog that shows no text. A name that another
        // recording has already is refused, and both files stay.
        File taken = recording("Taken.amr");
        ((EditText) findText(root, "")).setText("Taken");
        // The rename is refused because "Taken.amr" already exists under the same folder.
        findText(root, "Ok").performClick();
        assertEquals("File cannot be renamed try again", ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
        // Deleting the blocker also proves the refused rename left it in place.
        assertTrue(taken.delete());

        findText(openOptions(), "RENAME").performClick();
        rename = ShadowDialog.getLatestDialog();
        root = rename.getWindow().getDecorView();
        ((EditText) findText(root, "")).setText("Meeting");
        // A valid name gets the ".amr" extension added, replaces the old file and closes the
        // dialog.
        findText(root, "Ok").performClick();
        assertFalse(file.exists());
        assertTrue(new File(file.getParentFile(), "Meeting.amr").exists());
        assertTrue(AppState.fileRenamed);
        assertFalse(rename.isShowing());

        // A name without the type, number, date and time fields still lists, plays and shows its details.
        activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.recordingLv);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Meeting.amr", ((TextView) row.findViewById(R.id.textViewDur)).getText().toString());
        // Tapping the row launches the player with an intent that is then used to build
        // AudioPlayer.
        row.findViewById(R.id.firstLayout).performClick();
        AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // With no type field in the name, the player falls back to the whole file name after the
        // label.
        assertEquals("Call Type : Meeting.amr", ((TextView) player.findViewById(R.id.singerNameTv)).getText().toString());
        findText(openOptions(), "DETAIL INFO").performClick();
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "File Name : Meeting.amr"));
    }
}
