/*
 * Turns telephony call-state changes into three hooks that subclasses can override: ringing,
 * missed call and ended call. The last state, start time, number and in-progress flag are static,
 * so every instance shares one record of them.
 */
package com.syvonex.player.core.util;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Date;

public class CallStateTracker extends PhoneStateListener {

    private static boolean callInProgress;
    private static Date callStartTime;
    private static String phoneNumber;
    private static int lastCallState;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        android.util.Log.d("CallReceiver", "onCallStateChanged. state:" + state);

        // Repeated reports of the same state are dropped. lastCallState starts at 0, the value of
        // CALL_STATE_IDLE, so an initial idle report is skipped too.
        if (lastCallState == state) {
            return;
        }

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Ringing straight to idle counts as missed. After ringing then offhook,
                // lastCallState is offhook, so the later idle reports an ended call timed from
                // when ringing began.
                if (lastCallState == TelephonyManager.CALL_STATE_RINGING) {
                    // Ring but no pickup-  a miss
                    onMissedCall(phoneNumber, callStartTime);
                } else if (callInProgress) {
                    onCallEnded(phoneNumber, callStartTime, new Date());
                }
                callInProgress = false;

                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // Ringing, or call waiting
                callInProgress = true;
                callStartTime = new Date();
                phoneNumber = incomingNumber;

                onCallRinging(incomingNumber, callStartTime);

                break;
            // Offhook lands here: no hook fires, but it is still stored in lastCallState below. An
            // outgoing call, idle to offhook to idle, fires no hook because callInProgress stays
            // false.
            default:
                break;
        }

        lastCallState = state;
    }

    protected void onCallRinging(String number, Date startTime) {
    }

    protected void onCallEnded(String number, Date start, Date end) {
    }

    protected void onMissedCall(String number, Date startTime) {
    }
}
