/*
 * Shows a completed refund for one bill. The billNo intent extra is posted to the refund detail
 * endpoint and the response data is parsed with fastjson into RefundDetailBean. Its fields fill
 * two groups of views: the refund itself and the original bill it was made against. The scroll
 * content appears once a response succeeds. An oil and non-oil breakdown is shown only when a
 * goods list is stored in shared preferences.
 */
package com.pridezo.vendor.ui.manage;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.RefundDetailBean;
import com.pridezo.vendor.enums.PayTypeEnum;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.SharedUtil;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.views.Title;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.TokenParams;
import com.pridezo.vendor.volley.VolleyErrorHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * refund detail
 */

public class RefundDetailActivity extends BaseActivity {
	/**
	 * Refund-side views, filled from the bean's refund-prefixed fields; billNo below shows the
	 * refund bill number.
	 */
	private TextView refundBillTotalMoney;
	private TextView refundUsedBonus;
	private TextView refundGainedBonus;
	private TextView refundTotalFee;
	private TextView billNo;
	private TextView refundStatusText;
	private TextView memberMobile;
	private TextView createUser;
	private TextView refundCreateTime;

	/**
	 * Views for the original bill, filled from the bean's fields that have no refund prefix.
	 */
	private TextView preBillNo;
	private TextView preCreater;
	private TextView createTime;
	private TextView billTotalMoney;
	private TextView bonusMonqy;
	private TextView usedBonus;
	private TextView totalFee;
	private TextView gainedBonus;

	private TextView payType; // 支付方式
	private TextView refundType; // 退款方式

	// oil money and noOil money
	private TextView tvOilMoney;
	private TextView tvNoOilMoney;

	private ScrollView svContent;
	private Title title;
	private String strBillNo;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_refund_detail);
		title = (Title) findViewById(R.id.title);
		title.setTitleText("退款单详情");
		refundBillTotalMoney = (TextView) findViewById(R.id.tv_refundBillTotalMoney);
		refundUsedBonus = (TextView) findViewById(R.id.tv_refundUsedBonus);
		refundGainedBonus = (TextView) findViewById(R.id.tv_refundGainedBonus);
		refundTotalFee = (TextView) findViewById(R.id.tv_refundTotalFee);

		billNo = (TextView) findViewById(R.id.tv_billNo);
		refundStatusText = (TextView) findViewById(R.id.tv_refundStatusText);
		memberMobile = (TextView) findViewById(R.id.tv_memberMobile);
		createUser = (TextView) findViewById(R.id.tv_createUser);
		refundCreateTime = (TextView) findViewById(R.id.tv_refundCreateTime);

		preBillNo = (TextView) findViewById(R.id.tv_billNO);
		preCreater = (TextView) findViewById(R.id.tv_preCreater);
		createTime = (TextView) findViewById(R.id.tv_createTime);
		billTotalMoney = (TextView) findViewById(R.id.tv_billTotalMoney);
		bonusMonqy = (TextView) findViewById(R.id.tv_bonusMonqy);
		usedBonus = (TextView) findViewById(R.id.tv_usedBonus);
		totalFee = (TextView) findViewById(R.id.tv_totalFee);
		gainedBonus = (TextView) findViewById(R.id.tv_gainedBonus);
		payType = (TextView) findViewById(R.id.tv_paytype);
		refundType = (TextView) findViewById(R.id.tv_refundType);
		svContent = (ScrollView) findViewById(R.id.sv_content);
		 tvOilMoney = (TextView) findViewById(R.id.tv_oil_money);
		 tvNoOilMoney = (TextView) findViewById(R.id.tv_noOil_money);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
		// Reads the bill number passed by the caller and posts it as billNo; this is the only
		// request the screen makes.
		strBillNo = getIntent().getStringExtra("billNo");
		TokenParams tokenParams = new TokenParams();
		tokenParams.put("billNo", strBillNo);
		IRequest.post(this, "https://appapi.vendor.example/v2/vnd/bill/refundDetail", tokenParams, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				// Content is revealed on any successful response, before parsing begins.
				svContent.setVisibility(View.VISIBLE);
				try {
					JSONObject object = new JSONObject(result);
					JSONObject data = object.optJSONObject("data");
					RefundDetailBean bean = com.alibaba.fastjson.JSONObject
							.parseObject(data.toString(),
									RefundDetailBean.class);
					refundBillTotalMoney.setText(bean.refundBillTotalMoney);
					refundUsedBonus.setText(bean.refundUsedBonus + "元");
					refundGainedBonus.setText(bean.refundGainedBonus + "元");
					refundTotalFee.setText(bean.refundTotalFee + "元");

					billNo.setText(bean.refundBillNo);
					refundStatusText.setText(bean.refundStatusText);
					memberMobile.setText(bean.memberMobile);
					createUser.setText(bean.refundCreateUser);
					refundCreateTime.setText(bean.refundCreateTime);

					preBillNo.setText(bean.billNo);
					preCreater.setText(bean.createUser);
					createTime.setText(bean.createTime);
					billTotalMoney.setText(bean.billTotalMoney + "元");
					bonusMonqy.setText(bean.bonusMonqy + "元");
					usedBonus.setText(bean.usedBonus + "元");
					totalFee.setText(bean.totalFee + "元");
					gainedBonus.setText(bean.gainedBonus + "元");
					// The pay line and the refund line both come from the same payType, so the
					// refund channel is shown as the payment channel. The two lines differ only by
					// the pay versus pay_back string.
					payType.setText(PayTypeEnum.getName(bean.payType)
							+ getResources().getString(R.string.pay));

					refundType.setText(PayTypeEnum.getName(bean.payType)
							+ getResources().getString(R.string.pay_back));
					
					// The stored goods list decides whether the oil section appears: null, an
					// empty string or an empty JSON array "[]" hides lv_oil_container.
					String goodsList = (String) SharedUtil.getSP(RefundDetailActivity.this, Constants.goodsList, "");
					if(null==goodsList||goodsList.equals("")||goodsList.equals("[]")){
						LinearLayout lvOilContainer = (LinearLayout)findViewById(R.id.lv_oil_container);
						lvOilContainer.setVisibility(View.GONE);
					}else{
						// show oil and non-oil amounts
						tvOilMoney.setText(bean.oilMoney+"元");
						// An empty oilMoney replaces the text just set with its 元 suffix by "--";
						// nonOilMoney below is handled the same way.
						if(bean.oilMoney.equals("")){
							tvOilMoney.setText("--");
						}
						 tvNoOilMoney.setText(bean.nonOilMoney+"元");
						if(bean.nonOilMoney.equals("")){
							tvNoOilMoney.setText("--");
						}

					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void requestError(VolleyError error) {
				// Errors only show a toast; the content stays hidden, because it is made visible
				// only on success.
				ToastUtil.makeToast(RefundDetailActivity.this,
						VolleyErrorHelper
								.getMessage(error, RefundDetailActivity.this));
			}

			@Override
			public void requestOther(String result) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
