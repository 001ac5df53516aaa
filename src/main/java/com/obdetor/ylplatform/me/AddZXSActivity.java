/*
 * Form that opens a consultant account from a name, phone, job and area, posted to the
 * consultDredge endpoint with type "1". The job list is fetched on the first tap of the job row,
 * kept in workList, and offered through SelectTypesDialog, whose choice sets both the shown job
 * name and jobId. The area comes back from SetAreaActivity under request code 0. After a
 * successful post, AuthActivity is opened under request code 1. When it returns RESULT_OK, this
 * screen passes RESULT_OK to its caller and finishes.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.JobResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.SelectTypesDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AddZXSActivity extends BaseActivity {
    private EditText etName , etPhone ;
    private TextView tvArea , tvJob ;
    private SelectTypesDialog selectWorkTypesDialog;
    /**
     * Set only by a dialog selection; it, not the text in tvJob, decides whether a job counts as
     * chosen.
     */
    private String jobId ;
    /**
     * Starts empty in initViews; an empty list is what makes a job-row tap fetch from the server
     * instead of opening the dialog.
     */
    private List<JobResponse> workList ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_zxs);
        initViews();
    }

    private void initViews() {
        setTitles("开通咨询师");
        workList = new ArrayList<>();
        etName = findViewById(R.id.et_add_zxs_name);
        etPhone = findViewById(R.id.et_add_zxs_phone);
        findViewById(R.id.layout_add_zxs_job).setOnClickListener(this);
        findViewById(R.id.layout_add_zxs_area).setOnClickListener(this);
        tvArea = findViewById(R.id.tv_add_zxs_area);
        tvJob = findViewById(R.id.tv_add_zxs_job);
        findViewById(R.id.btn_add_zxs_pay).setOnClickListener(this);
        findViewById(R.id.tv_add_zxs_rule).setOnClickListener(this);

    }

    /**
     * Clears workList, converts each array element into a JobResponse with Gson, then opens the
     * dialog. A JSONException midway leaves the elements parsed so far and shows no dialog; that
     * partial list is then non-empty, so later taps open the dialog with it.
     */
    private void getWorks() {
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/jobSearch", new HashMap<>(), JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length() ;
                    workList.clear();
                    for (int i = 0 ; i<length ; i++){
                        JobResponse response = new Gson().fromJson(obj.getJSONObject(i).toString(), JobResponse.class);
                        workList.add(response);
                    }
                    showSelectWorkTypeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddZXSActivity.this , describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this , "网络开小差啦");
        });
    }

    /**
     * Validation order is name, phone, job, then area, stopping at the first gap with a toast. The
     * job's display text and its id are both sent, as "job" and "job_id". The address is whatever
     * text SetAreaActivity put into tvArea.
     */
    private void addZXS() {
        String username = etName.getText().toString();
        if (Utils.isEmpty(username)){
            Utils.showToast(AddZXSActivity.this , "请输入姓名");
            return;
        }
        String phone = etPhone.getText().toString();
        if (Utils.isEmpty(phone)){
            Utils.showToast(AddZXSActivity.this , "请输入手机号码");
            return;
        }
        String job = tvJob.getText().toString();
        if (Utils.isEmpty(jobId)){
            Utils.showToast(AddZXSActivity.this , "请选择职业");
            return;
        }
        String address = tvArea.getText().toString();
        if (Utils.isEmpty(address)){
            Utils.showToast(AddZXSActivity.this , "请选择地址");
            return;
        }

        Map<String,String> map = new HashMap<>();
        map.put("consult_name" , username) ;
        map.put("job" , job) ;
        map.put("consult_tel" , phone) ;
        map.put("job_id" , jobId) ;
        map.put("type" , "1") ;
        map.put("address" , address);

        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/consult/consultDredge", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(AddZXSActivity.this , "开通咨询师成功");
                // Request code 1 routes AuthActivity's result to the finishing branch of
                // onActivityResult.
                startActivityForResult(new Intent(AddZXSActivity.this , AuthActivity.class) , 1);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddZXSActivity.this , describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this , "网络开小差啦");
        });
    }

    /**
     * The dialog is created once around the workList object; getWorks runs only while that list is
     * empty, so a reused dialog shows the entries already loaded.
     */
    private void showSelectWorkTypeDialog() {
        if (selectWorkTypesDialog == null){
            selectWorkTypesDialog = new SelectTypesDialog(AddZXSActivity.this , workList);
            selectWorkTypesDialog.setOnSelectTypesListener(new SelectTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(JobResponse response) {
                    tvJob.setText(response.name);
                    jobId = response.id;
                }
            });
        }
        selectWorkTypesDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_add_zxs_pay:
                addZXS();
                break;
            case R.id.layout_add_zxs_job:
                // Fetch only when no jobs are cached; getWorks opens the dialog itself once
                // parsing completes.
                if (workList.size() == 0){
                    getWorks();
                }else {
                    showSelectWorkTypeDialog();
                }
                break;
            case R.id.layout_add_zxs_area:
                startActivityForResult(new Intent(AddZXSActivity.this , SetAreaActivity.class), 0);
                break;
            case R.id.tv_add_zxs_rule:
                //跳转到用户协议页面
                startActivity(new Intent(this , WebActivity.class)
                    .putExtra("title" , "用户协议")
                    .putExtra("url" , "https://platform.example/#/pages/index/user_rule"));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 copies the "name" extra from SetAreaActivity into the area field; code 1 means
        // authentication finished, so the result is forwarded and this screen closes.
        if (requestCode == 0 && resultCode == RESULT_OK){
            tvArea.setText(data.getStringExtra("name"));
        }else if (requestCode == 1 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }
}
