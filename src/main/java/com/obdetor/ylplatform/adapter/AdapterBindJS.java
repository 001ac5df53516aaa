/*
 * Lists lecturer entries with head image, consult name and years of service, and gives each row a
 * bind button and a chat button. Bind first shows a confirm dialog warning that the choice cannot
 * be changed. Only a confirmed dialog posts the lecturer's phone together with the union id from
 * BindJSActivity.instance to the bandUnionTeacher endpoint, and success finishes the host
 * activity. Chat logs in to Tencent IM when no user is logged in, then opens ChatActivity titled
 * with the consult name. Because the union id comes from a static instance, BindJSActivity must
 * exist before any bind is confirmed.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.msg.ChatActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.JSResponse;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.union.BindJSActivity;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.RoundImageView;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterBindJS extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private final List<JSResponse.HN> list;

    public AdapterBindJS(Context context, List<JSResponse.HN> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public JSResponse.HN getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_bind_js,null);
            holder = new ViewHolder();
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_hn_head);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_hn_name);
            holder.tvYear = convertView.findViewById(R.id.iv_adapter_hn_year);
            holder.btnBind = convertView.findViewById(R.id.btn_adapter_hn_bind);
            holder.btnChat = convertView.findViewById(R.id.btn_adapter_hn_chat);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSResponse.HN data = this.getItem(position);
        // Loads the head image, with default_head as the fallback.
        Utils.showImage(context,data.head_img,R.drawable.default_head,holder.ivHead);
        holder.tvName.setText(data.consult_name);
        // An empty join value or the literal "false" shows 0 years; for example, join "5" becomes
        // "从业时间：5年".
        holder.tvYear.setText("从业时间："+(Utils.isEmpty(data.join) || "false".equals(data.join) ? 0 : data.join)+"年");
        // Listeners are created again on every bind, so a recycled row always binds and chats with
        // its current entry.
        holder.btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binding always goes through the confirmation dialog rather than posting at once.
                showConfirmDialog(data.consult_tel);
            }
        });
        holder.btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A login is attempted only when no IM user is logged in; otherwise the chat opens
                // directly.
                if(!TUILogin.isUserLogined()) {
                    // Credentials come from MyPreferences. goChat runs only from onSuccess, so a
                    // failed login opens no chat.
                    String signature = MyPreferences.getInstance(context).getUserSig();
                    // Tencent IM SDKAppID
                    TUILogin.login(context, 0, MyPreferences.getInstance(context).getUserId(), signature, new TUICallback() {
                        @Override
                        public void onSuccess() {
                            Utils.loge("login success");
                            goChat(data);
                        }

                        @Override
                        public void onError(final int errorCode, final String errorMessage) {
                            Utils.loge("login failed, errorCode: " + errorCode + " msg:" + errorMessage);
                            // The toast is a fixed retry message; the SDK's error code and text go
                            // only to the log.
                            Utils.showToast(context, "登录失败，请稍后重试");
                        }
                    });
                }else{
                    goChat(data);
                }
            }
        });
        return convertView;
    }

    /**
     * Builds the ChatActivity extras: the entry id as "chatId", the consult name as "chatName",
     * chat type 1 and gifts hidden.
     */
    private void goChat(JSResponse.HN data){
        Bundle bundle = new Bundle();
        bundle.putString("chatId",data.id);
        bundle.putString("chatName",data.consult_name);
        bundle.putInt("chatType", 1);
        bundle.putBoolean("showGift",false);
        context.startActivity(new Intent(context, ChatActivity.class).putExtras(bundle));
    }

    /**
     * ConfirmDialog reports its outcome through onCancelDone; bind is called only when isCancel is
     * false, so a cancelled dialog sends nothing.
     */
    private void showConfirmDialog(String phoneStr){
        ConfirmDialog dialog = new ConfirmDialog(context, "提示", "一旦绑定讲师，将不可更换", "取消", "确定");
        dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isCancel) {
                if(!isCancel){
                    bind(phoneStr);
                }
            }
        });
        dialog.show();
    }

    /**
     * Posts the lecturer's phone as teacher_tel together with the union id.
     */
    private void bind(String phoneStr){
        Map<String, Object> params = new HashMap<>();
        params.put("teacher_tel", phoneStr);
        // The union id is read from the static BindJSActivity.instance, so that field must already
        // be set when the user confirms.
        params.put("union_id", BindJSActivity.instance.unionId);
        // On success the context is cast to BaseActivity and finished. A server failure shows the
        // server's message, and a network failure shows a fixed toast.
        AsynHttpRequest.httpPostMAP(context,"https://platform.example/api/union/bandUnionTeacher", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(context,"绑定讲师成功");
                ((BaseActivity)context).finish();
            }
            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(context,describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context,"网络开小差啦"));
    }

    /**
     * Returns name unless Utils.isEmpty rejects it, otherwise the phone; the nic argument is not
     * consulted.
     */
    private String getNameShow(String name,String nic,String ph){
        return !Utils.isEmpty(name) ? name : ph;
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvName;
        TextView tvYear;
        Button btnBind;
        Button btnChat;
    }
}
