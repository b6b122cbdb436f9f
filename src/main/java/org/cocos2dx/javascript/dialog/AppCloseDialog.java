/*
 * Shows a confirm-or-cancel dialog with an optional message and reports the user's choice through
 * OnDialogListener. The message given to the constructor is applied in onCreate, both buttons
 * route to onClick, and every way of closing passes through the overridden dismiss, which hands
 * the stored result to the listener. The listener must be set before the dialog closes, or the
 * result is not delivered.
 */
package org.cocos2dx.javascript.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talneza.jssz.phone.R;

public class AppCloseDialog extends Dialog implements View.OnClickListener {

    private OnDialogListener mOnDialogListener;
    public void setOnDialogListener(OnDialogListener mOnDialogListener) {
        this.mOnDialogListener = mOnDialogListener;
    }
    private String msg;
    /**
     * Stays false unless the OK button is pressed, so the cancel button or a back-key cancel
     * (which goes through dismiss) reports false.
     */
    private boolean result = false;

    public AppCloseDialog(@NonNull Context context, String msg) {
        this(context, R.style.AppTheme_Dialog);
        this.msg = msg;
    }

    public AppCloseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AppCloseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_app_close);

        TextView tvMsg = findViewById(R.id.tv_msg);
        // A null or empty message keeps whatever text the layout defines.
        if (tvMsg != null && !TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        }
        findViewById(R.id.iv_btn_cancel).setOnClickListener(this);
        findViewById(R.id.iv_btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btn_cancel:
                dismiss();
                break;
            case R.id.iv_btn_ok:
                result = true;
                dismiss();
                break;
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (mOnDialogListener != null) {
            mOnDialogListener.onResult(result);
        }
    }

    public interface OnDialogListener {
        void onResult(boolean result);
    }
}
