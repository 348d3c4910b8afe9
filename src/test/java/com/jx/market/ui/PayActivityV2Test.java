/*
 * Robolectric tests that start each pay screen with intent extras and check that the QR image it
 * draws decodes back to the expected pay address. Two tests pass a ready pay URL and also check
 * the title text. The top-up test passes product extras instead and checks the ends of the address
 * the screen builds. `decode` turns any of these QR image views into its text with ZXing.
 */
package com.jx.market.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jx.market.R;

import market.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PayActivityV2Test {

    /** Reads the QR code an ImageView shows, on the white background the screen gives it. */
    static String decode(ImageView view) throws Exception {
        // The cast expects the view to hold a `BitmapDrawable`; any other drawable, or none, fails
        // the test with an exception rather than a wrong value.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The QR reader needs a light quiet zone around the code, so the bitmap is copied into a
        // larger white canvas with 16 pixels of white on each side. For a 200×200 bitmap the
        // canvas is 232×232, which is 53824 ints.
        int margin = 16;
        int[] pixels = new int[(w + 2 * margin) * (h + 2 * margin)];
        java.util.Arrays.fill(pixels, 0xffffffff);
        // The offset `margin * stride + margin` and the stride `w + 2 * margin` place the bitmap's
        // top-left pixel at (16, 16) of the canvas, so the white border stays on all four sides.
        bitmap.getPixels(pixels, margin * (w + 2 * margin) + margin, w + 2 * margin, 0, 0, w, h);
        RGBLuminanceSource source = new RGBLuminanceSource(w + 2 * margin, h + 2 * margin, pixels);
        // `TRY_HARDER` makes the reader spend more effort searching. If no code is found, `decode`
        // throws, and the test fails instead of comparing text.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                java.util.Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    @Test
    public void thePayPageShowsTheOrderAsAQrCode() throws Exception {
        StandIn.battery(RuntimeEnvironment.getApplication());
        // The host has the page's sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        String payUrl = "http://market.example:7000/aeeserver/pay/qr?order=501";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivityV2.class)
                .putExtra("title", "新手礼包").putExtra("name", "礼包内容").putExtra("pay_url", payUrl);
        // `setup()` runs the activity through create, start and resume and makes it visible, so
        // the title and the QR drawable exist by the time `get()` returns.
        PayActivityV2 activity = Robolectric.buildActivity(PayActivityV2.class, intent).setup().get();

        assertEquals("新手礼包", ((TextView) activity.findViewById(R.id.txt_pay_title)).getText().toString());
        assertEquals(payUrl, decode(activity.findViewById(R.id.iv_qr)));
    }

    @Test
    public void theTopUpPageCodesThePayAddressWithTheProductToBuy() throws Exception {
        StandIn.battery(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.jx.market.ui.v2.V2AccountActivity.class)
                .putExtra("product_id", "202").putExtra("product_name", "数独").putExtra("product_price", "30");
        com.jx.market.ui.v2.V2AccountActivity activity = Robolectric.buildActivity(com.jx.market.ui.v2.V2AccountActivity.class, intent).setup().get();
        String url = decode(activity.findViewById(R.id.qrcode));
        // Only the prefix and suffix are checked because the uid in between comes from the
        // session. Passing the URL as the assertion message shows the whole address if the check
        // fails.
        org.junit.Assert.assertTrue(url, url.startsWith("http://pay.appstore.example/market/pay?uid="));
        org.junit.Assert.assertTrue(url, url.endsWith("&productid=202&productname=数独&productprice=30&elder=0"));
    }

    @Test
    public void theOlderPayPageShowsTheOrderAsAQrCode() throws Exception {
        StandIn.battery(RuntimeEnvironment.getApplication());
        String payUrl = "http://market.example:7000/aeeserver/pay/qr?order=501";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("name", "新手礼包").putExtra("pay_url", payUrl);
        // The older screen is given its title only through the `name` extra, and the test expects
        // that text in `tv_title`.
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        assertEquals("新手礼包", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(payUrl, decode(activity.findViewById(R.id.iv_qr_code)));
    }
}
