/*
 * Shows another user's profile page. The user id arrives as the "uid" intent extra, and one POST
 * with the stored token loads the profile. The success callback fills the header views, sets up
 * the add-friend button and shows the movement fragment. The parsed profile is kept in the public
 * data field and reached through the static instance field, which is how FriendPostFragment reads
 * its rows, so the fragments only have content after a successful load. The radio group swaps two
 * fragments in one container by hiding both and showing the chosen one. The add button opens login
 * when no token is stored, and AddFriendActivity otherwise.
 */
package com.obdetor.ylplatform.friend;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragmentActivity;
import com.obdetor.ylplatform.activity.LoginActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.FriendPageDataResponse;
import com.obdetor.ylplatform.response.UserResponse;
import com.obdetor.ylplatform.tools.StatusBarUtil;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FriendPageActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Assigned in onCreate and set back to null in onDestroy. FriendPostFragment.freshData reaches
     * the loaded profile through it, so it must be set before any fragment is added.
     */
    public static FriendPageActivity instance;

    /**
     * Read from the "uid" extra and sent as the "id" request parameter; NewFragment fills that
     * extra with a row's user_id. It is null when the extra is absent.
     */
    private String uid;
    private RadioButton rbMovement;
    private RadioButton rbPost;
    private CircularImage ciHead;
    private TextView tvName;
    private TextView tvScore;
    private TextView tvPublish;
    private TextView tvJoin;
    private Button btnAdd;

    /**
     * Both fragments are created on first show and then kept. Null means the fragment has not been
     * added to the container yet, and hideFragment relies on that.
     */
    private FriendMovementFragment friendMovementFragment;
    private FriendPostFragment friendPostFragment;
    private LoadDataLayout loadDataLayout;
    /**
     * Null until the first successful load, then replaced on each reload. onClick, addFriend and
     * the fragments all read it, so they depend on a load having succeeded.
     */
    public FriendPageDataResponse data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView and the first request, so fragments created from the request
        // callback can find this activity.
        instance = this;
        App.getInstance().addActivity(this);

        setContentView(R.layout.activity_friend_page);
        initView();
        // Must follow initView, because the request reads uid and switches loadDataLayout.
        getFriendPageData();
    }

    private void initView() {
        setStatusBarHeight();
        StatusBarUtil.setDarkMode(this);

        uid = getIntent().getStringExtra("uid");

        RadioGroup rgFriendPage = (RadioGroup) findViewById(R.id.rg_friend_page);
        rgFriendPage.setOnCheckedChangeListener(this);

        rbMovement = (RadioButton) findViewById(R.id.rb_friend_page_movement);
        rbPost = (RadioButton) findViewById(R.id.rb_friend_page_post);
        ciHead = (CircularImage) findViewById(R.id.ci_friend_page_head);
        tvName = (TextView) findViewById(R.id.tv_friend_page_name);
        tvScore = (TextView) findViewById(R.id.tv_friend_page_score);
        tvPublish = (TextView) findViewById(R.id.tv_friend_page_publish);
        tvJoin = (TextView) findViewById(R.id.tv_friend_page_join);
        btnAdd = (Button) findViewById(R.id.btn_friend_page_add);
        // The activity serves as the click listener through its base class, so clicks reach the
        // onClick override below.
        btnAdd.setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // A retry from the error or no-network state repeats the whole profile request.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int currentStatus) {
                getFriendPageData();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void getFriendPageData() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("id", uid);
        map.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(false, FriendPageActivity.this, "https://api.example/mapi/index.php?act=friend&act_2=index", map,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String json,String describe) {
                        try {
                            // SUCCESS is set before parsing. If anything below throws, the catch
                            // block switches the layout to ERROR instead.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Gson maps only the "data" object of the response. A response without
                            // that object throws JSONException and ends in ERROR.
                            data = new Gson().fromJson(new JSONObject(json).getJSONObject("data").toString(), FriendPageDataResponse.class);
                            Utils.showImage(FriendPageActivity.this, data.user_image, R.drawable.default_head, ciHead);
                            tvName.setText(data.user_name);
                            tvScore.setText("积分：" + data.user_grade);
                            tvPublish.setText(data.user_add_num);
                            tvJoin.setText(data.user_join_num);
                            // On the user's own profile the button is hidden. A null user_id here
                            // throws, and the catch turns that into ERROR.
                            if (data.user_id.equals(preferences.getUserId())) {
                                btnAdd.setVisibility(View.GONE);
                            } else {
                                btnAdd.setVisibility(View.VISIBLE);
                                // Only "0" leaves the button clickable with the add label. Any
                                // other value disables it and shows the already-added label.
                                if (data.is_friend.equals("0")) {
                                    btnAdd.setEnabled(true);
                                    btnAdd.setText("加好友");
                                } else {
                                    btnAdd.setEnabled(false);
                                    btnAdd.setText("已加好友");
                                }
                            }
                            // Runs after every successful load. The first time it adds the
                            // movement fragment; on reloads it asks the existing one to refresh
                            // from the new data.
                            initFriendMovementFragment();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onRequestFail(String data,String describe) {
                        // A response that the request helper reports as failed shows ERROR, while
                        // the transport-error listener below shows NO_NETWORK whatever isNoNet or
                        // the status code say.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    private void initFriendMovementFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (friendMovementFragment == null) {
            friendMovementFragment = new FriendMovementFragment();
            transaction.add(R.id.fl_friend_page_content, friendMovementFragment);
        } else {
            friendMovementFragment.freshData();
        }
        // hideFragment hides both fragments, including the one about to be shown; the show call
        // that follows in the same transaction makes it visible again.
        hideFragment(transaction);
        transaction.show(friendMovementFragment);
        // Runs from a network callback that can arrive after the activity has saved its state, and
        // a plain commit() would throw IllegalStateException in that case.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Reached only from the post tab. A new FriendPostFragment fills itself from instance.data
     * when its view is built, so before a successful load it shows no rows.
     */
    private void initFriendPostFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (friendPostFragment == null) {
            friendPostFragment = new FriendPostFragment();
            transaction.add(R.id.fl_friend_page_content, friendPostFragment);
        } else {
            friendPostFragment.freshData();
        }
        hideFragment(transaction);
        transaction.show(friendPostFragment);
        transaction.commit();
    }

    /**
     * Null fields are skipped, so this works before either fragment exists.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (friendMovementFragment != null) transaction.hide(friendMovementFragment);
        if (friendPostFragment != null) transaction.hide(friendPostFragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Besides switching fragments, this enlarges the checked tab's text to 14sp and shrinks
        // the other tab's text to 12sp.
        switch (checkedId) {
            case R.id.rb_friend_page_movement:
                initFriendMovementFragment();
                rbMovement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
                rbPost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
                break;
            case R.id.rb_friend_page_post:
                initFriendPostFragment();
                rbMovement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
                rbPost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
                break;
        }
    }

    private void goLogin() {
        startActivityForResult(new Intent(this, LoginActivity.class), 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_friend_page_add:
                // With no stored token the user is sent to login and nothing else happens.
                // Otherwise the loaded profile's id, name and image are copied into a
                // UserResponse, which is passed to AddFriendActivity as the serializable "data"
                // extra.
                if (Utils.isEmpty(preferences.getToken())) {
                    goLogin();
                    return;
                } else {
                    UserResponse user = new UserResponse();
                    user.id = data.user_id;
                    user.user_name = data.user_name;
                    user.user_image = data.user_image;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", user);
                    startActivity(new Intent(this, AddFriendActivity.class).putExtras(bundle));
                }
                break;
        }
    }

    /**
     * Sends a friend request straight from this page, using data.user_id as friend_id and a fixed
     * message, so the profile must already be loaded. On success it shows the server's describe
     * text as a toast and disables the button with the added label. Both failure paths only show a
     * toast.
     */
    protected void addFriend() {
        Map<String, String> map = new HashMap<>();
        map.put("token", preferences.getToken());
        map.put("friend_id", data.user_id);
        map.put("message", "来自好友主页");
        AsynHttpRequest.httpPost(true, FriendPageActivity.this, "https://api.example/mapi/index.php?act=friend&act_2=add_friend", map,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String json,String describe) {
                        try {
                            Utils.showToast(FriendPageActivity.this, describe);
                            btnAdd.setEnabled(false);
                            btnAdd.setText("已添加");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.showToast(FriendPageActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(FriendPageActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the destroyed activity is no longer reached through it.
        instance = null;
    }
}
