/*
 * Feeds a grid of picked image paths or URLs followed by an add tile, capped at ten rows. Image
 * rows show the picture and open ImageCheckActivity at their index after copying the list into the
 * shared Const.listPics. Their delete icon asks for confirmation before reporting the index to the
 * registered listener. The add tile runs a permission flow: an explanation dialog comes first when
 * camera or storage access is missing, and confirming it, or already holding access, calls
 * requestPermissions. Only a full grant opens SelectPictureDialog, and the context must be a
 * BaseActivity because both the request and the dialog cast it.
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
import com.obdetor.ylplatform.me.MyInfoActivity;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.tools.BitmapUtil;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectPictureDialog;

import java.util.List;

public class AdapterAddPics extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private SelectPictureDialog selectPictureDialog;
    private List<String> list;
    private ConfirmDialog cd;
    
    /**
     * Requested as one group; the grant callback treats anything short of all three granted as a
     * failure.
     */
    private final String[] PERMISSION_CAMERA = {"android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    public AdapterAddPics(Context context, List<String> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // One row more than the list holds, for the add tile, capped at ten. For example, 3 images
        // give 4 rows with the tile last, 9 images give 10 rows, and with 10 images the tile is
        // gone. A null list shows only the tile.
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
        // Example: with 3 images, position 3 is not below the size of 3 and so becomes the add
        // tile.
        if (list == null || position >= list.size()) {
            // isAdd records what this recycled holder currently shows, so the delayed image set
            // below can tell whether the row was rebound to a picture in the meantime.
            viewHolder.isAdd = true;
            viewHolder.ivDel.setVisibility(View.GONE);
            // The add icon is set after 100 ms through a Handler on the calling thread's looper,
            // and only if the holder is still an add tile then; without that check a row reused
            // within the delay would have its picture overwritten.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewHolder.isAdd)
                        viewHolder.imageView.setImageResource(R.drawable.add_img);
                }
            }, 100);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ten-image limit is checked again at tap time, and a toast is shown
                    // instead of the picker once the limit is reached.
                    if (list == null || list.size() < 10) {
                            if(!XXPermissions.isHasPermission(context,PERMISSION_CAMERA))showCD();
                        else {
                                // MyInfoActivity.typeStr is set to "photo" before every direct
                                // permission request, just as showCD does when its dialog is
                                // confirmed.
                                MyInfoActivity.typeStr = "photo";
                                requestPermissions();
                            }
                    } else {
                        Utils.showToast(context, "最多可上传10张图片");
                    }
                }
            });
        } else {
            viewHolder.isAdd = false;
            // Strings containing "uploads" load through Utils.showImage with a placeholder; all
            // others go to BitmapUtil.getImageViewBitmap.
            String imgUrl = getItem(position);
            if(imgUrl.contains("uploads"))
                Utils.showImage(context, imgUrl,
                    R.drawable.no_banner, viewHolder.imageView);
            else BitmapUtil.getImageViewBitmap(viewHolder.imageView, imgUrl);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Const.listPics is shared static state; it is cleared and refilled from this
                    // adapter's list so ImageCheckActivity sees the current images and can start
                    // at the passed index.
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
                    // The adapter never removes the entry itself; the delete listener must change
                    // the list and refresh the adapter.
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
     * The picture dialog is created on first use and reused for later taps.
     */
    private void showPhotoDialog() {
        if (selectPictureDialog == null)
            selectPictureDialog = new SelectPictureDialog((BaseActivity) context);
        selectPictureDialog.show();
    }

    public void setOnDeleteDoneListener(OnDeleteDoneListener onDeleteDoneListener) {
        this.onDeleteDoneListener = onDeleteDoneListener;
    }

    /**
     * A new dialog is built for each tap so the captured index matches the tapped row; only
     * confirming reaches the delete listener, and with no listener set nothing happens.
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

    private void requestPermissions() {
        XXPermissions.with((BaseActivity) context)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // A partial grant stops here with a toast, so the picker opens only when
                        // every requested permission is granted.
                        if (!all) {
                            Utils.showToast(context, "获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        showPhotoDialog();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // An ordinary refusal only toasts, and the next tap on the add tile starts
                        // the whole flow again.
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
     * The explanation dialog is built once and reused; confirming it starts the same permission
     * request as the direct path, and cancelling does nothing.
     */
    private void showCD() {
        if (cd == null) {
            cd = new ConfirmDialog(context, "提示"
                    , "为了正常地使用设置头像功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能"
                    , "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        MyInfoActivity.typeStr = "photo";
                        requestPermissions();
                    }
                }
            });
        }
        cd.show();
    }

}
