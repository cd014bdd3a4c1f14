package com.alvaria.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the broadcast as the phone does; the manifest's receiver gets it. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void phoneState(String state, String number) {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    private static MediaRecorder recorderOf(RecordCallService service) throws Exception {
        Field field = RecordCallService.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(service);
    }

    @Test
    public void incomingCallIsRecordedUntilIdle() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecordCallService.class.getName(), started.getComponent().getClassName());

        ServiceController<RecordCallService> controller =
                Robolectric.buildService(RecordCallService.class, started).create().startCommand(0, 1);
        ShadowMediaRecorder recorder = shadowOf(recorderOf(controller.get()));
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, recorder.getAudioSource());
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Recording/";
        assertTrue(recorder.getOutputPath(), recorder.getOutputPath().matches(Pattern.quote(dir + "Incoming|5551234|")
                + "\\d{2}-\\d{2}-\\d{4}\\|\\d{2}-\\d{2}-\\d{2}-\\d{2,3}\\.amr"));
        assertTrue(new java.io.File(dir).isDirectory());

        // A recorder error sends the user to the device-admin screen, from the service's own context.
        controller.get().onError(recorderOf(controller.get()), MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        Intent admin = shadowOf(app).getNextStartedActivity();
        assertEquals("android.app.action.ADD_DEVICE_ADMIN", admin.getAction());
        assertTrue((admin.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(RecordCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertNull(recorderOf(controller.get()));
        assertEquals("CallRecorder has saved recording ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialledCallIsOutgoingAndSwitchOffStartsNothing() {
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("Outgoing", started.getStringExtra("callType"));
        assertEquals("5559876", started.getStringExtra("number"));

        app.getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE).edit().putBoolean("SWITCH_STATUS", false).apply();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
