/*
 * Feeds a grid of report attachments, either photos or a single video, followed by an add tile,
 * capped at ten rows. The static ReportActivity.uploadType decides both the limit and how items
 * are drawn. It must be non-null when rows are bound or the tile is tapped, since equals is called
 * on it. Image rows copy the list into the shared Const.listPics before opening
 * ImageCheckActivity, and confirmed deletions are reported by index to the registered listener.
 * The add tile runs the camera and storage permission flow and opens SelectPhotoVideoDialog only
 * after a full grant; the context must be a BaseActivity for those casts.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.ImageCheckActivity;
import com.obdetor.ylplatform.me.ReportActivity;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.tools.BitmapUtil;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectPhotoVideoDialog;

import java.util.List;

public class AdapterAddPicsReport extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private SelectPhotoVideoDialog selectPhotoVideoDialog;
    private List<String> list;
    private ConfirmDialog cd;

    public AdapterAddPicsReport(Context context, List<String> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // One extra row for the add tile, capped at ten; a null list yields only the tile. The cap
        // is wider than the tap-time limits of 5 photos or 1 video, so the tile stays visible and
        // the tap handler refuses instead. For example, with 1 video the count is 2 and tapping
        // the tile only toasts.
        if (list == null)
            return 1;
        else
            return Math.min(list.size() + 1, 10);
    }

    @Override
    public String getItem(int position) {
        // Valid only below list.size(); getView sends higher positions to the add tile before it
        // would call this.
        if (list == null)
            return null;
        else
            return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_add_pic, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.iv_adapter_add_pic);
            viewHolder.ivDel = (ImageView) convertView
                    .findViewById(R.id.iv_adapter_add_pic_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Positions past the end of the list, or every position of a null list, become the add
        // tile.
        if (list == null || position >= list.size()) {
            // isAdd lets the delayed callback below see whether this recycled holder was rebound
            // to an attachment before it fired.
            viewHolder.isAdd = true;
            viewHolder.ivDel.setVisibility(View.GONE);
            // The icon is set after 100 ms, and only if the row is still an add tile; skipping the
            // check would replace an attachment shown on a row reused within the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewHolder.isAdd)
                        viewHolder.imageView.setImageResource(R.drawable.add_photo_video);
                }
            }, 100);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The limit is chosen on each tap from uploadType: one item in video mode,
                    // five in any other mode; both modes share the same permission flow and
                    // picker.
                    if(ReportActivity.uploadType.equals("video")) {
                        if (list == null || list.size() < 1) {
                            // Missing access shows the explanation dialog first; holding it goes
                            // straight to the request, which then opens the picker.
                            if (!XXPermissions.isHasPermission(context, PERMISSION_CAMERA))
                                showCD();
                            else requestPermissions();
                        } else {
                            Utils.showToast(context, "最多可上传1个视频");
                        }
                    }
                    else {
                        if (list == null || list.size() < 5) {
                            if (!XXPermissions.isHasPermission(context, PERMISSION_CAMERA))
                                showCD();
                            else requestPermissions();
                        } else {
                            Utils.showToast(context, "最多可上传5张图片");
                        }
                    }
                }
            });
        } else {
            viewHolder.isAdd = false;
            String imgUrl = getItem(position);
            // Photo mode loads the string through Utils.showImage with a placeholder, video mode
            // shows a fixed icon, and any other mode falls back to BitmapUtil.getImageViewBitmap.
            if(ReportActivity.uploadType.equals("photo"))
                Utils.showImage(context, imgUrl,
                    R.drawable.no_banner, viewHolder.imageView);
            else if(ReportActivity.uploadType.equals("video"))
                viewHolder.imageView.setImageResource(R.drawable.photo_video);
            else BitmapUtil.getImageViewBitmap(viewHolder.imageView, imgUrl);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared static list is refilled from this adapter's list so
                    // ImageCheckActivity opens on the current attachments at the passed index.
                    Const.listPics.clear();
                    Const.listPics.addAll(list);
                    context.startActivity(new Intent(context, ImageCheckActivity.class)
                            .putExtra("index", position));
                }
            });
            viewHolder.ivDel.setVisibility(View.VISIBLE);
            viewHolder.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion is delegated: the listener must remove the entry and refresh the
                    // adapter.
                    showConfirmDialog(position);
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        ImageView ivDel;
        boolean isAdd;
    }

    /**
     * Created on first use, then reused for later taps.
     */
    private void showPhotoDialog() {
        if (selectPhotoVideoDialog == null)
            selectPhotoVideoDialog = new SelectPhotoVideoDialog((BaseActivity) context);
        selectPhotoVideoDialog.show();
    }

    public void setOnDeleteDoneListener(OnDeleteDoneListener onDeleteDoneListener) {
        this.onDeleteDoneListener = onDeleteDoneListener;
    }

    /**
     * Each tap builds its own dialog so the captured index belongs to the tapped row; only
     * confirmation reaches the delete listener.
     */
    private void showConfirmDialog(final int index) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(context, "提示",
                "确定要删除此图片吗？", "取消", "确定");
        confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isCancel) {
                if (!isCancel) {
                    if (onDeleteDoneListener != null)
                        onDeleteDoneListener.onDeleteDone(index);
                }
            }
        });
        confirmDialog.show();
    }

    public interface OnDeleteDoneListener {
        void onDeleteDone(int index);
    }

    private OnDeleteDoneListener onDeleteDoneListener;
    /**
     * Requested as one group; the grant callback treats anything short of all of them as a
     * failure.
     */
    private final String[] PERMISSION_CAMERA = {"android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private void requestPermissions() {
        XXPermissions.with((BaseActivity) context)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // Partial grants stop with a toast, so the picker needs every requested
                        // permission.
                        if (!all) {
                            Utils.showToast(context, "获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        showPhotoDialog();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // An ordinary refusal only toasts; the next tap on the add tile starts the
                        // whole flow again.
                        if (never) {
                            Utils.showToast(context, "被永久拒绝授权，请手动授予权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(context, true);
                        } else {
                            Utils.showToast(context, "获取权限失败");
                        }
                    }
                });
    }

    /**
     * Built once and reused; confirming it runs the same permission request as the direct path,
     * and cancelling leaves the tile as it is. Unlike AdapterAddPics, nothing is written to
     * MyInfoActivity.typeStr before the request.
     */
    private void showCD() {
        if (cd == null) {
            cd = new ConfirmDialog(context, "提示"
                    , "为了正常地使用上传举报图片功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能"
                    , "取消", "确定");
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

}
