/*
 * Handles broadcast intents that carry hex-encoded factory test commands. onReceive takes the test
 * code from the first two hex digits of the DATA extra and, when LENGTH exceeds 1, parses an
 * argument from the following digits. It then dispatches to a get or set handler, and each handler
 * answers with a short byte frame passed to the default phone's invokeOemRilRequestRaw. Some
 * replies are deferred: charging results arrive as follow-up broadcasts, Bluetooth results come
 * from the adapter state-change broadcast or an 8-second countdown, and orientation results come
 * from a one-second delayed handler message. The handlers share fields: testCode is echoed in
 * every reply frame, subcommand or realsubcmd holds the argument, and two static flags mark a
 * pending Bluetooth request.
 */
package com.android.samsungtest;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.IWindowManager;
import android.view.Surface;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SlateBroadcastReceiver extends BroadcastReceiver {
	/**
	 * The first two constants open every reply frame; the others are test codes, compared against
	 * the value of the first two hex digits of DATA.
	 */
	private final int OEM_FUNCTION_ID_FACTORY = 0x11;
	private final int OEM_FACTORY_SLATE_TEST = 0x17;
	private final int EXTENDED_VERSION_INFO = 0x02;
	private final int GET_DISPLAY_TEXT = 0x03;
	private final int GET_SCREEN_CAPTURE = 0x04;	
	private final int GET_AIRPLANE_MODE = 0x20;
	private final int SET_AIRPLANE_MODE = 0x21;
	private final int GET_BACKLIGHT_SETTING = 0x22;	
	private final int SET_BACKLIGHT_SETTING = 0x23;			
	private final int GET_BATTERYCHARGING_STATE = 0x24;		
	private final int SET_CHARGING = 0x25;	
	private final int GET_BATTERY_LEVEL = 0x26;			
	private final int GET_BLUETOOTH_STATUS = 0x27;	
	private final int SET_BLUETOOTH_STATUS = 0x28;	
	private final int GET_GPS_STATUS = 0x29;	
	private final int SET_GPS_STATUS = 0x2A;	
	private final int GET_KEYPAD_BACKLIGHT = 0x2B;	
	private final int SET_KEYPAD_BACKLIGHT = 0x2C;
	private final int GET_ROAMING_MODE = 0x30;
	private final int GET_UI_SCREEN_ID = 0x33;
	private final int GET_WIFI_STATUS = 0x35;
	private final int SET_WIFI_STATUS  = 0x36;
	private final int SET_DISABLECHARGING	  = 0x37;
	private final int SET_SCREENORIENTATIONLOCK	 = 0x38 ;
	
	/**
	 * Result bytes used as the last byte of a set-command reply: 0 for success, 1 for failure.
	 */
	private static final Byte SET_SUCCESS	= 0x0;
	private static final Byte SET_FAIL	= 0x1;
	private String TAG = "SlateBroadcastReceiver";
    private Context mContext;
    /**
     * Raw hex command string from the DATA extra; later handlers re-read parts of it, such as the
     * screen id digits.
     */
    private String mCommand = null;
    /**
     * Decimal LENGTH extra; it is only used to decide whether an argument follows the test code.
     */
    private String length= null;
    /**
     * Numeric argument parsed by getSubData or getSubData2; -1 means none was parsed, which sends
     * the set handlers to their failure branch.
     */
    private int subcommand = -1;
    private int testCode = -1;
    private String subcmd = null;
    /**
     * Two-character hex argument kept as text for the screen and keypad backlight setters, which
     * compare it against strings such as "1E".
     */
    private String realsubcmd = "";
    private int screenId = -1;
	/**
	 * Static, so they keep their values across onReceive calls. mFlagBTTestModeService is true
	 * from a SET_BLUETOOTH_STATUS request until BluetoothResult clears it, and it gates both the
	 * state-change handling and the timeout; mFlagBTVisibleMode picks discoverable test mode over
	 * connectable mode.
	 */
	private static boolean mFlagBTVisibleMode = false;
	private static boolean mFlagBTTestModeService = false;
    private Phone mPhone;
    /**
     * Copy of the keyboard_backlight_is_follow setting, read in setBacklightSetting to decide
     * whether the keypad timeout is updated along with the screen timeout.
     */
    private int followScreenTimeout = 0;
    /**
     * Sentinel that setKeypadBacklight uses internally for argument "7F"; it is replaced by the
     * current screen timeout before anything is stored.
     */
    private int SAME_AS_SCREEN_OFF_TIMEOUT = 99999;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
        Log.i(TAG, "onReceive Intent:" + intent.getAction());
		if(intent.getAction().equals("com.android.samsungtest.SLATE_TEST")){
		        Log.i(TAG, "onReceive SLATE_TEST_ACTION");
			mCommand = intent.getStringExtra("DATA");
			length= intent.getStringExtra("LENGTH");
			Log.i(TAG,"SLATE_TEST_ACTION  mCommand =" + mCommand + "  length =" +length );
		// Both extras are required. For example, DATA "2801" gives testCode 0x28, which is
		// SET_BLUETOOTH_STATUS. A non-numeric LENGTH or a non-hex prefix makes parseInt throw.
		if(mCommand!=null && length != null ) {
			int ilength = Integer.parseInt(length);
			testCode = Integer.parseInt(mCommand.substring(0, 2), 16);
			// The argument format depends on the test code. Backlight codes keep the digits as
			// text, the disable-charging code reads a byte-swapped hex word, and the rest parse
			// two decimal digits.
			if (ilength > 1){
				//skip the get subcmd for SET_BACKLIGHT_SETTING and SET_KEYPAD_BACKLIGHT 
				if(testCode != SET_BACKLIGHT_SETTING && testCode != SET_KEYPAD_BACKLIGHT )
				{
					if(testCode == SET_DISABLECHARGING)
					{
						getSubData2();        //set charge disable 
					}
					else
					{
						getSubData();
					}
				}
				else
				{	// bcs of backlight, there r % value in subcommand, so there is specific 
					Log.i(TAG, "testCode is SET_BACKLIGHT_SETTING or SET_KEYPAD_BACKLIGHT");
					getSubDataforBacklight();
					Log.i(TAG, "realsubcmd = "+realsubcmd);					
				}
			}else{
				// With no argument, the set handlers that check subcommand take their error branch
				// and reply SET_FAIL.
				subcommand = -1;	
			}
			switch(testCode) {
				case SET_BLUETOOTH_STATUS:
				{
					Log.i(TAG, "SET_BLUETOOTH_STATUS subcommand : " + subcommand);
					// The 8-second timer with 0.8-second ticks is started before the adapter is
					// touched. If no state change arrives in time while the flag is still set,
					// CheckCount.onFinish replies SET_FAIL.
					counter = new CheckCount(8000, 800);
					counter.start();
					mFlagBTTestModeService = true;
						
					// The values match the codes getBluetoothStatus reports: 3 is on and
					// discoverable, 1 is on and connectable, 0 is off. Any other value only logs
					// here, but the flag is already set, so the timer later sends SET_FAIL.
					if (subcommand == 3) {
						mFlagBTVisibleMode = true;
						setBluetoothActivation();	
					}	
					else if (subcommand == 1) {
						mFlagBTVisibleMode = false;
						setBluetoothActivation();
					}
					else if (subcommand == 0) {
						setBluetoothDeactivation();
					}
					else {
						Log.e(TAG,"Slate Set Bluetooth Test mCommand error = "+mCommand);
					}
				}
				break;
				case GET_BLUETOOTH_STATUS:
				{
					getBluetoothStatus();
				}
				break;
				case GET_BACKLIGHT_SETTING:
					getBacklightSetting();
					break;
				case SET_BACKLIGHT_SETTING:	
					{
					Log.i(TAG, "SET_BACKLIGHT_SETTING realsubcmd = "+realsubcmd);
					setBacklightSetting();
					} 
					break;
				case GET_BATTERY_LEVEL:
					getBatteryLevel();
					break;
				case GET_BATTERYCHARGING_STATE:
					getBatteryChargingState();
					break;			
				case SET_CHARGING:
					setChargingStart();
					break;
				case SET_DISABLECHARGING:
					setDisableChargingStart();
					break;
				case GET_KEYPAD_BACKLIGHT:
					getKeypadBacklight();
					break;
				case SET_KEYPAD_BACKLIGHT:
					{
					Log.i(TAG, "SET_KEYPAD_BACKLIGHT realsubcmd = "+realsubcmd);					
					setKeypadBacklight();
					}
					break;
				case GET_ROAMING_MODE:
					getRoamingMode();
					break;
				case EXTENDED_VERSION_INFO:
					extendedVersionInfo();		
					break;
				case GET_UI_SCREEN_ID :
					getUIScreenID(mContext);
					break;
				case GET_WIFI_STATUS:
					getWIFIStatus(mContext);
					break;
				case SET_WIFI_STATUS :
					setWIFIStatus(mContext);
					break;
				case SET_SCREENORIENTATIONLOCK	 :
					setScreenOrientationLock();
					break;
				case GET_AIRPLANE_MODE:	
					getAirplaneMode();
					break;
				case SET_AIRPLANE_MODE:
					setAirplaneMode();
					break;
				case GET_GPS_STATUS:
					getGPSStatus();
					break;
				case SET_GPS_STATUS:
					setGPSStatus();
					break;
				case GET_SCREEN_CAPTURE:
					// The screen id comes from the third and fourth hex digits; for example,
					// "0302" asks for the Dialer text.
					screenId = Integer.parseInt(mCommand.substring(2, 4), 16);
					getScreenCapture(mContext, (byte)screenId);
					break;
				case GET_DISPLAY_TEXT:
					screenId = Integer.parseInt(mCommand.substring(2, 4), 16);
					getDisplayText(mContext, (byte)screenId);
					break;
				default:
					// Unknown test codes get no reply frame at all.
					Log.e(TAG,"Slate Test mCommand error ="+mCommand); 
					break;
				
			}
		} else {
		  Log.e(TAG,"Wrong Slate Command."); 		
		}
		} else if(intent.getAction().equals("com.android.samsungtest.SLATE_TEST.setChargingResult")){	
		        Log.i(TAG, "onReceive SLATE_SETCHARGING_RESULT");
		        // testCode is set explicitly because the reply frame echoes it, and this call did
		        // not parse a command. Any RESULT other than exactly "SUCCESS" is reported as
		        // SET_FAIL.
		        testCode = SET_CHARGING;		
			String result= intent.getStringExtra("RESULT");
			Log.i(TAG,"SLATE_SETCHARGING_RESULT  == " + result);
			// 요기 결과를 받고 sendToRil_SlateResult(result) 해 줍시다!
			   if(result.equals("SUCCESS"))
			   {
				sendToRil_SlateResult(SET_SUCCESS);
			   }				
			   else
			   {
				sendToRil_SlateResult(SET_FAIL);
			   }	
				
			} else if(intent.getAction().equals("com.android.samsungtest.SLATE_TEST.setDisableChargingResult")){	
		        Log.i(TAG, "onReceive SLATE_SETDISABLECHARGING_RESULT");
		        // Same pattern as the charging result, answering on behalf of the earlier
		        // SET_DISABLECHARGING request.
		        testCode = SET_DISABLECHARGING;		
			String result= intent.getStringExtra("RESULT");
			Log.i(TAG,"SLATE_SETDISABLECHARGING_RESULT  == " + result);
			// 요기 결과를 받고 sendToRil_SlateResult(result) 해 줍시다!
			   if(result.equals("SUCCESS"))
			   {
				sendToRil_SlateResult(SET_SUCCESS);
			   }				
			   else
			   {
				sendToRil_SlateResult(SET_FAIL);
			   }	
		}else if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// Adapter state changes are reported only while a Bluetooth set request is
				// pending. STATE_OFF completes a deactivation, and STATE_ON applies the requested
				// scan mode before reporting. Transitional states are ignored, so the countdown
				// keeps running.
				if (mFlagBTTestModeService) {
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
	
					switch (state) {
					case BluetoothAdapter.STATE_OFF:
						BluetoothResult(SET_SUCCESS);
						break;
					case BluetoothAdapter.STATE_ON:
						setBluetoothVisible();
						BluetoothResult(SET_SUCCESS);
						break;
					default:
						break;
					}
				}	
			}
}
    /**
     * Builds a 16-bit value from two hex byte pairs, with the low byte first in the command. For
     * example, "370100" gives "00" + "01" = "0001", which is 1. A command shorter than six
     * characters leaves subcommand at -1. A non-hex pair throws from parseInt, which sits outside
     * the try.
     */
    private void getSubData2() {
    String subcmd2= null;
    String subcmd = null;
    subcommand = -1;   
    try {
        subcmd = mCommand.substring(4, 6);
	 subcmd2 = mCommand.substring(2, 4);
	 subcmd = subcmd + subcmd2;
        Log.e(TAG, "after Slate Test SubCmd = "+subcmd);	
    } catch (Exception e) {
        Log.e(TAG, "Slate Test SubCmd error = "+subcmd+"  " + e);	
        return;
    }
    subcommand = Integer.parseInt(subcmd, 16);	
    }
 
    /**
     * Parses the two digits in base 10, not hex. "01" gives 1 and "10" gives 10, while "0A" throws
     * from parseInt outside the try. The set handlers only test small values, where both bases
     * give the same result.
     */
    private void getSubData() {
    String subcmd = null;
    subcommand = -1;   
    try {
        subcmd = mCommand.substring(2, 4);
    } catch (Exception e) {
        Log.e(TAG, "Slate Test SubCmd error = "+subcmd+"  " + e);	
        return;
    }
    subcommand = Integer.parseInt(subcmd);	
    }	

		/**
		 * The digits are stored unparsed so that hex values such as "7F" can be matched as
		 * strings. Matching is exact, so "7f" is rejected by the setters. On a short command,
		 * realsubcmd keeps its earlier value.
		 */
		private void getSubDataforBacklight() {
			String subcmd = null;
			try {
				subcmd = mCommand.substring(2, 4);
			} catch (Exception e) {
				Log.e(TAG, "Slate Test SubCmd error = "+subcmd+"  " + e);	
				return;
			}
			Log.i(TAG, "getSubDataforBacklight subcmd3 = " +subcmd);
			realsubcmd= subcmd;

			Log.i(TAG, "getSubDataforBacklight realsubcmd = " +realsubcmd);
		} 
		
	/**
	 * Replies 1 only when the first line of the status file reads "charging" in any case. Every
	 * other line, including the "ERROR" returned on a read failure, gives 0.
	 */
	private void getBatteryChargingState(){
		String sBatteryChargingState = getStringFromFile("/sys/class/power_supply/battery/status");
		Log.i(TAG," BatteryChargingState result = "+sBatteryChargingState);
		if(sBatteryChargingState.toLowerCase().equals("charging"))
		{
			sendToRil_SlateResult((byte)0x01);
		}
		else
		{
			sendToRil_SlateResult((byte)0x00);
		}	

	}

/**
 * Forwards the parsed argument as a decimal string and sends no reply itself; onReceive replies
 * when the setDisableChargingResult broadcast arrives.
 */
private void setDisableChargingStart(){
	 Log.i(TAG, " SetDisableChargingStart  send intent");
	 Intent intent= new Intent("com.android.samsungtest.SLATE_TEST.setDisableCharging");
	 intent.putExtra("DATA",Integer.toString(subcommand));
	 mContext.sendBroadcast(intent);
	 
 }  	
	/**
	 * Same hand-off as setDisableChargingStart; the reply comes from the setChargingResult branch
	 * of onReceive.
	 */
	private void setChargingStart(){
	 Log.i(TAG, " SetChargingStart  send intent");
	 Intent intent= new Intent("com.android.samsungtest.SLATE_TEST.setCharging");
	 intent.putExtra("DATA",Integer.toString(subcommand));
	 mContext.sendBroadcast(intent);
	 
 }  
 private void getBatteryLevel(){

	 // The file's first line must parse as a Java byte, so levels from 0 to 100 fit. A read or
	 // parse failure yields -1, and then no reply frame is sent.
	 byte iBatteryLevel = getByteFromFile("/sys/class/power_supply/battery/fg_soc");
	 Log.i(TAG,"Sending  BatteryLevel = "+ iBatteryLevel);
	 // a negative level means the file could not be read
	 if (iBatteryLevel < 0) {
         Log.e(TAG,"Wrong BatteryLevel");			 
	 }
	 else
	 sendToRil_SlateResult(iBatteryLevel);

 
 }
 
     /**
      * The reader uses an 8-character buffer and reads only the first line. Any exception becomes
      * -1: a missing file, an empty file (readLine returns null) or text outside the byte range.
      */
     private byte getByteFromFile(String path) {
        byte ret;
        try {
            BufferedReader in = new BufferedReader(new FileReader(path), 8);
            String s = in.readLine();
            Log.e(TAG, "   get Byte from File == " + s);
			s.trim();
            in.close();
			ret = Byte.valueOf(s);
			
        } catch (Exception e) {
            Log.e(TAG, "Can't open " + path);
            ret = -1;
        }

        return ret;
    }
     /**
      * Returns the first line of the file, or "ERROR" when it cannot be opened or read.
      */
     private String getStringFromFile(String path) {
        String ret;
        try {
           BufferedReader in = new BufferedReader(new FileReader(path), 8);
            String s = in.readLine();
            Log.e(TAG, "   get String from File == " + s);
			s.trim();
            in.close();
			ret = s;
			
        } catch (Exception e) {
            Log.e(TAG, "Can't open " + path);
            ret = "ERROR";
        }

        return ret;
    }
 /**
  * Returns 1 when WifiManager reports Wi-Fi enabled, otherwise 0; getWIFIStatus and setWIFIStatus
  * share this check.
  */
 private byte IsWifiOn(Context context) {
	byte result = 0;	 
	 WifiManager mWifiManager = (WifiManager)context.getSystemService( Context.WIFI_SERVICE );
	if(mWifiManager.isWifiEnabled()){
			result =  1;
			 Log.e(TAG,"IsWifiOn : 1");
    }
	else {
		 Log.e(TAG,"IsWifiOn : 0");
  	}
	return result;			 
 }
 private void getWIFIStatus(Context context){
     Log.e(TAG,"getWIFIStatus");
	byte result;
	
	result=IsWifiOn(context); 
	sendToRil_SlateResult(result);
 }
 /**
  * Calls setWifiEnabled only when the current state differs from the request, and replies
  * SET_SUCCESS right after the call without waiting for Wi-Fi to finish switching. Arguments other
  * than 0 or 1 reply SET_FAIL.
  */
 private void setWIFIStatus(Context context){
 	WifiManager mWifiManager;
	 Log.e(TAG,"setWIFIStatus");
 	
	mWifiManager = (WifiManager)context.getSystemService( Context.WIFI_SERVICE) ;
	 
	 if(subcommand == 1){
	 	if( IsWifiOn(context) == 0){
  			mWifiManager.setWifiEnabled(true);
	 	}
     }	else if(subcommand == 0) {
	 	if( IsWifiOn(context) == 1){
 			mWifiManager.setWifiEnabled(false);
	 	}	
	 }
	 else {
         Log.e(TAG,"Wrong setCharging subcmd value");			 
	    sendToRil_SlateResult(SET_FAIL);
		return;
	 	}
	 sendToRil_SlateResult(SET_SUCCESS);
 }
 private void getAirplaneMode(){
	 Log.i(TAG, "getAirplaneMode");
	 // The setting defaults to 0 when absent and is cast straight to the reply byte, so 1 means
	 // airplane mode is on.
	 byte AirplaneMode = (byte)Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
	 Log.i(TAG,"AirplaneMode = "+ AirplaneMode);
	 if (AirplaneMode < 0) {
         Log.e(TAG,"Wrong AirplaneMode");			 
	 }
	 else{
		sendToRil_SlateResult(AirplaneMode);
	 }
 }
	/**
	 * Does not write the setting directly; it broadcasts an APON or APOFF action and reports
	 * success. A request for the state already in effect sends nothing but still succeeds.
	 */
	private void setAirplaneMode(){
				Log.i(TAG, "setAirplaneMode");
				byte AirplaneMode = (byte)Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
				if (subcommand == 1){
					if(AirplaneMode == 0) {
						Log.i(TAG, "Intent is com.android.settings.APON");
						Intent intent = new Intent("com.android.settings.APON");
						mContext.sendBroadcast(intent);
					}
				}
				else if (subcommand == 0) {
					if(AirplaneMode == 1) {
						Log.i(TAG, "Intent is com.android.settings.APOFF");
						Intent intent = new Intent("com.android.settings.APOFF");
						mContext.sendBroadcast(intent);
					}
				}
				else{         
					Log.e(TAG,"Wrong setAirplaneMode subcmd value");			 
					sendToRil_SlateResult(SET_FAIL);
					return;
				}
				sendToRil_SlateResult(SET_SUCCESS);
	}
 /**
  * Replies 1 when the GPS location provider is enabled, otherwise 0.
  */
 private void getGPSStatus(){
	 Log.i(TAG, "getGPSStatus");
		byte GPSStatus;
		if (Settings.Secure.isLocationProviderEnabled(mContext.getContentResolver(), LocationManager.GPS_PROVIDER)) {
			GPSStatus = 1;
		}
		else
		GPSStatus = 0;
	 Log.i(TAG,"GPSStatus = "+ GPSStatus);
	 if (GPSStatus < 0) {
         Log.e(TAG,"Wrong GPSStatus");			 
	 }
	 else{
		sendToRil_SlateResult(GPSStatus);
	 }
 }
 /**
  * On a state change it writes the secure provider setting first, then broadcasts GPS_CHANGED and
  * the GPSON or GPSOFF action. As with airplane mode, a request matching the current state just
  * reports success.
  */
 private void setGPSStatus(){
	 Log.i(TAG, "setGPSStatus");
	byte GPSStatus;
		if (Settings.Secure.isLocationProviderEnabled(mContext.getContentResolver(), LocationManager.GPS_PROVIDER)) {
			GPSStatus = 1;
		}
		else
		GPSStatus = 0;
	 
	 if(subcommand ==1){
		if(GPSStatus == 0) {
				 Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(), LocationManager.GPS_PROVIDER, true);
	 		     Intent gpsChanged = new Intent("android.settings.GPS_CHANGED");
 				 mContext.sendBroadcast(gpsChanged);
				 Log.i(TAG, "Intent is com.android.settings.GPSON");
				 Intent intent = new Intent("com.android.settings.GPSON");
				 mContext.sendBroadcast(intent);
		 }
	 }	
	 else if (subcommand == 0){
		if(GPSStatus == 1) {
				 Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(), LocationManager.GPS_PROVIDER, false);
	     		 Intent gpsChanged = new Intent("android.settings.GPS_CHANGED");
 				 mContext.sendBroadcast(gpsChanged);
				Log.i(TAG, "Intent is com.android.settings.GPSOFF");
				Intent intent = new Intent("com.android.settings.GPSOFF");
				mContext.sendBroadcast(intent);
		 }
	 }
	 else {
         Log.e(TAG,"Wrong setGPSStatus subcmd value");			 
	    sendToRil_SlateResult(SET_FAIL);
		return;
	 	}
	     sendToRil_SlateResult(SET_SUCCESS);	

 }
	/**
	 * Encodes the screen-off timeout in seconds where that fits a signed byte: 15000 ms gives 0x0F
	 * (15) and 120000 ms gives 0x78 (120). The 10- and 30-minute values exceed 127 s, so they use
	 * markers 0x7E and 0x7F. Any other timeout sends no reply.
	 */
	private void getBacklightSetting(){
		Log.i(TAG, "getBacklightSetting");
		int BacklightSetting = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		Log.i(TAG,"BacklightSetting = "+ BacklightSetting);
		/*
	  <item>15 seconds</item>  15000
	  <item>30 seconds</item> 30000
	  <item>1 minute</item>  60000
	  <item>2 minutes</item>  120000
	  <item>10 minutes</item> 600000
	  <item>30 minutes</item> 1800000	  
	  */
	  byte backlight = 0;
		if(BacklightSetting  == 15000){
			backlight = 0x0F;
		}
		else if(BacklightSetting  == 30000){
			backlight = 0x1E;	
		}
		else if(BacklightSetting  == 60000){
			backlight = 0x3C;
		}
		else if(BacklightSetting  == 120000){
			backlight = 0x78;
		}
		else if(BacklightSetting  == 600000){
			backlight = 0x7E;
		}
		else if(BacklightSetting  == 1800000){
			backlight = 0x7F;
		}
		else
		{
			return;		/* keep original. */
		}
		sendToRil_SlateResult(backlight);
	}
    /**
     * This is the inverse of getBacklightSetting; for example, "3C" stores 60000 ms. When the
     * keypad is in follow mode, the same value is also written to keyboard_backlight_off_timeout
     * so the two timeouts stay equal.
     */
    private void setBacklightSetting(){
		int value = 15000; // default

		followScreenTimeout = Settings.System.getInt(mContext.getContentResolver(), "keyboard_backlight_is_follow", 0);
	
		Log.i(TAG, "setBacklightSetting");
		Log.i(TAG, "realsubcmd = "+realsubcmd);
		if (realsubcmd.equals("0F")){
			value = 15000;
		}	
		else if (realsubcmd.equals("1E")){
			value = 30000;
		}
		else if (realsubcmd.equals("3C")){
			value = 60000;
		}
		else if (realsubcmd.equals("78")){
			value = 120000;
		}
		else if (realsubcmd.equals("7E")){
			value = 600000;
		}
		else if (realsubcmd.equals("7F")){
			value = 1800000;
		}
		else{         
		    Log.e(TAG,"Wrong setBacklightSetting subcmd value");			 
		    sendToRil_SlateResult(SET_FAIL);
		    return;
		}
		Log.i(TAG, "value = "+value);

		Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, value);	

		// add keypad blacklight : 상위 메뉴 follow이고 실제 적용시간은 반드시 동일한 값을 주어야 한다. 
		if (followScreenTimeout ==1){
			Settings.System.putInt(mContext.getContentResolver(), "keyboard_backlight_off_timeout", value);
		}
			
		
		Log.i(TAG, "Intent is com.android.settings.BACKLIGHTCHANGED");
		Intent intent = new Intent("com.android.settings.BACKLIGHTCHANGED");
		mContext.sendBroadcast(intent);
		sendToRil_SlateResult(SET_SUCCESS);	
	}
	private void getKeypadBacklight(){
		Log.i(TAG, "getKeypadBacklight");
		// The default is 6000 ms when the setting is absent. In follow mode the stored value is a
		// copy of the screen timeout, so the same codes as the screen mapping can appear, for
		// example 60000 gives 0x3C.
		int KeypadSetting = Settings.System.getInt(mContext.getContentResolver(), "keyboard_backlight_off_timeout", 6000);
		Log.i(TAG,"KeypadSetting = "+ KeypadSetting);
		/*
	  <item>3 seconds</item>  3000
	  <item>6 seconds</item>  6000
	  <item>15 seconds</item>  15000
	  <item>30 seconds</item> 30000
	  <item>1 minute</item>  60000
	  <item>2 minutes</item>  120000
	  <item>10 minutes</item> 600000
	  */
	  byte backlight = 0;
		if(KeypadSetting  == 3000){
			backlight = 0x03;
		}
		else if(KeypadSetting  == 6000){
			backlight = 0x06;
		}
		else if(KeypadSetting  == 15000){
			backlight = 0x0F;	
		}
		else if(KeypadSetting  == 30000){
			backlight = 0x1E;
		}
		else if(KeypadSetting  == 60000){
			backlight = 0x3C;
		}
		else if(KeypadSetting  == 120000){
			backlight = 0x78;
		}
		else if(KeypadSetting  == 600000){
			backlight = 0x7E;
		}
		else if(KeypadSetting  == 1800000){
			backlight = 0x7F;
		}


		else
		{
			return;		/* keep original. */
		}
		sendToRil_SlateResult(backlight);
	}
    /**
     * Accepts only "03", "06", "0F" and "7F". For "7F", follow mode is switched on and the current
     * screen timeout is copied; if the screen timeout is 30000, the keypad also gets 30000. A
     * value of 0 is never stored because unmatched codes return before writing.
     */
    private void setKeypadBacklight(){
		int value = 0; // default
   		Log.i(TAG, "setKeypadBacklight");
		Log.i(TAG, "realsubcmd = "+realsubcmd);
		if (realsubcmd.equals("03")){
			value = 3000;
		}
		else if (realsubcmd.equals("06")){
			value = 6000;
		}
		else if (realsubcmd.equals("0F")){
			value = 15000;
		}
		else if (realsubcmd.equals("7F")){
			value = SAME_AS_SCREEN_OFF_TIMEOUT;	// boolean을 구분하기 위함. 
		}
		else{         
		    Log.e(TAG,"Wrong setKeypadBacklight subcmd value");			 
		    sendToRil_SlateResult(SET_FAIL);
		    return;
		}
		Log.i(TAG, "value = "+value);

		if (value == SAME_AS_SCREEN_OFF_TIMEOUT)
		{
			Settings.System.putInt(mContext.getContentResolver(), "keyboard_backlight_is_follow", 1);
			/* FOLLOW SCREENTIME */
			value = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 6000);

		}
		else
		{
			Settings.System.putInt(mContext.getContentResolver(), "keyboard_backlight_is_follow", 0);
		}
		/* KEYBOARD BACKLIGHT TIMEOUT must keep. */
		Settings.System.putInt(mContext.getContentResolver(), "keyboard_backlight_off_timeout", value);	

		
		Log.i(TAG, "Intent is com.android.settings.KEYPADBACKLIGHTCHANGED");
		Intent intent = new Intent("com.android.settings.KEYPADBACKLIGHTCHANGED");
		mContext.sendBroadcast(intent);
		
		sendToRil_SlateResult(SET_SUCCESS);	
	}
	/**
	 * Reads roaming_settings through the phone's context, defaulting to 2. A stored 0 replies 0x01
	 * and 2 replies 0x02. Any other value leaves -1, which the byte cast sends as 0xFF.
	 */
	private void getRoamingMode(){
		int iRoamingMode = -1;
		int RoamingSetting;
		Log.i(TAG, "getRoamingMode");
		mPhone = PhoneFactory.getDefaultPhone();
	    RoamingSetting = Settings.Secure.getInt(mPhone.getContext().getContentResolver(),
                "roaming_settings",
                2);
	    Log.i(TAG,"RoamingMode = "+ RoamingSetting);
		if(RoamingSetting  == 0)
		{
			iRoamingMode = 0x01;		// Home
		}
	    else if(RoamingSetting  == 2)	
	    {
		    iRoamingMode = 0x02;		// Roam
	    }
		sendToRil_SlateResult((byte) iRoamingMode);	
	}

    /**
     * Returns only regex group 1, the kernel release. For "Linux version 2.6.22-omap1 (…) (gcc …)
     * #26 …", the result is "2.6.22-omap1". A non-matching line or an IO error gives
     * "Unavailable".
     */
    private String getFormattedKernelVersion() {
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/version"), 256);
            try {
                String PROC_VERSION_REGEX =
                    "\\w+\\s+" + /* ignore: Linux */
                    "\\w+\\s+" + /* ignore: version */
                    "([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
                    "\\(" + /* ignore: (gcc ..) */
                    "([^\\s@]+(?:@[^\\s.]+)?)[^\\)]*\\)\\s+" + /* group 2: (xxxxxx@xxxxx.constant) */
                    "\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+" + /* ignore: (gcc ...) */
                    "([^\\s]+)\\s+" + /* group 3: #26 */
                    "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
                    "(.+)"; /* group 4: date */
                String kernelVersionString = br.readLine();

                Pattern p = Pattern.compile(PROC_VERSION_REGEX);
                Matcher m = p.matcher(kernelVersionString);

                if (!m.matches()) {
                    Log.e(TAG, "Regex did not match on /proc/version: " + kernelVersionString);
                    return "Unavailable";
                } else if (m.groupCount() < 4) {
                    Log.e(TAG, "Regex match on /proc/version only returned " + m.groupCount()
                            + " groups");
                    return "Unavailable";
                } else {
                    return m.group(1);
                }
            } finally {
                br.close();
            }
            
        } catch (IOException e) {
            Log.e(TAG,
                "IO Exception when getting kernel version for Device Info screen",
                e);

            return "Unavailable";
        }        
    }

	private void extendedVersionInfo(){
		String result = "";
        String buildText = Build.VERSION.RELEASE;
        String Display = Build.DISPLAY;
        String Model = Build.MODEL;
        String BasebandVer = SystemProperties.get("gsm.version.baseband", "Unknown");
        String KernelVer = getFormattedKernelVersion();
		String HW_Ver =	 SystemProperties.get("ril.hw_ver");
		String HW_Ver_result = "Unknown";
	     // The hardware version keeps characters 2 through 9 only when the property is at least 10
	     // characters long; otherwise the field reads "Unknown".
	     if(HW_Ver.length() >= 10)
		 {
			 HW_Ver_result = HW_Ver.substring( 2, 10);			// index 2 부터 10 이전 까지.
		 }
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(buf);
		byte[] resultBytes = null;
		try{
			// The payload is six comma-separated fields encoded as US-ASCII, so each character is
			// one byte and the length counts bytes.
			result = Model + ", " + buildText + ", " + BasebandVer + ", " + KernelVer +", " + Display + ", " + HW_Ver_result;
			resultBytes =  result.getBytes("US-ASCII");
		} catch(UnsupportedEncodingException e)
		{
			Log.e(TAG,"extendedVersionInfo"+e);
		}	
		Log.i(TAG,"extendedVersionInfo = "+result );

/* lengh length 시작~ 끝 까지 문자길이 갯수가 아닌,  바이트 길인 array  */
	    int length = 0x04;		/* OEM function ID + OEM factory ID + length + test code */
		length += 0x03;			/* 0x0D + 0x0A+ 0x00 */
	    length += resultBytes.length;
	try {
		 
		outputStream.writeByte(OEM_FUNCTION_ID_FACTORY);	// 0x11 factory test oem. OEM Function ID		
		outputStream.writeByte(OEM_FACTORY_SLATE_TEST);	// 0x17 OEM Factroy Slate oem. OEM Factroy ID
		outputStream.writeByte(length);	                        // length
        outputStream.writeByte(testCode);	                // 0x02 결과값의 Extended Version Info
		// array byte
		for(int nCount = 0; nCount < resultBytes.length; nCount++) {
			outputStream.writeByte(resultBytes[nCount]);
			Log.i(TAG, "bytes[i] = " + resultBytes[nCount]);
		}
		outputStream.writeByte(0x0D); // line feed
		outputStream.writeByte(0x0A); // cursor moving to first line.
		outputStream.writeByte(0x00); // null value for line feed.
		} catch(IOException e) {
			Log.e(TAG,"IOException in sendToRil_SlateResult !!!");
			}
	    mPhone = PhoneFactory.getDefaultPhone();
		mPhone.invokeOemRilRequestRaw(buf.toByteArray(), null);
	}
	
	/**
	 * If the adapter is already on, the scan mode is applied and success is reported at once.
	 * Otherwise enable() is called and the reply waits for the STATE_ON broadcast handled in
	 * onReceive.
	 */
	private void setBluetoothActivation() {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Log.i(TAG, "setBluetoothDeactivation() State: " + adapter.getState());
		if (adapter.getState() == BluetoothAdapter.STATE_ON) {
			setBluetoothVisible();
			BluetoothResult(SET_SUCCESS);
		}
		else
			adapter.enable();
	}

	/**
	 * Only a fully on adapter is disabled, with the reply waiting for STATE_OFF. Any other state,
	 * including turning on or off, reports success immediately.
	 */
	private void setBluetoothDeactivation() {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Log.i(TAG, "setBluetoothDeactivation() State: " + adapter.getState());
		if (adapter.getState() == BluetoothAdapter.STATE_ON)
			adapter.disable();
		else{
			BluetoothResult(SET_SUCCESS);
		}
	}
	
	/**
	 * Visible mode broadcasts a Bluetooth test-mode action instead of setting the scan mode here;
	 * otherwise the adapter becomes connectable but not discoverable.
	 */
	private void setBluetoothVisible() {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Log.i(TAG, "etBluetoothVisible() mFlagBTVisibleMode: " + mFlagBTVisibleMode);
		if(mFlagBTVisibleMode) {
			Intent intent = new Intent("android.test.bluetooth.intent.action.HOSTREQ_BTSLATETESTMODE");
			mContext.sendBroadcast(intent);			
		}
		else
			adapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
	}

	/**
	 * Any state other than STATE_OFF counts as on, including transitions: discoverable gives 3 and
	 * anything else gives 1. The reply goes through BluetoothResult, so if a set request is
	 * pending, this call completes it.
	 */
	private void getBluetoothStatus() {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		int result = 0;
		if (adapter.getState() == BluetoothAdapter.STATE_OFF){
			Log.i(TAG, "getBluetoothStatus() status: " + "BluetoothAdapter.STATE_OFF");
			result = 0;
		}
		else{
			if (adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
				result = 3;
			}
			else {
				result = 1;
			}
			Log.i(TAG, "getBluetoothStatus() status: " + "BluetoothAdapter.STATE_ON ScanMode: " + adapter.getScanMode());
		}
		
		BluetoothResult(result);
	}
	
	/**
	 * All Bluetooth replies pass through here. While a set request is pending, testCode is reset
	 * to SET_BLUETOOTH_STATUS, because the state-change broadcast arrives in a separate onReceive
	 * call that parsed no command. Clearing both flags makes later state changes and the timer
	 * finish ignored.
	 */
	private void BluetoothResult(int result) {
		Log.i(TAG, "BluetoothResult : " + result );
		if (mFlagBTTestModeService){
			testCode = SET_BLUETOOTH_STATUS;
		}
		if(counter!=null){
			counter.cancel();
		}
		mFlagBTVisibleMode = false;
		mFlagBTTestModeService = false;
		sendToRil_SlateResult((byte)result);
	}

    
	/**
	 * Replies with the requested screen id itself as the result byte.
	 */
	private void getScreenCapture(Context context, byte screenId) {
	
		sendToRil_SlateResult(screenId);
	}

	
	/**
	 * The labels use the same ids that getUIScreenID reports. Unknown ids get an empty label,
	 * which still produces an 8-byte frame.
	 */
	private void getDisplayText(Context context, byte screenId) {
		String result = "";

			switch(screenId){
				case 0x01:
					result = "Home Screen"; 
                	break; 
				case 0x02:
					result = "Settings Menu Screen"; 
                	break; 
				case 0x03:
					result = "Dialer Screen"; 
                	break; 
				case 0x04	:
					result = "Browser Screen"; 
                	break; 
				case 0x06	:
					result = "Phone Info Screen"; 
                	break; 
				case 0x08	:
					result = "Send Message Screen"; 
                	break; 
				default:
					result = ""; 
                	break; 					
		}
		sendToRil_UIScreenTextResults(screenId, result);
	}

	
	/**
	 * Looks at the top activity of the most recent task and maps known package and class pairs to
	 * screen ids. Anything unrecognised, including other screens in a known package, reports 0.
	 */
	private void getUIScreenID(Context context) {
		String packageName;
	    String className;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);	
		packageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
		className = am.getRunningTasks(1).get(0).topActivity.getClassName();

	    if (packageName.equals("com.android.launcher")) {
	    	sendToRil_UIScreenIDResults((byte)0x01);
	    } else if (packageName.equals("com.android.settings") ) {
	    	if (className.equals("com.android.settings.Settings")) {
	    		sendToRil_UIScreenIDResults((byte)0x02);
	    	} else if(className.equals("com.android.settings.DeviceInfoSettings")) { 		
	    		sendToRil_UIScreenIDResults((byte)0x06);
	    	} else {
	    		sendToRil_UIScreenIDResults((byte)0x0);
	    	}
	    } else if(packageName.equals("com.android.contacts")) { 
	    	if(className.equals("com.android.contacts.DialtactsActivity") ||  className.equals("com.android.contacts.ContactsLaunchActivity")) { 
	       		sendToRil_UIScreenIDResults((byte)0x03);
			} else {
				sendToRil_UIScreenIDResults((byte)0x0);
			}
	    } else if (packageName.equals("com.android.browser")) { 
	    	sendToRil_UIScreenIDResults((byte)0x04);
	    } else if (packageName.equals("com.android.mms")) {
	    	if (className.equals("com.android.mms.ui.ComposeMessageActivity")) { 
	    		sendToRil_UIScreenIDResults((byte)0x08);
	    	} else {
	    		sendToRil_UIScreenIDResults((byte)0x0);
	    	}	
	    }  else {
	    	sendToRil_UIScreenIDResults((byte)0x0);
	    }
	}
	
	/**
	 * The order matters. Auto rotation is switched on and SKIP_ROTATE_CHECK is broadcast before
	 * freezeRotation, and then ACCELEROMETER_ROTATION is set to 0 to hold the frozen rotation. A
	 * RemoteException from the window manager is ignored and the sequence continues.
	 */
	private void RunScreenOrientationLock(int Rotation) {
		Log.v(TAG, "unlock screen");
		Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);

		IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));

		Log.v(TAG, "Intent is com.android.windowmanager.SKIP_ROTATE_CHECK");
		Intent intent = new Intent("com.android.windowmanager.SKIP_ROTATE_CHECK");
		intent.putExtra("DATA", "SKIP_ROTATE_CHECK");
		mContext.sendBroadcast(intent); 
		try {
			Log.v(TAG, "setRotation:"+Rotation);
			wm.freezeRotation(Rotation, TAG); // Rotation value: 0 - 0 , 1 - 90, 2 - 180, 3 - 270
		} catch (RemoteException exc) {
		}
		Log.v(TAG, "Lock the screen");
		Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
	}

	private void setScreenOrientationLock(){
		Log.i(TAG, "setScreenOrientationLock() subcommand: " + subcommand);
		// Arguments 1 to 4 map to rotations 0, 90, 180 and 270 degrees; for example, 2 locks at
		// ROTATION_90, while 0 only re-enables auto rotation. For 0 to 4, success is sent one
		// second later by mSendDelayedResultHandler, and other values fail immediately.
		switch(subcommand){
			case 0x0:
				Log.v(TAG, "unlock screen");
				Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
			break;
			case 0x01:
				RunScreenOrientationLock(Surface.ROTATION_0);
			break;
			case 0x02:
				RunScreenOrientationLock(Surface.ROTATION_90);
			break;				
			case 0x03:
				RunScreenOrientationLock(Surface.ROTATION_180);
			break;				
			case 0x04:
				RunScreenOrientationLock(Surface.ROTATION_270);
			break;				
			default:        
			Log.e(TAG,"Wrong setScreenOrientationLock value");			 
			sendToRil_SlateResult(SET_FAIL);
			return;
		}
		
		// ori 에 따라서 바뀌는 시간이 있으므로, 아래와 같이 지연을 주어서 결과를 알려주자~
		mSendDelayedResultHandler.sendEmptyMessageDelayed(0, 1000);
	}
	

	/**
	 * Frame layout: the two header bytes, the length, testCode, screenId, the label bytes, then
	 * 0x0D 0x0A 0x00. "Home Screen" has 11 characters, giving a length of 19. count is a character
	 * count, which equals the byte count only because the labels are ASCII.
	 */
	private void sendToRil_UIScreenTextResults(byte screenId, String result) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(buf);
		Log.i(TAG, "sendToRil_UIScreenIDResults  result = "+ screenId);
		int count = result.length();

		byte[] buffer = result.getBytes();

		try {
			outputStream.writeByte(OEM_FUNCTION_ID_FACTORY);	// 0x11 factory test oem. OEM Function ID		
			outputStream.writeByte(OEM_FACTORY_SLATE_TEST);	// 0x17 OEM Factroy Slate oem. OEM Factroy ID
			if (count==0) {
				outputStream.writeByte(8); 
			}else {
				outputStream.writeByte(count+8); 
			}			                                  // length
           outputStream.writeByte(testCode);	  // 0x03
           outputStream.writeByte(screenId);             //  UI screenId (Home Screen=0x01, Settings Menu = 0x02, Dialer = 0x03, Browser = 0x04,  Phone Info Screen = 0x06, Send Msg = 0x08 )
			if (count!=0) {
				for (int i=0; i < count; i++) {
					outputStream.writeByte(buffer[i]);
				}
			}

			outputStream.writeByte(0x0D); // line feed
			outputStream.writeByte(0x0A); // cursor moving to first line.
			outputStream.writeByte(0x00); // null value for line feed.
		} catch (IOException e) {
			Log.e(TAG,"IOException in sendToRil_SlateResult !!!");
		}
		mPhone = PhoneFactory.getDefaultPhone();
		mPhone.invokeOemRilRequestRaw(buf.toByteArray(), null);
	}

	/**
	 * A fixed 6-byte frame: the header, the length 6, testCode, a constant 0x00, then the screen
	 * id.
	 */
	private void sendToRil_UIScreenIDResults(byte result) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(buf);
		Log.i(TAG, "sendToRil_UIScreenIDResults  result = "+ result);

		try {
			outputStream.writeByte(OEM_FUNCTION_ID_FACTORY);	// 0x11 factory test oem. OEM Function ID		
			outputStream.writeByte(OEM_FACTORY_SLATE_TEST);	// 0x17 OEM Factroy Slate oem. OEM Factroy ID
			outputStream.writeByte(6);                                  // length
           outputStream.writeByte(testCode);	               // 0x33 결과값 UI Screen ID
           outputStream.writeByte(0x00);                                  // 고정값 0x00
           outputStream.writeByte(result);                                     //  UI screenId (Home Screen=0x01, Settings Menu = 0x02, Dialer = 0x03, Browser = 0x04,  Phone Info Screen = 0x06, Send Msg = 0x08 )
		} catch (IOException e) {
			Log.e(TAG,"IOException in sendToRil_SlateResult !!!");
		}
		mPhone = PhoneFactory.getDefaultPhone();
		mPhone.invokeOemRilRequestRaw(buf.toByteArray(), null);
	}

	/**
	 * The common 5-byte reply, where the length counts the whole frame. For example,
	 * GET_WIFI_STATUS with Wi-Fi on sends 11 17 05 35 01.
	 */
	private void sendToRil_SlateResult(byte result) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(buf);
		Log.i(TAG, "sendToRil_SlateResult   result = "+ result);
		try {
			 
				outputStream.writeByte(OEM_FUNCTION_ID_FACTORY);	// 0x11 factory test oem. OEM Function ID		
				outputStream.writeByte(OEM_FACTORY_SLATE_TEST);	// 0x17 OEM Factroy Slate oem. OEM Factroy ID
				outputStream.writeByte(5);                                  // length
	            outputStream.writeByte(testCode);	                // test code
	            outputStream.writeByte(result);

			} catch(IOException e) {
			Log.e(TAG,"IOException in sendToRil_SlateResult !!!");
			}
	    mPhone = PhoneFactory.getDefaultPhone();
		mPhone.invokeOemRilRequestRaw(buf.toByteArray(), null);
	} 
	/**
	 * Countdown for the current Bluetooth set request; BluetoothResult cancels it when a result is
	 * sent.
	 */
	private CheckCount counter = null;
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * builds the receiver. After the one-second delay it re-sends the rotate-check action with
	 * DATA "RESTORE_ROTATE_CHECK", undoing the SKIP sent in RunScreenOrientationLock, and then
	 * reports success.
	 */
	private Handler mSendDelayedResultHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		Log.e(TAG, "mSendDelayedResultHandler, Success after 1 sec.");

		Log.v(TAG, "Intent is com.android.windowmanager.RESTORE_ROTATE_CHECK");
		Intent intent = new Intent("com.android.windowmanager.SKIP_ROTATE_CHECK");
		intent.putExtra("DATA", "RESTORE_ROTATE_CHECK");
		mContext.sendBroadcast(intent);

		sendToRil_SlateResult(SET_SUCCESS);
		}
	};

	/**
	 * Bounds how long a Bluetooth set request can wait for an adapter state change; onTick only
	 * logs the seconds left.
	 */
	public class CheckCount extends CountDownTimer{
		public CheckCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
	    }
	
	   //카운트가 종료되었을때 수행되는 메소드 
	   @Override 
	   public void onFinish() {
		   Log.i(TAG, "--->8 Sec Time Finished--- ");
		   // A reply already sent by BluetoothResult clears the flag, so the timeout never adds a
		   // second reply.
		   if (mFlagBTTestModeService) {
			   BluetoothResult(SET_FAIL);
		   }
	   }
	
	   //카운트가 진행되는 중간에 수행되는 메소드 
	   @Override 
	   public void onTick(long millisUntilFinished) {
		   Log.i(TAG, "--->Left: " + (millisUntilFinished / 1000));
	   }
	}
}
