/*
 * Plain holder for one app entry, kept as four strings with no checks on their values.
 * TerminalDataMgr keeps a static list of these objects. The no-argument constructor leaves every
 * field null, and the four-argument constructor fills all fields in declaration order.
 */
package com.dalsanex.tongren.cpf;

public class ElementAppInfo {
	
	private String AppType;//0001:4443CPLC 0002:4D5ESE(4443+SE)
	private String AppStatus;//00:不存在 01：存在(AppType&AppStatus:0001,00-->现版本/0002&01-->升级/0002&00-->过渡)
	private String UpgradeSign;//终端是否支持应用升级00:不支持 01:支持
	private String ApplyID;//申请 ID（30 字节）-UserName+申请 ID=申请 App 的唯一标识
	public ElementAppInfo() {}
	public ElementAppInfo(String AppType,String AppStatus,String UpgradeSign,String ApplyID) {
		this.AppType=AppType;
		this.AppStatus=AppStatus;
		this.UpgradeSign=UpgradeSign;
		this.ApplyID=ApplyID;
	}
	public String getAppType() {
		return AppType;
	}
	public void setAppType(String appType) {
		AppType = appType;
	}
	public String getAppStatus() {
		return AppStatus;
	}
	public void setAppStatus(String appStatus) {
		AppStatus = appStatus;
	}
	public String getUpgradeSign() {
		return UpgradeSign;
	}
	public void setUpgradeSign(String upgradeSign) {
		UpgradeSign = upgradeSign;
	}
	public String getApplyID() {
		return ApplyID;
	}
	public void setApplyID(String applyID) {
		ApplyID = applyID;
	}	
	
	
}
