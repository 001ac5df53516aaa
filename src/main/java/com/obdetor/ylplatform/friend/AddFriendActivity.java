/*
 * Shows a user passed in by the launching Intent and sends that user a friend request with an
 * optional message. onCreate registers the screen with App, inflates the layout and calls
 * initView, which reads the UserResponse extra and fills in the name, avatar and message field.
 * Tapping the title-bar menu item goes through onClick: with no stored token the login screen
 * opens instead, otherwise addFriend posts the token, the friend id and the trimmed message. On
 * success the server's description is shown as a toast and the screen closes; on failure only a
 * toast is shown.
 */
package com.obdetor.ylplatform.friend;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.LoginActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.UserResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;
import com.obdetor.ylplatform.view.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;

public class AddFriendActivity extends BaseActivity {

    /**
     * Set once in initView from the Intent extra; addFriend reads its id, so it must be filled
     * before the menu can be tapped.
     */
    private UserResponse data;
    private ContainsEmojiEditText etContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_friend);
        initView();
    }

    public void initView() {
        setTitles("添加好友");
        setRightMenu("发送");
        // The launching Intent must carry a UserResponse under the key "data", because the
        // following lines read its fields directly.
        data = (UserResponse) getIntent().getSerializableExtra("data");
        ((TextView) findViewById(R.id.tv_add_friend_name)).setText(data.user_name);
        CircularImage ciHead = (CircularImage) findViewById(R.id.ci_add_friend_head);
        Utils.showImage(this, data.user_image, R.drawable.default_head, ciHead);
        etContent = (ContainsEmojiEditText) findViewById(R.id.et_add_friend_input);
    }

    /**
     *  添加好友
     */
    protected void addFriend() {
        Map<String, String> params = new HashMap<>();
        params.put("token", preferences.getToken());
        params.put("friend_id", data.id);
        // The message is trimmed but not required, so an empty field is sent as an empty string.
        params.put("message", etContent.getText().toString().trim());

        AsynHttpRequest.httpPost(false, this, "https://www.platform-host.example/mapi/index.php?act=friend&act_2=add_friend", params,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String json, String describe) {
                        try {
                            Utils.showToast(AddFriendActivity
                                    .this, describe);
                            // The screen closes only on success, so after a failed request the
                            // typed message stays in place and can be sent again.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.showToast(AddFriendActivity
                                .this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(AddFriendActivity
                                .this, "请求失败或解析数据错误");
                    }
                });
    }

    private void goLogin() {
        // Opens login with request code 0; addFriend is not called from here, so after logging in
        // the user has to tap send again.
        startActivityForResult(new Intent(this, LoginActivity.class), 0);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; this switch only adds the title-bar menu case.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_view_title_menu:
                // Without a stored token no request is made and the login screen opens instead.
                if (Utils.isEmpty(preferences.getToken())) {
                    goLogin();
                    return;
                }
                addFriend();
                break;
        }
    }
}
