/*
 * Shows the about screen and routes its three rows to feedback, the app store listing, or a phone
 * call. initData posts once for an image URL and a text block and fills the two views from that
 * one response. The hotline number is fetched from the server on each tap rather than stored, and
 * the call starts only after that request succeeds. Requests tied to this activity are cancelled
 * in onDestroy.
 */
package com.pridezo.vendor.ui.personal;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.ActivityUtil;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.views.Title;
import com.pridezo.vendor.volley.AppKeyParams;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.RequestManager;
import com.pridezo.vendor.volley.TokenParams;
import com.pridezo.vendor.volley.VolleyErrorHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：关于页面
 */
public class AboutActivity extends BaseActivity {
    private Title title;
    private RelativeLayout rvFeedback;
    private RelativeLayout rvScore;
    private RelativeLayout rvTel;
    private TextView tvContent;
    private ImageView imgAbout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv_feedback:
                ActivityUtil.openActivity(this, FeedbackActivity.class);
                break;
            case R.id.rv_score:
                Uri uri;
                try {
                    uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showShortText(this, "您手机中可能没有安装应用市场");
                }
                break;
            case R.id.rv_tel:
                AppKeyParams params = new AppKeyParams();
                IRequest.post(this, "https://appapi.vendor.example/v2/cmn/getHotline", params, "加载中...", new RequestListener() {

                    @Override
                    public void requestSuccess(String result) {
                        try {
                            final JSONObject json = new JSONObject(result);
                            // getJSONObject throws when data is absent, so control falls into the
                            // catch and no call is placed.
                            JSONObject obj = json.getJSONObject("data");
                            String hotline = obj.optString("hotline");
                            // ACTION_CALL dials at once, with no confirmation screen in between.
                            Intent phone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                    + hotline));
                            startActivity(phone);
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        ToastUtil.makeToast(AboutActivity.this, VolleyErrorHelper.getMessage(error, AboutActivity.this));
                    }

                    @Override
                    public void requestOther(String json) {

                    }
                });
                break;
        }
    }

    @Override
    protected void initView() {
        // This screen sets its layout here rather than in onCreate, so every findViewById below
        // depends on this line running first.
        setContentView(R.layout.activity_about);
        rvFeedback = (RelativeLayout) findViewById(R.id.rv_feedback);
        rvScore = (RelativeLayout) findViewById(R.id.rv_score);
        rvTel = (RelativeLayout) findViewById(R.id.rv_tel);
        title = (Title) findViewById(R.id.title);
        title.setTitleText("关于Acme");
        tvContent = (TextView) findViewById(R.id.tv_content);
        imgAbout = (ImageView) findViewById(R.id.img_about);
    }

    @Override
    protected void initListeners() {
        rvFeedback.setOnClickListener(this);
        rvScore.setOnClickListener(this);
        rvTel.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        TokenParams params = new TokenParams();
        // The text and the image both come from one response; if data is missing, getJSONObject
        // throws and both views keep their layout defaults.
        IRequest.post(this, "https://appapi.vendor.example/v2/vnd/aboutInfo", params, "加载中...", new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject mjson = new JSONObject(json);
                    JSONObject obj = mjson.getJSONObject("data");
                    String url = obj.optString("aboutImage");
                    String aboutContent = obj.optString("aboutContent");
                    tvContent.setText(aboutContent);
                    // Universal Image Loader fetches the image and fills imgAbout asynchronously,
                    // after this callback returns.
                    ImageLoader.getInstance().displayImage(url, imgAbout);
                } catch (JSONException e) {

                }
            }

            @Override
            public void requestError(VolleyError error) {
                ToastUtil.makeToast(AboutActivity.this, VolleyErrorHelper.getMessage(error, AboutActivity.this));
            }

            @Override
            public void requestOther(String json) {

            }
        });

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
        // Asks RequestManager to cancel requests associated with this activity before the base
        // teardown runs.
        RequestManager.cancelAll(this);
        super.onDestroy();
    }
}
