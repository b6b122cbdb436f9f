/*
 * Callback reporting whether initialization succeeded, with an accompanying message.
 */
package com.talneza.jssz.phone.xiaomi;

public interface OnInitListener
{
    void onInit(boolean success, String msg);
}
