/*
 * Holds an ad's id and the URL that its events are reported to.
 */
package adsdk.inner.core.ad;

// 广告服务器下发的广告
public class AdInfo {
    public String id;

    public String reportUrl;

    public AdInfo(String id, String reportUrl) {
        this.id = id;
        this.reportUrl = reportUrl;
    }
}
