/*
 * Lets a logged-in vendor replace the stored mobile number in two stages: first request an SMS
 * code for the new number, then submit. Submitting sends two requests in a row. The first fetches
 * an update token using only the session token params. The second posts that token, the typed code
 * and the number; on success the number is saved to shared preferences and the screen closes. The
 * submit button stays disabled until the code field holds exactly four characters, and a 60-second
 * countdown on the send label starts each time a code is requested.
 */
package com.pridezo.vendor.ui.personal;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.enums.CodeTypeEnum;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.SharedUtil;
import com.pridezo.vendor.util.TimeCount;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.util.Util;
import com.pridezo.vendor.views.Title;
import com.pridezo.vendor.volley.AppKeyParams;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.TokenParams;
import com.pridezo.vendor.volley.VolleyErrorHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:更改手机号界面
 *
 */
public class ChangeTelActivity extends BaseActivity {

    private Title title;
    private EditText edtTel;
    private EditText edtCode;
    private Button btnSubmit;
    private TextView tvSend;

    /**
     * Set by getUpdToken before the first request and read later inside the nested changeTel
     * callback, so both must come from the same submit tap.
     */
    private String mobileNo;
    private String code;
    /**
     * Filled from the data object of the SMS-code response in getCode.
     */
    private String verifyCode;

    /**
     * Created in initView, started on every code request and cancelled in onDestroy.
     */
    private TimeCount timeCount;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_tel);
        title = (Title) findViewById(R.id.title);
        title.setTitleText("修改手机号");
        edtTel = (EditText) findViewById(R.id.edt_tel);
        edtCode = (EditText) findViewById(R.id.edt_code);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        // Setting a click listener makes the view clickable, so the greyed-out, non-clickable
        // state below has to be applied after this call.
        btnSubmit.setOnClickListener(this);
        btnSubmit.setBackgroundColor(getResources().getColor(R.color.text_light));
        btnSubmit.setTextColor(getResources().getColor(R.color.text_dark));
        btnSubmit.setClickable(false);
        btnSubmit.setFocusable(false);
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvSend.setOnClickListener(this);
        // 60000 ms in 1000 ms steps gives 60 one-second ticks, handed the send label so it can
        // show the countdown.
        timeCount = new TimeCount(60000, 1000, tvSend);

        edtCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit and checks the trimmed length only: " 1234 " counts as 4 and
                // enables submit, while "12345" counts as 5 and disables it again.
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

    }

    @Override
    protected void initData() {


    }

    @Override
    public void onClick(View v) {
        // Both the send label and the submit button use this activity as listener, so the view id
        // decides which flow runs.
        switch (v.getId()) {
            case R.id.tv_send://获取验证码
                getCode();
                break;
            case R.id.btn_submit:
                getUpdToken();
                break;
        }
    }

    /**
     * 获取修改令牌并更换手机号
     */
    private void getUpdToken() {
        // Checks run in order: empty number, then bad format, then empty code. The first failure
        // shows a toast and no request is sent.
        mobileNo = edtTel.getText().toString().trim();
        if (Util.checkNull(mobileNo)) {
            ToastUtil.showShortText(this, "请输入新手机号");
        } else if (!Util.checkMobile(mobileNo)) {
            ToastUtil.showShortText(this, "请输入正确的手机号");
        } else {
            code = edtCode.getText().toString().trim();
            if (Util.checkNull(code)) {
                ToastUtil.showShortText(this, "请输入验证码");
            } else {
                // This first request carries only the session token params and asks the server for
                // an update token.
                TokenParams params = new TokenParams();
                IRequest.post(this, "https://api.example/v2/updToken", params,
                        "加载中...", new RequestListener() {

                            @Override
                            public void requestSuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    JSONObject jsonData = jsonObject.optJSONObject("data");
                                    // Reads data.updToken from the reply and goes straight on to
                                    // the second request with it.
                                    String updToken = jsonData.optString("updToken");
                                    changeTel(updToken);
                                } catch (JSONException e) {

                                }
                            }

                            //更改手机号
                            private void changeTel(String updToken) {
                                TokenParams params = new TokenParams();
                                // Combines the token from the first reply with the code and number
                                // that were captured when submit was tapped.
                                params.put("updToken", updToken);
                                params.put("verifyCode", code);
                                params.put("mobileNo", mobileNo);
                                IRequest.post(ChangeTelActivity.this, "https://api.example/v2/vnd/updateMobileNo", params,
                                        "加载中...", new RequestListener() {

                                            @Override
                                            public void requestSuccess(String result) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    JSONObject jsonResult = jsonObject.optJSONObject("results");
                                                    String msg = jsonResult.optString("message");
                                                    ToastUtil.showShortText(ChangeTelActivity.this, msg);
                                                    // The new number is stored under Constants.mobileNo
                                                    // only after the server accepts it; PersonalFrag
                                                    // reads that key in onResume, so the new number
                                                    // shows on return.
                                                    SharedUtil.putSP(ChangeTelActivity.this, Constants.mobileNo, mobileNo);
                                                    finish();
                                                } catch (JSONException e) {

                                                }
                                            }

                                            @Override
                                            public void requestError(VolleyError error) {
                                                // A failed second request leaves the stored number
                                                // unchanged and keeps the screen open.
                                                ToastUtil.makeToast(ChangeTelActivity.this, VolleyErrorHelper.getMessage(error, ChangeTelActivity.this));
                                            }

                                            @Override
                                            public void requestOther(String result) {

                                            }

                                        });
                            }

                            @Override
                            public void requestError(VolleyError error) {
                                ToastUtil.makeToast(ChangeTelActivity.this, VolleyErrorHelper.getMessage(error, ChangeTelActivity.this));
                            }

                            @Override
                            public void requestOther(String result) {

                            }

                        });
            }
        }
    }


    /**
     * Desc：获取验证码
     */
    private void getCode() {
        // This local shadows the field, so asking for a code does not change the number that
        // submit sends; submit reads the input again.
        String mobileNo = edtTel.getText().toString().trim();
        if (Util.checkNull(mobileNo)) {
            ToastUtil.showShortText(this, "请输入新手机号");
        } else if (!Util.checkMobile(mobileNo)) {
            ToastUtil.showShortText(this, "请输入正确的手机号");
        } else {
            // The countdown starts before the request is posted, so it runs even when the request
            // fails.
            timeCount.start();
            AppKeyParams params = new AppKeyParams();
            params.put("mobileNo", mobileNo);
            // The code type is sent as the enum's integer index, turned into a string.
            params.put("codeType", String.valueOf(CodeTypeEnum.OPERATOR_CHANGE_TEL.getIndex()));
            IRequest.post(ChangeTelActivity.this, "https://api.example/v2/vc/newSmsCode", params,
                    "加载中...", new RequestListener() {

                        @Override
                        public void requestSuccess(String result) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(result);
                                JSONObject jData = jsonObject.optJSONObject("data");
                                verifyCode = jData.optString("verifyCode");
                            } catch (JSONException e) {

                            }
                        }

                        @Override
                        public void requestError(VolleyError error) {
                            ToastUtil.makeToast(ChangeTelActivity.this, VolleyErrorHelper.getMessage(error, ChangeTelActivity.this));
                        }

                        @Override
                        public void requestOther(String result) {

                        }

                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; onResume and onPause are called as a pair.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before teardown so no further ticks reach the send label once the
        // screen is gone.
        timeCount.cancel();
        super.onDestroy();
    }

}
