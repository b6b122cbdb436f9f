/*
 * Returns the absolute path of primary external storage when its state is mounted, and null
 * otherwise.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class GetSdcardRoot extends BridgeMethod {

    public String call(Context context, String method, String param1, String param2) {
        super.call(context,method,param1,param2);
        return getSDPath();
    }

    private String getSDPath() {
        File sdDir = null;
        // Any state other than MEDIA_MOUNTED, including read-only, leaves sdDir null.
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        if (sdDir != null){
            return sdDir.getAbsolutePath();
        }
        return null;
    }


}
