/*
 * Failure callback that ignores every detail of the error and shows one fixed toast in the context
 * given to its constructor.
 */
package com.obdetor.ylplatform.net;

import android.content.Context;

import com.obdetor.ylplatform.tools.Utils;

import java.util.Map;

/**
 * 网络请求错误回调方法
 */
public class DefaultHttpRepErrorListener implements JsonHttpRepFailListener {

    private Context mContext;

    public DefaultHttpRepErrorListener(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
        Utils.showToast(mContext, "网络不稳定，操作失败");
    }
}
