/*
 * Displays a page whose title and single image both come from the caller through the "title" and
 * "url" intent extras. Nothing is fetched here apart from the image itself.
 */
package com.obdetor.ylplatform.love;

import android.os.Bundle;
import android.widget.ImageView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.tools.Utils;

/**
 * 标题与图片介绍页
 */

public class LoveAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_love_about);
        initView();
    }

    private void initView() {
        String title = getIntent().getStringExtra("title");
        String imgUrl = getIntent().getStringExtra("url");
        setTitles(title);
        ImageView ivMain = (ImageView) findViewById(R.id.iv_love_about);
        // The third argument is 0, where LoveActActivity passes a drawable id in the same
        // position.
        Utils.showImage(this, imgUrl, 0, ivMain);
    }
}
