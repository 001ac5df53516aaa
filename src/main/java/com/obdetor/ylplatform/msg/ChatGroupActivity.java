/*
 * Opens a group conversation in the chat screen and adds an editor for the group's joining price.
 * When the chat starts, initChat attaches a group chat fragment with its own presenter and sets
 * the gift icon from an intent extra. It also fires a user-info request, and the reply decides
 * whether the price button appears. Tapping that button opens an input dialog, and confirming it
 * posts the typed price together with the group's id.
 */
package com.obdetor.ylplatform.msg;

import android.os.Bundle;
import android.view.View;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.SelectEditNDialog;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIBaseChatActivity;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIGroupChatFragment;
import com.tencent.qcloud.tuikit.tuichat.presenter.GroupChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

import java.util.HashMap;
import java.util.Map;

public class ChatGroupActivity extends TUIBaseChatActivity {

    @Override
    public void initChat(ChatInfo chatInfo) {
        String TAG = TUIC2CChatActivity.class.getSimpleName();
        TUIChatLog.i(TAG, "inti chat " + chatInfo);
        // Only group chat types continue; any other type logs, toasts and returns before a
        // fragment is attached, so the chat area stays empty.
        if (!TUIChatUtils.isGroupChat(chatInfo.getType())) {
            TUIChatLog.e(TAG, "init group chat failed , chatInfo = " + chatInfo);
            ToastUtil.toastShortMessage("init group chat failed.");
            return;
        }
        // The cast relies on the type check above having passed; the fragment reads this object
        // back from its "chatInfo" argument.
        GroupInfo groupInfo = (GroupInfo) chatInfo;
        TUIGroupChatFragment chatFragment = new TUIGroupChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("chatInfo", groupInfo);
        chatFragment.setArguments(bundle);

        GroupChatPresenter presenter = new GroupChatPresenter();
        presenter.initListener();
        chatFragment.setPresenter(presenter);
        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.empty_view, chatFragment)
                .commitAllowingStateLoss();

        // The gift icon stays hidden when the launching intent has no "showGift" extra;
        // CreateGroupActivity.goChat passes false.
        boolean showGift = getIntent().getBooleanExtra("showGift", false);
        ivGift.setVisibility(showGift ? View.VISIBLE : View.GONE);

        // The request is asynchronous, so ivPrice keeps its earlier visibility until the reply
        // arrives.
        getUserInfo();
        ivPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(groupInfo.getId());
            }
        });
    }

    private void getUserInfo() {
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", new HashMap<>(), UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                // The price button is shown only when roles equals 17; every other value hides it.
                ivPrice.setVisibility(obj.roles == 17 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ChatGroupActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(ChatGroupActivity.this, "网络开小差啦");
        });
    }

    private void showEditDialog(String gid) {
        SelectEditNDialog selectEditDialog = new SelectEditNDialog(ChatGroupActivity.this, "加群价格", "");
        selectEditDialog.setOnAddListener(new SelectEditNDialog.OnAddListener() {
            @Override
            public void onAddDone(String value) {
                submitPrice(selectEditDialog, value, gid);
            }
        });
        selectEditDialog.show();
    }

    /**
     * The price is posted as the raw dialog text, without parsing. The dialog is dismissed only on
     * success, so after a failure it stays open with the typed value for another try.
     */
    private void submitPrice(SelectEditNDialog mSelectEditDialog, String value, String gid) {
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", gid);
        map.put("price", value);
        AsynHttpRequest.httpPostMAP(ChatGroupActivity.this, "https://platform.example/api/group/modifyPrice", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(ChatGroupActivity.this, "修改成功");
                mSelectEditDialog.dismiss();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ChatGroupActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(ChatGroupActivity.this, "网络开小差啦");
        });
    }
}
