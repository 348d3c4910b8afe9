/*
 * Shows a payment page with a progress bar that follows a download. In onCreate, the name, pay URL
 * and download id are read from the intent extras before the views are built. initViews then
 * chooses what to show, sets content to either an id-based address or pay_url, and renders it as a
 * QR code two thirds of the screen wide. The QR image is built by createQrCode, which encodes the
 * content, crops it through addQuietZone and overlays the app logo through mergeLogo. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reads progress updates keyed by
 * downloadId and writes the percentage to the bar and label.
 */
package com.jx.market.ui;

import com.jx.market.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jx.market.common.widget.BaseActivity;
import com.yaoxiaowen.download.FileInfo;

import app.device.DeviceUtils;

import java.util.HashMap;

public class PayActivity extends BaseActivity implements View.OnClickListener {

	public long downloadId;
    public ProgressBar progressBar;
	public ImageView qrImageView;
	public TextView linkLabel;
	public TextView progressText;
	public String name;
	public String payUrl;

	public Context context;
	public TextView payButton;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returns null when the base bitmap is null or has zero size, and returns the base unchanged
	 * when the logo is null or empty. Otherwise it returns a new bitmap, or null if drawing
	 * throws.
	 */
	public static Bitmap mergeLogo(Bitmap bitmap, Bitmap logoBitmap) {
		Bitmap icon_bitmap = null;
		float facotr = 1.0f;
		if (bitmap == null) {
			return null;
		} else if (logoBitmap == null) {
			return bitmap;
		} else {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int logo_w = logoBitmap.getWidth();
			int logo_h = logoBitmap.getHeight();
			if (w != 0 && h != 0) {
				if (logo_w != 0 && logo_h != 0) {
					// logo 缩放到二维码宽度的五分之一并居中绘制
					facotr = 1.0f * w / 5 / logo_w;
					icon_bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

					try {
						Canvas canvas = new Canvas(icon_bitmap);
						canvas.drawBitmap(bitmap, 0, 0, null);
						canvas.save();
						// The logo is scaled about the bitmap centre and drawn at centred
						// coordinates, so it stays centred at any scale factor.
						canvas.scale(facotr, facotr, w / 2, h / 2);
						canvas.drawBitmap(logoBitmap, (w - logo_w) / 2, (h - logo_h) / 2, null);
						canvas.restore();
					} catch (Exception e) {
						icon_bitmap = null;
						e.getStackTrace();
					}

					return icon_bitmap;
				} else {
					return bitmap;
				}
			} else {
				return null;
			}
		}
	}

	// 按二维码实际内容区域裁剪，并在宽高上各留出 margin 的边距
	public static BitMatrix addQuietZone(BitMatrix matrix) {
		int margin = 4;
		// ZXing's enclosing rectangle is {left, top, width, height} of the set modules.
		int[] enclosingRec = matrix.getEnclosingRectangle();
		// Adds margin cells to each dimension. A {10, 10, 200, 200} rectangle gives a 204 by 204
		// matrix.
		int width = enclosingRec[2] + margin;
		int height = enclosingRec[3] + margin;

		BitMatrix borderBitMatrix = new BitMatrix(width, height);
		borderBitMatrix.clear();
		for(int i =0;i<width;i++){
			for(int j = 0;j<height;j++){
				// Copying starts one cell before the rectangle. Target (0, 0) reads source (left -
				// 1, top - 1) and target (1, 1) reads (left, top), which leaves one blank cell on
				// the top and left and three on the bottom and right.
				if(matrix.get(enclosingRec[0]+i-1,enclosingRec[1]+j-1)){
					borderBitMatrix.set(i,j);
				}
			}
		}
		return borderBitMatrix;
	}

	public final Bitmap createQrCode(String id, int m, int n) {
		QRCodeWriter QRCode = new QRCodeWriter();
		HashMap hintMap = new HashMap();
		// The UTF-8 hint lets the content contain non-ASCII characters.
		hintMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
		try {
			BitMatrix bm = QRCode.encode(id, BarcodeFormat.QR_CODE, m, n,
					hintMap);
			bm = addQuietZone(bm);
			int w = bm.getWidth();
			int h = bm.getHeight();
			// One ARGB pixel per matrix cell, stored row-major: set cells become opaque black and
			// unset cells opaque white. After cropping, the image size is the code's own size plus
			// the margin, not m by n.
			int[] data = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (bm.get(x, y)) {
						data[y * w + x] = 0xff000000;
					} else {
						data[y * w + x] = 0xffffffff;
					}
				}
			}
			Bitmap mat = Bitmap.createBitmap(data, 0, w, w, h,
					Bitmap.Config.ARGB_8888);
			// The logo is decoded through the context field, which onCreate must set before
			// initViews runs.
			Bitmap logoBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
			if(logoBmp != null){
				mat = mergeLogo(mat,logoBmp);
			}
			return  mat;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Reached only after a WriterException, which leaves the target ImageView without a
		// bitmap.
		return null;
	}

	public String userId="";

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate and setContentView, which
		// Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context = this;
		setContentView(R.layout.activity_pay);
        // Without extras, name, payUrl and downloadId keep their defaults of null, null and 0.
        Bundle bd = getIntent().getExtras();
        if(bd != null) {
            name = bd.getString("name");
            payUrl = bd.getString("pay_url");
            downloadId = bd.getLong("downloadid");
        }
		
		initViews();

		IntentFilter filter = new IntentFilter();
		// Listens for the download helper's progress broadcast.
		filter.addAction(DOWNLOAD_ACTION);
		registerReceiver(downloadReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadReceiver);
	}

	public final void initViews(){
		findViewById(R.id.back_layout);
        TextView titleText = findViewById(R.id.tv_title);
		titleText.setText(R.string.pay);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		TextView advtext = findViewById(R.id.adv_text);
		linkLabel = findViewById(R.id.tv_link_adr);
		qrImageView =  findViewById(R.id.qrimage);
		ProgressBar pb = findViewById(R.id.pb_load);
		ImageView infoImage = findViewById(R.id.iv_pay_info);
		infoImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		payButton = findViewById(R.id.tv_pay_button);
		payButton.setOnClickListener(this);
		String content = "";
		// A non-empty userId shows the id text, link, QR image and info icon, and hides the pay
		// button. Otherwise the page title becomes the app name and only the pay button is shown,
		// with the QR code built from pay_url.
		if (!"".equals(userId)) {
            advtext.setText("ID:" + userId);
            advtext.setVisibility(View.VISIBLE);
            linkLabel.setVisibility(View.VISIBLE);
            qrImageView.setVisibility(View.VISIBLE);
            infoImage.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);
            content = "http://shop.example/market/pay?uid=" + userId;
        } else {
            titleText.setText(name);
            advtext.setVisibility(View.GONE);
            linkLabel.setVisibility(View.GONE);
            qrImageView.setVisibility(View.GONE);
            infoImage.setVisibility(View.GONE);
            payButton.setVisibility(View.VISIBLE);
            content = payUrl;
		}

		// The QR code is square at two thirds of the screen width. A 1080 px wide screen gives 720
		// by 720.
		int width = DeviceUtils.getScreenWidth(context)*2/3;
		int height = width;
		ImageView mImage=((ImageView)findViewById(R.id.iv_qr_code));
		mImage.setImageBitmap(this.createQrCode(content, width, height));

		progressBar = findViewById(R.id.pb_progress);
		progressBar.setProgress(0);
		progressText = findViewById(R.id.tv_progress_label);
		progressText.setText(R.string.initProgress);
	}

	@Override
	public void onClick(View view) {
		// The pay button is the only view with this activity as its listener, so tapping it just
		// closes the page.
		this.finish();
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A message with what == 0 shows its obj, as a String, in a short toast.
			if(msg!=null){
				if(msg.what ==0){
					String info = (String)msg.obj;
					Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	public static final String DOWNLOAD_ACTION = "download_helper_download_action";
	
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DOWNLOAD_ACTION.equals(intent.getAction())) {
				try {
					// The FileInfo extra is looked up under the download id written out as a
					// decimal string, so broadcasts for other downloads have no entry under this
					// key and are skipped.
					FileInfo fileInfo = (FileInfo) intent.getSerializableExtra(Long.toString(downloadId));
					if (fileInfo != null) {
						float percent = 0.0f;
						if (fileInfo.getSize() != 0) {
							// A size of 0 leaves the percentage at 0 and avoids dividing by zero.
							// A download at 250 of 1000 gives 0.25, then 25, shown as " 25%".
							percent = (float) (fileInfo.getDownloadLocation() * 1.0 / fileInfo.getSize());
						}
						int num = Float.valueOf(percent * 100).intValue();
						progressBar.setProgress(num);
						progressText.setText(" " + num + "%");
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	};	
    /**
     * Static accessors for the context, download id and progress views of a given instance.
     */
    public static Context getContext(PayActivity payActivity) {
        return payActivity.context;
    }

    public static long getDownloadId(PayActivity payActivity) {
        return payActivity.downloadId;
    }

    public static ProgressBar getProgressBar(PayActivity payActivity) {
        return payActivity.progressBar;
    }

    public static TextView getProgressText(PayActivity payActivity) {
        return payActivity.progressText;
    }
}
