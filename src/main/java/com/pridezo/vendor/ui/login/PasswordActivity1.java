/*
 * Runs the first step of password recovery: the operator enters an account, asks for an SMS code,
 * then submits the code to be checked. getCode and verify both send the account with the
 * OPERATOR_FIND_PASSWORD code type index. A verified code and account are handed to
 * PasswordActivity2, which replaces this screen. The next button stays disabled until the code
 * field holds exactly four characters. The TimeCount on the send label is started only after a
 * code request succeeds and is cancelled on destroy.
 */
package com.pridezo.vendor.ui.login;

import android.os.Bundle;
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
import com.pridezo.vendor.util.ActivityUtil;
import com.pridezo.vendor.util.TimeCount;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.util.Util;
import com.pridezo.vendor.views.Title;
import com.pridezo.vendor.volley.AppKeyParams;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.VolleyErrorHelper;
import com.umeng.analytics.MobclickAgent;

public class PasswordActivity1 extends BaseActivity {
    private Title title;
    private EditText edtAccount, edtCode;
    private String account, code;
    private TextView tvSend, tvIntro;
    private Button btnNext;
    /**
     * Created in onCreate, started by getCode's success callback and cancelled in onDestroy.
     */
    private TimeCount timeCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TimeCount receives whatever tvSend holds once super.onCreate returns, so the send label
        // must already be found by then for the timer to act on it.
        timeCount = new TimeCount(60000, 1000, tvSend);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send:
                getCode();
                break;
            case R.id.btn_next:
                // The account is checked before the code. Both are trimmed and stored in fields
                // that verify() reads when it builds its request.
                account = edtAccount.getText().toString().trim();
                if (Util.checkNull(account)) {
                    ToastUtil.showShortText(this, "帐号不能为空");
                } else {
                    code = edtCode.getText().toString().trim();
                    if (Util.checkNull(code)) {
                        ToastUtil.showShortText(this, "验证码不能为空");
                    } else {
                        verify();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void verify() {
        AppKeyParams params = new AppKeyParams();
        params.put("operatorNo", account);
        params.put("verifyCode", code);
        // Uses the same code type index as getCode, so the request for a code and the check of
        // that code name the same kind of code.
        params.put("codeType", String.valueOf(CodeTypeEnum.OPERATOR_FIND_PASSWORD.getIndex()));
        IRequest.post(this, "https://appapi.vendor.example/v2/vc/verify", params, "加载中...", new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                // The code and account are forwarded under "code" and "operatorNo", and this
                // screen finishes, so back from the next step skips it.
                Bundle bundle = new Bundle();
                bundle.putString("code", code);
                bundle.putString("operatorNo", account);
                ActivityUtil.openActivity(PasswordActivity1.this, PasswordActivity2.class, bundle);
                finish();
            }

            @Override
            public void requestError(VolleyError error) {
                ToastUtil.makeToast(PasswordActivity1.this, VolleyErrorHelper.getMessage
                        (error,PasswordActivity1.this));

            }

            @Override
            public void requestOther(String response) {
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_password_activity1);
        title = (Title) findViewById(R.id.title);
        title.setTitleText("找回密码");

        tvSend = (TextView) findViewById(R.id.tv_send);
        tvIntro = (TextView) findViewById(R.id.tv_intro);
        btnNext = (Button) findViewById(R.id.btn_next);
        edtAccount = (EditText) findViewById(R.id.edt_account);
        edtCode = (EditText) findViewById(R.id.edt_code);
        edtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly four trimmed characters enable and recolor the next button. Three or
                // five characters, for example, grey it out and stop clicks again.
                if (edtCode.getText().toString().trim().length() == 4) {
                    btnNext.setBackgroundColor(getResources().getColor(R.color.red));
                    btnNext.setTextColor(getResources().getColor(R.color.white));
                    btnNext.setClickable(true);
                    btnNext.setFocusable(true);

                } else {
                    btnNext.setBackgroundColor(getResources().getColor(R.color.text_light));
                    btnNext.setTextColor(getResources().getColor(R.color.text_dark));
                    btnNext.setClickable(false);
                    btnNext.setFocusable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });    }

    @Override
    protected void initListeners() {
        tvSend.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnNext.setBackgroundColor(getResources().getColor(R.color.text_light));
        btnNext.setTextColor(getResources().getColor(R.color.text_dark));
        // setOnClickListener makes a view clickable, so setClickable(false) must come after it.
        // Otherwise the button would start enabled before any code is typed.
        btnNext.setClickable(false);
        btnNext.setFocusable(false);

    }

    @Override
    protected void initData() {

    }

    /**
     * Reads only the account, so a code can be requested before anything is typed in the code
     * field. btn_next rereads the account field later, so the account can change between the two
     * requests.
     */
    private void getCode() {
        account = edtAccount.getText().toString().trim();
        if (Util.checkNull(account)) {
            ToastUtil.showShortText(this, "帐号不能为空");
        } else {
            AppKeyParams params = new AppKeyParams();
            params.put("operatorNo", account);
            params.put("codeType", String.valueOf(CodeTypeEnum.OPERATOR_FIND_PASSWORD.getIndex()));
            IRequest.post(this, "https://appapi.vendor.example/v2/vc/newSmsCode", params, "加载中...", new RequestListener() {
                @Override
                public void requestSuccess(String response) {
                    // The timer and the intro text start only after the server accepts the
                    // request. An error shows a toast and leaves the timer unstarted.
                    timeCount.start();
                    tvIntro.setVisibility(View.VISIBLE);
                }

                @Override
                public void requestError(VolleyError error) {
                    ToastUtil.makeToast(PasswordActivity1.this, VolleyErrorHelper.getMessage
                            (error, PasswordActivity1.this));
                }
                @Override
                public void requestOther(String response) {
                }
            });
        }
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
    protected void onDestroy() {
        // The timer is cancelled before super.onDestroy, so its ticks stop when the screen goes.
        timeCount.cancel();
        super.onDestroy();
    }
}
