/*
 * Resumable downloader for one app item. It takes the file's current length as the resume point
 * and asks for the remaining bytes with a Range header. It then appends them while updating the
 * item's downloaded length and the listener. Another thread stops it through setFlag(false), and
 * the partial file stays on disk as the starting point of the next run.
 */
package com.dalsanex.tongren.utils;

import com.dalsanex.tongren.bean.ElementAppItems;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * FileDownloader 的下载线程：从文件已有长度处续传，setFlag(false) 后停止
 */
public class DownloadThread extends Thread {

    private String url;
    private File file;
    private ElementAppItems itemApps;
    private FileDownloader.AdDownloadProgressListener listener;
    /**
     * volatile, so a stop set from another thread is seen by the read loop without locking.
     */
    private volatile boolean flag = true;

    public DownloadThread(String url, File file, ElementAppItems itemApps,
                          FileDownloader.AdDownloadProgressListener listener) {
        this.url = url;
        this.file = file;
        this.itemApps = itemApps;
        this.listener = listener;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            int done = file.exists() ? (int) file.length() : 0;
            // A file already as long as the known total is reported complete without any network
            // call.
            if (itemApps.getTotalLength() > 0 && done >= itemApps.getTotalLength()) {
                itemApps.setDownLength(done);
                if (listener != null) {
                    listener.onDownloadSize(done);
                }
                return;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            // 200 means the server ignored the Range and is sending the whole file, so writing
            // restarts at byte 0; any other code but 206 ends the run.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                LogUtils.loge("DownloadThread::run", "code: " + code);
                return;
            }
            in = conn.getInputStream();
            out = new RandomAccessFile(file, "rw");
            // Truncating to done drops old bytes when restarting from 0 and changes nothing when
            // resuming.
            out.setLength(done);
            out.seek(done);
            byte[] buffer = new byte[8192];
            int len;
            // flag is checked before each read, so a stop takes effect within one buffer; the
            // listener is called on this thread for every chunk.
            while (flag && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                itemApps.setDownLength(done);
                if (listener != null) {
                    listener.onDownloadSize(done);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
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
}
