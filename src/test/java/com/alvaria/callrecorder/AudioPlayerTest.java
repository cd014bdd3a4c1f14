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
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private File file;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAppState();
        file = recording(INCOMING);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppTestSupport.termsAcceptedAndPermissionsGranted();
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /** Taps a view of the first row and starts the player that it asks for. */
    private AudioPlayer openPlayerFromRow(int viewId) {
        ListView list = main.findViewById(R.id.recordingLv);
        list.getAdapter().getView(0, null, list).findViewById(viewId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioPlayer.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AudioPlayer.class, intent).setup().get();
    }

    private static String text(AudioPlayer player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static int imageOf(AudioPlayer player) {
        return shadowOf(((ImageView) player.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsPausesFollowsSeeksAndClosesAtTheEnd() {
        AudioPlayer player = openPlayerFromRow(R.id.firstLayout);
        assertEquals("Mobile Number : 5551234", text(player, R.id.songTitle));
        assertEquals("Call Type : Incoming", text(player, R.id.singerNameTv));
        assertEquals("Call Date : 16-12-2026", text(player, R.id.callDateTv));
        assertEquals("Call Time : 10:15:30:12", text(player, R.id.callTimeTv));

        player.findViewById(R.id.btnPlay).performClick();
        assertTrue(AudioPlayer.mp.isPlaying());
        assertEquals(R.drawable.pause_red_theme, imageOf(player));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15500));
        assertEquals("0:15", text(player, R.id.songCurrentDurationLabel));
        assertEquals("1:00", text(player, R.id.songTotalDurationLabel));
        SeekBar seekBar = player.findViewById(R.id.songProgressBar);
        assertEquals(25, seekBar.getProgress());

        seekBar.setProgress(50);
        player.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, AudioPlayer.mp.getCurrentPosition());

        player.findViewById(R.id.btnPlay).performClick();
        assertFalse(AudioPlayer.mp.isPlaying());
        assertEquals(R.drawable.play_blue, imageOf(player));

        player.findViewById(R.id.btnPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(AudioPlayer.mp);
        assertTrue(player.isFinishing());
    }

    @Test
    public void backAndMinimizeReleaseThePlayerAndClose() {
        // Opening the player again, as on rotation, releases the one before.
        openPlayerFromRow(R.id.secondLinLay);
        ShadowMediaPlayer first = shadowOf(AudioPlayer.mp);
        AudioPlayer player = openPlayerFromRow(R.id.secondLinLay);
        assertEquals(ShadowMediaPlayer.State.END, first.getState());

        player.onBackPressed();
        assertNull(AudioPlayer.mp);
        assertTrue(player.isFinishing());

        AudioPlayer minimized = openPlayerFromRow(R.id.secondLinLay);
        minimized.findViewById(R.id.minimizeIv).performClick();
        assertNull(AudioPlayer.mp);
        assertTrue(minimized.isFinishing());
    }

    @Test
    public void shareAndCallOrItsToastWithoutTheFlag() throws Exception {
        AppTestSupport.forgetFileProviderRoots();
        AudioPlayer player = openPlayerFromRow(R.id.firstLayout);
        player.findViewById(R.id.shareImgView).performClick();
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        AppTestSupport.assertSharesFile(share, file);

        player.findViewById(R.id.callImgView).performClick();
        assertEquals(Uri.parse("tel:5551234"), shadowOf(player).getNextStartedActivity().getData());

        prefs().edit().putBoolean("IS_PHONE_STATE_PERMISSION_GRANTED", false).apply();
        player.findViewById(R.id.callImgView).performClick();
        assertNull(shadowOf(player).getNextStartedActivity());
        assertEquals("Cannot make call, Please give permission to make call", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoOptionsLeaveOutPlayAndShareAndDeleteClosesThePlayer() throws Exception {
        ((EditText) main.findViewById(R.id.editTextSearch)).setText("incoming");
        AppTestSupport.idleUntil(() -> RecordingAdapter.recordings != MainActivity.recordings);
        AudioPlayer player = openPlayerFromRow(R.id.imageView2);
        player.findViewById(R.id.infoAudioPlayerView).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        View root = options.getWindow().getDecorView();
        assertNull(findText(root, "PLAY"));
        assertNull(findText(root, "SHARE"));
        assertNotNull(findText(root, "DETAIL INFO"));

        findText(root, "DELETE").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(0, MainActivity.recordingAdapter.getCount());
        assertTrue(player.isFinishing());
        assertNull(AudioPlayer.mp);
        assertEquals("", AppState.optionsOpenedFrom);
        // The whole list, which a cleared search shows again, no longer holds it.
        assertTrue(MainActivity.recordings.isEmpty());
    }

    @Test
    public void anUnreadableRecordingClosesThePlayerWithAToast() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new IOException());
        AudioPlayer player = openPlayerFromRow(R.id.firstLayout);
        assertEquals("Cannot play this recording", ShadowToast.getTextOfLatestToast());
        assertNull(AudioPlayer.mp);
        assertTrue(player.isFinishing());
    }
}
