/*
 * Personal tab of the vendor app. Each time it resumes, it shows profile fields cached in shared
 * preferences and the app version, and it fetches the bill totals from the server. Rows open the
 * change-phone, change-password and about screens, or run an upgrade check; the quit button logs
 * out and returns to login. Because onResume reads the preferences again, a number saved by
 * ChangeTelActivity appears on return.
 */
package com.pridezo.vendor.ui.personal;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.PersonalBean;
import com.pridezo.vendor.ui.base.BaseFragment;
import com.pridezo.vendor.ui.login.LoginActivity;
import com.pridezo.vendor.util.ActivityUtil;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.ForceUpgrade;
import com.pridezo.vendor.util.SharedUtil;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.RequestManager;
import com.pridezo.vendor.volley.TokenParams;
import com.pridezo.vendor.volley.VolleyErrorHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:个人界面
 * 
 */
public class PersonalFrag extends BaseFragment {

	private View view;
	private RelativeLayout rvAbout;// 关于
	private RelativeLayout rvTel;// 更换手机号
	private RelativeLayout rvPassword;// 修改密码
	private RelativeLayout rvCheck;// 检测更新
	private Button btnQuit;// 退出登录
	private TextView tvbillNum;// 账单流水总数
	private TextView tvbillMoneySum;// 账单金额汇总
	private TextView tvbillCashSum;// 账单现金汇总
	private TextView tvbillPlatformSum;// 账单平台汇总
	private TextView tvTel;// 手机号
	private TextView tvOperatorId;// operatorId
	private TextView tvVendorName;// vendorName
	private TextView tvName;// name
	private ImageView imgVendor;// vendorThumbnail
	private TextView tvVersion;// 版本号

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_tel:
			ActivityUtil.openActivity(getActivity(), ChangeTelActivity.class);
			break;
		case R.id.rv_password:
			ActivityUtil.openActivity(getActivity(), ChagePasswordActivity.class);
			break;
		case R.id.rv_about:
			ActivityUtil.openActivity(getActivity(), AboutActivity.class);
			break;
		case R.id.rv_check:
			
			// A new checker is built on every tap, using the host activity and an "already the
			// latest version" message text.
			ForceUpgrade forceUpgrade = new ForceUpgrade(getActivity(), "已经是最新版本");
			forceUpgrade.check();
			break;
		case R.id.btn_quit:
			quit();
			break;
		}
	};

	/**
	 * 退出登录
	 */
	private void quit() {
		// The logout request sends only the session token params.
		TokenParams params = new TokenParams();
		IRequest.post(getActivity(), "https://api.example/v2/logout", params, "加载中...", new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				// On success the saved token and password are cleared to empty strings before
				// login opens. The host activity is then finished, so Back does not return here.
				SharedUtil.putSP(getActivity(), Constants.token, "");
				SharedUtil.putSP(getActivity(), Constants.password, "");

				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
			}

			@Override
			public void requestError(VolleyError error) {
				// On failure the stored credentials are left as they are and the user stays on
				// this tab.
				ToastUtil.makeToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
			}

			@Override
			public void requestOther(String result) {

			}

		});

	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {

		// Inflated without a parent; the base fragment receives the root view that is returned.
		view = inflater.inflate(R.layout.frag_personal, null);
		rvAbout = (RelativeLayout) view.findViewById(R.id.rv_about);
		rvAbout.setOnClickListener(this);
		rvTel = (RelativeLayout) view.findViewById(R.id.rv_tel);
		rvTel.setOnClickListener(this);
		rvPassword = (RelativeLayout) view.findViewById(R.id.rv_password);
		rvPassword.setOnClickListener(this);
		rvCheck = (RelativeLayout) view.findViewById(R.id.rv_check);
		rvCheck.setOnClickListener(this);
		btnQuit = (Button) view.findViewById(R.id.btn_quit);
		btnQuit.setOnClickListener(this);
		tvbillNum = (TextView) view.findViewById(R.id.tv_billNum);
		tvbillMoneySum = (TextView) view.findViewById(R.id.tv_billMoneySum);
		tvbillCashSum = (TextView) view.findViewById(R.id.tv_billCashSum);
		tvbillPlatformSum = (TextView) view.findViewById(R.id.tv_billPlatformSum);
		tvTel = (TextView) view.findViewById(R.id.tv_mobileNo);
		tvOperatorId = (TextView) view.findViewById(R.id.tv_operatorId);
		tvVendorName = (TextView) view.findViewById(R.id.tv_vendorName);
		tvName = (TextView) view.findViewById(R.id.tv_name);
		imgVendor = (ImageView) view.findViewById(R.id.img_vendor);
		tvVersion = (TextView) view.findViewById(R.id.tv_version);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshed on every resume: a versionName of "1.2.0" shows as "当前版本 V1.2.0".
		tvVersion.setText("当前版本 V" + getVersionName());

		// Each value falls back to the given default when its key is missing.
		String sOperatorId = (String) SharedUtil.getSP(getActivity(), Constants.operatorId, "");// 操作工编号
		String sMobileNo = (String) SharedUtil.getSP(getActivity(), Constants.mobileNo, "");
		tvOperatorId.setText(sOperatorId);
		tvTel.setText(sMobileNo);

		String sVendorName = (String) SharedUtil.getSP(getActivity(), Constants.vendorName, "");
		String sName = (String) SharedUtil.getSP(getActivity(), Constants.name, "");
		String sVendorThumbnail = (String) SharedUtil.getSP(getActivity(), Constants.vendorThumbnail, "");
		tvVendorName.setText(sVendorName);
		tvName.setText(sName);
		ImageLoader.getInstance().displayImage(sVendorThumbnail, imgVendor);// 显示图片

		TokenParams params = new TokenParams();

		// Requested on every resume, so the totals are fetched again each time the tab comes back
		// into view.
		IRequest.post(getActivity(), "https://api.example/v2/vnd/dailyBillSum", params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONObject jData = jsonObject.optJSONObject("data");
					// The data object is serialised again and mapped with fastjson into
					// PersonalBean, whose four fields go straight into the text views.
					PersonalBean personalBean = com.alibaba.fastjson.JSONObject.parseObject(jData.toString(), PersonalBean.class);
					tvbillNum.setText(personalBean.billNum);
					tvbillMoneySum.setText(personalBean.billMoneySum);
					tvbillCashSum.setText(personalBean.billCashSum);
					tvbillPlatformSum.setText(personalBean.billPlatformSum);

				} catch (JSONException e) {

				}
			}

			@Override
			public void requestError(VolleyError error) {
				ToastUtil.makeToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
			}

			@Override
			public void requestOther(String result) {

			}

		});

	}

	@Override
	protected void initData() {

	}

	// 得到版本名
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = null;
		try {
			// Looks up this app's own package with flags 0, which is enough to get versionName.
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels outstanding requests through RequestManager using the host activity, the same
		// activity every request in this fragment was posted with.
		RequestManager.cancelAll(getActivity());

	}

}
