/*
 * Shows one refund bill: it reads the bill number from the intent, posts it to the refund-info
 * endpoint and, on success, reveals the scroll content and fills refund and original-order fields
 * from the parsed response. Money-type fields are shown with a 元 suffix; the payment and
 * refund-method labels both come from PayTypeEnum with different string resources appended. The
 * oil and non-oil rows depend on a goods list kept in shared preferences, and a header toggles the
 * original-order section open or closed.
 */
package com.pridezo.vendor.ui.manage;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.NewRefundDetail;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的退款单详情
 */
public class NewRefundDetailActivity extends BaseActivity {
	private TextView refundBonus;// 返回积分
	private TextView refundDeductBonus;// 抵扣积分
	private TextView refundActualMoney;// 实退金额
	private TextView refundBillNo;// 退款单编号
	private TextView refundStateText;// 退款状态
	private TextView refundMemberMobile;// 电话
	private TextView refundTotalMoney;// 退款金额
	private TextView refundCreateUser;// 申请人
	private TextView refundTime;// 时间
	private TextView refundComment;// 备注
	private RelativeLayout rvOriginal;
	private ImageView imgIcon;
	private LinearLayout lvOriginalInformation;
	private TextView billNo;
	private TextView createUser;
	private TextView billCreateTime;
	private TextView billTotalMoney;
	private TextView usedBonus;
	private TextView totalFee;
	private TextView bonusMoney;
	private TextView gainedBonus;
	private TextView oilMoney;
	private TextView nonOilMoney;
	private TextView refundType;
	private TextView payType;// 付款方式
	private Title title;
	private String strBillNo;
	private ScrollView svContent;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rvOriginal:
			// Tapping the original-order header flips that section between shown and gone and
			// swaps the arrow icon to match.
			if (lvOriginalInformation.isShown()) {
				lvOriginalInformation.setVisibility(View.GONE);
				imgIcon.setImageResource(R.drawable.down);
			} else {
				lvOriginalInformation.setVisibility(View.VISIBLE);
				imgIcon.setImageResource(R.drawable.up);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_new_refund_detial);
		title = (Title) findViewById(R.id.title);
		title.setTitleText("退款单详情");
		svContent = (ScrollView)findViewById(R.id.svDetailContent);
		// 退款信息
		refundTotalMoney = (TextView) findViewById(R.id.refundTotalMoney);
		refundBonus = (TextView) findViewById(R.id.refundBonus);
		refundDeductBonus = (TextView) findViewById(R.id.refundDeductBonus);
		refundActualMoney = (TextView) findViewById(R.id.refundActualMoney);
		refundBillNo = (TextView) findViewById(R.id.refundBillNo);
		refundStateText = (TextView) findViewById(R.id.refundStateText);
		refundMemberMobile = (TextView) findViewById(R.id.refundMemberMobile);
		refundCreateUser = (TextView) findViewById(R.id.refundCreateUser);
		refundTime = (TextView) findViewById(R.id.refundTime);
		refundComment = (TextView) findViewById(R.id.refundComment);

		// 原始订单
		rvOriginal = (RelativeLayout) findViewById(R.id.rvOriginal);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		lvOriginalInformation = (LinearLayout) findViewById(R.id.lvOriginalInformation);
		billNo = (TextView) findViewById(R.id.billNo);
		createUser = (TextView) findViewById(R.id.createUser);
		billCreateTime = (TextView) findViewById(R.id.billCreateTime);
		billTotalMoney = (TextView) findViewById(R.id.billTotalMoney);
		usedBonus = (TextView) findViewById(R.id.usedBonus);
		totalFee = (TextView) findViewById(R.id.totalFee);
		bonusMoney = (TextView) findViewById(R.id.bonusMoney);
		gainedBonus = (TextView) findViewById(R.id.gainedBonus);
		oilMoney = (TextView) findViewById(R.id.oilMoney);
		nonOilMoney = (TextView) findViewById(R.id.nonOilMoney);

		payType = (TextView) findViewById(R.id.tv_paytype);
		refundType = (TextView) findViewById(R.id.tv_refundType);
	}

	@Override
	protected void initListeners() {
		rvOriginal.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The key matches the one NewRefundActivity's record rows use when opening this screen.
		strBillNo = getIntent().getStringExtra("billNo");
		TokenParams params = new TokenParams();
		params.put("billNo", strBillNo);
		IRequest.post(this, "https://appapi.vendor.example/v2/vnd/bill/refundInfo", params,
				new RequestListener() {

					@Override
					public void requestSuccess(String json) {
						// Content stays hidden until a successful response arrives; on error only
						// a toast is shown.
						svContent.setVisibility(View.VISIBLE);
						
						try {
							JSONObject data = new JSONObject(json)
									.optJSONObject("data");
							NewRefundDetail bean = com.alibaba.fastjson.JSONObject.parseObject(
									data.toString(), NewRefundDetail.class);
							// The response's data object is mapped onto NewRefundDetail via
							// fastjson before any field is read.
							refundBonus.setText(bean.refundBonus + "元");
							refundDeductBonus.setText(bean.refundDeductBonus
									+ "元");
							refundActualMoney.setText(bean.refundActualMoney
									+ "元");
							refundBillNo.setText(bean.refundBillNo);
							refundStateText.setText(bean.refundStateText);
							refundMemberMobile.setText(bean.refundMemberMobile);
							refundTotalMoney.setText(bean.refundTotalMoney);
							refundCreateUser.setText(bean.refundCreateUser);
							refundTime.setText(bean.refundTime);
							refundComment.setText(bean.refundComment);

							billNo.setText(bean.billNo);
							createUser.setText(bean.createUser);
							billCreateTime.setText(bean.billCreateTime);
							billTotalMoney.setText(bean.billTotalMoney + "元");
							usedBonus.setText(bean.usedBonus + "元");
							totalFee.setText(bean.totalFee + "元");
							bonusMoney.setText(bean.bonusMoney + "元");
							gainedBonus.setText(bean.gainedBonus + "元");
							// Both labels use the same payType code: the name from PayTypeEnum
							// followed by the pay or the pay_back string.
							payType.setText(PayTypeEnum.getName(bean.payType)+getResources().getString(R.string.pay));
							refundType.setText(PayTypeEnum.getName(bean.payType)+getResources().getString(R.string.pay_back));
							// When the stored goods list is missing, empty or "[]", the whole oil
							// block is hidden instead of filled.
							String goodsList = (String) SharedUtil.getSP(NewRefundDetailActivity.this, Constants.goodsList, "");
							if (goodsList != null && !goodsList.equals("") && !goodsList.equals("[]")) {
								oilMoney.setText(bean.oilMoney + "元");
								// An empty oil amount shows "--" in place of a bare "元".
								if (bean.oilMoney.equals("")) {
									oilMoney.setText("--");
								}
								nonOilMoney.setText(bean.nonOilMoney + "元");
								if (bean.nonOilMoney.equals("")) {
									nonOilMoney.setText("--");
								}
							}else{
								// This container is looked up only here, when the oil rows have to
								// be hidden.
								LinearLayout lvContainer = (LinearLayout)findViewById(R.id.lv_oil_container);
								lvContainer.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void requestError(VolleyError e) {
						ToastUtil.makeToast(NewRefundDetailActivity.this,
								VolleyErrorHelper.getMessage(e,
										NewRefundDetailActivity.this));

					}

					@Override
					public void requestOther(String json) {
					}
				});
	}

}
