/*
 * Stops location updates by finding the cached InitLocationManager through the context's function
 * map and calling its release method. It does nothing if no such function is registered, and
 * always returns null.
 */
package com.talneza.locationane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Map;

//释放LocationManager

public class ReleaseLocationManager implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] arg1) {		
		Map<String, FREFunction> fs =  freContext.getFunctions();
		// The key matches AneContext.FUNC_INIT_LOCATION_MANAGER, and the cached map returns the
		// instance that started updates.
		FREFunction ff = fs.get("InitLocationManager");
		if(ff != null){
			InitLocationManager lm = (InitLocationManager)ff;
			lm.releaseLocationManager();
		}
		return null;
	}
}
