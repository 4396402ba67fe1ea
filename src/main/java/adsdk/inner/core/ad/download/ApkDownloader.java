/*
 * Downloads an APK into the app's external Downloads folder on a background thread and sends each
 * stage to the Handler as a message. Calling start again with the same URL finds the finished file
 * and opens the system installer instead of downloading. The download thread and cancel() share
 * the cancelled flag and tempFile.
 */
package adsdk.inner.core.ad.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import adsdk.inner.core.util.LogUtil;

/**
 * 下载 APK，已下载完的再次 start 时安装。what：4 开始，3 进度，0 完成，2 失败，1 需要安装权限
 */
public class ApkDownloader {
    /**
     * Volatile because cancel() sets it on the caller's thread while the download thread reads it
     * in its loop.
     */
    public volatile boolean cancelled;

    public File tempFile;

    public void start(final String url, final Handler handler, Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        final File apkFile = new File(dir, Uri.parse(url).getLastPathSegment());
        if (apkFile.exists()) {
            // On Android 8.0 (API 26) and later, installing needs the unknown-sources permission;
            // without it the caller gets what 1 and no installer is opened.
            if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
                handler.sendEmptyMessage(1);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setDataAndType(FileProvider.getUriForFile(activity, "com.fentalix.mobiadsdk.fileprovider", apkFile),
                            "application/vnd.android.package-archive");
            activity.startActivity(intent);
            return;
        }
        // 下载完整后才改名
        tempFile = new File(dir, apkFile.getName() + ".tmp");
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(4);
                try {
                    URLConnection conn = new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(tempFile);
                    byte[] buffer = new byte[8192];
                    int loaded = 0;
                    // The flag is checked before every read, so a cancel stops the copy at the
                    // next buffer, not mid-write.
                    for (int len; !cancelled && (len = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, len);
                        loaded += len;
                        // arg1 is the total from Content-Length (-1 when the server sends none)
                        // and arg2 is the bytes so far, e.g. 8192 of 300000 after the first full
                        // read.
                        handler.sendMessage(handler.obtainMessage(3, conn.getContentLength(), loaded));
                    }
                    out.close();
                    in.close();
                    // Only a complete, uncancelled download gets the final name, so the existence
                    // of the APK file is what start() treats as "finished".
                    if (!cancelled && tempFile.renameTo(apkFile)) {
                        handler.sendEmptyMessage(0);
                        return;
                    }
                } catch (Exception e) {
                    LogUtil.log("下载 apk 失败：" + e);
                }
                // Reached after an exception, a cancel or a failed rename; the failure message is
                // suppressed when the user cancelled.
                tempFile.delete();
                if (!cancelled) {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Deletes the partial file right away, without waiting for the download thread to leave its
     * loop.
     */
    public void cancel() {
        cancelled = true;
        if (tempFile != null) {
            tempFile.delete();
        }
    }
}
