/*
 * Stand-in for Alipay's PayTask, a billing service that is not rebuilt here: the real SDK hands
 * the order to the Alipay app or its web page and waits for a person to pay. This one never
 * takes a payment: it answers unpaid (resultStatus 6001, cancelled by the user), or 4000 for an
 * order that carries no sign.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * showLoading is ignored here, unlike the SDK, which shows a loading view.
     */
    public String pay(String orderInfo, boolean showLoading) {
        if (orderInfo == null || !orderInfo.contains("&sign=\"")) {
            return "resultStatus={4000};memo={订单参数错误};result={}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
