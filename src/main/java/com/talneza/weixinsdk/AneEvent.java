/*
 * Status event names, with one success name and one failure name each for login, pay and share.
 */
package com.talneza.weixinsdk;

public class AneEvent {
    public static final String WX_LOGIN_FAILE = "wx_sdk_login_faile";
    public static final String WX_LOGIN_SUCCESS = "wx_sdk_login_success";
    public static final String WX_PAY_SUCCESS = "wx_sdk_pay_success";
    public static final String WX_PAY_FAILE = "wx_sdk_pay_faile";
    public static final String WX_SHARE_SUCCESS = "wx_sdk_share_success";
    public static final String WX_SHARE_FAILE = "wx_sdk_share_faile";
}
