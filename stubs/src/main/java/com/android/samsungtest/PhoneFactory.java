/*
 * Stand-in for the telephony PhoneFactory: gives the radio stand-in Phone on the running application.
 */
package com.android.samsungtest;

import android.app.ActivityThread;

public class PhoneFactory {
	public static Phone getDefaultPhone() {
		// A new Phone on each call, whereas telephony returns one shared instance.
		return new Phone(ActivityThread.currentApplication());
	}
}
