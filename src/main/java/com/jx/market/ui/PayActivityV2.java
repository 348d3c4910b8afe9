/*
 * Shows a full-screen payment page whose title and HTML description come from intent extras, with
 * a QR code for the pay URL and the app icon drawn over its center. On creation it may also send a
 * launcher broadcast and play a sound. Each of these is limited by the channel's LibaoDownload
 * settings and by per-day markers in prefs. wasShownToday and markShownNow share those markers:
 * each flag key stores the millisecond time of its last use as a string. initViews depends on
 * activityContext and the extras being set first, so onCreate assigns them before calling it. The
 * close controls simply finish the activity.
 */
package com.jx.market.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.entity.Libao;
import com.jx.market.common.entity.LibaoDownload;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.BaseActivity;

import app.device.DeviceUtils;
import app.device.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PayActivityV2 extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate, then stopped and cleared in onDestroy.
     */
    public MediaPlayer mediaPlayer;
    public String title;
    public String description;
    public String payUrl;
    public TextView closeButton;
    /**
     * Set in onCreate before initViews runs, because createQrCode reads resources through it.
     */
    public Context activityContext;

    public PayActivityV2() {
        // Toast handler; the instance is not kept
        new Handler() {
            public void handleMessage(Message msg) {
                if (msg != null) {
                    switch (msg.what) {
                        case 0:
                            // msg.obj must hold a String for case 0, or the cast throws.
                            String rdmessage = (String) msg.obj;
                            Toast.makeText(getActivityContext(PayActivityV2.this), rdmessage, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activityContext = this;
        setContentView(R.layout.activity_pay_v2);

        Bundle extras = getIntent().getExtras();
        // Without extras, title, description and payUrl stay null when initViews uses them.
        if (extras != null) {
            title = extras.getString("title");
            description = extras.getString("name");
            payUrl = extras.getString("pay_url");
            extras.getLong("downloadid");
        }
        initViews();

        Session session = Session.getInstance(this);
        MyApplication application = MyApplication.getInstance();
        LibaoDownload libaoDownload = application.getLibaoDownload(session.getChannel());
        // The broadcast is considered only when the channel's LibaoDownload exists and its
        // broadcast flag is exactly 1.
        if (libaoDownload != null && libaoDownload.getBroadcast_ex() == 1) {
            int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            Logger.logDebugMessage("jx", "hour:" + h);
            // Both bounds are inclusive and compared with the 0–23 hour. For example, begintime 9
            // and endtime 18 allow 9:00 through 18:59.
            if (h >= libaoDownload.getBegintime() && h <= libaoDownload.getEndtime()) {
                if (!wasShownToday("broadcast")) {
                    // The marker is written before the message is sent, so the broadcast is
                    // attempted at most once per calendar day.
                    markShownNow("broadcast");

                    // 广播启动数据
                    String appid = String.valueOf(10265);
                    // This package name and the fixed appid are the defaults, used only when there
                    // is no Libao.
                    String pkg = getPackageName();
                    Libao libao = MyApplication.getInstance().getLibao();
                    if (libao != null) {
                        appid = String.valueOf(libao.getAppid());
                        pkg = libao.getBroadcastpkg();
                    }
                    // The payload joins package, appid and name with "|", in that order.
                    String broadData = pkg + "|" + appid + "|" + libaoDownload.getName();
                    broadcastLauncherMessage(broadData);
                }
            }
        }

        mediaPlayer = MediaPlayer.create(this, R.raw.novice);
        int soundable = 0;
        if (null != libaoDownload)
            soundable = libaoDownload.getSound();

        // The sound plays on the first creation of the day, or on every creation when the sound
        // flag is 1. Each play refreshes the "play" marker.
        if (!wasShownToday("play") || soundable == 1) {
            mediaPlayer.start();
            markShownNow("play");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }
    }

    /**
     * The UTF-8 hint is passed so non-ASCII URLs encode correctly. addQuietZone crops the result,
     * so the bitmap's size follows the crop rather than width and height. Returns null on
     * WriterException.
     */
    public final Bitmap createQrCode(String url, int width, int height) {
        QRCodeWriter qrcodeWriter = new QRCodeWriter();
        Map<EncodeHintType, String> hints = new HashMap<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix bitMatrix = qrcodeWriter.encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            bitMatrix = addQuietZone(bitMatrix);
            int[] pixels = new int[bitMatrix.getWidth() * bitMatrix.getHeight()];
            for (int y = 0; y < bitMatrix.getHeight(); y++) {
                for (int x = 0; x < bitMatrix.getWidth(); x++) {
                    if (bitMatrix.get(x, y)) {
                        // Pixels are stored row by row: set modules become opaque black and all
                        // others opaque white.
                        pixels[y * bitMatrix.getWidth() + x] = 0xff000000;
                    } else {
                        pixels[y * bitMatrix.getWidth() + x] = 0xffffffff;
                    }
                }

            }
            // The stride equals the row width, which matches the row-major fill above.
            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, bitMatrix.getWidth(), bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
            // The overlay is skipped when the icon fails to decode.
            Bitmap logoBitmap = BitmapFactory.decodeResource(activityContext.getResources(), R.drawable.icon);
            if (null != logoBitmap)
                bitmap = overlayLogo(bitmap, logoBitmap);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void initViews() {
        findViewById(R.id.title);
        TextView txt_pay_title = findViewById(R.id.txt_pay_title);
        txt_pay_title.setText(R.string.app_name);
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView txt_pay_description = findViewById(R.id.txt_pay_description);
        closeButton = findViewById(R.id.txt_close);
        closeButton.setOnClickListener(this);

        // This replaces the app_name text set a few lines earlier.
        txt_pay_title.setText(title);
        // The two-argument fromHtml only exists from API 24, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            txt_pay_description.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txt_pay_description.setText(Html.fromHtml(description));
        }

        // The QR target is a square at half the screen width. For example, a 720-pixel screen
        // gives 360×360 before cropping.
        int img_width = DeviceUtils.getScreenWidth(activityContext) * 1 / 2;
        int img_height = img_width;
        Bitmap tvQr = createQrCode(payUrl, img_width, img_height);
        ImageView ivQr = findViewById(R.id.iv_qr);
        ivQr.setImageBitmap(tvQr);
    }

    // 在图片二维码中添加logo
    public static Bitmap overlayLogo(Bitmap src, Bitmap logo) {
        // Returns null when src is null or has zero size, and returns src unchanged when the logo
        // is null or empty.
        if (src == null) {
            return null;
        }

        if (logo == null) {
            return src;
        }

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }

        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }

        // The scale makes the logo one fifth of src's width. For example, src 360 with logo 72
        // gives 1.0, and logo 144 gives 0.5.
        float scaleSize = 1.0f * srcWidth / 5.0f / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);
            canvas.save();
            // The logo is placed centered in unscaled coordinates and then scaled about the bitmap
            // center, so it stays centered at its reduced size.
            canvas.scale(scaleSize, scaleSize, srcWidth / 2, srcHeight / 2);
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
            canvas.restore();
        } catch (Exception e) {
            // Any drawing failure makes the method return null instead of a partial bitmap.
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }

    /**
     * Crops the matrix to the bounds of its set bits plus a narrow border.
     *
     * @param source
     * @return
     */
    public static BitMatrix addQuietZone(BitMatrix source) {
        // The rectangle comes back as left, top, width and height of the set bits.
        int[] tb = source.getEnclosingRectangle();
        int width = tb[2] + 4;
        int height = tb[3] + 4;
        BitMatrix target = new BitMatrix(width, height);
        target.clear();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                // Reading starts one module before the rectangle and the target is 4 modules
                // larger, leaving a margin of 1 on the left and top and 3 on the right and bottom.
                // For example, with left 10, top 10 and size 25, the target is 29×29 and
                // target(0,0) reads source(9,9).
                if (source.get(tb[0] + i - 1, tb[1] + j - 1)) {
                    target.set(i, j);
                }
            }
        }
        return target;
    }

    public static Context getActivityContext(PayActivityV2 payActivityV2) {
        // Lets the handler built in the constructor reach the context.
        return payActivityV2.activityContext;
    }

    // 判断该标记记录的时间是否与当前时间为同一天
    public boolean wasShownToday(String flag) {
        // A missing key defaults to "0", which is the epoch and never today, so the first check
        // returns false. A non-numeric stored value throws and also yields false.
        String lastTime = prefs.getString(flag, "0");
        String currentTime = System.currentTimeMillis() + "";
        try {

            Calendar lastDateTime = Calendar.getInstance();
            Calendar curDateTime = Calendar.getInstance();
            SimpleDateFormat mSimpleDataFormatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            SimpleDateFormat mSimpleDataFormatter1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            Long lastAdOnTimeLong = new Long(lastTime);
            Long curAdOntimeLong = new Long(currentTime);
            // Formatting to text and parsing it back drops the milliseconds. The day comparison
            // then uses the default time zone.
            String lastAdOnTime = mSimpleDataFormatter.format(lastAdOnTimeLong);
            String curAdOnTime = mSimpleDataFormatter1.format(curAdOntimeLong);
            Date lastAdOnTimeDate = mSimpleDataFormatter.parse(lastAdOnTime);
            Date curAdOnTimeDate = mSimpleDataFormatter1.parse(curAdOnTime);
            lastDateTime.setTime(lastAdOnTimeDate);
            curDateTime.setTime(curAdOnTimeDate);
            return isSameDay(lastDateTime, curDateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isSameDay(Calendar date1, Calendar date2) {
        if (date1 != null && date2 != null) {
            // Two calendars match only when era, year and day-of-year are all equal. A null
            // argument yields false.
            return date1.get(Calendar.ERA) == date2.get(Calendar.ERA) &&
                    date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
                    date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR);
        } else {
            return false;
        }
    }

    public void markShownNow(String flag) {
        // Writes nothing when prefs is null. commit writes synchronously, so a later wasShownToday
        // in the same run sees the new value.
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            String currentTime = System.currentTimeMillis() + "";
            edit.putString(flag, currentTime);
            edit.commit();
        }
    }

}
