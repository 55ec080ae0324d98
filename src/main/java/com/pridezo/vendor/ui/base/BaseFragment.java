package com.pridezo.vendor.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Class Describe：Fragment基类，创建视图时依次初始化布局、数据。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * 所在的Activity；Fragment离开Activity(onDetach)后为null
     */
    protected Context context;

    /**
     * 初始化布局，返回Fragment的根View
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container);

    /**
     * 初始化数据，在initView之后调用
     */
    protected abstract void initData();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView(inflater, container);
        initData();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * 子Fragment用的FragmentManager。
     * 这个版本的support-v4(r7)没有嵌套Fragment，子Fragment加入所在Activity的FragmentManager，
     * 容器id(如manage_content)在提交执行时从Activity的视图中查找。
     */
    public FragmentManager getChildFragmentManager() {
        FragmentActivity activity = getActivity();
        return activity != null ? activity.getSupportFragmentManager() : getFragmentManager();
    }

    /**
     * 展示所在BaseActivity的进度框
     */
    public void showProgress() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity && !activity.isFinishing()) {
            ((BaseActivity) activity).showProgress();
        }
    }

    /**
     * 关闭所在BaseActivity的进度框
     */
    public void closeProgress() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).closeProgress();
        }
    }
}
