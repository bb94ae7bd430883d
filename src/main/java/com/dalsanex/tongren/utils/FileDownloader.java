/*
 * Downloads the APK described by an ElementAppItems into an app-private "download" folder on a
 * DownloadThread, blocking the caller until that thread ends. The target path is written back into
 * the item before the thread starts, so callers can read it after a pause or a failure too. The
 * run flag is kept here and copied into the thread both at start and on every later setFlag call,
 * so setFlag works whether it comes before or during a download. MD5 is a separate static helper
 * that shares no state with the download.
 */
package com.dalsanex.tongren.utils;

import android.app.Activity;

import com.dalsanex.tongren.bean.ElementAppItems;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 银行卡应用 APK 的下载（可暂停，重新开始时从已下载处续传）
 * 文件保存到应用外部私有目录的 download 下，路径记入 itemApps.downPath
 */
public class FileDownloader {

    private Activity context;
    private ElementAppItems itemApps;
    private int threadNum;
    /**
     * Starts true; a setFlag(false) made before download() is carried into the new thread when it
     * starts.
     */
    private boolean flag = true;
    private DownloadThread thread;

    /**
     * 已下载字节数的回调（在下载线程中调用）
     */
    public interface AdDownloadProgressListener {
        void onDownloadSize(int size);
    }

    public FileDownloader(Activity context, ElementAppItems itemApps, int threadNum) {
        this.context = context;
        this.itemApps = itemApps;
        this.threadNum = threadNum;
    }

    /**
     * 下载 itemApps 的 APK，下载结束（完成、暂停或出错）后返回
     */
    public void download(AdDownloadProgressListener listener) throws Exception {
        String url = itemApps.getApp().getApk().getText();
        File dir = context.getExternalFilesDir("download");
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files dir is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is package name, "-", version and ".apk", e.g. package "x.y" at version "2.0"
        // gives "x.y-2.0.apk", so the same item always maps to the same file.
        File file = new File(dir, itemApps.getApp().getAppPackageName() + "-" + itemApps.getApp().getAppVersion() + ".apk");
        itemApps.setDownPath(file.getAbsolutePath());

        thread = new DownloadThread(url, file, itemApps, listener);
        thread.setFlag(flag);
        thread.start();
        // join blocks the calling thread until the download thread ends, so download() must not
        // run on the UI thread.
        thread.join();
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
        // thread exists only once download() has run; before that the value is just stored for the
        // next start.
        if (thread != null) {
            thread.setFlag(flag);
        }
    }

    public DownloadThread getThreads() {
        return thread;
    }

    /**
     * 32 位小写十六进制 MD5（UTF-8）
     */
    public static String MD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0–255, e.g. byte -1 becomes 255 and prints
                // "ff".
                int v = b & 0xFF;
                // toHexString drops a leading zero, so 0x0a would print "a"; padding keeps every
                // byte at two characters and the result at 32.
                if (v < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 or UTF-8 is unavailable.
        return "";
    }
}
