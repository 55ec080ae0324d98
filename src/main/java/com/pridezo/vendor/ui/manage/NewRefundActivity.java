/*
 * Runs the refund form for one bill: it shows the refundable balance and past refund records
 * passed in the launching intent, then lets the user request a verification code and submit a
 * refund. Sending a code posts the bill number and typed amount; on success the amount field is
 * locked and the send view starts a countdown. Submitting first fetches an updToken, then posts
 * bill number, code, amount, token and comment together. A successful refund opens the result
 * screen with the parsed response and closes this one. The submit button only becomes clickable
 * once the code field holds exactly four characters.
 */
package com.pridezo.vendor.ui.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.RefundDoneBean;
import com.pridezo.vendor.beans.RefundRecord;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.ActivityUtil;
import com.pridezo.vendor.util.TimeCount;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.util.Util;
import com.pridezo.vendor.views.Title;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.TokenParams;
import com.pridezo.vendor.volley.VolleyErrorHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 退款
 */
public class NewRefundActivity extends BaseActivity {
	private Button btnBack;// 返回按钮
	private Button btnSubmit;// 提交按钮
	private RelativeLayout rvDone;
	private TextView tvRefundableMoney;// 可退金额
	private EditText edtTotal;// 退款金额
	private EditText edtComment;// 退款备注
	private EditText edtCode;// 验证码
	private TextView tvSend;// 发送验证码
	private TextView tvIntro;// 发送成功
	private Intent intent;
	private String refundableMoney;// 可退余额
	/**
	 * Refund amount, re-read from edtTotal both when a code is requested and again at submit, so
	 * submitData sends the value present at submit time.
	 */
	private String total;
	/**
	 * Verification code captured in getUpdToken and later read by submitData, so getUpdToken must
	 * run first.
	 */
	private String code;
	/**
	 * Countdown created in initData, started only after a code request succeeds and cancelled in
	 * onDestroy.
	 */
	private TimeCount timeCount;
	/**
	 * Bill number from the launching intent, sent with both the code request and the refund
	 * request.
	 */
	private String billNo;
	private Title title;
	private List<RefundRecord> records;
	private LinearLayout lvRecordContainer;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_send:
			// The code request needs an amount, so an empty amount field stops here with a toast
			// and no request.
			total = edtTotal.getText().toString().trim();
			if (Util.checkNull(total)) {
				ToastUtil.showShortText(this, "请输入退款金额");
				break;
			} 
			getCode();
			break;
		case R.id.btn_submit:
			getUpdToken();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_new_refund);
		btnBack = (Button) findViewById(R.id.btn_back);
		rvDone = (RelativeLayout) findViewById(R.id.rvDone);
		tvRefundableMoney = (TextView) findViewById(R.id.tvRefundableMoney);
		lvRecordContainer = (LinearLayout)findViewById(R.id.lvRecordContainer);
		// 退款金额
		edtTotal = (EditText) findViewById(R.id.edt_total);
		// Keeps the amount in money form while typing: at most two decimals, a leading point
		// becomes "0.", and a leading zero may only be followed by a point.
		edtTotal.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(".")) {
					// Counts digits after the point; for "12.345" that is 6 - 1 - 2 = 3, so the
					// text is cut to "12.34" and the cursor moved to the end.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						edtTotal.setText(s);
						edtTotal.setSelection(s.length());
					}
				}
				// A lone "." is turned into "0." with the cursor placed after the point.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					edtTotal.setText(s);
					edtTotal.setSelection(2);
				}

				// A leading zero followed by anything other than a point is cut back to "0", so
				// "05" becomes "0".
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						edtTotal.setText(s.subSequence(0, 1));
						edtTotal.setSelection(1);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				int len = s.toString().length();
	            // Seven characters with no point means a seventh integer digit, which is dropped:
	            // "1234567" becomes "123456".
	            if(len == 7 && !text.contains(".")){
	            	String afterText = text.substring(0, text.length() -1);
	            	edtTotal.setText(afterText);
	            	edtTotal.setSelection(afterText.length());
	            }
	            if(len == 7 && !text.contains(".") && text.startsWith("0")){
	            	String afterText = text.substring(1, text.length());
	            	edtTotal.setText(afterText);
	            	edtTotal.setSelection(afterText.length());
	            }
	            // A seven-character value starting with a point keeps its first three characters
	            // and gains a leading zero: ".123456" becomes "0.12".
	            if(len == 7 && text.startsWith(".")) {
	            	String afterText = text.substring(0, 3);
	            	afterText = "0"+afterText;
	            	edtTotal.setText(afterText);
	            	edtTotal.setSelection(afterText.length());
	            }
			}
	    });
		// 验证码
		edtCode = (EditText) findViewById(R.id.edt_code);
		// 退款备注
		edtComment = (EditText) findViewById(R.id.edt_comment);
		// 发送验证码
		tvSend = (TextView) findViewById(R.id.tv_send);
		// 退款发送提示已发送
		tvIntro = (TextView) findViewById(R.id.tv_intro);
		// 提交Button
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		// Submit is enabled and highlighted only when the trimmed code is exactly four characters;
		// any other length greys it out and makes it unclickable.
		edtCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (edtCode.getText().toString().trim().length() == 4) {
					btnSubmit.setBackgroundColor(getResources().getColor(R.color.red));
					btnSubmit.setTextColor(getResources().getColor(R.color.white));
					btnSubmit.setClickable(true);
					btnSubmit.setFocusable(true);
				} else {
					btnSubmit.setBackgroundColor(getResources().getColor(R.color.text_light));
					btnSubmit.setTextColor(getResources().getColor(R.color.text_dark));
					btnSubmit.setClickable(false);
					btnSubmit.setFocusable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void initListeners() {
		tvSend.setOnClickListener(this);
		// 按钮颜色
		btnSubmit.setBackgroundColor(getResources().getColor(R.color.text_light));
		btnSubmit.setTextColor(getResources().getColor(R.color.text_dark));
		btnSubmit.setClickable(false);
		btnSubmit.setFocusable(false);
		btnBack.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		// Built with 60000 and 1000 and the send view, the view that is clicked to request a code.
		timeCount = new TimeCount(60000, 1000, tvSend);
		intent = getIntent();

		billNo = intent.getStringExtra("billNo");
		refundableMoney = intent.getStringExtra("refundableMoney");
		tvRefundableMoney.setText(refundableMoney);
		// A balance of zero or less reveals rvDone; a missing or non-numeric extra would make
		// parseDouble throw here.
		Double money = Double.parseDouble(refundableMoney);
		if (money <= 0) {
			rvDone.setVisibility(View.VISIBLE);
			
		}
		// Each record becomes one inflated row; separators go between rows only, so three records
		// get two lines.
		records = intent.getParcelableArrayListExtra("refundRecord");
		LinearLayout.LayoutParams params;
		for (int i = 0; i < records.size(); i++) {
			final RelativeLayout item = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_refund, null);
			TextView tvTime = (TextView)item.findViewById(R.id.tvTime);
			TextView tvName = (TextView)item.findViewById(R.id.tvName);
			TextView tvTotal = (TextView)item.findViewById(R.id.tvTotal);
			tvTime.setText(records.get(i).refundTime);
			tvName.setText(records.get(i).createUser);
			tvTotal.setText(records.get(i).refundTotalMoney+"元");
			// The row's tag holds the refund bill number, read back on click and handed to
			// NewRefundDetailActivity under the key "billNo".
			item.setTag(records.get(i).refundBillNo);
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("billNo", (String)item.getTag());
					ActivityUtil.openActivity(NewRefundActivity.this, NewRefundDetailActivity.class, bundle);
					
				}
			});
			lvRecordContainer.addView(item);
			// 分隔线，最后一条记录之后不加
			if(i != records.size() - 1){
				TextView tvLine = new TextView(this);
				tvLine.setBackgroundColor(getResources().getColor(R.color.gray));
				// Separator is 1 dp high, full width, with 15 dp margins on both sides, both
				// converted to pixels.
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Util.Dp2Px(this, 1));
				params.setMargins(Util.Dp2Px(this, 15), 0, Util.Dp2Px(this, 15), 0);
				tvLine.setLayoutParams(params);
				lvRecordContainer.addView(tvLine);
			}
		}
	}

	/**
	 * Requests a verification code for this bill and the current amount; only success locks the
	 * amount and starts the countdown, while errors just toast and close the progress dialog.
	 */
	private void getCode() {
		showProgress();
		TokenParams params = new TokenParams();
		params.put("billNo", billNo);
		params.put("refundMoney", total);
		IRequest.post(this, "https://appapi.vendor.example/v2/vnd/refund/verifyCode", params, new RequestListener() {

			@Override
			public void requestSuccess(String json) {
				closeProgress();
				// Locking after the code is sent keeps the amount from being edited once a code
				// was issued for it.
				lock();
				timeCount.start();
				tvIntro.setVisibility(View.VISIBLE);
			}

			@Override
			public void requestError(VolleyError e) {
				ToastUtil.makeToast(NewRefundActivity.this, VolleyErrorHelper.getMessage(e, NewRefundActivity.this));
				closeProgress();
			}

			@Override
			public void requestOther(String json) {
				closeProgress();
			}
		});
	}

	/**
	 * 
	 * @Description 锁定退款金额输入框
	 * @return void
	 */
	private void lock() {
		// Only removes focusability; nothing in this class restores it.
		edtTotal.setFocusable(false);

	}

	/**
	 * 
	 * @Description 获取updToken
	 * @return void
	 */
	private void getUpdToken() {
		// Checks code then amount, then fetches an updToken whose success chains into submitData;
		// the progress dialog opened here is closed by submitData's callbacks on that path.
		code = edtCode.getText().toString().trim();
		if (Util.checkNull(code)) {
			ToastUtil.showShortText(this, "请填写验证码");
		} else {
			total = edtTotal.getText().toString().trim();
			if (Util.checkNull(total)) {
				ToastUtil.showShortText(this, "请输入退款金额");
			}
			else {
				showProgress();
				TokenParams params = new TokenParams();
				IRequest.post(this, "https://appapi.vendor.example/v2/updToken", params, new RequestListener() {

					@Override
					public void requestSuccess(String json) {
						try {
							// The token is read from data.updToken in the response and passed
							// straight on with the refund request.
							String updToken = new JSONObject(json).optJSONObject("data").optString("updToken");
							submitData(updToken);
						} catch (JSONException e) {
						}
					}

					@Override
					public void requestError(VolleyError e) {
						ToastUtil.makeToast(NewRefundActivity.this, VolleyErrorHelper.getMessage(e, NewRefundActivity.this));
						closeProgress();
					}

					@Override
					public void requestOther(String json) {
						closeProgress();
					}
				});
			}

		}
	}

	/**
	 * Posts the refund with every collected value, using IRequest.postSingle rather than post.
	 */
	private void submitData(String updToken) {
		TokenParams params = new TokenParams();
		params.put("billNo", billNo);
		params.put("verifyCode", code);
		params.put("refundMoney", total);
		params.put("updToken", updToken);
		params.put("refundComment", edtComment.getText().toString());
		IRequest.postSingle(this, "https://appapi.vendor.example/v2/vnd/bill/refund", params, new RequestListener() {

			@Override
			public void requestSuccess(String json) {
				closeProgress();
				try {
					JSONObject data = new JSONObject(json).optJSONObject("data");
					// The response's data object is mapped onto RefundDoneBean with fastjson and
					// passed on, after which this screen finishes so Back skips the finished form.
					RefundDoneBean bean = com.alibaba.fastjson.JSONObject.parseObject(data.toString(), RefundDoneBean.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("bean", bean);
					ActivityUtil.openActivity(NewRefundActivity.this, RefundDoneActivity.class, bundle);
					finish();
				} catch (JSONException e) {
				}
			}

			@Override
			public void requestError(VolleyError e) {
				ToastUtil.makeToast(NewRefundActivity.this, VolleyErrorHelper.getMessage(e, NewRefundActivity.this));
				closeProgress();
			}

			@Override
			public void requestOther(String json) {
				closeProgress();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling the countdown stops it from ticking on the send view after the screen is
		// gone.
		timeCount.cancel();
		super.onDestroy();
	}

}
