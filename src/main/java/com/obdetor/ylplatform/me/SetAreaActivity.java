/*
 * Lets the user choose a province, city and district and type a detailed address, then returns
 * both to the calling activity as a result. The area comes either from SelectAreaDialog or from an
 * activity result with request code 0. Both paths set areaId and the tvArea label. The submit
 * button checks both inputs. It then returns the label joined to the detail text as name and
 * areaId as id.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.SelectAreaDialog;

/**
 * 设置地址
 */
public class SetAreaActivity extends BaseActivity {

    /**
     * Set from an activity result with request code 0 or from a choice made through
     * SelectAreaDialog.
     */
    private String areaId;

    /**
     * Its text also serves as selection state: the submit check treats the prompt text as nothing
     * selected.
     */
    private TextView tvArea;
    private EditText etArea;
    /**
     * Built on the first tap and reused, so its listener is attached once.
     */
    private SelectAreaDialog selectAreaDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_set_area);
        initViews();
    }

    private void initViews() {
        setTitles("选择地址");
        tvArea = findViewById(R.id.tv_set_area);
        tvArea.setOnClickListener(this);
        etArea = findViewById(R.id.et_set_area);
        findViewById(R.id.btn_set_area).setOnClickListener(this);
    }

    private void showAreaDialog() {
        if (selectAreaDialog == null) {
            selectAreaDialog = new SelectAreaDialog(this);
            selectAreaDialog.setOnPCDListener(new SelectAreaDialog.OnPCDListener() {
                @Override
                public void onGet(String name, String id, String sbID, String sbName) {
                    // The display name and id are kept. sbID and sbName are dropped here.
                    areaId = id;
                    tvArea.setText(name);
                }
            });
        }
        selectAreaDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results are ignored, leaving any earlier choice in
        // place.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            areaId = data.getStringExtra("id");
            tvArea.setText(data.getStringExtra("name"));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_set_area:
                showAreaDialog();

                break;

            case R.id.btn_set_area:
                String area = tvArea.getText().toString();
                String areaDetail = etArea.getText().toString();
                // The label must be non-empty and must differ from the prompt, which is the same
                // string the toast shows; otherwise the screen stays open and nothing is returned.
                if (Utils.isEmpty(area) || area.equals("请选择省市区")) {
                    Utils.showToast(this, "请选择省市区");
                    return;
                }
                if (Utils.isEmpty(areaDetail)) {
                    Utils.showToast(this, "请输入具体地址");
                    return;
                }

                Intent intent = new Intent();
                // The two parts are joined with no separator: a label "X District" and detail "No.
                // 5" return "X DistrictNo. 5".
                intent.putExtra("name", area + areaDetail);
                intent.putExtra("id", areaId);
                // The caller receives RESULT_OK with name and id, and finish then closes this
                // screen.
                setResult(RESULT_OK, intent);

                finish();
                break;

            default:
                break;
        }
    }
}
