/*
 * Builds a payment screen: an optional gift-pack purchase tip and a QR code that encodes a payment
 * URL. The URL is assembled from session, device and product extras, then createQrCode renders it.
 * addQuietZone crops the encoded matrix before rendering. Tapping the tip starts a purchase
 * through startBuyLibao. A successful reply opens PayActivityV2 with the returned pay URL and
 * closes this screen.
 */
package com.jx.market.ui.v2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.jx.market.common.entity.LibaoDownload;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.PayActivityV2;

import app.market.api.KalleLoader;
import app.device.DeviceUtils;
import app.device.AnalyticsEvents;
import app.device.AppUtils;
import app.device.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class V2AccountActivity extends BaseActivity {

    public ImageView backView;
    public TextView payTipView;

    /**
     * Crops the matrix to the enclosing rectangle of its set bits, keeping a thin white margin.
     * For example, a 200x200 code area at (50,50) gives a 204x204 matrix that reads source cells
     * from (49,49) onward.
     */
    public static BitMatrix addQuietZone(BitMatrix matrix) {
        // Output matrix is the enclosing rectangle plus 4 elements in each dimension
        int[] rectangle = matrix.getEnclosingRectangle();
        int width = rectangle[2] + 4;
        int height = rectangle[3] + 4;
        BitMatrix newMatrix = new BitMatrix(width, height);

        newMatrix.clear();

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (matrix.get(rectangle[0] + x - 1, rectangle[1] + y - 1)) {
                    newMatrix.set(x, y);
                }
            }
        }
        return newMatrix;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Encodes sb as UTF-8 at the requested size, crops it with addQuietZone, and maps set bits to
     * opaque black and others to opaque white. It returns null when encoding fails, so the
     * caller's ImageView then shows nothing.
     */
    public final Bitmap createQrCode(String sb, int widthPix, int heightPix) {
        QRCodeWriter writer = new QRCodeWriter();
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix bm = writer.encode(sb, BarcodeFormat.QR_CODE,widthPix, heightPix ,hints);
            bm = addQuietZone(bm);
            int w = bm.getWidth();
            int h = bm.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (bm.get(x, y)) {
                        pixels[y * w + x] = 0xff000000;
                    } else {
                        pixels[y * w + x] = 0xffffffff;
                    }
                }
            }
            // The stride equals the width because the pixel array is filled row by row with w
            // entries per row.
            return Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId =R.layout.activity_account_v2;
        if(MyApplication.getInstance().isCircleUser()){
            layoutId =R.layout.activity_account_v2_circle;
        }
        setContentView(layoutId);

        MyApplication.getInstance().addActivity(this);

        payTipView = findViewById(R.id.pay_tip);
        // The gift pack is looked up by the session's channel; the tip only shows when a pack
        // exists with a non-empty tip text and a positive price.
        LibaoDownload libao = MyApplication.getInstance().getLibaoDownload(Session.getInstance(this).getChannel());

        if (libao!= null && !TextUtils.isEmpty(libao.getPaytip()) && libao.getPrice() >0) {
            payTipView.setVisibility(View.VISIBLE);
            payTipView.setText(libao.getPaytip());
            payTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The purchase request goes out with the pack's price, cost, name and id, and
                    // its reply arrives in the callback below.
                    startBuyLibao(V2AccountActivity.this, libao.getPrice(), libao.getCost(), libao.getName(), libao.getId(),new KalleLoader.LoadCallback() {
                        @Override
                        public void onSuccess(String json) {
                            Logger.logDebugMessage("zt", "buyLibao onSuccess:" + json);
                            try {
                                JSONObject obj = new JSONObject(json);
                                int ret = obj.getInt("ret");
                                String cpParam = obj.getString("cpparam");
                                // ret 0 means a pay URL came back: PayActivityV2 opens with the
                                // pack's description and title, and this screen finishes.
                                if (ret == 0) {
                                    String payurl = obj.optString("url");
                                    Intent gotoWeb = new Intent(V2AccountActivity.this, PayActivityV2.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("name", libao.getPaydesc());
                                    bundle.putString("title",libao.getPaytitle());
                                    bundle.putString("pay_url", payurl);
                                    gotoWeb.putExtras(bundle);
                                    startActivity(gotoWeb);
                                    finish();
                                }
                                else if(ret == 1 && cpParam.equals(libao.getId())){
                                    AppUtils.showToast(V2AccountActivity.this, getString(R.string.please_user_another_method), false);
                                }
                            } catch (JSONException e) {
                                // A reply missing ret or cpparam fails here and is only logged.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Logger.logDebugMessage("zt", "buyLibao onFailed:" + error);
                            AppUtils.showToast(V2AccountActivity.this, error, false);
                        }
                    });
                }
            });
        } else {
            payTipView.setVisibility(View.GONE);
        }
        String productParams = "";
        // String concatenation turns a missing product extra into the text "null" in the URL.
        if (getIntent() != null && getIntent().getExtras()!= null) {
            productParams = "&productid=" + getIntent().getExtras().getString("product_id") + "&productname="+ getIntent().getExtras().getString("product_name")+ "&productprice=" + getIntent().getExtras().getString("product_price");
        }

        // The flag is sent as 1 or 0 in the isfwatch query parameter.
        int isfwatch = MyApplication.getInstance().isWatchDevice() ? 1 : 0;

        String url = "http://pay.appstore.example/market/pay?uid=" + session.getUserId() + "&watchid=" + MyApplication.getInstance().getWatchUserId() + "&imei=" + session.getImei() + "&imsi="+ DeviceUtils.getImsi(getApplicationContext()) + "&isfwatch=" + isfwatch + "&packagename=" + getPackageName() +productParams+"&elder=0";
        // With a bound watch user, the URL is rebuilt from the app's pay URL prefix and carries
        // only the watch id, package name, product parameters and elder flag.
        if(MyApplication.getInstance().getWatchUserId()>0){
            url = MyApplication.getInstance().getPayUrl()+"watchid=" + MyApplication.getInstance().getWatchUserId()  + "&packagename=" + getPackageName() +productParams +"&elder=0";
        }
        Logger.logDebugMessage("jx", "url:" + url);

        // The code is rendered at full screen size before cropping, so the bitmap is at most the
        // screen size.
        Bitmap bitmap = createQrCode(url, DeviceUtils.getScreenWidth(this), DeviceUtils.getScreenHeight(this));
        ((ImageView) findViewById(R.id.qrcode)).setImageBitmap(bitmap);

        AnalyticsEvents.reportPageName(this, "支付页面V2");
        showLibaoDialog(1);
        AnalyticsEvents.reportLibao(this,"充值页",""+MyApplication.getInstance().getWatchUserId());

        initTouchListener();
    }

    /**
     * Delegates to the activity's requestPayUrl, which delivers the outcome to callback.
     */
    public static void startBuyLibao(V2AccountActivity context, int price, int cost, String name, String id, KalleLoader.LoadCallback callback) {
            context.requestPayUrl(price, cost, name, id, callback);
    }

    public final void initTouchListener() {
        backView = findViewById(R.id.back);
        backView.setOnTouchListener(new ScaleTouechListener());
        // The back view scales on touch and acts like the system back button on click.
        backView.setOnClickListener(v -> onBackClick(v));
    }
}
