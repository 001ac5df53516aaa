/*
 * Stand-in for TUIContact's FriendProfileActivity (com.tencent.qcloud.tuikit.tuicontact.classicui.pages):
 * a plain screen built in code that shows the group it was opened for (the GroupInfo in the
 * "content" extra).
 */
package com.tencent.qcloud.tuikit.tuicontact.classicui.pages;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuicontact.bean.GroupInfo;

import java.io.Serializable;

public class FriendProfileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("群资料");
        title.setTextSize(18);
        root.addView(title);

        Serializable content = getIntent().getSerializableExtra("content");
        TextView id = new TextView(this);
        id.setText(content instanceof GroupInfo ? "群ID: " + ((GroupInfo) content).getId() : "无资料");
        root.addView(id);
        setContentView(root);
    }
}
