/*
 * A dialog shown at the bottom of the screen gathers an episode name, an audio reference and a
 * sort index, and posts them to add one entry to the course identified by courseId. Tapping the
 * upload area sets UnionCourseEditActivity.typeStr to "voice". If any of the three permissions is
 * missing, it first shows a ConfirmDialog explaining them; otherwise it requests them directly. A
 * SelectVoiceDialog opens only when all are granted. Submit takes the audio URL from the static
 * UnionCourseEditActivity.voiceStr, and success clears the name, resets the label, notifies
 * OnAddListener and dismisses.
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
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.union.UnionCourseEditActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAddVoiceUnionDialog extends Dialog implements View.OnClickListener {
    /**
     * Handled as one set: a partial grant counts as failure, so the voice picker needs all three.
     */
    private final String[] PERMISSION_RECORD = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private EditText etName;
    public TextView tvName;
    private EditText etIndex;

    /**
     * Also cast to BaseActivity for permissions and the voice dialog, so it must be an activity of
     * that type.
     */
    private Context context;
    private String courseId;

    /**
     * Lazily created on the first full grant and reused on each later one.
     */
    private SelectVoiceDialog selectVoiceDialog;
    private ConfirmDialog cd;

    /**
     * May stay null; a successful add then just resets and dismisses.
     */
    private OnAddListener onAddListener;

    public SelectAddVoiceUnionDialog(Context context, String courseId) {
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
        // Runs after setContentView, because findViewById returns views only from the inflated
        // layout.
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
        // Overwrites any existing window flags with FLAG_DIM_BEHIND alone; the 0.5f dimAmount
        // darkens the screen behind to half.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        dialogWindow.setAttributes(lp);

        etName = findViewById(R.id.et_add_voice_name);
        // Left public so outside code can update the label; reset to the default prompt after a
        // successful add.
        tvName = findViewById(R.id.tv_add_voice_name);
        etIndex = findViewById(R.id.et_add_voice_index);

        findViewById(R.id.iv_add_voice_close).setOnClickListener(this);
        findViewById(R.id.layout_add_voice).setOnClickListener(this);
        findViewById(R.id.btn_add_voice_submit).setOnClickListener(this);

        setCanceledOnTouchOutside(true);
    }

    private void showVoiceDialog() {
        if (selectVoiceDialog == null) {
            selectVoiceDialog = new SelectVoiceDialog((BaseActivity) context);
        }
        selectVoiceDialog.show();
    }

    private void requestPermissions() {
        // Throws ClassCastException if the constructor was given a Context that is not a
        // BaseActivity.
        XXPermissions.with((BaseActivity) context)
                .permission(PERMISSION_RECORD)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // A partial grant ends here with a toast, leaving the voice dialog
                        // unopened.
                        if (!isAll) {
                            Utils.showToast(context,"获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        showVoiceDialog();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // A permanent denial cannot be asked for again, so the app's permission
                        // settings page is opened for manual granting.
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

    private void addVoice() {
        // Validation stops at the first empty value (name, audio, index), shows its toast and
        // sends nothing.
        String name = etName.getText().toString();
        if (Utils.isEmpty(name)) {
            Utils.showToast(context,"请输入讲集名称");
            return;
        }
        // The audio URL lives in a static field that this class only reads; something outside must
        // set it before submit.
        if (Utils.isEmpty(UnionCourseEditActivity.voiceStr)) {
            Utils.showToast(context,"请上传音频文件");
            return;
        }
        // Sent as raw text; any non-empty input is accepted as the sort value.
        String index = etIndex.getText().toString();
        if (Utils.isEmpty(index)) {
            Utils.showToast(context,"请输入序号");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("course_id", courseId);
        params.put("url", UnionCourseEditActivity.voiceStr);
        params.put("sort", index);

        // Runs asynchronously; the dialog remains visible until one of the callbacks below fires.
        AsynHttpRequest.httpPostMAP(context, "https://app.example/api/CourseContent/add",
                params, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object response, String describe) {
                        Utils.showToast(context,"新增讲集成功");
                        etName.setText("");
                        tvName.setText("点击上传音频");
                        // Notified before dismissal, so the host can reload its data while the
                        // dialog is still up.
                        if(onAddListener != null){
                            onAddListener.onAddDone();
                        }
                        SelectAddVoiceUnionDialog.this.dismiss();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // Shows the server's describe text and keeps the entered values for
                        // another attempt.
                        Utils.showToast(context,describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    // Any transport failure gets the same generic toast; the status code and raw
                    // data are ignored.
                    Utils.showToast(context,"网络开小差啦");
                });
    }

    private void showCD(){
        // Built once with its listener, so later taps reuse it without adding another callback.
        if (cd == null) {
            cd = new ConfirmDialog(context, "提示", "为了正常地使用上传课程功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // Only a callback with isCancel false goes on to request permissions.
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
                SelectAddVoiceUnionDialog.this.dismiss();
                break;
            case R.id.layout_add_voice:
                // Set before the permission check, so it remains "voice" even when permission is
                // then denied.
                UnionCourseEditActivity.typeStr = "voice";
                // When a permission is missing, the explanation dialog comes first; when all are
                // held, the request runs straight away and its callback opens the voice dialog.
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
     * Called only after a server-confirmed add.
     */
    public interface OnAddListener {
        void onAddDone();
    }
}
