/*
 * Shows the result of a just-submitted refund, using the RefundDoneBean passed as the "bean"
 * extra. initView picks the cash or online layout by the bean's payType and fills the view
 * specific to that layout. initData then fills the summary views common to both paths, so initView
 * must run first to set the layout and the bean.
 */
package com.pridezo.vendor.ui.manage;

import android.view.View;
import android.widget.TextView;

import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.RefundDoneBean;
import com.pridezo.vendor.enums.PayTypeEnum;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * refund complete
 */

public class RefundDoneActivity extends BaseActivity {
	private TextView refundBillTotalMoney;
	private TextView refundUsedBonus;
	private TextView refundGainedBonus;
	private TextView refundTotalFee;
	private TextView memberMobile;
	private TextView payType;
	private TextView tvRefundMessage;

	private RefundDoneBean bean;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			return;
		}
	}

	@Override
	protected void initView() {
		// The bean must be present here: its payType chooses the layout, and initData reads it
		// again.
		bean = (RefundDoneBean) getIntent().getSerializableExtra("bean");
		// 现金退款与线上退款使用不同布局
		if (bean.payType == PayTypeEnum.CASH.getIndex()) {
			// Cash refunds show the refunded amount from totalFee without a currency suffix;
			// online refunds show the server's message instead.
			setContentView(R.layout.activity_refund_cash);
			TextView totalFee = (TextView) findViewById(R.id.totalFee);
			totalFee.setText(bean.totalFee);//退款金额
		} else {
			setContentView(R.layout.activity_refund_online);
			tvRefundMessage = (TextView) findViewById(R.id.tv_refund_message);
			tvRefundMessage.setText(bean.message);
		}
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
		refundBillTotalMoney = (TextView) findViewById(R.id.refundBillTotalMoney);
		refundUsedBonus = (TextView) findViewById(R.id.refundUsedBonus);
		refundTotalFee = (TextView) findViewById(R.id.refundTotalFee);
		refundGainedBonus = (TextView) findViewById(R.id.refundGainedBonus);
		memberMobile = (TextView) findViewById(R.id.memberMobile);
		payType = (TextView) findViewById(R.id.tv_payType);

		refundBillTotalMoney.setText(bean.billTotalMoney + "元");
		refundUsedBonus.setText(bean.usedBonus + "元");
		refundTotalFee.setText(bean.totalFee + "元");
		refundGainedBonus.setText(bean.gainedBonus + "元");
		memberMobile.setText(bean.mobile);
		// The line reads as the pay channel's name followed by the pay_back string.
		payType.setText(PayTypeEnum.getName(bean.payType)
				+ getResources().getString(R.string.pay_back));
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
}
