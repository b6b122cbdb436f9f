/*
 * Callback reporting whether login succeeded, together with a descriptive message.
 */
package com.talneza.jssz.phone.xiaomi;

public interface OnLoginListener
{
    void onLogin(boolean success, String msg);
}
