/*
 * Lets test broadcasts switch charging through the persistent property persist.service.slate_mode,
 * where "1" turns charging off and "0" turns it on. The setCharging action applies a direct
 * command. The setDisableCharging action turns charging off and sets an alarm that later sends the
 * setDisableChargingEvent action back to this receiver, which turns charging on again. onReceive
 * stores the context and the DATA extra in fields, and the helpers read them, so onReceive must
 * fill them first. Each command waits 200 ms, reads the property back and broadcasts SUCCESS or
 * FAIL.
 */
package com.android.samsungtest;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;

public class SlateSetDataBroadcastReceiver extends BroadcastReceiver {

    private String TAG = "SlateSetDataBroadcastReceiver";

    private Context mContext;
    private String mCommand = null;
    private String length = null;
    private int subcommand = -1;
    private int testCode = -1;
    /**
     * Delay in seconds; it is multiplied by 1000 when the alarm is set.
     */
    private int DelayTime = 0;

    /**
     * onReceive calls dispatchMessage, which runs handleMessage at once on the calling thread, so
     * the property is reset before onReceive returns rather than later from a queue.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Log.i(TAG, "handleMessage");
            switch (msg.what) {
                // 16 is the message code onReceive sends for the alarm's event action.
                case 16:
                	// Delay elapsed: turn charging back on
                	Log.i(TAG, "SET_DISABLE_CHARGING_EVENT : SetCharging on " + DelayTime);
					SystemProperties.set("persist.service.slate_mode", "0");
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        Log.i(TAG, "onReceive Intent:" + intent.getAction());

        if (intent.getAction().equals("com.android.samsungtest.SLATE_TEST.setCharging")) {
            Log.i(TAG, "onReceive SLATE_TEST_ACTION");
            mCommand = intent.getStringExtra("DATA");
            Log.i(TAG, "DATA == " + mCommand);
            setCharging();
        }
        if (intent.getAction().equals("com.android.samsungtest.SLATE_TEST.setDisableCharging")) {
            Log.i(TAG, "onReceive SLATE_SETDISABLECHARGING_ACTION");
            mCommand = intent.getStringExtra("DATA");
            Log.i(TAG, "DATA == " + mCommand);
            setDisableCharging();
        }
        if (intent.getAction().equals("com.android.samsungtest.SLATE_TEST.setDisableChargingEvent")) {
            // The alarm intent carries the original delay, which is only logged here.
            DelayTime = intent.getIntExtra("DATA", 0);
            mHandler.dispatchMessage(Message.obtain(mHandler, 16));
        }
    }

    private void setDisableCharging(){
    	Log.i(TAG, "SetDisableCharging()");
    	// DATA that is not a number makes parseInt throw before any alarm is set or the property
    	// changes.
    	DelayTime = Integer.parseInt(mCommand);
		Log.i(TAG, "SetDisableCharging() Delaytime : " + DelayTime);

		String result;
		// The alarm outlives this process, so the delay ends even if it is killed
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 16, new Intent("com.android.samsungtest.SLATE_TEST.setDisableChargingEvent", null, mContext, SlateSetDataBroadcastReceiver.class).putExtra("DATA", DelayTime), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// For DATA "30", the alarm fires 30000 ms after now and wakes the device. Request code 16
		// with FLAG_UPDATE_CURRENT gives the same PendingIntent each time, so a repeat call
		// replaces the pending alarm instead of adding one.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + DelayTime*1000, sender);
		SystemProperties.set("persist.service.slate_mode", "1");
		// Gives the property write time to land before it is read back.
		SystemClock.sleep(200);
		result = SystemProperties.get("persist.service.slate_mode");
	 	Log.i(TAG, "SLATE_SETCHARGING_RESULT  == " + result + "   mCommand =" + mCommand);
       	if (result.equals("1")) {
        	Log.i(TAG, " ==>   Set SUCCESS");
        	sendSlateDisChargingResult("SUCCESS");
        } else {
            Log.i(TAG, " ==>   Set FAIL");
			// Cancelling the alarm stops a later event from switching charging on after a failed
			// switch-off.
			am.cancel(sender);
			sendSlateDisChargingResult("FAIL");
		}
    }
	
    private void setCharging() {
		Log.i(TAG, "SetCharging()");
		String result;

		// DATA "1" means charge and stores "0". DATA "0" stores "1". Any other value, including
		// empty, is rejected without writing.
		if (mCommand.equals("1")) {
			SystemProperties.set("persist.service.slate_mode", "0");
			Log.i(TAG, "Set for Charging On (0) at property");
		} else if (mCommand.equals("0")) {
			SystemProperties.set("persist.service.slate_mode", "1");
			Log.i(TAG, "Set for Charging Off (1) at property");
		} else {
			Log.i(TAG, "Sub CMD is wrong");
			sendSlateResult("FAIL");
			return;
		}

		SystemClock.sleep(200);

		result = SystemProperties.get("persist.service.slate_mode");
	 	Log.i(TAG, "SLATE_SETCHARGING_RESULT  == " + result + "   mCommand =" + mCommand);

       // The property holds the inverse of the command, so a match means it was not applied
       if (!result.equals(mCommand)) {
        	Log.i(TAG, " ==>   Set SUCCESS");
        	sendSlateResult("SUCCESS");
        } else {
            Log.i(TAG, " ==>   Set FAIL");
    		sendSlateResult("FAIL");
        }
    }

    /**
     * Uses a different action from sendSlateResult, so listeners can tell which command the RESULT
     * extra answers.
     */
    private void sendSlateDisChargingResult(String result) {
       	Intent intent = new Intent("com.android.samsungtest.SLATE_TEST.setDisableChargingResult");

        intent.putExtra("RESULT", result);
		
        mContext.sendBroadcast(intent);
    }
	
    private void sendSlateResult(String result) {
       	Intent intent = new Intent("com.android.samsungtest.SLATE_TEST.setChargingResult");

        intent.putExtra("RESULT", result);
		
        mContext.sendBroadcast(intent);
    }
}
