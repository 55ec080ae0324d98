/*
 * Shows a titled screen whose ProgressWebView loads the page at Urls.COPERATION_URL with
 * JavaScript turned on, and reports resume and pause to MobclickAgent. The view is looked up in
 * initView and the page is loaded in initData, so webView must be set before initData runs.
 */
package com.pridezo.vendor.ui.login;

import android.view.View;

import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.util.Urls;
import com.pridezo.vendor.views.ProgressWebView;
import com.pridezo.vendor.views.Title;
import com.umeng.analytics.MobclickAgent;

public class CoperationActivity extends BaseActivity {

	private Title title;
	private ProgressWebView webView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_coperation);
		title = (Title) findViewById(R.id.title);
		title.setTitleText("合作说明");
		webView = (ProgressWebView) findViewById(R.id.coperation_cotent);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
		// 设置支持javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		// 加载html文件
		webView.loadUrl(Urls.COPERATION_URL);
	}

	@Override
	public void onClick(View v) {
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
}
