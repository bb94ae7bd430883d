/*
 * Downloads one APK on a worker thread into a fixed file, shows percent progress in a dialog and
 * reports the outcome to the caller. The caller shows the dialog on the UI thread and then calls
 * start. download writes the file and posts progress. start then dismisses the dialog and sends
 * 1004 on success or shows a toast on failure. All dialog and toast work is posted to uiHandler
 * because the worker thread must not touch views.
 */
package com.dalsanex.tongren.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * H5 页面触发的 APK 下载：显示进度，下载完成后向页面的 handler 发 1004，
 * 页面再用 new DownLoadApp(context).installApk() 安装
 */
public class DownLoadApp {

    /**
     * Fixed name, so each download replaces the previous one and installApk knows where to look.
     */
    private static final String APK_NAME = "download.apk";

    private String url;
    private Handler handler;
    private Context context;
    private ProgressDialog progressDialog;
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Leaves url and handler null, so only getApkFile and installApk work on an instance made this
     * way.
     */
    public DownLoadApp(Context context) {
        this.context = context;
    }

    public DownLoadApp(String url, Handler handler, Context context) {
        this.url = url;
        this.handler = handler;
        this.context = context;
    }

    /**
     * 下载的 APK 文件（应用外部私有目录，没有外部存储时用内部目录）
     */
    public File getApkFile() {
        // getExternalFilesDir gives null when shared storage is unavailable, hence the internal
        // fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, APK_NAME);
    }

    /**
     * Must run on the UI thread before start; if it is skipped, the progress posts find no dialog
     * and do nothing.
     */
    public void showDownLoadProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.show();
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = download();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
                // The dismiss was posted before this point, so with a main-thread handler it runs
                // before 1004 is handled.
                if (ok) {
                    handler.obtainMessage(1004).sendToTarget();
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(context, "下载失败，请稍后再试！");
                        }
                    });
                }
            }
        }).start();
    }

    private boolean download() {
        File file = getApkFile();
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.loge("DownLoadApp::download", "code: " + conn.getResponseCode());
                return false;
            }
            // Is -1 when the server gives no length; progress is then never updated, though the
            // download still runs.
            final int total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            int done = 0;
            int lastPercent = -1;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // Long math keeps done * 100 from overflowing past about 21 MB; for example,
                    // 5,000,000 of 20,000,000 bytes gives 25.
                    final int percent = (int) (done * 100L / total);
                    // Posting only on a change caps the UI updates at 101, instead of one per 8 KB
                    // buffer.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.setProgress(percent);
                                }
                            }
                        });
                    }
                }
            }
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing releases the file before start sends 1004; failures here are only logged.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 安装已下载的 APK
     */
    public void installApk() {
        File file = getApkFile();
        if (file.exists()) {
            AppUtils.installApk(context, file.getAbsolutePath());
        }
    }
}
