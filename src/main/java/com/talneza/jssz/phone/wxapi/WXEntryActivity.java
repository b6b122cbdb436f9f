/*
 * Receives WeChat's callback intents through the API object held by WxApiUtil and passes each
 * result back to the JavaScript layer. Login results go to SendWXAuthRequestMethod as a JSON
 * string. Share results go to a JavaScriptBridge callback that is picked by the transaction
 * prefix. The activity finishes after each request or response it handles, and at once if no API
 * object is available.
 */
package com.talneza.jssz.phone.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.cocos2dx.javascript.jsbridge.methods.SendWXAuthRequestMethod;
import org.cocos2dx.javascript.util.LogUtil;
import org.cocos2dx.javascript.util.WxApiUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent dispatches to onReq or onResp below. With no API object there is nothing to
        // handle, so the screen closes.
        if (WxApiUtil.getInstance().getWxApi() != null) {
            WxApiUtil.getInstance().getWxApi().handleIntent(getIntent(), this);
        } else {
              finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest one.
        setIntent(intent);
        if (WxApiUtil.getInstance().getWxApi() != null) {
            WxApiUtil.getInstance().getWxApi().handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // 微信发送请求到第三方应用时，会回调到该方法，这里直接关闭
        LogUtil.i("WXEntryActivity->onReq: " + req.transaction);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // resp.errCode 0-成功 -1-错误 -2-用户取消 -4-认证被否决 -5-不支持
        if (resp.errCode == 0) {
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                // The cast holds because the type was just checked as COMMAND_SENDAUTH.
                String code = ((SendAuth.Resp) resp).code; // 微信登录状况 成功
                JSONObject jsonResp = new JSONObject();
                // Starting from an empty string means JS still receives "" if building the JSON
                // throws.
                String result = "";
                try {
                    jsonResp.put("errCode", "" + resp.errCode);
                    // Both values are stored as strings; a null code becomes the text "null".
                    jsonResp.put("code", "" + code);
                    result = jsonResp.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Being in the finally block, the JS callback is made whether or not the JSON
                    // build succeeded.
                    SendWXAuthRequestMethod.invokeJSStatic(result);
                }
            } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                LogUtil.i("分享成功");
                shareCallbackHandler(resp,"share_success");
            }
        } else {
            // 微信登录状况 失败
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                JSONObject jsonResp = new JSONObject();
                String result = "";
                try {
                    // Every failure is flattened to "1" with no code field, so a user cancel (-2)
                    // and a denial (-4) look the same to JS.
                    jsonResp.put("errCode", "1");
                    result = jsonResp.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    SendWXAuthRequestMethod.invokeJSStatic(result);
                }

            } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                LogUtil.i("分享失败");
                // A failed share sends an empty string, while a successful one sends
                // "share_success".
                shareCallbackHandler(resp,"");
            }

        }

        // Runs for every response type, including ones that are neither login nor share.
        finish();
    }

    private void shareCallbackHandler(BaseResp baseResp,String resultStr) {
        // "session_webpage" does not start with "webpage", so the two prefixes never clash. Any
        // other transaction, or a null one, is treated as an image share.
        if (isTransaction(baseResp,"webpage")) {
            JavaScriptBridge.invokeCallback("shareWebToWx", resultStr);
        } else if(isTransaction(baseResp,"session_webpage")){
            JavaScriptBridge.invokeCallback("shareWebToWxFriend", resultStr);
        }else {
            JavaScriptBridge.invokeCallback("shareImageToWx", resultStr);
        }
    }

    private boolean isTransaction(BaseResp baseResp,String type) {
        return baseResp.transaction != null && baseResp.transaction.startsWith(type);
    }
}
