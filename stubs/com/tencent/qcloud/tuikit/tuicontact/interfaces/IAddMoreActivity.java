/*
 * Stand-in for TUIContact's IAddMoreActivity (com.tencent.qcloud.tuikit.tuicontact.interfaces):
 * the screen an AddMorePresenter works for.
 */
package com.tencent.qcloud.tuikit.tuicontact.interfaces;

public interface IAddMoreActivity {
    String getString(int resId);

    void finish();
}
