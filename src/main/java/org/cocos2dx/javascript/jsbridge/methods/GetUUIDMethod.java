/*
 * Builds a device identifier as a UUID string, preferring telephony data and falling back to Build
 * fields when no usable device ID is read. It also computes an older-style UUID from the Android
 * ID, the device ID and the SIM serial, which is stored in tmUUID but not returned.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

// 根据设备号、SIM 序列号或 Build 信息生成 UUID
	public class GetUUIDMethod extends BridgeMethod {

	String tmDevice = "", tmSerial = "", tmPhoneNumber = "", tmAndroidId = "",tmUUID = "",tmUUID_new = "";
		String Build_SERIAL = "",Build_MODEL = "",Build_BRAND = "",Build_PRODUCT = "";
		@Override
		public String call(Context context, String method, String param1, String param2) {
			if (context == null) return "";
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Each helper swallows any exception, and a null reading becomes the text "null" here.
			tmDevice = "" + getDeviceId(tm);
			tmSerial = "" + getSimSerialNumber(tm);
			tmPhoneNumber = "" + getLine1Number(tm);
			tmAndroidId = "" + getAndroidId(context);

			Build_SERIAL = Build.SERIAL;
			Build_MODEL = Build.MODEL;
			Build_BRAND = Build.BRAND;
			Build_PRODUCT = Build.PRODUCT;

			String combinedName = Build_BRAND+Build_MODEL;
			UUID deviceUuid = new UUID(tmAndroidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			tmUUID = deviceUuid.toString();
			UUID deviceUuid_new;
			// A null device ID becomes "null", which is four characters, so it takes the Build
			// branch just like an empty one; a 15-digit ID takes the telephony branch.
			if(tmDevice.length() > 4) {
				// Only the upper 32 bits of the low half carry the serial hash; the lower 32 bits
				// are always zero.
				deviceUuid_new = new UUID(tmDevice.hashCode(), ((long) tmSerial.hashCode() << 32));
			}else{
				deviceUuid_new = new UUID(Build_SERIAL.hashCode(), ((long) combinedName.hashCode() << 32));
			}

			tmUUID_new = deviceUuid_new.toString();
			return tmUUID_new;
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
				target= Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}catch (Exception ex){

			}
			return target;
		}
	}
