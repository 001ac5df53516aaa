/*
 * Holds two address strings, url and fullurl, with no methods.
 */
package com.obdetor.ylplatform.response;

public class UploadResponse {

    public String url;
    public String fullurl;
}
