/*
 * Asks the user to confirm an operation whose text comes from the "option" intent extra. Confirm
 * posts a ConfirmEvent on EventBus and closes, while cancel only closes, so subscribers hear about
 * confirmations alone. A sticky Bitmap event, if one was posted, becomes the window background.
 */
package com.jx.market.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.jx.market.ui.event.ConfirmEvent;

import com.hjq.bar.TitleBar;
import com.hjq.shape.view.ShapeButton;
import com.jx.market.R;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.ScaleTouechListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfirmOperationActivity extends BaseActivity {

    public TextView optionText;
    public ShapeButton confirmButton;
    public ShapeButton cancelButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_confirm);
        // A sticky Bitmap that was already posted is delivered on registration, and its handler
        // only uses the window, not the views built below.
        EventBus.getDefault().register(this);

        initViews();
        loadOptionFromIntent();
    }


    private void onConfirmClick(View v){

        // The event carries no data; subscribers only learn that the user confirmed.
        EventBus.getDefault().post(new ConfirmEvent());
        finish();



    }
    private void onCancelClick(View v){

        finish();
    }
    public final void loadOptionFromIntent(){
        Intent intent = getIntent();

        // Without the extra, the text view keeps its layout text.
        if(intent.hasExtra("option")){
            String optionValue = intent.getStringExtra("option");
            optionText.setText(optionValue);
        }

    }


    public final void initViews(){
        TitleBar titleBar =  findViewById(R.id.bar_tittle);
        optionText = findViewById(R.id.tv_option);
        confirmButton = findViewById(R.id.sbv_confirm);
        cancelButton = findViewById(R.id.sbv_cancel);
        cancelButton.setOnClickListener( v -> onCancelClick(v));
        confirmButton.setOnClickListener((v)-> onConfirmClick(v));

        confirmButton.setOnTouchListener(new ScaleTouechListener());
        cancelButton.setOnTouchListener(new ScaleTouechListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //region eventBus
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Bitmap bitMap) {
        // A null bitmap leaves the window background unchanged. Sticky events stay in EventBus
        // after delivery, so a later instance of this screen gets the same bitmap.
        if (bitMap!= null) {

            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bitMap));
        }
    }
    //endregion


}
