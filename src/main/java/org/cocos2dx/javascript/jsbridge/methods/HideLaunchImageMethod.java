/*
 * Hides the launch image through the static AppActivity context, doing nothing when that context
 * is null, and returns the first parameter unchanged.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import org.cocos2dx.javascript.AppActivity;

public class HideLaunchImageMethod extends BridgeMethod {
	
	public static String METHOD = "hideLaunchImage";

	public String call(Context context, String method, String param1, String param2) {
		super.call(context, method, param1, param2);
		AppActivity activity = (AppActivity) AppActivity.sContext;
		if (activity != null) {
			activity.hideLaunchImage();
		}
		return param1;
	}
	
}
