package com.obdetor.ylplatform.net;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The failure callback in its other form: the body as text and each header as a list. It is a
 * JsonHttpRepFailListener, so AsynHttpRequest takes it where it takes that one.
 */
public interface IHttpErrorListener extends JsonHttpRepFailListener {

    void onErrorHappened(boolean noNet, int errorCode, String rawData, Map<String, List<String>> headers);

    @Override
    default void onError(boolean noNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
        Map<String, List<String>> lists = new HashMap<>();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                lists.put(header.getKey(), Collections.singletonList(header.getValue()));
            }
        }
        onErrorHappened(noNet, statusCode,
                responseBody == null ? null : new String(responseBody, StandardCharsets.UTF_8), lists);
    }
}
