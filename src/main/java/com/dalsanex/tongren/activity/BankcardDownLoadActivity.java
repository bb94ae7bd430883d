/*
 * Shows one card application, checks whether it is installed, and lets the user open it, or
 * download, pause and install its APK. onCreate takes the item from the intent extras or from
 * BankCardActivity.element, and each onResume asks PassThrough on a worker thread for the list of
 * card apps. Worker threads report through handler.sendEmptyMessage with codes 1 to 6;
 * handleMessage runs each code on the main thread and updates the button, progress bar and
 * dialogs. Download state lives on itemApps as the codes 0 to 3 declared below. Running
 * FileDownloaders are kept in mFileDownloaders under the APK URL, so pause and onDestroy can find
 * them and clear their flags.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.bean.ElementAppItems;
import com.dalsanex.tongren.cpf.PassThrough;
import com.dalsanex.tongren.cpf.service.CardService;
import com.dalsanex.tongren.utils.AdFileUtil;
import com.dalsanex.tongren.utils.AdStrUtil;
import com.dalsanex.tongren.utils.AdTaskItem;
import com.dalsanex.tongren.utils.AdTaskListener;
import com.dalsanex.tongren.utils.AdThread;
import com.dalsanex.tongren.utils.AppUtils;
import com.dalsanex.tongren.utils.ConfirmDialog;
import com.dalsanex.tongren.utils.DownFileDao;
import com.dalsanex.tongren.utils.DownloadThread;
import com.dalsanex.tongren.utils.FileDownloader;
import com.dalsanex.tongren.utils.ImageMemoryMgr;
import com.dalsanex.tsm.object.AppAndSeApp;
import com.dalsanex.tsm.object.SEAppInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BankcardDownLoadActivity extends AppCompatActivity implements
        Handler.Callback {

    /**
     * State codes kept on itemApps through setState and getState. handleMessage compares against
     * these constants, but PauseListener and the progress listener use the raw numbers 1, 2 and 3.
     */
    public static final int downloadComplete = 1;
    public static final int downInProgress = 2;
    public static final int downLoadPause = 3;
    public static final int undownLoad = 0;

    // 0:未下载；1：下载完成；2：下载中；3：下载暂停；
    public static final String FIN_APP_DOWNLOAD = "financial_app_download";
    /**
     * Values of the "intent" extra. Both make onCreate read the "itemApps" serializable extra. Any
     * non-null action also makes the download button go straight to message 4.
     */
    public static final String FIN_APP_UPDATE = "financial_app_update";

    /**
     * Stays null when the activity starts without extras. In that case DownListener asks
     * PassThrough for approval before it downloads.
     */
    private String action = null;
    private ImageView img_icon;
    private Button mDownBtn;
    private ProgressBar mProBar;
    private TextView mInfo;
    private ImageView mDelete;
    private ImageView mPauseBtn;
    /**
     * Set only in case 5: 1 means installed and listed in seAppInfo, 0 means installed but not
     * listed, and 2 means installed with an update pending. Case 4 opens the app only when the
     * value is 1.
     */
    int isInstalled = 0;
    /**
     * Entries are added by down() and removed by pause(). releaseThread clears their flags but
     * leaves them in the map.
     */
    public HashMap<String, FileDownloader> mFileDownloaders = null;
    /**
     * Written by the worker thread in getContentLengthFormUrl and read by case 3. The local
     * variable of the same name in down() shadows it and never updates it.
     */
    int totalLength = 0;
    Activity thisActivity = null;
    ElementAppItems itemApps = null;
    DownFileDao dao = null;
    /**
     * Built in onCreate with this activity as its Callback, so every message sent from a worker
     * thread runs handleMessage on the main thread.
     */
    private Handler handler = null;
    String appName;
    String appDescription;
    TextView appdown_name;
    TextView appdown_info;

    protected ConfirmDialog cmdDialog;
    private ProgressDialog pg_dialog;
    private String mMseesge = "";
    /**
     * Assigned by the onResume worker thread. Message 5 is sent only when it is non-null, so the
     * loop in case 5 can read it without a null check.
     */
    SEAppInfo seAppInfo;
    /**
     * Set in case 1 when a paused or in-progress download is restored, and cleared again by
     * PauseListener.
     */
    boolean sign = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcard_down_load);
        startService(new Intent(this, CardService.class));
        appdown_name = (TextView) findViewById(R.id.appdown_name);
        appdown_info = (TextView) findViewById(R.id.appdown_info);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // 通过是否有值判断是跳转过程还是更新
        if (bundle != null) {
            action = bundle.getString("intent");
            // 对应更新
            if (action.equals(FIN_APP_UPDATE)) {
                itemApps = (ElementAppItems) bundle.getSerializable("itemApps");
            } else if (action.equals(FIN_APP_DOWNLOAD)) {
                itemApps = (ElementAppItems) bundle.getSerializable("itemApps");
            } else {
                itemApps = BankCardActivity.element;
            }
        } else {
            itemApps = BankCardActivity.element;
        }
        appName = itemApps.getApp().getAppName();
        appDescription = itemApps.getApp().getDescription();
        appdown_name.setText(appName);
        // The loader must be initialised before displayImage is called. The options use the same
        // placeholder for loading, an empty URI and a failed load, and cache only in memory.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.defualt_pboc)
                .showImageForEmptyUri(R.mipmap.defualt_pboc)
                .showImageOnFail(R.mipmap.defualt_pboc).cacheInMemory(true)
                .cacheOnDisc(false).build();
        thisActivity = this;
        handler = new Handler(this);
        mFileDownloaders = new HashMap<String, FileDownloader>();
        img_icon = (ImageView) findViewById(R.id.appdown_icon);
        // animateFirstListener fades the icon in only the first time each URL finishes loading.
        imageLoader.displayImage(itemApps.getApp().getAppIconFull().getText(),
                img_icon, options, animateFirstListener);
        mDownBtn = (Button) findViewById(R.id.appdown_downbtn);
        mInfo = (TextView) findViewById(R.id.appdown_info);
        mProBar = (ProgressBar) findViewById(R.id.appdown_progress);
        mPauseBtn = (ImageView) findViewById(R.id.dowmload_pause);
        mDelete = (ImageView) findViewById(R.id.dowmload_delete);
        mDownBtn.setOnClickListener(new DownListener());
        mPauseBtn.setOnClickListener(new PauseListener());
        findViewById(R.id.close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("贵州通");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is modal and not cancelable; it stays up until case 5 or 6 dismisses it. The
        // button is re-enabled here because case 6 may have disabled it on an earlier resume.
        pg_dialog = ProgressDialog.show(this, null, "请稍后...", false, false);
        mDownBtn.setEnabled(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PassThrough pa = new PassThrough(BankcardDownLoadActivity.this);
                String UserName = ContextUtil.getUserId_2();
                // The check runs again on every resume. A null result sends message 6, which
                // disables the button; any other result sends message 5, which compares the
                // installed package with the returned list.
                seAppInfo = (SEAppInfo) pa.PassThroughStart(UserName, "00", "", "", "", "", "00");
                if (seAppInfo == null) {
                    handler.sendEmptyMessage(6);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        }).start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the run flags of every downloader still in the map, so their threads get no
        // further go-ahead from this activity.
        releaseThread();
    }

    private class DownListener implements View.OnClickListener {

        /**
         * Three paths lead to message 4. With any action set it is sent at once. With isInstalled
         * nonzero it is also sent at once. Otherwise a worker thread calls PassThrough with the
         * card app index, and message 4 is sent only if that call succeeds.
         */
        @Override
        public void onClick(View arg0) {
            if (action != null) {
                handler.sendEmptyMessage(4);// 对应更新
            } else {
                System.out.println("isInstalled====" + isInstalled);
                Logger.t("BankcardDownLoadActivity").i("isInstalled====" + isInstalled);

                if (isInstalled != 0) {
                    handler.sendEmptyMessage(4);// 对应下载
                } else {
                    // This replaces the pg_dialog reference from onResume. The worker thread
                    // dismisses it in both branches before it either sends message 4 or shows the
                    // toast.
                    pg_dialog = ProgressDialog.show(BankcardDownLoadActivity.this, "正在下载卡应用", "时间可能会比较长，请耐心等待", false, false);
                    try {
                        new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        PassThrough ptg = new PassThrough(getApplicationContext(), itemApps.getApp().getCardAppIndex());
                                        String UserName = ContextUtil.getUserId_2();
                                        String res = (String) ptg.PassThroughStart(UserName, "02", "", "", "", "", "");
                                        System.out.println("res===" + res);
                                        Logger.t("BankcardDownLoadActivity").i("res===" + res);

                                        // Only the exact string "0" counts as success. A null or
                                        // any other result goes to the toast branch.
                                        if ("0".equals(res)) {
                                            if (pg_dialog != null) {
                                                pg_dialog.dismiss();
                                            }
                                            handler.sendEmptyMessage(4);
                                        } else {
                                            if (pg_dialog != null) {
                                                pg_dialog.dismiss();
                                            }
                                            // Toast.makeText needs a Looper on the calling thread,
                                            // and this worker thread starts without one.
                                            Looper.prepare();
                                            Toast.makeText(getApplicationContext(), "该手机不支持此功能", Toast.LENGTH_SHORT).show();
                                            Looper.loop();
                                        }
                                    }

                                }
                        ).start();
                    } catch (Exception e) {
                        Logger.t("BankcardDownLoadActivity").i("error" + e.toString());
                    }
                }
            }
        }
    }

    private class PauseListener implements View.OnClickListener {

        /**
         * Toggles between state 2 and state 3. From 2 it shows the start icon, sets 3 and calls
         * pause(). From 3 it shows the pause icon, sets 2 and calls down(), which creates a new
         * FileDownloader. In states 0 and 1 a click does nothing.
         */
        @Override
        public void onClick(View arg0) {
            if (itemApps.getState() == 2) {
                ImageViewSetImage(mPauseBtn, R.drawable.downstart_selector);
                itemApps.setState(3);
                pause();
            } else if (itemApps.getState() == 3) {
                ImageViewSetImage(mPauseBtn, R.drawable.downpause_selector);
                itemApps.setState(2);
                down();
            }else if(itemApps.getState() == 2 && sign){
                ImageViewSetImage(mPauseBtn, R.drawable.downpause_selector);
                itemApps.setState(2);
                down();
                sign = false;
            }
        }
    }

    private class DeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {

        }
    }

    /**
     * Runs the work as an AdTaskItem on an AdThread. get() reads the content length from the APK
     * URL, stores it as the item's total, and registers a FileDownloader under that URL before
     * starting it, so pause() can find it while it runs. Exceptions are only printed, and the item
     * stays in state 2.
     */
    void down() {
        AdThread mAbHttpThread = new AdThread();
        AdTaskItem item = new AdTaskItem();
        item.listener = new AdTaskListener() {
            @Override
            public void get() {
                super.get();
                try {
                    int totalLength = AdFileUtil
                            .getContentLengthFormUrl(itemApps.getApp().getApk()
                                    .getText());
                    itemApps.setTotalLength(totalLength);
                    FileDownloader loader = new FileDownloader(thisActivity, itemApps, 1);
                    mFileDownloaders.put(itemApps.getApp().getApk().getText(), loader);
                    loader.download(mDownloadProgressListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void update() {
                super.update();
            }

        };
        mAbHttpThread.execute(item);
    }

    /**
     * Progress is size * 100 / total in integer arithmetic; for example, 500000 of 2000000 bytes
     * gives 25. The total != 0 guard avoids a division by zero. When size reaches the total
     * exactly, the item moves to state 1 and the posted runnable switches the UI to install and
     * calls installApk with getDownPath.
     */
    final FileDownloader.AdDownloadProgressListener mDownloadProgressListener = new FileDownloader.AdDownloadProgressListener() {
        @Override
        public void onDownloadSize(int size) {
            if (itemApps.getTotalLength() != 0) {
                final int c = size * 100 / (itemApps.getTotalLength());
                // A post is made only when the percentage differs from the bar, which cuts the
                // posts to about one per percent. mProBar.post runs the view changes on the main
                // thread, whichever thread reports the size.
                if (c != mProBar.getProgress()) {
                    mProBar.post(new Runnable() {
                        @Override
                        public void run() {
                            mProBar.setProgress(c);
                            mDownBtn.setText("开始下载    " + c + "%");
                        }
                    });
                }
                if (itemApps.getTotalLength() == size) {// 下载完毕后，变换下载状态
                    itemApps.setState(1);
                    mProBar.post(new Runnable() {
                        @Override
                        public void run() {
                            mPauseBtn.setVisibility(View.INVISIBLE);
                            mDelete.setVisibility(View.INVISIBLE);
                            mProBar.setVisibility(View.GONE);
                            mDownBtn.setBackgroundResource(R.drawable.common_btn_selector);
                            mDownBtn.setText("安装");
                            AppUtils.installApk(thisActivity,
                                    itemApps.getDownPath());
                        }
                    });
                }
            }
        }

    };

    /**
     * Looks up the downloader under the same APK URL key that down() used and clears its flag and
     * its thread's flag. The map entry is removed only when a thread exists, and a later resume
     * through down() always builds a new FileDownloader.
     */
    void pause() {
        FileDownloader mFileDownloader = mFileDownloaders.get(itemApps.getApp()
                .getApk().getText());
        if (mFileDownloader != null) {
            mFileDownloader.setFlag(false);
            DownloadThread mDownloadThread = mFileDownloader.getThreads();
            if (mDownloadThread != null) {
                mDownloadThread.setFlag(false);
                mFileDownloaders.remove(itemApps.getApp().getApk().getText());
            }
        }

    }

    /**
     * Iterates without removing, so stopped downloaders remain in the map after this call.
     */
    void releaseThread() {
        Iterator<Map.Entry<String, FileDownloader>> it = mFileDownloaders
                .entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, FileDownloader> e = it.next();
            FileDownloader mFileDownloader = e.getValue();
            if (mFileDownloader != null) {
                mFileDownloader.setFlag(false);
                DownloadThread mDownloadThread = mFileDownloader.getThreads();
                if (mDownloadThread != null) {
                    mDownloadThread.setFlag(false);
                }
            }
        }
    }

    // 关闭对话框
    protected void CloseProDialog(Context context, ConfirmDialog proDialog) {

        try {
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message first dismisses the confirm dialog if it is showing. This includes a
        // dialog left open by an earlier message 2.
        CloseProDialog(thisActivity, cmdDialog);

        switch (msg.what) {
            // Starts the length fetch, which later sends message 3. For a paused or in-progress
            // item it then restores the download UI with the start icon and sets sign. The
            // percentage is downLength * 100 / totalLength; for example, 300 of 1200 gives 25.
            case 1:
                getContentLengthFormUrl();
                if (itemApps.getState() == downLoadPause || itemApps.getState() == downInProgress) {// 更新进度
                    sign =  true;
                    mDownBtn.setBackgroundDrawable(null);
                    mProBar.setVisibility(View.VISIBLE);
                    mPauseBtn.setVisibility(View.VISIBLE);
                    mPauseBtn.setBackgroundDrawable(null);
                    ImageViewSetImage(mPauseBtn, R.drawable.downstart_selector);
                    mDelete.setVisibility(View.VISIBLE);
                    int c = itemApps.getDownLength() * 100 / (itemApps.getTotalLength());
                    mProBar.setProgress(c);
                    mDownBtn.setText("开始下载 " + c + "%");
                } else if (itemApps.getState() == downloadComplete) {// 下载完成，等待安装
                    mDownBtn.setText("安装");
                }
                break;
            case 2:
                // The dialog's only button closes the activity.
                cmdDialog = new ConfirmDialog(BankcardDownLoadActivity.this, R.style.selectCardTypeDialog);
                cmdDialog.setMessage(mMseesge);
                cmdDialog.setLeftButton(getResources().getString(R.string.confirm_enter), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                cmdDialog.show();
                break;
            case 3:
                // totalLength is the field written by getContentLengthFormUrl. A null description
                // is shown as an empty string.
                mInfo.setText("\n文件大小："
                        + AdStrUtil.getSizeDesc(totalLength)
                        + "\n\n"
                        + (itemApps.getAppDesc() == null ? "" : itemApps.getAppDesc()));
                break;
            case 4:
                if (itemApps != null) {
                    // Opens the app through its package name and launch activity. Any exception
                    // becomes an "unknown app" toast rather than a crash.
                    if (isInstalled == 1) {// 直接打开app
                        try {
                            AppUtils.startApp(thisActivity, itemApps.getApp().getAppPackageName(), itemApps.getApp().getLanchActivity(), "");
                        } catch (Exception e) {
                            Toast.makeText(thisActivity, "未知应用!", Toast.LENGTH_SHORT).show();
                        }
                    } else if (itemApps.getState() == undownLoad || itemApps.getState() == downLoadPause) {// 对应未下载和下载暂停
                        mDownBtn.setText("开始下载    " + "0" + "%");
                        mDownBtn.setBackgroundDrawable(null);
                        mProBar.setVisibility(View.VISIBLE);
                        mPauseBtn.setVisibility(View.VISIBLE);
                        mPauseBtn.setBackgroundDrawable(null);
                        ImageViewSetImage(mPauseBtn, R.drawable.downpause_selector);
                        mDelete.setVisibility(View.VISIBLE);
                        itemApps.setState(downInProgress);
                        down();
                    } else if (itemApps.getState() == downloadComplete) {
                        AppUtils.installApk(thisActivity, itemApps.getDownPath());
                    }
                }
                break;
            case 5:
                if (itemApps != null) {
                    // If the package is not installed, neither isInstalled nor the button text
                    // changes here. The dialog is still dismissed below.
                    String packageName = itemApps.getApp().getAppPackageName();
                    String appVersion = itemApps.getApp().getAppVersion();
                    // Installed and current: the button offers "open" only if seAppInfo lists the
                    // same package name. Otherwise isInstalled is 0 and the button offers a
                    // download again.
                    if (AppUtils.isInstallApk(this, packageName)
                            && !AppUtils.getAppNeedUpdate(this,
                            packageName, appVersion)) {
                        boolean flag = false;
                        for (int i = 0; i < seAppInfo.getAppAndSeApps().size(); i++) {
                            if (seAppInfo.getAppAndSeApps().get(i).getApp().getAppPackageName().equals(packageName)) {
                                flag = true;
                                if (pg_dialog != null) {
                                    pg_dialog.dismiss();
                                }
                                break;
                            }
                        }
                        if (flag) {
                            isInstalled = 1;
                            mDownBtn.setText("已安装 点击打开");
                        } else {
                            isInstalled = 0;
                            mDownBtn.setText("下载");
                        }
                    } else if (AppUtils.isInstallApk(this, packageName)
                            && AppUtils.getAppNeedUpdate(this, packageName, appVersion)) {
                        // Installed but needing an update: with isInstalled 2, DownListener sends
                        // message 4 straight away, and it downloads without the PassThrough check.
                        isInstalled = 2;
                        mDownBtn.setText("升级");
                    }
                }
                if (pg_dialog != null) {
                    pg_dialog.dismiss();
                }
                break;
            case 6:
                // This path follows a null result from the onResume check. The button stays
                // disabled until the next onResume re-enables it.
                mDownBtn.setText("数据异常");
                mDownBtn.setEnabled(false);
                if (pg_dialog != null) {
                    pg_dialog.dismiss();
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well. A Handler built from a
        // Callback does nothing further by default.
        return false;
    }

    /**
     * 获取网络文件大小
     */
    void getContentLengthFormUrl() {
        // Reads the length from getAPKURL, a different accessor from the getApp().getApk() URL
        // that down() uses. It then sends message 3 to show the size.
        new Thread(new Runnable() {
            @Override
            public void run() {
                totalLength = AdFileUtil
                        .getContentLengthFormUrl(itemApps.getAPKURL());
                handler.sendEmptyMessage(3);
            }
        }).start();
    }

    public void ImageViewSetImage(ImageView view, int srcID) {
        // Delegates to ImageMemoryMgr and passes this activity as the context.
        ImageMemoryMgr.ImageViewSetImage(this, view, srcID);
    }

    // 采用Universal Image Loader加载图片
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate before the first displayImage call. It stays null until then.
     */
    DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * A synchronized list records each URL that has already faded in. It grows by one entry
         * per distinct URL and is never cleared.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only the first completed load of a URI fades in, over 500 ms. Later loads of the
                // same URI, such as from the memory cache, appear without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
