/*
 * Holds one share entry whose share_img is a single String, unlike the list in ShareItem.
 */
package com.obdetor.ylplatform.response;

public class ShareDataResponse {
    public String id;
    public String name;
    public String share_img;
}
