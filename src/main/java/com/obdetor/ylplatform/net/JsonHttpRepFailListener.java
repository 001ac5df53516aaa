/*
 * Callback for failed HTTP requests: no-network flag, status code, raw body and headers.
 */
package com.obdetor.ylplatform.net;

import java.util.Map;

public interface JsonHttpRepFailListener {
    void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                 Map<String, String> httpHeaders);
}
