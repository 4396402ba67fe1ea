/*
 * Sends one ad event to the ad's report URL as a GET request on a new thread, so report() returns
 * at once and a failure is only logged.
 */
package adsdk.inner.core.ad;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import adsdk.inner.core.util.LogUtil;

/**
 * 后台上报广告事件：3 落地页打开，4 点击下载，5 落地页关闭
 */
public class AdEventReporter {
    public AdInfo ad;

    public int event;

    public AdEventReporter(AdInfo ad, int event) {
        this.ad = ad;
        this.event = event;
    }

    public void report() {
        // A null ad sends nothing and starts no thread.
        if (ad == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the id is URL-encoded, so id "ad1" with event 3 gives
                    // reportUrl?id=ad1&event=3; getResponseCode on the next line is what makes the
                    // request go out, and the response body is never read.
                    URL url = new URL(ad.reportUrl + "?id=" + URLEncoder.encode(ad.id, "UTF-8") + "&event=" + event);
                    ((HttpURLConnection) url.openConnection()).getResponseCode();
                } catch (Exception e) {
                    LogUtil.log("广告事件 " + event + " 上报失败：" + e);
                }
            }
        }).start();
    }
}
