/*
 * Shows one course, chosen by the "id" intent extra, with its title, introduction and section
 * list. The user can edit the title and introduction, add sections, switch the listing status, and
 * delete a section by tapping it. onCreate wires the views and then calls getCourseDetails, which
 * fills the shared course, type and list state. Every add or edit dialog calls getCourseDetails
 * again when it finishes, and so does an OK result from AddGiftContentActivity, so the server copy
 * is the one shown. Status changes and deletions change local state only after the server confirms
 * them. The status and edit actions read course, so they need one load to have succeeded first.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterCourseDetails;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CourseDetailsResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.MyListView;
import com.obdetor.ylplatform.view.SelectAddTextDialog;
import com.obdetor.ylplatform.view.SelectAddVideoDialog;
import com.obdetor.ylplatform.view.SelectAddVoiceDialog;
import com.obdetor.ylplatform.view.SelectEditTitleContentDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼包编辑页面
 */

public class GiftEditActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Taken once from the "id" extra in initViews, then sent with every request and handed to each
     * dialog when it is created.
     */
    private String courseId;

    /**
     * Shows the loading, success, error or no-network state of the detail request, and its reload
     * callback sends that request again.
     */
    private LoadDataLayout loadDataLayout;

    private TextView tvTitle;

    private TextView tvDesc;

    private TextView tvPeople;

    private MyListView mlvCourseDetails;

    private AdapterCourseDetails adapter;

    private Button btnStatus;

    /**
     * Backing list shared with the adapter; each load clears and refills it in place, so the
     * adapter's reference stays valid.
     */
    private List<CourseDetailsResponse.Section> list;

    /**
     * Last detail response; it is null until the first load succeeds, and its up_down is flipped
     * locally after a confirmed status change.
     */
    private CourseDetailsResponse course;

    public static String typeStr;

    private ConfirmDialog confirmDialog;

    /**
     * Each add dialog is built once on first use and reused, so its listener and course id are
     * bound only at creation.
     */
    private SelectAddVideoDialog selectAddVideoDialog;

    private SelectAddVoiceDialog selectAddVoiceDialog;

    private SelectAddTextDialog selectAddTextDialog;

    private SelectEditTitleContentDialog selectEditTitleContentDialog;

    /**
     * Course type from the last load; 1, 2 and 3 choose the video, voice or text add dialog, while
     * 0 (before any load) or any other value makes the menu do nothing.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_gift_edit);
        initViews();
        getCourseDetails();
    }

    private void initViews() {
        setTitles("热门礼包");
        setRightMenu("新增讲集");
        courseId = getIntent().getStringExtra("id");
        tvTitle = (TextView) findViewById(R.id.tv_gift_edit_title);
        tvDesc = (TextView) findViewById(R.id.tv_gift_edit_desc);
        tvPeople = (TextView) findViewById(R.id.tv_gift_edit_people);
        mlvCourseDetails = (MyListView) findViewById(R.id.mlv_gift_edit);
        list = new ArrayList<>();
        adapter = new AdapterCourseDetails(GiftEditActivity.this, list);
        mlvCourseDetails.setAdapter(adapter);
        mlvCourseDetails.setOnItemClickListener(this);
        btnStatus = (Button) findViewById(R.id.btn_gift_edit_status);
        btnStatus.setOnClickListener(this);
        findViewById(R.id.layout_gift_edit_edit).setOnClickListener(this);
        findViewById(R.id.btn_gift_edit_add).setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getCourseDetails();
            }
        });
    }

    private void getCourseDetails() {
        // Shows the loading state before each request, including reloads started by dialogs and by
        // the retry callback.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> param = new HashMap<>();
        param.put("course_id", courseId);
        AsynHttpRequest.httpPostMAP(GiftEditActivity.this, "https://api.example/api/Course/courseDetail", param, CourseDetailsResponse.class, new JsonHttpRepSuccessListener<CourseDetailsResponse>() {
            @Override
            public void onRequestSuccess(CourseDetailsResponse obj, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                course = obj;
                type = obj.type;
                // Sets the adapter type to -1, which is the value onItemClick checks before it
                // offers to delete a tapped section.
                adapter.setType(-1);
                tvTitle.setText(obj.name);
                tvDesc.setText(obj.introductory);
                // Clears and refills the list in place rather than replacing it, so the adapter
                // sees the new sections after notifyDataSetChanged.
                list.clear();
                list.addAll(obj.section);
                adapter.notifyDataSetChanged();
                // Only up_down 1 gets the first label; every other value gets the second one.
                btnStatus.setText(course.up_down == 1 ? "下架" : "上架");
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    private void setStatus() {
        Map<String, String> param = new HashMap<>();
        // Asks for the opposite of the current state: up_down 1 sends "2", and any other value
        // sends "1".
        param.put("type_updown", course.up_down == 1 ? "2" : "1");
        param.put("course_id", courseId);
        AsynHttpRequest.httpPostMAP(GiftEditActivity.this, "https://api.example/api/Course/upDown", param, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(GiftEditActivity.this, "设置成功");
                // Flips the local flag only after the server confirms, so 1 becomes 2 and any
                // other value becomes 1, keeping it in step with what was requested.
                course.up_down = course.up_down == 1 ? 2 : 1;
                btnStatus.setText(course.up_down == 1 ? "下架该课程" : "上架该课程");
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(GiftEditActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(GiftEditActivity.this, "网络开小差啦"));
    }

    private void showSelectAddVideoDialog() {
        // Built lazily on first use; after any section is added, onAddDone reloads the whole
        // course.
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

    private void showEditTitleContentDialog() {
        // The current title and introduction are read from the views, so they show any text set by
        // an earlier edit.
        String title = tvTitle.getText().toString();
        String content = tvDesc.getText().toString();
        if (selectEditTitleContentDialog == null) {
            // The price and type are fixed when the dialog is first built; later openings refresh
            // only the title and content through setInitValue.
            selectEditTitleContentDialog = new SelectEditTitleContentDialog(this, courseId, title, String.valueOf(course.price), content, type);
            selectEditTitleContentDialog.setOnEditDoneListener(new SelectEditTitleContentDialog.OnEditDoneListener() {
                @Override
                public void onEditDone(String newTitle, String newContent) {
                    tvTitle.setText(newTitle);
                    tvDesc.setText(newContent);
                    // The new text is shown at once, then the reload replaces it with what the
                    // server returns.
                    getCourseDetails();
                }
            });
        } else {
            selectEditTitleContentDialog.setInitValue(title, content);
        }
        selectEditTitleContentDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the startActivityForResult call in onClick, and only an OK result
        // triggers a reload.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            getCourseDetails();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_gift_edit_edit:
                showEditTitleContentDialog();
                break;
            case R.id.tv_view_title_menu:
                // The add dialog is chosen by the course type from the last load.
                if (type == 1) {
                    showSelectAddVideoDialog();
                } else if (type == 2) {
                    showSelectAddVoiceDialog();
                } else if (type == 3) {
                    showSelectAddTextDialog();
                }
                break;
            case R.id.btn_gift_edit_status:
                setStatus();
                break;
            case R.id.btn_gift_edit_add:
                // The result of this screen comes back to onActivityResult under request code 0.
                startActivityForResult(new Intent(this, AddGiftContentActivity.class), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the section's name and id with the course id; on success it removes that same section
     * object from the backing list and refreshes, without reloading.
     */
    private void delSection(final CourseDetailsResponse.Section data) {
        Map<String, String> param = new HashMap<>();
        param.put("name", data.name);
        param.put("course_id", courseId);
        param.put("course_content_id", data.id);
        AsynHttpRequest.httpPostMAP(GiftEditActivity.this, "https://api.example/api/CourseContent/del", param, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(GiftEditActivity.this, "删除成功");
                list.remove(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(GiftEditActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(GiftEditActivity.this, "网络开小差啦"));
    }

    private void showConfirmDialog(final CourseDetailsResponse.Section data) {
        if (confirmDialog == null) {
            // Built once with fixed texts and reused for later taps.
            confirmDialog = new ConfirmDialog(GiftEditActivity.this, "提示", "确定要删除次讲集吗？", "取消", "确定");
        }
        // Rebind each time so the dialog deletes the section that was just tapped
        confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isCancel) {
                // The section is deleted only when the dialog reports that it was not cancelled.
                if (!isCancel) {
                    delSection(data);
                }
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps act only while the adapter type is -1, which each successful load sets; the row's
        // item is the section passed on for confirmation.
        if (adapter.getType() == -1) {
            showConfirmDialog((CourseDetailsResponse.Section) adapterView.getItemAtPosition(i));
        }
    }

}
