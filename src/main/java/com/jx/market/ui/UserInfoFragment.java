/*
 * Account screen: shows the user ID, phone and balance, and opens the about and privacy pages in
 * WebViewActivity. Each showing calls MarketApi.getMoneyV3 when a watch user id is set, and
 * getUser otherwise. onSuccess then fills the views: from a result-code-16 map it takes the watch
 * id, money and charge URL; from any other map it takes money and phone. The VIP and balance
 * entries share onClick, which drops clicks that ClickGuard rejects.
 */
package com.jx.market.ui;

import app.jx.market.ui.view.util.ClickGuard;

import com.jx.market.R;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.jx.market.common.MyApplication;
import com.jx.market.common.net.ApiAsyncTask;
import com.jx.market.common.widget.IosAlertDialog;
import com.jx.market.common.widget.ScaleTouechListener;
import com.jx.market.ui.dialog.V2AccountDialog;
import com.jx.market.ui.v2.V2WeixinOpenActivity;
import com.jx.market.ui.v2.WebViewActivity;

import app.market.api.MarketApi;
import app.device.AnalyticsEvents;
import app.device.AppUtils;
import app.device.Logger;

import java.util.HashMap;

public class UserInfoFragment extends BaseFragment implements ApiAsyncTask.ApiCallback,View.OnClickListener{

	/**
	 * Only dismissed, when set, at the end of onSuccess.
	 */
	public LoadingDailog loadingDialog8 = null;

	/**
	 * onSuccess hides this entry when the phone value equals the fixed marker string compared
	 * there, and shows it otherwise.
	 */
	public View vipView;
	public View balanceItem;
	public TextView idText;
	public TextView phoneText;
	public TextView moneyText;
	public TextView aboutLink;
	public TextView privacyLink;
	
	/**
	 * Opens the privacy page in WebViewActivity through the url extra; a failure to start it is
	 * logged, not thrown.
	 */
	private void openPrivacyPage(View v) {
		try {
			String link = "http://portal.example:9060/uploads/privacy.html";
			Intent intent = new Intent(getContext(), WebViewActivity.class);
			intent.putExtra("url", link);
			startActivity(intent);
		}catch (Exception e) {
			Logger.logDebugMessage("zt", "setLinkClickable Exception:"+e.getMessage());
		}
	}
	
	public static UserInfoFragment newInstance() {
		UserInfoFragment fragment = new UserInfoFragment();
		return fragment;
	}	

	@Override
	public int getLayoutId() {
		return R.layout.v2_layout_fragment_userinfo;
	}

	@Override
	public void initData() {
		// Needs initView to have bound idText first; a non-zero watch user id takes precedence
		// over the session user name.
		if (MyApplication.getInstance().getWatchUserId() != 0) {
			idText.setText(""+MyApplication.getInstance().getWatchUserId());
		} else {
			idText.setText(session.getUserName());
		}
	}

	@Override
	public void initView() {
		View title_view = findView(R.id.title_ll);

		TextView titleView = findView(R.id.tv_title);
		titleView.setText(getString(R.string.accountInfo));

		// The title area's click listener does nothing.
		title_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		View rechargeOption = findView(R.id.rechargeOption);
		vipView = findView(R.id.vipLayout);
		balanceItem = findView(R.id.accountBalance);

		vipView.setOnClickListener(this);
		balanceItem.setOnClickListener(this);

		balanceItem.setOnTouchListener(new ScaleTouechListener());

		idText = findView(R.id.userID);

		phoneText = findView(R.id.phone);
		moneyText = findView(R.id.money);

		TextView titleText2 = findView(R.id.label_title);
		TextView moneyText2 = findView(R.id.label_money);

		aboutLink = findView(R.id.about);
		privacyLink = findView(R.id.privacy);
		// Same open-in-WebViewActivity pattern as openPrivacyPage, used for the about page.
		aboutLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					String link = "http://portal.example:9060/uploads/about.html";
					Intent intent = new Intent(getContext(), WebViewActivity.class);
					intent.putExtra("url", link);
					startActivity(intent);
				}catch (Exception e) {
					Logger.logDebugMessage("zt", "setLinkClickable Exception:"+e.getMessage());
				}
			}
		});
		privacyLink.setOnClickListener(v -> openPrivacyPage(v));

		ImageView avatar = findView(R.id.image_avatar);
	}

	@Override
	public void onShown(boolean onCreate) {
		super.onShown(onCreate);
		// Data is fetched again on each showing, so the balance shown reflects the latest reply.
		if (MyApplication.getInstance().getWatchUserId() != 0){
			MarketApi.getMoneyV3(getContext(), this);
		}else {
			MarketApi.getUser(getContext(), this);
		}
	}
	
	@Override
	public void onError(int errCode, int what) {

	}
		
    @SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int resultCode, Object result) {
    	// Results that are not maps are ignored entirely, including the dialog dismissal at the
    	// end.
    	if (result instanceof HashMap) {
    		HashMap<String, Object> user = (HashMap<String, Object>)result;
    		if (resultCode == 16) {
				// Starts from ID 0 and balance "0"; values from the map replace them.
				String money = "0";
				int watch_userid = 0;
				if (user != null) {
					watch_userid = (int)user.get("watch_userid");
					money = (String) user.get("money");
					String str = (String) user.get("chargeurl");
					// An empty or missing charge URL leaves the stored pay URL unchanged.
					if (!TextUtils.isEmpty(str)) {
						MyApplication.getInstance().setPayUrl(str);
					}
				}

				idText.setText("" + watch_userid);
				moneyText.setText(money);

				// With no watch account on a supported device, a non-cancelable notice appears
				// whose only button dismisses it.
				if (watch_userid == 0 && isDeviceSupported()) {
					final IosAlertDialog builder = new IosAlertDialog(getContext());
					builder.builder();
					builder.setCancelable(false);
					builder.setTitle(getString(R.string.hint));//设置对话框标题
					builder.setMessage(getString(R.string.v2_watch_account_missing));//设置对话框内容

					builder.setPositiveButton(getString(R.string.confirm_ok), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							builder.dismiss();
						}
					});
					builder.show();
				}
			} else {
				// Any other result code reads money and phone instead.
				String money = (String)user.get("money");
				String phone = (String)user.get("phone");
				moneyText.setText(money);
				// The VIP entry is shown unless phone equals the fixed marker string.
				if ("已绑定".equals(phone)) {
					vipView.setVisibility(View.GONE);
				} else {
					vipView.setVisibility(View.VISIBLE);
				}
				phoneText.setText(phone);
			}

	        if (loadingDialog8 != null) {
	        	loadingDialog8.dismiss();
	        }
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks that ClickGuard rejects stop here before any branch.
		if (ClickGuard.isValidClick() == false) return;

		switch (view.getId()) {
			case R.id.vipLayout: 	//VIP会员
				Intent intent = new Intent();
				intent.setClass(getContext(), V2WeixinOpenActivity.class);
				startActivity(intent);
				break;

			case R.id.accountBalance: 	//账户余额
				// On supported devices the balance entry needs a watch account; without one, a
				// toast asks for it and nothing opens.
				if (isDeviceSupported() && MyApplication.getInstance().getWatchUserId() == 0) {
					AppUtils.showToast(getContext(), getString(R.string.v2_pls_input_video_account), false);
					break;
				}
				V2AccountDialog dlg = new V2AccountDialog(getContext());
				dlg.show();
				// Each opening of the account dialog is reported to analytics.
				AnalyticsEvents.reportPayPage(getContext(), "账号余额选项点击");
				break;
		}
	}
}
