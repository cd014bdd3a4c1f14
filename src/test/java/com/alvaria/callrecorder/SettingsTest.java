/*
 * Exercises the Settings screen with Robolectric: the recording switch, the format and theme
 * dialogs, and the share, rate, feedback, more-apps and back rows. Each test resets app state,
 * marks terms and permissions as granted, and creates the main activity first. The format and
 * theme dialogs write straight to shared preferences. A theme choice recolours the screen when its
 * dialog is dismissed, so the tests idle the main looper before checking colours. The chosen theme
 * is then read back by the main list and the player.
 */
package com.alvaria.callrecorder;

import static com.alvaria.callrecorder.AppTestSupport.INCOMING;
import static com.alvaria.callrecorder.AppTestSupport.findText;
import static com.alvaria.callrecorder.AppTestSupport.prefs;
import static com.alvaria.callrecorder.AppTestSupport.recording;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() {
        AppTestSupport.resetAppState();
        AppTestSupport.termsAcceptedAndPermissionsGranted();
        Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Clicks a settings row and returns the content of the settings dialog it shows, failing if
     * another kind of dialog appeared.
     */
    private static View openDialog(Settings settings, int rowId) {
        settings.findViewById(rowId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingsDialog);
        return dialog.getWindow().getDecorView();
    }

    /**
     * With all flags granted and no stored status, the switch starts on; each click flips
     * SWITCH_STATUS and toasts the new state.
     */
    @Test
    public void recordingSwitchStoresStatusAndShowsOffWithoutFlags() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        ToggleButton toggle = settings.findViewById(R.id.toggleButtonSetting);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(prefs().getBoolean("SWITCH_STATUS", true));
        assertEquals("Recording is currently OFF", ShadowToast.getTextOfLatestToast());
        toggle.performClick();
        assertTrue(prefs().getBoolean("SWITCH_STATUS", false));
        assertEquals("Recording is currently ON", ShadowToast.getTextOfLatestToast());

        // The stored status is still on, yet with the record-audio flag cleared a newly created
        // screen shows the switch off.
        prefs().edit().putBoolean("IS_RECORD_AUDIO_PER_GRANTED", false).apply();
        assertFalse(((ToggleButton) Robolectric.setupActivity(Settings.class).findViewById(R.id.toggleButtonSetting)).isChecked());
    }

    @Test
    public void formatDialogChecksStoredFormatAndStoresTheChosenOne() {
        // The radio button matching the stored format is pre-checked, and tapping another one
        // stores its OutputFormat constant at once.
        prefs().edit().putInt("RECORDING_FORMAT", MediaRecorder.OutputFormat.THREE_GPP).apply();
        Settings settings = Robolectric.setupActivity(Settings.class);
        View formats = openDialog(settings, R.id.audioFormatLayout);
        assertTrue(((RadioButton) findText(formats, "THREE_GPP")).isChecked());
        assertFalse(((RadioButton) findText(formats, "RAW_AMR")).isChecked());
        findText(formats, "MPEG_4").performClick();
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, prefs().getInt("RECORDING_FORMAT", 0));
    }

    @Test
    public void themeDialogStoresThemeAndRecoloursOnDismiss() throws Exception {
        Settings settings = Robolectric.setupActivity(Settings.class);
        findText(openDialog(settings, R.id.themeLayout), "DARK THEME").performClick();
        // Idling runs the dismiss handling that applies the stored theme: a dark background and
        // white text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SELECTED_THEME_DARK", prefs().getString("SELECTED_THEME", ""));
        assertTrue(AppState.themeChanged);
        assertEquals(0xFF3F3F3F, ((ColorDrawable) settings.findViewById(R.id.mainLayoutSetting).getBackground()).getColor());
        assertEquals("#FFFFFF", AppState.textColorHex);

        View themes = openDialog(settings, R.id.themeLayout);
        assertTrue(((RadioButton) findText(themes, "DARK THEME")).isChecked());
        findText(themes, "LIGHT THEME").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SELECTED_THEME_WHITE", prefs().getString("SELECTED_THEME", ""));
        // The light theme gives a light grey background and black text.
        assertEquals(0xFFE5E5E5, ((ColorDrawable) settings.findViewById(R.id.mainLayoutSetting).getBackground()).getColor());
        assertEquals(Color.BLACK, ((TextView) settings.findViewById(R.id.theme_tv)).getCurrentTextColor());

        findText(openDialog(settings, R.id.themeLayout), "WALLPAPER THEME").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopening the dialog confirms the wallpaper choice was stored and is checked.
        assertEquals("SELECTED_THEME_WALL", prefs().getString("SELECTED_THEME", ""));
        assertTrue(((RadioButton) findText(openDialog(settings, R.id.themeLayout), "WALLPAPER THEME")).isChecked());
        Drawable wallpaper = WallpaperManager.getInstance(settings).getDrawable();
        // The wallpaper theme uses the wallpaper drawable itself as the background, with white
        // text.
        assertEquals(wallpaper, settings.findViewById(R.id.mainLayoutSetting).getBackground());
        assertEquals(Color.WHITE, ((TextView) settings.findViewById(R.id.theme_tv)).getCurrentTextColor());

        // The player is given 60000 ms of media info for this recording so that it can load the
        // file when the row is tapped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording(INCOMING).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The main screen and its rows also follow the stored theme: the wallpaper as background,
        // and transparent rows.
        assertEquals(wallpaper, main.findViewById(R.id.drawer_layout).getBackground());
        ListView list = main.findViewById(R.id.recordingLv);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.getBackground()).getColor());
        row.findViewById(R.id.firstLayout).performClick();
        AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(wallpaper, player.findViewById(R.id.mainBgAudioPlayer).getBackground());
    }

    @Test
    public void shareRateFeedbackMoreAppsRowsAndBack() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        settings.findViewById(R.id.shareLayout).performClick();
        // Share opens a chooser wrapping an ACTION_SEND intent.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        settings.findViewById(R.id.rateLayout).performClick();
        // Rate opens the store's details page for the app's package.
        assertEquals(Uri.parse("market://details?id=com.alvaria.callrecorder"), shadowOf(settings).getNextStartedActivity().getData());
        // Without a store app the tap opens nothing and the screen stays.
        shadowOf(settings.getApplication()).checkActivities(true);
        settings.findViewById(R.id.rateLayout).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        // Resolution checking is turned off again so the later rows' intents are recorded.
        shadowOf(settings.getApplication()).checkActivities(false);
        settings.findViewById(R.id.feedbackLayout).performClick();
        // Feedback also goes through a chooser, and the wrapped intent carries the feedback
        // address.
        Intent feedback = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        settings.findViewById(R.id.moreAppLayout).performClick();
        // More apps opens a web page on the Play Store host.
        assertEquals("play.google.com", shadowOf(settings).getNextStartedActivity().getData().getHost());
        // The back arrow finishes the Settings screen.
        settings.findViewById(R.id.settingBackIv).performClick();
        assertTrue(settings.isFinishing());
    }
}
