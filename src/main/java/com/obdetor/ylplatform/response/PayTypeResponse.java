/*
 * Describes one payment option by id, name and logo, all Strings.
 */
package com.obdetor.ylplatform.response;

public class PayTypeResponse {
    public String logo;
    public String name;
    public String id;
}
