/*
 * Shows a one-button alert with caller-supplied message and button text, and reports through
 * OnDialogListener when it closes. The button sets result to true before dismissing, and the
 * overridden dismiss forwards result to the listener. Any other way of closing, such as a back-key
 * cancel, therefore reports false.
 */
package org.cocos2dx.javascript.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.talneza.jssz.phone.R;

public class MsAlertDialog extends Dialog {

    /**
     * Defaults to false and is set only by the button click.
     */
    private boolean result;
    private String msg;
    private String btnText;

    private OnDialogListener mOnDialogListener;

    public MsAlertDialog(@NonNull Context context, String msg, String btnText) {
        this(context, R.style.AppTheme_Dialog);
        this.msg = msg;
        this.btnText = btnText;
    }

    public MsAlertDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MsAlertDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_ms_alert);
        initViews();
    }

    private void initViews() {
        TextView tvMsg = findViewById(R.id.tv_msg);
        // A null message or button text leaves the layout's own text.
        if (tvMsg != null && msg != null) {
            tvMsg.setText(msg);
        }
        // Unlike the message view, the button view is used without a null check, so the layout has
        // to provide tv_btn_ok.
        TextView tvBtn = findViewById(R.id.tv_btn_ok);
        if (btnText != null) {
            tvBtn.setText(btnText);
        }
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = true;
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mOnDialogListener != null) {
            mOnDialogListener.onResult(result);
        }
    }

    /**
     * Must be set before the dialog closes for the result to be delivered; a later call misses
     * that result.
     */
    public void setOnDialogListener(OnDialogListener onDialogListener) {
        mOnDialogListener = onDialogListener;
    }

    public interface OnDialogListener {
        void onResult(boolean result);
    }
}
