/*
 * Locks the screen to portrait, then calls the subclass hooks initView, initListeners and initData
 * in that order inside onCreate. It also holds one loading dialog, created on demand, which
 * subclasses open with showProgress and release with closeProgress.
 */
package com.pridezo.vendor.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pridezo.vendor.R;
import com.pridezo.vendor.views.CustomProgress;

/**
 * Class Describe：基类,初始化布局、监听、数据.
 *
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    private CustomProgress progress;

    /**
     * 初始化布局
     */
    protected abstract void initView();

    /**
     * 初始化监听
     */
    protected abstract void initListeners();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 锁定屏幕为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initView runs first so the views exist before initListeners attaches to them and
        // initData fills them.
        initView();
        initListeners();
        initData();
    }

    /**
     * 展示ProgressDialog
     */
    public void showProgress() {
        // The dialog is built only once per open, so repeated showProgress calls reuse the same
        // instance.
        if (progress == null) {
            progress = new CustomProgress(this, R.style.Custom_Progress, "加载中...");
        }
        progress.show();
    }

    /**
     * 关闭ProgressDialog
     */
    public void closeProgress() {
        if (progress != null) {
            progress.dismiss();
            // Dropping the reference makes the next showProgress build a new dialog.
            progress = null;
        }
    }

}
