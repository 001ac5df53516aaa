/*
 * Shows one course for editing, with its cover, title, description and list of sections, and sends
 * every change to the server. getCourseDetails loads the course, stores it in course and type, and
 * fills the shared section list that the adapter renders. Section-adding dialogs, the
 * title/content dialog and the cover upload all end by reloading the details or by posting to the
 * course edit endpoint. Cover changes go through a camera/storage permission check, an image
 * result in onActivityResult, a multipart upload in upload(), and finally updateSection, with the
 * static typeStr choosing where the uploaded URL lands.
 */
package com.obdetor.ylplatform.union;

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
import com.luck.picture.lib.entity.LocalMedia;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterCourseDetails;
import com.obdetor.ylplatform.home.ArticleDetailsActivity;
import com.obdetor.ylplatform.home.FullActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CourseDetailsResponse;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.MyListView;
import com.obdetor.ylplatform.view.SelectAddTextDialog;
import com.obdetor.ylplatform.view.SelectAddVideoUnionDialog;
import com.obdetor.ylplatform.view.SelectAddVoiceUnionDialog;
import com.obdetor.ylplatform.view.SelectPictureDialog;
import com.obdetor.ylplatform.view.SelectUnionEditTitleContentDialog;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionCourseEditActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Camera plus external storage read and write; both the pre-check in onClick and the
     * XXPermissions request use this same set, so the explanation dialog is skipped only when all
     * three are held.
     */
    private final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private MyListView mlvCourseDetails;
    private LoadDataLayout loadDataLayout;
    private ImageView ivCover;
    private TextView tvTitle;
    private TextView tvDesc;
    private ImageView ivHead;
    private TextView tvPeople;
    private List<CourseDetailsResponse.Section> list;
    private AdapterCourseDetails adapter;
    private String courseId;
    private String unionId;
    private SelectPictureDialog selectPictureDialog;
    private CourseDetailsResponse course;
    private SelectUnionEditTitleContentDialog selectUnionEditTitleContentDialog;
    /**
     * Content kind copied from the loaded course: 1 routes adding and item clicks to video
     * handling, 2 to voice, and any other value to text/article handling (adding only for 3).
     */
    private int type;
    private SelectAddVideoUnionDialog selectAddVideoDialog;
    private SelectAddVoiceUnionDialog selectAddVoiceDialog;
    private SelectAddTextDialog selectAddTextDialog;
    private ConfirmDialog cd;
    private LoadingDialog ld;
    /**
     * Results arriving with this request code are treated as picked media to upload; any other
     * code is ignored.
     */
    private final static int REQUEST_CODE = 188;

    /**
     * Static, so the value outlives this instance and is visible to other classes; upload()
     * switches on it to decide whether the returned URL fills the video dialog, the voice dialog
     * or the course cover.
     */
    public static String typeStr;
    private String filePathForUpload;
    /**
     * Static holders for the last uploaded video and voice URLs, written in upload() after a
     * successful response.
     */
    public static String videoStr;
    public static String voiceStr;
    /**
     * Cover URL returned by the upload, later sent by updateSection and shown in both image views.
     */
    private String coverStr;
    private TextView tvNum;
    private Button btnStatus;
    private ConfirmDialog confirmDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_course_edit);
        // initView must run first because getCourseDetails reads courseId and drives
        // loadDataLayout, both set up there.
        initView();
        getCourseDetails();
    }

    /**
     * Reads the course and union ids from the launching intent and wires every clickable view to
     * onClick in this activity.
     */
    private void initView() {
        setTitles("课程");
        setRightMenu("新增讲集");
        courseId = getIntent().getStringExtra("id");
        unionId = getIntent().getStringExtra("unionId");
        ivCover = findViewById(R.id.iv_course_details_cover);
        ivCover.setOnClickListener(this);
        ivHead = findViewById(R.id.iv_course_details_head);
        tvTitle = findViewById(R.id.tv_course_details_title);
        tvDesc = findViewById(R.id.tv_course_details_desc);
        tvPeople = findViewById(R.id.tv_course_details_people);
        mlvCourseDetails = findViewById(R.id.mlv_course_details);
        // The adapter keeps this exact list instance, so later code mutates it in place (clear,
        // addAll, remove) and calls notifyDataSetChanged instead of replacing it.
        list = new ArrayList<>();
        adapter = new AdapterCourseDetails(this, list);
        // The per-row delete action goes through a confirmation dialog before any request is sent.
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
        loadDataLayout = findViewById(R.id.loadDataLayout);
        // The retry action on the error or no-network state simply repeats the detail request.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getCourseDetails();
            }
        });
    }

    /**
     * Created once and reused on later cover taps.
     */
    private void showPhotoDialog() {
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this);
        }
        selectPictureDialog.show();
    }

    // 动态申请权限
    private void requestPermissions() {
        // The result arrives in callbacks: hasPermission opens the picture dialog only when isAll
        // is true, and noPermission sends the user to system settings when quick is true, meaning
        // the permission was denied permanently.
        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (isAll) {
                            showPhotoDialog();
                        } else {
                            Utils.showToast(UnionCourseEditActivity.this, "获取部分权限成功，但部分权限未正常授予");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            Utils.showToast(UnionCourseEditActivity.this, "被永久拒绝授权，请手动授予权限");
                            XXPermissions.gotoPermissionSettings(UnionCourseEditActivity.this, true);
                        } else {
                            Utils.showToast(UnionCourseEditActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    private void getCourseDetails() {
        // Shows the loading state; the success, failure and no-network callbacks each switch the
        // layout to its final state.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map param = new HashMap<>();
        param.put("course_id", courseId);
        AsynHttpRequest.httpPostMAP(this, "https://course-platform.example/api/union/unionCourseDetail", param, CourseDetailsResponse.class, new JsonHttpRepSuccessListener<CourseDetailsResponse>() {
            @Override
            public void onRequestSuccess(CourseDetailsResponse obj, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                course = obj;
                // type is refreshed on every reload, so menu actions and item clicks always follow
                // the latest server value.
                type = obj.type;
                // Passing -1 to the adapter's setType on every load.
                adapter.setType(-1);
                Utils.showImage(UnionCourseEditActivity.this, obj.cover_img, R.drawable.no_banner, ivCover);
                // The same cover URL is shown in both the large cover and the small head image.
                Utils.showImage(UnionCourseEditActivity.this, obj.cover_img, R.drawable.no_banner, ivHead);
                tvTitle.setText(obj.name);
                tvDesc.setText(obj.introductory);
                // Clearing before addAll keeps a reload from duplicating sections, for example
                // after a dialog's onAddDone triggers getCourseDetails.
                list.clear();
                list.addAll(obj.section);
                adapter.notifyDataSetChanged();
                // up_down 1 means the course is currently on sale, so the button offers taking it
                // off; any other value offers putting it on.
                btnStatus.setText(UnionCourseEditActivity.this.course.up_down == 1 ? "下架该课程" : "上架该课程");
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, ((isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK)));
    }

    /**
     * Toggles the course's on/off-sale flag on the server, then mirrors it locally only on success
     * so the button label never runs ahead of the server.
     */
    private void setStatus() {
        Map param = new HashMap<>();
        // Sends the opposite state: with up_down 1 it sends "2", with anything else "1"; success
        // then flips the local value the same way, e.g. 1 becomes 2 and the button switches to the
        // put-on-sale label.
        param.put("up_down", course.up_down == 1 ? "2" : "1");
        param.put("course_id", courseId);
        param.put("union_id", unionId);
        AsynHttpRequest.httpPostMAP(this, "https://course-platform.example/api/union/unionCourseEdit", param, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(UnionCourseEditActivity.this, "设置成功");
                course.up_down = course.up_down == 1 ? 2 : 1;
                btnStatus.setText(course.up_down == 1 ? "下架该课程" : "上架该课程");
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(UnionCourseEditActivity.this, describe);

            }
        }, ((isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦")));
    }

    /**
     * The video, voice and text dialogs are built once with courseId and reused; each one's
     * onAddDone reloads the whole course so the new section appears.
     */
    private void showSelectAddVideoDialog() {
        if (selectAddVideoDialog == null) {
            selectAddVideoDialog = new SelectAddVideoUnionDialog(this, courseId);
            selectAddVideoDialog.setOnAddListener(new SelectAddVideoUnionDialog.OnAddListener() {
                @Override
                public void onAddDone() {
                    getCourseDetails();
                }
            });
        }
        selectAddVideoDialog.show();
    }

    private void showSelectAddVoiceDialog() {
        if (selectAddVoiceDialog == null) {
            selectAddVoiceDialog = new SelectAddVoiceUnionDialog(this, courseId);
            selectAddVoiceDialog.setOnAddListener(new SelectAddVoiceUnionDialog.OnAddListener() {
                @Override
                public void onAddDone() {
                    getCourseDetails();
                }
            });
        }
        selectAddVoiceDialog.show();
    }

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
     * Current title and description are taken from the visible text views, not from the course
     * object.
     */
    private void showEditTitleContentDialog() {
        String title = tvTitle.getText().toString();
        String content = tvDesc.getText().toString();
        if (selectUnionEditTitleContentDialog == null) {
            // Price, type and unionId are passed only when the dialog is first built; later opens
            // refresh just the title and content through setInitValue.
            selectUnionEditTitleContentDialog = new SelectUnionEditTitleContentDialog(this, courseId, title, String.valueOf(course.price), content, type, unionId);
            selectUnionEditTitleContentDialog.setOnEditDoneListener(new SelectUnionEditTitleContentDialog.OnEditDoneListener() {
                @Override
                public void onEditDone(String title, String content) {
                    tvTitle.setText(title);
                    tvDesc.setText(content);
                    getCourseDetails();
                }
            });
        } else {
            selectUnionEditTitleContentDialog.setInitValue(title, content);
        }
        selectUnionEditTitleContentDialog.show();
    }

    /**
     * Explanation dialog shown before requesting permissions; only the confirm choice (isCancel
     * false) continues to the system request, while cancel stops there.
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
        // The base class handles its own clicks first; this switch only reacts to ids registered
        // in initView or to the title-bar menu.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_course_details_cover:
                // Marks the next upload as a cover so the upload response goes to updateSection.
                typeStr = "cover";
                // Without all permissions the user first sees why they are needed; with them the
                // request still runs, which reaches hasPermission and opens the picture dialog.
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.tv_view_title_menu:
                // Adding a section uses the dialog that matches the course type; for any type
                // other than 1, 2 or 3 the menu does nothing.
                if (type == 1) {
                    showSelectAddVideoDialog();
                } else if (type == 2) {
                    showSelectAddVoiceDialog();
                } else if (type == 3) {
                    showSelectAddTextDialog();
                }
                break;
            case R.id.layout_course_details_edit:
                showEditTitleContentDialog();
                break;
            case R.id.btn_course_details_status:
                setStatus();
                break;
            case R.id.tv_course_details_del:
                showDelConfirmDialog();
                break;
        }
    }

    /**
     * Handles media picked for upload: each selected item is checked for size, a blocking loading
     * dialog is shown, and the upload starts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0) {
                    for (LocalMedia media : selectList) {
                        // Size is divided by 1024 three times, so the limit is half a gibibyte: a
                        // 600 MiB file gives about 0.59 and is skipped with a toast, a 400 MiB
                        // file gives about 0.39 and is uploaded.
                        if (media.getSize() / (1024.0 * 1024 * 1024) > 0.5) {
                            Utils.showToast(this, "请选择不超过500MB的文件");
                            continue;
                        }
                        try {
                            ld = new LoadingDialog(this);
                            // The loading dialog intercepts the back key so the user cannot leave
                            // while the upload runs; it is closed in the upload callbacks.
                            ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                            ld.show();

                            // The real file path is stored in a field because upload() takes no
                            // argument and reads it from there.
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
        }
    }

    /**
     * Posts the file in filePathForUpload as a multipart form field named "file" on OkHttp's
     * background thread; every result is handed back to the UI thread before views or dialogs are
     * touched.
     */
    private void upload() {
        File upload = new File(filePathForUpload);
        OkHttpClient client = new OkHttpClient();
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", upload.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"), upload))
                .build();
        Request request = new Request.Builder()
                .url("https://course-platform.example/api/common/upload")
                .post(requestBody)
                .build();
        // enqueue returns at once; onFailure and onResponse run off the main thread, hence the
        // runOnUiThread wrappers.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                // Closes the loading dialog and shows a failure toast on the UI thread; the catch
                // repeats the same steps directly if posting to the UI thread throws.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(UnionCourseEditActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(UnionCourseEditActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result;
                try {
                    // The body is read on the background thread; a read error is routed to
                    // onFailure so the user gets the same failure handling as a network error.
                    result = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The loading dialog is closed first so it is dismissed whatever the
                            // parsed outcome.
                            if (ld != null) {
                                ld.close();
                            }
                            if (!Utils.isEmpty(result)) {
                                Utils.loge("===" + result);
                                JSONObject jo = new JSONObject(result);
                                // A code of 1 means success and the file data sits under "data";
                                // any other code shows the server's msg, or a generic failure text
                                // when msg is empty.
                                if (jo.getInt("code") == 1) {
                                    UploadResponse response = new Gson().fromJson(jo.getJSONObject("data").toString(), UploadResponse.class);
                                    // The destination depends on the static typeStr: video and
                                    // voice URLs are written into the matching dialog's name
                                    // field, while a cover URL is stored and immediately saved to
                                    // the course.
                                    switch (typeStr) {
                                        case "video":
                                            videoStr = response.fullurl;
                                            selectAddVideoDialog.tvName.setText(videoStr);
                                            break;
                                        case "voice":
                                            voiceStr = response.fullurl;
                                            selectAddVoiceDialog.tvName.setText(voiceStr);
                                            break;
                                        case "cover":
                                            coverStr = response.fullurl;
                                            updateSection();
                                            break;
                                    }
                                } else {
                                    String msg = jo.getString("msg");
                                    if (Utils.isEmpty(msg)) {
                                        msg = "上传文件失败";
                                    }
                                    Utils.showToast(UnionCourseEditActivity.this, msg);
                                }
                            } else {
                                Utils.showToast(UnionCourseEditActivity.this, "上传文件失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(UnionCourseEditActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Saves the uploaded cover URL on the course through the shared edit endpoint and, on success,
     * shows it in both image views without reloading the course.
     */
    private void updateSection() {
        Map param = new HashMap<>();
        param.put("course_id", courseId);
        param.put("cover_img", coverStr);
        param.put("union_id", unionId);
        AsynHttpRequest.httpPostMAP(this, "https://course-platform.example/api/union/unionCourseEdit", param, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(UnionCourseEditActivity.this, "修改成功");
                Utils.showImage(UnionCourseEditActivity.this, coverStr, R.drawable.no_banner, ivCover);
                Utils.showImage(UnionCourseEditActivity.this, coverStr, R.drawable.no_banner, ivHead);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(UnionCourseEditActivity.this, describe);

            }
        }, ((isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦")));
    }

    /**
     * Deletes one section by id and name; on success the same Section object is removed from the
     * local list, so no reload is needed.
     */
    private void delSection(CourseDetailsResponse.Section data) {
        Map param = new HashMap<>();
        param.put("name", data.name);
        param.put("course_id", courseId);
        param.put("course_content_id", data.id);
        AsynHttpRequest.httpPostMAP(this, "https://course-platform.example/api/CourseContent/del", param, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(UnionCourseEditActivity.this, "删除成功");
                // data here is the section passed to delSection; the failure callback's own data
                // parameter hides it only inside onRequestFail.
                list.remove(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(UnionCourseEditActivity.this, describe);

            }
        }, ((isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦")));
    }

    /**
     * A new dialog is built on each call because the confirm action must capture this particular
     * section.
     */
    private void showConfirmDialog(CourseDetailsResponse.Section data) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "提示", "确定要删除此讲集吗？", "取消", "确定");
        confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isCancel) {
                if (!isCancel) {
                    delSection(data);
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Deleting the whole course is done by posting status "0" to the same edit endpoint used for
     * sale status and cover changes; on success the activity closes.
     */
    private void delCourse() {
        Map param = new HashMap<>();
        param.put("course_id", courseId);
        param.put("status", "0");
        param.put("union_id", unionId);
        AsynHttpRequest.httpPostMAP(this, "https://course-platform.example/api/union/unionCourseEdit", param, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(UnionCourseEditActivity.this, "删除成功");
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(UnionCourseEditActivity.this, describe);

            }
        }, ((isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦")));
    }

    /**
     * Unlike the section dialog, this one is built once and reused, since it always acts on the
     * same course.
     */
    private void showDelConfirmDialog() {
        if (confirmDialog2 == null) {
            confirmDialog2 = new ConfirmDialog(this, "提示", "是否删除该课程？", "取消", "确定");
            confirmDialog2.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        delCourse();
                    }
                }
            });
        }
        confirmDialog2.show();
    }

    /**
     * Opens a section: video and voice types open the player screen with that row's url and the
     * type, other types open the article screen with the whole list and the tapped index.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (type == 1 || type == 2) {
            startActivity(new Intent(this, FullActivity.class).putExtra("url", list.get(position).url).putExtra("type", type));
        } else {
            Bundle bundle = new Bundle();
            // The whole section list is passed with the position so the article screen can move
            // between sections; this relies on the list and its elements being serializable.
            bundle.putSerializable("article", (Serializable) list);
            bundle.putInt("index", position);
            startActivity(new Intent(this, ArticleDetailsActivity.class).putExtras(bundle));
        }
    }
}
