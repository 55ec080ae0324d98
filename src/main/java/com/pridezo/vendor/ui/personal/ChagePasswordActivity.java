/*
 * Changes the login password through two server calls. getUpdToken first checks the three fields
 * locally, then requests an updToken. Its success callback sends that token along with MD5 hashes
 * of the old and new passwords. The old and new values live in fields because the nested callback
 * reads them after getUpdToken has returned. Two text watchers keep the save button enabled only
 * while the new and confirm fields match, and initListeners sets the button's starting disabled
 * state.
 */
package com.pridezo.vendor.ui.personal;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.Md5Util;
import com.pridezo.vendor.util.SharedUtil;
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
 * @类描述：修改密码
 */
public class ChagePasswordActivity extends BaseActivity {
    private Title title;
    private EditText edtOld;
    private EditText edtNew;
    private EditText edtConfirm;
    private Button btnSave;
    /**
     * Trimmed values captured when save is tapped; changePass hashes these, not whatever the
     * fields hold by the time the token arrives.
     */
    private String oldPass;
    private String newPass;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                getUpdToken();
                break;
        }
    }

    /**
     * Checks run in this order and stop at the first failure: old not empty, new not empty, new
     * different from the stored user name, new accepted by checkNewPassword, and confirm equal to
     * new. No request is sent until all of them pass.
     */
    private void getUpdToken() {
        oldPass = edtOld.getText().toString().trim();
        if (Util.checkNull(oldPass)) {
            ToastUtil.showShortText(this, "请输入旧密码");
            return;
        }
        newPass = edtNew.getText().toString().trim();
        if (Util.checkNull(newPass)) {
            ToastUtil.showShortText(this, "请输入新密码");
            return;
        }
        // Compared with the user name saved in shared preferences using exact equals, so a value
        // differing only in letter case passes this check.
        if (newPass.equals(SharedUtil.getSP(this, Constants.userName, ""))) {
            ToastUtil.showShortText(this, "密码不能和登录名相同");
            return;
        }

        if (!Util.checkNewPassword(newPass)) {
            ToastUtil.showShortText(this, getResources().getString(R.string.password_too_simple));
            return;
        }
        String confirmPass = edtConfirm.getText().toString().trim();
        if (!newPass.equals(confirmPass)) {
            ToastUtil.showShortText(this, "两次密码不一致");
            return;
        }
        TokenParams params = new TokenParams();
        // The token request adds no fields beyond what TokenParams itself carries; the returned
        // updToken is passed on to the update call.
        IRequest.post(this, "https://appapi.vendor.example/v2/updToken", params, "加载中...", new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject obj = json.optJSONObject("data");
                    String updToken = obj.optString("updToken");
                    changePass(updToken);

                } catch (JSONException e) {

                }
            }

            // Called only from the token success callback, so the update request always follows a
            // token fetch that succeeded.
            private void changePass(String updToken) {
                TokenParams params = new TokenParams();
                params.put("updToken", updToken);
                // Only the MD5 hashes of the trimmed passwords go into the request; the plain text
                // is not added to params.
                params.put("oldPassword", Md5Util.MD5(oldPass));
                params.put("newPassword", Md5Util.MD5(newPass));
                IRequest.post(ChagePasswordActivity.this, "https://appapi.vendor.example/v2/vnd/updatePassword", params, "加载中...", new RequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // The message shown comes from results rather than data, and the
                            // screen closes right after showing it.
                            JSONObject obj = json.optJSONObject("results");
                            String message = obj.optString("message");
                            ToastUtil.showShortText(ChagePasswordActivity.this, message);
                            finish();
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        ToastUtil.makeToast(ChagePasswordActivity.this, VolleyErrorHelper.getMessage(error, ChagePasswordActivity.this));
                    }

                    @Override
                    public void requestOther(String json) {

                    }
                });
            }

            @Override
            public void requestError(VolleyError error) {
                ToastUtil.makeToast(ChagePasswordActivity.this, VolleyErrorHelper.getMessage(error, ChagePasswordActivity.this));
            }

            @Override
            public void requestOther(String json) {

            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_chage_password);
        title = (Title) findViewById(R.id.title);
        title.setTitleText("修改密码");
        edtOld = (EditText) findViewById(R.id.edt_old);
        edtNew = (EditText) findViewById(R.id.edt_new);
        edtConfirm = (EditText) findViewById(R.id.edt_confirm);
        // btnSave is assigned further down, which works because these watchers fire only on later
        // text edits, after initView has finished.
        edtConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Example: new "abc123" and confirm "abc12" differ, so the button turns grey and
                // ignores clicks; typing "3" makes them equal and turns it red and clickable.
                // Trimmed text is compared, so trailing spaces do not count.
                if (edtConfirm.getText().toString().trim().equals(edtNew.getText().toString().trim())) {
                    btnSave.setBackgroundColor(getResources().getColor(R.color.red));
                    btnSave.setTextColor(getResources().getColor(R.color.white));
                    btnSave.setClickable(true);
                    btnSave.setFocusable(true);
                } else {
                    btnSave.setBackgroundColor(getResources().getColor(R.color.text_light));
                    btnSave.setTextColor(getResources().getColor(R.color.text_dark));
                    btnSave.setClickable(false);
                    btnSave.setFocusable(false);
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
        // Runs the same check when the new field changes, so editing it after the confirmation has
        // been typed still updates the button.
        edtNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (edtConfirm.getText().toString().trim().equals(edtNew.getText().toString().trim())) {
                    btnSave.setBackgroundColor(getResources().getColor(R.color.red));
                    btnSave.setTextColor(getResources().getColor(R.color.white));
                    btnSave.setClickable(true);
                    btnSave.setFocusable(true);
                } else {
                    btnSave.setBackgroundColor(getResources().getColor(R.color.text_light));
                    btnSave.setTextColor(getResources().getColor(R.color.text_dark));
                    btnSave.setClickable(false);
                    btnSave.setFocusable(false);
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
        btnSave = (Button) findViewById(R.id.btn_save);

    }

    @Override
    protected void initListeners() {
        // setOnClickListener makes a view clickable, so the disabled state has to be applied after
        // it or the button would start clickable. It stays disabled even though both empty fields
        // are equal, until a text change runs one of the watchers.
        btnSave.setOnClickListener(this);
        btnSave.setBackgroundColor(getResources().getColor(R.color.text_light));
        btnSave.setTextColor(getResources().getColor(R.color.text_dark));
        btnSave.setClickable(false);
        btnSave.setFocusable(false);

    }

    @Override
    protected void initData() {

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
