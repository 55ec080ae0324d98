/*
 * Login verification step. The operator number, password, a server message and a voice switch
 * arrive through the Intent; the message is shown and a 60-second resend countdown starts on the
 * send link. The send link asks for a new code by voice call or SMS, depending on voiceSwitch, and
 * restarts the countdown on success. Submitting posts the typed code with device details to the
 * edge login endpoint. A successful reply is saved field by field into shared preferences and
 * opens MainActivity, while returncode 102 hands over to FirstChangePasswordActivity. Back
 * navigation from here always reopens LoginActivity.
 */
package com.pridezo.vendor.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.LoginBean;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.ActivityUtil;
import com.pridezo.vendor.util.CheckUtil;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.SharedUtil;
import com.pridezo.vendor.util.TimeCount;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.util.Util;
import com.pridezo.vendor.views.Title;
import com.pridezo.vendor.volley.AppKeyParams;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.VolleyErrorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆验证
 */
public class ValidateActivity extends BaseActivity {

	private Title title;
	private TextView tvIntro, tvSend;
	private EditText edtCode;
	private Button btnLogin;
	private Intent intent;
	/**
	 * 是否开启了语音验证 voiceSwitch为1的话开启了语音验证
	 */
	private int voiceSwitch;
	/**
	 * operatorNo and password come from the Intent and go into every request here as received.
	 * verifyCode keeps the last submitted code so the 102 branch can forward it.
	 */
	private String message, operatorNo, password, verifyCode;
	/**
	 * Created in initData and cancelled in onDestroy, so initData must have run before the
	 * activity is destroyed.
	 */
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			// Only the value 1 selects a voice code; any other value, including the default 0,
			// requests an SMS.
			if (voiceSwitch == 1) {
				getVoice();
			} else {
				getCode();
			}
			break;
		case R.id.btn_login:
			login();
			break;
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_validate);
		title = (Title) findViewById(R.id.title);
		title.setTitleText("登录验证");
		// The back arrow does not simply pop this screen: it opens LoginActivity again and then
		// finishes this one.
		title.setOnClickBack(new Title.OnClickBack() {
			@Override
			public void onClick() {
				ActivityUtil.openActivity(ValidateActivity.this,
						LoginActivity.class);
				finish();
			}
		});
		tvIntro = (TextView) findViewById(R.id.tv_intro);
		tvSend = (TextView) findViewById(R.id.tv_send);
		edtCode = (EditText) findViewById(R.id.edt_code);
		btnLogin = (Button) findViewById(R.id.btn_login);
	}

	@Override
	protected void initListeners() {
		btnLogin.setOnClickListener(this);
		tvSend.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		intent = getIntent();
		message = intent.getStringExtra("message");
		operatorNo = intent.getStringExtra("operatorNo");
		password = intent.getStringExtra("password");
		voiceSwitch = intent.getIntExtra("voiceSwitch", 0);
		tvIntro.setText(message);
		// The countdown lasts 60000 ms in 1000 ms ticks, and voiceSwitch is handed to TimeCount as
		// well. It starts as soon as the screen opens and restarts after each accepted resend.
		timeCount = new TimeCount(60000, 1000, tvSend, voiceSwitch);
		timeCount.start();
	}

	/**
	 * 语音验证码
	 */
	private void getVoice() {
		AppKeyParams params = new AppKeyParams();
		params.put("operatorNo", operatorNo);
		params.put("password", password);
		IRequest.post(ValidateActivity.this, "https://appapi.example/v2/vnd/login/voiceVerify", params, "加载中...",
				new RequestListener() {
					@Override
					public void requestSuccess(String results) {
						// The countdown restarts only after the server accepts the request; a
						// failed request leaves tvSend as it was.
						timeCount.start();
					}

					@Override
					public void requestError(VolleyError error) {
						ToastUtil.makeToast(ValidateActivity.this,
								VolleyErrorHelper.getMessage(error,
										ValidateActivity.this));
					}

					@Override
					public void requestOther(String errMsg) {

					}
				});
	}

	/**
	 * 验证码
	 */
	private void getCode() {
		AppKeyParams params = new AppKeyParams();
		params.put("operatorNo", operatorNo);
		params.put("password", password);
		IRequest.post(ValidateActivity.this, "https://appapi.example/v2/vnd/login/smsCode", params, "加载中...",
				new RequestListener() {
					@Override
					public void requestSuccess(String results) {
						// Same restart rule as the voice request, for the SMS path.
						timeCount.start();
					}

					@Override
					public void requestError(VolleyError error) {
						ToastUtil.makeToast(ValidateActivity.this,
								VolleyErrorHelper.getMessage(error,
										ValidateActivity.this));
					}

					@Override
					public void requestOther(String errMsg) {

					}
				});
	}

	/**
	 * 登陆接口
	 */
	private void login() {
		AppKeyParams params = new AppKeyParams();
		params.put("operatorNo", operatorNo);
		params.put("password", password);
		// The code is not trimmed, so it is sent exactly as typed; CheckUtil.isNullString decides
		// what counts as empty.
		verifyCode = edtCode.getText().toString();
		if (CheckUtil.isNullString(verifyCode)) {
			ToastUtil.showShortText(ValidateActivity.this, "请输入验证码");
		} else {
			params.put("verifyCode", verifyCode);
			// The device IMEI, OS version and app version name are sent with the code; phoneType
			// is always "android".
			params.put("phoneImei", Util.getDeviceId(ValidateActivity.this));
			params.put("phoneType", "android");
			params.put("phoneOs", Util.getSystemVersion());
			params.put("softwareVersion", Util.getVersionName(ValidateActivity.this));
			IRequest.post(ValidateActivity.this, "https://appapi.example/v2/vnd/login/edge", params, "加载中...",
					new RequestListener() {
						@Override
						public void requestSuccess(String results) {
							try {
								JSONObject jsonObject = new JSONObject(results);
								JSONObject jsonData = jsonObject
										.optJSONObject("data");
								// fastjson maps the data object onto LoginBean. The org.json tree
								// is kept as well, to read the two arrays and the results message.
								LoginBean loginBean = com.alibaba.fastjson.JSONObject
										.parseObject(jsonData.toString(),
												LoginBean.class);
								SharedUtil.putSP(ValidateActivity.this,
										Constants.userName, operatorNo);
								// The saved password comes from the typedPassword extra, not from
								// the password field sent to the server, so the two values can
								// differ.
								SharedUtil.putSP(ValidateActivity.this,
										Constants.password, intent.getStringExtra("typedPassword"));
								SharedUtil.putSP(ValidateActivity.this,
										Constants.token, loginBean.token);
								SharedUtil.putSP(ValidateActivity.this,
										Constants.fullBillBonusFlag,
										loginBean.fullBillBonusFlag);
								SharedUtil.putSP(ValidateActivity.this,
										Constants.queryOthers,
										loginBean.queryOthers);
								SharedUtil.putSP(ValidateActivity.this,
										Constants.refund, loginBean.refund);
								SharedUtil.putSP(ValidateActivity.this,
										Constants.mobileNo, loginBean.mobileNo);
								SharedUtil.putSP(ValidateActivity.this,
										Constants.operatorId,
										loginBean.operatorId);
								SharedUtil.putSP(ValidateActivity.this,
										Constants.vendorName,
										loginBean.vendorName);
								SharedUtil.putSP(ValidateActivity.this,
										Constants.name, loginBean.name);
								SharedUtil.putSP(ValidateActivity.this,
										Constants.vendorThumbnail,
										loginBean.vendorThumbnail);
								// Missing arrays are saved as an empty string; present ones are
								// saved as their JSON text.
								JSONArray extraPayType = jsonData
										.optJSONArray("extraPayType");
								SharedUtil.putSP(ValidateActivity.this,
										Constants.extraPayType,
										extraPayType == null ? "" : extraPayType.toString());
								JSONArray goodsList = jsonData
										.optJSONArray("goodsList");
								SharedUtil.putSP(ValidateActivity.this,
										Constants.goodsList,
										goodsList == null ? "" : goodsList.toString());
								// When checkout is "0", the user stays here and sees the server
								// message, even though all login data above is already saved. Any
								// other value opens MainActivity and closes this screen.
								if (loginBean.checkout.equals("0")) {
									String message = jsonObject.optJSONObject(
											"results").optString("message");
									ToastUtil.showShortText(
											ValidateActivity.this, message);
								} else {
									Intent intent = new Intent();
									intent.setClass(ValidateActivity.this,
											MainActivity.class);
									intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									startActivity(intent);
									finish();
								}
							} catch (JSONException e) {
							}
						}

						@Override
						public void requestError(VolleyError error) {
							ToastUtil.makeToast(ValidateActivity.this,
									VolleyErrorHelper.getMessage(error,
											ValidateActivity.this));
						}

						@Override
						public void requestOther(String errMsg) {
							// requestOther gets the raw body of a non-success reply. Only
							// returncode 102 is acted on: operatorNo, password and the submitted
							// verifyCode go in the bundle to FirstChangePasswordActivity. Every
							// other code is ignored.
							try {
								JSONObject jsonObject = new JSONObject(errMsg);
								JSONObject jsonResults = jsonObject
										.optJSONObject("results");
								int code = jsonResults.optInt("returncode");
								if (code == 102) {
									Bundle bundle = new Bundle();
									bundle.putString("operatorNo", operatorNo);
									bundle.putString("password", password);
									bundle.putString("verifyCode", verifyCode);
									ActivityUtil
											.openActivity(
													ValidateActivity.this,
													FirstChangePasswordActivity.class,
													bundle);
									finish();
								}
							} catch (JSONException e) {
							}

						}
					});
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops the countdown from updating tvSend after the activity is gone.
		timeCount.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, LoginActivity is opened explicitly, so back from this
		// screen always lands on the login screen.
		super.onBackPressed();
		ActivityUtil
		.openActivity(
				ValidateActivity.this,
				LoginActivity.class);
		finish();
	}

}
