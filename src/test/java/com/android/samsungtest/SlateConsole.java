package com.android.samsungtest;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the radio layer's part in the receivers' host. Each hex command of the system property
 * "slate" is broadcast as SLATE_TEST, then the main looper runs 10 s forward; the answers show as I/RIL lines.
 * The system property "top" (a flattened component name) is the activity on top, for GET_UI_SCREEN_ID.
 */
@RunWith(RobolectricTestRunner.class)
public class SlateConsole {
	@Test
	public void run() {
		ShadowLog.stream = System.out;
		ShadowAlarmManager.setAutoSchedule(true);	// alarms fire as the clock runs, as the alarm service does
		Application app = RuntimeEnvironment.getApplication();
		String top = System.getProperty("top");
		if (top != null) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = ComponentName.unflattenFromString(top);
			ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
			shadowOf(am).setTasks(List.of(task));
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Splitting an empty string yields one empty item, which is skipped below.
		for (String data : System.getProperty("slate", "").trim().split("\\s+")) {
			if (data.isEmpty()) {
				continue;
			}
			// Taken before the broadcast so that a change made by a Bluetooth set command can be
			// seen.
			int state = adapter.getState();
			Intent intent = new Intent("com.android.samsungtest.SLATE_TEST");
			intent.putExtra("DATA", data);
			intent.putExtra("LENGTH", Integer.toString(data.length() / 2));
			app.sendBroadcast(intent);
			// Runs only what is due now, so the state change is broadcast before the 10 s run in
			// which set commands wait for it.
			shadowOf(Looper.getMainLooper()).idle();
			if (adapter.getState() != state) {
				// as the Bluetooth service does
				Intent changed = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
				changed.putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState());
				app.sendBroadcast(changed);
			}
			// Ten seconds outlasts the longest wait in the tests, where a Bluetooth answer comes
			// by 9 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
	}
}
