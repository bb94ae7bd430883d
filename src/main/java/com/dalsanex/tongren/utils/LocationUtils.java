/*
 * Runs a device location request through the Baidu location client and hands each result to a
 * Handler as a LocationInfo message. initLocationUtils must supply that Handler first.
 * startLocation then stops any earlier client, builds a new one with the shared listener and
 * options, and starts it. For a GPS or network fix, the listener fills LocationInfo, saves the
 * city and address to preferences and stops the client; the three failure types only set an error
 * message. For each result, a flag in ContextUtil chooses which message code goes to the Handler.
 */
package com.dalsanex.tongren.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.bean.LocationInfo;

/**
 * 定位服务
 */
public class LocationUtils {
    /**
     * Replaced on every startLocation call, which stops the client before it.
     */
    public static LocationClient mLocationClient = null;
    /**
     * One listener instance is shared by every client startLocation creates, so its counter keeps
     * growing across requests.
     */
    public static BDLocationListener myListener = new MyLocationListener();
    /**
     * Set by initLocationUtils; every result is posted here, so it must be set before
     * startLocation or the listener fails on a null Handler.
     */
    private static Handler mHandler;
    private String Tag = "LocationUtils";
    // 首页当前城市信息（由首页定位结果写入）
    public static String CITY_NAME = "";
    public static String PROVINCE_NAME = "";
    public static String cityDistrict = "";
    public static String cityCode = "";
    public static double lon;
    public static double lat;


    public static void initLocationUtils(Handler mHandler) {
        LocationUtils.mHandler = mHandler;
    }

    //开始定位
    public static void startLocation() {
        // 位置客户端
        if (mLocationClient != null) {
            // Stops the previous client so that it and the new one do not both deliver to the
            // shared listener; the old object is then dropped.
            stopLoction();
        }
        mLocationClient = new LocationClient(ContextUtil.getContext());
        mLocationClient.registerLocationListener(myListener);
        // Options go onto the new client before start, so the first request already uses them.
        initLocation();
        mLocationClient.start();
    }

    /**
     * Reads mLocationClient, so it only works after startLocation has assigned the new client.
     */
    private static void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);// 可选，默认false,设置是否使用gps
        option.setLocationNotify(true);// 可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        mLocationClient.setLocOption(option);
    }

    //结束定位
    public static void stopLoction() {
        // The isStarted check makes repeated calls, and calls before any start, do nothing.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    //判断GPS是否打开
    public static final boolean isOPen(final Context context) {
        // Only the GPS provider is checked; network location being enabled does not make this
        // return true.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Logger.t("LocationUtils").i("gps" + gps);
        return gps;
    }



    static class MyLocationListener implements BDLocationListener {
        private int size=0;
        @Override
        public void onReceiveLocation(BDLocation location) {


            StringBuffer sb = new StringBuffer(256);
            // A fresh LocationInfo is sent for every result; it is filled only on GPS or network
            // fixes, gets just an error message for the three failure types, and stays empty for
            // any other type.
            LocationInfo locationInfo = new LocationInfo();

            Logger.i("location.getLocType "+ location.getLocType());


            // 定位服务返回的结果的错误码，在定位没有出错的情况下表示定位是否成功（具体信息可以请参考错误码说明）
            if (location.getLocType() == BDLocation.TypeGpsLocation) {// 定位结果为gps定位，只在没有设置setIsNeedAddress(false)才有地址信息

                sb.append("gps定位成功");
                setLocationInfo(location, locationInfo);

            } else if(location.getLocType() == BDLocation.TypeNetWorkLocation){//定位结果为网络定位，只在没有设置setIsNeedAddress(false)才有地址信息

                locationInfo.setIsLocation("true");
                setLocationInfo(location, locationInfo);

            }else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 定位结果为离线定位
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
                locationInfo.setErrorMsg("定位失败，请检查网络是否通畅！");
            } else if (location.getLocType() == BDLocation.TypeServerError) {// 服务端网络定位失败
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                locationInfo.setErrorMsg("定位失败，请检查网络是否通畅！");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {// 网络不同导致定位失败，请检查网络是否通畅
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
                locationInfo.setErrorMsg("定位失败，请检查网络是否通畅！");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {// 无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                locationInfo.setErrorMsg("定位失败，请检查网络是否通畅！");
            }

            // Counts every callback for this listener across all clients and is only used in log
            // lines.
            size++;
            // When the ContextUtil flag is set the message uses what-code 880, otherwise 100008;
            // the LocationInfo is the message object either way.
            if (ContextUtil.getLocationPopWindow){
                Logger.t("LocationUtils").i("getLocationPopWindow"+size);
                mHandler.obtainMessage(880, locationInfo).sendToTarget();

            }else {
                Logger.t("LocationUtils").i("GETLOCATION"+size);
                mHandler.obtainMessage(100008, locationInfo).sendToTarget();
            }

            Logger.t("LocationUtils").i("size"+size);
        }

        private void setLocationInfo(BDLocation location, LocationInfo locationInfo) {
            String province = location.getProvince();//省
            String city = location.getCity();//市
            String district = location.getDistrict();//区
            // 位置语义化信息，也就是小街道 no的获取;例如：(小信居民)
            String describe = location.getLocationDescribe();
            String describe1 ="";
            // Drops the first character and the last two: a ten-character description keeps
            // characters 1 through 7. Descriptions of three characters or fewer are left out,
            // which also keeps substring from getting an end index before its start.
            if (describe != null && describe.length()>3){
                describe1 = describe.substring(1, describe.length() - 2);
            }

            // Street, street number and the trimmed description are joined with no separator.
            String detaiLocation = location.getStreet() + location.getStreetNumber()+describe1;//小街道 no
            double lontitude = location.getLongitude();//经度
            double latitude = location.getLatitude();//纬度

            locationInfo.setProvince(province);
            locationInfo.setCity(city);
            locationInfo.setDistrict(district);
            locationInfo.setDetailLocation(detaiLocation);
            locationInfo.setLontitude(lontitude);
            locationInfo.setLatitude(latitude);

            // City and full address are also saved to preferences under the keys location and
            // address, apart from the Handler message.
            SpUtils.getInstance().save(ContextUtil.getContext(), "location", city);
            SpUtils.getInstance().save(ContextUtil.getContext(), "address", location.getAddress().address);
            LogUtils.logi("LocationUtils::setLocationInfo:", location.getAddress().address);

            // Stopping here ends updates after the first GPS or network fix; failure results never
            // reach this, so the client keeps running after them.
            stopLoction();
        }


        public void onConnectHotSpotMessage(String s, int i) {

        }

    }

}
