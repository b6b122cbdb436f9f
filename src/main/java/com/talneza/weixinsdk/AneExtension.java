/*
 * Keeps the context that the AIR runtime creates in a static field, so any code can send status
 * events through dispatchEvent. Dispose unregisters the WeChat API and clears the context; after
 * that, events are dropped.
 */
package com.talneza.weixinsdk;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AneExtension implements FREExtension {
    public static FREContext context;

    @Override
    public FREContext createContext(String s) {
        context = new AneContext();
        return context;
    }

    @Override
    public void dispose() {
        WxConstants.exitWxApi();
        if (context!=null){
            context.dispose();
            context=null;
        }
    }

    @Override
    public void initialize() {

    }

    public static void dispatchEvent(String event,String message){
        if (context!=null){
            // A null message is sent as an empty string.
            context.dispatchStatusEventAsync(event, message==null?"":message);
        }
    }
    public static void dispatchEvent(String event){
        dispatchEvent(event,null);
    }
}
