/*
 * Wraps a list of GroupListResponse group entries.
 */
package com.obdetor.ylplatform.response;

import java.util.List;

/**
 * 群信息
 */
public class GroupResponse {
    public List<GroupListResponse> data;
}
