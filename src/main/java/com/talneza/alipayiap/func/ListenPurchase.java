/*
 * Relay between the payment worker threads and ActionScript. Workers post Messages to the static
 * handler, which maps each flag to a status event on the stored context. setExtensionContext must
 * run before purchases or checks, because both functions and the handler read _context.
 */
package com.talneza.alipayiap.func;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.adobe.fre.FREContext;
import com.talneza.alipayiap.IAPContext;

public class ListenPurchase {
	
	public static final int SDK_PAY_FLAG = 1;
	public static final int SDK_CHECK_FLAG = 2;
	public static final int INIT_PAY_FLAG = 3;
	public static FREContext _context = null;
		
	public static void setExtensionContext(FREContext _con)
	{
		_context = _con;
	}
		
	
	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class, and
	 * handleMessage runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public static Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			// Messages that arrive before a context is set are dropped without any event.
			if(_context != null){
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					
					// Status "9000" dispatches setPurchaseSucceed, "8000" dispatches
					// setPurchaseUnusual, and any other status dispatches setPurchaseFailed; all
					// three send the full raw result string as the payload.
					if (TextUtils.equals(resultStatus, "9000")) {
						_context.dispatchStatusEventAsync(IAPContext.SET_PURCHASE_SUCCEED, msg.obj.toString());							
					} else {
						if (TextUtils.equals(resultStatus, "8000")) {
							_context.dispatchStatusEventAsync(IAPContext.SET_PURCHASE_UNUSUAL, msg.obj.toString());							
						} else {
							_context.dispatchStatusEventAsync(IAPContext.SET_PURCHASE_FAILED, msg.obj.toString());							
						}
					}
				}
					break;
					
				case SDK_CHECK_FLAG: {					
					// The payload is the boolean from CheckUser converted to "true" or "false".
					_context.dispatchStatusEventAsync(IAPContext.CHECK_RETURN,  msg.obj.toString());				
				}
					break;
					
				// Dispatches initPurchaseSucceed with the message object's string form.
				case INIT_PAY_FLAG:
					_context.dispatchStatusEventAsync(IAPContext.INIT_PURCHASE_SUCCEED, msg.obj.toString());
					break;
				default:
					break;
				}
			}		
		};
	};
}
