/*
 * Lists course gift packs in one of two modes chosen by the "showCreate" extra: the user's own
 * packs, which can be edited and added to, or the public packs, which open a details screen.
 * getMyGift posts the list request and moves the LoadDataLayout through loading, success, error or
 * no-network states. It runs on start, on a retry from the empty view or the reload listener, and
 * after a new pack is created. A share click from the adapter opens a dialog whose choice is kept
 * in isTimeLine before shareWeb builds a web page message and sends it through the WeChat SDK.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterCourseGet;
import com.obdetor.ylplatform.me.CreateGiftActivity;
import com.obdetor.ylplatform.me.GiftEditActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CourseResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.SelectShareWechatDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseGiftActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private AdapterCourseGet adapter;
    private TextView tvEmpty;
    private boolean showCreate;
    private LoadDataLayout loadDataLayout;
    /**
     * While true, each call to getMyGift first switches the layout to its loading state.
     */
    private boolean showLoadDataLayout = true;
    private IWXAPI api;
    private List<CourseResponse.Course> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_gift);
        initView();
        getMyGift();
    }

    private void initView() {

        setTitles("热门礼包");

        // The handle created here is kept in api and used by shareWeb to send each share request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        Intent intent = getIntent();
        // Defaults to false, which gives the public mode: no user filter in the request, no create
        // button, and rows open the details screen.
        showCreate = intent.getBooleanExtra("showCreate", false);

        listView = findViewById(R.id.lv_gift_list);

        list = new ArrayList<>();

        adapter = new AdapterCourseGet(this, list);
        // 1: own gifts (editable), 2: public gifts
        adapter.setType(showCreate ? 1 : 2);
        adapter.setOnShareClickListener(new AdapterCourseGet.OnShareClickListener() {
            @Override
            public void onShareClick(final String courseId, final String userId, final String title) {

                showShareWechatDialog(courseId, userId, title);

            }
        });

        listView.setDivider(new ColorDrawable(0xfff4f5f7));
        listView.setDividerHeight(Utils.dp2px(this, 5));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMyGift();
            }
        });

        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMyGift();
            }
        });

        Button submit = findViewById(R.id.btn_gift_submit);
        // The activity itself handles this click in onClick below; the button is shown only in
        // own-packs mode.
        submit.setOnClickListener(this);
        submit.setVisibility(showCreate ? View.VISIBLE : View.GONE);

    }

    /**
     * Written by the share dialog's callback just before shareWeb reads it: true sends to the
     * timeline scene, false to a single chat.
     */
    private boolean isTimeLine;

    private void showShareWechatDialog(final String courseId, final String userId, final String title) {

        SelectShareWechatDialog dialog = new SelectShareWechatDialog(this, false);

        dialog.setOnSelectTypesListener(new SelectShareWechatDialog.OnSelectTypesListener() {
            @Override
            public void onSelectDone(boolean select) {
                isTimeLine = select;
                // The ids and title are the values the adapter passed for the clicked row, carried
                // through the final parameters.
                shareWeb(courseId, userId, title);
            }
        });

        dialog.show();

    }

    private void shareWeb(final String courseId, final String userId, final String title) {

        // 分享的链接
        String url = "https://app.example/#/pages/index/gift_details?id=" + courseId + "&userId=" + userId + "&uuid=" + preferences.getUserId();

        //初始化一个WXWebpageObject,填写url
        WXWebpageObject webpage = new WXWebpageObject();
        // The link carries the pack id, its owner id and the current user's id from preferences.
        webpage.webpageUrl = url;
        //配置WXMediaMessage对象，用于封装标题，描述，略缩图等数据
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "密娱图";
        msg.description = "这个礼包里面有很多值得学习的课程，还让我更加充实和进步。我希望大家也能够像我一样受益于这个礼包，一起共同成长和进步。";
        // The thumbnail is the bundled share icon converted to bytes by Utils.bmpToByteArray.
        msg.thumbData = Utils.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.icon_share), true);
        //创建SendMessageToWX.Req对象，用于封装需要转发的信息
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current time in milliseconds gives each request its own identifier:
        // "webpage" followed by the millisecond count.
        req.transaction = buildTransaction("webpage");//用于唯一标识一个请求
        req.message = msg;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        //调用api接口，发送数据到微信
        api.sendReq(req);

    }

    private String buildTransaction(final String type) {
        // A null type yields just the millisecond count as a string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    private void getMyGift() {

        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING); // loading

        Map<String, String> params = new HashMap<>();
        // In own-packs mode the list is limited to packs of the logged-in user; otherwise no user
        // filter is sent.
        if (showCreate)
            params.put("user_id", preferences.getUserId());
        params.put("state", "1");
        params.put("type", "1");

        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Course/courseList", params, CourseResponse.class, new JsonHttpRepSuccessListener<CourseResponse>() {

            @Override
            public void onRequestSuccess(CourseResponse obj, String describe) {

                loadDataLayout.setStatus(LoadDataLayout.SUCCESS); // success

                // Clearing and refilling keeps the same list the adapter was given, so
                // notifyDataSetChanged draws the new rows.
                list.clear();
                list.addAll(obj.data);
                adapter.notifyDataSetChanged();

                listView.setEmptyView(tvEmpty);

            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR); // error
                // The server's describe text is shown as the error message in the load layout.
                loadDataLayout.setErrorText(describe);
            }

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK)); // no network
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        CourseResponse.Course course = (CourseResponse.Course) adapterView.getItemAtPosition(i);


        // Own packs open the editor and public packs the details screen, each given the course id
        // of the tapped row.
        if (showCreate) {
            startActivity(new Intent(this, GiftEditActivity.class)
                    .putExtra("id", course.id));
        } else {
            startActivity(new Intent(this, CourseGiftDetailsActivity.class).putExtra("id", course.id));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches the create screen started from onClick, so a successful create
        // reloads the list.
        if(requestCode == 0 && resultCode == RESULT_OK){
            getMyGift();
        }

    }

    @Override
    public void onClick(View v) {
        // Passes the click to BaseActivity first; only the create button is handled here.
        super.onClick(v);

        if (v.getId() == R.id.btn_gift_submit) {
            startActivityForResult(new Intent(this, CreateGiftActivity.class), 0);
        }

    }
}
