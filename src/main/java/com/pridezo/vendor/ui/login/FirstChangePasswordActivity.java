/*
 * Handles a required password change. It takes operatorNo, password and an optional verifyCode
 * from the starting intent, lets the user type the new password twice, and posts both passwords
 * plus device details to Urls.LOGIN_EDGE. The save button stays greyed and unclickable until the
 * two fields match, and submitData repeats the checks before any request is made. On success the
 * response's data object is parsed into a LoginBean and its fields are saved through SharedUtil,
 * then MainActivity opens unless the bean's checkout is "0". Leaving by the title back arrow or
 * the back key returns to LoginActivity.
 */
package com.pridezo.vendor.ui.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.LoginBean;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.ActivityUtil;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.Md5Util;
import com.pridezo.vendor.util.SharedUtil;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.util.Urls;
import com.pridezo.vendor.util.Util;
import com.pridezo.vendor.views.Title;
import com.pridezo.vendor.volley.AppKeyParams;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.VolleyErrorHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstChangePasswordActivity extends BaseActivity {
	private Title title;
	private EditText edtNewPass, edtNewPassConfirm;
	private Button btnSave;
	private Intent intent;
	/**
	 * Set from intent extras in initData. operatorNo is also the login name that the new password
	 * may not equal, and password is sent to the server as the old password, unchanged.
	 */
	private String operatorNo;
	private String password;
	/**
	 * Null when the starting intent has no verifyCode extra, in which case the request leaves that
	 * parameter out.
	 */
	private String verifyCode;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_first_change_password);
		title = (Title) findViewById(R.id.title);
		title.setTitleText("修改密码");
		title.setOnClickBack(new Title.OnClickBack() {

			@Override
			public void onClick() {
				ActivityUtil.openActivity(FirstChangePasswordActivity.this,
						LoginActivity.class);
				FirstChangePasswordActivity.this.finish();
			}
		});
		edtNewPass = (EditText) findViewById(R.id.edt_newPass);
		edtNewPassConfirm = (EditText) findViewById(R.id.edt_newPassConfirm);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		// The button starts disabled and is enabled only by a text change in either field that
		// leaves the two trimmed values equal.
		btnSave.setBackgroundColor(getResources().getColor(R.color.text_light));
		btnSave.setTextColor(getResources().getColor(R.color.text_dark));
		btnSave.setClickable(false);
		btnSave.setFocusable(false);
	}

	@Override
	protected void initListeners() {
		// Both watchers run the same comparison on trimmed text, so "abc " and "abc" count as
		// matching. Two empty fields also match and enable the button, so the empty check is left
		// to submitData.
		edtNewPass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (edtNewPass.getText().toString().trim()
						.equals(edtNewPassConfirm.getText().toString().trim())) {
					btnSave.setBackgroundColor(getResources().getColor(
							R.color.red));
					btnSave.setTextColor(getResources()
							.getColor(R.color.white));
					btnSave.setClickable(true);
					btnSave.setFocusable(true);
				} else {
					btnSave.setBackgroundColor(getResources().getColor(
							R.color.text_light));
					btnSave.setTextColor(getResources().getColor(
							R.color.text_dark));
					btnSave.setClickable(false);
					btnSave.setFocusable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Mirror of the watcher above, needed because the confirm field may be the last one
		// edited.
		edtNewPassConfirm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (edtNewPass.getText().toString().trim()
						.equals(edtNewPassConfirm.getText().toString().trim())) {
					btnSave.setBackgroundColor(getResources().getColor(
							R.color.red));
					btnSave.setTextColor(getResources()
							.getColor(R.color.white));
					btnSave.setClickable(true);
					btnSave.setFocusable(true);
				} else {
					btnSave.setBackgroundColor(getResources().getColor(
							R.color.text_light));
					btnSave.setTextColor(getResources().getColor(
							R.color.text_dark));
					btnSave.setClickable(false);
					btnSave.setFocusable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reached only while the button is clickable, which means the two fields matched at the
		// last edit.
		case R.id.btn_save:
			submitData();
			break;
		}
	}

	private void submitData() {
		String newPassword = edtNewPass.getText().toString().trim();
		String newPasswordConfirm = edtNewPassConfirm.getText().toString()
				.trim();

		// The checks run in this order and stop at the first failure, each showing one toast:
		// empty, equal to operatorNo, rejected by Util.checkNewPassword, then different from the
		// confirm field.
		if (Util.checkNull(newPassword)) {
			ToastUtil.showShortText(this, "新密码不能为空");
		} else if (newPassword.equals(operatorNo)) {
			ToastUtil.showShortText(this, "密码不能和登录名相同");
		} else if (!Util.checkNewPassword(newPassword)) {
			ToastUtil.showShortText(this,
					getResources().getString(R.string.password_too_simple));
		} else if (!newPassword.equals(newPasswordConfirm)) {
			ToastUtil.showShortText(this, "两次密码不一致");
		} else {
			AppKeyParams params = new AppKeyParams();
			params.put("operatorNo", operatorNo);
			params.put("password", password);
			// Only the new password is hashed here; password is sent exactly as it came in the
			// intent.
			params.put("newPassword", Md5Util.MD5(newPassword));

			if (verifyCode != null) {
				params.put("verifyCode", verifyCode);
			}
			params.put("phoneImei", Util.getDeviceId(this));
			params.put("phoneType", "android");
			params.put("phoneOs", Util.getSystemVersion());
			params.put("softwareVersion", Util.getVersionName(this));

			// The callbacks below run when the response arrives; requestOther ignores whatever it
			// receives.
			IRequest.post(this, Urls.LOGIN_EDGE,
					params, "加载中...", new RequestListener() {
						@Override
						public void requestSuccess(String json) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								JSONObject data = jsonObject
										.optJSONObject("data");

								// fastjson maps the data object into LoginBean, and the same data
								// object is read again below for the two arrays that are stored as
								// raw JSON text.
								LoginBean loginBean = com.alibaba.fastjson.JSONObject
										.parseObject(data.toString(),
												LoginBean.class);

								// These stored values let later launches skip login, because
								// LoadingActivity opens MainActivity whenever a non-empty token is
								// stored. The password saved is the trimmed text as typed, not the
								// hash sent to the server.
								SharedUtil.putSP(
										FirstChangePasswordActivity.this,
										Constants.userName, operatorNo);
								SharedUtil.putSP(
										FirstChangePasswordActivity.this,
										Constants.password, newPassword);
								SharedUtil.putSP(
										FirstChangePasswordActivity.this,
										Constants.token, loginBean.token);
								SharedUtil
										.putSP(FirstChangePasswordActivity.this,
												Constants.fullBillBonusFlag,
												loginBean.fullBillBonusFlag);
								SharedUtil
										.putSP(FirstChangePasswordActivity.this,
												Constants.queryOthers,
												loginBean.queryOthers);
								SharedUtil.putSP(
										FirstChangePasswordActivity.this,
										Constants.refund, loginBean.refund);
								SharedUtil.putSP(
										FirstChangePasswordActivity.this,
										Constants.mobileNo, loginBean.mobileNo);
								SharedUtil.putSP(
										FirstChangePasswordActivity.this,
										Constants.operatorId,
										loginBean.operatorId);
								SharedUtil.putSP(
										FirstChangePasswordActivity.this,
										Constants.vendorName,
										loginBean.vendorName);
								SharedUtil.putSP(
										FirstChangePasswordActivity.this,
										Constants.name, loginBean.name);
								SharedUtil.putSP(
										FirstChangePasswordActivity.this,
										Constants.vendorThumbnail,
										loginBean.vendorThumbnail);
								JSONArray extraPayType = data
										.optJSONArray("extraPayType");
								// A missing array is stored as an empty string, so the stored
								// value is never null.
								SharedUtil.putSP(
										FirstChangePasswordActivity.this,
										Constants.extraPayType,
										extraPayType == null ? "" : extraPayType.toString());
								JSONArray goodsList = data
										.optJSONArray("goodsList");
								SharedUtil.putSP(
										FirstChangePasswordActivity.this,
										Constants.goodsList,
										goodsList == null ? "" : goodsList.toString());

								// A checkout of "0" keeps the user on this screen and shows
								// results.message from the top-level response, even though the
								// session fields above have already been stored.
								if (loginBean.checkout.equals("0")) {
									JSONObject results = jsonObject
											.optJSONObject("results");
									String message = results
											.optString("message");
									ToastUtil
											.showShortText(
													FirstChangePasswordActivity.this,
													message);
								} else {
									// Any other checkout value opens MainActivity and finishes
									// this screen, so the back key does not return to it.
									Intent intent = new Intent();
									intent.setClass(
											FirstChangePasswordActivity.this,
											MainActivity.class);
									intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									FirstChangePasswordActivity.this
											.startActivity(intent);
									FirstChangePasswordActivity.this.finish();
								}
							} catch (JSONException e) {
							}
						}

						@Override
						public void requestOther(String json) {
						}

						@Override
						public void requestError(VolleyError e) {
							// On a network or server failure only a toast is shown; nothing is
							// stored and the user stays on this screen.
							ToastUtil.makeToast(
									FirstChangePasswordActivity.this,
									VolleyErrorHelper.getMessage(e,
											FirstChangePasswordActivity.this));
						}
					});
		}
	}

	@Override
	protected void initData() {
		// Read once here; submitData depends on these fields for the request parameters and the
		// login-name check.
		intent = getIntent();
		operatorNo = intent.getStringExtra("operatorNo");
		password = intent.getStringExtra("password");
		verifyCode = intent.getStringExtra("verifyCode");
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
	public void onBackPressed() {
		// super.onBackPressed finishes this activity, and LoginActivity is then opened so the back
		// key always lands on the login screen.
		super.onBackPressed();
		ActivityUtil.openActivity(this, LoginActivity.class);
		finish();
	}
}
