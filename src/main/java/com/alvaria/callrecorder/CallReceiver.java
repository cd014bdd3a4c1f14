package com.alvaria.callrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Starts RecordCallService when a call goes off-hook and stops it when the phone goes idle. The
 * number and call type come from the ringing or dialling broadcast that precedes the off-hook one;
 * a new receiver is made for each broadcast, so they are kept in static fields.
 */
public class CallReceiver extends BroadcastReceiver {
    static String number, callType;

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            callType = "Outgoing";
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Intent service = new Intent(context, RecordCallService.class);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            callType = "Incoming";
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // MainActivity may not be running, so the switch is read from the context's own prefs.
            if (context.getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE).getBoolean("SWITCH_STATUS", true)) {
                service.putExtra("number", number);
                service.putExtra("callType", callType);
                context.startService(service);
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            context.stopService(service);
        }
    }
}
