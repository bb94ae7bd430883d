/*
 * Shows the card entries of an SEAppInfo. Each row holds a card image loaded through Universal
 * Image Loader, the card's PAN, and a default marker on the row whose AID equals the stored one.
 * Both full constructors build the same display options: one placeholder for loading, empty URI
 * and failure, memory and disk caching, and rounded corners of radius 20. myCardItemAdapterRefresh
 * swaps the data and the marked AID and then redraws. One shared listener fades each image URI in
 * only the first time it finishes loading.
 */
package com.dalsanex.tongren.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalsanex.tongren.R;
import com.dalsanex.tsm.object.AppAndSeApp;
import com.dalsanex.tsm.object.SEAppInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MyCardItemAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private SEAppInfo mSeAppInfo;
    private Context context;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    private String AID;

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Sets nothing, so every field keeps its default null.
     */
    public MyCardItemAdapter() {

    }

    /**
     * No AID is stored, so no row shows the default marker until a refresh supplies one.
     */
    public MyCardItemAdapter(Context context, SEAppInfo seAppInfo, ImageLoader imageLoader) {
        mSeAppInfo = seAppInfo;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
        this.context = context;
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.defualt_pboc)          // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.defualt_pboc)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.defualt_pboc)       // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                  // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                    // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(20))// 是否设置为圆角，弧度为多少
                .build();
    }

    public MyCardItemAdapter(Context context, SEAppInfo seAppInfo, ImageLoader imageLoader,String aid) {
        mSeAppInfo = seAppInfo;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.AID = aid;
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.defualt_pboc)          // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.defualt_pboc)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.defualt_pboc)       // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                  // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                    // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(20))// 是否设置为圆角，弧度为多少
                .build();
    }

    /**
     * Replaces data and marked AID together; notifyDataSetChanged makes the list ask getCount and
     * getView again with the new values.
     */
    public void myCardItemAdapterRefresh(SEAppInfo seAppInfo,String aid) {
        mSeAppInfo = seAppInfo;
        AID=aid;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is read from the current SEAppInfo on every call, so getAppAndSeApps() must
        // not return null.
        return mSeAppInfo.getAppAndSeApps().size();
    }

    @Override
    public Object getItem(int position) {
        return mSeAppInfo.getAppAndSeApps().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppAndSeApp appAndSeApp = mSeAppInfo.getAppAndSeApps().get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.mycardbag_item, null);
            holder.card_iv = (ImageView) convertView.findViewById(R.id.mycard_cardview);
            holder.pan_tv = (TextView) convertView.findViewById(R.id.mycard_pan);
            holder.card_defalut = (ImageView) convertView.findViewById(R.id.defaultpay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.pan_tv.setText(appAndSeApp.getAppCard().getPAN());
        // A null AID matches no row. Both branches set visibility because a recycled row may still
        // show the marker from its previous card.
        if(AID != null && AID.equals(appAndSeApp.getAppCard().getAID())==true) {
            holder.card_defalut.setVisibility(View.VISIBLE);
        } else {
            holder.card_defalut.setVisibility(View.GONE);
        }
        // The URL is the text of the app's half icon. The loader shows the placeholder until the
        // image arrives, uses its caches, and then calls the listener.
        imageLoader.displayImage(appAndSeApp.getApp().getAppIconHalf().getText(), holder.card_iv, options, animateFirstListener);

        return convertView;
    }

    /**
     * 图片加载第一次显示监听器
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * URIs that have already been animated, in a synchronized list. It keeps one entry per
         * distinct URI for as long as the adapter lives.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A load that produced no bitmap gets no animation.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The first completed load of a URI fades in over 500 ms and is recorded. Later
                // loads of the same URI, for example after scrolling back, appear without a fade.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);// 设置图片显示的动画时长
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    class ViewHolder {
        ImageView card_iv;
        ImageView card_defalut;
        TextView pan_tv;
        TextView info_tv;

    }
}
