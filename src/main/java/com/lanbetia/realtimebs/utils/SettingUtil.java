/*
 * Static helpers used across the app: converting between dp, sp and pixels with the display
 * metrics, reading the screen size, storing strings in the private "cache" SharedPreferences file,
 * checking for Chinese characters, estimating distances and bus arrival times with the Baidu map
 * DistanceUtil, checking permissions and launching settings or QR screens. The only mutable state
 * is statesCloud, which setCloudCard must write before startQr reads it to choose the activity to
 * open. The distance helpers chain: getDistance passes the position kept in Apis to getDistatce,
 * rounds the kilometre result, and that figure is what getBusTime expects as its distance.
 */
package com.lanbetia.realtimebs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lanbetia.realtimebs.api.Apis;
import com.lanbetia.realtimebs.bean.StationBean;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingUtil {

    /**
     *dp转像素
     * @param context
     * @param dp
     * @return
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
        // truncating: with density 2.75, 10 dp gives 27.5 + 0.5 = 28.
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 像素转dp
     * @param context
     * @param px
     * @return
     */
    public static int px2dip(Context context, float px) {
        // Same rounding as dip2px but dividing: with density 2.0, 45 px gives 22.5 + 0.5 = 23 dp;
        // px2dp below computes the identical value.
        return (int)(px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     *像素转dp
     * @param context
     * @param px
     * @return
     */
    public static int px2dp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(px / scale + 0.5f);
    }

    /**
     * sp转像素
     * @param context
     * @param sp
     * @return
     */
    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font size setting, so the same sp value maps to more
        // pixels when the system font is enlarged.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(sp * scale + 0.5f);
    }

    /**
     * 像素转sp
     * @param context
     * @param px
     * @return
     */
    public static int px2sp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(px / scale + 0.5f);
    }

    /**
     * 获取屏幕宽度
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        // Fills metric with the default display's size in pixels; getScreenHeight repeats this and
        // reads heightPixels instead.
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    /**
     * 获取屏幕高度
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    public static void setTagString(Context context, String key, String value){
        // Both overloads write to the same private "cache" file, so a value stored through the
        // Activity version is visible to the Context version and the reverse; apply updates memory
        // at once and writes to disk in the background.
        SharedPreferences mSettings = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getTagString(Context context, String key){
        SharedPreferences mSettings = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        // A missing key yields an empty string rather than null.
        return mSettings.getString(key, "");
    }

    /**
     * The compiler picks this overload when the argument's static type is Activity; it behaves
     * exactly like the Context version.
     */
    public static void setTagString(Activity context, String key, String value){
        SharedPreferences mSettings = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getTagString(Activity context, String key){
        SharedPreferences mSettings = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        return mSettings.getString(key, "");
    }

    /**
     * 判断是否有中文
     * @param strName
     * @return
     */
    public static boolean isContainChinese(String strName) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(strName);
        return m.find() != false;
    }

    /**
     * 获取两点间直线距离
     * @param longitude1
     * @param latitude1
     * @param longitude2
     * @param latitude2
     * @return 千米
     */
    public static double getDistatce(double longitude1, double latitude1, double longitude2, double latitude2) {
        // LatLng takes latitude first, so the arguments are swapped relative to this method's
        // longitude-first order; DistanceUtil returns metres, and dividing by 1000 turns 1500 m
        // into 1.5 km.
        LatLng point1LatLng = new LatLng(latitude1, longitude1);
        LatLng point2LatLng = new LatLng(latitude2, longitude2);
        return  DistanceUtil.getDistance(point1LatLng, point2LatLng) / 1000;
    }

    /**
     * 获取地图两点之间的距离
     * @param stationBean
     * @return
     */
    public static double getDistance(StationBean stationBean) {
        // 这里计算公交站和当前站的距离
        double distance = SettingUtil.getDistatce(Apis.longitude, Apis.latitude,
                stationBean.getLongitude(), stationBean.getLatitude());
        // BigDecimal(double) keeps the exact binary value, then setScale rounds half-up to two
        // decimals, so 3.14159 km becomes 3.14.
        BigDecimal data = new BigDecimal(distance);// 显示两位小数，防止数据太大
        return data.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 获取公交车到达站点时间
     * @param distance 千米
     * @param children 总站数
     * @return min
     */
    public static double getBusTime(double distance, int children) {
        // Travel time at 20 km/h plus 0.6 minutes per stop: 2.5 km with 3 stops gives 2.5 * 60 /
        // 20 = 7.5 plus 1.8, so 9.3 minutes after rounding to one decimal.
        double useTime= (distance * 60 / 20 + children * 0.6);
        BigDecimal bigDecimal = new BigDecimal(useTime);
        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Shared static state read by startQr; it stays -1 until setCloudCard runs, and any value
     * other than 0, including -1, selects the second activity.
     */
    public static int statesCloud = -1;
    /**
     * 记录云卡状态,根据状态切换二维码页面
     * @param statesCloud 0有码 1 无码
     */
    public static void setCloudCard(int statesCloud){
        SettingUtil.statesCloud = statesCloud;
    }
    /**
     *  启动二维码页面,把二维码页面参数传递给二维码页面,开通记录key-value
     */
    public static void startQr(Context context) {
        try {
            Class targetClass = null;
            if (statesCloud == 0) {
                // Both activities are loaded by class name at run time, so if the class is absent
                // from the build the ClassNotFoundException is only printed and nothing starts.
                targetClass = Class.forName("com.draledor.buscardhce.PayQrCodeActivity");
            } else {
                targetClass = Class.forName("com.draledor.buscardhce.FictitiousActivity");
            }
            Intent intent = new Intent(context, targetClass);
            // Both target activities receive the same extra key and value.
            intent.putExtra("openCardway", "myBusCloudCard");
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开应用详情设置页面
     *
     * @param context
     */
    public static void openNoti(Context context) {
        // Builds an app-details settings intent whose data URI is package:<this app's package
        // name>; the second branch below sends the identical intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            // 进入设置系统应用权限界面
            context.startActivity(new Intent().setAction(Settings
                    .ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri
                    .fromParts("package", context.getApplicationContext()
                            .getPackageName(), null)));
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 进入设置系统应用权限界面
            context.startActivity(new Intent().setAction(Settings
                    .ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri
                    .fromParts("package", context.getApplicationContext()
                            .getPackageName(), null)));
            return;
        }
    }

    /**
     * 检查运行时权限
     *
     * @param context
     * @param permissions
     * @return
     */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        // Returns true at the first denied permission; an empty array returns false.
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }
}
