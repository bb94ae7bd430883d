/*
 * Static helpers over PackageManager and ActivityManager. They launch other apps by explicit
 * component or launcher intent, compare installed versions to decide on updates, and open the
 * system install and uninstall screens. They also check running services and whether this app's
 * process is in the foreground. Install and version checks all go through getPackageInfo, which
 * turns an empty or unknown package name into null.
 */
package com.dalsanex.tongren.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.bean.AppInfo;
import com.melnevo.android.utils.Comms;

import java.io.File;
import java.util.List;

/**
 * 第三方应用的检测、打开、安装、卸载
 */
public class AppUtils {

    /**
     * 机构号（与支付插件的机构号相同）
     */
    public static String organCode = Comms.organCode;

    /**
     * 打开应用：有启动页名时打开该页，否则打开应用的入口页
     */
    public static void openApp(Context context, AppInfo appInfo) {
        // Without a package name there is nothing to launch, so it returns without any message.
        if (appInfo == null || TextUtils.isEmpty(appInfo.getAppPackageName())) {
            return;
        }
        Intent intent;
        // A named launch activity is started as an explicit component, bypassing the package's
        // launcher entry.
        if (!TextUtils.isEmpty(appInfo.getLanchActivity())) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(appInfo.getAppPackageName(), appInfo.getLanchActivity()));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
        }
        // Only the launcher path can give null, when the package is not installed or has no
        // launcher activity.
        if (intent == null) {
            ToastUtils.showShort(context, "未安装该应用");
            return;
        }
        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开指定应用的指定页面，param 不为空时以 extra "param" 传入
     */
    public static void startApp(Activity activity, String packageName, String launchActivity, String param) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(packageName, launchActivity));
        if (!TextUtils.isEmpty(param)) {
            intent.putExtra("param", param);
        }
        // Started from the given activity, so no new-task flag is added; a missing package or
        // activity makes startActivity throw.
        activity.startActivity(intent);
    }

    public static boolean isInstallApk(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * 已安装应用的版本名，未安装返回 null
     */
    public static String getAppVersion(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? null : info.versionName;
    }

    /**
     * 已安装版本与给定版本不同时需要更新
     */
    public static boolean getAppNeedUpdate(Context context, String packageName, String version) {
        String installed = getAppVersion(context, packageName);
        // Any difference counts, including a lower given version, and an app that is not installed
        // never needs an update.
        return installed != null && !installed.equals(version);
    }

    /**
     * 本应用的版本名
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // Gives "" instead of null so the result can be shown or concatenated directly.
        return info == null ? "" : info.versionName;
    }

    public static void installApk(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 服务是否在运行（className 为服务的完整类名）
     */
    public static boolean isServiceWork(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 200 running services the system reports are checked.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(200);
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : list) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 本应用是否在前台
     */
    public static boolean isAppOnForeground() {
        Context context = ContextUtil.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matching the process name to the package name counts only the app's main process.
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
