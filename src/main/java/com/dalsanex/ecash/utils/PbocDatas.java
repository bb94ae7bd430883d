/*
 * Holds recharge state shared across the app in one lazily created instance, reached through
 * getInstance. DealRechage writes the backup record, the return info and the fail or progress
 * messages here, and it reads the amount, so readers see whatever the last recharge stored. The
 * static load and close turn an NFC tag into IsoDep and hand it to PbocCard to open or end the
 * card session.
 */
package com.dalsanex.ecash.utils;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;

import com.dalsanex.ecash.bean.BackupVo;
import com.dalsanex.ecash.bean.NFCState;
import com.dalsanex.ecash.bean.ReadCardInfor;
import com.dalsanex.ecash.bean.ReturnRechargeInfo;
import com.dalsanex.ecash.bean.WriteCardInfo;
import com.torsazo.sdlib.PbocCard;

/**
 * 
 *         存储剥离公用的数据
 */
public class PbocDatas {
	/**
	 * Created by the first getInstance call, without locking, and never reset.
	 */
	private static PbocDatas pbocUtils;
	private ReadCardInfor readCardInfor;
	/**
	 * Static, and overwritten by each load or close call.
	 */
	private static Tag tag;
	private static IsoDep isodep;

	private String action;
	private String enRechargeDate;
	private String Imei; // 设备号
	/**
	 * DealRechage parses this with Double.parseDouble, so a non-numeric value makes the residual
	 * amount the no-balance text; it is also copied into the backup record as txnamt.
	 */
	private String money; // 充值的金额
	private int sumaResponseCode; // 返回的信息状态码
	/**
	 * Starts at "index" and pageChange starts false until a caller sets them.
	 */
	private String pageState = "index"; // 页面的跳转状态
	private ReturnRechargeInfo returnRechargeInfo; // 返回的充值结果信息
	private boolean pageChange = false; // 是否页面发生了跳转
	private String currentUrl; // 当前页面地址
	private WriteCardInfo writeCardInfo; // 写卡成功后要返回页面的信息
	private NFCState nfcState; // NFC设备状态
	private String failMsg; // 写卡失败的消息

	private String rechagingMsg;// 充值过程中的消息
	private String orderId; // 订单号
	/**
	 * Holds the record DealRechage stores after a success or after a failure whose memo parsed.
	 */
	private BackupVo backupVo; // 圈存结果要回传的信息
	
	private String paw;//充值密码
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getRechagingMsg() {
		return rechagingMsg;
	}

	public void setRechagingMsg(String rechagingMsg) {
		this.rechagingMsg = rechagingMsg;
	}

	public String getFailMsg() {
		return failMsg;
	}

	public void setFailMsg(String failMsg) {
		this.failMsg = failMsg;
	}

	public BackupVo getBackupVo() {
		return backupVo;
	}

	public void setBackupVo(BackupVo backupVo) {
		this.backupVo = backupVo;
	}

	public NFCState getNfcState() {
		return nfcState;
	}

	public void setNfcState(NFCState nfcState) {
		this.nfcState = nfcState;
	}

	public boolean isPageChange() {
		return pageChange;
	}

	public void setPageChange(boolean pageChange) {
		this.pageChange = pageChange;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	public void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}

	public WriteCardInfo getWriteCardInfo() {
		return writeCardInfo;
	}

	public void setWriteCardInfo(WriteCardInfo writeCardInfo) {
		this.writeCardInfo = writeCardInfo;
	}

	public String getPageState() {
		return pageState;
	}

	public void setPageState(String pageState) {
		this.pageState = pageState;
	}

	public String getImei() {
		return Imei;
	}

	public void setImei(String imei) {
		Imei = imei;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPaw() {
		return paw;
	}

	public void setPaw(String paw) {
		this.paw = paw;
	}

	public String getEnRechargeDate() {
		return enRechargeDate;
	}

	public void setEnRechargeDate(String enRechargeDate) {
		this.enRechargeDate = enRechargeDate;
	}

	public ReturnRechargeInfo getReturnRechargeInfo() {
		return returnRechargeInfo;
	}

	public void setReturnRechargeInfo(ReturnRechargeInfo returnRechargeInfo) {
		this.returnRechargeInfo = returnRechargeInfo;
	}

	public int getSumaResponseCode() {
		return sumaResponseCode;
	}

	public void setSumaResponseCode(int sumaResponseCode) {
		this.sumaResponseCode = sumaResponseCode;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Returns the same instance on every call once it exists.
	 */
	public static PbocDatas getInstance() {
		if (pbocUtils == null)
			pbocUtils = new PbocDatas();
		return pbocUtils;
	}

	// 读卡后的信息

	public ReadCardInfor getReadCardInfor() {
		return readCardInfor;
	}

	public void setReadCardInfor(ReadCardInfor readCardInfor) {
		this.readCardInfor = readCardInfor;
	}

	// 连接BankCard

	public static int load(Parcelable p) {
		// Tag转成IsoDep
		tag = (Tag) p;
		// The cast throws if p is not a Tag; IsoDep.get returns null for a tag without ISO-DEP
		// support, and then 1 is returned without calling PbocCard, otherwise PbocCard's result
		// code is passed through.
		isodep = IsoDep.get(tag);
		if (isodep != null)
			return PbocCard.ConncetPbocCard(isodep);
		return 1;
	}

	// 断开BankCard

	public static int close(Parcelable p) {
		// Tag转成IsoDep
		tag = (Tag) p;
		// Same conversion as load; a tag without ISO-DEP support again returns 1.
		isodep = IsoDep.get(tag);
		if (isodep != null)
			return PbocCard.ClosePbocCard(isodep);
		return 1;

	}

}
