/*
 * Keeps small app-wide values: strings and ints in one private SharedPreferences file, a session
 * ID held only in memory, the device IMEI cached in memory and in that file, and the last known
 * location as text. All state is static, so every caller sees the same values regardless of which
 * Context it passes.
 */
package com.torsazo.icoverairload.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

public class DataManager {
	
	private static final String SHARE_PREFERENCES_NAME = "SumaOverAirLoad";
	public static final String SHARE_PREFERENCES_NAME_IMEI = "SharePreferenceIMEI";
	public static final String SHARE_PREFERENCES_NAME_CSN = "SharePreferenceCSN";
	
	private static LocationManager locationManager = null;
    private static Criteria criteria = null;
    private static Location location = null;  
    private static String imeiString = "";
    private static String sessionID = null;
    
    /**
     * commit writes to storage before returning, so the value is persisted once this method
     * completes.
     */
    public static void savePrefenceString(Context context, String preferenceName, String setValueString) throws Exception {
        SharedPreferences  linkIDSharedPref = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);  
        SharedPreferences.Editor preferenceEditor = linkIDSharedPref.edit();  
        preferenceEditor.putString(preferenceName, setValueString);  
        preferenceEditor.commit();
    }
    
    public static String getPreferenceString(Context context, String preferenceName) throws Exception{
        SharedPreferences  linkIDSharedPref = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);  

        // A missing key yields an empty string here and 0 in getPreferenceInt, which cannot be
        // told apart from a stored 0.
        String valueString = linkIDSharedPref.getString(preferenceName,"");
        return valueString;
    }
    
    public static void savePrefenceInt(Context context, String preferenceName, int setValueInt) throws Exception {
        SharedPreferences  linkIDSharedPref = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);  
        SharedPreferences.Editor preferenceEditor = linkIDSharedPref.edit();  
        preferenceEditor.putInt(preferenceName, setValueInt);  
        preferenceEditor.commit();
    }
    
    public static int getPreferenceInt(Context context, String preferenceName) throws Exception{
        SharedPreferences  linkIDSharedPref = context.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);  

        int valueInt = linkIDSharedPref.getInt(preferenceName, 0);
        return valueInt;
    }
	
	/**
	 * Held only in a static field, so it is lost when the process ends and getSessionID returns
	 * null until it is set again.
	 */
	public static void setSessionID(String sessionString) {
		sessionID = sessionString;
	}
	
	public static String getSessionID() {
		return sessionID;
	}
    
    /**
     * The manager and criteria are built on first use and reused; the provider is the best enabled
     * one for fine accuracy without altitude or bearing. Any exception, such as missing location
     * permission, is printed and, like having no last fix, yields an empty string.
     */
    public static String getLocation(Context context) {
        Location location = null;
        try {  
            if (locationManager == null) {
            	locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            if (criteria == null) {
            	criteria = new Criteria();
            	criteria.setAccuracy(Criteria.ACCURACY_FINE);    //设置定位精度 
            	criteria.setAltitudeRequired(false);     
            	criteria.setBearingRequired(false);     
            	criteria.setCostAllowed(true);     
            	criteria.setPowerRequirement(Criteria.POWER_HIGH);
            }
            //getBestProvider 只有允许访问调用活动的位置供应商将被返回  
            String providerName = locationManager.getBestProvider(criteria, true);
            location = locationManager.getLastKnownLocation(providerName);
          } catch (Exception e) {   
            e.printStackTrace();   
          } 
        if (location == null) {
        	return "";
        } else {
    	    return location.toString();
        }
    }
    
    /**
     * Checks the memory cache, then preferences, and only then asks TelephonyManager, saving the
     * result so later runs skip the device query. On any exception the cache is reset so the next
     * call tries again.
     */
    public static String getIMEI(Context context) {
        if (imeiString == "") {
        	try{
                imeiString = getPreferenceString(context, SHARE_PREFERENCES_NAME_IMEI);
        		if (imeiString == "") {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            		imeiString = tm.getDeviceId();
                    savePrefenceString(context, SHARE_PREFERENCES_NAME_IMEI, imeiString);
        		}
        	} catch (Exception e) {
        		imeiString = "";
        	}
        }
 		return imeiString;
    }
	
}
