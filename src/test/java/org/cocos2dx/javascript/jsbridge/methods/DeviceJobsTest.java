/*
 * Checks the device and app facts, permission handling, toast, launch image and photo picking
 * reached through callFromJs. Most answers return at once. getPhoto answers through awaitCallback
 * once a result is fed to the activity, and permission checks also report to the listener set on
 * the activity.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import static org.cocos2dx.javascript.jsbridge.JavaScriptBridge.callFromJs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.javascript.AppTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DeviceJobsTest extends AppTestBase {

    static String call(String method) {
        return callFromJs(method, "", "");
    }

    @Test
    public void appAndDeviceFacts() {
        assertEquals("1.3.8", call("getAppVersion"));
        assertEquals(Build.VERSION.RELEASE, call("getSysVersion"));
        assertEquals(Build.BRAND, call("getBrand"));
        assertEquals(Build.MODEL, call("getModel"));
        assertEquals("talneza", call("getChannel"));
        // No notch is reported until the package manager claims the system feature checked here.
        assertEquals("0", call("hasNotchPhoneMethod"));
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals("1", call("hasNotchPhoneMethod"));
        // A number in the manifest is stored as an int.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putInt("UMENG_CHANNEL", 1001);
        // With the metadata value stored as an int, the channel still comes back as its decimal
        // text.
        assertEquals("1001", call("getChannel"));
    }

    @Test
    public void uuidsFromTheDeviceIdOrElseFromBuild() {
        // With no telephony ids, the UUID falls back to the hash of Build.SERIAL in the high 64
        // bits and the hash of brand plus model in the upper half of the low 64 bits.
        assertEquals(new UUID(Build.SERIAL.hashCode(), (long) (Build.BRAND + Build.MODEL).hashCode() << 32).toString(),
                call("getUUID"));
        int dev = "860001".hashCode(), sim = "8986".hashCode();
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDeviceId("860001");
        shadowOf(tm).setSimSerialNumber("8986");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        // "8986".hashCode() is 1724863, so the low 64 bits of getUUID are 1724863 << 32.
        // getOldUUID instead puts the Android id hash high and packs the device id and SIM hashes
        // into the low 64 bits.
        assertEquals(new UUID(dev, (long) sim << 32).toString(), call("getUUID"));
        assertEquals(new UUID("a1".hashCode(), (long) dev << 32 | sim).toString(), call("getOldUUID"));
    }

    @Test
    public void storageRoots() {
        assertEquals(activity.getExternalFilesDir("").getPath(), call("getExternalFilesDir"));
        // Until the storage state is set to mounted, the root answers null.
        assertNull(call("getSdcardRoot"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), call("getSdcardRoot"));
    }

    @Test
    public void checkPermissionRefusedTellsWhy() {
        String mic = Manifest.permission.RECORD_AUDIO;
        String[] asked = {mic};
        List<Boolean> heard = new ArrayList<>();
        // A permission that is not held answers "false" at once and is requested. The listener set
        // afterwards still hears the denial, and the second parameter becomes the toast shown on
        // refusal.
        assertEquals("false", callFromJs("checkPermission", mic, "for the voice"));
        activity.setRequestPermissionListener(heard::add);
        // The code is read back from the request the bridge made, so the simulated answer matches
        // it.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("for the voice", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(false), heard);
    }

    @Test
    public void heldPermissionIsHeardOnlyByTheListenerSetForItsCheck() {
        String net = Manifest.permission.INTERNET;
        shadowOf(activity.getApplication()).grantPermissions(net);
        List<Boolean> heard = new ArrayList<>();
        assertEquals("true", callFromJs("checkPermission", net, ""));
        activity.setRequestPermissionListener(heard::add);
        // A held permission answers "true" but reaches the listener only when the main looper runs
        // its posted work.
        shadowOf(Looper.getMainLooper()).idle();
        // A later check, as after the update dialog closed, reaches no earlier listener.
        assertEquals("true", callFromJs("checkPermission", net, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), heard);
    }

    @Test
    public void toastAndLaunchImage() {
        assertEquals("hi", callFromJs("showToast", "hi", ""));
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        call("hideLaunchImage");
        assertEquals(0, content.getChildCount());
    }

    void pick(int result, Intent data) {
        call("getPhoto");
        // Answers the picker intent that getPhoto started, using the given result code and data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, data);
    }

    @Test
    public void getPhotoSendsThePickedImagesFile() throws Exception {
        Uri uri = Uri.parse("content://media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("img".getBytes()));
        pick(Activity.RESULT_OK, new Intent().setData(uri));
        // The picked content is copied to a file, and the callback's answer is that file's path.
        assertEquals("img", UnZipJobsTest.read(awaitCallback("getPhoto")));
    }

    @Test
    public void aCancelledPickSendsEmpty() throws Exception {
        pick(Activity.RESULT_CANCELED, null);
        assertEquals("", awaitCallback("getPhoto"));
    }
}
