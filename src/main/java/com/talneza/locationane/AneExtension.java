/*
 * Entry point that creates the location context and keeps it in a static field;
 * InitLocationManager dispatches its location events through that field, and dispose clears it.
 */
package com.talneza.locationane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AneExtension implements FREExtension {
	
	public static FREContext context;
	
	@Override
	public FREContext createContext(String arg0) {
		// Each call replaces the stored context with the newest one.
		context = new AneContext();
		return context;
	}

	@Override
	public void dispose() {
		if(null != context){
			context = null;
		}
	}

	@Override
	public void initialize() {
	}

}
