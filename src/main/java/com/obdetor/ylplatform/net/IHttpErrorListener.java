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

    void onErrorHappened(boolean isNoNet, int httpStatusCode, String rawData, Map<String, List<String>> httpHeaders);

    @Override
    default void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
        Map<String, List<String>> lists = new HashMap<>();
        if (httpHeaders != null) {
            for (Map.Entry<String, String> header : httpHeaders.entrySet()) {
                lists.put(header.getKey(), Collections.singletonList(header.getValue()));
            }
        }
        onErrorHappened(isNoNet, httpStatusCode,
                rawData == null ? null : new String(rawData, StandardCharsets.UTF_8), lists);
    }
}
