/*
 * ActionScript-callable function that asks the Alipay SDK, on a background thread, whether an
 * account exists. It posts the boolean to ListenPurchase's handler, which dispatches it as a
 * CheckReturn status event. It needs ListenPurchase._context to be set beforehand; otherwise it
 * only reports "_context is null".
 */
package com.talneza.alipayiap.func;

import android.os.Message;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alipay.sdk.app.PayTask;

public class CheckUser implements FREFunction {

	private String TAG = "CheckUser";
	
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {		
		FREObject to = null;
		try {
			if(ListenPurchase._context != null){			
				Runnable checkRunnable = new Runnable() {
					@Override
					public void run() {
						// Stays false if the check does not run, so the handler still receives a
						// boolean to report.
						boolean check = false;
						ListenPurchase._context.dispatchStatusEventAsync(TAG, "Start....");
			
						PayTask payTask = new PayTask(ListenPurchase._context.getActivity());
						if(payTask != null){
							ListenPurchase._context.dispatchStatusEventAsync(TAG, "getVersion:" + payTask.getVersion());
							check = payTask.checkAccountIfExist();														
						}	

						Message msg = new Message(); 
						msg.what = ListenPurchase.SDK_CHECK_FLAG; 
						msg.obj = check; 
						// The result goes to the handler rather than being dispatched here, so the
						// CheckReturn event is sent from the handler's looper thread.
						ListenPurchase.mHandler.sendMessage(msg);	
						ListenPurchase._context.dispatchStatusEventAsync(TAG, "End....");				
					}
				};			
				// 必须异步调用
				Thread checkThread = new Thread(checkRunnable);
				checkThread.start();			      
			}
			else{
				sendMsgBacktoAS("_context is null");
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Always null; the answer arrives later as an event, not as the return value.
		return to;
	}

	
	/**
	 * Logs the text, and also dispatches it under the CheckUser tag when a context is available.
	 */
	private void sendMsgBacktoAS(String msg){
		Log.d(TAG, msg);
		if(ListenPurchase._context != null){
			ListenPurchase._context.dispatchStatusEventAsync(TAG, msg);
		}
	}
}
