/*
 * Builds a device identifier from the Android ID, the device ID and the SIM serial and returns it
 * as a UUID string. Each reading goes through a helper that turns any exception into an empty
 * string.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

// 根据 ANDROID_ID、设备号和 SIM 序列号生成 UUID
public class GetOldUUIDMethod extends BridgeMethod {

	String tmDevice = "", tmSerial = "", tmPhone = "", androidId = "",tmUUID = "";
	@Override
	public String call(Context context, String method, String param1, String param2) {
		if (context == null) return "";
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with "" turns a null reading into the text "null", which is then hashed
		// like any other value.
		tmDevice = "" + getDeviceId(tm);
		tmSerial = "" + getSimSerialNumber(tm);
		tmPhone = "" + getLine1Number(tm);
		androidId = "" + getAndroidId(context);
		// The Android ID hash forms the high half. The low half puts the device ID hash in the
		// upper 32 bits and ORs in the serial hash, which is widened with sign extension and so
		// sets all upper bits when negative.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		tmUUID = deviceUuid.toString();
		return tmUUID;
	}

	private String getDeviceId(TelephonyManager tm){
		String target = "";
		try {
			target = tm.getDeviceId();
		}catch (Exception ex){
		}
		return target;
	}

	private String getSimSerialNumber(TelephonyManager tm){
		String target = "";
		try {
			target = tm.getSimSerialNumber();
		}catch (Exception ex){

		}
		return target;
	}

	private String getLine1Number(TelephonyManager tm){
		String target = "";
		try {
			target = tm.getLine1Number();
		}catch (Exception ex){

		}
		return target;
	}

	private String getAndroidId(Context context){
		String target = "";
		try {
			target=Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}catch (Exception ex){

		}
		return target;
	}
}
