/*
 * Hosts a three-tab home screen, swapping a bill, manage or personal fragment into
 * fragment_content. initView inflates the layout, routes the tab views to onClick and shows the
 * bill fragment. onClick and onActivityResult both switch fragments, repaint every tab through
 * setBackground and then one clickTab method, and record the choice in currentTab so a tap on the
 * current tab does nothing. initData runs the upgrade check at most once while
 * Constants.isShowCheck stays 1, and onBackPressed needs two presses within two seconds to exit.
 */
package com.pridezo.vendor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridezo.vendor.R;
import com.pridezo.vendor.ui.base.BaseActivity;
import com.pridezo.vendor.ui.bill.BillFrag;
import com.pridezo.vendor.ui.manage.ManageFrag;
import com.pridezo.vendor.ui.personal.PersonalFrag;
import com.pridezo.vendor.util.Constants;
import com.pridezo.vendor.util.Upgrade;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseActivity {

    private FragmentManager manager;

    private ImageView imgTab1, imgTab2, imgTab3;
    private TextView tvTab1, tvTab2, tvTab3;
    private FrameLayout flTab2;

    /**
     * Number of the highlighted tab, 1 to 3; it stays 0 until a tab is chosen, because initView
     * shows the bill fragment without setting it.
     */
    private int currentTab;

    /**
     * Set only in onActivityResult; onClick builds fragments in locals of the same names instead.
     */
    private ManageFrag manageFrag;
    private BillFrag billFrag;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * 设置处理事件监听
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab1:
                if (currentTab != 1) {
                    manager = getSupportFragmentManager();
                    BillFrag billFrag = new BillFrag();
                    // commitAllowingStateLoss lets the swap go through even after the activity
                    // state has been saved, where commit would throw, at the risk of the change
                    // being lost on restore.
                    manager.beginTransaction()
                            .replace(R.id.fragment_content, billFrag).commitAllowingStateLoss();
                    // setBackground must run before clickTab1: it resets all three tabs, so
                    // running it afterwards would wipe the new highlight.
                    setBackground();
                    clickTab1();
                    currentTab = 1;
                }
                break;
            case R.id.tab2:
                if (currentTab != 2) {
                    manager = getSupportFragmentManager();
                    ManageFrag manageFrag = new ManageFrag();
                    manager.beginTransaction()
                            .replace(R.id.fragment_content, manageFrag).commitAllowingStateLoss();
                    setBackground();
                    clickTab2();
                    currentTab = 2;
                }
                break;
            case R.id.tab3:
                if (currentTab != 3) {
                    manager = getSupportFragmentManager();
                    PersonalFrag personalFrag = new PersonalFrag();
                    manager.beginTransaction()
                            .replace(R.id.fragment_content, personalFrag).commitAllowingStateLoss();
                    setBackground();
                    clickTab3();
                    currentTab = 3;
                }
                break;
        }

    }

    /**
     * tab背景正常状态
     */
    private void setBackground() {
        imgTab1.setImageDrawable(getResources().getDrawable(R.drawable.tab1));
        imgTab2.setImageDrawable(getResources().getDrawable(R.drawable.tab2));
        imgTab3.setImageDrawable(getResources().getDrawable(R.drawable.tab3));

        tvTab1.setTextColor(getResources().getColor(R.color.text_dark));
        tvTab2.setTextColor(getResources().getColor(R.color.text_dark));
        tvTab3.setTextColor(getResources().getColor(R.color.text_dark));
    }

    /**
     * tab背景编辑状态
     */
    private void clickTab1() {
        // The highlighted look is the underscore-suffixed drawable plus red text; the other two
        // clickTab methods do the same for their own tab.
        imgTab1.setImageDrawable(getResources().getDrawable(R.drawable.tab1_));
        tvTab1.setTextColor(getResources().getColor(R.color.red));
    }

    private void clickTab2() {
        imgTab2.setImageDrawable(getResources().getDrawable(R.drawable.tab2_));
        tvTab2.setTextColor(getResources().getColor(R.color.red));
    }

    private void clickTab3() {
        imgTab3.setImageDrawable(getResources().getDrawable(R.drawable.tab3_));
        tvTab3.setTextColor(getResources().getColor(R.color.red));
    }

    /**
     * 初始化界面
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);


        // 初始化tab
        imgTab1 = (ImageView) findViewById(R.id.img_tab1);
        imgTab2 = (ImageView) findViewById(R.id.img_tab2);
        imgTab3 = (ImageView) findViewById(R.id.img_tab3);

        tvTab1 = (TextView) findViewById(R.id.tv_tab1);
        tvTab2 = (TextView) findViewById(R.id.tv_tab2);
        tvTab3 = (TextView) findViewById(R.id.tv_tab3);

        // Tab2 is kept in a field, while tab1 and tab3 get their listener straight from
        // findViewById; all three go to onClick, so their ids must match its switch cases.
        flTab2 = (FrameLayout) findViewById(R.id.tab2);
        flTab2.setOnClickListener(this);
        findViewById(R.id.tab1).setOnClickListener(this);
        findViewById(R.id.tab3).setOnClickListener(this);

        // show default fragment
        manager = getSupportFragmentManager();
        BillFrag billFrag = new BillFrag();
        manager.beginTransaction().replace(R.id.fragment_content, billFrag)
                .commitAllowingStateLoss();
    }

    @Override
    protected void initListeners() {

    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // The flag is set to 1 after the first check, so later initData calls skip the upgrade
        // check.
        if (Constants.isShowCheck != 1) {
            Upgrade upgrade = new Upgrade(this, "");
            upgrade.check();
            Constants.isShowCheck = 1;
        }
    }

    /**
     * Only request code 0 is handled here: its Intent's "tag" extra, read with default 0, picks
     * the tab to show, and a null Intent leaves the screen unchanged. Other codes go to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (data != null) {
                    int tag = data.getIntExtra("tag", 0);
                    switch (tag) {
                        case Constants.CREATE:
                            manager = getSupportFragmentManager();
                            billFrag = new BillFrag();
                            manager.beginTransaction()
                                    .replace(R.id.fragment_content, billFrag).commitAllowingStateLoss();
                            setBackground();
                            clickTab1();
                            currentTab = 1;
                            break;
                        case Constants.LIST:
                            manager = getSupportFragmentManager();
                            manageFrag = new ManageFrag();
                            manager.beginTransaction()
                                    .replace(R.id.fragment_content, manageFrag).commitAllowingStateLoss();
                            setBackground();
                            clickTab2();
                            currentTab = 2;
                            break;
                        default:
                            break;
                    }
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Exits only if the previous hint came under 2000 ms ago; presses at 10000 and 11500 exit,
        // while presses at 10000 and 12500 show the hint twice.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();

        } else {
            // System.exit ends the whole process instead of just finishing the activity.
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng's onResume and onPause are called in pairs for each activity so that it can time
        // sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
