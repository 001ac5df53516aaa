/*
 * Builds a message screen from two POSTs to the same message-list endpoint that differ only in the
 * "type" parameter. The type 0 reply fills the header row from its first entry, and after it
 * parses, the type 1 reply replaces the rows of the list below. onResume starts this chain each
 * time the screen becomes visible, while pull-to-refresh re-runs only the list request. The
 * showLoadDataLayout flag decides whether LoadDataLayout shows its loading state, and the code
 * only ever turns it off. Tapping the header opens SystemMsgActivity, and tapping a row opens
 * ChatActivity for the other user of that message.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterSystemMsg;
import com.obdetor.ylplatform.friend.ChatActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.MsgListResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView xListView;
    private AdapterSystemMsg adapterMsg;
    private List<MsgListResponse> list;
    private LoadDataLayout loadDataLayout;
    /**
     * While true, each request first puts loadDataLayout into LOADING; nothing in this class sets
     * it back to true once it is cleared.
     */
    private boolean showLoadDataLayout=true;
    private TextView tvTime,tvContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // list is created in initView during onCreate, so it is already non-null and empty on the
        // first resume. The flag is therefore cleared before the first load too, and LOADING is
        // not shown for it.
        if (list!=null) {
            if (list.size()==0) {
                showLoadDataLayout=false;
            }
        }
        // Reloads both the header and the list on every resume, so returning from a chat or the
        // system message screen shows fresh data.
        getSysMsgListData();
    }

    private void initView() {
        setTitles("消息");

        xListView = (XListView) findViewById(R.id.lv_msg_list);
        xListView.setTempView(false);
        list = new ArrayList<>();
        // The header is inflated without a parent and added through addHeaderView before
        // setAdapter. It has its own click listener, separate from the row click handler.
        View headView = getLayoutInflater().inflate(R.layout.view_msg_head, null);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MsgActivity.this, SystemMsgActivity.class));
            }
        });
        tvTime = (TextView) headView.findViewById(R.id.tv_view_msg_head_time);
        tvContent = (TextView) headView.findViewById(R.id.tv_view_msg_head_content);

        adapterMsg = new AdapterSystemMsg(this, list);
        xListView.addHeaderView(headView);
        xListView.setAdapter(adapterMsg);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled; onLoadMore is empty, so the list always holds exactly
        // one reply.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);


        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getSysMsgListData();
            }
        });

    }

    /**
     * Header request. Only index 0 of "data" is read, and an empty array leaves the header text
     * unchanged while still starting the list request. If parsing throws, the exception is printed
     * and getMsgListData is not called.
     */
    public void getSysMsgListData(){
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", preferences.getToken());
        params.put("type","0");
        AsynHttpRequest.httpPost(false, this, "https://www.platform.example/mapi/index.php?act=user_message&act_2=message_list", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String result, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    JSONObject jsonObj = new JSONObject(result);
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    if (jsonArray.length()>0) {
                        JSONObject obj = jsonArray.getJSONObject(0);
                        Gson gson = new Gson();
                        MsgListResponse response=gson.fromJson(obj.toString().trim(), MsgListResponse.class);
                        tvContent.setText(response.message);
                        tvTime.setText(response.create_time);
                    }
                    // The list request starts only after the header reply has been handled, so on
                    // this path the two requests run one after the other.
                    getMsgListData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    /**
     * List request. A failed request sets ERROR, and a missing connection sets NO_NETWORK.
     */
    public void getMsgListData() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", preferences.getToken());
        params.put("type","1");
        AsynHttpRequest.httpPost(false, this, "https://www.platform.example/mapi/index.php?act=user_message&act_2=message_list", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String result, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    JSONObject jsonObj = new JSONObject(result);
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    int length = jsonArray.length();
                    Utils.onLoad(false, 0, xListView);
                    // Each successful reply clears the list before refilling it, because onResume
                    // calls this on every return to the screen; without the clear, the rows would
                    // repeat.
                    list.clear();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        Gson gson = new Gson();
                        MsgListResponse response=gson.fromJson(obj.toString().trim(), MsgListResponse.class);
                        list.add(response);
                    }
                    adapterMsg.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.onLoad(false, 0, xListView);
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.onLoad(false, 0, xListView);
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing the flag keeps a pull-to-refresh from switching loadDataLayout to LOADING over
        // the list.
        showLoadDataLayout=false;
        getMsgListData();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses getItemAtPosition rather than list.get(position) because the positions count the
        // header row added above the adapter's rows.
        MsgListResponse item= (MsgListResponse) parent.getItemAtPosition(position);
        // Picks the chat partner: if the sender id is present and is not the signed-in user, the
        // chat is with the sender. Otherwise, for example when the signed-in user sent the
        // message, the chat is with the receiver. The message id goes out as "id" either way.
        if (!Utils.isEmpty(item.send_user_id)&&!item.send_user_id.equals(preferences.getUserId())) {
            startActivity(new Intent(MsgActivity.this, ChatActivity.class).putExtra("id", item.id)
                    .putExtra("rid",item.send_user_id)
                    .putExtra("rName", item.send_user_name));
        }else{
            startActivity(new Intent(MsgActivity.this, ChatActivity.class).putExtra("id", item.id)
                    .putExtra("rid",item.receive_user_id)
                    .putExtra("rName", item.receive_user_name));
        }

    }
}
