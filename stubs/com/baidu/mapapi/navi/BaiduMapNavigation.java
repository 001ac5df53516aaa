/*
 * Stand-in for Baidu Map's navigation (com.baidu.mapapi.navi): the Baidu map SDK and its web
 * navigation can't be had. Opening navigation hands the route to the system as an ACTION_VIEW
 * intent on a geo: URI: the destination is the geo point, saddr and daddr name the start and end
 * ("geo:29.6,106.6?saddr=29.5,106.5&daddr=29.6,106.6"). Where no app handles it, a Toast says
 * that no map app was found (the callers catch nothing).
 */
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

public final class BaiduMapNavigation {

    private BaiduMapNavigation() {
    }

    public static void openWebBaiduMapNavi(NaviParaOption para, Context context) {
        Uri uri = Uri.parse("geo:" + para.endPoint + "?saddr=" + para.startPoint + "&daddr=" + para.endPoint);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("BaiduMapNavigation", "no map app for " + uri);
            Toast.makeText(context, "未找到地图应用", Toast.LENGTH_SHORT).show();
        }
    }
}
