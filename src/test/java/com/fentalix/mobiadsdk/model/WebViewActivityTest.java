/*
 * Tests WebViewActivity against a local AdServer serving a temp folder that holds a 300000-byte
 * game.apk. Each test starts with storage permissions granted and the activity open on /ad.html
 * with TAG suspengAd. The helpers run the main looper by hand: tap feeds a server URL to
 * shouldOverrideUrlLoading, awaitDownload collects tv_state texts, assertReported waits on the
 * server's report queue and nextStarted reads the next started intent.
 */
package com.fentalix.mobiadsdk.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.fentalix.mobiadsdk.R;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;
import adsdk.inner.core.ad.AdInfo;
import adsdk.inner.core.util.permission.*;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    AdServer server;

    ActivityController<WebViewActivity> controller;

    WebViewActivity activity;

    @Before
    public void setUp() throws Exception {
        // At 8192 bytes per read, 300000 bytes need about 37 reads, so several progress texts
        // appear before 100%.
        Files.write(folder.newFile("game.apk").toPath(), new byte[300000]);
        server = new AdServer(0, folder.getRoot());
        MobiAdSdkInside.aContext = RuntimeEnvironment.getApplication();
        MobiAdSdkInside.suspendActivty = Robolectric.setupActivity(Activity.class);
        MobiAdSdkInside.suspengAd = new AdInfo("ad1", server.url("/report"));
        // Granted up front so download links go straight to the downloader instead of stopping at
        // the permission fragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionGroups.DOWNLOAD);
        open(server.url("/ad.html"));
    }

    @After
    public void tearDown() {
        // A delay of 0 frees the port without waiting for open exchanges.
        server.server.stop(0);
    }

    void open(String url) {
        controller = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("URL", url).putExtra("TAG", "suspengAd")).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns whether the activity took the URL over instead of letting the WebView load it.
     */
    boolean tap(String path) {
        return shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, server.url(path));
    }

    // tv_state 先后显示的文字，直到下载结束
    String awaitDownload() throws Exception {
        // A LinkedHashSet keeps first-seen order and drops repeats, so the result reads as the
        // sequence of distinct texts.
        Set<String> texts = new LinkedHashSet<>();
        // Gives up after about 2000 rounds of 5 ms; each main-looper task runs singly so every
        // intermediate text is captured.
        for (int i = 0; i < 2000 && !texts.contains("去安装") && !texts.contains("下载失败"); i++) {
            Thread.sleep(5);
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                texts.add(activity.tv_state.getText().toString());
            }
        }
        return texts.toString();
    }

    /**
     * Skips other events, such as an earlier open report; poll gives null after 5 seconds of
     * silence, failing the assertion instead of hanging.
     */
    void assertReported(String report) throws Exception {
        String r;
        do {
            r = server.reports.poll(5, TimeUnit.SECONDS);
        } while (r != null && !r.equals(report));
        assertEquals(report, r);
    }

    /**
     * Idles first so any start still queued on the main looper has happened.
     */
    static String nextStarted() {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getAction() + " " + intent.getData() + " " + intent.getType();
    }

    @Test
    public void landingPageLoadsBehindDialogAndReportsOpened() throws Exception {
        assertEquals(server.url("/ad.html"), shadowOf(activity.webView).getLastLoadedUrl());
        // The progress dialog stays up until onPageFinished, after which event 3 is reported.
        assertTrue(activity.mProgressDialog.isShowing());
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "");
        idle();
        assertFalse(activity.mProgressDialog.isShowing());
        assertReported("id=ad1&event=3");
        // An empty URL makes the activity finish at once.
        open("");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeCancelsDownloadAndReportsClosed() throws Exception {
        // Set false so that the assertion after closing shows that closing sets it back to true.
        MobiAdSdkInside.isClickable = false;
        // A raw socket lets the test send a partial response; the timeout makes accept fail after
        // 5 seconds instead of hanging.
        ServerSocket slowServer = new ServerSocket(0);
        slowServer.setSoTimeout(5000);
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView,
                "http://127.0.0.1:" + slowServer.getLocalPort() + "/slow.apk?tag=downloadapk");
        // 只发一部分，下载停在中途
        Socket socket = slowServer.accept();
        // The headers promise 9000 bytes but only 1000 follow, so the download thread blocks
        // mid-file in read.
        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9000\r\n\r\n".getBytes());
        socket.getOutputStream().write(new byte[1000]);
        for (int i = 0; i < 1000 && activity.downloadApk.tempFile.length() < 1000; i++) {
            Thread.sleep(5);
        }
        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertFalse(activity.mProgressDialog.isShowing());
        assertTrue(MobiAdSdkInside.isClickable);
        assertReported("id=ad1&event=5");
        // cancel() deletes the temp file directly, so it is gone while the download thread is
        // still blocked.
        assertFalse(activity.downloadApk.tempFile.exists());
        // Closing ends the blocked read; with cancelled already set, the thread sends no failure
        // message.
        socket.close();
    }

    @Test
    public void pageDownloadGoesToSystem() {
        // With the tag cleared, a plain link stays in the WebView and a page download is handed to
        // an ACTION_VIEW intent with no type.
        activity.tag = null;
        assertFalse(tap("/b.html"));
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("http://x/f.zip", "", "", "", 0);
        assertEquals(Intent.ACTION_VIEW + " http://x/f.zip null", nextStarted());
    }

    @Test
    public void downloadLinkDownloadsApk() throws Exception {
        tap("/game.apk?tag=downloadapk");
        // A second tap while the first download runs only shows a toast.
        tap("/game.apk?tag=downloadapk");
        assertEquals("正在下载中，请勿重复操作", ShadowToast.getTextOfLatestToast());
        // Expects the empty starting text, the start text, progress ending at 100% (300000 of
        // 300000) and finally the install text.
        assertTrue(awaitDownload().matches("\\[, 开始下载, 下载进度：.*100%, 去安装]"));
        assertTrue(activity.tv_state.isEnabled());
        // Saved under the suspend activity's external Download folder, named from the URL path
        // without its query.
        assertEquals(300000, new File(MobiAdSdkInside.suspendActivty.getExternalFilesDir("Download"), "game.apk").length());
        assertReported("id=ad1&event=4");
    }

    @Test
    public void installAsksForUnknownAppsPermissionThenOpensInstaller() throws Exception {
        tap("/game.apk?tag=downloadapk");
        awaitDownload();
        activity.tv_state.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES package:com.fentalix.mobiadsdk null", nextStarted());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once installs are allowed, the second click finds the finished file and opens the
        // installer on a FileProvider content URI.
        activity.tv_state.performClick();
        assertTrue(nextStarted().matches(Intent.ACTION_VIEW + " content://.*/game.apk application/vnd.android.package-archive"));
    }

    @Test
    public void badLinksFailedDownloadsAndRefusedPermissions() throws Exception {
        // A link without tag=downloadapk is refused with a toast and downloads nothing.
        tap("/game.apk");
        assertEquals("下载路径异常", ShadowToast.getTextOfLatestToast());
        // The server answers 404, so the download throws, its temp file is deleted and tv_state
        // shows the failure text.
        tap("/missing.apk?tag=downloadapk");
        assertEquals("[, 开始下载, 下载失败]", awaitDownload());
        // 权限被拒：还能再问时提示，永久拒绝时打开设置
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionGroups.DOWNLOAD);
        for (String permission : PermissionGroups.DOWNLOAD) {
            // READ still allows a rationale and WRITE does not, so the first round is an ordinary
            // denial and the second counts as permanent.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, permission.contains("READ"));
            tap("/game.apk?tag=downloadapk");
            idle();
            ((PermissionHelper) activity.getFragmentManager().getFragments().get(0)).onRequestPermissionsResult(1, new String[]{permission}, new int[]{-1});
        }
        // The toast comes from the first, ordinary denial; the permanent one opens the app
        // settings instead.
        assertEquals("权限拒绝，将无法下载应用。", ShadowToast.getTextOfLatestToast());
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.fentalix.mobiadsdk null", nextStarted());
    }
}
