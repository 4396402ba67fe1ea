/*
 * Static fields shared across the SDK; each holds one value per process, so it must be set before
 * the code that reads it runs.
 */
package com.fentalix.mobiadsdk.model;

import android.app.Activity;
import android.content.Context;

import adsdk.inner.core.ad.AdInfo;

// SDK 共享状态，由游戏设置
public class MobiAdSdkInside {
    public static Context aContext;

    public static Activity suspendActivty;//展示悬浮窗广告的 Activity

    public static AdInfo suspengAd;//悬浮窗广告

    public static boolean isClickable = true;
}
