/*
 * Shows promotional share images in a paged viewer and lets the user save the current page as a
 * PNG, or send it or a web link to WeChat. onCreate builds the views and calls getShare, whose
 * response fills the shared list that both the adapter and shareWeb read. A share tap runs through
 * showShareTypeDialog, then either straight to the timeline when isAuth is set or through
 * showShareWechatDialog. Image actions pass the permission prompt and requestPermissions to
 * saveBitmap, which renders the page and either stores it or hands it to shareImage.
 */
package com.obdetor.ylplatform.team;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.ganxin.library.LoadDataLayout;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterShare;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.ShareDataResponse;
import com.obdetor.ylplatform.response.ShareResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectShareTypeDialog;
import com.obdetor.ylplatform.view.SelectShareWechatDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity {

    private SelectShareTypeDialog selectShareTypeDialog;
    private SelectShareWechatDialog selectShareWechatDialog;
    private IWXAPI api;
    /**
     * Chooses the WeChat scene in shareWeb and shareImage: true sends to the timeline, false to a
     * chat session. The isAuth path sets it to true; otherwise the WeChat dialog sets it.
     */
    private boolean isTimeLine;
    /**
     * Stored by the share type dialog before the WeChat dialog opens, because that dialog's
     * listener reads it later to pick link or image sharing.
     */
    private boolean isLink;
    private ConfirmDialog cd, cd2;
    private List<ShareDataResponse> list;
    private AdapterShare adapterShare;
    /**
     * Read once from the launching intent; when true, sharing skips the scene dialog and goes to
     * the timeline.
     */
    private boolean isAuth;
    private ViewPager viewPager;

    private LinearLayout group;
    private LoadDataLayout loadDataLayout;
    private ScrollView svShare;

    /**
     * The three permissions are checked together: isHasPermission decides whether an explanation
     * dialog comes first, and the request callback continues only when all of them are granted.
     */
    private final String[] PERMISSION_CAMERA = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_share);
        initViews();
        getShare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Const.isClickShare is set on the isAuth share path before the share is sent, so the next
        // time this screen resumes, for example on return from WeChat, it closes itself.
        if (Const.isClickShare)
            finish();
    }

    private void initViews() {
        setTitles("推广");
        setRightMenu("分享");

        isAuth = getIntent().getBooleanExtra("isAuth", false);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getShare();
            }
        });

        findViewById(R.id.layout_share_share).setOnClickListener(this);
        findViewById(R.id.layout_share_save).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_share);
        list = new ArrayList<>();
        adapterShare = new AdapterShare(this, list);
        viewPager.setAdapter(adapterShare);
        group = (LinearLayout) findViewById(R.id.points);
        svShare = findViewById(R.id.sv_share);
    }


    public void getShare() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // On success the response is flattened into pages, then the pager height and page dots are
        // set up after a delay. On failure the load layout shows the server's describe text. The
        // last callback switches it to the no-network state, where the reload listener from
        // initViews calls this method again.
        AsynHttpRequest.httpGet(this, "https://platform.example/api/job/index", ShareResponse.class, new JsonHttpRepSuccessListener<ShareResponse>() {
            @Override
            public void onRequestSuccess(final ShareResponse obj, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                // A row can carry several image URLs, and each URL becomes its own page with the
                // row's name copied onto it, so two rows with three and two images give five
                // pages.
                list.clear();
                for (ShareResponse.ShareItem response : obj.rows) {
                    for (String url : response.share_img) {
                        ShareDataResponse shareDataResponse = new ShareDataResponse();
                        shareDataResponse.name = response.name;
                        shareDataResponse.share_img = url;
                        list.add(shareDataResponse);
                    }
                }
                adapterShare.notifyDataSetChanged();

                // Waits 500 ms so the pager can lay out its first page after notifyDataSetChanged.
                // If it still has no child, the height and dots are skipped and the scroll view
                // stays hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (viewPager == null || viewPager.getChildAt(0) == null) {
                            return;
                        }
                        int screenWidth = Utils.getScreenWidth(ShareActivity.this);
                        int i = screenWidth - Utils.dp2px(ShareActivity.this, 60);
                        // The arithmetic is integer, traced here with a screen 1080 wide and 60 dp
                        // taken as 180 px: i is 900, the bracket is 1423 + 225 = 1648, 1080 * 1648
                        // / 900 is 1977, and the height is 1977 - 180 = 1797. Each division
                        // truncates, so reordering the terms shifts the result by a few pixels.
                        int height = screenWidth * (i * 1518 / 960 + i * 240 / 960) / i - Utils.dp2px(ShareActivity.this, 60);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                        viewPager.setLayoutParams(params);
                        // Captured as final so the page listener below loops over the same count
                        // of dots that are created here.
                        final int size = list.size();
                        /*设置切换的小点*/
                        final ImageView[] ivPoints = new ImageView[size];
                        for (int i2 = 0; i2 < size; i2++) {
                            ivPoints[i2] = new ImageView(ShareActivity.this);
                            if (i2 == 0) {
                                //  第一个页面需要设置为选中状态，这里采用两张不同的图片
                                ivPoints[i2].setImageResource(R.drawable.page_focuese);
                            } else {
                                ivPoints[i2].setImageResource(R.drawable.page_unfocused);
                            }

                            group.addView(ivPoints[i2]);
                        }
                        // On each page change, the dot at the new position gets the focused
                        // drawable and every other dot gets the unfocused one.
                        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                            @Override
                            public void onPageSelected(int position) {
                                for (int i2 = 0; i2 < size; i2++) {
                                    if (i2 == position) {
                                        ivPoints[i2].setImageResource(R.drawable.page_focuese);
                                    } else {
                                        ivPoints[i2].setImageResource(R.drawable.page_unfocused);
                                    }
                                }
                            }
                        });
                        // Made visible only after the pager is sized and the dots exist, so the
                        // content does not first appear at its unsized height.
                        svShare.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }


    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, so the view must already be
     * laid out. A zero width or height makes createBitmap throw, and saveBitmap's catch turns that
     * into a toast.
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }


    public void saveBitmap(final boolean isShare) {
        try {
            // Pages are found by the tag "View" plus their index, so the adapter must tag each
            // page that way. A missing page gives null here, and the resulting exception is caught
            // below, which shows a toast.
            View ll = viewPager.findViewWithTag("View" + viewPager.getCurrentItem());
            // The capture uses this inner layout of the page rather than the whole page view.
            final LinearLayout layout = ll.findViewById(R.id.layout_adapter_share_main);
            final Bitmap bitmap = createViewBitmap(layout);
            if (bitmap == null) {
                Utils.showToast(this, "图片生成出错了...");
                return;
            }

            // Saving inserts a new MediaStore row named by the current millisecond time with a
            // .png suffix, placed under the Pictures folder, then writes the PNG into the returned
            // Uri.
            if (!isShare) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, System.currentTimeMillis() + ".png");
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = getContentResolver();
                Uri insertUri = resolver.insert(external, values);

                if (TextUtils.isEmpty(insertUri.toString())) {
                    Utils.showToast(this, "保存失败");
                    return;
                }
                boolean b;
                // try-with-resources closes the stream even when compress throws, and the outer
                // catch then reports failure. The quality value of 100 has no effect for PNG,
                // which is lossless.
                try (OutputStream os = resolver.openOutputStream(insertUri)) {
                    b = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                if (b) {
                    Utils.showToast(this, "保存成功");
                } else {
                    Utils.showToast(this, "保存失败");
                }
            } else {
                // The share path defers shareImage by one second on the main thread. The bitmap is
                // already captured, so swiping to another page meanwhile does not change what is
                // sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareImage(bitmap);
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures in finding the page, rendering, inserting or writing all land here, and the
            // message depends on whether saving or sharing was asked for.
            Utils.showToast(this, isShare ? "图片生成出错了..." : "保存失败");
        }
    }


    /**
     * @param isShare 是否去分享
     */
    private void requestPermissions(final boolean isShare) {
        // Continues to saveBitmap only when every permission in the list is granted; a partial
        // grant just shows a toast. On a permanent denial, the app's settings page is opened so
        // the user can grant the permissions by hand.
        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        if (!all) {//获取权限部分成功
                            Utils.showToast(ShareActivity.this, "获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        saveBitmap(isShare);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        if (never) {
                            Utils.showToast(ShareActivity.this, "被永久拒绝授权，请手动授予权限");
                            XXPermissions.gotoPermissionSettings(ShareActivity.this, true);
                        } else {
                            Utils.showToast(ShareActivity.this, "获取权限失败");
                        }
                    }
                });
    }


    private void shareWeb() {
        int currentItem = viewPager.getCurrentItem();
        // Guards the list lookup below, for example when the pager sits at page 0 and the list is
        // still empty before getShare succeeds.
        if (currentItem >= list.size()) {
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        // The shared link carries the signed-in user's id from preferences as the uuid query
        // value.
        webpage.webpageUrl = "https://platform.example/#/pages/index/index?uuid=" + preferences.getUserId();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "星光汇";
        // The current page's name goes into the description, so the text matches whichever image
        // is showing.
        msg.description = "我已成功入驻星光汇社群综合咨询服务平台，成为平台旗下专业“" + list.get(currentItem).name + "”。各位小伙伴来一睹我的风采吧！";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
        msg.thumbData = Utils.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }

    private void shareImage(Bitmap bitmap) {
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is a fixed 100 by 185 copy. It is made before recycle because scaling
        // reads the source pixels, and the source must not be used after it is recycled.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 185, true);
        bitmap.recycle();
        msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }


    /**
     * Joins the type tag and the current millisecond, so requests made in different milliseconds
     * get different transaction ids; a null type gives the millisecond alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void showShareTypeDialog() {
        // The dialog is built once and reused, so the listener attached here handles every later
        // show.
        if (selectShareTypeDialog == null) {
            selectShareTypeDialog = new SelectShareTypeDialog(this);
            selectShareTypeDialog.setOnSelectTypesListener(new SelectShareTypeDialog.OnSelectTypesListener() {

                @Override
                public void onSelectDone(boolean isLink) {
                    ShareActivity.this.isLink = isLink;
                    // The isAuth path sets Const.isClickShare and isTimeLine to true without
                    // asking for a scene; the other path lets the WeChat dialog choose the scene.
                    if (isAuth) {
                        Const.isClickShare = true;
                        isTimeLine = true;

                        if (ShareActivity.this.isLink) {
                            shareWeb();
                        } else {
                            // Without the permissions, an explanation dialog appears first and
                            // requests them only on confirm. With them, the request is made
                            // straight away and its callback goes on to saveBitmap.
                            if (!XXPermissions.isHasPermission(ShareActivity.this, PERMISSION_CAMERA)) {
                                showCD2();
                            } else {
                                requestPermissions(true);
                            }
                        }

                    } else {
                        showShareWechatDialog();
                    }
                }
            });
        }
        selectShareTypeDialog.show();
    }

    private void showShareWechatDialog() {
        if (selectShareWechatDialog == null) {
            // isAuth is passed in only when the dialog is first created; later shows reuse this
            // instance.
            selectShareWechatDialog = new SelectShareWechatDialog(this, isAuth);
            selectShareWechatDialog.setOnSelectTypesListener(new SelectShareWechatDialog.OnSelectTypesListener() {

                @Override
                public void onSelectDone(boolean isTimeLine) {
                    ShareActivity.this.isTimeLine = isTimeLine;
                    // isLink here is the value stored by the share type dialog just before this
                    // dialog opened.
                    if (isLink) {
                        shareWeb();
                    } else {
                        if (!XXPermissions.isHasPermission(ShareActivity.this, PERMISSION_CAMERA)) {
                            showCD2();
                        } else {
                            requestPermissions(true);
                        }
                    }
                }
            });
        }
        selectShareWechatDialog.show();
    }


    private void showCD() {
        if (cd == null) {
            // Explains the save permissions: confirming requests them for saving, and cancelling
            // does nothing. showCD2 below does the same for image sharing.
            cd = new ConfirmDialog(this, "提示", "为了正常地使用保存图片功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {

                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        requestPermissions(false);
                    }
                }
            });
        }
        cd.show();
    }

    private void showCD2() {
        if (cd2 == null) {
            cd2 = new ConfirmDialog(this, "提示", "为了正常地使用分享图片功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            cd2.setOnCancelListener(new ConfirmDialog.OnCancelListener() {

                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        requestPermissions(true);
                    }
                }
            });

        }
        cd2.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The title-bar menu item and the share row both open the same share type dialog.
            case R.id.tv_view_title_menu:
            case R.id.layout_share_share:
                showShareTypeDialog();
                break;
            case R.id.layout_share_save:
                // Save follows the same permission steps as image sharing, but passes isShare as
                // false so saveBitmap writes to the gallery.
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                    showCD();
                } else {
                    requestPermissions(false);
                }
                break;
        }
    }

}
