package com.jx.market.ui.v2.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jx.market.R;

/**
 * The gift-pack offer: the pack's picture with a buy and a close button. Buy reports action 1
 * to the listener, close reports 0; both dismiss the dialog.
 */
public class LiBaoDialog extends Dialog {
    public static final int ACTION_CLOSE = 0;
    public static final int ACTION_BUY = 1;

    public interface LiBaoActionListener {
        void onAction(Dialog dialog, int which);
    }

    private LiBaoActionListener actionListener;
    private String payBackground;

    public LiBaoDialog(Context context) {
        super(context, R.style.custom_dialog2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_libao);
        findViewById(R.id.libao_buy).setOnClickListener(v -> act(ACTION_BUY));
        findViewById(R.id.libao_close).setOnClickListener(v -> act(ACTION_CLOSE));
        // Also needed here because setPayBackground may run before onCreate, when the image view
        // does not exist yet; the URL is kept until now.
        showBackground();
    }

    private void act(int which) {
        // Dismisses before notifying, so a listener that opens another dialog finds this one
        // already closed.
        dismiss();
        if (actionListener != null) {
            actionListener.onAction(this, which);
        }
    }

    /** The pack's picture (a URL from the gift-pack list); shown once the dialog is built. */
    public void setPayBackground(String url) {
        payBackground = url;
        showBackground();
    }

    private void showBackground() {
        ImageView image = findViewById(R.id.libao_bg);
        // A null view means the dialog is not built yet; an empty URL leaves the image as laid
        // out.
        if (image != null && !TextUtils.isEmpty(payBackground)) {
            Glide.with(getContext()).load(payBackground).into(image);
        }
    }

    public void setActionListener(LiBaoActionListener listener) {
        actionListener = listener;
    }
}
