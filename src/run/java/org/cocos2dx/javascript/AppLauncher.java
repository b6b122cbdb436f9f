package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in Robolectric, its Android host, and makes the bridge calls listed in the file
 * named by -Dcalls, one a line: method|param1|param2 ("\|" is a | inside a parameter, # starts a
 * comment). Each return value is printed; every callback shows as the engine stand-in's
 * "evalString:" line. Not a test: surefire runs it only when asked with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        // A relative name, including the default, is resolved against the working directory.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "example-calls.txt")),
                StandardCharsets.UTF_8);
        // Installed before the activity is built, so every recorder made from launch on reads the
        // tone.
        Microphone.start();
        localserver.UpdateServer.start();
        localserver.WxPayServer.start();
        localserver.OssServer.start();
        // As on a phone: storage is mounted and the normal permissions are granted at install.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.buildActivity(AppActivity.class).setup();
        for (String line : lines) {
            // Only a # in the first column starts a comment; a line starting with a space and # is
            // sent as a call.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splits on | not preceded by a backslash, into at most three parts, so the last
            // parameter keeps any later bars. For example shareWebToWx|T\|D|url gives
            // shareWebToWx, T|D and url.
            String[] parts = line.split("(?<!\\\\)\\|", 3);
            String method = parts[0];
            // Missing parameters are passed as empty strings.
            String param1 = parts.length > 1 ? parts[1].replace("\\|", "|") : "";
            String param2 = parts.length > 2 ? parts[2].replace("\\|", "|") : "";
            System.out.println("call: " + method + "(" + param1 + ", " + param2 + ")");
            System.out.println("return: " + JavaScriptBridge.callFromJs(method, param1, param2));
            // The -Dsettle milliseconds, default 1500, let a call's callbacks print before the
            // next call is made.
            settle(Long.getLong("settle", 1500));
        }
    }

    // Lets the main looper and background work run for a while, as the running app would.
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
