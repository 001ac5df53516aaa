/*
 * Lets the user view and edit one course, identified by the launching intent's id extra. It loads
 * the course's details and sections from the server, then offers listing or unlisting, deleting
 * the course or single sections, editing title and description, adding sections, and replacing the
 * cover image. getCourseDetails fills the shared course, type and list state that most other
 * actions read, so those actions expect a completed load. Cover replacement runs a permission
 * check, then a picker result in onActivityResult, then an asynchronous OkHttp multipart upload,
 * and finally updateSection with the returned URL. Add and edit dialogs report back through
 * listeners that trigger a fresh details load.
 */
package com.obdetor.ylplatform.me;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterCourseDetails;
import com.obdetor.ylplatform.home.ArticleDetailsActivity;
import com.obdetor.ylplatform.home.CoursePayActivity;
import com.obdetor.ylplatform.home.FullActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CourseDetailsResponse;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.MyListView;
import com.obdetor.ylplatform.view.SelectAddTextDialog;
import com.obdetor.ylplatform.view.SelectAddVideoDialog;
import com.obdetor.ylplatform.view.SelectAddVoiceDialog;
import com.obdetor.ylplatform.view.SelectEditTitleContentDialog;
import com.obdetor.ylplatform.view.SelectPictureDialog;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views register this activity as their click listener through the onClick it overrides, and
 * section rows use onItemClick to open a player or article screen.
 */
public class CourseEditActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Section rows shown by the adapter. The adapter holds this same instance, so reloads and
     * deletions change it in place and then notify the adapter.
     */
    private List<CourseDetailsResponse.Section> list;
    private AdapterCourseDetails adapter;
    private ConfirmDialog cd;
    /**
     * Local path of the file picked in onActivityResult. upload reads it, so it must be set before
     * each upload call.
     */
    private String filePathForUpload;
    /**
     * Progress dialog opened before an upload and closed on every upload outcome. A new one
     * replaces it for each picked file.
     */
    private LoadingDialog ld;
    /**
     * Public static upload results and upload kind. The upload response handler switches on
     * typeStr to decide which of these fields, or coverStr, receives the returned URL.
     */
    public static String voiceStr;
    public static String typeStr;
    public static String videoStr;
    /**
     * URL of the last uploaded cover, kept so updateSection can send it and then display it once
     * the server accepts it.
     */
    private String coverStr;
    /**
     * Last loaded details. It is null until the first successful load, and setStatus and the edit
     * dialog dereference it.
     */
    private CourseDetailsResponse course;
    private LoadDataLayout loadDataLayout;
    private Button btnStatus;
    private TextView tvPrice, tvTitle, tvDesc, tvNum, tvPeople;
    private ImageView ivCover, ivHead;
    private String courseId;
    private MyListView mlvCourseDetails;
    private ConfirmDialog confirmDialog2;
    private SelectAddVideoDialog selectAddVideoDialog;
    private SelectAddVoiceDialog selectAddVoiceDialog;
    private SelectAddTextDialog selectAddTextDialog;
    private SelectEditTitleContentDialog selectEditTitleContentDialog;
    /**
     * Course content type from the server. 1 selects the video add dialog and full-screen
     * playback, 2 the voice ones, 3 the text dialog; any other value makes the menu do nothing and
     * rows open as articles.
     */
    private int type;
    /**
     * Permissions needed before the cover picker opens; checked in onClick and requested in
     * requestPermissions.
     */
    private final String[] PERMISSION_CAMERA = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private SelectPictureDialog selectPictureDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_course_edit);
        // initView must run first, because getCourseDetails uses the loadDataLayout and courseId
        // that it sets.
        initView();
        getCourseDetails();
    }

    private void initView() {
        setTitles("课程");
        setRightMenu("新增讲集");
        // courseId is sent with every request and passed to each dialog built here.
        courseId = getIntent().getStringExtra("id");
        ivCover = findViewById(R.id.iv_course_details_cover);
        ivCover.setOnClickListener(this);

        ivHead = findViewById(R.id.iv_course_details_head);

        tvTitle = findViewById(R.id.tv_course_details_title);

        tvDesc = findViewById(R.id.tv_course_details_desc);

        tvPeople = findViewById(R.id.tv_course_details_people);

        mlvCourseDetails = findViewById(R.id.mlv_course_details);
        list = new ArrayList<>();
        // The adapter receives the list instance itself, which is why later code never reassigns
        // list.
        adapter = new AdapterCourseDetails(this, list);
        // Deleting a row asks for confirmation before any request is sent.
        adapter.setOnDeleteListener(new AdapterCourseDetails.OnDeleteListener() {
            @Override
            public void onClick(CourseDetailsResponse.Section data) {
                showConfirmDialog(data);
            }
        });
        mlvCourseDetails.setAdapter(adapter);
        mlvCourseDetails.setOnItemClickListener(this);

        btnStatus = findViewById(R.id.btn_course_details_status);
        btnStatus.setOnClickListener(this);
        findViewById(R.id.layout_course_details_edit).setOnClickListener(this);
        findViewById(R.id.tv_course_details_del).setOnClickListener(this);
        // Retrying from the error or no-network state reruns the details load.
        loadDataLayout = findViewById(R.id.loadDataLayout);
        //触发重新加载的回调
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getCourseDetails();
            }
        });
    }

    private void showPhotoDialog() {
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this);
        }
        selectPictureDialog.show();
    }

    /**
     * Opens the picture dialog only when every listed permission is granted. A partial grant just
     * shows a message, and a permanent denial also sends the user to the app's permission settings
     * page.
     */
    private void requestPermissions() {
        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        if (!all) {
                            Utils.showToast(CourseEditActivity.this, "获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        showPhotoDialog();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        if (never) {
                            Utils.showToast(CourseEditActivity.this, "被永久拒绝授权，请手动授予权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(CourseEditActivity.this, true);
                        } else {
                            Utils.showToast(CourseEditActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    /**
     * Loads course details by course_id and drives loadDataLayout through loading, then success,
     * error with the server's message, or no-network. The reload listener and every add or edit
     * callback call back into this method.
     */
    private void getCourseDetails() {
        // 10: loading
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("course_id", courseId);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Course/courseDetail",
                params, CourseDetailsResponse.class,
                new JsonHttpRepSuccessListener<CourseDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(CourseDetailsResponse obj, String describe) {
                        // 11: success
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // course and type are replaced on each load, so later actions see the
                        // latest server state.
                        course = obj;
                        type = obj.type;
                        adapter.setType(-1);
                        // Both the cover and the header image come from cover_img, with no_banner
                        // as the placeholder.
                        Utils.showImage(CourseEditActivity.this, obj.cover_img, R.drawable.no_banner, ivCover);
                        Utils.showImage(CourseEditActivity.this, obj.cover_img, R.drawable.no_banner, ivHead);
                        tvTitle.setText(obj.name);
                        tvDesc.setText(obj.introductory);
                        // Clearing and refilling keeps the list instance the adapter holds.
                        // Assigning a new list would leave the adapter showing stale rows.
                        list.clear();
                        list.addAll(obj.section);
                        adapter.notifyDataSetChanged();
                        // up_down 1 shows the unlist label; any other value shows the list label.
                        btnStatus.setText(course.up_down == 1 ? "下架该课程" : "上架该课程");
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // 13: error
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                }, ((isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK)));
    }

    /**
     * Requests the opposite listing state: with up_down 1 it sends 2, otherwise 1. On success it
     * flips up_down locally between 1 and 2 and relabels the button without reloading, so 1
     * becomes 2 and the button then offers to list the course. Requires course to have loaded.
     */
    private void setStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("type_updown", course.up_down == 1 ? "2" : "1");
        params.put("course_id", courseId);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Course/upDown", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(CourseEditActivity.this, "设置成功");
                course.up_down = course.up_down == 1 ? 2 : 1;
                btnStatus.setText(course.up_down == 1 ? "下架该课程" : "上架该课程");
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(CourseEditActivity.this, describe);
            }
        }, ((isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(CourseEditActivity.this, "网络开小差啦")));
    }

    private void createOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("rel_id", courseId);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/teacher_course/subscribeAdd", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("course", course);
                startActivity(new Intent(CourseEditActivity.this, CoursePayActivity.class)
                        .putExtras(bundle));
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(CourseEditActivity.this, describe);
            }
        }, ((isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(CourseEditActivity.this, "网络开小差啦")));
    }

    /**
     * The video add dialog is built once with courseId and reused. When it reports an added
     * section, the details are reloaded so the new row appears.
     */
    private void showSelectAddVideoDialog() {
        if (selectAddVideoDialog == null) {
            selectAddVideoDialog = new SelectAddVideoDialog(this, courseId);
            selectAddVideoDialog.setOnAddListener(new SelectAddVideoDialog.OnAddListener() {
                @Override
                public void onAddDone() {
                    getCourseDetails();
                }
            });
        }
        selectAddVideoDialog.show();
    }

    /**
     * Same lazy creation and reload-on-add as the video dialog, for voice sections.
     */
    private void showSelectAddVoiceDialog() {
        if (selectAddVoiceDialog == null) {
            selectAddVoiceDialog = new SelectAddVoiceDialog(this, courseId);
            selectAddVoiceDialog.setOnAddListener(new SelectAddVoiceDialog.OnAddListener() {
                @Override
                public void onAddDone() {
                    getCourseDetails();
                }
            });
        }
        selectAddVoiceDialog.show();
    }

    /**
     * Same lazy creation and reload-on-add as the video dialog, for text sections.
     */
    private void showSelectAddTextDialog() {
        if (selectAddTextDialog == null) {
            selectAddTextDialog = new SelectAddTextDialog(this, courseId);
            selectAddTextDialog.setOnAddListener(new SelectAddTextDialog.OnAddListener() {
                @Override
                public void onAddDone() {
                    getCourseDetails();
                }
            });
        }
        selectAddTextDialog.show();
    }

    /**
     * Reads the current title and description from the text views rather than from course, so
     * values already edited show up again. Price and type are captured only when the dialog is
     * first built; later openings refresh just title and description via setInitValue. Requires
     * course to have loaded.
     */
    private void showEditTitleContentDialog() {
        String title = tvTitle.getText().toString();
        String desc = tvDesc.getText().toString();
        if (selectEditTitleContentDialog == null) {
            selectEditTitleContentDialog = new SelectEditTitleContentDialog(this, courseId, title, course.price + "", desc, type);
            selectEditTitleContentDialog.setOnEditDoneListener(new SelectEditTitleContentDialog.OnEditDoneListener() {
                @Override
                public void onEditDone(String title, String content) {
                    // Shows the new text at once, then reloads so the rest of the screen matches
                    // the server.
                    tvTitle.setText(title);
                    tvDesc.setText(content);
                    getCourseDetails();
                }
            });
        } else {
            selectEditTitleContentDialog.setInitValue(title, desc);
        }

        selectEditTitleContentDialog.show();
    }

    /**
     * Explains camera and album access before asking. Only the confirm choice, reported as
     * isCancel false, goes on to the permission request. The dialog is built once and reused.
     */
    private void showCD() {
        if (cd == null) {
            cd = new ConfirmDialog(this, "提示", "为了正常地使用上传封面图功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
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
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_course_details_status: {
                setStatus();
                break;
            }
            // The add-section dialog follows the course type. Types other than 1, 2 and 3 leave
            // the click without effect.
            case R.id.tv_view_title_menu: {
                if (type == 1) {
                    showSelectAddVideoDialog();
                } else if (type == 2) {
                    showSelectAddVoiceDialog();
                } else if (type == 3) {
                    showSelectAddTextDialog();
                }
                break;
            }
            case R.id.iv_course_details_cover: {
                // Marks the coming upload as a cover, so the upload handler routes its URL to
                // updateSection.
                typeStr = "cover";
                // Without the permissions, the explanation dialog comes first and the method
                // returns early. With them, requestPermissions still runs, and its granted
                // callback opens the picture dialog.
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                    showCD();
                    return;
                }
                requestPermissions();
                break;
            }
            case R.id.layout_course_details_edit: {
                showEditTitleContentDialog();
                break;
            }
            case R.id.tv_course_details_del: {
                showDelConfirmDialog();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result with CHOOSE_REQUEST is handled; other results are
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    //图片、视频、音频选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        for (LocalMedia media : selectList) {
                            // The size is divided by 1024^3 and compared with 0.5, so the cutoff
                            // is 536,870,912. A 600 MiB file gives 629,145,600 / 1,073,741,824 ≈
                            // 0.59 and is rejected with a message, while smaller files go on to
                            // upload.
                            if (media.getSize() / (1024.0 * 1024 * 1024) > 0.5) {
                                Utils.showToast(this, "请选择不超过500MB的文件");
                            } else {
                                try {
                                    // Each accepted file gets its own loading dialog that blocks
                                    // back presses. If starting the upload throws, the dialog
                                    // closes and a failure message shows.
                                    ld = new LoadingDialog(this);
                                    ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                                    ld.show();
                                    filePathForUpload = media.getRealPath();
                                    upload();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (ld != null) {
                                        ld.close();
                                    }
                                    Utils.showToast(this, "上传文件失败");
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends filePathForUpload asynchronously as a multipart form field named file. OkHttp calls
     * back on a worker thread, so both outcomes hop to the UI thread before touching the dialog or
     * views.
     */
    private void upload() {
        File file = new File(filePathForUpload);
        OkHttpClient client = new OkHttpClient();
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        Request request = new Request.Builder()
                .url("https://platform.example/api/common/upload")
                .post(requestBody)
                .build();
        okhttp3.Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {
                e.printStackTrace();
                // If posting to the UI thread itself throws, the catch still tries to close the
                // dialog and show the message from this thread.
                try {
                    CourseEditActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null)
                                ld.close();
                            Utils.showToast(CourseEditActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (ld != null)
                        ld.close();
                    Utils.showToast(CourseEditActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The body is read here on the worker thread; only the resulting string crosses to
                // the UI thread.
                final String result = response.body().string();
                CourseEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ld != null)
                                ld.close();
                            if (Utils.isEmpty(result)) {
                                Utils.showToast(CourseEditActivity.this, "上传文件失败");
                            } else {
                                Utils.loge("===" + result);
                                JSONObject jo = new JSONObject(result);
                                int code = jo.getInt("code");
                                // A code of 1 means success. data is parsed with Gson into
                                // UploadResponse and its fullurl is routed by typeStr: voice and
                                // video write the URL into the matching add dialog's name field,
                                // and cover hands it to updateSection.
                                if (code == 1) {
                                    UploadResponse response = new Gson().fromJson(jo.getJSONObject("data").toString(), UploadResponse.class);
                                    switch (typeStr) {
                                        case "voice":
                                            voiceStr = response.fullurl;
                                            selectAddVoiceDialog.tvName.setText(voiceStr);
                                            break;
                                        case "video":
                                            videoStr = response.fullurl;
                                            selectAddVideoDialog.tvName.setText(videoStr);
                                            break;
                                        case "cover":
                                            coverStr = response.fullurl;
                                            updateSection();
                                            break;
                                    }
                                } else {
                                    // Any other code shows the server's msg, or a generic failure
                                    // text when msg is empty.
                                    String msg = jo.getString("msg");
                                    if (Utils.isEmpty(msg))
                                        msg = "上传文件失败";
                                    Utils.showToast(CourseEditActivity.this, msg);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing code, data or msg key lands here. The
                            // dialog closes and a generic failure message shows.
                            e.printStackTrace();
                            if (ld != null)
                                ld.close();
                            Utils.showToast(CourseEditActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Saves the uploaded cover URL for the course. Only after the server accepts it does the new
     * image replace both the cover and the header views.
     */
    private void updateSection() {
        Map<String, String> params = new HashMap<>();
        params.put("course_id", courseId);
        params.put("cover_img", coverStr);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Course/updateCourse", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(CourseEditActivity.this, "修改成功");
                Utils.showImage(CourseEditActivity.this, coverStr, R.drawable.no_banner, ivCover);
                Utils.showImage(CourseEditActivity.this, coverStr, R.drawable.no_banner, ivHead);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(CourseEditActivity.this, describe);
            }
        }, ((isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(CourseEditActivity.this, "网络开小差啦")));
    }

    /**
     * Deletes one section by name, course id and section id. Success removes that same object from
     * the shared list and refreshes the adapter, rather than reloading the whole course.
     */
    private void delSection(CourseDetailsResponse.Section data) {
        Map<String, String> params = new HashMap<>();
        params.put("name", data.name);
        params.put("course_id", courseId);
        params.put("course_content_id", data.id);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/CourseContent/del", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(CourseEditActivity.this, "删除成功");
                list.remove(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(CourseEditActivity.this, describe);
            }
        }, ((isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(CourseEditActivity.this, "网络开小差啦")));
    }

    /**
     * A fresh dialog for each deletion ties the confirmation to this specific section; only
     * confirm triggers delSection.
     */
    private void showConfirmDialog(CourseDetailsResponse.Section data) {
        ConfirmDialog dialog = new ConfirmDialog(this, "提示", "确定要删除此讲集吗？", "取消", "确定");
        dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isCancel) {
                if (!isCancel) {
                    delSection(data);
                }
            }
        });
        dialog.show();
    }

    /**
     * Deletes the whole course and closes the screen on success. Failures leave the screen open
     * and show the server or network message.
     */
    private void delCourse() {
        Map<String, String> params = new HashMap<>();
        params.put("course", courseId);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Course/courseDelete", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(CourseEditActivity.this, "删除成功");
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(CourseEditActivity.this, describe);
            }
        }, ((isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(CourseEditActivity.this, "网络开小差啦")));
    }

    /**
     * The course-delete confirmation is built once and reused, unlike the per-section one.
     */
    private void showDelConfirmDialog() {
        if (confirmDialog2 == null) {
            confirmDialog2 = new ConfirmDialog(this, "提示", "是否删除该课程？", "取消", "确定");
            confirmDialog2.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel)
                        delCourse();
                }
            });
        }
        confirmDialog2.show();
    }

    /**
     * For video or voice courses (type 1 or 2), the tapped row's url and the type go to
     * FullActivity. Otherwise the whole section list and the tapped index go to
     * ArticleDetailsActivity, so it receives every article and knows which one was tapped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (type == 1 || type == 2) {
            startActivity(new Intent(this, FullActivity.class)
                    .putExtra("url", list.get(position).url)
                    .putExtra("type", type));
        } else {
            Bundle bundle = new Bundle();
            // The cast relies on list being the ArrayList created in initView, which is
            // Serializable.
            bundle.putSerializable("article", (Serializable) list);
            bundle.putInt("index", position);
            startActivity(new Intent(this, ArticleDetailsActivity.class)
                    .putExtras(bundle));
        }
    }
}
