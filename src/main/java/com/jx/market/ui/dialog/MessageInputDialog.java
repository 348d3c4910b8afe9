/*
 * Shows a full-height bottom search input dialog that uses BaseDialog's blur animations.
 * Confirming with non-empty text hides the keyboard, posts a SearchEvent with the text on the
 * default EventBus and closes. An empty field gets a toast and the dialog stays open. A text
 * watcher recolours the confirm label as the field fills or empties. A delayed timer raises the
 * soft keyboard, and dismiss and onStop both hide it.
 */
package com.jx.market.ui.dialog;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.hjq.shape.view.ShapeTextView;
import com.jx.market.R;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.view.ClickMoreImageView;

import com.hjq.shape.builder.ShapeDrawableBuilder;
import androidx.core.content.ContextCompat;
import app.jx.market.ui.event.SearchEvent;

import net.center.blurview.ShapeBlurViewNew;

public class MessageInputDialog extends BaseDialog {
    public ShapeBlurViewNew blurView;
    public FrameLayout decorView;
    public ShapeBlurViewNew bottomBlurView;
    public ShapeTextView cancelText;
    public ShapeTextView confirmText;

    public EditText inputEdit;
    public ClickMoreImageView clearImage;
    public View backgroundView;

    public MessageInputDialog(Context context) {
        super(context, 1.0f, Gravity.BOTTOM, true);
        // create() runs initViews now, so the views, listeners and keyboard timer are set up at
        // construction rather than at show().
        create();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onConfirmClick(View view) {
        // Empty input leaves the dialog open with only a toast; no event is posted.
        if (TextUtils.isEmpty(inputEdit.getText())){
            Toast.makeText(getContext(),"请输入搜索内容",Toast.LENGTH_SHORT).show();
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        String msg = inputEdit.getText().toString();
        EventBus.getDefault().post(new SearchEvent(msg));
        dismiss();
    }

    private void onDeleteClick(int index) {
        String text = inputEdit.getText().toString();
        if (!TextUtils.isEmpty(text)){
            // Removes the last character and moves the cursor to the end. For example, "abc"
            // becomes "ab" with the cursor at 2; empty text is left as it is.
            String newText = text.substring(0,text.length()-1);
            inputEdit.setText(newText);
            inputEdit.setSelection(newText.length());
        }
    }

    @Override
    public void initViews() {
        blurView = findViewById(R.id.blur_view);
        backgroundView = findViewById(R.id.background_view);
        FrameLayout contentLayout = findViewById(R.id.content_layout);
        decorView = findViewById(R.id.window_decor_view);
        cancelText = findViewById(R.id.cancel_text);
        confirmText = findViewById(R.id.confirm_text);
        inputEdit = findViewById(R.id.search_info_edittext);
        clearImage = findViewById(R.id.empty_text_image);

        bottomBlurView = findViewById(R.id.blur_floor);
        bottomBlurView.setDecorView(decorView);

        cancelText.setOnClickListener(this::onCancelClick);
        cancelText.setOnTouchListener(new ScaleTouechListener());
        confirmText.setOnTouchListener(new ScaleTouechListener());
        confirmText.setOnClickListener(this::onConfirmClick);
        clearImage.setClick((index) -> {
            onDeleteClick(index);
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 在文本变化之前被调用
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 在文本变化时被调用
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 在文本变化之后被调用
                ShapeDrawableBuilder confirmViewHelper = confirmText.getShapeDrawableBuilder();
                // Non-empty text turns the label blue. Empty text sets a gray background and gray
                // text. intoBackground then applies the builder in both cases.
                if (s.length() > 0) {
                    confirmText.setTextColor(Color.parseColor("#1F91F5"));
                }else {
                    confirmViewHelper.setSolidColor(ContextCompat.getColor(getContext(), R.color.base_gray));
                    confirmText.setTextColor(Color.parseColor("#676767"));
                }
                confirmViewHelper.intoBackground();
            }
        });

        inputEdit.requestFocus();

        // 500ms 后弹出软键盘
        final long timeout = 500;
        final long interval = 100;
        // Only onFinish does anything: after 500 ms it asks the input method to show the keyboard
        // for the focused field. The 100 ms ticks are ignored.
        CountDownTimer timer = new CountDownTimer(timeout, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            }
        };
        timer.start();

        // The property defaults to true when unset; only an explicit false swaps the backdrop for
        // solid black.
        if (!android.os.SystemProperties.getBoolean("persist.sys.blurview.open",true)){
            backgroundView.setBackgroundColor(Color.parseColor("#000000"));
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the close animation starts, so it does not stay over the
        // fading dialog.
        hideKeyboard(inputEdit);
        animateDismiss(blurView, bottomBlurView, decorView);
    }


    @Override
    public int getLayoutId() {
        return R.layout.layout_dialog_receive_message;
    }

    public void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        // 获取输入法管理器对象
        InputMethodManager imm = (InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // 隐藏软件盘
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Hides the keyboard again when the dialog stops, also covering a close that did not go
        // through dismiss().
        super.onStop();
        hideKeyboard(inputEdit);
    }

    @Override
    public void show() {
        super.show();
        animateShow(blurView, bottomBlurView, decorView);
    }
}
