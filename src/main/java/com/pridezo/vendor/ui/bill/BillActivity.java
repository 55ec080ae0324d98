/*
 * Runs the payment screen for one bill and swaps the content of flContent between layouts for
 * awaiting payment, paid online, cancelled and cash awaiting confirmation. initData either fetches
 * the bill detail, which leads to waitPay and the QR code, or queries the state directly. While
 * the page is in the foreground, a Handler runnable repeats freshData every 3000 ms, and freshData
 * stops that loop when the state changes. On the cash screen, cancel and confirm each fetch an
 * updToken before sending the action request. The new-bill and manage buttons return a tag extra
 * to the caller through setResult.
 */
package com.pridezo.vendor.ui.bill;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.DetailBean;
import com.pridezo.vendor.beans.HasPayBean;
import com.pridezo.vendor.enums.PayTypeEnum;
import com.pridezo.vendor.enums.StatusEnum;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.RequestManager;
import com.pridezo.vendor.volley.TokenParams;
import com.pridezo.vendor.volley.VolleyErrorHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.analytics.MobclickAgent;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

// 扫码支付

public class BillActivity extends BaseActivity {

    /**
     * Bill number read from the launching intent and sent as the billNo parameter by every request
     * here.
     */
    private String billNo;
    /**
     * Null until getData succeeds.
     */
    private DetailBean bean;
    private FrameLayout flContent;
    // 二维码
    private ImageView imgCode;
    /**
     * Starting state from the intent, 0 if absent; it is only compared with WAIT_BONUS in initData
     * to pick the first request.
     */
    private int billState;
    // 切换页面时的按钮
    private Button btnBack;
    private ImageButton btnFresh;
    /**
     * Created while the activity is constructed on the main thread, so the runnable and its UI
     * updates run on that thread.
     */
    private Handler handler = new Handler();
    // 待支付时，定时刷新状态
    private Runnable runnable = new Runnable() {
        // Each run sends one state query and re-posts itself, so polling continues every 3000 ms
        // until removeCallbacks is called in freshData or onPause.
        public void run() {
            freshData();
            handler.postDelayed(this, 3000);
        }
    };
    private TextView tvTitle;
    // 取消、确认按钮
    private Button btnCancel, btnConfirm;
    // true时允许返回，否则屏蔽返回键
    private boolean backFlag = true;
    // 刷新按钮标示，1为待支付，2为现金待确认
    private int freshTag = 1;

    /**
     * Binds the views shared by every state; waitPay later looks up imgCode again after the
     * content is replaced.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_bill);
        flContent = (FrameLayout) findViewById(R.id.bill_content);
        imgCode = (ImageView) findViewById(R.id.img_code);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnFresh = (ImageButton) findViewById(R.id.btnRight);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * Only the back and refresh buttons exist at this point; buttons that belong to one state get
     * their listeners when their layout is inflated.
     */
    @Override
    protected void initListeners() {
        btnBack.setOnClickListener(this);
        btnFresh.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A bill already in WAIT_BONUS skips the detail fetch, because freshData's WAIT_BONUS
        // branch builds that screen from the state response; any other value, including the
        // default 0, loads the detail and the QR page.
        Intent intent = getIntent();
        billNo = intent.getStringExtra("billNo");
        billState = intent.getIntExtra("billState", 0);
        if (billState == StatusEnum.WAIT_BONUS.getIndex()) {
            // 现金待确认，直接跳页面
            freshData();
        } else {
            // 待支付，POST请求
            getData();
        }
    }

    /**
     * onResume follows onCreate, so on first launch this query comes after the one started by
     * initData; the poll restarts each time the page returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 进入此页面时刷新一次数据，并开启定时刷新
        freshData();
        // The delayed start keeps the first poll from repeating the query issued just above.
        handler.postDelayed(runnable, 3000);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the title-bar buttons and the buttons inflated by cashPay,
        // onlinePay and cancelPay, and it dispatches on view id.
        switch (v.getId()) {
            // 返回键
            case R.id.btn_back:
                finish();
                break;

            // 刷新按钮
            // 在待支付与待确认两种状态下，按钮状态不同，需要进行判定
            case R.id.btnRight:
                // A one-second spin about the icon centre for visual feedback only; the request
                // below does not wait for it.
                AnimationSet aset = new AnimationSet(true);
                RotateAnimation rAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rAnimation.setDuration(1000);
                aset.addAnimation(rAnimation);
                btnFresh.startAnimation(aset);
                // freshTag stays 1 until cashPay sets it to 2. In the cash state the poll is
                // stopped, so the button calls getState, which can close the page, instead of
                // rebuilding the layout.
                if (freshTag == 1) {
                    freshData();
                } else {
                    getState();
                }
                break;

            // 取消收款
            case R.id.btn_cancel:
                cancelCashPay();
                break;

            // 再次开单
            case R.id.btn_create:
                // Returns Constants.CREATE in the tag extra so the caller can start a new bill;
                // tv_manage below returns Constants.LIST in the same way.
                Intent intent = new Intent();
                intent.putExtra("tag", Constants.CREATE);
                setResult(RESULT_OK, intent);
                finish();
                break;
            // 收款管理
            case R.id.tv_manage:
                Intent intent2 = new Intent();
                intent2.putExtra("tag", Constants.LIST);
                setResult(RESULT_OK, intent2);
                finish();
                break;

            // 确认收款
            case R.id.btn_confirm:
                confirmCashPay();
                break;

            default:
                break;
        }
    }

    // 取消收款
    private void cancelCashPay() {
        // 取消及确认按钮不可点击
        disableButton();
        // Both buttons are disabled before the first request so a second tap cannot start another
        // chain. Error and other callbacks of both requests, and success of the second, re-enable
        // them and close the dialog.
        showProgress();

        // 获取updToken
        TokenParams params = new TokenParams();
        // Two-step call: a new updToken must be fetched first, so the cancel request is only sent
        // from inside this success callback.
        IRequest.postSingle(this, "https://appapi.vendor.example/v2/updToken", params, new RequestListener() {

            @Override
            public void requestSuccess(String data) {
                try {
                    // 获取updToken
                    String updToken = new JSONObject(data).optJSONObject("data").optString("updToken");

                    // 接口调用
                    cancel(updToken);

                } catch (JSONException e) {

                }
            }

            // 接口调用
            private void cancel(String updToken) {
                // The token and billNo go together in the fail-handling request.
                TokenParams params = new TokenParams();
                params.put("updToken", updToken);
                params.put("billNo", billNo);

                // Uses BillActivity.this because inside the anonymous listener, this refers to the
                // RequestListener and not to a Context.
                IRequest.postSingle(BillActivity.this, "https://appapi.vendor.example/v2/vnd/bill/failHandle", params, new RequestListener() {

                    @Override
                    public void requestSuccess(String data) {
                        // Controls are restored before parsing, so the screen is usable again even
                        // if the response cannot be read.
                        enableButton();
                        closeProgress();

                        try {
                            // The server text comes from results.message and is shown before
                            // finish closes the page; no result is set, so the caller gets the
                            // default cancelled result.
                            String message = new JSONObject(data).optJSONObject("results").optString("message");
                            ToastUtil.showLongText(BillActivity.this, message);

                            finish();
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        // A failure of the second request shows the generic fresh_message string
                        // instead of the error detail used for the token request.
                        ToastUtil.makeToast(BillActivity.this, getResources().getString(R.string.fresh_message));
                        enableButton();
                        closeProgress();
                    }

                    @Override
                    public void requestOther(String data) {
                        enableButton();
                        closeProgress();
                    }
                });
            }

            @Override
            public void requestError(VolleyError error) {
                // Failures of the token request show the message that VolleyErrorHelper builds
                // from the error.
                ToastUtil.makeToast(BillActivity.this, VolleyErrorHelper.getMessage(error, BillActivity.this));
                enableButton();
                closeProgress();
            }

            @Override
            public void requestOther(String data) {
                enableButton();
                closeProgress();
            }
        });
    }

    // 收款管理中，取消及确认按钮不可点击状态
    private void disableButton() {
        // btnCancel and btnConfirm are assigned only in cashPay, and only those buttons lead here,
        // so this method and enableButton run only on the cash-confirm screen.
        btnCancel.setEnabled(false);
        btnConfirm.setEnabled(false);
    }

    // 收款管理中，取消及确认按钮可点击状态
    private void enableButton() {
        btnCancel.setEnabled(true);
        btnConfirm.setEnabled(true);
    }

    // 确认收款
    private void confirmCashPay() {
        // Uses the same token-then-action chain as cancelCashPay, ending in the give-bonus request
        // that confirms the cash payment.
        showProgress();

        // 取消及确认按钮不可点击
        disableButton();

        // 获取updToken
        TokenParams params = new TokenParams();
        IRequest.postSingle(this, "https://appapi.vendor.example/v2/updToken", params, new RequestListener() {

            @Override
            public void requestSuccess(String data) {
                try {
                    // 获取updToken
                    String updToken = new JSONObject(data).optJSONObject("data").optString("updToken");

                    // 接口调用
                    confirm(updToken);

                } catch (JSONException e) {

                }
            }

            // 接口调用
            private void confirm(String updToken) {
                TokenParams params = new TokenParams();
                params.put("updToken", updToken);
                params.put("billNo", billNo);

                // billNo is read from the outer activity field when this inner request is built.
                IRequest.postSingle(BillActivity.this, "https://appapi.vendor.example/v2/vnd/bill/giveBonus", params, new RequestListener() {

                    @Override
                    public void requestSuccess(String data) {
                        enableButton();
                        closeProgress();

                        try {
                            // On success the page closes after the toast, with no result extra for
                            // the caller.
                            String message = new JSONObject(data).optJSONObject("results").optString("message");
                            ToastUtil.showLongText(BillActivity.this, message);

                            finish();
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        // As in cancelCashPay, a failure of the action request shows the generic
                        // fresh_message string.
                        ToastUtil.makeToast(BillActivity.this, getResources().getString(R.string.fresh_message));
                        enableButton();
                        closeProgress();
                    }

                    @Override
                    public void requestOther(String data) {
                        enableButton();
                        closeProgress();
                    }
                });
            }

            @Override
            public void requestError(VolleyError error) {
                ToastUtil.makeToast(BillActivity.this, VolleyErrorHelper.getMessage(error, BillActivity.this));
                enableButton();
                closeProgress();
            }

            @Override
            public void requestOther(String data) {
                enableButton();
                closeProgress();
            }
        });
    }

    // 获取账单详情
    private void getData() {
        // The detail is requested only when the bill was not in WAIT_BONUS at launch.
        TokenParams params = new TokenParams();
        params.put("billNo", billNo);

        // Fills bean, which waitPay and createImage read. Both run only after this request
        // succeeds.
        IRequest.post(this, "https://appapi.vendor.example/v2/vnd/bill/detail", params, new RequestListener() {

            @Override
            public void requestSuccess(String data) {
                try {
                    // The data object is turned back into a string so fastjson can map its fields
                    // onto DetailBean.
                    JSONObject object = new JSONObject(data).optJSONObject("data");
                    bean = JSON.parseObject(object.toString(), DetailBean.class);

                    // 待支付
                    waitPay();
                } catch (JSONException e) {

                }
            }

            @Override
            public void requestError(VolleyError error) {
                // If the detail fetch fails, bean stays null and the QR page is not built.
                ToastUtil.makeToast(BillActivity.this, VolleyErrorHelper.getMessage(error, BillActivity.this));
            }

            @Override
            public void requestOther(String data) {

            }
        });
    }

    // 定时刷新账单状态，以便更新显示内容、停止定时任务
    private void freshData() {
        // Called by the poll, onResume, initData and the refresh button. Each call sends one state
        // query and changes the screen only when the state has moved on.
        TokenParams params = new TokenParams();
        params.put("billNo", billNo);

        IRequest.post(this, "https://appapi.vendor.example/v2/vnd/bill/getState", params, new RequestListener() {

            @Override
            public void requestSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data).optJSONObject("data");
                    int state = object.optInt("state");

                    // 此定时任务有三种跳转，一是在线支付或余额支付；二是已取消；三是现金待确认

                    // 第一种可能
                    // 停止任务，隐藏返回及刷新按钮
                    // 成功页面，需要判断支付类型
                    if (state == StatusEnum.HAS_PAY.getIndex()) {

                        // 隐藏返回按钮
                        btnBack.setVisibility(View.GONE);
                        // Both title-bar buttons are hidden once the bill is settled, because the
                        // next layout provides its own navigation.
                        btnFresh.setVisibility(View.GONE);
                        // 停止定时任务
                        handler.removeCallbacks(runnable);

                        // HasPayBean is parsed from the same data object. Only WEIXIN, ZHIFUBAO
                        // and USEDBONUS switch to the success layout; with other pay types the
                        // current content stays and the poll is stopped.
                        HasPayBean hasPayBean = JSON.parseObject(object.toString(), HasPayBean.class);

                        // 在线支付或余额支付成功页面
                        // 在线支付（含余额支付），界面显示相同
                        if (hasPayBean.payType == PayTypeEnum.WEIXIN.getIndex() || hasPayBean.payType == PayTypeEnum.ZHIFUBAO.getIndex()
                                || hasPayBean.payType == PayTypeEnum.USEDBONUS.getIndex()) {

                            onlinePay(hasPayBean);
                        }

                    } else if (state == StatusEnum.HAS_CANCEL.getIndex()) {

                        // 隐藏返回按钮
                        btnBack.setVisibility(View.GONE);
                        // Same teardown as the paid branch before showing the cancelled layout.
                        btnFresh.setVisibility(View.GONE);
                        // 停止定时任务
                        handler.removeCallbacks(runnable);

                        // cancelPay needs no bean, because its layout only offers the new-bill and
                        // manage actions.
                        cancelPay();

                    } else if (state == StatusEnum.WAIT_BONUS.getIndex()) {

                        // 隐藏返回按钮
                        btnBack.setVisibility(View.GONE);
                        // 停止定时任务
                        handler.removeCallbacks(runnable);

                        // Refresh stays visible in this branch because cashPay points it at
                        // getState.
                        HasPayBean hasPayBean = JSON.parseObject(object.toString(), HasPayBean.class);

                        // 现金待确认
                        // 支付方式为现金时，跳转到待确认页面
                        if (hasPayBean.payType == PayTypeEnum.CASH.getIndex()) {

                            // Pay types other than CASH in this state stop the poll without
                            // changing the layout.
                            cashPay(hasPayBean);
                        }
                    }
                    // 若状态为待支付，则状态更新无变化
                    // 即若3秒内未完成支付，未完成取消，定时任务未关闭，仍然为待支付页面
                } catch (JSONException e) {

                }
            }

            @Override
            public void requestError(VolleyError error) {
                // Poll errors only show a toast; the runnable has already re-posted itself, so
                // polling goes on.
                ToastUtil.makeToast(BillActivity.this, VolleyErrorHelper.getMessage(error, BillActivity.this));
            }

            @Override
            public void requestOther(String data) {

            }
        });
    }

    // 生成二维码图片
    private void createImage() {
        // Encodes a payment URL built from bean.billNo into a 240 by 240 QR code and converts the
        // bit matrix to pixels one by one.
        try {
            int QR_WIDTH = 240, QR_HEIGHT = 240;
            String url = String.format("http://wx.vendor.example/QRCode?type=1&id=%s", bean.billNo);
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A zero margin removes the quiet zone, so the modules fill the whole square.
            hints.put(EncodeHintType.MARGIN, 0);

            QRCodeWriter writer = new QRCodeWriter();

            // The writer scales the matrix to the requested 240 by 240 size, so the loops below
            // can index it directly.
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // Row-major buffer: pixel (x, y) is stored at y * 240 + x, so (3, 2) lands at index
            // 483.
            int[] data = new int[QR_WIDTH * QR_HEIGHT];

            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        // Set modules are drawn opaque black and unset ones with the lighter
                        // opaque fill.
                        data[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        data[y * QR_WIDTH + x] = 0xfff7f7f7;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride equals the width because the rows are packed without padding.
            bitmap.setPixels(data, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

            imgCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    // 待支付
    private void waitPay() {
        // 清空LAYOUT
        flContent.removeAllViews();

        // 添加待支付的内容布局
        View view = LayoutInflater.from(this).inflate(R.layout.content_code, null);
        // The previous content is removed first, so img_code and the text fields are looked up
        // again on the activity after the new layout is attached.
        flContent.addView(view);

        // 根据新的布局，初始化各组件
        imgCode = (ImageView) findViewById(R.id.img_code);
        TextView tvBillNo, tvTradeNo, tvBillTotalMoney, tvBonusMoney, tvComment;
        tvBillNo = (TextView) findViewById(R.id.tv_billNo);
        tvTradeNo = (TextView) findViewById(R.id.tv_tradeNo);
        tvBillTotalMoney = (TextView) findViewById(R.id.tv_billTotalMoney);
        tvBonusMoney = (TextView) findViewById(R.id.tv_bonusMoney);
        tvComment = (TextView) findViewById(R.id.tv_comment);

        // 赋值
        tvBillNo.setText(bean.billNo);
        tvTradeNo.setText(bean.tradeNo);
        // Amounts are shown as received, with the 元 suffix added.
        tvBillTotalMoney.setText(bean.billTotalMoney + "元");
        tvBonusMoney.setText(bean.bonusMoney + "元");
        tvComment.setText(bean.comment);
        // Called last so the code is drawn into the imgCode found in the new layout.
        createImage();
    }

    // 待确认
    private void cashPay(HasPayBean hasPayBean) {
        // 现金待确认不可返回
        backFlag = false;
        // 现金待确认时，刷新按钮改为查询状态
        freshTag = 2;
        // 修改标题
        tvTitle.setText(getResources().getString(R.string.pay_confirm));

        // 更换内容布局
        View view = LayoutInflater.from(this).inflate(R.layout.content_cash_waitpay, null);
        // backFlag false makes onBackPressed ignore the back key while confirmation is pending,
        // and freshTag 2 sends the refresh button to getState.
        flContent.removeAllViews();
        flContent.addView(view);

        // 根据新的布局，初始化各组件，还原按钮点击效果
        TextView tvTotalFee, tvBillTotalMoney, tvUsedBonus, tvCash, tvMemberMobile;
        // These lookups search only the inflated view, so they do not depend on the order of the
        // addView above.
        tvTotalFee = (TextView) view.findViewById(R.id.tv_totalFee);
        tvBillTotalMoney = (TextView) view.findViewById(R.id.tv_billTotalMoney);
        tvUsedBonus = (TextView) view.findViewById(R.id.tv_usedBonus);
        tvCash = (TextView) view.findViewById(R.id.tv_cash);
        tvMemberMobile = (TextView) view.findViewById(R.id.tv_memberMobile);

        // 设置数据
        tvTotalFee.setText(hasPayBean.totalFee);
        tvBillTotalMoney.setText(hasPayBean.billTotalMoney + "元");
        tvUsedBonus.setText(hasPayBean.usedBonus + "元");
        // tv_cash shows totalFee, the same value as tv_totalFee, but with the 元 suffix.
        tvCash.setText(hasPayBean.totalFee + "元");
        tvMemberMobile.setText(hasPayBean.memberMobile);

        // 获取取消、确认按钮并注册监听
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        // These assignments are what disableButton and enableButton depend on; they are made again
        // each time this layout is inflated.
        btnCancel.setOnClickListener(this);
        btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    // 在线支付|余额支付成功
    private void onlinePay(HasPayBean hasPayBean) {
        // 修改标题
        tvTitle.setText(getResources().getString(R.string.pay_finish));

        // 更换内容布局
        View view = LayoutInflater.from(this).inflate(R.layout.content_online_finish, null);
        // The previous content is removed so that only the success layout remains in flContent.
        flContent.removeAllViews();
        flContent.addView(view);

        // 根据新的布局初始化各组件，还原点击监听
        TextView tvBillTotalMoney, tvUsedBonus, tvTotalFee, tvMemberMobile;
        tvBillTotalMoney = (TextView) view.findViewById(R.id.tv_billTotalMoney);
        tvUsedBonus = (TextView) view.findViewById(R.id.tv_usedBonus);
        tvTotalFee = (TextView) view.findViewById(R.id.tv_totalFee);
        tvMemberMobile = (TextView) view.findViewById(R.id.tv_memberMobile);

        // 设置数据
        tvBillTotalMoney.setText(hasPayBean.billTotalMoney + "元");
        tvUsedBonus.setText(hasPayBean.usedBonus + "元");
        tvTotalFee.setText(hasPayBean.totalFee + "元");
        // memberMobile is shown as received, without a suffix.
        tvMemberMobile.setText(hasPayBean.memberMobile);

        // 再次开单
        Button btnCreate;
        btnCreate = (Button) view.findViewById(R.id.btn_create);
        // Clicks reach onClick, which returns Constants.CREATE to the caller.
        btnCreate.setOnClickListener(this);

        // 收款管理
        TextView tvManage;
        // tv_manage is searched across the whole activity, not in view; it is found because
        // addView above has already attached the new layout.
        tvManage = (TextView) findViewById(R.id.tv_manage);
        // 设置下划线
        tvManage.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Clicks reach onClick, which returns Constants.LIST to the caller.
        tvManage.setOnClickListener(this);
    }

    // 已取消
    private void cancelPay() {
        // 更换内容布局
        View view = LayoutInflater.from(this).inflate(R.layout.content_cancel_pay, null);
        // Uses the same new-bill and manage handling as onlinePay, with no amounts to show.
        flContent.removeAllViews();
        flContent.addView(view);

        // 再次开单
        Button btnCreate;
        btnCreate = (Button) view.findViewById(R.id.btn_create);
        btnCreate.setOnClickListener(this);

        // 收款管理
        TextView tvManage;
        tvManage = (TextView) findViewById(R.id.tv_manage);
        // 设置下划线
        tvManage.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvManage.setOnClickListener(this);
    }

    // 现金待确认刷新按钮
    private void getState() {
        // Used in the cash-confirm state while the poll is stopped. It toasts the server's
        // stateMsg and closes the page only when the state is HAS_PAY or FAIL; any other state
        // keeps the screen.
        TokenParams params = new TokenParams();
        params.put("billNo", billNo);

        IRequest.post(this, "https://appapi.vendor.example/v2/vnd/bill/getState", params, new RequestListener() {

            @Override
            public void requestSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data).optJSONObject("data");
                    int state = object.optInt("state");
                    String stateMsg = object.optString("stateMsg");
                    // 显示状态信息
                    ToastUtil.showShortText(BillActivity.this, stateMsg);

                    // 已支付或失败时，关闭页面
                    if (state == StatusEnum.HAS_PAY.getIndex() || state == StatusEnum.FAIL.getIndex()) {

                        finish();
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void requestError(VolleyError error) {
                // Errors leave the cash screen as it is, so the user can press refresh again.
                ToastUtil.makeToast(BillActivity.this, VolleyErrorHelper.getMessage(error, BillActivity.this));
            }

            @Override
            public void requestOther(String data) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the runnable pairs with the post in onResume, so polling runs only while the
        // page is in the foreground.
        MobclickAgent.onPause(this);
        // 暂停时，停止定时任务
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Asks RequestManager to cancel the requests tied to this activity before the base class
        // tears down.
        RequestManager.cancelAll(this);
        super.onDestroy();
    }

    // 现金待确认时，屏蔽返回键
    @Override
    public void onBackPressed() {
        // backFlag turns false only in cashPay and nothing sets it back, so once the cash screen
        // appears the back key is ignored until the page finishes.
        if (backFlag) {
            super.onBackPressed();
        }
    }
}
