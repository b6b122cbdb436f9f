/*
 * Checks for an app update on a background thread. fetch downloads and parses the JSON
 * description, isNewer compares its versionCode with the installed one, and only then is
 * AppUpdateDialog shown on the UI thread. Any failure, network or JSON or package lookup, ends
 * quietly with no dialog.
 */
package org.cocos2dx.javascript.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.javascript.dialog.AppUpdateDialog;
import org.cocos2dx.javascript.entity.AppUpdateData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the update description, a JSON object with versionCode, version, url and desc, from the
 * setting app.update.url (UPDATE_URL by default) and offers an update when it is newer than the
 * installed app.
 */
public class AppUpdateUtil {

    public static final String UPDATE_URL = "https://api.example/kdtn/app_update/jssz_phone.json";

    /**
     * The network work runs off the main thread; only the dialog is posted back to the UI thread.
     */
    public static void start(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AppUpdateData data = fetch(System.getProperty("app.update.url", UPDATE_URL));
                // null means the fetch failed. Only a strictly higher versionCode shows the
                // dialog: installed 12 with 13 offered shows it, 12 with 12 does not.
                if (data != null && isNewer(data, activity)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AppUpdateDialog(activity, data).show();
                        }
                    });
                }
            }
        }).start();
    }

    static boolean isNewer(AppUpdateData data, Activity activity) {
        try {
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            return data.versionCode > installed;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be looked up, no update is offered.
            return false;
        }
    }

    /**
     * The update description at url, or null when it cannot be fetched or read.
     */
    static AppUpdateData fetch(String url) {
        HttpURLConnection conn = null;
        try {
            // A malformed url throws MalformedURLException, an IOException, so it is caught below
            // like a network error.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                FileUtil.copy(in, out);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            AppUpdateData data = new AppUpdateData();
            // versionCode, version and url are required, and getInt or getString throws when one
            // is missing, so fetch returns null; desc is optional and becomes "" when absent.
            data.versionCode = json.getInt("versionCode");
            data.version = json.getString("version");
            data.url = json.getString("url");
            data.desc = json.optString("desc");
            return data;
        } catch (IOException | JSONException e) {
            LogUtil.e("AppUpdateUtil: " + e);
            return null;
        } finally {
            // conn is still null when the URL or openConnection threw, so there is nothing to
            // disconnect.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
