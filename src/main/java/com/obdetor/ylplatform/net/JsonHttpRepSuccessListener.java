package com.obdetor.ylplatform.net;

/**
 * T is the parsed result type; onRequestFail carries the server's code. A listener overrides one
 * of the two onRequestFail forms: the code form, or the mapi callers' (body, message) form, which
 * the code form hands on to.
 */
public interface JsonHttpRepSuccessListener<T> {
    //param describe 接口中的msg字段的信息
    void onRequestSuccess(T obj, String describe);

    //param data 接口中的data字段的信息 (httpPost gives the whole answer body)
    default void onRequestFail(int code, Object data, String describe) {
        onRequestFail(String.valueOf(data), describe);
    }

    // The form the httpPost (mapi) callers override: the whole answer body and the message.
    default void onRequestFail(String data, String describe) {
    }
}
