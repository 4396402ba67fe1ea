package com.fentalix.mobiadsdk.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.fentalix.mobiadsdk.R;

import java.util.List;

import adsdk.inner.core.ad.AdEventReporter;
import adsdk.inner.core.ad.download.ApkDownloader;
import adsdk.inner.core.util.AppUtil;
import adsdk.inner.core.util.LogUtil;
import adsdk.inner.core.util.permission.PermissionCallback;
import adsdk.inner.core.util.permission.PermissionGroups;
import adsdk.inner.core.util.permission.PermissionHelper;

public class WebViewActivity extends Activity {
    public ProgressDialog mProgressDialog;
    public WebView webView;
    /**
     * Static, so the last page URL is shared by every instance of this activity; it is overwritten
     * from the "URL" extra in each onCreate.
     */
    public static String url;

    /**
     * Static copy of the download URL, stored only after a full permission grant and reused when
     * tv_state is clicked.
     */
    public static String apkurl;

    public String tag;//用于区分悬浮窗广告

    public TextView tv_state;

    /**
     * Set true when a download is started and back to false on message 0 or 2; while true, further
     * download links only show a toast.
     */
    public boolean isloadingApk = false;//是否正在下载apk

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.webview);


        tv_state = findViewById(R.id.tv_state);
        // Stays disabled until reHandler receives message 0, so the status text cannot be clicked
        // before a download has finished.
        tv_state.setEnabled(false);
        tv_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the permission check and download again with the URL remembered from the
                // last granted request.
                toDownloadApk(apkurl);
            }
        });
        url = getIntent().getStringExtra("URL");
        tag = getIntent().getStringExtra("TAG");
        LogUtil.log("webview 加载 url=" + url);
        // finish() does not return early, so the close listener and the event report below still
        // run for an empty or null URL.
        if (TextUtils.isEmpty(url)) {
            this.finish();
        } else {
            launchWebView(url);
        }

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
        // 上报广告事件
        new AdEventReporter(MobiAdSdkInside.suspengAd, 3).report();
    }


    /**
     * The dialog shown first is closed only from onPageFinished, so a page that never finishes
     * leaves it up.
     */
    private void launchWebView(final String pageUrl) {
        showProgressDialog("请稍候...");
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);// 设置是否显示缩放按钮
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true); // 启用地理定位
        // Posting defers loadUrl until after this method returns, so the WebViewClient and
        // DownloadListener set below are already installed when loading starts.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(pageUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Hops to the UI thread before touching the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // 加载错误时不做处理
            }

            // Returning true for TAG "suspengAd" stops the WebView from navigating, so every link
            // on such pages ends here; for any other tag the WebView follows links itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if("suspengAd".equals(tag)){

                    if (url != null ) {
                       // Only URLs containing "tag=downloadapk" start a download; any other link
                       // shows an error toast and the page stays put.
                       if(url.contains("tag=downloadapk")){
                           // Blocks a second download while one is marked running; event 4 is
                           // reported before the permission request.
                           if(!isloadingApk){
                               new AdEventReporter(MobiAdSdkInside.suspengAd, 4).report();
                               toDownloadApk(url);
                           }else{
                               Toast.makeText(MobiAdSdkInside.aContext,"正在下载中，请勿重复操作",Toast.LENGTH_SHORT).show();
                           }
                       }else{
                           Toast.makeText(MobiAdSdkInside.aContext,"下载路径异常",Toast.LENGTH_SHORT).show();
                       }
                    }
                }
                return "suspengAd".equals(tag);
            }

        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Files the page itself starts downloading are handed to another app through an
                // ACTION_VIEW intent rather than fetched here.
                Uri content_url = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                startActivity(intent);
            }

        });
    }


    /**
     * Dispatches ApkDownloader status by message.what: 1 asks for the unknown-sources permission,
     * 4 start, 3 progress, 2 failure, 0 completion; returning false lets Handler's own
     * handleMessage run afterwards.
     */
    public Handler reHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message message) {
            switch (message.what) {
                case 1:
                    //没有安装权限的时候引导去设置中开启

                    new AlertDialog.Builder(WebViewActivity.this)
                            .setTitle("安装应用需要打开安装未知来源应用权限，请去设置中开启权限")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the system setting page for installing unknown apps,
                                    // scoped to this app's package.
                                    Uri packageURI = Uri.parse("package:" + AppUtil.getPackageName(MobiAdSdkInside.aContext));
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                    WebViewActivity.this.startActivity(intent);


                                }
                            })

                            .create().show();



                    break;
                case 2:
                    // 下载失败
                    if (downloadApk != null) {
                        isloadingApk = false;
                        tv_state.setText("下载失败");
                    }
                    break;

                case 3:
                    // 下载进度：arg2 为已下载量，arg1 为总量
                    if (downloadApk != null) {
                        // Percentage of arg2 over arg1, e.g. 512 of 2048 gives 25; when arg1 is 0
                        // the double division yields Infinity or NaN, which the cast turns into
                        // Integer.MAX_VALUE or 0.
                        int progress = (int) (message.arg2 / (double) message.arg1 * 100);
                        tv_state.setText("下载进度：" + progress + "%");
                    }
                    break;

                case 4:
                    // 开始下载
                    if (downloadApk != null) {
                        tv_state.setText("开始下载");
                    }
                    break;

                case 0:
                    // 下载完成
                    if (downloadApk != null) {
                        isloadingApk = false;
                        tv_state.setEnabled(true);
                        tv_state.setText("去安装");
                    }
                    break;
            }
            return false;
        }
    });

    public ApkDownloader downloadApk;

    /**
     * Requests the DOWNLOAD permission group; only a full grant builds a new ApkDownloader, which
     * replaces any earlier downloadApk reference.
     */
    private void toDownloadApk(final String downloadUrl) {
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    tv_state.setVisibility(View.VISIBLE);
                    apkurl = downloadUrl;
                    isloadingApk = true;
                    downloadApk = new ApkDownloader();
                    downloadApk.start(downloadUrl, reHandler, MobiAdSdkInside.suspendActivty);
                } else {
                    PermissionHelper.openSettings(WebViewActivity.this);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // After a permanent denial the settings page is the only way left to grant;
                // otherwise a toast says the app cannot be downloaded.
                if (never) {
                    PermissionHelper.openSettings(WebViewActivity.this);
                } else {
                    Toast.makeText(MobiAdSdkInside.aContext, "权限拒绝，将无法下载应用。", Toast.LENGTH_SHORT).show();
                }
            }
        };
        PermissionHelper.with(this).permission(PermissionGroups.DOWNLOAD).request(permissionCallback);
    }


    /**
     * Reuses one indeterminate dialog per activity, only changing its message when it is already
     * showing.
     */
    private void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if ("suspengAd".equals(tag)) {
            MobiAdSdkInside.isClickable = true;
        }
        if (webView != null) {
            // Exceptions from destroy are caught and printed so the rest of the teardown still
            // runs.
            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new AdEventReporter(MobiAdSdkInside.suspengAd, 5).report();
        // Dismissing here keeps the dialog from outliving the activity window.
        dismissProgressDialog();
        if (downloadApk != null) {
            // Cancels the download started from this activity before the superclass teardown.
            downloadApk.cancel();
        }
        super.onDestroy();
    }
}
