/*
 * Lets the user bind a teacher to a union by phone number, and shows the teachers the server
 * already returns for that union. onCreate reads the union id from the intent and wires the list
 * and submit button in initView. It then loads the list with getHN. The submit button opens a
 * confirmation dialog, and only a confirmation leads to bind, which posts the phone number and
 * closes the screen on success.
 */
package com.obdetor.ylplatform.union;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterBindJS;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.JSResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindJSActivity extends BaseActivity {
    private EditText etPhone;
    /**
     * Points at the most recently created instance, and is reset to null whenever any instance is
     * destroyed.
     */
    public static BindJSActivity instance = null;
    private AdapterBindJS adapter;
    /**
     * Backing list shared with the adapter; getHN changes it in place and then notifies the
     * adapter, so it must not be replaced by a new list.
     */
    private List<JSResponse.HN> list;
    private ConfirmDialog confirmDialog;
    private LinearLayout layoutHN;
    /**
     * Read from the "unionId" intent extra and sent as union_id by both requests.
     */
    public String unionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);

        setContentView(R.layout.activity_bind_js);
        // initView must run first, because getHN needs unionId and its callback writes to the
        // list, adapter and layout created there.
        initView();
        getHN();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private void initView(){
        setTitles("绑定讲师");
        unionId = getIntent().getStringExtra("unionId");

        etPhone = findViewById(R.id.et_bind_hn_phone);

        MyListView mlvHN = findViewById(R.id.mlv_bing_hn);
        list = new ArrayList<>();
        adapter = new AdapterBindJS(this, list);
        mlvHN.setAdapter(adapter);

        layoutHN = findViewById(R.id.layout_bind_hn);

        findViewById(R.id.btn_bind_hn_submit).setOnClickListener(this);
    }

    private void getHN(){
        Map<String, String> params = new HashMap<>();
        params.put("union_id", unionId);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/union/unionTeachersList", params, JSResponse.class, new JsonHttpRepSuccessListener<JSResponse>() {
            @Override
            public void onRequestSuccess(JSResponse obj, String describe) {
                // An empty result hides the whole section and leaves the old rows untouched; a
                // non-empty one replaces every row.
                if (obj.data.size() > 0){
                    layoutHN.setVisibility(View.VISIBLE);
                    list.clear();
                    list.addAll(obj.data);
                    adapter.notifyDataSetChanged();
                }else{
                    layoutHN.setVisibility(View.GONE);
                }
            }

            // Handles server-reported failures by showing their describe text; transport failures
            // go to the lambda passed as the last argument instead.
            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(BindJSActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(BindJSActivity.this, "网络开小差啦"));
    }

    private void bind(){
        // Trimmed first, so input of only spaces counts as empty and no request is sent.
        String phone = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phone)){
            Utils.showToast(BindJSActivity.this, "请输入讲师的手机号码");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("teacher_tel", phone);
        params.put("union_id", unionId);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/union/bandUnionTeacher", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(BindJSActivity.this, "绑定讲师成功");
                // The screen closes only on success; on failure the user stays and can correct the
                // number.
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(BindJSActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(BindJSActivity.this, "网络开小差啦"));
    }

    private void showConfirmDialog(){
        // Built once and reused on later taps; its listener calls bind only when the dialog
        // reports isCancel as false.
        if (confirmDialog == null){
            confirmDialog = new ConfirmDialog(BindJSActivity.this, "提示", "一旦绑定讲师，将不可更换", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel){
                        bind();
                    }
                }
            });
        }
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first, so BaseActivity's own click handling still applies to every
        // view.
        super.onClick(v);
        if (v.getId() == R.id.btn_bind_hn_submit){
            showConfirmDialog();
        }
    }
}
