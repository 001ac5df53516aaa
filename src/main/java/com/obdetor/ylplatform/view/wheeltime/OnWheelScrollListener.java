package com.obdetor.ylplatform.view.wheeltime;

/** Told when the user starts turning a wheel and when it has come to rest on an item. */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
