/*
 * Hosts two tabs inside manage_content: the bill list in BookDoneFrag, added when the view is
 * built, and RefundDoneFrag, created only on the first tap of the refund tab. Tab taps restyle the
 * two segment labels, then show one child fragment and hide the other, so a hidden child keeps its
 * views and loaded list. The search button opens SearchActivity, building the intent differently
 * depending on which tab is visible. Every transaction is committed with commitAllowingStateLoss,
 * so it is not rejected after the host's state has been saved.
 */
package com.pridezo.vendor.ui.manage;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.base.BaseFragment;
import com.pridezo.vendor.util.ActivityUtil;
import com.pridezo.vendor.util.Util;

public class ManageFrag extends BaseFragment {

    private View view;
    private ImageButton imbSearch;
    private TextView tvDone, tvRefund;

    private BookDoneFrag bookDoneFrag; //已预约完成
    private RefundDoneFrag refundDoneFrag;  //退款

    /**
     * Reused for each change; a new transaction is begun before every add, show or hide.
     */
    private FragmentTransaction transaction;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_search:
                // The bill tab's visibility decides the search mode: when it is hidden, the intent
                // is built here with flags value 1 instead of going through
                // ActivityUtil.openActivity.
                if (bookDoneFrag.isVisible()) {
                    ActivityUtil.openActivity(getActivity(), SearchActivity.class);
                } else {
                    Intent intent = new Intent();
                    intent.setFlags(1);
                    intent.setClass(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_done:
                // Padding is set again after each background change, because a new background
                // drawable can replace the view's padding.
                tvDone.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_left_pressed));
                tvDone.setTextColor(getResources().getColor(R.color.red));
                tvDone.setPadding(Util.Dp2Px(getActivity(), 30.0f), Util.Dp2Px(getActivity(), 6.0f), Util.Dp2Px(getActivity(), 30.0f), Util.Dp2Px(getActivity(), 6.0f));

                tvRefund.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_right));
                tvRefund.setTextColor(getResources().getColor(R.color.white));
                tvRefund.setPadding(Util.Dp2Px(getActivity(), 30.0f), Util.Dp2Px(getActivity(), 6.0f), Util.Dp2Px(getActivity(), 30.0f), Util.Dp2Px(getActivity(), 6.0f));
                transaction = getChildFragmentManager().beginTransaction();
                transaction.show(bookDoneFrag);
                // The refund fragment does not exist until the refund tab is first opened, so it
                // is hidden only once created.
                if(refundDoneFrag != null){
                    transaction.hide(refundDoneFrag);
                }
                transaction.commitAllowingStateLoss();
                break;
            case R.id.tv_refund:
                tvDone.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_left));
                tvDone.setTextColor(getResources().getColor(R.color.white));
                tvDone.setPadding(Util.Dp2Px(getActivity(), 30.0f), Util.Dp2Px(getActivity(), 6.0f), Util.Dp2Px(getActivity(), 30.0f), Util.Dp2Px(getActivity(), 6.0f));

                tvRefund.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_right_pressed));
                tvRefund.setTextColor(getResources().getColor(R.color.red));
                tvRefund.setPadding(Util.Dp2Px(getActivity(), 30.0f), Util.Dp2Px(getActivity(), 6.0f), Util.Dp2Px(getActivity(), 30.0f), Util.Dp2Px(getActivity(), 6.0f));
                // First visit: the refund fragment is added in its own transaction, then a second
                // transaction shows it and hides the bill tab.
                if(refundDoneFrag == null){
                    refundDoneFrag = new RefundDoneFrag();
                    transaction = getChildFragmentManager().beginTransaction();
                    transaction.add(R.id.manage_content, refundDoneFrag);
                    transaction.commitAllowingStateLoss();
                }
                transaction = getChildFragmentManager().beginTransaction();
                transaction.show(refundDoneFrag);
                transaction.hide(bookDoneFrag);
                transaction.commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.frag_manage, null);

        imbSearch = (ImageButton) view.findViewById(R.id.imb_search);
        imbSearch.setOnClickListener(this);

        bookDoneFrag = new BookDoneFrag();
        transaction = getChildFragmentManager().beginTransaction();
        // replace clears anything already in manage_content, so the new bill fragment is the only
        // child there when the view is built.
        transaction.replace(R.id.manage_content, bookDoneFrag);
        transaction.commitAllowingStateLoss();

        tvDone = (TextView) view.findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);
        tvRefund = (TextView) view.findViewById(R.id.tv_refund);
        tvRefund.setOnClickListener(this);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
