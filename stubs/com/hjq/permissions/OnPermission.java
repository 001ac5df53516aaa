/*
 * Stand-in for OnPermission (com.hjq.permissions): the answer to an XXPermissions request.
 * hasPermission gets the granted ones and whether that is all of them; noPermission gets the
 * denied ones and whether any of them was denied for good ("don't ask again"), so that only the
 * settings screen can grant it.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    void hasPermission(List<String> granted, boolean isAll);

    void noPermission(List<String> denied, boolean quick);
}
