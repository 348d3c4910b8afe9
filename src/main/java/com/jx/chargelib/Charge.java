package com.jx.chargelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import app.internal.charge.PurchaseCallback;

public class Charge {
	public static final String	TAG = "Charge";
	public Context mContext;
	public	PurchaseCallback callback;
	public MyReceiver receiver;//接收器
	
	public Charge() {}

	public static class InstanceHolder {
		public static Charge instance = new Charge();

		public static Charge getInstance() {
			return instance;
		}
	}

	public static Charge getDefault() {
		return InstanceHolder.getInstance();
	}
	
	static {
		// If the native library fails to load, the error is only logged, and checkBuy then throws
		// UnsatisfiedLinkError when called.
		try {
			System.loadLibrary("diamond");
		} catch (Throwable e) {
			Log.d("jxaee", "加载xx库异常 ：" + e.toString());
		}
	}

	public native String checkBuy(int type,
								  String appName,
								  String appPackageName );
	   
	/**
	 * Opens the wallet page and waits for the purchase result broadcast.
	 */
	public void startPurchase( Context context,
							int type,
							String appName,
							String buyItem,
							String returnType,
							PurchaseCallback callback){
		mContext = context;
		// A null context returns early without invoking the callback.
		if (mContext == null) {
			Log.i(TAG, "mContext is null");
			return ;
		}

		this.callback = callback;
		registerReceiver();// 注册接收器
	
		try {
			String urlParam = "jx://com.jx.wallet?payType=1"
					+ "&diamond=" + type
					+ "&appName=" + appName
					+ "&buyItem=" + buyItem
					+ "&packageName=" + returnType;
			Intent intent = new Intent();
			intent.setData(Uri.parse(urlParam));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			unregisterReceiver();// 注销接收器

		}
	}

	
    public final void registerReceiver() {
        // Only registers when no receiver is active, so a second purchase started before any
        // result reuses the existing receiver while the new callback replaces the old one.
        if (receiver == null) {
            receiver = new MyReceiver();
            IntentFilter filter = new IntentFilter("buy_app_result");
            filter.addAction("buy_vip_result");
            mContext.registerReceiver(receiver, filter);
        }

    }

	public void unregisterReceiver() {
    	if (receiver != null) {
    		mContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

	public class MyReceiver extends BroadcastReceiver {

		public MyReceiver() {}
    	
        @Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null == action) {
                return ;
            }
            if (action.equals("buy_app_result")
            		||action.equals("buy_vip_result")) {
                // A missing code extra is reported as -1.
                int code = intent.getIntExtra( "code", -1);
                String errMsg = intent.getStringExtra( "err_msg");
				if(callback != null){
					callback.onResult(code,errMsg);
				}
            }
            // After any broadcast with an action, the receiver unregisters itself, so each
            // registration delivers at most one result.
            if (null != receiver) {
            	try{
					mContext.unregisterReceiver(receiver);
					}catch(Exception e){
						e.printStackTrace();
					}
            		receiver = null;

            }
        }
    }
}
