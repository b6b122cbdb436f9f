/*
 * Shows a date picker seeded from a "year-month-day" string and sends the chosen date back to
 * script when the dialog closes. call parses and clamps the start date synchronously, posts the
 * dialog to the main looper and returns "1" at once. The real answer arrives later through
 * JavaScriptBridge.invokeJS with the original method and parameters.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.DatePicker;

import java.util.Calendar;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.cocos2dx.javascript.util.LogUtil;

public class DataPickerMethod extends BridgeMethod {

    /**
     * Separate from the inherited context field; call does not run super.call, so only this field
     * is set.
     */
    private Context mContext;
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    /**
     * Stays empty unless onDateSet has run on this instance, so a dialog closed without a pick
     * sends an empty string.
     */
    private String mResult = "";
    @Override
    public String call(Context context, final String method, final String param1, final String param2) {
        if (context == null)
            return "0";
        initDate(param1);
        mContext = context;
        Handler handle = new Handler(AppActivity.getContext().getMainLooper());
        handle.post(new Runnable() {
            @Override
            public void run() {
                DatePickerDialog dlg = new DatePickerDialog(mContext,
                        DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // 这里返回的是公历，month从0开始
                                mResult = year + "-" + (month + 1) + "-" + dayOfMonth;
                            }
                        }, mYear, mMonth, mDay);
                dlg.setCanceledOnTouchOutside(true);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LogUtil.i("mResult2:" + mResult);
                        // Dismissal is the single reporting point, and it covers both confirm and
                        // cancel.
                        JavaScriptBridge.invokeJS(method, param1, param2, mResult);
                    }
                });

                dlg.show();
            }
        });
        return "1";
    }

    private void initDate(String param1) {
        // 开始初始化
        LogUtil.i("param1:" + param1);
        // Strings containing "0000" are treated as no date. "1920-01-01" gives year 1920, month
        // index 0 and day 1. A non-numeric part throws NumberFormatException out of call before
        // anything is posted.
        if (param1 != null && !param1.contains("0000")) {
            // 1920-01-01
            String[] dateParts = param1.split("-");
            if (dateParts.length > 2) {
                mDay = Integer.parseInt(dateParts[2]);
            }
            if (dateParts.length > 1) {
                mMonth = Integer.parseInt(dateParts[1])- 1;
            }
            if (dateParts.length > 0) {
                mYear = Integer.parseInt(dateParts[0]);
            }
        }
        Calendar calendar = Calendar.getInstance();
        if (calendar != null) {
            // Out-of-range fields fall back to today's value, so "1900-05-03" keeps May 3 but
            // takes the current year; the day check accepts 31 in any month.
            if (mYear < 1901 || mYear > 2099) {
                mYear = calendar.get(Calendar.YEAR);
            }
            if (mMonth < 0 || mMonth > 11) {
                mMonth = calendar.get(Calendar.MONTH);
            }
            if (mDay < 1 || mDay > 31) {
                mDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }
        if (mYear < 1901 || mYear > 2099) {
            mYear = 2008;
        }
        if (mMonth < 0 || mMonth > 11) {
            mMonth = 0;
        }
        if (mDay < 1 || mDay > 31) {
            mDay = 1;
        }
    }
}
