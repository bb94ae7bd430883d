/*
 * Sends each message, or an integer's text form, to LogUtil.info under one fixed source label.
 */
package com.prineno.tsm.fw.common.module;

import com.prineno.tsm.fw.common.log.LogUtil;

public class LogModule {
	/**
	 * 输出日志信息
	 * @param msg	日志内容
	 */
	public void print(String msg){
		LogUtil.info(msg, "LogModule::print");
	}
	
	public void print(Integer n){
		LogUtil.info(n.toString(), "LogModule::print");
	}
}
