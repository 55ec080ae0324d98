/*
 * Shows a paged list of refund bills inside a fragment, with two dropdown filters: a time range
 * and who the bill belongs to. Choosing a filter stores its index in dateType or isAll and starts
 * a pull-down refresh. freshData reloads the first page, and getData appends the next page on
 * pull-up. Both post the same parameters and use lastId as the cursor. A translucent overlay stays
 * visible while a dropdown is open, and tapping it closes both dropdowns and puts back the labels
 * of the current selections.
 */
package com.pridezo.vendor.ui.manage;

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
import com.pridezo.vendor.enums.BelongRefundEnum;
import com.pridezo.vendor.enums.TimeEnum;
import com.pridezo.vendor.ui.base.BaseFragment;
import com.pridezo.vendor.util.ActivityUtil;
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

public class RefundDoneFrag extends BaseFragment {

    private View view;
    private TextView tvTime;
    private TextView tvBelong;
    private LinearLayout lvTimes;
    private LinearLayout lvBelongs;
    private PullToRefreshListView pullToListView;
    private ListView listView;
    private List<ManageBean> list;
    private ManageAdapter adapter;
    private TextView tvEmpty;
    private LinearLayout floating;
    //每页显示的条数
    private int pageSize = 20;
    //查询时间类型
    private int dateType = 1;
    //退款单归属类型
    private int isAll = 0;
    //上一页最后一条出来的最后一条数据
    private String lastId = "0";
    //有无查看团队订单的权限
    private String queryOthers;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so the fragment container attaches it later.
        view = inflater.inflate(R.layout.frag_bill_content, null);
        tvTime = (TextView) view.findViewById(R.id.tv_status);
        tvTime.setText("今日");
        tvTime.setOnClickListener(this);
        lvTimes = (LinearLayout) view.findViewById(R.id.lv_statuses);
        tvBelong = (TextView) view.findViewById(R.id.tv_belong);
        tvBelong.setText("我的退款单");
        tvBelong.setOnClickListener(this);
        lvBelongs = (LinearLayout) view.findViewById(R.id.lv_belongs);
        floating = (LinearLayout) view.findViewById(R.id.lv_floating);
        // Drawable alpha runs from 0 to 255, so 100 makes the overlay about 39% opaque while a
        // dropdown is open.
        floating.getBackground().setAlpha(100);
        floating.setOnClickListener(this);
        // Fills the two dropdown containers once per view creation; both must exist before the
        // header clicks can show them.
        buildTimes();
        buildBelongs();
        pullToListView = (PullToRefreshListView) view.findViewById(R.id.pulltoFrefreshListView);
        listView = pullToListView.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("billNo", list.get(position).billNo);
                ActivityUtil.openActivity(getActivity(), NewRefundDetailActivity.class, bundle);
            }
        });
        // The adapter wraps this same list instance, so loads mutate it in place and then call
        // notifyDataSetChanged instead of replacing it.
        list = new ArrayList<>();
        adapter = new ManageAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        // Turns on pull-up loading, which the listener below routes to getData for the next page.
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
        // Starts the first load through the pull-down path, with the 500 argument as its delay, so
        // freshData runs with the default filters.
        pullToListView.doPullRefreshing(true, 500);
        tvEmpty = (TextView) view.findViewById(R.id.empty);
        tvEmpty.setText(getResources().getString(R.string.no_bill));
        return view;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_status:
                // isShown is used as the open state, so a second tap on the same header closes its
                // dropdown.
                if (lvTimes.isShown()) {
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
                // Tapping the dim area dismisses without a choice: dateType and isAll keep their
                // values and the labels are rebuilt from them.
                lvTimes.setVisibility(View.INVISIBLE);
                lvBelongs.setVisibility(View.INVISIBLE);
                floating.setVisibility(View.GONE);
                tvBelong.setText(BelongRefundEnum.getName(isAll));
                tvTime.setText(TimeEnum.getName(dateType));
                StatusAndBelongsReset();
                break;
        }
    }

    /**
     * Resets both header arrows to the closed icon. The one drawable is shared by the two
     * compound-drawable slots, and its bounds must be set, or setCompoundDrawables would draw it
     * with empty bounds.
     */
    private void StatusAndBelongsReset() {
        Drawable right = getResources().getDrawable(R.drawable.off);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        tvTime.setCompoundDrawables(null, null, right, null);
        lvTimes.setVisibility(View.INVISIBLE);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        tvBelong.setCompoundDrawables(null, null, right, null);
        lvBelongs.setVisibility(View.INVISIBLE);

    }

    /**
     * While the belong dropdown is open, its header shows a fixed prompt string instead of the
     * current choice; belongsOff restores the choice from isAll.
     */
    private void belongsOn() {
        Drawable right = getResources().getDrawable(R.drawable.on);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        tvBelong.setCompoundDrawables(null, null, right, null);
        tvBelong.setText(getResources().getString(R.string.refund_status));
        lvBelongs.setVisibility(View.VISIBLE);
    }

    private void belongsOff() {
        Drawable right = getResources().getDrawable(R.drawable.off);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        tvBelong.setCompoundDrawables(null, null, right, null);
        tvBelong.setText(BelongRefundEnum.getName(isAll));
        lvBelongs.setVisibility(View.INVISIBLE);
    }

    /**
     * Same pattern as belongsOn, for the time dropdown and its prompt string.
     */
    private void statusOn() {
        Drawable right = getResources().getDrawable(R.drawable.on);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        tvTime.setCompoundDrawables(null, null, right, null);
        tvTime.setText(getResources().getString(R.string.bill_status));
        lvTimes.setVisibility(View.VISIBLE);
    }

    private void statusOff() {
        Drawable right = getResources().getDrawable(R.drawable.off);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        tvTime.setCompoundDrawables(null, null, right, null);
        // Restores the header to the name of the selected time range, looked up by dateType.
        tvTime.setText(TimeEnum.getName(dateType));
        lvTimes.setVisibility(View.INVISIBLE);
    }


    /**
     * Adds one 46dp row per TimeEnum value, each followed by a 1px gray divider, so the container
     * ends with a divider.
     */
    private void buildTimes() {
        for (final TimeEnum item : TimeEnum.values()) {
            final TextView textView = new TextView(getActivity());
            textView.setText(item.getName());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_middle));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int height = Util.Dp2Px(getActivity(), 46);
            textView.setHeight(height);
            textView.setLayoutParams(layoutParams);
            // The enum index rides on the view tag and is unboxed back into dateType when the row
            // is clicked.
            textView.setTag(item.getIndex());
            ColorStateList csl = getActivity().getBaseContext().getResources().getColorStateList(R.color.selector_text);
            if (csl != null) {
                textView.setTextColor(csl);
            }
            textView.setBackgroundResource(R.drawable.selector_bg);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tvTime.setText(textView.getText());
                    lvTimes.setVisibility(View.INVISIBLE);
                    floating.setVisibility(View.GONE);
                    // Changing dateType before the refresh matters, because freshData reads the
                    // field when it builds the request.
                    dateType = (int) textView.getTag();
                    Drawable right = getResources().getDrawable(R.drawable.off);
                    right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                    tvTime.setCompoundDrawables(null, null, right, null);
                    // Re-selecting the same range still reloads, since no equality check guards
                    // this call.
                    pullToListView.doPullRefreshing(true, 500);
                }
            });
            lvTimes.addView(textView);

            TextView tvLine = new TextView(getActivity());
            tvLine.setBackgroundColor(getResources().getColor(R.color.gray));
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            tvLine.setLayoutParams(lineParams);
            lvTimes.addView(tvLine);
        }
    }

    private void buildBelongs() {
        // Defaults to an empty string when the preference is absent, which falls into the
        // single-option branch below.
        queryOthers = (String) SharedUtil.getSP(getActivity(), Constants.queryOthers, "");
        if (queryOthers.equals("1")) {
            // With team permission, every BelongRefundEnum value becomes a row, built exactly like
            // the time rows.
            for (final BelongRefundEnum item : BelongRefundEnum.values()) {
                final TextView textView = new TextView(getActivity());
                textView.setText(item.getName());
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_middle));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int height = Util.Dp2Px(getActivity(), 46);
                textView.setHeight(height);
                textView.setLayoutParams(layoutParams);
                textView.setTag(item.getIndex());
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
                        // Sets the belong filter that the next freshData sends as isAll.
                        isAll = (int) textView.getTag();
                        Drawable right = getResources().getDrawable(R.drawable.off);
                        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                        tvBelong.setCompoundDrawables(null, null, right, null);
                        pullToListView.doPullRefreshing(true, 500);
                    }
                });
                lvBelongs.addView(textView);

                TextView tvLine = new TextView(getActivity());
                tvLine.setBackgroundColor(getResources().getColor(R.color.gray));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                tvLine.setLayoutParams(lineParams);
                lvBelongs.addView(tvLine);
            }
        } else {
            // Without team permission, the dropdown holds a single MY_DONE row. Selecting it sets
            // isAll to that index, not to whatever default the field held.
            final TextView textView = new TextView(getActivity());
            textView.setText(BelongRefundEnum.MY_DONE.getName());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_middle));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int height = Util.Dp2Px(getActivity(), 46);
            textView.setHeight(height);
            textView.setLayoutParams(layoutParams);
            textView.setTag(BelongRefundEnum.MY_DONE.getIndex());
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
                    isAll = (int) textView.getTag();
                    Drawable right = getResources().getDrawable(R.drawable.off);
                    right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                    tvBelong.setCompoundDrawables(null, null, right, null);
                    pullToListView.doPullRefreshing(true, 500);
                }
            });
            lvBelongs.addView(textView);

            TextView tvLine = new TextView(getActivity());
            tvLine.setBackgroundColor(getResources().getColor(R.color.gray));
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            tvLine.setLayoutParams(lineParams);
            lvBelongs.addView(tvLine);
        }
    }

    /**
     * 下拉刷新
     */
    private void freshData() {
        // Resetting the cursor first makes the request return the first page for the current
        // filters, whatever was paged before.
        lastId = "0";
        TokenParams params = new TokenParams();
        params.put("dateType", String.valueOf(dateType));
        params.put("isAll", String.valueOf(isAll));
        params.put("lastId", String.valueOf(lastId));
        params.put("pageSize", String.valueOf(pageSize));
        IRequest.post(getActivity(), "https://api.example/v2/vnd/bill/refundList", params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                // The refresh indicator is completed before parsing, so it stops even if parsing
                // fails.
                pullToListView.onPullDownRefreshComplete();
                // The empty view is attached only after the first response, so the no-bill text
                // doesn't flash while the first load is running.
                listView.setEmptyView(tvEmpty);
                // Clearing happens only on success; after a failed refresh the old rows stay on
                // screen.
                list.clear();
                try {
                    JSONArray data = new JSONObject(json).optJSONArray("data");
                    // A missing "data" array gives null and skips the loop, leaving the list empty
                    // and lastId at "0".
                    for (int i = 0; data != null && i < data.length(); i++) {
                        // Each element is re-serialized and mapped by fastjson into a ManageBean.
                        ManageBean bean = com.alibaba.fastjson.JSONObject.parseObject(data.optJSONObject(i).toString(), ManageBean.class);
                        list.add(bean);
                        if (i == data.length() - 1) {
                            // Only the final element sets the cursor. With 20 beans, lastId
                            // becomes the orderNo of element 19, and the next pull-up sends that
                            // value.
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
                // The error response only stops the indicator and shows a toast. The list and
                // lastId keep their previous values.
                ToastUtil.makeToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
            }

            @Override
            public void requestOther(String json) {

            }
        });
    }

    /**
     * 请求联网
     */
    private void getData() {
        // Sends the current filters with the cursor left by the previous load. Filters changed
        // without a refresh would still page from the old cursor, but every filter click calls
        // doPullRefreshing.
        TokenParams params = new TokenParams();
        params.put("dateType", String.valueOf(dateType));
        params.put("isAll", String.valueOf(isAll));
        params.put("lastId", String.valueOf(lastId));
        params.put("pageSize", String.valueOf(pageSize));
        IRequest.post(getActivity(), "https://api.example/v2/vnd/bill/refundList", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                // Completes the pull-up indicator, which is separate from the pull-down one used
                // by freshData.
                pullToListView.onPullUpRefreshComplete();
                try {
                    JSONArray data = new JSONObject(json).optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        ManageBean bean = com.alibaba.fastjson.JSONObject.parseObject(data.optJSONObject(i).toString(), ManageBean.class);
                        // Appends rather than clears, so pages pile up in the shared list until
                        // the next freshData.
                        list.add(bean);
                        // An empty page leaves lastId unchanged, so another pull-up repeats the
                        // same request.
                        if (i == data.length() - 1) {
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
                ToastUtil.makeToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
            }

            @Override
            public void requestOther(String json) {

            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests registered for the host activity, so responses that arrive later
        // don't call back into this fragment's views.
        RequestManager.cancelAll(getActivity());
    }
}
