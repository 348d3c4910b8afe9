/*
 * Shows a full-height bottom dialog with confirm and cancel buttons, opened and closed through the
 * blur animations of BaseDialog. Confirming posts a ConfirmEvent on the default EventBus before
 * closing. Every close path goes through the overridden dismiss(), which plays the close
 * animation.
 */
package com.jx.market.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hjq.shape.view.ShapeButton;
import com.jx.market.R;
import com.jx.market.common.widget.ScaleTouechListener;

import app.jx.market.ui.event.ConfirmEvent;

import org.greenrobot.eventbus.EventBus;

import net.center.blurview.ShapeBlurViewNew;

public class ConfirmOperationDialog extends BaseDialog {

    public ShapeBlurViewNew blurView;
    public FrameLayout decorView;
    public ShapeBlurViewNew bottomBlurView;
    public ShapeButton confirmButton;
    public ShapeButton cancelButton;

    public ConfirmOperationDialog(Context context, String info) {
        super(context, 1.0f, Gravity.BOTTOM, true);
        // Calling create() here runs onCreate and initViews at once, so the blur and decor fields
        // are set before show() or dismiss() use them.
        create();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onConfirmClick(View view) {
        // Posted before the close animation starts, so subscribers hear of the confirmation
        // straight away rather than after the 700 ms close.
        EventBus.getDefault().post(new ConfirmEvent());
        dismiss();
    }

    @Override
    public void initViews() {
        blurView = findViewById(R.id.blur_view);
        FrameLayout contentLayout = findViewById(R.id.content_layout);
        decorView = findViewById(R.id.window_decor_view);
        TextView title = findViewById(R.id.title);

        confirmButton = findViewById(R.id.confirm_button);
        cancelButton = findViewById(R.id.cancel_button);

        bottomBlurView = findViewById(R.id.blur_floor);
        bottomBlurView.setDecorView(decorView);

        cancelButton.setOnClickListener(this::onCancelClick);
        confirmButton.setOnClickListener(this::onConfirmClick);

        confirmButton.setOnTouchListener(new ScaleTouechListener());
        cancelButton.setOnTouchListener(new ScaleTouechListener());
    }

    @Override
    public void dismiss() {
        animateDismiss(blurView,bottomBlurView, decorView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_dialog_confirm_operation;
    }

    @Override
    public void onBackPressed() {
        // The dialog is not cancelable, so the super call does not close it; dismiss() then plays
        // the animated close.
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        animateShow(blurView, bottomBlurView, decorView);
    }

}
