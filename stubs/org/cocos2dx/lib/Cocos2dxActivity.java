/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity, which is not part of this repository.
 * It keeps only what the app calls: the running activity as a Context, and runOnGLThread, which
 * here posts the task to the main looper since there is no GL thread without the engine.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    private static Cocos2dxActivity sContext = null;

    private final Handler mGLHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }

    public void runOnGLThread(final Runnable runnable) {
        mGLHandler.post(runnable);
    }
}
