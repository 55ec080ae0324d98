/*
 * Binds a list of ManageBean bills to rows of the item_manage layout, one row per list element in
 * list order. getView inflates a row only when no recycled view is passed in. It then looks up the
 * row's child views through BaseViewHolder and fills them from the bean at that position: a
 * shortened bill number, a status text, time, amount, creator, phone and a refund marker. The list
 * is kept as passed, not copied.
 */
package com.pridezo.vendor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.ManageBean;
import com.pridezo.vendor.enums.StatusEnum;
import com.pridezo.vendor.ui.base.BaseViewHolder;

import java.util.List;

public class ManageAdapter extends BaseAdapter {

    private Context context;

    private List<ManageBean> list;

    public ManageAdapter(Context context, List<ManageBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids do not stay with a bill when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; only a null convertView costs an inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_manage, parent, false);
        }

        TextView tvNo = BaseViewHolder.get(convertView, R.id.tv_no);
        TextView tvState = BaseViewHolder.get(convertView, R.id.tv_state);
        TextView tvCreateTime = BaseViewHolder.get(convertView, R.id.tv_createTime);
        TextView tvTotalFee = BaseViewHolder.get(convertView, R.id.tv_totalFee);
        TextView tvCreater = BaseViewHolder.get(convertView, R.id.tv_creater);
        TextView tvTel = BaseViewHolder.get(convertView, R.id.tv_tel);
        ImageView imgRefundFlag = BaseViewHolder.get(convertView, R.id.refund_flag);

        // Keeps the last 12 characters of billNo, so billNo must be at least 12 long; a
        // 20-character number yields characters 8 to 19.
        String billNoTail = list.get(position).billNo.substring(list.get(position).billNo.length() - 12, list.get(position).billNo.length());

        //对账单编号
        tvNo.setText("..." + billNoTail);

        //state
        if (list.get(position).refundStatusText != null && !"".equals(list.get(position).refundStatusText)) {
            tvState.setText(list.get(position).refundStatusText);

        } else {
            // Reached when refundStatusText is null or empty; a non-empty refund text always wins
            // over the numeric billState, which StatusEnum turns into a label.
            tvState.setText(StatusEnum.getName(list.get(position).billState));
        }

        //创建时间
        tvCreateTime.setText(list.get(position).createTime);

        //订单金额
        tvTotalFee.setText(list.get(position).billTotalMoney + "元");

        //生成用户
        tvCreater.setText(list.get(position).createUserName);

        //顾客电话
        tvTel.setText(list.get(position).memberMobile);

        // refundFlag starts as an empty string in ManageBean, so the marker shows only for exactly
        // "1"; the else branch also clears a marker left on a recycled row, and GONE frees its
        // space.
        if (list.get(position).refundFlag.equals("1")) {
            imgRefundFlag.setVisibility(View.VISIBLE);
        } else {
            imgRefundFlag.setVisibility(View.GONE);
        }

        return convertView;

    }

}
