package com.android.samsungtest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SlateBroadcastReceiverTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Broadcasts one command as the radio layer does, runs the main looper, and gives the RIL answers logged. */
	private List<String> send(String data, long seconds) {
		ShadowLog.clear();
		Intent intent = new Intent("com.android.samsungtest.SLATE_TEST");
		intent.putExtra("DATA", data);
		intent.putExtra("LENGTH", Integer.toString(data.length() / 2));
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		List<String> answers = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RIL")) {
			answers.add(item.msg);
		}
		return answers;
	}

	@Test
	public void getBluetoothAnswersOnWhenTheAdapterIsOn() {
		assertEquals(List.of("11 17 05 27 01"), send("27", 1));
	}
}
