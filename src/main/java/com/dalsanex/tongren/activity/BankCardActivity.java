/*
 * Lists bank-card apps the user can apply for and opens a download screen for the one picked.
 * initData sends a PassThrough request on a background thread and keeps the returned apps whose
 * name equals one fixed label. It wraps each in an ElementAppItems and hands them to the UI
 * thread, where they are appended to mylist and the list adapter is refreshed. Tapping a card
 * image stores its item in the static field element and starts BankcardDownLoadActivity for a
 * result; a RESULT_OK reply closes this screen with RESULT_OK as well.
 */
package com.dalsanex.tongren.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.bean.ElementAppItems;
import com.dalsanex.tongren.cpf.PassThrough;
import com.dalsanex.tsm.object.App;
import com.dalsanex.tsm.object.AppInfo;
import com.dalsanex.tsm.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 制作卡界面
 */
public class BankCardActivity extends AppCompatActivity {
    private ImageView close;
    private TextView title;
    private ImageView imgCard1;
    private ImageView imgCard2;
    private ImageView imgCard3;
    private ImageView imgCard4;
    private ImageView imgCard5;
    private ImageView imgCard6;
    /**
     * Static hand-off of the chosen item, set just before the download screen starts. Each tap
     * overwrites it, and it outlives this activity.
     */
    public static ElementAppItems element;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private MyAdaper myAdaper;
    /**
     * 存放应用元素组信息
     */
    List<ElementAppItems> mylist = new ArrayList<ElementAppItems>();

    private String Tag = "BankCardActivity";
    ListView listView;
    private TextView msg;

    /**
     * 界面的应用显示和刷新UI
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is sent by initData right after it posts the append to mylist. This
            // handler was built on the main thread, so both land in the same queue in that order
            // and the adapter is notified only after the items are added.
            switch (msg.what) {
                // 应用列表获取完成，刷新列表
                case 1:
                    myAdaper.notifyDataSetChanged();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // The same default image is used while loading, for an empty URI and on failure; images
        // are cached in memory only, not on disk.
        options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.defualt_pboc).showImageForEmptyUri(R.mipmap.defualt_pboc)
                .showImageOnFail(R.mipmap.defualt_pboc).cacheInMemory(true).cacheOnDisc(false).build();
        initView();
        initData();
    }

    /**
     * 使用 Gson 将对象转为 JSON 字符串
     *
     * @param object
     * @return
     */
    public static String transToJsonStr(Object object) {
        // Builds a new Gson per call; here it only serves to log the PassThrough reply as JSON.
        Gson gson = new Gson();
        return gson.toJson(object);
    }


    /**
     * 获取制作卡应用信息
     */
    private void initData() {
        // Any exception thrown in this block, including one from a null reply or app list, is
        // printed. In that case the list stays empty and the empty-state message is not shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 直通车
                    PassThrough pa = new PassThrough(getApplicationContext());
                    // The user id from ContextUtil is the first argument; the rest are fixed, with
                    // "01" in the second and last positions.
                    String UserName = ContextUtil.getUserId_2();
                    AppInfo info = (AppInfo) pa.PassThroughStart(UserName, "01", "", "", "", "",
                            "01");
                    LogUtils.logi(Tag, "EnData: " + transToJsonStr(info));
                    LogUtils.logi(Tag, "错误信息: " + pa.getErrString());
                    info.toString();

                    List<App> applist = info.getApps();
                    final List<ElementAppItems> found = new ArrayList<ElementAppItems>();
                    // Exact string equality on the app name: if the reply holds three apps and one
                    // has that exact name, one element is kept.
                    for (int i = 0; i < applist.size(); i++) {
                        if (applist.get(i).getAppName().equals("银行卡")) {
                            ElementAppItems ap = new ElementAppItems();
                            ap.setApp(applist.get(i));
                            found.add(ap);
                        }
                    }
                    // When nothing matched, the empty-state text is shown; the append and refresh
                    // still follow and leave the list empty.
                    if (mylist == null || found.size() <= 0) {
                        // 视图只能在主线程中修改
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                msg.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    // 应用列表信息成功，发送消息通知UI界面刷新
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mylist is changed only on the main thread, the thread where the
                            // adapter reads it in getCount and getView.
                            mylist.addAll(found);
                        }
                    });
                    myHandler.sendEmptyMessage(1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.close);
        title = (TextView) findViewById(R.id.title_text);
        title.setText("申请");
        listView = (ListView) findViewById(R.id.listview_reqcard);
        msg = (TextView) findViewById(R.id.msg);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        myAdaper = new MyAdaper();
        listView.setAdapter(myAdaper);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both card launchers use request code 0; a RESULT_OK reply is passed on to this screen's
        // caller before closing.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    // -------------------------------------------------------ListView适配器------------------------------------------------------------------------------------------
    private class MyAdaper extends BaseAdapter {
        /**
         * Shared across getView calls and reassigned on each one, so it holds only the most
         * recently bound image view.
         */
        ImageView imageCard;

        @Override
        public int getCount() {
            return mylist.size();
        }

        @Override
        public Object getItem(int position) {
            return mylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row view is reused when convertView is given; the listener is re-attached on every
            // bind so it captures the row's current position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_finance_one, null);
            }
            imageCard = (ImageView) convertView.findViewById(R.id.img_reqcard_card);
            imageCard.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    element = mylist.get(position);
                    intent.setClass(BankCardActivity.this, BankcardDownLoadActivity.class);
                    startActivityForResult(intent, 0);
                }
            });
            System.out.println(mylist.get(position).getApp().getAppIconFull().getText() + "=====");
            // Loads the half-size icon URL into the card; the full-size icon URL is only printed
            // to standard output.
            imageLoader.displayImage(mylist.get(position).getApp().getAppIconHalf().getText(), imageCard, options, animateFirstListener);
            return convertView;
        }

    }

    /**
     * 图片加载第一次显示监听器
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Remembers URIs already shown; the synchronized wrapper keeps the list consistent if
         * completions arrive on different threads.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only a URI's first non-null load fades in, over 500 ms; later loads of the same
                // URI appear without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    // ---------------------------------------------------------点击Card1进入下载界面--------------------------------------------------------------------------------------------
    private class CardOneOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Uses the same request code 0 but does not set element, so onActivityResult treats
            // its reply the same way.
            Intent intent = new Intent();
            intent.setClass(BankCardActivity.this, BankcardDownLoadActivity.class);
            startActivityForResult(intent, 0);
        }
    }

}
