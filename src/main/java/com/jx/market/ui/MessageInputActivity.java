/*
 * Collects a search term on a full-screen input page, with the soft keyboard forced open when the
 * page starts. Send passes the non-empty text to V2SearchAppsActivity as the "content" extra and
 * closes this page. Cancel just closes it, and the clear button deletes one trailing character per
 * tap. The window background is the first Bitmap delivered through a sticky EventBus event. The
 * keyboard is hidden on pause and on destroy.
 */
package com.jx.market.ui;

import com.jx.market.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.hjq.shape.builder.ShapeDrawableBuilder;
import com.hjq.shape.view.ShapeTextView;
import com.jx.market.common.MyApplication;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.v2.V2SearchAppsActivity;
import com.jx.market.ui.view.ClickMoreImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageInputActivity  extends BaseActivity {

    public EditText input;
    public ShapeTextView cancelButton;
    public ShapeTextView sendButton;
    public ClickMoreImageView clearButton;
    public Bitmap background = null;

    /**
     * Accessor used by the anonymous TextWatcher to reach the send button.
     */
    public static ShapeTextView getSendButton(MessageInputActivity messageInputActivity) {
        return messageInputActivity.sendButton;
    }

    /**
     * 返回
     * @param view 点击的视图
     */
    private void onCancelClick(View view){
        finish();
    }


    /**
     * 发送
     * @param view 点击的视图
     */
    private void onSendClick(View view){
        // An empty field makes Send do nothing at all, so the page stays open with the keyboard
        // up.
        if(TextUtils.isEmpty(input.getText())){
            return;
        }

        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the next activity starts and this one finishes.
        imm.hideSoftInputFromWindow(input.getWindowToken(),0);

        String content = input.getText().toString();
        Intent intent = new Intent(this, V2SearchAppsActivity.class);
        intent.putExtra("content",content);
        startActivity(intent);
        finish();
    }

    /**
     * 删除最后一个字符
     * @param which 点击回调传回的值
     */
    private void onClearClick(int which){
        String str = input.getText().toString();
        if(!TextUtils.isEmpty(str)){
            // Removes only the last character. For example, "abc" becomes "ab" and the caret is
            // moved to position 2, the end of the text.
            String content = str.substring(0,str.length()-1);
            input.setText(content);
            input.setSelection(content.length());
        }
    }

    public final void hideKeyboard() {
        // Uses whichever view currently has focus. When nothing is focused, the keyboard is left
        // as it is.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    public final void initData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isCircleUser chooses between the two layouts. Both must provide every view id that
        // initViews looks up.
        setContentView(MyApplication.getInstance().isCircleUser()?R.layout.activity_message_input_circle:R.layout.activity_message_input);//切换不同的布局
        // Registering here delivers the last posted sticky Bitmap straight to onEvent, so a
        // background can be applied before the views are set up.
        EventBus.getDefault().register(MessageInputActivity.this);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
        EventBus.getDefault().unregister(MessageInputActivity.this);
    }

    @Subscribe (threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(Bitmap BitMap) {
        // Only the first Bitmap is used. Later events are ignored while background is non-null.
        if (background == null) {
            this.background = BitMap;
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), this.background));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    public final void initViews(){
        //输入内容
        input = findViewById(R.id.et_content);
        InputMethodManager inputManager =( InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //强制弹起输入法
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        cancelButton = findViewById(R.id.tv_cancel_btn);
        sendButton = findViewById(R.id.tv_send_btn);
        clearButton = findViewById(R.id.iv_clear_btn);
        cancelButton.setOnClickListener((view) -> onCancelClick(view));
        cancelButton.setOnTouchListener(new ScaleTouechListener());
        sendButton.setOnTouchListener(new ScaleTouechListener());
        sendButton.setOnClickListener((view) -> onSendClick(view));
        // ClickMoreImageView reports clicks with an int, which onClearClick receives but does not
        // use.
        clearButton.setClick((which)->onClearClick(which));

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                ShapeDrawableBuilder b=getSendButton(MessageInputActivity.this).getShapeDrawableBuilder();
                // Non-empty text switches the send label to the active colour. Only the empty case
                // changes the builder's fill, to the disabled colour.
                if(editable.length()>0){
                    getSendButton(MessageInputActivity.this).setTextColor(Color.parseColor("#1F91F5"));
                }else {
                    b.setSolidColor(ContextCompat.getColor(MessageInputActivity.this, R.color.disable_color));
                    getSendButton(MessageInputActivity.this).setTextColor(Color.parseColor("#676767"));
                }
                // Applies the builder's current state to the send button background after either
                // branch.
                b.intoBackground();
            }
        });
    }
}
