package com.talneza.jssz.phone.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.javascript.jsbridge.methods.SendWXPayRequestMethod;
import org.cocos2dx.javascript.util.LogUtil;
import org.cocos2dx.javascript.util.WxApiUtil;

/**
 * WeChat delivers pay results here; the errCode (0 paid, -1 error, -2 cancelled) goes to JS.
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WxApiUtil.getInstance().getWxApi() != null) {
            WxApiUtil.getInstance().getWxApi().handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (WxApiUtil.getInstance().getWxApi() != null) {
            WxApiUtil.getInstance().getWxApi().handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtil.i("WXPayEntryActivity->onReq: " + req.transaction);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            SendWXPayRequestMethod.invokeJSStatic(String.valueOf(resp.errCode));
        }
        finish();
    }
}
