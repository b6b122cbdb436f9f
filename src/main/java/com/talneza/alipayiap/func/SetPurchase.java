/*
 * Builds an order string from four ActionScript arguments plus the static partner, seller and
 * notify values, and signs it with the RSA private key through SignUtils. It then runs the Alipay
 * PayTask on a new thread. The raw pay result is posted to ListenPurchase's handler as
 * SDK_PAY_FLAG, where it becomes a success, unusual or failed event. ListenPurchase._context must
 * be set first.
 */
package com.talneza.alipayiap.func;

import android.annotation.SuppressLint;
import android.os.Message;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alipay.sdk.app.PayTask;
import com.talneza.alipayiap.IAPContext;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class SetPurchase implements FREFunction {
	
	private String TAG = "SetPurchase";
	
	/**
	 * Kept as a field so the worker Runnable can read it after call has returned.
	 */
	public String _payInfo;

	@SuppressLint("NewApi")
	@Override
	public FREObject call(FREContext con, FREObject[] args) {
		FREObject to = null;
		try {

			// Argument order is subject, body, price, trade number; with fewer than four arguments
			// the exception is caught below, and the call returns null with no event.
			String subject = args[0].getAsString();
			String body = args[1].getAsString();
			String price = args[2].getAsString();
			String out_trade_no = args[3].getAsString();

			String info = getOrderInfo(subject, body, price,out_trade_no);
			String sign = sign(info);
			
			// Only the signature is URL-encoded; the signed order text is appended raw.
			sign = URLEncoder.encode(sign, "UTF-8");
			
			// Resulting shape is info&sign="…"&sign_type="RSA"; the sign_type pair is added after
			// signing, so the signature does not cover it.
			_payInfo = info + "&sign=\"" + sign + "\"&" + getSignType();				
								
			if(ListenPurchase._context != null){			
				Runnable checkRunnable = new Runnable() {
					@Override
					public void run() {
						// Stays "false" if pay is not called, and the handler then classifies that
						// string like any other result.
						String retrun = "false";
						ListenPurchase._context.dispatchStatusEventAsync(TAG, "Start....");
						ListenPurchase._context.dispatchStatusEventAsync(TAG, "Info:" + _payInfo.toString());
						PayTask payTask = new PayTask(ListenPurchase._context.getActivity());
						
						if(payTask != null){
							retrun = payTask.pay(_payInfo);
						}
						
						Message msg = new Message(); 
						msg.what = ListenPurchase.SDK_PAY_FLAG; 
						msg.obj = retrun; 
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
		return to;
	}	

	/**
	 * Each value is wrapped in double quotes and joined with &. Example: subject "A", price "0.01"
	 * and trade "123" give …&out_trade_no="123"&subject="A"&body="…"&total_fee="0.01"…, followed
	 * by the fixed service, payment_type, charset and it_b_pay fields.
	 */
	public String getOrderInfo(String subject, String body, String price,String out_trade_no) {

		String orderInfo = "partner=" + "\"" + IAPContext.PARTNER + "\"";

		orderInfo += "&seller_id=" + "\"" + IAPContext.SELLER + "\"";

		orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";

		orderInfo += "&subject=" + "\"" + subject + "\"";

		orderInfo += "&body=" + "\"" + body + "\"";

		orderInfo += "&total_fee=" + "\"" + price + "\"";

		orderInfo += "&notify_url=" + "\"" + IAPContext.NOTIFY_URL + "\"";

		orderInfo += "&service=\"mobile.securitypay.pay\"";

		orderInfo += "&payment_type=\"1\"";

		orderInfo += "&_input_charset=\"utf-8\"";

		orderInfo += "&it_b_pay=\"30m\"";

		return orderInfo;

	}

	/**
	 * Ten date digits (MMddHHmmss) followed by a random int, cut to 15 characters; for example
	 * "0312153045" plus "987654321" gives "031215304598765".
	 */
	public String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	public String sign(String content) {
		// Signs with the static private key from IAPContext, so that key must be set before any
		// purchase.
		return SignUtils.sign(content, IAPContext.RSA_PRIVATE );
	}
	

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	
	
	
	private void sendMsgBacktoAS(String msg){
		Log.d(TAG, msg);
		if(ListenPurchase._context != null){
			ListenPurchase._context.dispatchStatusEventAsync(TAG, msg);
		}
	}
}
