/*
 * Wraps a Dialog so a caller can chain its setup: builder() creates the dialog and hides the
 * title, the message and both buttons, and each setter then fills in one part and makes it
 * visible. Only the parts that were set appear, so a dialog shown with no setters is empty. Both
 * buttons go through bind, which runs the caller's listener and then dismisses.
 */
package com.jx.market.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jx.market.R;

/**
 * A modal dialog in the watch's style: a title, a message and one or two buttons. A button runs
 * its listener, then closes the dialog.
 */
public class IosAlertDialog {
    private final Context context;
    /**
     * Null until builder() runs; the setters and show use it with no check, so builder() must come
     * first. Only dismiss and isShowing allow for null.
     */
    private Dialog dialog;
    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;

    public IosAlertDialog(Context context) {
        this.context = context;
    }

    /** Builds the dialog; call it before the setters. */
    public IosAlertDialog builder() {
        dialog = new Dialog(context, R.style.custom_dialog2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ios_alert);
        titleView = dialog.findViewById(R.id.alert_title);
        messageView = dialog.findViewById(R.id.alert_message);
        positiveButton = dialog.findViewById(R.id.alert_positive);
        negativeButton = dialog.findViewById(R.id.alert_negative);
        // Everything starts hidden, so a dialog that sets only a message and one button shows only
        // those.
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        return this;
    }

    public IosAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public IosAlertDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public IosAlertDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public IosAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(positiveButton, text, listener);
        return this;
    }

    public IosAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(negativeButton, text, listener);
        return this;
    }

    /** A negative button that only closes the dialog. */
    public IosAlertDialog setNegativeText(String text) {
        // With a null listener, bind skips the listener call and the tap only dismisses.
        return setNegativeButton(text, null);
    }

    private void bind(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The listener runs while the dialog is still showing; the dismiss comes after it.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // The guard turns a second dismiss, such as a listener that has already dismissed, into a
        // no-op.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
