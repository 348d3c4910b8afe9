/*
 * Shows a QR code for the user to scan, caching the encoded URL and its expiry in preferences.
 * onCreate reuses the cached URL until it expires; otherwise it calls fetchQrCode, which requests
 * a new URL from the server, draws it and stores it with its expiry. encodeQrCode turns a URL into
 * a black-on-white bitmap after addQuietZone crops the matrix to the code plus a small margin.
 */
package com.jx.market.ui.v2;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.widget.BaseActivity;

import app.device.AnalyticsEvents;
import app.device.Logger;
import app.device.DeviceUtils;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.UrlRequest;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;
import com.yanzhenjie.kalle.simple.SimpleUrlRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class V2WeixinOpenActivity extends BaseActivity {
    public ImageView qrImage;
    /**
     * Defaults only: onCreate replaces both with the screen size before any encoding happens.
     */
    public int qrWidth = 240;
    public int qrHeight = 240;

    /**
     * These static wrappers let the anonymous callback in fetchQrCode reach the instance method
     * and the preferences through an explicit activity reference.
     */
    public static Bitmap encodeQrBitmapFor(V2WeixinOpenActivity activity, String url, int width, int height) {
        return activity.encodeQrCode(url, width, height);
    }

    public static SharedPreferences getPrefs(V2WeixinOpenActivity activity) {
        return activity.prefs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_weixinopen);
        MyApplication.getInstance().addActivity(this);
        View backView = findViewById(R.id.back_view);
        TextView title = findViewById(R.id.title_text);
        TextView descriptionText = findViewById(R.id.weixinopen_prompt_descriptionText);
        title.setText(R.string.text_weixinopen_title);
        descriptionText.setText(R.string.text_weixinopen_prompt);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取屏幕的宽高（因需要根据手机屏幕的尺寸去设置二维码的宽高）
        qrWidth = DeviceUtils.getScreenWidth(this);
        qrHeight = DeviceUtils.getScreenHeight(this);
        qrImage = findViewById(R.id.weixinopen_qrimage);
        // The stored expiry is compared with the current Unix time in seconds, so it works as an
        // absolute moment. A stored 1000 with now at 999 reuses the cache; with now at 1000, a new
        // code is fetched. An empty URL or a zero expiry also forces a fetch.
        int expireSeconds = getPrefs(this).getInt("user_expire_seconds", 0);
        String url = getPrefs(this).getString("user_expire_url", "");
        Logger.logDebugMessage("jx", "V2WeixinOpenActivity expire_seconds: " + expireSeconds + ", url:" + url + ",curTime:" + System.currentTimeMillis() / 1000);
        if (url.isEmpty() || (expireSeconds == 0) || (expireSeconds - System.currentTimeMillis() / 1000 <= 0)) {
            fetchQrCode();
        } else {
            Bitmap mBitmap = encodeQrCode(url, qrWidth, qrHeight);
            qrImage.setImageBitmap(mBitmap);
        }
        AnalyticsEvents.reportPageName(this, "扫描登录（关注）");
    }

    /**
     * Encodes with a UTF-8 hint and crops the margin. It then writes one pixel per matrix cell,
     * black for set cells and white otherwise, into an RGB_565 bitmap. Returns null if encoding
     * fails, and setImageBitmap(null) then leaves the view empty.
     */
    public Bitmap encodeQrCode(String url, int width, int height) {
        QRCodeWriter writer = new QRCodeWriter();
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        //URL为二维码的数据
        try {
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            matrix = addQuietZone(matrix);
            int _Width = matrix.getWidth();
            int _Height = matrix.getHeight();
            // The index y * _Width + x is row-major, matching the stride of _Width passed to
            // createBitmap.
            int[] mPixels = new int[_Width * _Height];

            for (int y = 0; y < _Height; y++) {
                for (int x = 0; x < _Width; x++) {
                    if (matrix.get(x, y)) {
                        mPixels[y * _Width + x] = 0xff000000;    //设置二维码颜色
                    } else {
                        mPixels[y * _Width + x] = 0xffffffff;    //设置背景颜色
                    }
                }
            }
            Bitmap mBitmap = Bitmap.createBitmap(mPixels, 0, _Width, _Width, _Height, Bitmap.Config.RGB_565);
            return mBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the session user id as a query parameter. Only a status of 0 updates the image and the
     * cache; its msg field is itself a JSON string holding expire_seconds and url. Other statuses
     * change nothing, and parse errors and failed responses are only logged.
     */
    public void fetchQrCode() {
        UrlRequest.Api builder = Kalle.get("http://www.market.example/market/regist/getQrCode");
        builder.param("userid", session.getUserId());
        ((SimpleUrlRequest.Api) builder).perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    Logger.logDebugMessage("jx", "data:" + response.succeed());
                    try {
                        JSONObject jsonObject = new JSONObject(response.succeed());
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            String msg = jsonObject.optString("msg");
                            JSONObject verifyInfoJsonObj = new JSONObject(msg);
                            int expire_seconds = verifyInfoJsonObj.optInt("expire_seconds");
                            String url = verifyInfoJsonObj.optString("url");
                            Bitmap mBitmap = encodeQrBitmapFor(V2WeixinOpenActivity.this, url, qrWidth, qrHeight);
                            qrImage.setImageBitmap(mBitmap);

                            // The pair is saved after drawing, and apply writes asynchronously, so
                            // the next onCreate reads the new URL and expiry.
                            SharedPreferences.Editor editor = getPrefs(V2WeixinOpenActivity.this).edit();
                            editor.putInt("user_expire_seconds", expire_seconds);
                            editor.putString("user_expire_url", url);
                            editor.apply();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.logDebugMessage("jx", " fail data:" + response.failed());
                }
            }
        });
    }

    /**
     * Rebuilds the matrix from the code's enclosing rectangle [left, top, width, height], grown by
     * 4 in each dimension. Target (i, j) copies source (left - 1 + i, top - 1 + j), so the code
     * starts one cell in and the other three cells of margin fall at the right and bottom. E.g. a
     * rectangle of 10, 10, 200, 200 gives a 204 by 204 matrix, where (1, 1) reads source (10, 10).
     */
    public static BitMatrix addQuietZone(BitMatrix matrix) {
        int border = 4;

        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + border;
        int resHeight = rec[3] + border;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i - 1 + rec[0], j - 1 + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }


}
