/*
 * Stand-in for Baidu Map's navigation parameters (com.baidu.mapapi.navi): the Baidu map SDK can't
 * be had. The route's start and end points.
 */
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {
    LatLng startPoint;
    LatLng endPoint;

    public NaviParaOption startPoint(LatLng point) {
        startPoint = point;
        return this;
    }

    public NaviParaOption endPoint(LatLng point) {
        endPoint = point;
        return this;
    }
}
