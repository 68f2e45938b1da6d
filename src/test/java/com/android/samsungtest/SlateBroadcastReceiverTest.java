/*
 * Tests the device-test receivers by broadcasting SLATE_TEST intents that carry a hex command and
 * its byte count, then running the Robolectric main looper and collecting the lines logged under
 * tag RIL. Each answer is a run of space-separated hex bytes: 11 17, the total byte count, the
 * command byte and then the result. Most single-byte results are 00 for success and 01 for
 * failure. Each test first sets the device state through Settings, system properties or shadows,
 * and then sends commands. The log is cleared around every exchange, so each call sees only its
 * own answers, while sent() counts every broadcast made since the test began.
 */
package com.android.samsungtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.ILocationManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;

/** Each job through the manifest-registered receivers, read back from the radio stand-in's RIL log. */
@RunWith(RobolectricTestRunner.class)
public class SlateBroadcastReceiverTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Uses one second of looper time, which is enough for commands that answer at once.
	 */
	private List<String> send(String data) {
		return send(data, 1);
	}

	/** Broadcasts one command as the radio layer does, runs the main looper, and gives the RIL answers logged since. */
	private List<String> send(String data, long seconds) {
		Intent intent = new Intent("com.android.samsungtest.SLATE_TEST");
		intent.putExtra("DATA", data);
		intent.putExtra("LENGTH", Integer.toString(data.length() / 2));
		return deliver(intent, seconds);
	}

	private List<String> deliver(Intent intent, long seconds) {
		// Clearing first keeps RIL lines from earlier calls out of the answer.
		ShadowLog.clear();
		app.sendBroadcast(intent);
		return answersAfter(seconds);
	}

	private List<String> answersAfter(long seconds) {
		// Runs the tasks already posted, and any delayed ones that fall due within the given time,
		// before the log is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		List<String> answers = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RIL")) {
			answers.add(item.msg);
		}
		// Clears the log again so that a following answersAfter() call returns only lines logged
		// after this one.
		ShadowLog.clear();
		return answers;
	}

	private long sent(String action) {
		// Counts every broadcast the application has sent with this action, including the test's
		// own SLATE_TEST intents, so the counts add up over the whole test.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
	}

	private static String hex(String text) {
		StringBuilder out = new StringBuilder();
		// Each byte is written with a leading space, so the result can be appended directly after
		// a byte list such as "11 17 13 03 01".
		for (byte b : text.getBytes()) {
			out.append(String.format(" %02X", b));
		}
		return out.toString();
	}

	private int systemInt(String name) throws Settings.SettingNotFoundException {
		return Settings.System.getInt(app.getContentResolver(), name);
	}

	private static void writeBattery(String node, String value) throws IOException {
		// Writes the value and a newline to the battery node that the battery commands are
		// expected to read.
		try (FileWriter out = new FileWriter("/sys/class/power_supply/battery/" + node)) {
			out.write(value + "\n");
		}
	}

	@Test
	public void versionInfoAnswersItsTextWithItsLength() {
		SystemProperties.set("gsm.version.baseband", "BB01");
		SystemProperties.set("ril.hw_ver", "XXREV0.123YY");
		String answer = send("02").get(0);
		String[] bytes = answer.split(" ");
		// The third byte holds the total byte count. Because toHexString adds no leading zero,
		// this comparison only matches when there are 16 or more bytes.
		assertEquals(Integer.toHexString(bytes.length).toUpperCase(), bytes[2]);
		assertTrue(answer, answer.startsWith("11 17 " + bytes[2] + " 02" + hex(Build.MODEL + ", " + Build.VERSION.RELEASE + ", BB01, ")));
		// Only the middle "REV0.123" of the hardware version set above is expected at the end,
		// followed by CR, LF and a zero byte.
		assertTrue(answer, answer.endsWith(hex(", " + Build.DISPLAY + ", REV0.123") + " 0D 0A 00"));
	}

	@Test
	public void displayTextOfAKnownAndAnUnknownScreen() {
		// "Home Screen" is 11 bytes, so 5 header bytes + 11 + 3 trailing bytes = 19 = 0x13. An
		// unknown screen 05 keeps only the header and trailer, which is 8 bytes.
		assertEquals(List.of("11 17 13 03 01" + hex("Home Screen") + " 0D 0A 00"), send("0301"));
		assertEquals(List.of("11 17 08 03 05 0D 0A 00"), send("0305"));
	}

	@Test
	public void screenCaptureAnswersTheScreenId() {
		assertEquals(List.of("11 17 05 04 02"), send("0402"));
	}

	@Test
	public void airplaneModeIsReadAndAskedOfSettingsOnlyWhenItDiffers() {
		assertEquals(List.of("11 17 05 20 00"), send("20"));
		assertEquals(List.of("11 17 05 21 00"), send("2101"));
		assertEquals(1, sent("com.android.settings.APON"));
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		assertEquals(List.of("11 17 05 20 01"), send("20"));
		// Airplane mode is already on, so a second ON request answers success but sends no further
		// APON broadcast.
		assertEquals(List.of("11 17 05 21 00"), send("2101"));
		assertEquals(1, sent("com.android.settings.APON"));
		assertEquals(List.of("11 17 05 21 00"), send("2100"));
		assertEquals(1, sent("com.android.settings.APOFF"));
		assertEquals(List.of("11 17 05 21 01"), send("2102"));
	}

	@Test
	public void screenOffTimeoutIsSetAndReadBack() throws Exception {
		// 0x78 = 120 seconds, which is stored as 120000 ms.
		assertEquals(List.of("11 17 05 23 00"), send("2378"));
		assertEquals(120000, systemInt(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(1, sent("com.android.settings.BACKLIGHTCHANGED"));
		assertEquals(List.of("11 17 05 22 78"), send("22"));
		Settings.System.putInt(app.getContentResolver(), "keyboard_backlight_is_follow", 1);
		// When the keyboard backlight follows the screen, 0x7F also sets its off timeout, here to
		// 1800000 ms.
		assertEquals(List.of("11 17 05 23 00"), send("237F"));
		assertEquals(1800000, systemInt("keyboard_backlight_off_timeout"));
		assertEquals(List.of("11 17 05 23 01"), send("2309"));
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 45000);
		// A timeout of 45 s has no byte code, so the read gives no answer at all.
		assertEquals(List.of(), send("22"));
	}

	@Test
	public void keypadBacklightIsSetAndFollowsTheScreen() throws Exception {
		assertEquals(List.of("11 17 05 2B 06"), send("2B"));
		assertEquals(List.of("11 17 05 2C 00"), send("2C03"));
		assertEquals(List.of("11 17 05 2B 03"), send("2B"));
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000);
		// With the screen timeout at 600000 ms, 0x7F switches the keypad to follow the screen, and
		// the next read then reports 7E.
		assertEquals(List.of("11 17 05 2C 00"), send("2C7F"));
		assertEquals(1, systemInt("keyboard_backlight_is_follow"));
		assertEquals(List.of("11 17 05 2B 7E"), send("2B"));
		assertEquals(List.of("11 17 05 2C 01"), send("2C10"));
	}

	@Test
	public void batteryStateAndLevelAreReadFromTheBattery() throws IOException {
		writeBattery("status", "Charging");
		writeBattery("fg_soc", "57");
		assertEquals(List.of("11 17 05 24 01"), send("24"));
		// A level of 57 is sent as 0x39.
		assertEquals(List.of("11 17 05 26 39"), send("26"));
		writeBattery("status", "Discharging");
		writeBattery("fg_soc", "none");
		assertEquals(List.of("11 17 05 24 00"), send("24"));
		// A level that is not a number gives no answer.
		assertEquals(List.of(), send("26"));
	}

	@Test
	public void setChargingGoesThroughTheSetDataReceiver() {
		assertEquals(List.of("11 17 05 25 00"), send("2500"));
		// Argument 00 sets slate_mode to "1" and 01 sets it to "0". Any other argument fails.
		assertEquals("1", SystemProperties.get("persist.service.slate_mode"));
		assertEquals(List.of("11 17 05 25 00"), send("2501"));
		assertEquals("0", SystemProperties.get("persist.service.slate_mode"));
		assertEquals(List.of("11 17 05 25 01"), send("2502"));
	}

	@Test
	public void disableChargingLastsTheGivenSeconds() {
		ShadowAlarmManager.setAutoSchedule(true);
		// 0x1E is a 30 second period. send() already used 1 second, so 28 more make 29 and
		// slate_mode is still "1". One more second reaches 30, the alarm fires and the mode
		// returns to "0".
		assertEquals(List.of("11 17 05 37 00"), send("371E00"));
		assertEquals("1", SystemProperties.get("persist.service.slate_mode"));
		// the end is held by the alarm service, so it comes even if the process is killed first
		assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
		assertEquals("1", SystemProperties.get("persist.service.slate_mode"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("0", SystemProperties.get("persist.service.slate_mode"));
	}

	@Test
	public void bluetoothStatusIsOffOnOrDiscoverable() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		assertEquals(List.of("11 17 05 27 00"), send("27"));
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		assertEquals(List.of("11 17 05 27 01"), send("27"));
		// Discoverable is reported as 03 even though the adapter is also on.
		adapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		assertEquals(List.of("11 17 05 27 03"), send("27"));
	}

	@Test
	public void setBluetoothAnswersWhenTheStateIsReported() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Intent changed = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		// Turning Bluetooth on or off gives no answer until the state change is broadcast.
		assertEquals(List.of(), send("2800"));
		assertEquals(BluetoothAdapter.STATE_OFF, adapter.getState());
		// The same intent is reused, and each putExtra replaces the EXTRA_STATE of the last one.
		assertEquals(List.of("11 17 05 28 00"), deliver(changed.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF), 9));
		assertEquals(List.of(), send("2801"));
		assertEquals(List.of("11 17 05 28 00"), deliver(changed.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON), 9));
		assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE, adapter.getScanMode());
		// Argument 03 answers at once and asks for the Bluetooth test mode by broadcast.
		assertEquals(List.of("11 17 05 28 00"), send("2803"));
		assertEquals(1, sent("android.test.bluetooth.intent.action.HOSTREQ_BTSLATETESTMODE"));
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		// No state change is reported here: nothing is answered after 7 seconds, and the failure
		// 01 comes by the 9th second.
		assertEquals(List.of(), send("2801", 7));
		assertEquals(List.of("11 17 05 28 01"), answersAfter(2));
	}

	@Test
	public void gpsIsReadFromTheLocationServiceAndSetOnlyWhenItDiffers() {
		assertEquals(List.of("11 17 05 29 00"), send("29"));
		assertEquals(List.of("11 17 05 2A 00"), send("2A00"));
		// GPS is already off, so an OFF request succeeds without broadcasting GPSOFF.
		assertEquals(0, sent("com.android.settings.GPSOFF"));
		assertEquals(List.of("11 17 05 2A 00"), send("2A01"));
		assertEquals(1, sent("android.settings.GPS_CHANGED"));
		assertEquals(1, sent("com.android.settings.GPSON"));
		// Replaces the location service so that only the GPS provider reports as enabled.
		ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class, new ILocationManager.Default() {
			@Override
			public boolean isProviderEnabledForUser(String provider, int userId) {
				return LocationManager.GPS_PROVIDER.equals(provider);
			}
		});
		assertEquals(List.of("11 17 05 29 01"), send("29"));
		assertEquals(List.of("11 17 05 2A 00"), send("2A00"));
		assertEquals(1, sent("com.android.settings.GPSOFF"));
		assertEquals(List.of("11 17 05 2A 01"), send("2A05"));
	}

	@Test
	public void roamingModeIsHomeRoamOrOther() {
		// Reads 02 while roaming_settings is unset, 01 for 0 and FF for 1.
		assertEquals(List.of("11 17 05 30 02"), send("30"));
		Settings.Secure.putInt(app.getContentResolver(), "roaming_settings", 0);
		assertEquals(List.of("11 17 05 30 01"), send("30"));
		Settings.Secure.putInt(app.getContentResolver(), "roaming_settings", 1);
		assertEquals(List.of("11 17 05 30 FF"), send("30"));
	}

	@Test
	public void uiScreenIdOfTheTopActivity() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		shadowOf(am).setTasks(List.of(task));
		// The top activity of this same task is changed before each send. Launcher gives screen 00
		// 01, device info gives 00 06, and any other activity gives 00 00.
		task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher2.Launcher");
		assertEquals(List.of("11 17 06 33 00 01"), send("33"));
		task.topActivity = new ComponentName("com.android.settings", "com.android.settings.DeviceInfoSettings");
		assertEquals(List.of("11 17 06 33 00 06"), send("33"));
		task.topActivity = new ComponentName("com.android.settings", "com.android.settings.WifiSettings");
		assertEquals(List.of("11 17 06 33 00 00"), send("33"));
	}

	@Test
	public void wifiIsReadAndSet() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		assertEquals(List.of("11 17 05 35 01"), send("35"));
		assertEquals(List.of("11 17 05 36 00"), send("3600"));
		assertEquals(List.of("11 17 05 35 00"), send("35"));
		assertEquals(List.of("11 17 05 36 01"), send("3602"));
	}

	@Test
	public void orientationLockAnswersAfterASecond() throws Exception {
		// With no looper time, the lock is already written to the setting, but its answer only
		// arrives after one more second.
		assertEquals(List.of(), send("3802", 0));
		assertEquals(0, systemInt(Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(List.of("11 17 05 38 00"), answersAfter(1));
		assertEquals(List.of("11 17 05 38 00"), send("3800"));
		assertEquals(1, systemInt(Settings.System.ACCELEROMETER_ROTATION));
		// Arguments other than 00 and 02 fail.
		assertEquals(List.of("11 17 05 38 01"), send("3805"));
	}

	@Test
	public void badInputHasNoAnswer() {
		Intent noLength = new Intent("com.android.samsungtest.SLATE_TEST").putExtra("DATA", "27");
		// Without a LENGTH extra the command is ignored. Unknown command 99 is ignored as well.
		assertEquals(List.of(), deliver(noLength, 1));
		assertEquals(List.of(), send("99"));
	}
}
