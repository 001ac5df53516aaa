/*
 * Collects an episode name, an order number and an uploaded video for a course identified by
 * courseId, then posts them to the episode endpoint. Picking a video sets
 * UnionCourseEditActivity.typeStr to "video" and goes through a camera and storage permission
 * flow. A ConfirmDialog gives the reason first when something is missing, then XXPermissions asks,
 * and only a full grant shows SelectVideoDialog. The video URL comes from the static
 * UnionCourseEditActivity.videoStr, which this class reads but never sets. On success the name and
 * label reset, the optional listener is told, and the dialog closes.
 */
package com.obdetor.ylplatform.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.union.UnionCourseEditActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAddVideoUnionDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Passed on as "course_id" in the add request.
     */
    private String courseId;

    private SelectVideoDialog selectVideoDialog;
    private EditText etName;
    /**
     * Public; within this class it is written only to restore the upload placeholder after an add
     * succeeds.
     */
    public TextView tvName;
    private EditText etIndex;

    private OnAddListener onAddListener;

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    public SelectAddVideoUnionDialog(Context context, String courseId) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.courseId = courseId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_video);
        findViewsInit();
    }

    private void findViewsInit() {
        final Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        this.setCanceledOnTouchOutside(true);
        // Full-width bottom sheet: the flags are overwritten with FLAG_DIM_BEHIND alone, and the
        // window behind is dimmed by 0.5.
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;

        window.setAttributes(lp);
        etName = (EditText) findViewById(R.id.et_add_video_name);
        tvName = (TextView) findViewById(R.id.tv_add_video_name);
        etIndex = (EditText) findViewById(R.id.et_add_video_index);
        findViewById(R.id.iv_add_video_close).setOnClickListener(this);
        findViewById(R.id.layout_add_video).setOnClickListener(this);
        findViewById(R.id.btn_add_video_submit).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Checked and requested as one group; partial grants do not open the picker.
     */
    private final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA
            , Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private void showVideoDialog() {
        if (selectVideoDialog == null) {
            // The context must be a BaseActivity for this cast to succeed; the picker is built
            // once and shown again on later taps.
            selectVideoDialog = new SelectVideoDialog((BaseActivity) context);
        }
        selectVideoDialog.show();
    }

    private void requestPermissions() {
        XXPermissions.with((BaseActivity) context)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // A partial grant only shows a toast; the user must tap the row again to
                        // retry.
                        if (isAll) {
                            showVideoDialog();
                        } else {
                            Utils.showToast(context, "获取部分权限成功，但部分权限未正常授予");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // When quick is true the denial is treated as permanent, so instead of
                        // asking again the user is taken to the system permission settings for the
                        // app.
                        if (quick) {
                            Utils.showToast(context, "被永久拒绝授权，请手动授予权限");
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(context, true);
                        } else {
                            Utils.showToast(context, "获取权限失败");
                        }
                    }
                });
    }

    private void addVideo() {
        String courseName = etName.getText().toString();
        if (Utils.isEmpty(courseName)) {
            Utils.showToast(context, "请输入讲集名称");
            return;
        }

        // Reads state shared through a static field of UnionCourseEditActivity; until a non-empty
        // URL is stored there the add is refused.
        if (Utils.isEmpty(UnionCourseEditActivity.videoStr)) {
            Utils.showToast(context, "请上传视频文件");
            return;
        }

        String sort = etIndex.getText().toString();
        // Any non-empty text passes as the order number, and it is sent as a string.
        if (Utils.isEmpty(sort)) {
            Utils.showToast(context, "请输入序号");
            return;
        }

        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("name", courseName);
        requestMap.put("course_id", courseId);
        requestMap.put("url", UnionCourseEditActivity.videoStr);
        requestMap.put("sort", sort);
        // Runs asynchronously, and the toast and reset happen in whichever callback fires:
        // success, a failure from the server with its message, or a network failure with a generic
        // message.
        AsynHttpRequest.httpPostMAP(context, "https://app.example/api/CourseContent/add", requestMap, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object dataObject, String describe) {
                Utils.showToast(context, "新增讲集成功");
                etName.setText("");
                tvName.setText("点击上传视频");
                if (onAddListener != null) {
                    onAddListener.onAddDone();
                }
                // The listener runs before dismiss, so the caller is told about the new episode
                // while the dialog is still showing.
                dismiss();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(context, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    private ConfirmDialog cd;

    private void showCD() {
        // Built once; later taps show the same dialog with the listener it was given on creation.
        if (cd == null) {
            cd = new ConfirmDialog(context
                    , "提示", "为了正常地使用上传视频功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能"
                    , "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // Only pressing the confirm button, which reports isCancel as false, goes on
                    // to the system permission request.
                    if (!isCancel) {
                        //去授权
                        requestPermissions();
                    }
                }
            });
        }
        cd.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_add_video:
                // Written on each tap, before any permission check, so the shared type is already
                // "video" when the picker opens.
                UnionCourseEditActivity.typeStr = "video";
                // With every permission already held, requestPermissions reports them straight to
                // hasPermission and the picker opens without the explanation.
                if (!XXPermissions.isHasPermission(context, PERMISSION_CAMERA)) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.btn_add_video_submit:
                addVideo();
                break;
            case R.id.iv_add_video_close:
                dismiss();
                break;
        }
    }

    public interface OnAddListener {
        void onAddDone();
    }
}
