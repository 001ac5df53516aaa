/*
 * Shows the message tab. It sets up a title bar with a join-group menu, embeds a
 * TUIConversationFragment list, and shows the newest system message in a notice row that opens
 * MsgActivity. Every server call goes through AsynHttpRequest.httpPostMAP, and its callbacks write
 * straight into the views or start the next activity. Tapping a group conversation opens
 * ChatGroupActivity at once. Tapping a one-to-one conversation first fetches the partner's details
 * and then the current user's info before ChatActivity opens.
 */
package com.obdetor.ylplatform.msg;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.me.MsgActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.LoveDetailsResponse;
import com.obdetor.ylplatform.response.MsgResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.page.TUIConversationFragment;

import java.util.HashMap;
import java.util.Map;

public class MsgFragment extends BaseFragment {

    /**
     * Created and added only on the first initMsgFragment call and reused after that, so the null
     * check keeps a second list from being added to R.id.layout_msg.
     */
    private TUIConversationFragment msgFragment;

    private TextView tvTime, tvContent;
    /**
     * Built lazily on the first showRoleDialog call and shown again on later calls, so its
     * listener is attached only once.
     */
    private ConfirmDialog confirmDialogRole;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_fragment, container, false);
        initViews(view);
        // Runs after initViews because the response callback writes into tvTime and tvContent,
        // which must already be looked up.
        getSysMsg();
        return view;
    }

    private void initViews(View view) {
        setTitles(view, "消息");
        setRightMenu(view, "加群");
        hideBackIcon(view);

        initMsgFragment();

        tvTime = view.findViewById(R.id.tv_msg_time);
        tvContent = view.findViewById(R.id.tv_msg_content);

        // The notice row only previews one message, so tapping it opens the full message list.
        view.findViewById(R.id.layout_msg_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, MsgActivity.class));
            }
        });
    }

    /**
     * Asks for page 1 only and shows just the first entry of that page in the notice row.
     */
    private void getSysMsg() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/message", map, MsgResponse.class, new JsonHttpRepSuccessListener<MsgResponse>() {
            @Override
            public void onRequestSuccess(MsgResponse obj, String describe) {
                if (obj.data != null && obj.data.size() > 0) {
                    MsgResponse.Msg msg = obj.data.get(0);
                    // createtime is multiplied into milliseconds with a long literal, so the
                    // product is computed as a long; for example 1700000000 becomes 1700000000000
                    // before formatting as month-day.
                    tvTime.setText(Utils.initTime(msg.createtime * 1000L, "MM-dd"));
                    // The message body is HTML, so it is rendered through Html.fromHtml rather
                    // than shown as raw tags.
                    tvContent.setText(Html.fromHtml(msg.content));
                } else {
                    // A null or empty list clears the time and shows the no-messages placeholder
                    // instead of keeping stale text.
                    tvTime.setText("");
                    tvContent.setText("暂无消息");
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // Reached for server codes other than 200, 1 and 300, and shows the server's own
                // message.
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(activity, "网络开小差啦");
        });
    }

    /**
     * Decides what the join-group menu does, based on the current user's roles, admin flag, union
     * binding and data completion. A user with roles 17 may create a group once union_id is set.
     * An admin may add group users directly. Other users need roles 4, 5 or 18 and a bound union.
     * Users with roles 4 must also have data_completion other than 0.
     */
    private void getUserInfo() {
        HashMap<String, String> map = new HashMap<>();

        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/userInfoo", map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                if (obj.roles == 17) {
                    // An empty union_id and the value "0" both count as not bound.
                    if (Utils.isEmpty(obj.union_id) || obj.union_id.equals("0"))
                        Utils.showToast(activity, "请先绑定婚恋联盟");
                    else
                        startActivity(new Intent(activity, CreateGroupActivity.class));
                } else {
                    // Admins skip the role and union checks entirely.
                    if (obj.is_admin) {
                        startActivity(new Intent(activity, AddGroupUserActivity.class));
                    } else {
                        if (obj.roles != 4 && obj.roles != 18 && obj.roles != 5) {
                            showRoleDialog();
                        } else if (Utils.isEmpty(obj.union_id) || obj.union_id.equals("0"))
                            Utils.showToast(activity, "请先绑定婚恋联盟");
                        else {
                            // Only roles 4 is checked for data completion; for example, roles 5
                            // with union_id "12" and data_completion 0 still opens
                            // AddGroupUserActivity.
                            if (obj.data_completion == 0 && obj.roles == 4)
                                Utils.showToast(activity, "请完善单身会员资料才能进入婚恋联盟");
                            else
                                startActivity(new Intent(activity, AddGroupUserActivity.class));
                        }
                    }
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(activity, "网络开小差啦");
        });
    }

    private void showRoleDialog() {
        if (confirmDialogRole == null) {
            confirmDialogRole = new ConfirmDialog(activity, "提示", "仅会员可使用此功能\n请前往“我的”切换", "我已知晓", "去切换");
            confirmDialogRole.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                        @Override
                        public void onCancelDone(boolean isCancel) {
                            // Only when the listener reports isCancel as false does it restart
                            // MainActivity with isMe set, in a new task, and then call
                            // App.getInstance().exit().
                            if (!isCancel) {
                                startActivity(new Intent(activity, MainActivity.class)
                                        .putExtra("isMe", true)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                App.getInstance().exit();
                            }
                        }
                    });
        }
        confirmDialogRole.show();
    }

    /**
     * In one transaction it hides the list and then shows it again, so the list always ends
     * visible after commit, whether it was just added or already existed.
     */
    private void initMsgFragment() {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (msgFragment == null) {
            msgFragment = new TUIConversationFragment();
            msgFragment.setOnRightClickListener(new TUIConversationFragment.OnRightListener() {
                @Override
                public void onRightClick(ConversationInfo conversationInfo) {
                    // Group chats open right away with chatType 2 and gifts turned off, with no
                    // extra request.
                    if (conversationInfo.isGroup()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("chatId", conversationInfo.getId());
                        bundle.putString("chatName", conversationInfo.getTitle());
                        // A draft is optional, so draftText and draftTime are only put in the
                        // bundle when one exists.
                        if (conversationInfo.getDraft() != null) {
                            bundle.putString("draftText", conversationInfo.getDraft().getDraftText());
                            bundle.putLong("draftTime", conversationInfo.getDraft().getDraftTime());
                        }
                        bundle.putBoolean("isTopChat", conversationInfo.isTop());
                        bundle.putString("faceUrl", conversationInfo.getIconPath());
                        bundle.putInt("chatType", 2);
                        bundle.putBoolean("showGift", false);
                        startActivity(new Intent(activity, ChatGroupActivity.class).putExtras(bundle));
                    } else {
                        // One-to-one chats need server data before the chat screen can decide on
                        // gifts.
                        getLoveDetails(conversationInfo);
                    }
                }
            });
            transaction.add(R.id.layout_msg, msgFragment);
        }

        hideFragment(transaction);
        transaction.show(msgFragment);
        transaction.commit();
    }


    /**
     * 隐藏所有Fragment
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (msgFragment != null) {
            transaction.hide(msgFragment);
        }
    }

    /**
     * Second step of opening a one-to-one chat. obj holds the partner's details from
     * getLoveDetails, and obj2 holds the current user's info. The current user's request sends an
     * empty body, so it is identified only by the headers that httpPostMAP adds.
     */
    private void getUserInfo2(ConversationInfo conversationInfo, LoveDetailsResponse obj){
        HashMap<String, String> map = new HashMap<>();

        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/userInfoo", map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj2, String describe) {
                Bundle bundle = new Bundle();
                bundle.putString("chatId", conversationInfo.getId());
                bundle.putString("chatName", conversationInfo.getTitle());
                if (conversationInfo.getDraft() != null) {
                    bundle.putString("draftText", conversationInfo.getDraft().getDraftText());
                    bundle.putLong("draftTime", conversationInfo.getDraft().getDraftTime());
                }
                bundle.putBoolean("isTopChat", conversationInfo.isTop());
                bundle.putString("faceUrl", conversationInfo.getIconPath());
                bundle.putInt("chatType", 1);
                // Gifts show only when both sides have roles 4; for example, partner 4 and self 5
                // gives false.
                bundle.putBoolean("showGift", obj.roles == 4 && obj2.roles == 4);
                startActivity(new Intent(activity, ChatActivity.class).putExtras(bundle));
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(activity, "网络开小差啦");
        });
    }

    /**
     * The conversation id is sent as user_id, so it must be the partner's user id. On success the
     * flow moves on to getUserInfo2. On failure only a toast is shown and no chat opens.
     */
    private void getLoveDetails(ConversationInfo conversationInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", conversationInfo.getId());

        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/love/loveUserInfo", map, LoveDetailsResponse.class, new JsonHttpRepSuccessListener<LoveDetailsResponse>() {
            @Override
            public void onRequestSuccess(LoveDetailsResponse obj, String describe) {
                getUserInfo2(conversationInfo, obj);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(activity, "网络开小差啦");
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; only the title menu view starts the
        // join-group checks.
        super.onClick(v);

        if (v.getId() == R.id.tv_view_title_menu) {
            getUserInfo();
        }
    }
}
