/*
 * Walks a vendor through creating a refund for one bill. It loads the bill's details by the billNo
 * intent extra and shows them, then lets the user enter an amount, request a verification code for
 * that amount and submit the refund. Submission is two chained posts: an updToken is fetched first
 * and passed to the refund call. The refund response is parsed into a RefundDoneBean and handed to
 * RefundDoneActivity before this screen finishes. Text watchers shape the amount as it is typed,
 * and enable the submit button only while the code is four characters long.
 */
package com.pridezo.vendor.ui.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.DetailBean;
import com.pridezo.vendor.beans.RefundDoneBean;
import com.pridezo.vendor.enums.PayTypeEnum;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.ActivityUtil;
import com.pridezo.vendor.util.TimeCount;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.util.Util;
import com.pridezo.vendor.views.Title;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.RequestManager;
import com.pridezo.vendor.volley.TokenParams;
import com.pridezo.vendor.volley.VolleyErrorHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity {
    private TextView tvBillNo;
    private TextView tvBillTotalMoney;
    private TextView tvBonusMoney;
    private TextView tvGainedBonus;
    private TextView tvTel;
    private TextView tvCreater;
    private TextView tvCreateTime;
    private TextView tvPayTypeName;
    private TextView tvTotalFee;
    private TextView tvUseBonus;
    private EditText edtTotal;
    private EditText edtCode;
    private TextView tvSend;
    private TextView tvIntro;
    private Button btnSubmit;
    /**
     * Countdown tied to tvSend. It is created in initData, started only after a code request
     * succeeds, and cancelled in onDestroy.
     */
    private TimeCount timeCount;
    /**
     * Trimmed amount re-read from edtTotal on each send or submit click, so the code request and
     * the refund both carry what the field held at that moment.
     */
    private String total;
    /**
     * Verification code read in getUpdToken and later sent by submitData as verifyCode.
     */
    private String code;
    private Intent intent;
    /**
     * Bill number from the launching intent; it keys the detail, code and refund requests.
     */
    private String billNo;
    private Title title;

    @Override
    public void onClick(View v) {
        // Both ids are routed here: tv_send is registered in initListeners and btn_submit in
        // initView.
        switch (v.getId()) {
            case R.id.tv_send:
                // The amount must be non-empty before a code is requested, because the code
                // request sends it as refundMoney.
                total = edtTotal.getText().toString().trim();
                if (Util.checkNull(total)) {
                    ToastUtil.showShortText(RefundActivity.this, "请输入退款金额");
                } else {
                    getCode();
                }
                break;
            case R.id.btn_submit:
                getUpdToken();
                break;
        }
    }

    /**
     * Checks the code first and then the amount, each with its own toast, and only then opens the
     * progress indicator and fetches an updToken. On success the indicator stays open and is
     * closed by submitData's callbacks.
     */
    private void getUpdToken() {
        code = edtCode.getText().toString().trim();
        if (Util.checkNull(code)) {
            ToastUtil.showShortText(RefundActivity.this, "请填写验证码");
        } else {
            total = edtTotal.getText().toString().trim();
            if (Util.checkNull(total)) {
                ToastUtil.showShortText(RefundActivity.this, "请输入退款金额");
            } else {
                showProgress();
                TokenParams tokenParams = new TokenParams();
                IRequest.post(RefundActivity.this, "https://appapi.vendor.example/v2/updToken", tokenParams, new RequestListener() {
                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONObject data = object.optJSONObject("data");
                            // The token from data.updToken goes straight into the refund call, so
                            // the refund request only runs after this first post succeeds.
                            String updToken = data.optString("updToken");
                            submitData(updToken);
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        ToastUtil.makeToast(RefundActivity.this, VolleyErrorHelper.getMessage(error, RefundActivity.this));
                        closeProgress();
                    }

                    @Override
                    public void requestOther(String result) {
                        closeProgress();
                    }
                });
            }
        }
    }

    /**
     * Sends the bill number, verification code, amount and token as one refund request. On success
     * the data object is parsed with fastjson into RefundDoneBean and passed as the serializable
     * extra "bean", which RefundDoneActivity reads. This screen then finishes, so back navigation
     * does not return to the submitted form.
     */
    private void submitData(String updToken) {
        TokenParams tokenParams = new TokenParams();
        tokenParams.put("billNo", billNo);
        tokenParams.put("verifyCode", code);
        tokenParams.put("refundMoney", total);
        tokenParams.put("updToken", updToken);
        IRequest.postSingle(RefundActivity.this, "https://appapi.vendor.example/v2/vnd/bill/refund", tokenParams, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                closeProgress();
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.optJSONObject("data");
                    RefundDoneBean bean = com.alibaba.fastjson.JSONObject.parseObject(data.toString(),
                            RefundDoneBean.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", bean);
                    ActivityUtil.openActivity(RefundActivity.this,
                            RefundDoneActivity.class, bundle);
                    finish();
                } catch (JSONException e) {
                }
            }

            @Override
            public void requestError(VolleyError error) {
                ToastUtil.makeToast(RefundActivity.this, VolleyErrorHelper.getMessage(error, RefundActivity.this));
                closeProgress();
            }

            @Override
            public void requestOther(String result) {
                closeProgress();
            }
        });
    }

    /**
     * Requests a verification code for the current bill and amount. On success the amount field is
     * locked, so the refund submitted later uses the amount the code was issued for. The countdown
     * also starts on the send view and the intro text is shown.
     */
    private void getCode() {
        showProgress();
        TokenParams tokenParams = new TokenParams();
        tokenParams.put("billNo", billNo);
        tokenParams.put("refundMoney", total);
        IRequest.post(RefundActivity.this, "https://appapi.vendor.example/v2/vnd/refund/verifyCode", tokenParams, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                closeProgress();
                lock();
                timeCount.start();
                tvIntro.setVisibility(View.VISIBLE);
            }

            @Override
            public void requestError(VolleyError error) {
                ToastUtil.makeToast(RefundActivity.this, VolleyErrorHelper.getMessage(error, RefundActivity.this));
                closeProgress();
            }

            @Override
            public void requestOther(String result) {
                closeProgress();
            }
        });
    }

    /**
     * Only focusability is turned off, so the entered amount stays visible but can no longer be
     * focused for editing.
     */
    private void lock() {
        edtTotal.setFocusable(false);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_refund);
        title = (Title) findViewById(R.id.title);
        title.setTitleText("新建退款单");

        tvBillNo = (TextView) findViewById(R.id.tv_billNo);
        tvBillTotalMoney = (TextView) findViewById(R.id.tv_billTotalMoney);
        tvBonusMoney = (TextView) findViewById(R.id.tv_bonusMoney);
        tvGainedBonus = (TextView) findViewById(R.id.tv_gainedBonus);

        tvTel = (TextView) findViewById(R.id.tv_tel);
        tvCreater = (TextView) findViewById(R.id.tv_creater);
        tvCreateTime = (TextView) findViewById(R.id.tv_createTime);

        tvPayTypeName = (TextView) findViewById(R.id.tv_payTypeName);
        tvTotalFee = (TextView) findViewById(R.id.tv_totalFee);
        tvUseBonus = (TextView) findViewById(R.id.tv_usedBonus);

        edtTotal = (EditText) findViewById(R.id.edt_total);
        // Shapes the amount as it is typed. Each setText inside these callbacks re-enters the
        // watcher with the new text.
        edtTotal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two decimals. For "12.345" the dot is at index 2 and 6-1-2=3
                // exceeds 2, so the text becomes subSequence(0,5) "12.34" and the cursor moves to
                // the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        edtTotal.setText(s);
                        edtTotal.setSelection(s.length());
                    }
                }
                // A lone dot becomes "0." with the cursor after the dot. Because s is reassigned,
                // the next check sees "0." and leaves it alone, since its second character is a
                // dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    edtTotal.setText(s);
                    edtTotal.setSelection(2);
                }
                // A leading zero may only be followed by a dot, so "05" is cut back to "0" and the
                // rest of this call is skipped.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        edtTotal.setText(s.subSequence(0, 1));
                        edtTotal.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text and length are captured once. All three checks below therefore test the
                // text as it was on entry, even after an earlier branch has rewritten the field.
                String aftertext = s.toString();
                int aftertextLength = s.toString().length();
                // 长度为7时后面再输入自动删除
                if (aftertextLength == 7 && (!aftertext.contains("."))) {
                    String newstr = aftertext.substring(0,
                            aftertext.length() - 1);
                    edtTotal.setText(newstr);
                    edtTotal.setSelection(newstr.length());
                }
                // 长度为7且以0开头时删除开头的0
                if (aftertextLength == 7 && (!aftertext.contains("."))
                        && aftertext.startsWith("0")) {
                    String newstr = aftertext.substring(1,
                            aftertext.length());
                    edtTotal.setText(newstr);
                    edtTotal.setSelection(newstr.length());
                }
                // 长度为7时候让“.”不再出现在首位
                if (aftertextLength == 7 && aftertext.startsWith(".")) {
                    String newstr = aftertext.substring(0, 3);
                    newstr = "0" + newstr;
                    edtTotal.setText(newstr);
                    edtTotal.setSelection(newstr.length());
                }
            }
        });
        edtCode = (EditText) findViewById(R.id.edt_code);

        tvSend = (TextView) findViewById(R.id.tv_send);
        tvIntro = (TextView) findViewById(R.id.tv_intro);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        // Enables submit only while the trimmed code is exactly four characters, switching the
        // colours along with clickability. Any other length, including zero, disables it again.
        edtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = edtCode.getText().toString().trim().length();
                if (length == 4) {
                    btnSubmit.setBackgroundColor(getResources().getColor(
                            R.color.red));
                    btnSubmit.setTextColor(getResources().getColor(
                            R.color.white));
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
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initListeners() {
        tvSend.setOnClickListener(this);
        btnSubmit.setBackgroundColor(getResources().getColor(
                R.color.text_light));
        btnSubmit.setTextColor(getResources().getColor(R.color.text_dark));
        btnSubmit.setClickable(false);
        btnSubmit.setFocusable(false);
    }

    @Override
    protected void initData() {
        timeCount = new TimeCount(60000, 1000, tvSend);

        intent = getIntent();
        // The bill number passed by the launching screen; every later request that needs billNo
        // reads this field.
        billNo = intent.getStringExtra("billNo");

        TokenParams tokenParams = new TokenParams();
        tokenParams.put("billNo", billNo);

        // Fills the bill summary: money fields get a 元 suffix, and the pay type name is joined
        // with the pay string resource. Failures only show a toast, and no progress indicator is
        // opened for this request.
        IRequest.post(RefundActivity.this, "https://appapi.vendor.example/v2/vnd/bill/detail", tokenParams, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.optJSONObject("data");
                    DetailBean bean = com.alibaba.fastjson.JSONObject.parseObject(data.toString(), DetailBean.class);

                    tvBillNo.setText(bean.billNo);
                    tvBillTotalMoney.setText(bean.billTotalMoney + "元");
                    tvBonusMoney.setText(bean.bonusMoney + "元");
                    tvGainedBonus.setText(bean.gainedBonus + "元");

                    tvTel.setText(bean.memberMobile);
                    tvCreater.setText(bean.createUserName);
                    tvCreateTime.setText(bean.createTime);

                    tvPayTypeName.setText(PayTypeEnum.getName(bean.payType) + getResources().getString(R.string.pay));
                    tvTotalFee.setText(bean.totalFee + "元");
                    tvUseBonus.setText(bean.usedBonus + "元");

                } catch (JSONException e) {
                }
            }

            @Override
            public void requestError(VolleyError error) {
                ToastUtil.makeToast(RefundActivity.this, VolleyErrorHelper.getMessage(error, RefundActivity.this));
            }

            @Override
            public void requestOther(String result) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the cursor back in the amount field each time the screen resumes.
        edtTotal.requestFocus();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests registered for this activity and stops the countdown before the
        // base teardown runs.
        RequestManager.cancelAll(this);
        timeCount.cancel();
        super.onDestroy();
    }
}
