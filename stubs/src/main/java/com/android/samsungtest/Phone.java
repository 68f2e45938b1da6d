/*
 * Stand-in for the telephony Phone with its OEM hook and the modem behind it, which the host here lacks.
 * It logs each raw OEM request under tag RIL as upper-case hex bytes joined by single spaces.
 */
package com.android.samsungtest;

import android.content.Context;
import android.os.Message;
import android.util.Log;

public class Phone {
	private final Context mContext;

	public Phone(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * The response Message is ignored here, whereas the telephony Phone sends the modem's reply to
	 * it.
	 */
	public void invokeOemRilRequestRaw(byte[] data, Message response) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			if (hex.length() > 0) {
				hex.append(' ');
			}
			hex.append(String.format("%02X", b & 0xFF));
		}
		Log.i("RIL", hex.toString());
	}
}
