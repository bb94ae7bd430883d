/*
 * Static app settings with no methods: a fixed file directory, an advert service address, a
 * version string, a resolution value and two mutable state fields.
 */
package com.melnevo.android.utils;

public final class Configuration {

	public static final String ALBUM_PATH = "/data/data/com.example.icoverairload/files/";

	// 服务器地址
	public static String URL = "http://203.0.113.25:8080/advert/getAdvert";

	// 版本配置
	public static final String VERSION_CONFIG = "1.0";

	// 分辨率
	public static int Resolution = 720;
	
	public static int Activity_LoadMainActivity_Flag = 0;

	public static String Time_Enter_BaseActivity = "0";

}
