/*
 * Shows the user's ID, a QR code of a URL carrying that ID, and the balance fetched from the
 * server. onCreate draws the QR code with createQrBitmap, which trims the ZXing matrix through
 * withQuietZone and paints it black on white, then shows the loading dialog and calls
 * MarketApi.getMoney; the update button repeats the same dialog-and-request step. onSuccess and
 * onError both dismiss the dialog, and only a HashMap response updates the balance text.
 */
package com.jx.market.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.net.ApiAsyncTask.ApiCallback;
import com.jx.market.common.widget.BaseActivity;

import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class AccountActivity extends BaseActivity  implements ApiCallback {
    /**
     * Created lazily the first time it is needed and reused by every later request.
     */
    public LoadingDailog loadingDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        MyApplication.getInstance().addActivity(this);



        View btn_back =  findViewById(R.id.btn_back);
        TextView txt_title = findViewById(R.id.txt_title);
        txt_title.setText("");
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView txt_jin = findViewById(R.id.txt_jin);
        txt_jin.setText("ID:"+ session.getUserId());

        int screenWidth = DeviceUtils.getScreenWidth(this);
        int screenHeight = DeviceUtils.getScreenHeight(this);
        // Requested at full screen size; the bitmap ends up smaller because withQuietZone crops to
        // the code's bounds.
        Bitmap logoBitmap = createQrBitmap("http://pay.storefront.example/market/pay?uid="+ session.getUserId(),screenWidth,screenHeight);
        ImageView iv_qrcode = findViewById(R.id.iv_qrcode);
        iv_qrcode.setImageBitmap(logoBitmap);

        Button btn_update = findViewById(R.id.btn_update);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lazy build as in onCreate, so repeated taps reuse one dialog.
                if (loadingDialog == null) {
                    LoadingDailog.Builder build = new LoadingDailog.Builder(AccountActivity.this);
                    build.setMessage("Loading...");
                    build.setCancelable(true);
                    build.setCancelOutside(true);
                    loadingDialog = build.create();
                }
                loadingDialog.show();
                MarketApi.getMoney(getApplicationContext(), AccountActivity.this);
            }
        });
        if (loadingDialog == null) {
            LoadingDailog.Builder build = new LoadingDailog.Builder(AccountActivity.this);
            build.setMessage("Loading...");
            build.setCancelable(true);
            build.setCancelOutside(true);
            loadingDialog = build.create();
        }
        loadingDialog.show();
        MarketApi.getMoney(getApplicationContext(), this);
        AnalyticsEvents.reportPageName(this,"支付页面");
    }
    public final Bitmap createQrBitmap(String url, int width, int height) {
        QRCodeWriter writer = new QRCodeWriter();
        Map<EncodeHintType, Object> hint = new HashMap<>();
        // UTF-8 hint so non-ASCII characters in the text encode correctly.
        hint.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hint);

            BitMatrix newMatrix = withQuietZone(matrix);

            int w = newMatrix.getWidth();
            int h = newMatrix.getHeight();
            int[] data = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Set modules become opaque black and the rest opaque white; RGB_565 drops the
                    // alpha, which is full anyway.
                    if (newMatrix.get(x, y)) {
                        data[y * w + x] = 0xff000000;
                    } else {
                        data[y * w + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(data, 0, w, w, h, Bitmap.Config.RGB_565);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Null on encoding failure, which leaves the ImageView with no image.
        return null;
    }

    /**
     * Crops to the code's enclosing rectangle [left, top, width, height] and adds 4 to each side;
     * source pixels are read one step up and left, so a 100-wide code lands at columns 1 to 100 of
     * a 104-wide matrix, leaving a 1-module margin left and top and 3 right and bottom.
     */
    public static BitMatrix withQuietZone(BitMatrix bitMatrix) {
        int[] rect = bitMatrix.getEnclosingRectangle();
        int width = rect[2] + 4;
        int height = rect[3] + 4;
        BitMatrix newBitMatrix = new BitMatrix(width, height);
        newBitMatrix.clear();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (bitMatrix.get(rect[0] + x - 1, rect[1] + y - 1)) {
                    newBitMatrix.set(x, y);
                }
            }
        }
        return newBitMatrix;
    }

    //--------------------网络请求
    @Override
    public void onSuccess(int reqType, Object respValue) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The balance is read from the money key; any other response type leaves the text
        // unchanged.
        if (respValue instanceof HashMap) {
            String money = (String) ((HashMap) respValue).get("money");
            TextView tv_yuan = findViewById(R.id.tv_yuan);
            tv_yuan.setText(money);
        }
    }

    @Override
    public void onError(int reqType, int errorCode) {
        // Failures only close the dialog; the balance text keeps its previous value.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }
    //--------------
}
