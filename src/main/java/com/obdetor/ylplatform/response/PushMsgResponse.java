/*
 * Holds one pushed message with int id, type and status plus separate title, message and content
 * Strings.
 */
package com.obdetor.ylplatform.response;

public class PushMsgResponse {
    public int id;
    public String title;
    public String createtime;
    public String updatetime;
    public String deletetime;
    public int type;
    public int status;
    public String message;
    public String content;
}
