/*
 * Form for opening a consult entry: it collects a name, a phone number, a job picked from a server
 * list and an area picked in SetAreaActivity, then posts them to the consultDredge endpoint with
 * type fixed at 2. The job list is fetched on the first tap of the job row and kept in jobList.
 * The selection dialog writes the chosen job's name into tvJob and its id into jobId, and addDS
 * reads both. The area returns through onActivityResult under request code 0.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.JobResponse;
import com.obdetor.ylplatform.response.PayTypeResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.SelectTypesDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AddDSActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

    private EditText etName;
    private EditText etPhone;
    private TextView tvJob;
    private TextView tvArea;

    /**
     * Created on its first show with a reference to jobList, then reused for later taps.
     */
    private SelectTypesDialog selectTypesDialog;
    /**
     * Filled by getJobs; while it is empty, a tap on the job row fetches from the server instead
     * of opening the picker.
     */
    private List<JobResponse> jobList;
    /**
     * Set only by the dialog listener; addDS tests this id, not the job text, to decide whether a
     * job was chosen.
     */
    private String jobId;
    private String payType;

    private List<PayTypeResponse> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_zxs);
        initViews();
    }

    private void initViews(){
        setTitles("开通导师");
        list=new ArrayList<>();
        jobList=new ArrayList<>();
        etName=findViewById(R.id.et_add_zxs_name);
        etPhone=findViewById(R.id.et_add_zxs_phone);
        findViewById(R.id.layout_add_zxs_job).setOnClickListener(this);
        findViewById(R.id.layout_add_zxs_area).setOnClickListener(this);
        tvArea=findViewById(R.id.tv_add_zxs_area);
        tvJob=findViewById(R.id.tv_add_zxs_job);
        findViewById(R.id.btn_add_zxs_pay).setOnClickListener(this);
    }

    /**
     * Replaces jobList with the returned jobs, then opens the picker. An empty array leaves jobList
     * empty, so the next tap fetches again.
     */
    private void getJobs(){
        Map<String,Object> map=new HashMap<>();
        // The response is requested as a JSONArray; each element is re-serialised and mapped to
        // JobResponse with Gson.
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/jobSearch", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    jobList.clear();
                    for(int i=0;i<obj.length();i++){
                        String str=obj.getJSONObject(i).toString();
                        Gson gson=new Gson();
                        JobResponse jobResponse=gson.fromJson(str,JobResponse.class);
                        jobList.add(jobResponse);
                    }
                    showSelectTypeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddDSActivity.this,describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddDSActivity.this, "网络开小差啦"));
    }

    /**
     * Checks name, phone, job and area in that order and stops with a toast at the first missing
     * one. The job name is sent alongside job_id, and type is always 2. On success it shows a
     * toast and finishes the activity.
     */
    private void addDS(){
        String name=etName.getText().toString();
        if(Utils.isEmpty(name)){
            Utils.showToast(this,"请输入姓名");
            return;
        }
        String phone=etPhone.getText().toString();
        if(Utils.isEmpty(phone)){
            Utils.showToast(this,"请输入手机号码");
            return;
        }
        String job=tvJob.getText().toString();
        if(Utils.isEmpty(jobId)){
            Utils.showToast(this,"请选择职业");
            return;
        }
        String address=tvArea.getText().toString();
        if(Utils.isEmpty(address)){
            Utils.showToast(this,"请选择地址");
            return;
        }
        Map<String,Object> map=new HashMap<>();
        map.put("consult_name",name);
        map.put("job",job);
        map.put("consult_tel",phone);
        map.put("job_id",jobId);
        map.put("type","2");
        map.put("address",address);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/consult/consultDredge", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(AddDSActivity.this,"开通导师成功");
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddDSActivity.this,describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddDSActivity.this, "网络开小差啦"));

    }

    private void showSelectTypeDialog(){
        if(selectTypesDialog==null){
            selectTypesDialog=new SelectTypesDialog(this,jobList);
            selectTypesDialog.setOnSelectTypesListener(new SelectTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(JobResponse jobResponse) {
                    tvJob.setText(jobResponse.name);
                    jobId=jobResponse.id;
                }
            });
        }
        selectTypesDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_add_zxs_pay:
                addDS();
                break;
            case R.id.layout_add_zxs_job:
                // An empty list triggers a fetch, and getJobs opens the picker itself once it
                // succeeds.
                if(jobList.size()==0){
                    getJobs();
                }else{
                    showSelectTypeDialog();
                }
                break;
            case R.id.layout_add_zxs_area:
                Intent intent=new Intent(this,SetAreaActivity.class);
                startActivityForResult(intent,0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 matches the area request from onClick; the name extra replaces the area text only
        // on RESULT_OK.
        switch (requestCode){
            case 0:
                if(resultCode==RESULT_OK){
                    String str=data.getStringExtra("name");
                    tvArea.setText(str);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(list.size()>0){
            payType=list.get(checkedId).id;
        }
    }
}
