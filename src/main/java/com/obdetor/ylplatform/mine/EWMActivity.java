/*
 * Shows the user's QR code: the string from the intent extra "code" is drawn by
 * Utils.createQRImage into a square bitmap.
 */
package com.obdetor.ylplatform.mine;

import android.os.Bundle;
import android.widget.ImageView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.tools.Utils;

public class EWMActivity extends BaseActivity{
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_erw);
        initView();
    }

    //初始化视图
    private void initView() {
        setTitles("我的二维码");
        ImageView ivEwm = (ImageView) findViewById(R.id.iv_ewm);
        int screenWidth = Utils.getScreenWidth(this);
        // The side is the screen width minus 60 dp in pixels; on a 1080 px wide screen where 60 dp
        // is 180 px, the code is 900 by 900.
        int i = screenWidth - Utils.dp2px(this, 60.0F);
        ivEwm.setImageBitmap(Utils.createQRImage(getIntent().getStringExtra("code"), i, i));
    }
}
