/*
 * Starts a local ad server over the stubs/ad folder and sets the SDK statics as a host app would.
 * It then opens WebViewActivity on the ad page and adds a three-banner indicator to its content
 * view. Finally it runs the main looper for a second and prints what the WebView loaded, whether
 * tv_state shows and each slider's width and alpha.
 */
package com.fentalix.mobiadsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.fentalix.mobiadsdk.model.*;
import com.fentalix.mobiadsdk.model.banner.BannerAdapter;
import com.fentalix.mobiadsdk.util.indicator.BannerIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.util.Arrays;

import adserver.AdServer;
import adsdk.inner.core.ad.AdInfo;

// 示例，不是测试（mvn test -Dtest=Example）：做游戏一方的事，打印屏幕内容
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Port 0 lets the system choose a free port; server.url builds addresses with the real
        // one.
        AdServer server = new AdServer(0, new File("stubs/ad"));
        MobiAdSdkInside.aContext = RuntimeEnvironment.getApplication();
        MobiAdSdkInside.suspendActivty = Robolectric.setupActivity(Activity.class);
        // The shared ad must be in place before the activity is built, since the activity starts
        // with TAG "suspengAd".
        MobiAdSdkInside.suspengAd = new AdInfo("demo", server.url("/report"));
        Intent intent = new Intent().putExtra("URL", server.url("/ad.html")).putExtra("TAG", "suspengAd");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        BannerIndicator indicator = new BannerIndicator(page);
        ((ViewGroup) page.findViewById(android.R.id.content)).addView(indicator);
        indicator.setUpWidthViewPager(new BannerAdapter(Arrays.asList("横幅1", "横幅2", "横幅3")));
        // Advances the looper clock by a second so that posted and delayed tasks, such as slider
        // animations, finish before printing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        System.out.println("WebView 加载：" + shadowOf(page.webView).getLastLoadedUrl() + "\ntv_state 显示：" + page.tv_state.isShown());
        for (int i = 0; i < indicator.getChildCount(); i++) {
            System.out.println("滑块 " + i + "：宽 " + indicator.getChildAt(i).getWidth() + "，透明度 " + indicator.getChildAt(i).getAlpha());
        }
        // Gives any background thread the SDK started, such as an event report, time to reach the
        // server before the run ends.
        Thread.sleep(500);
    }
}
