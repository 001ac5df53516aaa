/*
 * Stand-in for OnBannerListener (com.youth.banner.listener): told which page of a Banner was
 * tapped, counted from 0 in the order of setImages.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
