/*
 * Shows the message history with one other user and sends new text messages to that user. initView
 * takes the peer's id and name either from the query parameters param1 and param2 of the Intent's
 * data Uri or from the extras "rid" and "rName", then sets up the list, adapter and load-state
 * layout. getChatRecord posts the token and receive_id, replaces the whole list with the parsed
 * "data" array and scrolls to the last row. sendMsg posts the trimmed input and, on success,
 * clears the field and calls getChatRecord again, so the new message appears by reloading the full
 * history rather than by appending it. A static instance field refers to the live screen between
 * onCreate and onDestroy.
 */
package com.obdetor.ylplatform.friend;

import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterChat;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.MsgListResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ContainsEmojiEditText;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity {

    /**
     * rid is sent as receive_id in both requests; rName is the title and is also sent as
     * receive_user_name with each message.
     */
    private String rName, rid;
    private XListView xListView;
    private ContainsEmojiEditText etContent;
    private List<MsgListResponse> list;
    private AdapterChat adapterChat;
    private LoadDataLayout loadDataLayout;
    /**
     * Set to this in onCreate and cleared in onDestroy; if two chat screens exist, it refers to
     * the one created last until any of them is destroyed.
     */
    public static ChatActivity instance;
    /**
     * True until the first successful load, so the full-screen loading state appears only while
     * the history is first fetched; refreshes after sending update the list without it.
     */
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_chat);
        initView();
        // Loading has to come after initView, because getChatRecord uses rid and loadDataLayout,
        // which are set there.
        getChatRecord();
    }

    public void initView() {
        Uri data = getIntent().getData();
        // A data Uri takes priority over extras: param1 is read as the peer id and param2 as the
        // name.
        if (data != null) {
            rid = data.getQueryParameter("param1");
            rName = data.getQueryParameter("param2");
        } else {
            rid = getIntent().getStringExtra("rid");
            rName = getIntent().getStringExtra("rName");
        }
        setTitles(rName);
        xListView = (XListView) findViewById(R.id.lv_chat_list_item);
        xListView.setTempView(false);
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        list = new ArrayList<>();
        adapterChat = new AdapterChat(this, list);
        xListView.setAdapter(adapterChat);
        etContent = (ContainsEmojiEditText) findViewById(R.id.et_chat_content);
        findViewById(R.id.btn_chat_send).setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // The reload action on the error and no-network views repeats the same fetch.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getChatRecord();
            }
        });
    }

    /**
     *  获取聊天记录
     */
    public void getChatRecord() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("token", preferences.getToken());
        params.put("receive_id", rid);

        AsynHttpRequest.httpPost(false, this, "https://www.platform-host.example/mapi/index.php?act=friend&act_2=friend_message_list", params,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String json, String describe) {
                        try {
                            // Cleared before parsing, so even when parsing then fails, later
                            // fetches skip the loading state.
                            showLoadDataLayout = false;
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // The reply must be a JSON object with a "data" array; any parse error
                            // goes to the catch below, which switches the layout from success to
                            // the error state.
                            JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
                            int length = jsonArray.length();
                            Utils.onLoad(false, 0, xListView);
                            // The list is cleared only once a reply has arrived, so a failed
                            // request leaves the messages already shown; each successful fetch
                            // replaces the whole list.
                            list.clear();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each array element is turned back into text and then parsed by
                                // Gson into a MsgListResponse.
                                String string = jsonObject.toString().trim();
                                MsgListResponse data = new Gson()
                                        .fromJson(string, MsgListResponse.class);
                                list.add(data);
                            }
                            adapterChat.notifyDataSetChanged();
                            scrollMyListViewToBottom();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.onLoad(false, 0, xListView);
                        // A reply the server marks as failed shows the error state with its reload
                        // action.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.onLoad(false, 0, xListView);
                        // Every transport-level failure shows the no-network state, whatever
                        // isNoNet or the HTTP status code say.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    private void scrollMyListViewToBottom() {
        // Posted so the selection runs after the list has taken in the new rows; with 12 messages
        // it selects position 11, and with none it selects -1.
        xListView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                xListView.setSelection(adapterChat.getCount() - 1);
            }
        });
    }

    /**
     *  发送消息
     */
    protected void sendMsg() {
        String inputStr = etContent.getText().toString().trim();
        // Empty or whitespace-only input stops here, before any request.
        if (Utils.isEmpty(inputStr)) {
            Utils.showToast(this, "请输入内容");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", preferences.getToken());
        params.put("receive_id", rid);
        params.put("receive_user_name", rName);
        params.put("content", inputStr);
        // The type is always sent as "1" from this screen.
        params.put("type", "1");

        AsynHttpRequest.httpPost(false, this, "https://www.platform-host.example/mapi/index.php?act=user_message&act_2=index", params,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String json, String describe) {
                        try {
                            // The field is cleared only after a successful send, so on failure the
                            // text stays for another try.
                            etContent.setText("");
                            // Reloads the whole history so that the sent message appears in the
                            // list.
                            getChatRecord();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.showToast(
                                ChatActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(
                                ChatActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the destroyed screen is not reachable through it.
        instance = null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_chat_send:
                sendMsg();
                break;
        }
    }
}
