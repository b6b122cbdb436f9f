/*
 * Main game activity. It publishes itself in sContext for bridge methods, creates the shared
 * WeChat API, covers the screen with a launch image until JS hides it, and reports resume and
 * pause to Umeng. It also serves two asynchronous JS requests. A permission check reports once to
 * a listener. A photo pick returns a local file path to JS through
 * JavaScriptBridge.invokeCallback. Each flow matches its answer by a request code from OssConfig.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.talneza.jssz.phone.R;
import com.talneza.jssz.phone.oss.OssConfig;
import com.talneza.weixinsdk.WxConstants;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.cocos2dx.javascript.jsbridge.methods.GetPhotoMethod;
import org.cocos2dx.javascript.util.FileUtil;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    /**
     * The running activity, handed to every bridge call as its Context.
     */
    public static Context sContext = null;

    /**
     * Null once the image has been removed.
     */
    private ImageView mLaunchImage;

    /**
     * One-shot: onPermissionResult clears it before calling it.
     */
    private OnRequestPermissionListener mRequestPermissionListener;

    /**
     * Shown as a toast only when the permission is refused; each checkPermission call replaces it.
     */
    private String mPermissionMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate, so bridge calls made from then on find this activity.
        sContext = this;
        // IsWXAppInstalledMethod and the other WeChat jobs use the shared API made here.
        WxConstants.initWxApi(this);

        // Covers the game until its JS calls hideLaunchImage.
        mLaunchImage = new ImageView(this);
        mLaunchImage.setImageResource(R.drawable.launch_image);
        mLaunchImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added after super.onCreate, so it lies above the views already in the content and fills
        // the screen.
        addContentView(mLaunchImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng counts sessions from these onResume/onPause pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void hideLaunchImage() {
        // View changes must happen on the UI thread, whichever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After the first call mLaunchImage is null, so repeated calls do nothing.
                if (mLaunchImage != null && mLaunchImage.getParent() != null) {
                    ((ViewGroup) mLaunchImage.getParent()).removeView(mLaunchImage);
                }
                mLaunchImage = null;
            }
        });
    }

    public void setRequestPermissionListener(OnRequestPermissionListener listener) {
        mRequestPermissionListener = listener;
    }

    /**
     * Returns whether the permission is held; a missing one is requested. Either way the outcome
     * reaches the listener later, so a listener set right after this call still hears it; the
     * listener hears that one result and is then dropped.
     */
    public boolean checkPermission(String permission, String msg) {
        // Stored before either branch, so onRequestPermissionsResult can toast it later.
        mPermissionMsg = msg;
        // Below API 23 permissions are granted at install and checkSelfPermission does not exist,
        // so these versions count as granted.
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onPermissionResult(true);
                }
            });
            return true;
        }
        // The answer arrives in onRequestPermissionsResult under this same request code.
        requestPermissions(new String[]{permission}, OssConfig.REQUESTCODE_AUTH);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == OssConfig.REQUESTCODE_AUTH) {
            // An empty grantResults array, as when the request is interrupted, counts as a
            // refusal.
            boolean success = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!success && !TextUtils.isEmpty(mPermissionMsg)) {
                Toast.makeText(this, mPermissionMsg, Toast.LENGTH_LONG).show();
            }
            onPermissionResult(success);
        }
    }

    private void onPermissionResult(boolean success) {
        // Cleared before the call, so a listener that sets a new one from inside onRequestResult
        // keeps it.
        OnRequestPermissionListener listener = mRequestPermissionListener;
        mRequestPermissionListener = null;
        if (listener != null) {
            listener.onRequestResult(success);
        }
    }

    public void startGetPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The pick comes back in onActivityResult under REQUESTCODE_LOCALPHOTOS.
        startActivityForResult(intent, OssConfig.REQUESTCODE_LOCALPHOTOS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OssConfig.REQUESTCODE_LOCALPHOTOS) {
            // Stays "" when the pick is cancelled or has no data, so JS always gets a callback.
            String path = "";
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                path = getPhotoPath(data.getData());
            }
            JavaScriptBridge.invokeCallback(GetPhotoMethod.METHOD, path);
        }
    }

    /**
     * A file Uri is used where it is; other content is copied to the cache folder, so JS always
     * gets a local file path ("" when it cannot be read).
     */
    private String getPhotoPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A time-stamped name keeps successive picks from overwriting each other in the cache
        // folder.
        File photo = new File(getCacheDir(), "photo_" + System.currentTimeMillis());
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(photo)) {
            if (in == null) {
                return "";
            }
            FileUtil.copy(in, out);
            return photo.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public interface OnRequestPermissionListener {
        void onRequestResult(boolean success);
    }
}
