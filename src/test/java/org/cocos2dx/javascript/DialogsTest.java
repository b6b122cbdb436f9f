/*
 * Checks the bridge's dialogs under Robolectric: a call shows a dialog, the test presses a button
 * or Back, and awaitCallback collects the answer sent back under the method's name. WebBrowser
 * instead starts a separate activity that loads the URL in the given orientation.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.talneza.jssz.phone.R;

import java.util.Calendar;

import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DialogsTest extends AppTestBase {

    /**
     * Returns the newest dialog after checking that it shows the first parameter as its message.
     */
    private static Dialog show(String method, String msg) {
        JavaScriptBridge.callFromJs(method, msg, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(msg, ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        return dialog;
    }

    @Test
    public void okAnswersTrue() throws Exception {
        show("showAlertDialog", "Saved").findViewById(R.id.tv_btn_ok).performClick();
        assertEquals("true", awaitCallback("showAlertDialog"));
        show("showAppCloseDialog", "Quit?").findViewById(R.id.iv_btn_ok).performClick();
        assertEquals("true", awaitCallback("showAppCloseDialog"));
    }

    @Test
    public void backOrCancelAnswersEmpty() throws Exception {
        show("showAlertDialog", "Saved").onBackPressed();
        assertEquals("", awaitCallback("showAlertDialog"));
        show("showAppCloseDialog", "Quit?").findViewById(R.id.iv_btn_cancel).performClick();
        assertEquals("", awaitCallback("showAppCloseDialog"));
    }

    // The date the picker opens on, month from 0.
    private static String picker(String date) {
        JavaScriptBridge.callFromJs("DataPicker", date, "");
        // Idling the main looper runs any posted work, so the picker exists before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePicker p = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        return p.getYear() + "-" + p.getMonth() + "-" + p.getDayOfMonth();
    }

    @Test
    public void datePickerAnswersChosenDate() throws Exception {
        // Input months count from 1 and the picker's from 0, so 1990-05-20 opens on month 4. The
        // answer counts from 1 again without zero padding, so 2001, 0, 2 comes back as 2001-1-2.
        assertEquals("1990-4-20", picker("1990-05-20"));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2001, 0, 2);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("2001-1-2", awaitCallback("DataPicker"));
    }

    @Test
    public void datePartsOutOfRangeFallBackToToday() {
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH), d = now.get(Calendar.DAY_OF_MONTH);
        // Each part is judged on its own. Years 1900 and 2100 are refused while 1901 is kept,
        // months 13 and 0 and days 32 and 0 are refused, and every refused part takes today's
        // value.
        assertEquals(y + "-" + m + "-" + d, picker("1900-13-32"));
        assertEquals(y + "-11-31", picker("2100-12-31"));
        assertEquals("1901-" + m + "-" + d, picker("1901-0-0"));
    }

    /**
     * Expects the URL back at once, builds the activity from the intent the game activity started,
     * and checks the WebView's loaded URL and the requested orientation.
     */
    private WebBrowserActivity browse(String orientation, int requested) {
        String url = "http://127.0.0.1/a";
        assertEquals(url, JavaScriptBridge.callFromJs("WebBrowser", url, orientation));
        WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(requested, web.getRequestedOrientation());
        return web;
    }

    @Test
    public void webBrowserLoadsUrlInOrientationAndCloses() {
        browse("portrait", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The second browser is kept so that clicking the child at index 1 of the web view's
        // parent can be shown to finish it.
        WebBrowserActivity web = browse("landscape", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ((ViewGroup) web.findViewById(R.id.web_view).getParent()).getChildAt(1).performClick();
        assertTrue(web.isFinishing());
    }
}
