/*
 * Second step of password recovery. It takes a verification code and an operator number from the
 * Intent, has the user type a new password twice, and posts the MD5 of it to the regainPassword
 * endpoint. Two text watchers keep the submit button grey and unclickable while the two fields
 * differ. findPass then runs the full checks in order before sending anything. On success the
 * server's message is toasted and the screen finishes.
 */
package com.pridezo.vendor.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.Md5Util;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.util.Util;
import com.pridezo.vendor.views.Title;
import com.pridezo.vendor.volley.AppKeyParams;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.VolleyErrorHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新的密码
 */
public class PasswordActivity2 extends BaseActivity {

	private Title title;
	private EditText edtPassword1, edtPassword2;
	private Button btnSubmit;

	/**
	 * Both values are read once in onCreate and sent unchanged with the reset request; operatorNo
	 * is also compared against the new password so the two cannot match.
	 */
	private String code,operatorNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		code=intent.getStringExtra("code");
		operatorNo=intent.getStringExtra("operatorNo");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			findPass();
			break;
		}
	}

	/**
	 * 修改新密码
	 */
	private void findPass() {
		// Both fields are trimmed before any check or hashing, so " abc123 " is validated and sent
		// exactly as "abc123".
		String pass1 = edtPassword1.getText().toString().trim();
		String pass2 = edtPassword2.getText().toString().trim();
		// Checks run in a fixed order and only the first failure is toasted: empty, equal to the
		// login name, too simple per Util.checkNewPassword, then mismatch. The watchers already
		// block clicks while the fields differ, but the mismatch check still guards the request.
		if (Util.checkNull(pass1)) {
			ToastUtil.showShortText(PasswordActivity2.this, "新密码不能为空");
		} else if(pass1.equals(operatorNo)) {
			ToastUtil.showShortText(PasswordActivity2.this, "密码不能和登录名相同");
		}else if (!Util.checkNewPassword(pass1)) {
			ToastUtil.showShortText(PasswordActivity2.this,
					getResources().getString(R.string.password_too_simple));
		} else if (!pass1.equals(pass2)) {
			ToastUtil.showShortText(PasswordActivity2.this, "两次密码不一致");
		} else {
			AppKeyParams params = new AppKeyParams();
			params.put("verifyCode", code);
			params.put("operatorNo", operatorNo);
			// Only the MD5 hash of the new password leaves the device, never the plain text.
			params.put("password", Md5Util.MD5(pass1));
			IRequest.post(PasswordActivity2.this, "https://appapi.example/v2/vnd/regainPassword", params,
					"加载中...", new RequestListener() {
						@Override
						public void requestSuccess(String results) {
							try {
								JSONObject jsonObject = new JSONObject(results);
								// The reply text comes from results.message. finish() is reached
								// only after that parse succeeds, so the screen closes only on a
								// readable reply.
								String message = jsonObject.optJSONObject(
										"results").optString("message");
								ToastUtil.showShortText(PasswordActivity2.this,
										message);
								finish();
							} catch (JSONException e) {
							}

						}

						@Override
						public void requestError(VolleyError error) {
							// Network and HTTP failures are turned into a readable message by
							// VolleyErrorHelper and toasted; the screen stays open for another
							// try.
							ToastUtil.makeToast(PasswordActivity2.this,
									VolleyErrorHelper.getMessage(error,
											PasswordActivity2.this));
						}

						@Override
						public void requestOther(String errMsg) {

						}
					});
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_password_activity2);
		title = (Title) findViewById(R.id.title);
		title.setTitleText("找回密码");
		edtPassword1 = (EditText) findViewById(R.id.edt_password1);
		edtPassword2 = (EditText) findViewById(R.id.edt_password2);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		// Both watchers apply the same trimmed-equality rule, so the button state always matches
		// the latest pair of values, whichever field changed. For example, "abc" and "abc " enable
		// the button.
		edtPassword1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ((edtPassword1.getText().toString().trim())
						.equals((edtPassword2.getText().toString().trim()))) {
					btnSubmit.setBackgroundColor(getResources().getColor(
							R.color.red));
					btnSubmit.setTextColor(getResources()
							.getColor(R.color.white));
					btnSubmit.setClickable(true);
					btnSubmit.setFocusable(true);
				} else {
					btnSubmit.setBackgroundColor(getResources().getColor(
							R.color.text_light));
					btnSubmit.setTextColor(getResources().getColor(
							R.color.text_dark));
					btnSubmit.setClickable(false);
					btnSubmit.setFocusable(false);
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
		// Same rule as the watcher above, attached to the confirmation field.
		edtPassword2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ((edtPassword1.getText().toString().trim())
						.equals((edtPassword2
								.getText().toString().trim()))) {
					btnSubmit.setBackgroundColor(getResources().getColor(
							R.color.red));
					btnSubmit.setTextColor(getResources()
							.getColor(R.color.white));
					btnSubmit.setClickable(true);
					btnSubmit.setFocusable(true);
				} else {
					btnSubmit.setBackgroundColor(getResources().getColor(
							R.color.text_light));
					btnSubmit.setTextColor(getResources().getColor(
							R.color.text_dark));
					btnSubmit.setClickable(false);
					btnSubmit.setFocusable(false);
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
	protected void initListeners() {
		// The button starts grey and unclickable. This needs btnSubmit from initView, so initView
		// must run first. Two empty fields count as equal, but the button stays disabled until the
		// first text change.
		btnSubmit.setOnClickListener(this);
		btnSubmit.setBackgroundColor(getResources().getColor(
				R.color.text_light));
		btnSubmit.setTextColor(getResources().getColor(R.color.text_dark));
		btnSubmit.setClickable(false);
		btnSubmit.setFocusable(false);
	}

	@Override
	protected void initData() {

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics counts each visit to this
		// screen as a session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
