/*
 * Shows a paged list of bills in a pull-to-refresh list, narrowed by two dropdown filters: a bill
 * state and an ownership scope. Picking a dropdown row stores its enum index in state or isAll and
 * starts a refresh. A pull down runs freshData, which restarts paging from lastId "0" and replaces
 * the list. A pull up runs getData, which appends the next page after the last orderNo received.
 * The list field is shared by the adapter, the row-click handler and both request callbacks, and
 * initView must run before any handler because it creates the views and the list they use.
 */
package com.pridezo.vendor.ui.manage;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.adapter.ManageAdapter;
import com.pridezo.vendor.beans.ManageBean;
import com.pridezo.vendor.enums.BelongEnum;
import com.pridezo.vendor.enums.FilterStateEnum;
import com.pridezo.vendor.enums.StatusEnum;
import com.pridezo.vendor.ui.base.BaseFragment;
import com.pridezo.vendor.ui.bill.BillActivity;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.SharedUtil;
import com.pridezo.vendor.util.ToastUtil;
import com.pridezo.vendor.util.Util;
import com.pridezo.vendor.views.pullrefresh.PullToRefreshBase;
import com.pridezo.vendor.views.pullrefresh.PullToRefreshListView;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.RequestManager;
import com.pridezo.vendor.volley.TokenParams;
import com.pridezo.vendor.volley.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已预约完成
 */
public class BookDoneFrag extends BaseFragment {

    private View view;
    private ManageAdapter adapter;
    /**
     * Number of bills asked for per request; sent as pageSize on both first-page and next-page
     * calls.
     */
    private int pageSize = 20;
    /**
     * Selected FilterStateEnum index, sent as the state parameter; starts at 1 and changes only
     * when a status row is tapped.
     */
    private int state = 1;
    /**
     * Selected BelongEnum index, sent as isAll; starts at 0 and is updated only by the rows built
     * in buildBelongs.
     */
    private int isAll = 0;
    /**
     * Stored preference read in buildBelongs; only the value "1" gives the full set of ownership
     * choices.
     */
    private String queryOthers;
    /**
     * Paging cursor: "0" asks for the first page, and after a response with items it holds the
     * orderNo of the last bean received.
     */
    private String lastId = "0";
    /**
     * Backing list for the adapter; row clicks index into it by position, so it must stay in step
     * with what the adapter shows.
     */
    private List<ManageBean> list;
    private PullToRefreshListView pullToListView;
    private ListView listView;
    private TextView tvEmpty;
    private TextView tvStatus, tvBelong;
    private LinearLayout lvStatuses;
    private LinearLayout lvBelongs;
    /**
     * Translucent overlay shown behind an open dropdown; tapping it closes both dropdowns.
     */
    private LinearLayout floating;

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Only one dropdown is open at a time: opening either one also closes the other, and the
        // overlay is shown while one is open and hidden when it closes.
        switch (v.getId()) {
            case R.id.tv_status:
                if (lvStatuses.isShown()) {
                    statusOff();
                    floating.setVisibility(View.GONE);
                } else {
                    statusOn();
                    belongsOff();
                    floating.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_belong:
                if (lvBelongs.isShown()) {
                    belongsOff();
                    floating.setVisibility(View.GONE);
                } else {
                    belongsOn();
                    statusOff();
                    floating.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.lv_floating:
                lvStatuses.setVisibility(View.INVISIBLE);
                lvBelongs.setVisibility(View.INVISIBLE);
                floating.setVisibility(View.GONE);
                // Restores both labels to the current selections, since an open dropdown had
                // replaced its label with a heading.
                tvBelong.setText(BelongEnum.getName(isAll));
                tvStatus.setText(FilterStateEnum.getName(state));
                StatusAndBelongsReset();
                break;
            default:
                break;
        }
    }

    /**
     * Puts the off arrow on both filter labels and hides both dropdown panels, leaving the label
     * text as it is.
     */
    private void StatusAndBelongsReset() {
        Drawable drawable = getResources().getDrawable(R.drawable.off);
        // setCompoundDrawables needs bounds on the drawable, so its minimum size is used as the
        // bounds first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvStatus.setCompoundDrawables(null, null, drawable, null);
        lvStatuses.setVisibility(View.INVISIBLE);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvBelong.setCompoundDrawables(null, null, drawable, null);
        lvBelongs.setVisibility(View.INVISIBLE);
    }

    /**
     * 所属之控件打开
     */
    private void belongsOn() {
        // While the ownership panel is open its label shows the done_status heading instead of the
        // chosen option; belongsOff puts the option name back.
        Drawable drawable = getResources().getDrawable(R.drawable.on);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvBelong.setCompoundDrawables(null, null, drawable, null);
        tvBelong.setText(getResources().getString(R.string.done_status));
        lvBelongs.setVisibility(View.VISIBLE);
    }

    /**
     * 所属之控件关闭
     */
    private void belongsOff() {
        Drawable drawable2 = getResources().getDrawable(R.drawable.off);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                drawable2.getMinimumHeight());
        tvBelong.setCompoundDrawables(null, null, drawable2, null);
        // The label is rebuilt from isAll, so closing the panel shows the last chosen option
        // rather than the heading.
        tvBelong.setText(BelongEnum.getName(isAll));
        lvBelongs.setVisibility(View.INVISIBLE);
    }

    /**
     * 状态之控件打开
     */
    private void statusOn() {
        Drawable drawable = getResources().getDrawable(R.drawable.on);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvStatus.setCompoundDrawables(null, null, drawable, null);
        // As with the ownership label, the open state shows the bill_status heading; statusOff
        // restores the name for the current state.
        tvStatus.setText(getResources().getString(R.string.bill_status));
        lvStatuses.setVisibility(View.VISIBLE);

    }

    /**
     * 状态之控件关闭
     */
    private void statusOff() {
        Drawable drawable2 = getResources().getDrawable(R.drawable.off);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        tvStatus.setCompoundDrawables(null, null, drawable2, null);
        tvStatus.setText(FilterStateEnum.getName(state));
        lvStatuses.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {

    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.frag_bill_content, null);

        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        tvStatus.setOnClickListener(this);
        lvStatuses = (LinearLayout) view.findViewById(R.id.lv_statuses);

        tvBelong = (TextView) view.findViewById(R.id.tv_belong);
        tvBelong.setOnClickListener(this);
        lvBelongs = (LinearLayout) view.findViewById(R.id.lv_belongs);

        floating = (LinearLayout) view.findViewById(R.id.lv_floating);
        // Alpha 100 out of 255 keeps the overlay background partly transparent so the list shows
        // through it.
        floating.getBackground().setAlpha(100);
        floating.setOnClickListener(this);

        // Dropdown rows are built before any data load, because their click handlers set the
        // filters that later requests read.
        buildStatus();
        buildBelongs();

        pullToListView = (PullToRefreshListView) view.findViewById(R.id.pulltoFrefreshListView);
        listView = pullToListView.getRefreshableView();
        listView.setDividerHeight(0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both target screens receive billNo and billState; the click position is used
                // directly as the index into list.
                Bundle bundle = new Bundle();
                bundle.putString("billNo", list.get(position).billNo);
                bundle.putInt("billState", list.get(position).billState);
                // Bills waiting for a payment code, a payment or a bonus open BillActivity; every
                // other state opens BillDetaiActivity.
                if (list.get(position).billState == StatusEnum.WAIT_CODE.getIndex() || list.get(position).billState == StatusEnum.WAIT_PAY.getIndex()) {//待付款付款码
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BillActivity.class);
                    intent.putExtras(bundle);
                    // Started from the host activity with request code 0, so the result is
                    // delivered to that activity's onActivityResult.
                    getActivity().startActivityForResult(intent, 0);
                } else if (list.get(position).billState == StatusEnum.WAIT_BONUS.getIndex()){ //待付款单点红包
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BillActivity.class);
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BillDetaiActivity.class);
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, 0);
                }
            }
        });

        // The same instance is handed to the adapter and filled in place by freshData and getData;
        // replacing it would cut the adapter off from later loads.
        list = new ArrayList<ManageBean>();

        adapter = new ManageAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        // Enables pull-up paging: pull down calls freshData to reload from the first page, pull up
        // calls getData to append.
        pullToListView.setPullLoadEnabled(true);
        pullToListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                freshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });

        // Set as the list's empty view only after the first successful refresh, so the message
        // does not appear before any data has loaded.
        tvEmpty = (TextView) view.findViewById(R.id.empty);
        tvEmpty.setText("暂无符合条件账单");
        return view;
    }

    /**
     * 账单状态Filter
     */
    private void buildStatus() {
        // One row per FilterStateEnum value, in enum order, each followed by a 1 px grey
        // separator; the row's tag holds the enum index that becomes state when tapped.
        for (FilterStateEnum e : FilterStateEnum.values()) {
            final TextView textView = new TextView(getActivity());
            textView.setText(e.getName());
            textView.setGravity(Gravity.CENTER);
            // getDimensionPixelSize already returns pixels, so the size is applied in
            // COMPLEX_UNIT_PX to avoid scaling it twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_middle));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Fixed 46 dp row height, converted to pixels for the current screen density.
            int height = Util.Dp2Px(getActivity(), 46.0f);
            textView.setHeight(height);
            textView.setLayoutParams(layoutParams);
            textView.setTag(e.getIndex());

            // The selector color list lets the row text change color with its pressed or selected
            // state.
            ColorStateList csl = getActivity().getBaseContext().getResources().getColorStateList(R.color.selector_text);
            if (csl != null) {
                textView.setTextColor(csl);
            }

            textView.setBackgroundResource(R.drawable.selector_bg);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tvStatus.setText(textView.getText());
                    lvStatuses.setVisibility(View.INVISIBLE);
                    floating.setVisibility(View.GONE);
                    // The tag set above is read back as an Integer; the enum index, not the
                    // displayed text, is what goes to the server.
                    state = (Integer) textView.getTag();
                    Drawable drawable = getResources().getDrawable(R.drawable.off);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvStatus.setCompoundDrawables(null, null, drawable, null);
                    // Starts a pull-down refresh so the list reloads under the new state.
                    pullToListView.doPullRefreshing(true, 500);
                }
            });
            lvStatuses.addView(textView);

            final TextView tvLine = new TextView(getActivity());
            tvLine.setBackgroundColor(getResources().getColor(R.color.gray));
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            tvLine.setLayoutParams(lineParams);
            lvStatuses.addView(tvLine);
        }
    }


    /**
     * 所属
     */
    private void buildBelongs() {
        // A missing preference yields the default "", which is treated like any value other than
        // "1": only the MY_DONE choice is offered.
        queryOthers = (String) SharedUtil.getSP(getActivity(), Constants.queryOthers, "");
        if (queryOthers.equals("1")) {
            for (BelongEnum e : BelongEnum.values()) {
                final TextView textView = new TextView(getActivity());
                textView.setText(e.getName());
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_middle));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int height = Util.Dp2Px(getActivity(), 46.0f);
                textView.setHeight(height);
                textView.setLayoutParams(layoutParams);
                textView.setTag(e.getIndex());
                ColorStateList csl = getActivity().getBaseContext().getResources().getColorStateList(R.color.selector_text);
                if (csl != null) {
                    textView.setTextColor(csl);
                }
                textView.setBackgroundResource(R.drawable.selector_bg);
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        tvBelong.setText(textView.getText());
                        lvBelongs.setVisibility(View.INVISIBLE);
                        floating.setVisibility(View.GONE);
                        // Stores the BelongEnum index of the tapped option as isAll before the
                        // reload, so the request reads the new value.
                        isAll = (Integer) textView.getTag();
                        Drawable drawable = getResources().getDrawable(R.drawable.off);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvBelong.setCompoundDrawables(null, null, drawable, null);
                        pullToListView.doPullRefreshing(true, 500);
                    }
                });
                lvBelongs.addView(textView);

                final TextView tvLineBelong = new TextView(getActivity());
                tvLineBelong.setBackgroundColor(getResources().getColor(R.color.gray));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                tvLineBelong.setLayoutParams(lineParams);
                lvBelongs.addView(tvLineBelong);
            }
        } else {
            // Single-option case: the panel holds only MY_DONE, so isAll can only become its
            // index, and until tapped it keeps its initial 0.
            final TextView textView = new TextView(getActivity());
            textView.setText(BelongEnum.MY_DONE.getName());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_middle));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int height = Util.Dp2Px(getActivity(), 46.0f);
            textView.setHeight(height);
            textView.setLayoutParams(layoutParams);
            textView.setTag(BelongEnum.MY_DONE.getIndex());
            ColorStateList csl = getActivity().getBaseContext().getResources().getColorStateList(R.color.selector_text);
            if (csl != null) {
                textView.setTextColor(csl);
            }
            textView.setBackgroundResource(R.drawable.selector_bg);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tvBelong.setText(textView.getText());
                    lvBelongs.setVisibility(View.INVISIBLE);
                    floating.setVisibility(View.GONE);
                    isAll = (Integer) textView.getTag();
                    Drawable drawable = getResources().getDrawable(R.drawable.off);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvBelong.setCompoundDrawables(null, null, drawable, null);
                    pullToListView.doPullRefreshing(true, 500);
                }
            });
            lvBelongs.addView(textView);

            TextView tvLineBelong = new TextView(getActivity());
            tvLineBelong.setBackgroundColor(getResources().getColor(R.color.gray));
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            tvLineBelong.setLayoutParams(lineParams);
            lvBelongs.addView(tvLineBelong);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a visible instance reloads on resume; when ManageFrag has hidden this tab, no
        // request is made.
        if (isVisible()) {
            pullToListView.doPullRefreshing(true, 500);
        }
    }

    /**
     * 刷新账单列表
     */
    private void freshData() {
        // Resetting the cursor makes this request fetch the first page for the current filters.
        lastId = "0";
        TokenParams params = new TokenParams();
        params.put("state", String.valueOf(state));
        params.put("isAll", String.valueOf(isAll));
        params.put("lastId", String.valueOf(lastId));
        params.put("pageSize", String.valueOf(pageSize));
        IRequest.post(context, "https://appapi.vendor.example/v2/vnd/bill/list", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                pullToListView.onPullDownRefreshComplete();
                listView.setEmptyView(tvEmpty);
                // Existing rows are dropped before parsing so the response replaces the list
                // rather than adding to it.
                list.clear();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // A missing data array ends the loop at once, leaving an empty list and lastId
                    // at "0"; each item is turned back into text and mapped to ManageBean by
                    // fastjson.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        ManageBean bean = com.alibaba.fastjson.JSONObject.parseObject(jsonArray.optJSONObject(i).toString(), ManageBean.class);
                        list.add(bean);
                        // Example: with pageSize 20 and 20 items returned, lastId becomes the
                        // orderNo of item 19, the last one, which getData then sends to fetch the
                        // next page.
                        if (i == jsonArray.length() - 1) {
                            lastId = bean.orderNo;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {

                }
            }

            @Override
            public void requestError(VolleyError error) {
                pullToListView.onPullDownRefreshComplete();
                // No toast is shown when context is null, for example if the error arrives after
                // the fragment has lost its context.
                if (context != null) {
                    ToastUtil.makeToast(context, VolleyErrorHelper.getMessage(error, context));
                }
            }

            @Override
            public void requestOther(String str) {
            }
        });
    }

    /**
     * 获取分页
     */
    private void getData() {
        // Unlike freshData, lastId is not reset, so the request continues after the last orderNo
        // already loaded, using the filters as they are now.
        TokenParams params = new TokenParams();
        params.put("state", String.valueOf(state));
        params.put("isAll", String.valueOf(isAll));
        params.put("lastId", String.valueOf(lastId));
        params.put("pageSize", String.valueOf(pageSize));

        IRequest.post(context, "https://appapi.vendor.example/v2/vnd/bill/list", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                // New beans are appended; if the response has no items, lastId stays the same and
                // the next pull up asks for the same page again.
                pullToListView.onPullUpRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        ManageBean bean = com.alibaba.fastjson.JSONObject.parseObject(jsonArray.optJSONObject(i).toString(), ManageBean.class);
                        list.add(bean);
                        if (i == jsonArray.length() - 1) {
                            lastId = bean.orderNo;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {

                }
            }

            @Override
            public void requestError(VolleyError error) {
                pullToListView.onPullUpRefreshComplete();
                ToastUtil.makeToast(getActivity(), VolleyErrorHelper.getMessage(error, context));
            }

            @Override
            public void requestOther(String str) {
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Both CREATE and LIST results reload the list; any other tag value, or a null intent,
            // does nothing.
            switch (data.getIntExtra("tag", 0)) {
                case Constants.CREATE:
                    pullToListView.doPullRefreshing(true, 500);
                    break;
                case Constants.LIST:
                    pullToListView.doPullRefreshing(true, 500);
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks RequestManager to cancel requests for the host activity as the fragment goes away,
        // since the list callbacks above touch this fragment's views.
        RequestManager.cancelAll(getActivity());
    }
}
