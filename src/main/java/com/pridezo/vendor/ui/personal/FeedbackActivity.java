/*
 * Collects free-text feedback and posts it with the app version name, platform, SDK level and
 * device id, then shows the server's message and closes. A text watcher updates a character
 * counter and enables the send button only while the field is not empty. The click handler checks
 * the trimmed text again before calling feedback.
 */
package com.pridezo.vendor.ui.personal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.DeviceInfoUtil;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.util.Util;
import com.pridezo.vendor.views.Title;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.TokenParams;
import com.pridezo.vendor.volley.VolleyErrorHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:意见反馈界面
 *
 */
public class FeedbackActivity extends BaseActivity {

    private Title title;
    private TextView tvNum;
    private EditText edtFeedback;
    private Button btnSend;

    /**
     * Trimmed text captured in onClick and read by feedback().
     */
    private String content;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feedback);
        title = (Title) findViewById(R.id.title);
        title.setTitleText("投诉建议");
        tvNum = (TextView) findViewById(R.id.tv_num);
        btnSend = (Button) findViewById(R.id.btn_send);
        // The required order is explained in the inline note: set the listener first, then disable
        // the button.
        btnSend.setOnClickListener(this);// 先设监听(它会置为可点击)，再置为不可点击
        btnSend.setBackgroundColor(getResources().getColor(R.color.text_light));
        btnSend.setTextColor(getResources().getColor(R.color.text_dark));
        btnSend.setClickable(false);
        btnSend.setFocusable(false);
        edtFeedback = (EditText) findViewById(R.id.edt_feedback);
        edtFeedback.setSingleLine(false);
        // Together with setSingleLine(false), this makes long feedback wrap onto new lines instead
        // of scrolling sideways.
        edtFeedback.setHorizontallyScrolling(false);
        edtFeedback.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts raw characters, spaces included: 12 typed characters show "(12/140)". The
                // 140 is fixed label text.
                tvNum.setText("(" + s.length() + "/140)");
                // Uses the untrimmed length, so spaces alone enable the button; onClick then trims
                // and rejects them.
                if (s.length() > 0) {
                    btnSend.setBackgroundColor(getResources().getColor(R.color.red));
                    btnSend.setTextColor(getResources().getColor(R.color.white));
                    btnSend.setClickable(true);
                    btnSend.setFocusable(true);
                } else {
                    btnSend.setBackgroundColor(getResources().getColor(R.color.text_light));
                    btnSend.setTextColor(getResources().getColor(R.color.text_dark));
                    btnSend.setClickable(false);
                    btnSend.setFocusable(false);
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
        switch (v.getId()) {
            case R.id.btn_send:
                // "   " trims to empty and gets a toast instead of a request.
                content = edtFeedback.getText().toString().trim();
                if (Util.checkNull(content)) {
                    ToastUtil.showShortText(this, "请输入您的宝贵意见");
                } else {
                    feedback();
                }
                break;
        }
    }

    /**
     * 意见反馈
     */
    private void feedback() {
        TokenParams params = new TokenParams();
        // Stays null if the package lookup below throws, and is sent that way.
        String softVersion = null;          //程序版本号
        String platform = "android";      //客户端平台名称
        int systemVersion = 0;

        //android获取当前应用的版本号
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            softVersion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //android获取系统sdk版本
        systemVersion = Build.VERSION.SDK_INT;

        params.put("content", content);
        params.put("softVersion", softVersion);
        params.put("platform", platform);
        params.put("systemVersion", String.valueOf(systemVersion));
        params.put("uuid", DeviceInfoUtil.getDeviceId(FeedbackActivity.this));

        IRequest.post(FeedbackActivity.this, "https://api.example/v2/vnd/feedback", params,
                "加载中...", new RequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            JSONObject jResult = jsonObject.optJSONObject("results");
                            // Shows results.message from the reply and closes the screen.
                            String message = jResult.optString("message");
                            ToastUtil.showShortText(FeedbackActivity.this, message);
                            finish();
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        ToastUtil.makeToast(FeedbackActivity.this, VolleyErrorHelper.getMessage(error, FeedbackActivity.this));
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
