/*
 * Stand-in for the update library's HttpManager (com.vector.update_app): the app's own HTTP
 * client (tools.UpdateAppHttpUtil) implements it, and UpdateAppManager asks the update URL
 * through it. The Callback gets the answer's body as text, or a message when the request failed.
 */
package com.vector.update_app;

public interface HttpManager {

    void asyncGet(String url, Callback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }
}
