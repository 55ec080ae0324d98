/*
 * Shows one bill's details, chosen by the billNo and billState extras of the launching Intent.
 * Each onResume branches on the state: a bill waiting for its bonus goes through getState, which
 * draws a cash-payment panel with cancel and confirm buttons only for cash bills, and every other
 * state goes through getData, which stores the result in bean and lets otherPay draw the full
 * detail view with a refund button. Cancel and confirm each make two requests: the first fetches
 * an updToken, and the second sends it along with billNo. The refresh button re-queries the state,
 * and the refund button loads refund records and opens NewRefundActivity with them.
 */
package com.pridezo.vendor.ui.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.DetailBean;
import com.pridezo.vendor.beans.HasPayBean;
import com.pridezo.vendor.beans.RefundRecord;
import com.pridezo.vendor.enums.PayTypeEnum;
import com.pridezo.vendor.enums.StatusEnum;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.ActivityUtil;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.SharedUtil;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.TokenParams;
import com.pridezo.vendor.volley.VolleyErrorHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillDetaiActivity extends BaseActivity {
    /**
     * btnCancel and btnConfirm are assigned only when cashPay inflates the waiting-pay panel, and
     * disableButton and enableButton depend on that having happened.
     */
    private Button btnBack, btnRight, btnCancel, btnConfirm;
    private ImageButton btnFresh;
    private String billNo;
    /**
     * Read from the Intent on every onResume, with 0 when the extra is absent, and compared
     * against StatusEnum indexes to pick the loading path.
     */
    private int billState;
    private FrameLayout flContent;
    /**
     * Replaced on each successful detail response; otherPay reads it to fill the views, and
     * getRefundRecord takes the billNo it sends onward from it.
     */
    private DetailBean bean;

    private Handler handler = new Handler();

    // 每3秒重新加载订单信息
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            getData();
            // Posting itself again at the end of each run keeps the cycle going until onPause
            // removes it from the handler.
            handler.postDelayed(this, 3000L);
        }
    };

    /**
     * The activity is the shared click listener; the btn_cancel and btn_confirm cases can only
     * fire after cashPay has inflated those buttons and registered this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btnRefresh:
                // 设置旋转动画
                AnimationSet aset = new AnimationSet(true);
                RotateAnimation rAnimation;
                // 顺时针旋转360度
                rAnimation = new RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rAnimation.setDuration(1000);
                aset.addAnimation(rAnimation);
                btnFresh.startAnimation(aset);
                freshData();
                break;
            case R.id.btn_cancel:
                cancelCashPay();
                break;
            case R.id.btn_confirm:
                confirmCashPay();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新数据
     */
    private void freshData() {
        // Queries the same state endpoint as getState but only shows the server's stateMsg as a
        // toast, closing the screen when the bill has reached a final paid or failed state.
        TokenParams params = new TokenParams();
        params.put("billNo", billNo);
        IRequest.post(BillDetaiActivity.this, "https://appapi.vendor.example/v2/vnd/bill/getState", params, new RequestListener() {

            @Override
            public void requestSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.optJSONObject("data");
                    // optInt gives 0 when "state" is missing, so the finish check then depends on
                    // whether 0 matches HAS_PAY or FAIL.
                    int state = data.optInt("state");
                    String stateMsg = data.optString("stateMsg");
                    ToastUtil.showShortText(BillDetaiActivity.this, stateMsg);
                    // For any other state, such as a bill still waiting for its bonus, the toast
                    // is shown and the screen stays open for another refresh.
                    if (state == StatusEnum.HAS_PAY.getIndex() || state == StatusEnum.FAIL.getIndex()) {
                        finish();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void requestOther(String response) {

            }

            @Override
            public void requestError(VolleyError volleyError) {
                ToastUtil.makeToast(BillDetaiActivity.this, VolleyErrorHelper.getMessage(volleyError, BillDetaiActivity.this));
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bill_detai);
        flContent = (FrameLayout) findViewById(R.id.detail_content);
        btnBack = (Button) findViewById(R.id.back);
        btnFresh = (ImageButton) findViewById(R.id.btnRefresh);
        btnFresh.setOnClickListener(this);
        // btnRight gets no listener here; it stays inert until otherPay turns it into the refund
        // button, and cashPay hides it.
        btnRight = (Button) findViewById(R.id.btnRight);
    }

    @Override
    protected void initListeners() {
        btnBack.setOnClickListener(this);
        btnFresh.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * 现金支付待返券支付
     *
     * @param hasPayBean
     */
    private void cashPay(HasPayBean hasPayBean) {
        // Removing all views first keeps only one panel inside flContent at a time, whether it
        // came from cashPay or otherPay.
        View view = LayoutInflater.from(this).inflate(R.layout.content_cash_waitpay, null);
        flContent.removeAllViews();
        flContent.addView(view);
        // In the cash panel the right button is hidden and the refresh button shown, the reverse
        // of what otherPay sets.
        btnRight.setVisibility(View.INVISIBLE);
        btnFresh.setVisibility(View.VISIBLE);
        TextView tvTotalFee = (TextView) view.findViewById(R.id.tv_totalFee);
        TextView tvBillTotalMoney = (TextView) view.findViewById(R.id.tv_billTotalMoney);
        TextView tvUsedBonus = (TextView) view.findViewById(R.id.tv_usedBonus);
        TextView tvCash = (TextView) view.findViewById(R.id.tv_cash);
        TextView tvMemberMobile = (TextView) view.findViewById(R.id.tv_memberMobile);

        // The same totalFee value is shown twice, raw here and with the 元 suffix in tvCash.
        tvTotalFee.setText(hasPayBean.totalFee);
        tvBillTotalMoney.setText(hasPayBean.billTotalMoney + "元");
        tvUsedBonus.setText(hasPayBean.usedBonus + "元");
        tvCash.setText(hasPayBean.totalFee + "元");
        tvMemberMobile.setText(hasPayBean.memberMobile);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // The extras are re-read and a request is issued on every resume, so returning from
        // NewRefundActivity reloads and redraws the bill.
        billNo = intent.getStringExtra("billNo");
        billState = intent.getIntExtra("billState", 0);
        // Only a bill waiting for its bonus takes the state path; every other state, including the
        // default 0, loads the full detail.
        if (billState == StatusEnum.WAIT_BONUS.getIndex()) {
            getState();
        } else {
            getData();
        }
        MobclickAgent.onResume(this);
    }

    /**
     * 刷新订单状态
     */
    private void getState() {
        // Unlike freshData, this reads the whole data object of the state response, because the
        // cash panel needs its amounts and phone number.
        TokenParams params = new TokenParams();
        params.put("billNo", billNo);
        IRequest.post(BillDetaiActivity.this, "https://appapi.vendor.example/v2/vnd/bill/getState", params, new RequestListener() {

            @Override
            public void requestSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.optJSONObject("data");
                    int state = data.optInt("state");
                    // A non-cash bill, or one whose state has moved on, gets no panel at all, and
                    // flContent keeps whatever it already holds.
                    if (state == StatusEnum.WAIT_BONUS.getIndex()) {
                        // The org.json object is serialised back to text so fastjson can map it
                        // onto HasPayBean fields.
                        HasPayBean bean = com.alibaba.fastjson.JSONObject.parseObject(data.toString(), HasPayBean.class);
                        if (bean.payType == PayTypeEnum.CASH.getIndex()) {
                            cashPay(bean);
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void requestOther(String response) {

            }

            @Override
            public void requestError(VolleyError volleyError) {
                ToastUtil.makeToast(BillDetaiActivity.this, VolleyErrorHelper.getMessage(volleyError, BillDetaiActivity.this));
            }
        });
    }

    /**
     * 加载订单信息
     */
    private void getData() {
        TokenParams params = new TokenParams();
        params.put("billNo", billNo);
        IRequest.post(BillDetaiActivity.this, "https://appapi.vendor.example/v2/vnd/bill/detail", params, new RequestListener() {

            @Override
            public void requestSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.optJSONObject("data");
                    // Each success overwrites bean and then rebuilds the whole detail view from
                    // it, so repeated calls leave only the latest data on screen.
                    bean = com.alibaba.fastjson.JSONObject.parseObject(data.toString(), DetailBean.class);
                    otherPay();
                } catch (JSONException e) {
                }
            }

            @Override
            public void requestOther(String response) {

            }

            @Override
            public void requestError(VolleyError volleyError) {
                ToastUtil.makeToast(BillDetaiActivity.this, VolleyErrorHelper.getMessage(volleyError, BillDetaiActivity.this));
            }
        });
    }

    /**
     * 其他状态
     *
     */
    private void otherPay() {
        // Turns the header into detail mode: refresh hidden, and the right button relabelled as 退款
        // with a new click listener that replaces any earlier one.
        btnFresh.setVisibility(View.GONE);
        btnRight.setText("退款");
        btnRight.setBackgroundResource(R.drawable.shape_detail_right);
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getRefundRecord();
            }
        });
        flContent.removeAllViews();
        View view = LayoutInflater.from(this).inflate(R.layout.content_detail, null);
        flContent.addView(view);
        // These lookups go through the activity rather than the inflated view, which works only
        // because the view was added to flContent just above.
        TextView tvBillTotalMoney = (TextView) findViewById(R.id.tv_billTotalMoney);
        TextView tvUsedBonus = (TextView) findViewById(R.id.tv_usedBonus);
        TextView tvTotalFee = (TextView) findViewById(R.id.tv_totalFee);
        TextView tvBonusMoney = (TextView) findViewById(R.id.tv_bonusMoney);
        TextView tvReturnPercent = (TextView) findViewById(R.id.tv_returnPercent);
        TextView tvGainedBonus = (TextView) findViewById(R.id.tv_gainedBonus);
        TextView tvBillNo = (TextView) findViewById(R.id.tv_billNo);
        TextView tvMemberMobile = (TextView) findViewById(R.id.tv_memberMobile);
        TextView tvPayEndTime = (TextView) findViewById(R.id.tv_payEndTime);
        TextView tvBillState = (TextView) findViewById(R.id.tv_billState);
        TextView tvCreateUserName = (TextView) findViewById(R.id.tv_createUserName);
        TextView tvCreateTime = (TextView) findViewById(R.id.tv_createTime);
        TextView tvComment = (TextView) findViewById(R.id.tv_comment);
        TextView tvPayType = (TextView) findViewById(R.id.tv_payType);

        tvBillTotalMoney.setText(bean.billTotalMoney);
        tvUsedBonus.setText(bean.usedBonus + "元");
        tvTotalFee.setText(bean.totalFee + "元");
        // For a cancelled bill the two amounts are reset to their raw values, dropping the 元
        // suffix set on the lines just above.
        if (bean.billState == StatusEnum.HAS_CANCEL.getIndex()) {
            tvUsedBonus.setText(bean.usedBonus);
            tvTotalFee.setText(bean.totalFee);
        }
        tvReturnPercent.setText(bean.returnPercent + "%");
        tvGainedBonus.setText(bean.gainedBonus + "元");
        tvBillNo.setText(bean.billNo);
        tvMemberMobile.setText(bean.memberMobile);
        tvPayEndTime.setText(bean.payEndTime);
        tvBillState.setText(StatusEnum.getName(bean.billState));
        tvCreateUserName.setText(bean.createUserName);
        tvCreateTime.setText(bean.createTime);
        tvBonusMoney.setText(bean.bonusMoney + "元");
        tvComment.setText(bean.comment);
        tvPayType.setText(PayTypeEnum.getName(bean.payType) + getResources().getString(R.string.pay));
        // 判断SharedPreferences中是否保存了GoodsList
        String goodsList = (String) SharedUtil.getSP(BillDetaiActivity.this, Constants.goodsList, "");
        // 判断jsonArray数组是否有数据，没有数据的话GoodsList控件将隐藏
        if (goodsList == null || goodsList.equals("") || goodsList.equals("[]")) {
            LinearLayout lvOilContainer = (LinearLayout) findViewById(R.id.lv_oil_container);
            lvOilContainer.setVisibility(View.GONE);
        } else {
            TextView tvOilMoney = (TextView) findViewById(R.id.tv_oil_money);
            TextView tvOilType = (TextView) findViewById(R.id.tv_oil_type);
            TextView tvNoOilMoney = (TextView) findViewById(R.id.tv_noOil_money);
            TextView tvNoOilType = (TextView) findViewById(R.id.tv_noOil_type);
            tvOilMoney.setText(bean.oilMoney + "元");
            // An empty oilMoney first renders as "元" and is then replaced with "--"; nonOilMoney
            // below follows the same rule.
            if (bean.oilMoney.equals("")) {
                tvOilMoney.setText("--");
            }
            tvOilType.setText(bean.oilType);
            tvNoOilMoney.setText(bean.nonOilMoney + "元");
            if (bean.nonOilMoney.equals("")) {
                tvNoOilMoney.setText("--");
            }
            tvNoOilType.setText(bean.nonOilType);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping pending callbacks stops the repeating reload while the screen is not in the
        // foreground; onResume issues a fresh request instead.
        handler.removeCallbacks(runnable);
        MobclickAgent.onPause(this);
    }

    /**
     * 待返券_取消支付
     */
    private void cancelCashPay() {
        // The buttons are disabled before the first request so a second tap cannot start another
        // cancel or a confirm while this one is in progress; each failure path below enables them
        // again.
        disableButton();
        TokenParams params = new TokenParams();
        IRequest.postSingle(BillDetaiActivity.this, "https://appapi.vendor.example/v2/updToken", params, "加载中...", new RequestListener() {

            @Override
            public void requestSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.optJSONObject("data");
                    String updToken = data.optString("updToken");
                    // The token from the first response is passed straight into the second
                    // request.
                    cancel(updToken);
                } catch (JSONException e) {
                }
            }

            // Sends updToken and billNo to the failHandle endpoint; on success it shows the server
            // message and closes the screen.
            private void cancel(String updToken) {
                TokenParams params = new TokenParams();
                params.put("updToken", updToken);
                params.put("billNo", billNo);
                IRequest.postSingle(BillDetaiActivity.this, "https://appapi.vendor.example/v2/vnd/bill/failHandle", params, "加载中...", new RequestListener() {

                    @Override
                    public void requestSuccess(String response) {
                        // The buttons are re-enabled before parsing, so they stay usable even if
                        // the body cannot be read.
                        enableButton();
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject results = object.optJSONObject("results");
                            String message = results.optString("message");
                            ToastUtil.showLongText(BillDetaiActivity.this, message);
                            finish();
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void requestOther(String response) {
                        enableButton();
                    }

                    @Override
                    public void requestError(VolleyError volleyError) {
                        // A transport error in this second step shows the fixed fresh_message
                        // string instead of the Volley-derived text used in the first step.
                        ToastUtil.makeToast(BillDetaiActivity.this, getResources().getString(R.string.fresh_message));
                        enableButton();
                    }
                });
            }

            @Override
            public void requestOther(String response) {
                enableButton();
            }

            @Override
            public void requestError(VolleyError volleyError) {
                ToastUtil.makeToast(BillDetaiActivity.this, VolleyErrorHelper.getMessage(volleyError, BillDetaiActivity.this));
                enableButton();
            }
        });
    }

    /**
     * 设置按钮不可用
     */
    private void disableButton() {
        // Both buttons are switched together because either action would change the same bill.
        btnCancel.setEnabled(false);
        btnConfirm.setEnabled(false);
    }

    /**
     * 设置按钮可用
     */
    private void enableButton() {
        btnCancel.setEnabled(true);
        btnConfirm.setEnabled(true);
    }

    /**
     * 确认支付
     */
    private void confirmCashPay() {
        // Same two-step token flow as cancelCashPay, except that the second request goes to the
        // giveBonus endpoint.
        disableButton();
        TokenParams params = new TokenParams();
        IRequest.postSingle(BillDetaiActivity.this, "https://appapi.vendor.example/v2/updToken", params, "加载中...", new RequestListener() {

            @Override
            public void requestSuccess(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.optJSONObject("data");
                    String updToken = data.optString("updToken");
                    confirm(updToken);
                } catch (JSONException e) {
                }
            }

            // On success it shows the message from the results object and finishes the activity;
            // requestOther and requestError only re-enable the buttons.
            private void confirm(String updToken) {
                TokenParams params = new TokenParams();
                params.put("updToken", updToken);
                params.put("billNo", billNo);
                IRequest.postSingle(BillDetaiActivity.this, "https://appapi.vendor.example/v2/vnd/bill/giveBonus", params, "加载中...", new RequestListener() {

                    @Override
                    public void requestSuccess(String response) {
                        enableButton();
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject results = object.optJSONObject("results");
                            String message = results.optString("message");
                            ToastUtil.showLongText(BillDetaiActivity.this, message);
                            finish();
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void requestOther(String response) {
                        enableButton();
                    }

                    @Override
                    public void requestError(VolleyError volleyError) {
                        ToastUtil.makeToast(BillDetaiActivity.this, getResources().getString(R.string.fresh_message));
                        enableButton();
                    }
                });
            }

            @Override
            public void requestOther(String response) {
                enableButton();
            }

            @Override
            public void requestError(VolleyError volleyError) {
                ToastUtil.makeToast(BillDetaiActivity.this, VolleyErrorHelper.getMessage(volleyError, BillDetaiActivity.this));
                enableButton();
            }
        });
    }

    /**
     * 退款页面
     */
    private void getRefundRecord() {
        // Requests the refundable amount and refund history for billNo, then hands both to
        // NewRefundActivity through a Bundle.
        TokenParams params = new TokenParams();
        params.put("billNo", billNo);
        IRequest.postSingle(BillDetaiActivity.this, "https://appapi.vendor.example/v2/vnd/bill/refundRecord", params, "加载中...", new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.optJSONObject("data");
                    String refundableMoney = data.optString("refundableMoney");
                    JSONArray array = data.optJSONArray("refundRecord");
                    // The fastjson list is copied into an ArrayList because
                    // Bundle.putParcelableArrayList accepts only an ArrayList of Parcelable
                    // elements.
                    ArrayList<RefundRecord> refundRecord = new ArrayList<>(com.alibaba.fastjson.JSONArray.parseArray(array.toString(), RefundRecord.class));
                    Bundle bundle = new Bundle();
                    // billNo is taken from bean, which getData filled, and not from the Intent
                    // field.
                    bundle.putString("billNo", bean.billNo);
                    bundle.putString("refundableMoney", refundableMoney);
                    bundle.putParcelableArrayList("refundRecord", refundRecord);
                    ActivityUtil.openActivity(BillDetaiActivity.this, NewRefundActivity.class, bundle);
                } catch (JSONException e) {
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                ToastUtil.makeToast(BillDetaiActivity.this, VolleyErrorHelper.getMessage(volleyError, BillDetaiActivity.this));
            }

            @Override
            public void requestOther(String response) {

            }
        });

    }
}
