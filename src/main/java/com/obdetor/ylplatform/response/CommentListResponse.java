/*
 * Pairs a list of comments with a separate int total.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 评论列表
 */
public class CommentListResponse {
    public List<CommentResponse> data;
    public int total;
}
