package com.alvaria.callrecorder;

import static com.alvaria.callrecorder.AppTestSupport.INCOMING;
import static com.alvaria.callrecorder.AppTestSupport.OUTGOING;
import static com.alvaria.callrecorder.AppTestSupport.findText;
import static com.alvaria.callrecorder.AppTestSupport.prefs;
import static com.alvaria.callrecorder.AppTestSupport.recording;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() {
        AppTestSupport.resetAppState();
    }

    private static MainActivity launch() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static View row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.recordingLv);
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(MainActivity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    @Test
    public void termsContinueHidesOverlayStoresFlagAndAsksPermissions() {
        MainActivity activity = launch();
        TextView continueButton = findText(AppState.mainLayout, "CONTINUE");
        continueButton.performClick();
        assertEquals(View.GONE, AppState.mainLayout.getVisibility());
        assertFalse(prefs().getBoolean("IS_TERM_CONDITION_DIALOG_OPEN", true));
        assertEquals(MainActivity.requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);

        findText(AppState.mainLayout, "Privacy Policy").performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
    }

    @Test
    public void warningDialogAgreeKeepsScreenCancelClosesApp() {
        MainActivity activity = launch();
        Dialog warning = ShadowDialog.getLatestDialog();
        findText(warning.getWindow().getDecorView(), "I UNDERSTAND").performClick();
        assertTrue(prefs().getBoolean(AppState.termsAgreedKey, false));
        assertFalse(warning.isShowing());
        assertFalse(activity.isFinishing());

        prefs().edit().remove(AppState.termsAgreedKey).apply();
        MainActivity second = launch();
        Dialog secondWarning = ShadowDialog.getLatestDialog();
        ((View) findText(secondWarning.getWindow().getDecorView(), "CANCEL").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean(AppState.termsAgreedKey, true));
        assertTrue(second.isFinishing());
    }

    @Test
    public void firstRunAndUpgradeWritePreferenceDefaultsOnce() {
        launch();
        assertFalse(prefs().getBoolean("IS_FIRST_TIME_INITIALIZATION", true));
        assertEquals(1, prefs().getInt("APP_STORE_VERSION_CODE", 0));
        assertEquals(9, prefs().getInt("APP_RATER_TARGET_INDEX", 0));

        prefs().edit().putInt("ADS_COUNT_VALUE_KEY", 7).apply();
        launch();
        assertEquals(7, prefs().getInt("ADS_COUNT_VALUE_KEY", 0));

        prefs().edit().putInt("APP_STORE_VERSION_CODE", 0).apply();
        launch();
        assertEquals(1, prefs().getInt("ADS_COUNT_VALUE_KEY", 0));
        assertEquals(1, prefs().getInt("APP_STORE_VERSION_CODE", 0));
    }

    @Test
    public void permissionResultsSetFlagsAndShowList() throws Exception {
        recording(INCOMING);
        MainActivity activity = launch();
        assertNull(((ListView) activity.findViewById(R.id.recordingLv)).getAdapter());
        activity.onRequestPermissionsResult(MainActivity.requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(prefs().getBoolean("IS_READ_WRITE_PER_GRANTED", false));
        assertFalse(prefs().getBoolean("IS_RECORD_AUDIO_PER_GRANTED", true));
        assertTrue(prefs().getBoolean("IS_PHONE_STATE_PERMISSION_GRANTED", false));
        assertFalse(prefs().getBoolean("IS_SEND_SMS_PERM_GRANTED", true));
        assertEquals(1, ((ListView) activity.findViewById(R.id.recordingLv)).getAdapter().getCount());
    }

    @Test
    public void listShowsEachRecordingOrTheMessage() throws Exception {
        AppTestSupport.termsAcceptedAndPermissionsGranted();
        MainActivity empty = launch();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.textViewMsg).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recordingLv).getVisibility());

        recording(INCOMING);
        MainActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.textViewMsg).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.recordingLv).getHeight() > 0);
        assertEquals("5551234", rowText(activity, 0, R.id.textName));
        assertEquals("16-12-2026  10:15:30:12", rowText(activity, 0, R.id.textView2));
        assertEquals("Incoming", rowText(activity, 0, R.id.textViewDur));
        assertEquals("00:00", rowText(activity, 0, R.id.recordingName));
        ImageView icon = row(activity, 0).findViewById(R.id.imageView2);
        assertEquals(R.drawable.incoming_icon_black, shadowOf(icon.getBackground()).getCreatedFromResId());
        assertEquals(0xFFCCCCCC, ((ColorDrawable) row(activity, 0).getBackground()).getColor());

        // A file that the metadata reader cannot open still gets its row, with no duration.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(activity,
                Uri.fromFile(new File(AppTestSupport.recordingDir(), INCOMING))), new IllegalArgumentException());
        assertEquals("00:00", rowText(activity, 0, R.id.recordingName));
    }

    @Test
    public void searchFiltersIgnoringCaseAndClosingRestoresAll() throws Exception {
        recording(INCOMING);
        recording(OUTGOING);
        AppTestSupport.termsAcceptedAndPermissionsGranted();
        MainActivity activity = launch();
        final ListView list = activity.findViewById(R.id.recordingLv);
        View header = activity.findViewById(R.id.headerSearchIv);
        header.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchViewLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listViewText).getVisibility());

        ((EditText) activity.findViewById(R.id.editTextSearch)).setText("OUTgoing");
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("5559876", rowText(activity, 0, R.id.textName));

        activity.findViewById(R.id.cancelIv).performClick();
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.editTextSearch)).setText("5551234");
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        header.performClick();
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.searchViewLayout).getVisibility());

        // A recording deleted while the search shows it stays gone once the search is cleared.
        header.performClick();
        ((EditText) activity.findViewById(R.id.editTextSearch)).setText("outgoing");
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        row(activity, 0).findViewById(R.id.infoImgBaseLay).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "DELETE").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        activity.findViewById(R.id.cancelIv).performClick();
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("5551234", rowText(activity, 0, R.id.textName));
    }

    @Test
    public void deleteAllRemovesEveryFileOrToastsWhenEmpty() throws Exception {
        File first = recording(INCOMING);
        File second = recording(OUTGOING);
        AppTestSupport.termsAcceptedAndPermissionsGranted();
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.recordingLv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewMsg).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals("No recording available to delete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuAndDrawerItemsOpenTheirScreens() {
        AppTestSupport.termsAcceptedAndPermissionsGranted();
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.rec_format, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SettingsDialog);
        nav.getMenu().performIdentifierAction(R.id.act_settings, 0);
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        nav.getMenu().performIdentifierAction(R.id.nav_send, 0);
        assertEquals(Uri.parse("market://details?id=com.alvaria.callrecorder"), shadowOf(activity).getNextStartedActivity().getData());
        shadowOf(activity.getApplication()).checkActivities(true);
        nav.getMenu().performIdentifierAction(R.id.nav_send, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getApplication()).checkActivities(false);
        nav.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        Intent feedback = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        nav.getMenu().performIdentifierAction(R.id.nav_more_apps, 0);
        assertEquals("play.google.com", shadowOf(activity).getNextStartedActivity().getData().getHost());
    }

    @Test
    public void backClosesDrawerThenSearchThenLeavesButNotWhileTermsOpen() {
        MainActivity termsOpen = launch();
        termsOpen.onBackPressed();
        assertFalse(termsOpen.isFinishing());

        AppTestSupport.termsAcceptedAndPermissionsGranted();
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        final int[] drawerState = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        activity.findViewById(R.id.headerSearchIv).performClick();
        activity.onBackPressed();
        // The drawer starts sliding shut; Robolectric draws no frames, so the slide is ended here.
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
        drawer.closeDrawer(GravityCompat.START, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchViewLayout).getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.searchViewLayout).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeAppliesThemeChangeAndReloadsAfterRename() throws Exception {
        recording(INCOMING);
        // Phone-state denied: no list adapter is made, and a later theme change or rename still resumes.
        prefs().edit().putBoolean(AppState.termsAgreedKey, true).putBoolean("IS_TERM_CONDITION_DIALOG_OPEN", false).apply();
        MainActivity.recordingAdapter = null;
        ActivityController<MainActivity> denied = Robolectric.buildActivity(MainActivity.class).setup().pause();
        AppState.themeChanged = true;
        AppState.fileRenamed = true;
        denied.resume();
        assertFalse(AppState.themeChanged);
        assertFalse(AppState.fileRenamed);

        AppTestSupport.termsAcceptedAndPermissionsGranted();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause();
        prefs().edit().putString("SELECTED_THEME", "SELECTED_THEME_DARK").apply();
        AppState.themeChanged = true;
        assertTrue(new File(AppTestSupport.recordingDir(), INCOMING).renameTo(new File(AppTestSupport.recordingDir(), OUTGOING)));
        AppState.fileRenamed = true;
        controller.resume();
        NavigationView nav = controller.get().findViewById(R.id.nav_view);
        assertEquals(0xFF3F3F3F, ((ColorDrawable) nav.getBackground()).getColor());
        assertEquals("#FFFFFF", AppState.textColorHex);
        assertFalse(AppState.themeChanged);
        assertFalse(AppState.fileRenamed);
        assertEquals("5559876", rowText(controller.get(), 0, R.id.textName));
    }

    @Test
    public void ratingPromptOnNinthResumeRateNowAndRemindLater() {
        AppTestSupport.termsAcceptedAndPermissionsGranted();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int resume = 2; resume <= 8; resume++) {
            controller.pause().resume();
        }
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().resume();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate);
        ((View) findText(rate.getWindow().getDecorView(), "Remind later").getParent()).performClick();
        assertFalse(rate.isShowing());
        assertEquals(0, prefs().getInt("APP_RATER_RUNNING_INDEX", -1));

        for (int resume = 1; resume <= 10; resume++) {
            controller.pause().resume();
        }
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != rate && again.isShowing());
        ((View) findText(again.getWindow().getDecorView(), "Rate now").getParent()).performClick();
        assertEquals(Uri.parse("market://details?id=com.alvaria.callrecorder"),
                shadowOf(controller.get()).getNextStartedActivity().getData());
        assertTrue(prefs().getBoolean("IS_RATING_DONE", false));
    }
}
