package com.obdetor.ylplatform.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.view.ShowInputDialog;
import com.obdetor.ylplatform.view.XListView;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helpers the screens share: text checks, toasts and logs, dates, sizes, images, and the small
 * input dialogs of the publish forms.
 */
public class Utils {
    private static final String TAG = "ylplatform";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /** Rows the server sends in a full page of a list. */
    private static final int PAGE_SIZE = 10;

    /** Null, empty, blank and the literal "null" all count as empty. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static void showToast(Context context, String msg) {
        if (context == null || isEmpty(msg)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void loge(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static String getVersionName(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Reads "yyyy-MM-dd HH:mm:ss" (or just the date) as milliseconds; text that is no date throws. */
    public static long dateToStamp(String date) throws ParseException {
        Date d = strTodate(date);
        if (d == null) {
            throw new ParseException(String.valueOf(date), 0);
        }
        return d.getTime();
    }

    /** As dateToStamp, but 0 when the date can't be read. */
    public static long getTimeStamp(String date) {
        Date d = strTodate(date);
        return d == null ? 0 : d.getTime();
    }

    public static Date strTodate(String date) {
        if (isEmpty(date)) {
            return null;
        }
        for (String pattern : new String[]{DATE_TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** A birthday "yyyy-MM-dd" as a Date. */
    public static Date parse(String date) {
        return strTodate(date);
    }

    /** Whole years from the birthday to today; 0 when there is no birthday. */
    public static int getAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    public static String initTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static boolean isContainChinese(String str) {
        return Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
    }

    /** The badge label of a user's role; a role's label says when it is not yet certified. */
    public static String getRoleStr(int roles, int isAuth) {
        String name;
        switch (roles) {
            case 2:
            case 3:
                name = "咨询师";
                break;
            case 17:
            case 18:
                name = "盟主";
                break;
            case 21:
                name = "培训师";
                break;
            case 4:
                name = "会员";
                break;
            default:
                name = "推广员";
                break;
        }
        return isAuth == 1 ? name : name + "(未认证)";
    }

    public static int getRoleIcon(int roles, int isAuth) {
        return isAuth == 1 ? R.drawable.icon_role_auth : R.drawable.icon_role;
    }

    public static void showImage(Context context, String url, int placeholder, ImageView imageView) {
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /** Loads the picture whole, uncropped, for a view that fits or zooms it itself. */
    public static void showImage3(Context context, String url, int placeholder, ImageView imageView) {
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).dontTransform().into(imageView);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        return Base64.encodeToString(bmpToByteArray(bitmap, false), Base64.NO_WRAP);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    public static Bitmap createQRImage(String content, int width, int height) {
        if (isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void callPhone(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** The get-code button counts 60 seconds down before it can be pressed again. */
    public static void timerCount(Activity activity, final TextView tvGet) {
        tvGet.setEnabled(false);
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGet.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tvGet.setEnabled(true);
                tvGet.setText("获取验证码");
            }
        }.start();
    }

    /**
     * Asks for a text and writes it into the view. The type is "", "number", "number_d" (with a
     * decimal point) or "phone".
     */
    public static void showInputDialog(Activity activity, final TextView textView, String title,
                                       String hint, final String unit, String type) {
        ShowInputDialog dialog = new ShowInputDialog(activity, title,
                textView.getText().toString().replace(unit, ""), unit, type, hint);
        dialog.setOnInputDoneListener(str -> textView.setText(isEmpty(str) ? "" : str + unit));
        dialog.show();
    }

    /** Picks one of the items and writes it into the view. */
    public static void showSelectDialog(Activity activity, final TextView textView, String title,
                                        final String[] items) {
        new AlertDialog.Builder(activity).setTitle(title)
                .setItems(items, (dialog, which) -> textView.setText(items[which])).show();
    }

    /** Picks a date, then a time, and writes "yyyy-MM-dd HH:mm" into the view. */
    public static void showDateDialogNYRSF(final Activity activity, final TextView textView) {
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(activity, (view, year, month, day) -> {
            calendar.set(year, month, day);
            new TimePickerDialog(activity, (timeView, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                textView.setText(initTime(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm"));
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * A list's page has arrived (success, with its row count) or failed: ends the refresh and the
     * load-more, and leaves load-more on only when a full page came back.
     */
    public static void onLoad(boolean success, int size, XListView xListView) {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setPullLoadEnable(success && size >= PAGE_SIZE);
    }
}
