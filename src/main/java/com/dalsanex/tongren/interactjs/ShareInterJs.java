/*
 * Exposes share actions to a WebView's JavaScript and stores share parameters in app-wide
 * singletons. share writes title, description and url into ConfigMsg, then either posts message
 * 1013 carrying the share type to the Handler or opens ShareActivity itself, depending on which
 * constructor was used. setShere and startSharePage open activities through start, which adds
 * FLAG_ACTIVITY_NEW_TASK whenever the context is not an Activity. getShareParam fills ParaMsg from
 * one delimited string. The static notifaShere works the other way, calling a named JavaScript
 * function in a WebView with a status.
 */
package com.dalsanex.tongren.interactjs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.melnevo.android.utils.Comms;
import com.orhanobut.logger.Logger;
import com.dalsanex.tongren.activity.LkShareActivity;
import com.dalsanex.tongren.activity.ShareActivity;
import com.dalsanex.tongren.config.ConfigMsg;
import com.dalsanex.tongren.config.ParaMsg;
import com.dalsanex.tongren.utils.LogUtils;

import java.util.Arrays;

public class ShareInterJs {


    private Context context;

    private static String Tag = "ShareInterJs";

    /**
     * Non-null only with the Handler constructor, and that null check is what makes share choose
     * between posting a message and launching ShareActivity.
     */
    private Handler handler;

    public ShareInterJs(Handler handler) {
        this.handler = handler;
        // The application context from ContextUtil is used here, so every launch from this
        // instance needs the new-task flag added in start.
        this.context = ContextUtil.getContext();
    }

    public ShareInterJs(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void share(String type, String title, String description, String url) {

        LogUtils.logi(Tag, "type: " + type + "\n" +
                "title: " + title + "\n" +
                "description" + description + "\n" +
                "url: " + url);

        ConfigMsg.getInstance().setShareTitle(title);
        ConfigMsg.getInstance().setShareDescription(description);
        ConfigMsg.getInstance().setShareUrl(url);
        if (handler != null) {
            // The message carries only the type, so the receiving handler has to take title,
            // description and url from ConfigMsg, which is why they are set first.
            handler.obtainMessage(1013, type).sendToTarget();
        } else {
            startSharePage();
        }
    }

    @JavascriptInterface
    public void setShere(String url,String shereType,String title,String desc,String activite,String imgaeUrl){
        // Only the type, url and title are required; desc, activite and imgaeUrl may be null or
        // empty and are passed on unchanged as extras.
        if(Comms.IsNull(shereType)||Comms.IsNull(url)||Comms.IsNull(title)){
            Toast.makeText(context,"分享参数不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        System.out.println("activite--"+activite);
        Intent intent = new Intent(context, LkShareActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("shereType",shereType);
        intent.putExtra("title",title);
        intent.putExtra("desc",desc);
        intent.putExtra("acti",activite);
        intent.putExtra("imgurl",imgaeUrl);
        start(intent);
    }
    public static boolean notifaShere(WebView webview,String method,int status){
        boolean isSub = false;
        System.out.println("method---"+method);
        Logger.t(Tag).i("method---"+method);
        String data = null;
        if(webview!=null){
            // The status is wrapped in single quotes, so the function receives a string: method
            // "onShare" with status 1 loads "javascript: onShare('1')". The result is false only
            // when webview is null.
            data = method + "('" + status + "')";
            String param = "javascript: " + data;
            System.out.println("method---"+param);
            Logger.t(Tag).i("method---"+param);
            webview.loadUrl(param);
            isSub = true;
        }
        return isSub;
    }

    @JavascriptInterface
    public void startSharePage() {
        Logger.t(Tag).i("startSharePage");
        start(new Intent(context, ShareActivity.class));
    }

    // 由 Handler 构造时 context 为应用上下文，需新任务栈
    private void start(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void getShareParam(String param) {
        Logger.t(Tag).i("getShareParam" + param.toString());
        // The regex escapes the dollar signs, so the split is on the literal "$$". "x$$T$$D$$U$$I"
        // gives five elements: element 0 is ignored and 1 to 4 become title, description, url and
        // icon url. Trailing empty strings are dropped, so "x$$T$$D$$U$$" gives four elements and
        // is rejected.
        String[] paramArray = param.split("\\$\\$");

        if (paramArray.length < 5) {
            Logger.t(Tag).i("H5返回的分享参数位数不够");
        } else {
            ParaMsg.getInstance().setUnifiedShareTitle(paramArray[1]);
            ParaMsg.getInstance().setUnifiedShareDescription(paramArray[2]);
            ParaMsg.getInstance().setUnifiedShareUrl(paramArray[3]);
            ParaMsg.getInstance().setUnifiedShareIconUrl(paramArray[4]);
        }

        Logger.t(Tag).i("paramArray" + Arrays.toString(paramArray));
    }
}
