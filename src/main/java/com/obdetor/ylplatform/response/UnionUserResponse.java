/*
 * Holds only an id, username and mobile for one user.
 */
package com.obdetor.ylplatform.response;

public class UnionUserResponse {

    public String id;
    public String username;
    public String mobile;
}
