/*
 * Shows one union news item and, for some roles, lets the user delete it. onCreate starts two
 * independent requests: one for the current user, whose roles decide whether a delete menu is
 * added, and one for the news details, which drives the load-state layout. The delete menu opens a
 * confirmation dialog; confirming posts a status change, then sets RESULT_OK and finishes so the
 * list screen reloads. The item id and union id both come from the launching intent.
 */
package com.obdetor.ylplatform.union;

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
import com.obdetor.ylplatform.response.UnionNewsResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

public class UnionNewsDetailsActivity extends BaseActivity {

    private LoadDataLayout loadDataLayout;
    private TextView tvTitle,tvTime,tvContent;
    private ImageView ivCover;
    private String newsId,unionId;
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_union_news_details);
        initView();
        // The two requests run without any ordering between them, so the details may render before
        // or after the delete menu appears.
        getUserInfo();
        getUnionNewsDetails();
    }

    private void initView() {
        setTitles("动态详情");
        unionId = getIntent().getStringExtra("unionId");
        newsId = getIntent().getStringExtra("id");
        ivCover = findViewById(R.id.iv_union_news_details_cover);
        tvTitle = findViewById(R.id.tv_union_news_details_title);
        tvTime = findViewById(R.id.tv_union_news_details_time);
        tvContent = findViewById(R.id.tv_union_news_details_content);
        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // Retrying reloads only the details; the user info request is not repeated.
                getUnionNewsDetails();
            }
        });
    }

    private void getUserInfo() {
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", new HashMap<String,String>(), UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                // Only roles 17 and 18 get the delete menu; for any other role this screen adds no
                // title menu.
                if(obj.roles == 17 || obj.roles == 18) {
                    setRightMenu("删除");
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(UnionNewsDetailsActivity.this,describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(UnionNewsDetailsActivity.this,"网络开小差啦"));
    }

    /**
     * Shows the loading state on every call, including retries, and on success fills the cover,
     * title, time and content; a server error puts its description into the error state.
     */
    public void getUnionNewsDetails() {
        // status codes: 10 loading, 11 success, 13 error, 14 no network
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String,String> map = new HashMap<>();
        map.put("id",newsId);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/union/unionNewsInfo", map, UnionNewsResponse.UnionNews.class, new JsonHttpRepSuccessListener<UnionNewsResponse.UnionNews>() {
            @Override
            public void onRequestSuccess(UnionNewsResponse.UnionNews obj, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                Utils.showImage(UnionNewsDetailsActivity.this,obj.cover,R.drawable.no_banner,ivCover);
                tvTitle.setText(obj.title);
                // created_at arrives as a count of seconds in string form and is scaled by 1000
                // before formatting, so "5" becomes 5000; a non-numeric value makes Long.parseLong
                // throw inside the callback.
                tvTime.setText(Utils.initTime(Long.parseLong(obj.created_at) * 1000,"yyyy-MM-dd HH:mm:ss"));
                tvContent.setText(obj.content);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    private void showConfirmDialog() {
        // The dialog and its listener are built on first use and reused on later taps.
        if(confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this,"提示","确定要删除此动态吗？","取消","确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // Only an isCancel value of false sends the delete; a true value leaves the
                    // item untouched.
                    if(!isCancel)
                        saveUnionNews();
                }
            });
        }
        confirmDialog.show();
    }

    // marks the news item as deleted (status 2)
    private void saveUnionNews() {
        Map<String,String> map = new HashMap<>();
        map.put("id",newsId);
        map.put("union_id",unionId);
        map.put("status","2");
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/union/updateUnionNews", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                // RESULT_OK tells the list screen, which launched this one with request code 0, to
                // reload from page 1; on failure a toast shows and the screen stays open.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(UnionNewsDetailsActivity.this,describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(UnionNewsDetailsActivity.this,"网络开小差啦"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_view_title_menu:
                showConfirmDialog();
                break;
        }
    }
}
