/*
 * Shows one showcase post, passed in the Intent under "data", as a header above a paged list of
 * its comments, and lets the user comment, like, share, report it or open the add-friend screen.
 * onCreate fills the header from the post and then fetches the first page of comments.
 * Pull-to-refresh, load-more, the reload button and a sent comment all go through getCommentData,
 * which reads the shared page and showLoadDataLayout fields. The success handler replaces the list
 * on page 1 and appends on later pages. Once a refresh, load-more or sent comment clears
 * showLoadDataLayout, later requests no longer show the full-screen loading state.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.ImageCheckActivity;
import com.obdetor.ylplatform.activity.LoginActivity;
import com.obdetor.ylplatform.adapter.AdapterAppleImg;
import com.obdetor.ylplatform.adapter.AdapterComment;
import com.obdetor.ylplatform.friend.AddFriendActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CommentResponse;
import com.obdetor.ylplatform.response.ShowTimeDataResponse;
import com.obdetor.ylplatform.response.UserResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;
import com.obdetor.ylplatform.view.ContainsEmojiEditText;
import com.obdetor.ylplatform.view.MyGridViewNoLine;
import com.obdetor.ylplatform.view.XListView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowTimeDetailsActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    /**
     * Backing list handed to adapterComment; it is changed in place and then announced with
     * notifyDataSetChanged, so it must stay the same instance.
     */
    private List<CommentResponse> list;
    private AdapterComment adapterComment;
    private ContainsEmojiEditText etContent;
    /**
     * One-based page number sent as "page". Refresh and a sent comment reset it to 1, and
     * load-more increments it before fetching.
     */
    private int page = 1;
    /**
     * The post this screen shows, deserialized from the Intent extra; every request reads its
     * deal_id.
     */
    private ShowTimeDataResponse data;
    /**
     * True only until the first refresh, load-more or successful comment; it decides whether
     * getCommentData shows the full-screen loading state.
     */
    private boolean showLoadDataLayout = true;
    private Button btnAdd;
    private LinearLayout layoutTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_show_time_details);
        initView();
        getCommentData(false);
    }

    private void initView() {
        setTitles("炫一炫详情");
        setRightIcon(R.drawable.more_right);
        // Read before any header view is filled, because the header code and the first comment
        // request both depend on it.
        data = (ShowTimeDataResponse) getIntent().getSerializableExtra("data");
        xListView = (XListView) findViewById(R.id.lv_list_item);
        xListView.setTempView(false);
        etContent = (ContainsEmojiEditText) findViewById(R.id.et_show_time_details_content);
        findViewById(R.id.tv_show_time_details_send).setOnClickListener(this);
        // The header is inflated without a parent and added as a list header, so it scrolls
        // together with the comments.
        View head = getLayoutInflater().inflate(R.layout.view_show_time_details_head, null);
        layoutTip = (LinearLayout) head.findViewById(R.id.layout_show_time_details_tip);
        TextView name = (TextView) head.findViewById(R.id.tv_show_time_details_name);
        ImageView authentication = (ImageView) head.findViewById(R.id.iv_show_time_details_authentication);
        CircularImage vip = (CircularImage) head.findViewById(R.id.iv_show_time_details_vip);
        TextView time = (TextView) head.findViewById(R.id.tv_show_time_details_time);
        TextView content = (TextView) head.findViewById(R.id.tv_show_time_details_content);
        CircularImage start = (CircularImage) head.findViewById(R.id.ci_show_time_details_head);
        ImageView ivPic = (ImageView) head.findViewById(R.id.iv_show_time_details_pic);
        ivPic.setOnClickListener(this);
        MyGridViewNoLine mgvPics = (MyGridViewNoLine) head.findViewById(R.id.mgv_show_time_details_pics);
        TextView share = (TextView) head.findViewById(R.id.tv_show_time_details_share);
        share.setOnClickListener(this);
        TextView tvComment = (TextView) head.findViewById(R.id.tv_show_time_details_comment);
        TextView like = (TextView) head.findViewById(R.id.tv_show_time_details_praise);
        like.setOnClickListener(this);
        btnAdd = (Button) head.findViewById(R.id.btn_show_time_details_add);
        btnAdd.setOnClickListener(this);
        // The list exists before the adapter is built, because the adapter keeps this same list
        // and later additions show after notifyDataSetChanged.
        list = new ArrayList<>();
        adapterComment = new AdapterComment(this, list);
        xListView.addHeaderView(head);
        xListView.setAdapter(adapterComment);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts off; Utils.onLoad receives each page's row count after a load.
        xListView.setPullLoadEnable(false);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Reload retries with the current page value, which may be above 1 after a load-more.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int currentStatus) {
                getCommentData(false);
            }
        });
        // If any header step throws, the remaining header fields stay unset and the exception is
        // only printed.
        try {
            if (data != null && data.user_image != null) {
                Utils.showImage(this, data.user_image, R.drawable.default_head, start);
            } else {
                start.setImageResource(R.drawable.default_head);
            }
            // The authentication badge shows only for a non-null, non-empty value other than "0";
            // for example "0" hides it.
            if (data != null && data.user_company_image != null && !Utils.isEmpty(data.user_company_image) && !data.user_company_image.equals("0")) {
                authentication.setVisibility(View.VISIBLE);
                Utils.showImage(this, data.user_company_image, R.drawable.no_pic, authentication);
            } else {
                authentication.setVisibility(View.GONE);
            }
            if (Utils.isEmpty(data.user_type_image)) {
                vip.setVisibility(View.GONE);
            } else {
                vip.setVisibility(View.VISIBLE);
                Utils.showImage(this, data.user_type_image, R.drawable.no_pic, vip);
            }
            name.setText(data.user_name);
            time.setText(data.deal_create_time);
            content.setText(data.deal_title);
            share.setText(data.forwarding_num);
            tvComment.setText(data.comment_num);
            like.setText(data.like_num);
            // On the user's own post the add-friend button is hidden.
            if (data.deal_user_id.equals(preferences.getUserId())) {
                btnAdd.setVisibility(View.GONE);
            } else {
                btnAdd.setVisibility(View.VISIBLE);
                // Any non-empty is_friend other than "0" counts as already friends and disables
                // the button; null, empty or "0" leaves it enabled.
                if (data.is_friend != null && !Utils.isEmpty(data.is_friend) && !data.is_friend.equals("0")) {
                    btnAdd.setEnabled(false);
                    btnAdd.setText("已加好友");
                } else {
                    btnAdd.setEnabled(true);
                    btnAdd.setText("加好友");
                }
            }
            // One image uses the single ImageView; two or more use the grid adapter (for example,
            // three images give a three-cell grid); none hides both.
            if (data.deal_image.size() == 1) {
                ivPic.setVisibility(View.VISIBLE);
                mgvPics.setVisibility(View.GONE);
                Utils.showImage3(this, data.deal_image.get(0).image, R.drawable.no_pic, ivPic);
            } else if (data.deal_image.size() > 1) {
                ivPic.setVisibility(View.GONE);
                mgvPics.setVisibility(View.VISIBLE);
                mgvPics.setAdapter(new AdapterAppleImg(this, data.deal_image, true));
            } else {
                ivPic.setVisibility(View.GONE);
                mgvPics.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取评论数据
     */
    public void getCommentData(final boolean isCommet) {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", data.deal_id);
        params.put("type", "1");
        params.put("page", String.valueOf(page));
        AsynHttpRequest.httpPost(
                false,
                this,
                "https://www.app.example/mapi/index.php?act=deal_comment&act_2=index",
                params, new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String s, String describe) {
                        try {
                            // SUCCESS is set before parsing, so a parse error still leaves the
                            // success state shown.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            JSONObject resultObject = new JSONObject(s);
                            JSONArray jsonArray = resultObject.getJSONArray("data");
                            int length = jsonArray.length();
                            Utils.onLoad(true, length, xListView);
                            // Page 1 replaces the rows and later pages append. After a refresh
                            // with 10 results the list holds 10; a load-more with page 2 and 10
                            // more results gives 20.
                            if (page == 1) {
                                list.clear();
                            }
                            // The tip row follows only the count of the page just returned.
                            layoutTip.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
                            for (int i = 0; i < length; i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                // Each array element is converted back to text and mapped into a
                                // CommentResponse.
                                Gson gson = new Gson();
                                CommentResponse commentResponse = gson.fromJson(item
                                        .toString().trim(), CommentResponse.class);
                                list.add(commentResponse);
                            }
                            adapterComment.notifyDataSetChanged();
                            if (isCommet) {
                                scrollMyListViewToBottom();
                            }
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

    /**
     * Posts the trimmed text of the input box as a comment on this post. An empty text only shows
     * a toast and sends nothing.
     */
    public void send() {
        String content = etContent.getText().toString().trim();
        if (Utils.isEmpty(content)) {
            Utils.showToast(this, "请输入评论内容");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", preferences.getToken());
        params.put("id", data.deal_id);
        params.put("reply_id", "");
        params.put("pid", data.deal_id);
        params.put("content", content);
        params.put("type", "1");
        AsynHttpRequest.httpPost(
                true,
                this,
                "https://www.app.example/mapi/index.php?act=deal_comment&act_2=add",
                params, new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String s, String describe) {
                        try {
                            Utils.showToast(ShowTimeDetailsActivity.this, describe);
                            etContent.setText("");
                            // After a successful post the input is cleared and page 1 is fetched
                            // again without the full-screen loading state, then the list scrolls
                            // to its end.
                            showLoadDataLayout = false;
                            page = 1;
                            getCommentData(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.showToast(ShowTimeDetailsActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(ShowTimeDetailsActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    private void goLogin() {
        // Opens the login screen with request code 0.
        startActivityForResult(new Intent(this, LoginActivity.class), 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_show_time_details_send:
                // Sending a comment and adding a friend both need a token. An empty token leads to
                // login instead.
                if (Utils.isEmpty(preferences.getToken())) {
                    goLogin();
                } else {
                    send();
                }
                break;
            case R.id.iv_show_time_details_pic:
                // Const.listPics is a shared static list, so it is cleared first, leaving only
                // this post's single image when the viewer opens at index 0.
                Const.listPics.clear();
                Const.listPics.add(data.deal_image.get(0).image);
                startActivity(new Intent(this, ImageCheckActivity.class)
                        .putExtra("index", 0));
                break;
            case R.id.btn_show_time_details_add:
                if (Utils.isEmpty(preferences.getToken())) {
                    goLogin();
                } else {
                    // Builds a UserResponse from the post author's id, name and image so
                    // AddFriendActivity receives it under the same "data" key this screen reads.
                    UserResponse user = new UserResponse();
                    user.id = data.deal_user_id;
                    user.user_name = data.user_name;
                    user.user_image = data.user_image;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", user);
                    startActivity(new Intent(this, AddFriendActivity.class).putExtras(bundle));
                }
                break;
            case R.id.tv_show_time_details_share:
                // The share thumbnail is the app icon and the link carries deal_id. The title has
                // its HTML stripped and is cut to 100 characters, so a 250-character title gives
                // its first 100.
                UMImage thumb = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.icon));
                UMWeb web = new UMWeb("http://www.app.example/wap/index.php?ctl=deal&act=finance&id=" + data.deal_id);
                web.setTitle("来自样例App炫一炫的分享");
                web.setThumb(thumb);  //缩略图
                String text = Html.fromHtml(data.deal_title).toString();
                web.setDescription(text.length() > 100 ? text.substring(0, 100) : text);//描述
                new ShareAction(this).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener).open();
                break;
            case R.id.tv_show_time_details_praise:
                // Passes the tapped TextView so the success handler can update its count.
                zan((TextView) v);
                break;
            case R.id.tv_view_title_menu:// 举报
                // Reporting happens only when the post and its deal_id are present.
                if (data != null && !Utils.isEmpty(data.deal_id)) {
                    showReportDialog(data.deal_id);
                }
                break;
        }
    }

    private void showReportDialog(String deal_id) {
        // Opens ReportActivity rather than a dialog, with the post id and type "3".
        startActivity(new Intent(this, ReportActivity.class).putExtra("id", deal_id).putExtra("type", "3"));
    }

    /**
     * Sends a friend request to the post's author with a fixed message. On success the button is
     * disabled and relabelled.
     */
    protected void addFriend() {
        Map<String, String> params = new HashMap<>();
        params.put("token", preferences.getToken());
        params.put("friend_id", data.deal_user_id);
        params.put("message", "来自炫一炫详情");
        AsynHttpRequest.httpPost(true,
                this,
                "https://www.app.example/mapi/index.php?act=friend&act_2=add_friend",
                params, new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String s, String describe) {
                        try {
                            Utils.showToast(ShowTimeDetailsActivity.this, describe);
                            btnAdd.setEnabled(false);
                            btnAdd.setText("已添加");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.showToast(ShowTimeDetailsActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(ShowTimeDetailsActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * Sends a like for this post. On success the count in data is increased locally and written to
     * the given view, for example "12" becomes "13". A count that is not a number throws inside
     * the try, so the toast still shows and the text stays the same.
     */
    protected void zan(final TextView textView) {
        Map<String, String> params = new HashMap<>();
        params.put("token", preferences.getToken());
        params.put("id", data.deal_id);
        AsynHttpRequest.httpPost(true,
                this,
                "https://www.app.example/mapi/index.php?act=uc_settings&act_2=like",
                params, new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String s, String describe) {
                        try {
                            Utils.showToast(ShowTimeDetailsActivity.this, describe);
                            data.like_num = String.valueOf(Integer.valueOf(data.like_num) + 1);
                            textView.setText(data.like_num);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.showToast(ShowTimeDetailsActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(ShowTimeDetailsActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    private void scrollMyListViewToBottom() {
        // Posted to the view's queue so the selection runs after the list has taken in the new
        // rows from notifyDataSetChanged.
        xListView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                xListView.setSelection(adapterComment.getCount() - 1);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull refresh keeps the list's own indicator instead of the full-screen loading state
        // and starts again from page 1.
        showLoadDataLayout = false;
        page = 1;
        getCommentData(false);
    }

    @Override
    public void onLoadMore() {
        // Fetches the next page, and the success handler appends it because page is then above 1.
        showLoadDataLayout = false;
        page++;
        getCommentData(false);
    }

    /**
     * Shows a toast for the result, error or cancellation of a share; the start of a share does
     * nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Utils.showToast(ShowTimeDetailsActivity.this, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Utils.showToast(ShowTimeDetailsActivity.this, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Utils.showToast(ShowTimeDetailsActivity.this, "分享已取消");
        }
    };
}
