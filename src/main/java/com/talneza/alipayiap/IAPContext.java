/*
 * Adobe AIR native-extension context for Alipay payments. getFunctions maps the names "init",
 * "purchase" and "checkuser" to function objects that ActionScript calls by name. The event-name
 * constants are the codes sent back to ActionScript as status events. The static strings hold the
 * partner, seller, key and notify values that are read when orders are built and signed.
 */
package com.talneza.alipayiap;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.talneza.alipayiap.func.CheckUser;
import com.talneza.alipayiap.func.SetPurchase;
import com.talneza.alipayiap.func.initPurchase;

import java.util.HashMap;
import java.util.Map;

public class IAPContext extends FREContext {
	
	//  注册function回调事件
	public static final String INIT_PURCHASE_SUCCEED = "initPurchaseSucceed";
	public static final String INIT_PURCHASE_FAILED = "initPurchaseFailed";
	public static final String SET_PURCHASE_FAILED = "setPurchaseFailed";
	public static final String SET_PURCHASE_SUCCEED = "setPurchaseSucceed";
	public static final String SET_PURCHASE_UNUSUAL = "setPurchaseUnusual";
	public static final String CHECK_RETURN = "CheckReturn";
	
	/**
	 * Static, so every context instance shares one set; SetPurchase.getOrderInfo reads PARTNER,
	 * SELLER and NOTIFY_URL, and SetPurchase.sign reads RSA_PRIVATE.
	 */
	public static String PARTNER;
	public static String SELLER;
	public static String RSA_PRIVATE;
	public static String RSA_PUBLIC;
	public static String NOTIFY_URL;
	

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map and new function objects are built on every call, so no function instance is
		// reused between calls to getFunctions.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();	
		functions.put("init", new initPurchase());
		functions.put("purchase", new SetPurchase());
		functions.put("checkuser", new CheckUser());
		
		return functions;
	}

}
