/*
 * Searches bills by keyword and shows the matches in a list that pages forward using the last
 * row's order number. The search icon and the keyboard's search key both store the trimmed keyword
 * and start a pull-down refresh. That refresh's callback runs freshData to reload the first page,
 * while pulling up runs getData to append the next page. The launching intent's flags are read in
 * initData to pick the endpoint and the detail screen an item opens, and both request methods read
 * the same flags to pick their filter parameter. searchKey, lastId and list are shared by all of
 * these paths.
 */
package com.pridezo.vendor.ui.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.adapter.ManageAdapter;
import com.pridezo.vendor.beans.ManageBean;
import com.pridezo.vendor.enums.StatusEnum;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.ui.bill.BillActivity;
import com.pridezo.vendor.util.ActivityUtil;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.util.Util;
import com.pridezo.vendor.views.pullrefresh.PullToRefreshBase;
import com.pridezo.vendor.views.pullrefresh.PullToRefreshListView;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.TokenParams;
import com.pridezo.vendor.volley.VolleyErrorHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：订单搜索
 */
public class SearchActivity extends BaseActivity {
    private Button btnCancel;
    private ImageView imgSearch;
    /**
     * Number of rows asked for per request, sent by both the first-page and the next-page calls.
     */
    private int pageSize = 20;
    private PullToRefreshListView pullToListView;
    private ListView listView;
    private List<ManageBean> list;
    private ManageAdapter adapter;
    /**
     * Sent as the state filter only when the intent flags are not 1; nothing here changes it, so
     * it is always 0.
     */
    private int state = 0;
    /**
     * Sent unchanged as isAll with every request.
     */
    private int isAll = 1;
    private EditText edtSearch;
    /**
     * Last keyword accepted by a search action; it starts empty, and onResume re-runs the search
     * only once it is non-empty.
     */
    private String searchKey = "";
    private TextView tvEmpty;
    private Intent intent;
    /**
     * Endpoint chosen in initData from the intent flags; freshData and getData both post to it.
     */
    private String url = "";
    /**
     * Sent as dateType only when the intent flags equal 1; nothing here changes it, so it is
     * always 0.
     */
    private int dateType = 0;
    /**
     * Paging cursor: "0" asks for the first page, and afterwards it holds the orderNo of the last
     * row received, which getData sends to continue from there.
     */
    private String lastId="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate rather than in initView, so the views already
        // exist for whatever the base class does during creation.
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.img_search:
                // The trimmed text is what checkNull tests, so a keyword made only of spaces is
                // refused just like an empty one.
                searchKey = edtSearch.getText().toString().trim();
                if (Util.checkNull(searchKey)) {
                    ToastUtil.showShortText(this, "请输入搜索关键字");
                    return;
                }
                // Starts a refresh after 500 ms instead of calling freshData directly; the
                // pull-down callback registered in initView then loads the first page.
                pullToListView.doPullRefreshing(true, 500);

                break;
        }

    }

    @Override
    protected void initView() {
        tvEmpty = (TextView) findViewById(R.id.empty);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        edtSearch = (EditText) findViewById(R.id.edit_search);
        // Gives the keyboard's search key the same behaviour as the search icon and also hides the
        // keyboard; other editor actions return false so their default handling still runs.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = edtSearch.getText().toString().trim();
                    if (Util.checkNull(searchKey)) {
                        ToastUtil.showShortText(SearchActivity.this, "请输入搜索关键字");
                        // Returning true consumes the action even when the keyword is empty, so
                        // the keyboard stays open for the user to type one.
                        return true;
                    }
                    pullToListView.doPullRefreshing(true, 500);
                    //点击后消失键盘
                    InputMethodManager imm = (InputMethodManager) edtSearch.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        imgSearch = (ImageView) findViewById(R.id.img_search);
        pullToListView = (PullToRefreshListView) findViewById(R.id.pulltoFrefreshListView);
        // Manual pull-down is off, so a new first-page load only starts from the search actions or
        // onResume; pull-up paging is enabled below.
        pullToListView.setPullRefreshEnabled(false);
        listView = pullToListView.getRefreshableView();
        listView.setDividerHeight(0);
        // The adapter holds this same list instance, so both request callbacks change it in place
        // and then call notifyDataSetChanged.
        list = new ArrayList<ManageBean>();
        adapter = new ManageAdapter(this, list);
        listView.setAdapter(adapter);
        pullToListView.setPullLoadEnabled(true);
        pullToListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                freshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
    }

    @Override
    protected void initListeners() {
        btnCancel.setOnClickListener(this);
        imgSearch.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        intent = getIntent();
        // A flags value of exactly 1 selects the refund list: the refund endpoint, dateType as the
        // request filter, and NewRefundDetailActivity on tap. Any other value selects the bill
        // list and sends state instead.
        if (intent.getFlags() == 1) {
            url = "https://appapi.vendor.example/v2/vnd/bill/refundList";
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("billNo", list.get(position).billNo);
                    ActivityUtil.openActivity(SearchActivity.this, NewRefundDetailActivity.class, bundle);
                }
            });
        } else {
            url = "https://appapi.vendor.example/v2/vnd/bill/list";
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("billNo", list.get(position).billNo);
                    bundle.putInt("billState", list.get(position).billState);
                    // WAIT_CODE, WAIT_PAY and WAIT_BONUS bills open BillActivity, and every other
                    // state opens BillDetaiActivity; each gets billNo and billState and is started
                    // for a result with request code 0.
                    if (list.get(position).billState == StatusEnum.WAIT_CODE.getIndex() || list.get(position).billState == StatusEnum.WAIT_PAY.getIndex()) {
                        Intent intent = new Intent();
                        intent.setClass(SearchActivity.this, BillActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                    } else if (list.get(position).billState == StatusEnum.WAIT_BONUS.getIndex()) {
                        Intent intent = new Intent();
                        intent.setClass(SearchActivity.this, BillActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(SearchActivity.this, BillDetaiActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                    }
                }
            });

        }
    }


    private void freshData() {
        // Resetting the cursor makes the server return the first page, and the response then
        // replaces the list instead of appending to it.
        lastId = "0";
        TokenParams params = new TokenParams();
        params.put("searchKey", searchKey);
        if (intent.getFlags() == 1) {
            params.put("dateType", String.valueOf(dateType));
        } else {
            params.put("state", String.valueOf(state));
        }
        params.put("isAll", String.valueOf(isAll));
        params.put("lastId", String.valueOf(lastId));
        params.put("pageSize", String.valueOf(pageSize));
        IRequest.post(this, url, params, new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                // The list is cleared only once a response arrives, so the previous results stay
                // visible while the request is in flight.
                list.clear();
                // The empty view is attached only after the first response, so the empty text does
                // not appear before any search has run.
                listView.setEmptyView(tvEmpty);
                pullToListView.onPullDownRefreshComplete();
                try {
                    JSONObject mjson = new JSONObject(result);

                    JSONArray jsonArray = mjson.optJSONArray("data");
                    // A missing data array skips the loop, leaving the list empty and lastId at
                    // "0". For example, if 20 rows come back, lastId becomes the 20th row's
                    // orderNo, and the next getData sends that value.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        ManageBean mbean = com.alibaba.fastjson.JSONObject.parseObject(jsonArray.optJSONObject(i).toString(), ManageBean.class);
                        list.add(mbean);
                        if (i == jsonArray.length() - 1) {
                            lastId = mbean.orderNo;
                        }
                    }

                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {

                }
            }

            @Override
            public void requestError(VolleyError error) {
                pullToListView.onPullDownRefreshComplete();
                ToastUtil.makeToast(SearchActivity.this, VolleyErrorHelper.getMessage(error, SearchActivity.this));

            }

            @Override
            public void requestOther(String json) {

            }
        });
    }

    /**
     * Appends the next page using the current lastId and never resets it, so it depends on
     * freshData having run for the current keyword.
     */
    private void getData() {
        TokenParams params = new TokenParams();
        params.put("searchKey", searchKey);
        if (intent.getFlags() == 1) {
            params.put("dateType", String.valueOf(dateType));
        } else {
            params.put("state", String.valueOf(state));
        }
        params.put("isAll", String.valueOf(isAll));
        params.put("lastId", String.valueOf(lastId));
        params.put("pageSize", String.valueOf(pageSize));
        IRequest.post(this, url, params, new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                pullToListView.onPullUpRefreshComplete();
                try {
                    JSONObject mjson = new JSONObject(result);

                    JSONArray jsonArray = mjson.optJSONArray("data");
                    // An empty or missing data array adds no rows and leaves lastId unchanged, so
                    // the next pull-up asks for the same position again.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        ManageBean mbean = com.alibaba.fastjson.JSONObject.parseObject(jsonArray.optJSONObject(i).toString(), ManageBean.class);
                        list.add(mbean);
                        if (i == jsonArray.length() - 1) {
                            lastId = mbean.orderNo;
                        }
                    }

                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {

                }
            }

            @Override
            public void requestError(VolleyError error) {
                pullToListView.onPullUpRefreshComplete();
                ToastUtil.makeToast(SearchActivity.this, VolleyErrorHelper.getMessage(error, SearchActivity.this));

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
        // Re-runs the search whenever the screen returns with a keyword set, for example after a
        // screen opened from an item closes, so rows reflect any change made there.
        if (!Util.checkNull(searchKey)) {
            pullToListView.doPullRefreshing(true, 500);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
