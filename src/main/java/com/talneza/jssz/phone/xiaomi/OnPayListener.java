/*
 * Callback reporting whether a payment succeeded, along with a message.
 */
package com.talneza.jssz.phone.xiaomi;

public interface OnPayListener
{
    void onPay(boolean success, String msg);
}
