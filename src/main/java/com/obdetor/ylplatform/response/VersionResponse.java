/*
 * Holds one version record with size, download address, text and flags. Its timestamps are split
 * across a long createtime and an int updatetime.
 */
package com.obdetor.ylplatform.response;

public class VersionResponse {

    public long createtime;

    public String packagesize;
    public String downloadurl;
    public int weigh;
    public int updatetime;

    public int enforce;

    public String content;

    public String oldversion;

    public int id;
    public String newversion;

    public String status;
    public String isUpdate;//version/index: "1" a newer version is out
}
