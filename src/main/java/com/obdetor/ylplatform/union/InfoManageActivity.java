/*
 * Shows a menu screen for one union that forwards the union id to three management screens.
 * initView reads the id and connects the three entries to onClick, which starts the screen chosen.
 */
package com.obdetor.ylplatform.union;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;

public class InfoManageActivity extends BaseActivity {
    private String unionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);

        setContentView(R.layout.activity_info_manage);
        initView();
    }

    private void initView(){
        setTitles("信息管理");
        // Null when the launching intent lacks the extra; the value is passed on as it is.
        unionId = getIntent().getStringExtra("unionId");

        findViewById(R.id.tv_info_manage_info).setOnClickListener(this);
        findViewById(R.id.tv_info_manage_ad).setOnClickListener(this);
        findViewById(R.id.tv_info_manage_news).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.tv_info_manage_ad:
                // The ad screen receives only the id, while the info and news screens also get
                // showEdit set to true.
                startActivity(new Intent(InfoManageActivity.this, UnionAdActivity.class)
                        .putExtra("unionId", unionId));
                break;

            case R.id.tv_info_manage_info:
                startActivity(new Intent(InfoManageActivity.this, UnionInfoActivity.class)
                        .putExtra("showEdit", true)
                        .putExtra("unionId", unionId));
                break;

            case R.id.tv_info_manage_news:
                startActivity(new Intent(InfoManageActivity.this, UnionNewsActivity.class)
                        .putExtra("showEdit", true)
                        .putExtra("unionId", unionId));
                break;
        }
    }
}
