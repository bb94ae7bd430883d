package com.prineno.tsm.fw.common.module;

import com.prineno.tsm.fw.common.log.LogUtil;
import com.prineno.tsm.fw.common.script.DesUtil;
import com.prineno.tsm.fw.common.script.PADDING;

/**
 * 守密机模块请求设置数据示例
 * 
 * 
 */
public class HsmCmdInfo {
	// 以下变量请使用函数GetData/GetEnckey等获取

	protected String sData = "";
	/**
	 * Like sData, these start as empty strings, so their getters return "" rather than null until
	 * set.
	 */
	protected String sCardInit = "";
	protected String sCardPan = "";
	protected String sCmdHeader = "";
	protected String sIv = "";
	protected String sRandom = "";
	protected String sHsmFuncs = "";
	protected Integer nHsmGroup = 0;
	protected String sAppId = "";
	// 不允许访问，增加Get函数模拟属性
	protected KeyInfo pEncKeyInfo = null;
	protected KeyInfo pDekKeyInfo = null;
	protected KeyInfo pMacKeyInfo = null;
	
	/**
	 * These have no initializer, so they stay null until set, and unboxing them before that throws
	 * NullPointerException.
	 */
	protected Integer hsmtype;
	protected Integer kmcSubkeytype;
	
	public Integer getHsmtype() {
		return hsmtype;
	}
	public void setHsmtype(Integer hsmtype) {
		this.hsmtype = hsmtype;
	}
	public Integer getKmcSubkeytype() {
		return kmcSubkeytype;
	}
	public void setKmcSubkeytype(Integer kmcSubkeytype) {
		this.kmcSubkeytype = kmcSubkeytype;
	}

	/**
	 * Starts at 1, so a new instance reports success until SetOk changes it.
	 */
	protected Integer nOk = 1;

	/**
	 * 获取结果是否成功
	 * 
	 * @return 1：成功 0：失败 内部使用函数，其他地方请忽略
	 */
	public Integer GetOk() {
		return nOk;
	}
	
	public void SetOk(Integer nOk){
		this.nOk = nOk;
	}

	/**
	 * 获取AppId
	 * 
	 * @return AppId
	 */
	public String GetAppId() {
		// GetAppId/SetAppId and getsAppId/setsAppId read and write the same sAppId field, so
		// either pair can be used.
		LogUtil.info("appid : " + sAppId, "HsmCmdInfo::GetAppId()");
		return sAppId;
	}
	
	/**
	 * 设置AppId
	 * 
	 * @param sApp
	 *            AppId
	 */
	public void SetAppId(String sApp) {
		LogUtil.info("appid : " + sApp, "HsmCmdInfo::SetAppId()");

		sAppId = sApp;
	}

	/**
	 * 设置加密密钥
	 * 
	 * @param pKey
	 *            加密密钥
	 */
	public void SetEncKey(KeyInfo pKey) {
		pEncKeyInfo = pKey;
	}

	/**
	 * 设置传输密钥
	 * 
	 * @param pKey
	 *            传输密钥
	 */
	public void SetDekKey(KeyInfo pKey) {
		pDekKeyInfo = pKey;
	}

	/**
	 * 设置MAC密钥
	 * 
	 * @param pKey
	 *            MAC密钥
	 */
	public void SetMacKey(KeyInfo pKey) {
		pMacKeyInfo = pKey;
	}

	/**
	 * 设置加密数据
	 * 
	 * @param szData
	 *            加密数据
	 */
	public void SetData(String szData) {
		sData = szData;
	}

	/**
	 * 设置卡片序列号
	 * 
	 * @param szCardInit
	 *            卡片序列号
	 */
	public void SetCardInit(String szCardInit) {
		LogUtil.info("sCardInit : " + szCardInit, "HsmCmdInfo::SetCardInit()");

		sCardInit = szCardInit;
	}

	/**
	 * 设置卡号
	 * 
	 * @param szCardPan
	 *            卡号
	 */
	public void SetCardPan(String szCardPan) {
		LogUtil.info("sCardPan : " + szCardPan, "HsmCmdInfo::SetCardPan()");

		sCardPan = szCardPan;
	}

	/**
	 * 设置命令头
	 * 
	 * @param szCmdHeader
	 *            命令头
	 */
	public void SetCmdHeader(String szCmdHeader) {
		LogUtil.info("sCmdHeader : " + szCmdHeader, "HsmCmdInfo::SetCmdHeader()");

		sCmdHeader = szCmdHeader;
	}

	/**
	 * 设置随机因子
	 * 
	 * @param szIv
	 *            随机因子
	 */
	public void SetIv(String szIv) {
		LogUtil.info("sIv : " + szIv, "HsmCmdInfo::SetIv()");

		sIv = szIv;
	}

	/**
	 * 设置8字节随机数
	 * 
	 * @param szRandom
	 *            随机数
	 */
	public void SetRandom(String szRandom) {
		LogUtil.info("sRandom : " + szRandom, "HsmCmdInfo::SetRandom()");

		sRandom = szRandom;
	}

	/**
	 * 设置圈存功能命名卡片和终端设备认证功能参数
	 * 
	 * @param szHsmFuncs
	 *            圈存功能命名卡片和终端设备认证功能参数
	 */
	public void SetHsmFuncs(String szHsmFuncs) {
		LogUtil.info("sHsmFuncs : " + szHsmFuncs, "HsmCmdInfo::SetHsmFuncs()");

		sHsmFuncs = szHsmFuncs;
	}
	

	/**
	 * 设置Group
	 * 
	 * @param nHsmGroup1
	 *            Group
	 */
	public void SetHsmGroup(Integer nHsmGroup1) {
		LogUtil.info("nHsmGroup : " + nHsmGroup1, "HsmCmdInfo::SetHsmGroup()");

		nHsmGroup = nHsmGroup1;
	}

	/**
	 * 获取Group
	 * 
	 * @return Group
	 */
	public Integer GetHsmGroup() {
		LogUtil.info("nHsmGroup : " + nHsmGroup, "HsmCmdInfo::GetHsmGroup()");

		return nHsmGroup;
	}

	/**
	 * 获取加密数据
	 * 
	 * @return 加密数据
	 */
	public String GetData() {
		LogUtil.info("sData : " + sData, "HsmCmdInfo::GetData()");

		return sData;
	}

	/**
	 * 获取填充后的数据
	 * 
	 * @return 填充后的数据
	 */
	public String GetDataPadding() {
		// The padded result is returned, not stored, so sData keeps its unpadded value.
		return DesUtil.Padding(sData, PADDING.ALLPADDING);
	}

	/**
	 * 获取卡片序列号
	 * 
	 * @return 卡片序列号
	 */
	public String GetCardInit() {
		LogUtil.info("sCardInit : " + sCardInit, "HsmCmdInfo::GetCardInit()");

		return sCardInit;
	}

	/**
	 * 获取卡号
	 * 
	 * @return 卡号
	 */
	public String GetCardPan() {
		LogUtil.info("sCardPan : " + sCardPan, "HsmCmdInfo::GetCardPan()");

		return sCardPan;
	}

	/**
	 * 获取命令头
	 * 
	 * @return 命令头
	 */
	public String GetCmdHeader() {
		LogUtil.info("sCmdHeader : " + sCmdHeader, "HsmCmdInfo::GetCmdHeader()");

		return sCmdHeader;
	}

	/**
	 * 获取随机因子
	 * 
	 * @return 随机因子
	 */
	public String GetIv() {
		LogUtil.info("sIv : " + sIv, "HsmCmdInfo::GetIv()");

		return sIv;
	}

	/**
	 * 获取8字节随机数
	 * 
	 * @return 8字节随机数
	 */
	public String GetRandom() {
		LogUtil.info("sRandom : " + sRandom, "HsmCmdInfo::GetRandom()");

		return sRandom;
	}

	/**
	 * 获取圈存功能命名卡片和终端设备认证功能参数
	 * 
	 * @return 圈存功能命名卡片和终端设备认证功能参数
	 */
	public String GetHsmFuncs() {
		LogUtil.info("sHsmFuncs : " + sHsmFuncs, "HsmCmdInfo::GetHsmFuncs()");

		return sHsmFuncs;
	}

	/**
	 * 获取加密密钥
	 * 
	 * @return 加密密钥
	 */
	public KeyInfo GetEncKey() {
		return pEncKeyInfo;
	}

	/**
	 * 获取加密密钥Index
	 * 
	 * @return 加密密钥Index
	 */
	public String GetEncKeyIndex() {
		// Throws NullPointerException until SetEncKey has been called. GetDekKeyIndex and
		// GetMacKeyIndex behave the same for their keys.
		return pEncKeyInfo.GetKeyIndex();
	}

	/**
	 * 获取传输密钥
	 * 
	 * @return 传输密钥
	 */
	public KeyInfo GetDekKey() {
		return pDekKeyInfo;
	}

	/**
	 * 获取传输密钥Index
	 * 
	 * @return 传输密钥Index
	 */
	public String GetDekKeyIndex() {
		return pDekKeyInfo.GetKeyIndex();
	}

	/**
	 * 获取MAC密钥
	 * 
	 * @return MAC密钥
	 */
	public KeyInfo GetMacKey() {
		return pMacKeyInfo;
	}

	/**
	 * 获取MAC密钥Index
	 * 
	 * @return MAC密钥Index
	 */
	public String GetMacKeyIndex() {
		return pMacKeyInfo.GetKeyIndex();
	}
	/**
	 * 获取AppId
	 * 
	 * @return AppId
	 */
	public String getsAppId() {
		LogUtil.info("sAppId : " + sAppId, "HsmCmdInfo::getsAppId()");

		return sAppId;
	}

	/**
	 * 设置AppId
	 * 
	 * @param sAppId
	 *            AppId
	 */
	public void setsAppId(String sAppId) {
		LogUtil.info("sAppId : " + sAppId, "HsmCmdInfo::setsAppId()");

		this.sAppId = sAppId;
	}
}
