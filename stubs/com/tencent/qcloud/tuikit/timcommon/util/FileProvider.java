/*
 * Stand-in for TIMCommon's FileProvider (com.tencent.qcloud.tuikit.timcommon.util): androidx.core's
 * FileProvider as it is; getUriForFile finds the provider by its authority in the app's manifest.
 */
package com.tencent.qcloud.tuikit.timcommon.util;

public class FileProvider extends androidx.core.content.FileProvider {
}
