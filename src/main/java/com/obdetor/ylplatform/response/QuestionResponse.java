/*
 * Holds one question with its answer text, classify, image and status, all as Strings, including
 * both create_time and createtime.
 */
package com.obdetor.ylplatform.response;

public class QuestionResponse {
    public String id;
    public String classify;
    public String content;
    public String content_answer;
    public String status;
    public String create_time;
    public String createtime;
    public String updatetime;
    public String deletetime;
    public String img;
}
