/*
 * Shows a union's introduction: the union id from the launching intent is posted to the info
 * endpoint, and the reply fills the cover image, name and content. loadDataLayout shows the
 * loading, error and no-network states, and its reload action repeats the fetch. When the screen
 * is launched with showEdit true, a menu item opens UnionInfoEditActivity with request code 0, and
 * a RESULT_OK return fetches the info again.
 */
package com.obdetor.ylplatform.union;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.UnionInfoResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class UnionInfoActivity extends BaseActivity {
    private ImageView ivCover;
    private TextView tvName, tvContent;
    private String unionId;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_union_info);
        // initView must come before the fetch, because it reads unionId and sets up loadDataLayout
        // and the views that the reply fills.
        initView();
        getUnionInfo();
    }

    private void initView() {
        setTitles("联盟介绍");
        unionId = getIntent().getStringExtra("unionId");
        // The edit menu is added only when the caller passes showEdit true; UnionHomeFragment
        // opens this screen without that extra.
        if (getIntent().getBooleanExtra("showEdit", false))
            setRightMenu("编辑");
        ivCover = findViewById(R.id.iv_union_info_cover);
        tvName = findViewById(R.id.tv_union_info_name);
        tvContent = findViewById(R.id.tv_union_info_content);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getUnionInfo();
            }
        });
    }

    public void getUnionInfo() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("id", unionId);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/union/unionInfo", map, UnionInfoResponse.class, new JsonHttpRepSuccessListener<UnionInfoResponse>() {
            @Override
            public void onRequestSuccess(UnionInfoResponse obj, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                Utils.showImage(UnionInfoActivity.this, obj.cover, R.drawable.no_banner, ivCover);
                tvName.setText(obj.name);
                tvContent.setText(obj.content);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the editor launch in onClick; only a RESULT_OK return reloads, so
        // leaving the editor any other way keeps the shown data.
        if (resultCode == RESULT_OK && requestCode == 0) {
            getUnionInfo();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_view_title_menu) {
            // The editor gets the same unionId and is started for a result, which onActivityResult
            // checks.
            startActivityForResult(new Intent(this, UnionInfoEditActivity.class).putExtra("unionId", unionId), 0);
        }
    }
}
