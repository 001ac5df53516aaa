/*
 * A dialog anchored at the bottom of the screen collects an episode name, an audio reference and a
 * sort index, then posts them to add one entry to the course given by courseId. Tapping the upload
 * area sets CourseEditActivity.typeStr to "voice". If any of the three permissions is missing, it
 * first shows a ConfirmDialog explaining them; otherwise it runs the XXPermissions request
 * directly. A SelectVoiceDialog opens only when every permission is granted. Submit reads the
 * audio URL from the static CourseEditActivity.voiceStr, and on success it resets the inputs,
 * notifies OnAddListener and dismisses.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.me.CourseEditActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
    上传音频的Dialog
 */
public class SelectAddVoiceDialog extends Dialog implements View.OnClickListener {
    /**
     * Requested together as one set; the grant callback treats a partial grant as failure, so all
     * three must be granted.
     */
    private final String[] PERMISSION_RECORD = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private EditText etName;
    public TextView tvName;
    private EditText etIndex;

    /**
     * Must be a BaseActivity at runtime, because the permission request and SelectVoiceDialog both
     * cast it.
     */
    private Context context;
    private String courseId;

    /**
     * Built on the first full grant and reused, so later taps show the same instance instead of
     * creating another.
     */
    private SelectVoiceDialog selectVoiceDialog;
    private ConfirmDialog cd;

    /**
     * Optional; when null, a successful add only resets the fields and dismisses.
     */
    private OnAddListener onAddListener;

    public SelectAddVoiceDialog(Context context, String courseId) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.courseId = courseId;
    }

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_voice);
        // findViewsInit must run after setContentView, since the views it looks up exist only once
        // the layout is inflated.
        findViewsInit();
    }

    private void findViewsInit() {
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle); // 添加动画
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 获取对话框当前的参数值
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Assigning flags replaces any existing window flags with just FLAG_DIM_BEHIND, and
        // dimAmount 0.5f dims the content behind to half brightness.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        dialogWindow.setAttributes(lp);

        etName = findViewById(R.id.et_add_voice_name);
        // Public so outside code can change the label; a successful add sets it back to the
        // default prompt.
        tvName = findViewById(R.id.tv_add_voice_name);
        etIndex = findViewById(R.id.et_add_voice_index);

        findViewById(R.id.iv_add_voice_close).setOnClickListener(this);
        findViewById(R.id.layout_add_voice).setOnClickListener(this);
        findViewById(R.id.btn_add_voice_submit).setOnClickListener(this);

        setCanceledOnTouchOutside(true);
    }

    //显示选择音频上传的方式
    private void showVoiceDialog() {
        if (selectVoiceDialog == null) {
            selectVoiceDialog = new SelectVoiceDialog((BaseActivity) context);
        }
        selectVoiceDialog.show();
    }

    /*
        请求录音相关权限
     */
    private void requestPermissions() {
        // The cast throws ClassCastException when the dialog was built with a Context that is not
        // a BaseActivity.
        XXPermissions.with((BaseActivity) context)
                .permission(PERMISSION_RECORD)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // isAll is false on a partial grant: a toast is shown and the voice dialog
                        // stays closed.
                        if (!isAll) {
                            Utils.showToast(context,"获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        showVoiceDialog();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // never marks a permanent denial, which the system will not prompt for
                        // again, so the user is sent to the app's permission settings page
                        // instead.
                        if (never) {
                            Utils.showToast(context,"被永久拒绝授权，请手动授予权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(context, true);
                        } else {
                            Utils.showToast(context,"获取权限失败");
                        }
                    }
                });
    }


    //用户点击上传语音
    private void addVoice() {
        // Checks run in order (name, then audio, then index); the first empty one shows its toast
        // and returns before any request is built.
        String name = etName.getText().toString();
        if (Utils.isEmpty(name)) {
            Utils.showToast(context,"请输入讲集名称");
            return;
        }
        // voiceStr is a static field read, not written, here, so it must be filled elsewhere
        // before submit; it is not cleared after a successful add.
        if (Utils.isEmpty(CourseEditActivity.voiceStr)) {
            Utils.showToast(context,"请上传音频文件");
            return;
        }
        // The index is sent as entered text without parsing, so any non-empty string passes.
        String index = etIndex.getText().toString();
        if (Utils.isEmpty(index)) {
            Utils.showToast(context,"请输入序号");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("course_id", courseId);
        params.put("url", CourseEditActivity.voiceStr);
        params.put("sort", index);

        // The post is asynchronous: the dialog stays open and the callbacks below run when the
        // response or a network error arrives.
        AsynHttpRequest.httpPostMAP(context, "https://app.example/api/CourseContent/add",
                params, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object response, String describe) {
                        Utils.showToast(context,"新增讲集成功");
                        etName.setText("");
                        tvName.setText("点击上传音频");
                        // The listener is notified before dismiss, so the caller can refresh its
                        // list while the dialog is still showing.
                        if(onAddListener != null){
                            onAddListener.onAddDone();
                        }
                        SelectAddVoiceDialog.this.dismiss();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // The server rejected the add; its describe message is shown and the
                        // inputs are kept so the user can retry.
                        Utils.showToast(context,describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    // Transport-level failure, for example no network; one generic toast covers
                    // every case, whatever the status code.
                    Utils.showToast(context,"网络开小差啦");
                });
    }

    private void showCD(){
        // Created once with its listener attached, so repeated taps reuse it and never register a
        // second callback.
        if (cd == null) {
            cd = new ConfirmDialog(context, "提示", "为了正常地使用上传音频功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // The permission request starts only when the callback reports isCancel as
                    // false; otherwise nothing further happens.
                    if (!isCancel) {
                        requestPermissions();
                    }
                }
            });
        }
        cd.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_voice_close:
                SelectAddVoiceDialog.this.dismiss();
                break;
            case R.id.layout_add_voice:
                // typeStr is set before the permission check, so it stays "voice" even if
                // permission is later refused.
                CourseEditActivity.typeStr = "voice";
                // A missing permission first brings up the explanation dialog; when all are
                // already held, requestPermissions runs at once and its grant callback opens the
                // voice dialog.
                if (!XXPermissions.isHasPermission(context, PERMISSION_RECORD)) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.btn_add_voice_submit:
                addVoice();
                break;
        }
    }

    /**
     * Fired only after the server confirms the add, never on validation or request failure.
     */
    public interface OnAddListener {
        void onAddDone();
    }
}
