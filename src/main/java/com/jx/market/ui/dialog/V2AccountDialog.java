/*
 * Shows a payment dialog anchored at the bottom. Its main content is a QR code of a pay URL, and
 * it can also show a libao offer driven by the channel's LibaoDownload config from MyApplication.
 * initViews wires the views and builds the pay URL from the session, device and optional product
 * fields. It then renders that URL through createQrBitmap and addQuietZone. The same config feeds
 * two requests with one URL format: a tap on the pay tip goes through buyLibaoFor, and initViews
 * also calls showLibaoDialog. The child LiBaoDialog is kept in a field; dismiss closes and nulls
 * it, and initViews makes a new one when it is null.
 */
package com.jx.market.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hjq.bar.TitleBar;
import com.hjq.shape.view.ShapeImageView;
import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.entity.LibaoDownload;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.PayActivityV2;
import com.jx.market.ui.v2.view.LiBaoDialog;

import app.market.api.ApiConfig;
import app.market.api.KalleLoader;
import app.device.AnalyticsEvents;
import app.device.AppUtils;
import app.device.DeviceUtils;
import app.device.Logger;
import app.device.SupportChecker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.center.blurview.ShapeBlurViewNew;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 充值对话框：显示支付二维码，并按需弹出礼包对话框
 */
public class V2AccountDialog extends BaseDialog {

	public ImageView caidan;
	public TextView tvMain;
	public TextView payTipView;
	public Session session;
	public ShapeBlurViewNew blurView,blurViewTitle;
	public FrameLayout decorView;
	/**
	 * Child dialog shared by initViews, showLibaoDialog and dismiss. After dismiss() sets it to
	 * null, showLibaoDialog shows nothing until initViews creates a new one.
	 */
	public LiBaoDialog dialog = null;
	/**
	 * productId and productName must both be non-null for any product data to reach the pay URL.
	 * productPrice is appended as is, so a null price becomes the text null.
	 */
	public String productId;
	public String productName;
	public String productPrice;

    public V2AccountDialog(@NonNull Context context){
		super(context, 1f, Gravity.BOTTOM, true);
		create();
	}

	/**
	 * Stores the product fields before create(), because initViews reads them when it builds the
	 * pay URL.
	 */
	public V2AccountDialog(@NonNull Context context, String productId, String productName, String productPrice){
		super(context, 1f, Gravity.BOTTOM, true);
		this.productId = productId;
		this.productName = productName;
		this.productPrice = productPrice;
		create();
	}
    @Override
    public int getLayoutId() {
        return R.layout.sign_in_dialog_v2;
    }

    @Override
    public void initViews() {
		// Reuses an existing child dialog, and only a null field, as left by dismiss(), leads to a
		// new one.
		if(dialog == null){
			dialog  = new LiBaoDialog(getContext());
		}
    	session = Session.getInstance(context);
		blurViewTitle = findViewById(R.id.viewblur_title);
		decorView = findViewById(R.id.rl_root_view);
		FrameLayout shapeBlockLinearLayout = findViewById(R.id.fl_shape_bg_page);
		TitleBar mTitleBar = findViewById(R.id.tv_pay_title_bar);
		caidan = findViewById(R.id.iv_caidan);
		tvMain = findViewById(R.id.tv_title);
		tvMain.setVisibility(View.VISIBLE);
		RelativeLayout rl_paytip = findViewById(R.id.rl_paytip);
		payTipView = findViewById(R.id.tv_paytip);
		ImageView imageview = findViewById(R.id.bitmap_iv);
		blurView = findViewById(R.id.viewblur);
		blurView.setDecorView(decorView);
		caidan.setOnTouchListener(new ScaleTouechListener());
		// caidan's click goes through onBackPressed, so it shares the back key's closing path.
		caidan.setOnClickListener(view ->  onCloseClick(view));

		LibaoDownload download = MyApplication.getInstance().getLibaoDownload(Session.getInstance(getContext()).getChannel());

		// The tip shows only when the channel has a config with non-empty tip text and a positive
		// price. Otherwise it is set to GONE so it takes no space.
		if(download != null && !TextUtils.isEmpty(download.getPaytip()) && download.getPrice() > 0){
			payTipView.setVisibility(View.VISIBLE);
			payTipView.setText(download.getPaytip());

			payTipView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buyLibaoFor(download.getPrice(), download.getCost(), download.getName(), download.getId(), new KalleLoader.LoadCallback() {
						@Override
						public void onSuccess(String response) {
							Logger.logDebugMessage("zt", "buyLibao onSuccess:" + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								// getInt and getString throw JSONException when ret or cpparam is
								// missing. The catch below only prints it, so the tap then has no
								// visible effect, even when ret would be 0.
								int isSuccess = jsonObject.getInt("ret");
								String id = jsonObject.getString("cpparam");
								// ret 0 carries the pay page url. The activity receives it with
								// the config's pay description and title, and this dialog then
								// closes.
								if (isSuccess == 0) {
									String url = jsonObject.optString("url");
									Intent it = new Intent(getContext(), PayActivityV2.class);
									Bundle bundle = new Bundle();
									bundle.putString("name", download.getPaydesc());
									bundle.putString("title", download.getPaytitle());
									bundle.putString("pay_url", url);
									it.putExtras(bundle);
									getContext().startActivity(it);
									dismiss();
								}else if (isSuccess == 1) {
									if(id.equals(download.getId())){
										AppUtils.showToast(getContext(), getContext().getString( R.string.libao_exit), false);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String error) {
							Logger.logDebugMessage("zt","buyLibao onFailed:" +error);
							AppUtils.showToast(getContext(), error, false);
						}
					});
				}
			});
		}else{
			payTipView.setVisibility(View.GONE);
		}

		// Example: productId p1, productName n and productPrice 9 give
		// &productid=p1&productname=n&productprice=9.
		String product_info = "";
		if(productId != null && productName != null){
			product_info = "&productid="+productId+"&productname="+productName+"&productprice="+productPrice;
		}
		// Sent as isfwatch, as 1 or 0.
		int isWatch = isWatchDevice() ? 1 : 0;
		String url_pay = "http://pay.vendor.example/market/pay" + "?uid=" + session.getUserId() + "&watchid=" + MyApplication.getInstance().getWatchUserId() + "&imei=" + session.getImei() + "&imsi=" + DeviceUtils.getImsi(getContext()) +"&isfwatch="+isWatch+
				"&packagename=" + getContext().getPackageName()+product_info+"&elder=0"+"&lang="+ Locale.getDefault().getLanguage();

		// A positive watch user id replaces the whole URL with the app's pay URL prefix, keeping
		// only watchid, packagename, product info, elder and lang. watchid= is appended straight
		// to the prefix, and no ? or & is added here.
		if(MyApplication.getInstance().getWatchUserId() > 0){
			url_pay = MyApplication.getInstance().getPayUrl()+"watchid=" + MyApplication.getInstance().getWatchUserId() + "&packagename=" + getContext().getPackageName()+product_info+"&elder=0"+"&lang="+Locale.getDefault().getLanguage();
		}

		Logger.logDebugMessage("jx", "url:" + url_pay);
		// The QR is requested at screen size and then trimmed. If encoding fails, createQrBitmap
		// returns null, and the image is cleared.
		Bitmap bitmap = createQrBitmap(url_pay, DeviceUtils.getScreenWidth(getContext()), DeviceUtils.getScreenHeight(getContext()));
		// Same view id as imageview above, looked up again as a ShapeImageView.
		ShapeImageView bitmap_iv = findViewById(R.id.bitmap_iv);
		bitmap_iv.setImageBitmap(bitmap);

		AnalyticsEvents.reportPageName(getContext(), "支付页面V2");

		// Passing 1 selects the getHome() rule in showLibaoDialog.
		showLibaoDialog(1);
		AnalyticsEvents.reportLibao(getContext(),"充值页", MyApplication.getInstance().getWatchUserId()+"");
	}
	/**
	 * Sends a libao request built from the given price, cost, name and id plus session and device
	 * fields, and hands the callback straight to KalleLoader.fetchKalle. The channel config is
	 * read only for its active URL, with ApiConfig.DEFAULT_ACTIVE_URL used when the config or its
	 * URL is missing or empty.
	 */
	public final void buyLibaoFor(int price, int cost, String name, String id, KalleLoader.LoadCallback loadCallback){
    	LibaoDownload download = MyApplication.getInstance().getLibaoDownload(Session.getInstance(getContext()).getChannel());
		String requestURL = ApiConfig.DEFAULT_ACTIVE_URL;
		if(download != null && !TextUtils.isEmpty(download.getActiveurl())){
			requestURL = download.getActiveurl();
		}
		String urlActive =  requestURL + "?money=" + price + "&cost=" + cost + "&product=com.jx.market&productname=" + Session.getInstance(getContext()).getProductName() + "&prop="
				+ name + "&cpparam=" + id + "&cpname=" + Session.getInstance(getContext()).getChannel()
				+ "&imei=" + Session.getInstance(getContext()).getImei() + "&model=" + Build.MODEL + "&imsi=" + DeviceUtils.getImsi(getContext())
				+ "&repeat=" + 0 + "&uid=" + Session.getInstance(getContext()).getUserId()
				+ "&watchuid=" + MyApplication.getInstance().getWatchUserId()
				+"&sdkver=105";
		// Uri.encode keeps letters, digits and the listed characters, so the URL's : / ? & =
		// survive while other characters in values are percent-encoded; for example, a name of big
		// pack becomes big%20pack. % is listed, so sequences that are already encoded are not
		// encoded twice.
		urlActive = Uri.encode(urlActive,
				"-![.:/,%?&=]");
		KalleLoader.fetchKalle(urlActive,loadCallback);
	}

	/**
	 * Uses the same URL format as buyLibaoFor, filled from the config's own price, cost, name and
	 * id. When the reply's ret is 0, it shows the child dialog with the returned url bound to its
	 * action.
	 */
	public void showLibaoDialog( int from){
		Logger.logDebugMessage("zt", "showLibaoDialog from:" + from);
		LibaoDownload download = MyApplication.getInstance().getLibaoDownload(Session.getInstance(getContext()).getChannel());
		if(download == null)
		{
			Logger.logDebugMessage("zt", "showLibaoDialog 11111111");
			return;
		}

		boolean show = false;


		// from 1 shows only when getHome() is 1, and any other value shows only when getClick() is
		// 0. For example, home 1 with click 1 shows for from 1 but not for from 2.
		if(from == 1){
			show = download.getHome() == 1;
		}else{
			show = download.getClick() == 0;
		}
		Logger.logDebugMessage("zt", "showLibaoDialog show:"+show+ " price:" + download.getPrice());
		// A positive price is also required, whichever rule chose show.
		if(download != null && download.getPrice() > 0 && show){
			String requestURL = ApiConfig.DEFAULT_ACTIVE_URL;
			if(!TextUtils.isEmpty(download.getActiveurl())){
				requestURL = download.getActiveurl();
			}
			String urlActive =  requestURL + "?money=" + download.getPrice() + "&cost=" + download.getCost() + "&product=com.jx.market&productname=" + Session.getInstance(getContext()).getProductName() + "&prop="
					+ download.getName() + "&cpparam=" + download.getId() + "&cpname=" + Session.getInstance(getContext()).getChannel()
					+ "&imei=" + Session.getInstance(getContext()).getImei() + "&model=" + Build.MODEL + "&imsi=" + DeviceUtils.getImsi(getContext())
					+ "&repeat=" + 0 + "&uid=" + Session.getInstance(getContext()).getUserId()
					+ "&watchuid=" + MyApplication.getInstance().getWatchUserId()
					+"&sdkver=105";
			Logger.logDebugMessage("zt", "showLibaoDialog requestURL:"+urlActive);

			KalleLoader.fetchKalle(Uri.encode(urlActive, "-![.:/,%?&=]"),new  KalleLoader.LoadCallback(){

				@Override
				public void onSuccess(String response) {
					Logger.logDebugMessage("zt", "buyLibao onSuccess:" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int isSuccess = jsonObject.getInt("ret");
						if (isSuccess == 0) {
							String url = jsonObject.optString("url");
							// The field may already be null if dismiss() ran before this reply;
							// then nothing is shown.
							if(dialog != null)
							{
								dialog.setPayBackground(download.getPaybg());
								dialog.setActionListener(new LiBaoDialog.LiBaoActionListener(){
									@Override
									public void onAction(Dialog dialog, int action) {
										// Only action 1 opens the pay page. Unlike the pay-tip
										// path, this dialog is not dismissed here.
										if(action == 1){
											Intent it = new Intent(context, PayActivityV2.class);
											Bundle bundle = new Bundle();
											bundle.putString("title", download.getPaytitle());
											bundle.putString("name", download.getPaydesc());
											bundle.putString("pay_url", url);

											it.putExtras(bundle);
											getContext().startActivity(it);
										}
									}
								});
								dialog.show();
							}
						}

					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String error) {
					Logger.logDebugMessage("zt","buyLibao onFailed:" +error);
					AppUtils.showToast(context, error, false);
				}

			});
		}
	}

	/**
	 * Closes and drops the child dialog only if it is showing, so a hidden one stays in the field.
	 * It then passes the blur views and the root to animateDismiss and does not call
	 * super.dismiss() here.
	 */
	@Override
    public void dismiss(){
		if(dialog!=null&&dialog.isShowing())
		{
			dialog.dismiss();
			dialog=null;
		}
		animateDismiss(blurViewTitle, blurView, decorView);
    }

    @Override
    public void show() {
        // The base show runs first; then the same three views that dismiss uses go to animateShow.
        super.show();
		animateShow(blurViewTitle, blurView, decorView);
    }

    @Override
    public void onBackPressed() {
        // After the base handling, dismiss() closes the child dialog and runs the dismiss
        // animation.
        super.onBackPressed();
            dismiss();
    }

    public final boolean isWatchDevice (){
    	return SupportChecker.isSupported(context);
	}

	/**
	 * 按二维码有效区域重新生成矩阵，并在四周留出边距
	 */
	public static BitMatrix addQuietZone(BitMatrix matrix) {
		// Holds {left, top, width, height} of the region that contains set bits.
		int[] noquiet = matrix.getEnclosingRectangle();
		// Adds 4 cells in total per axis, and the copy below is shifted by 1. For a 100x100 region
		// at left 10 and top 10, the new 104x104 matrix puts old (10,10) at (1,1), leaving one
		// blank cell above and left and three below and right.
		int width = noquiet[2] + 4;
		int height = noquiet[3] + 4;
		BitMatrix newMatrix = new BitMatrix(width, height);
		newMatrix.clear();
		// y walks columns and x walks rows, against their names. Both get and set take the column
		// first.
		for (int y = 0; y < width; y++)
		for (int x = 0; x < height; x++) {
			if (matrix.get(noquiet[0] + y - 1, noquiet[1] + x - 1))
			newMatrix.set(y, x);
		}
		return newMatrix;
	}


	/**
	 * Encodes the text as a UTF-8 QR code, then trims and re-pads it with addQuietZone. Each cell
	 * is painted as one opaque black or white pixel, and null is returned when ZXing throws
	 * WriterException.
	 */
	public final Bitmap createQrBitmap(String stringURL, int width, int height) {
		QRCodeWriter writer = new QRCodeWriter();

		Map<EncodeHintType,Object> hst=new HashMap<EncodeHintType, Object>();

		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");  //二维码编码设定

		try {
			BitMatrix matrix = writer.encode(stringURL,BarcodeFormat.QR_CODE,width, height,hst);
			matrix = addQuietZone(matrix);
			// The requested width and height are replaced by the trimmed matrix size, so the
			// bitmap matches the matrix cell for cell.
			width = matrix.getWidth();
			height = matrix.getHeight();
			// Stored row by row: cell (x, y) goes to index y * width + x. For example, x 3 and y 2
			// in a 104-wide matrix give index 211.
			int[] pixels = new int[width * height];
			//下面这里按照二维码的算法，逐个生成二维码的图片，
			//两个for循环是图片横列扫描的结果
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			//生成二维码图片，格式为RGB_565
			Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);

			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();

		}


		return null;
	}


	private void onCloseClick(View v) {
		onBackPressed();
	}
}
