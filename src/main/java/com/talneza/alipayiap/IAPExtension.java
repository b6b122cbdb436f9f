/*
 * Entry point the AIR runtime uses to create the payment context; each createContext call returns
 * a fresh IAPContext.
 */
package com.talneza.alipayiap;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class IAPExtension implements FREExtension {

	public static FREContext context;

	@Override
	public FREContext createContext(String arg0) {
		return new IAPContext();
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void initialize() {
		
	}

}
