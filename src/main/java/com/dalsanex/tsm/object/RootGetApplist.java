/*
 * Pairs a MsgHeader with an AppInfo, each built by its own full parse of the same XML message.
 * Either field holds whatever its parse returns, which is null from a failed header parse.
 */
package com.dalsanex.tsm.object;

public class RootGetApplist {
	
	/**
	 * @fields msgHeader
	 * @Description 消息头
	 */   
	private MsgHeader msgHeader;
	/**
	 * @fields appInfo
	 * @Description 应用信息
	 */   
	private AppInfo appInfo;

	public RootGetApplist getParsedInstance(String message)
	{
		msgHeader = new MsgHeader();
		msgHeader = msgHeader.getParsedInstance(message);
		
		appInfo = new AppInfo();
		appInfo = appInfo.getParsedInstance(message);
		this.setAppInfo(appInfo);
		return this;
	}

	public MsgHeader getMsgHeader() {
		return msgHeader;
	}

	public void setMsgHeader(MsgHeader msgHeader) {
		this.msgHeader = msgHeader;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}
	
}
