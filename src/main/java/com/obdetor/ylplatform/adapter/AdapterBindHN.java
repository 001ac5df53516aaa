/*
 * Lists matchmaker entries with avatar, display name and years of service, and gives each row a
 * bind button and a chat button. Bind posts the entry's mobile number with type "1" to the
 * bindMatchmaker endpoint. On success it shows a toast and finishes the host activity; a server
 * failure shows the server's message and a network failure shows a fixed toast. Chat first makes
 * sure a Tencent IM user is logged in, logging in with the stored user id and signature if needed.
 * It then opens ChatActivity with the entry's id, display name, chat type 1 and gifts hidden. The
 * display name falls back from username to nickname to mobile, both in the row and in the chat
 * title.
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
import com.obdetor.ylplatform.response.HNResponse;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterBindHN extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private final List<HNResponse.HN> list;

    public AdapterBindHN(Context context, List<HNResponse.HN> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HNResponse.HN getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_bind_hn,null);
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
        HNResponse.HN data = this.getItem(position);
        // Shows the avatar, with default_head as the fallback image.
        Utils.showImage(context,data.avatar,R.drawable.default_head,holder.ivHead);
        holder.tvName.setText(getNameShow(data.username,data.nickname,data.mobile));
        // An empty join value or the literal "false" shows 0, so join "3" becomes "从业时间：3年" and
        // join "false" becomes "从业时间：0年".
        holder.tvYear.setText("从业时间："+(Utils.isEmpty(data.join) || "false".equals(data.join) ? 0 : data.join)+"年");
        // Listeners are created again on every bind, so a recycled row always acts on the entry at
        // its current position.
        holder.btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind(data.mobile);
            }
        });
        holder.btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A login is attempted only when no IM user is logged in; otherwise the chat opens
                // at once.
                if(!TUILogin.isUserLogined()) {
                    // The user id and signature stored in MyPreferences are the login credentials.
                    // goChat runs only from onSuccess, so after a failed login the user sees the
                    // SDK's error message in a toast and no chat opens.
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
                            Utils.showToast(context,"登录失败："+errorMessage);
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
     * Packs the extras that ChatActivity reads: "chatId" from the entry id, "chatName" built with
     * the same fallback as the row title, "chatType" 1 and "showGift" false. It then starts the
     * activity from the adapter's context.
     */
    private void goChat(HNResponse.HN data){
        Bundle bundle = new Bundle();
        bundle.putString("chatId",data.id);
        bundle.putString("chatName",getNameShow(data.username,data.nickname,data.mobile));
        bundle.putInt("chatType", 1);
        bundle.putBoolean("showGift",false);
        context.startActivity(new Intent(context, ChatActivity.class).putExtras(bundle));
    }

    /**
     * Sends the mobile number with type "1". The success path casts the context to BaseActivity
     * and finishes it, so the adapter must be hosted by one. The final lambda handles failures
     * below the response level with a fixed network message.
     */
    private void bind(String phoneStr){
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phoneStr);
        params.put("type", "1");
        AsynHttpRequest.httpPostMAP(context,"https://platform.example/api/love/bindMatchmaker", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(context,"绑定红娘成功");
                ((BaseActivity)context).finish();
            }
            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(context,describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context,"网络开小差啦"));
    }

    /**
     * Returns the first of name and nickname that Utils.isEmpty does not reject, else the phone as
     * given; for example, name "" and nickname "Lily" give "Lily".
     */
    private String getNameShow(String name,String nic,String ph){
        return !Utils.isEmpty(name) ? name : (!Utils.isEmpty(nic) ? nic : ph);
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvName;
        TextView tvYear;
        Button btnBind;
        Button btnChat;
    }
}
