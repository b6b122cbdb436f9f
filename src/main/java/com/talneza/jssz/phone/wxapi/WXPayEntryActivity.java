package com.talneza.jssz.phone.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.cocos2dx.javascript.jsbridge.methods.SendWXPayRequestMethod;

/**
 * WeChat delivers pay results here; the errCode (0 paid, -1 error, -2 cancelled) goes to JS.
 * Handing the intent to the shared API is as in WXEntryActivity.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Answers that are not payments keep WXEntryActivity's handling.
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            super.onResp(resp);
            return;
        }
        SendWXPayRequestMethod.invokeJSStatic(String.valueOf(resp.errCode));
        // Nothing is shown here: the activity closes as soon as JS has the code.
        finish();
    }
}
