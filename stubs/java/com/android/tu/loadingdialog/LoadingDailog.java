/*
 * Stand-in for LoadingDailog (com.android.tu.loadingdialog), which no registry serves: a modal
 * dialog with a spinner and a message, made by its Builder.
 */
package com.android.tu.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDailog extends Dialog {
    private final TextView messageView;

    public LoadingDailog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(24, 24, 24, 24);
        layout.setBackgroundColor(0xCC000000);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        layout.addView(spinner);
        messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setText(message);
        layout.addView(messageView);
        setContentView(layout);
    }

    public CharSequence getMessage() {
        return messageView.getText();
    }

    public static class Builder {
        private final Context context;
        private String message = "";
        private boolean cancelable = true;
        private boolean cancelOutside;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String value) {
            message = value;
            return this;
        }

        public Builder setCancelable(boolean value) {
            cancelable = value;
            return this;
        }

        public Builder setCancelOutside(boolean value) {
            cancelOutside = value;
            return this;
        }

        public LoadingDailog create() {
            LoadingDailog dialog = new LoadingDailog(context, message);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
