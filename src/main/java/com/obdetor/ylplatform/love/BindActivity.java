/*
 * Screen that shows the matchmaker account the user is linked to and lets the user unbind it.
 * initView shows the id passed in the "idStr" extra. The submit button opens a confirm dialog, and
 * only a non-cancel result posts type "2" to the bind endpoint, which finishes the screen on
 * success.
 */
package com.obdetor.ylplatform.love;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

public class BindActivity extends BaseActivity {
    /**
     * Built on the first click and reused after that.
     */
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_bind);
        initView();
    }

    private void initView() {
        setTitles("绑定红娘");
        String s = getIntent().getStringExtra("idStr");
        TextView tvBind = findViewById(R.id.tv_bind_id);
        tvBind.setText("您已关联UID" + s + "这名账号！");
        findViewById(R.id.btn_bind_submit).setOnClickListener(this);
    }

    /**
     * On success it shows a toast and finishes; both failure paths only show a toast and keep the
     * screen open.
     */
    private void unbind() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "2");

        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/love/bindMatchmaker", map,
                Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        Utils.showToast(BindActivity.this, "解除绑定成功");
                        finish();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(BindActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(BindActivity.this, "网络开小差啦"));
    }

    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "提示", "确定要解除绑定吗？", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // Unbinding runs only when the callback reports isCancel as false.
                    if (!isCancel) {
                        unbind();
                    }
                }
            });
        }
        confirmDialog.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_bind_submit) {
            showConfirmDialog();
        }
    }
}
