/*
 * Shows a user profile screen whose three tag rows are filled from fixed string arrays rather than
 * loaded data. onCreate registers the activity with App and inflates the layout before initView,
 * which needs the layout set so findViewById can find the rows.
 */
package com.obdetor.ylplatform.home;

import android.os.Bundle;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.tools.StatusBarUtil;
import com.obdetor.ylplatform.view.LineBreakLayout;

public class UserInfoActivity extends BaseActivity {
    private LineBreakLayout lblBase;
    private LineBreakLayout lblMore;
    private LineBreakLayout lblLove;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_user_info);
        initView();
    }

    //初始化视图
    private void initView() {
        // 设置状态栏高度
        setStatusBarHeight();
        // 设置状态栏颜色
        StatusBarUtil.setDarkMode(this);
        lblBase = (LineBreakLayout) findViewById(R.id.lbl_user_info_base);
        lblMore = (LineBreakLayout) findViewById(R.id.lbl_user_info_more);
        lblLove = (LineBreakLayout) findViewById(R.id.lbl_user_info_love);
        // Each array entry becomes one label in the LineBreakLayout it is given to, in array
        // order.
        String[] baseInfos = {"未婚", "22岁", "161cm","52kg","居住地：九龙坡","月收入：4000","护士"};
        String[] loveInfos = {"23-26岁", "不吸烟", "没有小孩"};
        lblBase.setInfoLabels(baseInfos);
        lblMore.setInfoLabels(baseInfos);
        lblLove.setInfoLabels(loveInfos);
    }
}
