/*
 * Starts WeChat login when called from the AIR side: shows a toast if WeChat is missing, and
 * otherwise sends an authorization request; it returns null either way.
 */
package com.talneza.weixinsdk;

import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class FunWxLogin implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // Must come before the mWxApi reads below, which would fail on null before the first init.
        WxConstants.initWxApi(context.getActivity());
        if (!WxConstants.mWxApi.isWXAppInstalled()) {
            Toast.makeText(context.getActivity(), "请先安装微信APP", Toast.LENGTH_LONG).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "talneza_jssz_login";
            WxConstants.mWxApi.sendReq(req);
        }
        return null;
    }
}
