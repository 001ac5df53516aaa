package com.obdetor.ylplatform.net;

/**
 * T is the parsed result type; onRequestFail carries the server's code.
 */
public interface JsonHttpRepSuccessListener<T> {
    //param msg 接口中的msg字段的信息
    void onRequestSuccess(T t, String msg);

    //param data 接口中的data字段的信息
    void onRequestFail(int code, Object data, String msg);
}
