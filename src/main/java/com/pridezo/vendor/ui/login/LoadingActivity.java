/*
 * Shows the welcome layout and posts a launch record with version and device details to
 * Urls.LAUNCHRECORD. After 1200 ms it moves on to MainActivity if a token is stored, or to
 * LoginActivity if not. The delayed move is posted on a Handler created in onCreate and cancelled
 * in onDestroy. The launch record's result is never used for routing; only its errors show, as a
 * toast.
 */
package com.pridezo.vendor.ui.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.app.AppApplication;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.SharedUtil;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.util.Urls;
import com.pridezo.vendor.util.Util;
import com.pridezo.vendor.volley.AppKeyParams;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.VolleyErrorHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎界面
 */
public class LoadingActivity extends BaseActivity {
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset to 0 every time this screen is created.
		Constants.isShowCheck = 0;
		handler = new Handler();
		// The stored token is read when the delay ends, not when it is scheduled, and a null or
		// empty token goes to login. Both branches finish this screen, so the back key does not
		// return to it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String token = (String) SharedUtil.getSP(LoadingActivity.this,
						Constants.token, "");
				if (token == null || token.equals("")) {
					Intent intent = new Intent();
					intent.setClass(LoadingActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(LoadingActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}

		}, 1200);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 欢迎界面关闭(如按返回键)后不再打开下一个界面
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// 得到版本号
	private int getVersionCode() {
		// Looks up this app's own package with flags 0, which asks for no extra fields; only
		// versionCode is used.
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionCode;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.welcome);
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {
		AppKeyParams params = new AppKeyParams();
		String token = (String) SharedUtil.getSP(AppApplication.getContext(),
				Constants.token, "");
		// The token is sent only when one is stored, so a first launch posts the record without
		// it.
		if (!token.equals("")) {
			params.put("token", token);
		}
		params.put("internalVersion", String.valueOf(getVersionCode()));
		params.put("platformType", "android");
		params.put("osVersion", Build.VERSION.RELEASE);
		params.put("phoneType", Build.MODEL);
		// deviceId carries the ANDROID_ID setting, while phoneImei comes from Util.getUUID; both
		// are sent.
		params.put("deviceId", Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID));
		params.put("phoneImei", Util.getUUID(LoadingActivity.this));

		IRequest.post(this, Urls.LAUNCHRECORD,
				params, new RequestListener() {
					@Override
					public void requestSuccess(String json) {

					}

					@Override
					public void requestOther(String json) {
					}

					@Override
					public void requestError(VolleyError e) {
						ToastUtil.makeToast(LoadingActivity.this,
								VolleyErrorHelper.getMessage(e,
										LoadingActivity.this));
					}
				});
	}
}
