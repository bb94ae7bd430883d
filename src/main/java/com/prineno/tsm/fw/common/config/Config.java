/*
 * Holds one shared XmlParse: loadConfig reads the configuration file into it and getPath looks
 * values up by name, so loading must come first.
 */
package com.prineno.tsm.fw.common.config;

import com.prineno.tsm.fw.common.file.xml.XmlParse;

import java.io.Serializable;

/**
 * @description: 初始化TSM服务端配置信息
 */

public class Config implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * GetInstance creates this lazily without locking; after FreeInstance, the next GetInstance
	 * starts with an empty parser.
	 */
	public static Config config = null;
	private XmlParse parse = new XmlParse();

	public static Config GetInstance() {
		if (config == null) {
			config = new Config();
		}
		return config;
	}

	public static void FreeInstance() {
		if (config != null) {
			config = null;
		}
	}

	public boolean loadConfig(String conf) {
		return this.parse.LoadFile(conf);
	}

	public String getPath(String pathName) {
		return this.parse.GetValues(pathName);
	}
}
