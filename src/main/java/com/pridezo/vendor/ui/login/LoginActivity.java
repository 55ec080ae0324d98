/*
 * Runs the vendor operator sign-in screen. It prefills account and password from shared
 * preferences, then sends the trimmed account, an MD5 hash of the password and device details to
 * the login endpoint, and routes by the reply. A success reply stores the session values returned
 * by the server and opens MainActivity unless the checkout flag is "0". Replies handed to
 * requestOther with code 100 or 102 go to ValidateActivity or FirstChangePasswordActivity instead.
 * The hotline link fetches a number and shows a call dialog, and every click is wired in
 * initListeners to the single onClick switch.
 */
package com.pridezo.vendor.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.LoginBean;
import com.pridezo.vendor.ui.MainActivity;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.ActivityUtil;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.Md5Util;
import com.pridezo.vendor.util.SharedUtil;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.util.Upgrade;
import com.pridezo.vendor.util.Util;
import com.pridezo.vendor.views.EcejDialog;
import com.pridezo.vendor.volley.AppKeyParams;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.RequestManager;
import com.pridezo.vendor.volley.VolleyErrorHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private EditText edtAccount, edtPassword;
    private ImageButton imbAccount, imbPassword;
    private Button btnLogin;
    private TextView tvDeal, tvTell, tvForget;
    /**
     * login() writes account, password and md5Password, and its callbacks read these fields again
     * when the reply arrives, so a second tap before the reply replaces the values those callbacks
     * use.
     */
    private String account, password, md5Password;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constants.isShowCheck is shared static state: once it is set to 1, later creations of
        // this screen skip the upgrade check for as long as it stays 1.
        if (Constants.isShowCheck != 1) {
            Upgrade upgrade = new Upgrade(this, "");
            upgrade.check();
            Constants.isShowCheck = 1;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imb_account:
                edtAccount.setText("");
                break;
            case R.id.imb_password:
                edtPassword.setText("");
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forget:
                ActivityUtil.openActivity(this, PasswordActivity1.class);
                break;
            case R.id.tv_deal:
                ActivityUtil.openActivity(this, CoperationActivity.class);
                break;
            case R.id.tv_tell:
                // The hotline number is fetched fresh on each tap with no extra parameters. If the
                // reply has no data object, getJSONObject throws, the JSONException is swallowed
                // and no dialog appears.
                AppKeyParams params = new AppKeyParams();
                IRequest.post(this, "https://appapi.vendor.example/v2/cmn/getHotline", params, "加载中...", new RequestListener() {
                    @Override
                    public void requestSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject data = jsonObject.getJSONObject("data");
                            // A missing hotline key does not throw here, unlike a missing data
                            // object on the line above, so the dialog still opens in that case.
                            String phone = data.optString("hotline");
                            showDialog(phone);
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        ToastUtil.makeToast(LoginActivity.this, VolleyErrorHelper.getMessage
                                (error,LoginActivity.this));
                    }

                    @Override
                    public void requestOther(String response) {
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * setCancelable(false) means the back key does not close this dialog. Only the cancel label
     * closes it; the call label leaves it open while it starts the call.
     */
    private void showDialog(final String phone) {
        final EcejDialog dialog = new EcejDialog(this, R.style.EcejDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_call, null);
        TextView tel = (TextView) view.findViewById(R.id.tel);
        tel.setText(phone);
        TextView tvCancel = (TextView) view.findViewById(R.id.dialog_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        TextView tvConfirm = (TextView) view.findViewById(R.id.dialog_call);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming repeats the hotline request, but the body of that reply is not read.
                // The number dialled is the phone argument captured when the dialog was built, and
                // a failed request only shows the error toast and places no call.
                AppKeyParams params = new AppKeyParams();
                IRequest.post(LoginActivity.this, "https://appapi.vendor.example/v2/cmn/getHotline", params, "加载中...", new RequestListener() {
                    @Override
                    public void requestSuccess(String response) {
                        // ACTION_CALL starts the call directly instead of opening the dialer, and
                        // on Android it needs the CALL_PHONE permission.
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(callIntent);
                    }
                    @Override
                    public void requestError(VolleyError error) {
                        ToastUtil.makeToast(LoginActivity.this, VolleyErrorHelper.getMessage
                                (error,LoginActivity.this));

                    }

                    @Override
                    public void requestOther(String response) {
                    }
                });

            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        edtAccount = (EditText) findViewById(R.id.edt_account);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        imbAccount = (ImageButton) findViewById(R.id.imb_account);
        imbPassword = (ImageButton) findViewById(R.id.imb_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvDeal = (TextView) findViewById(R.id.tv_deal);
        tvTell = (TextView) findViewById(R.id.tv_tell);
        tvForget = (TextView) findViewById(R.id.tv_forget);
    }

    @Override
    protected void initListeners() {
        imbAccount.setOnClickListener(this);
        imbPassword.setOnClickListener(this);
        tvDeal.setOnClickListener(this);
        tvTell.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // getSP returns an Object that is cast to String, with an empty default. On a first launch
        // both inputs therefore stay blank, and only values that were stored are written into
        // them.
        String userName = (String) SharedUtil.getSP(this, Constants.userName,
                "");
        String password = (String) SharedUtil.getSP(this, Constants.password,
                "");
        if(!userName.equals("")){
            edtAccount.setText(userName);
        }
        if(!password.equals("")){
            edtPassword.setText(password);
        }
    }

    private void login() {
        // Both inputs are trimmed before the checks, so input made only of spaces counts as empty.
        // The account is checked first, so the password toast appears only once an account is
        // present.
        account = edtAccount.getText().toString().trim();
        password = edtPassword.getText().toString().trim();
        if (Util.checkNull(account)) {
            ToastUtil.showShortText(this, "帐号不能为空");
        } else if (Util.checkNull(password)) {
            ToastUtil.showShortText(this, "密码不能为空");
        } else {
            AppKeyParams params = new AppKeyParams();
            // Only the MD5 hash of the typed password goes into the request. The typed value stays
            // in the password field to be saved and handed to ValidateActivity.
            md5Password = Md5Util.MD5(password);
            params.put("operatorNo", account);
            params.put("password", md5Password);
            params.put("phoneImei", Util.getDeviceId(this));
            params.put("phoneType", "android");
            params.put("phoneOs", Util.getSystemVersion());
            params.put("softwareVersion", Util.getVersionName(this));

            IRequest.post(this, "https://appapi.vendor.example/v2/vnd/login/edge", params, "加载中...", new RequestListener() {
                @Override
                public void requestSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.optJSONObject("data");

                        // fastjson maps the data object onto LoginBean. The raw data object is
                        // still used below for the two arrays, which are read directly rather than
                        // from the bean.
                        LoginBean loginBean = com.alibaba.fastjson.JSONObject.parseObject(data.toString(), LoginBean.class);

                        // All session values, including the typed password, are written before the
                        // checkout flag is tested, so they are stored even when login stops at the
                        // message toast.
                        SharedUtil.putSP(LoginActivity.this, Constants.userName, account);
                        SharedUtil.putSP(LoginActivity.this, Constants.password, password);
                        SharedUtil.putSP(LoginActivity.this, Constants.token, loginBean.token);
                        SharedUtil.putSP(LoginActivity.this, Constants.fullBillBonusFlag, loginBean.fullBillBonusFlag);
                        SharedUtil.putSP(LoginActivity.this, Constants.queryOthers, loginBean.queryOthers);
                        SharedUtil.putSP(LoginActivity.this, Constants.refund, loginBean.refund);
                        SharedUtil.putSP(LoginActivity.this, Constants.mobileNo,loginBean.mobileNo);
                        SharedUtil.putSP(LoginActivity.this, Constants.operatorId,loginBean.operatorId);
                        SharedUtil.putSP(LoginActivity.this, Constants.vendorName,loginBean.vendorName);
                        SharedUtil.putSP(LoginActivity.this, Constants.name,loginBean.name);
                        SharedUtil.putSP(LoginActivity.this, Constants.vendorThumbnail, loginBean.vendorThumbnail);


                        JSONArray extraPayType = data.optJSONArray("extraPayType");
                        // Each array is saved as its JSON text, or as an empty string when the key
                        // is absent, so readers of these preferences always get a string.
                        SharedUtil.putSP(LoginActivity.this,Constants.extraPayType,extraPayType == null ? "" : extraPayType.toString());

                        JSONArray goodsList = data.optJSONArray("goodsList");
                        SharedUtil.putSP(LoginActivity.this,Constants.goodsList,goodsList == null ? "" : goodsList.toString());

                        // A checkout value of "0" keeps the user on this screen and shows the
                        // message from the reply's results object. Any other value opens
                        // MainActivity and finishes this screen, so back does not return to login.
                        if(loginBean.checkout.equals("0")) {
                            JSONObject results = jsonObject.optJSONObject("results");
                            String message = results.optString("message");
                            ToastUtil.showShortText(LoginActivity.this,message);
                        }else {
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                            finish();
                        }

                    } catch (JSONException e) {
                    }
                }

                @Override
                public void requestError(VolleyError error) {
                    ToastUtil.makeToast(LoginActivity.this, VolleyErrorHelper.getMessage
                            (error,LoginActivity.this));
                }

                @Override
                public void requestOther(String response) {
                    // The returncode inside results picks the next screen. Codes other than 100
                    // and 102 leave the user here with no message shown, and a JSON parse failure
                    // is swallowed the same way.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject results = jsonObject.optJSONObject("results");
                        JSONObject data = jsonObject.optJSONObject("data");
                        int voiceSwitch = data.optInt("voiceSwitch");
                        String message = results.optString("message");
                        int returncode = results.optInt("returncode");

                        if (returncode == 100) {
                            // Code 100 passes the message, voiceSwitch (0 when the key is absent,
                            // through optInt), the account and both the hashed and the typed
                            // password to ValidateActivity, then finishes this screen.
                            Bundle bundle = new Bundle();
                            bundle.putString("message", message);
                            bundle.putInt("voiceSwitch", voiceSwitch);
                            bundle.putString("operatorNo",account);
                            bundle.putString("password", md5Password);
                            bundle.putString("typedPassword", password);
                            ActivityUtil.openActivity(LoginActivity.this, ValidateActivity.class, bundle);
                            finish();
                        } else if (returncode == 102) {
                            // Code 102 passes only the account and the hashed password on to
                            // FirstChangePasswordActivity.
                            Bundle bundle = new Bundle();
                            bundle.putString("operatorNo", account);
                            bundle.putString("password", md5Password);
                            ActivityUtil.openActivity(LoginActivity.this, FirstChangePasswordActivity.class,
                                    bundle);
                            finish();
                        }

                    } catch (JSONException e) {
                    }
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancelAll is given this activity as the key for the requests to drop once the screen is
        // destroyed.
        RequestManager.cancelAll(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must stay paired with the MobclickAgent.onPause call in onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
