/*
 * Wraps share items in rows. Each ShareItem's share_img is a list of Strings that reads null
 * unless set.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

public class ShareResponse {
    public List<ShareItem> rows;

    public static class ShareItem {
        public String id;
        public String name;
        public List<String> share_img;
    }
}
