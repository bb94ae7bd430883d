/*
 * Holds one 96-character transaction entry as text fields, using two characters for each byte
 * listed in the field comments: 1 + 8 + 1 + 2 + 2 + 2 + 1 + 4 + 4 + 7 + 2 + 8 + 6 = 48 bytes.
 * update slices the string at fixed offsets without checking any value, and toString joins the
 * fields back in the same order. CardStruct.addRecord keeps entries of this type in its list.
 */
package com.draledor.card;

public class File1E implements FileInfo{
	 private String tradetype;			 //	 交易类型:	 1	 字节
	 private String termno;				 //	 终端机编号:	 8	 字节
	 private String orgcode;				 //	 运营商代码:	 1	 字节
	 private String line;				 //	 线路号:	 2	 字节
	 private String station;				 //	 站号:	 2	 字节
	 private String operationcode;		 //	 操作员代码:	 2	 字节
	 private String reserv;				 //	 保留:	 1	 字节
	 private String trademoney;			 //	 交易金额:	 4	 字节
	 private String aftertradebalance;	 //	 交易后余额:	 4	 字节
	 private String tradetime;			 //	 交易时间:	 7	 字节 BCD,	 年, 月, 日, 时, 分, 秒
	 private String citycode;			 //	 地区代码:	 2	 字节
	 private String acqcode;				 //	 受理方标识符:	 8	 字节
	 private String reserv2;				 //	 保留:	 6	 字节
	 public String getTradetype() {
		 return tradetype;
	 }
	 public void setTradetype(String tradetype) {
		 this.tradetype = tradetype;
	 }
	 public String getTermno() {
		 return termno;
	 }
	 public void setTermno(String termno) {
		 this.termno = termno;
	 }
	 public String getOrgcode() {
		 return orgcode;
	 }
	 public void setOrgcode(String orgcode) {
		 this.orgcode = orgcode;
	 }
	 public String getLine() {
		 return line;
	 }
	 public void setLine(String line) {
		 this.line = line;
	 }
	 public String getStation() {
		 return station;
	 }
	 public void setStation(String station) {
		 this.station = station;
	 }
	 public String getOperationcode() {
		 return operationcode;
	 }
	 public void setOperationcode(String operationcode) {
		 this.operationcode = operationcode;
	 }
	 public String getReserv() {
		 return reserv;
	 }
	 public void setReserv(String reserv) {
		 this.reserv = reserv;
	 }
	 public String getTrademoney() {
		 return trademoney;
	 }
	 public void setTrademoney(String trademoney) {
		 this.trademoney = trademoney;
	 }
	 public String getAftertradebalance() {
		 return aftertradebalance;
	 }
	 public void setAftertradebalance(String aftertradebalance) {
		 this.aftertradebalance = aftertradebalance;
	 }
	 public String getTradetime() {
		 return tradetime;
	 }
	 public void setTradetime(String tradetime) {
		 this.tradetime = tradetime;
	 }
	 public String getCitycode() {
		 return citycode;
	 }
	 public void setCitycode(String citycode) {
		 this.citycode = citycode;
	 }
	 public String getAcqcode() {
		 return acqcode;
	 }
	 public void setAcqcode(String acqcode) {
		 this.acqcode = acqcode;
	 }
	 public String getReserv2() {
		 return reserv2;
	 }
	 public void setReserv2(String reserv2) {
		 this.reserv2 = reserv2;
	 }
	/**
	 * Accepts only data of length 0x18 * 4 = 96 and then always returns true. No record id or
	 * length field is compared, so any 96 characters parse. Each end offset is the previous one
	 * plus the field width in characters; for example, termno covers 2 to 18.
	 */
	@Override
	public boolean update(String data) {
		if(data.length() == 0x18 * 4){
			this.tradetype = data.substring(0, 2);
			this.termno = data.substring(2, 2 + 0x10);
			this.orgcode = data.substring(2 + 0x10, 2 + 0x10 + 2);
			this.line = data.substring(2 + 0x10 + 2, 2 + 0x10 + 2 + 4);
			this.station = data.substring(2 + 0x10 + 2 + 4, 2 + 0x10 + 2 + 4 + 4);
			this.operationcode = data.substring(2 + 0x10 + 2 + 4 + 4, 2 + 0x10 + 2 + 4 + 4 + 4);
			this.reserv = data.substring(2 + 0x10 + 2 + 4 + 4 + 4, 2 + 0x10 + 2 + 4 + 4 + 4 + 2);
			// trademoney and aftertradebalance are 8 characters each, covering 34 to 42 and 42 to
			// 50.
			this.trademoney = data.substring(2 + 0x10 + 2 + 4 + 4 + 4 + 2, 2 + 0x10 + 2 + 4 + 4 + 4 + 2+ 8);
			this.aftertradebalance = data.substring(2 + 0x10 + 2 + 4 + 4 + 4 + 2 + 8, 2 + 0x10 + 2 + 4 + 4 + 4 + 2+ 8 + 8);
			// tradetime takes 14 characters, 50 to 64.
			this.tradetime = data.substring(2 + 0x10 + 2 + 4 + 4 + 4 + 2 + 8 + 8, 2 + 0x10 + 2 + 4 + 4 + 4 + 2+ 8 + 8 + 0xe);
			this.citycode = data.substring(2 + 0x10 + 2 + 4 + 4 + 4 + 2 + 8 + 8 + 0xe, 2 + 0x10 + 2 + 4 + 4 + 4 + 2+ 8 + 8 + 0xe + 4);
			this.acqcode = data.substring(2 + 0x10 + 2 + 4 + 4 + 4 + 2 + 8 + 8 + 0xe + 4, 2 + 0x10 + 2 + 4 + 4 + 4 + 2+ 8 + 8 + 0xe + 4 + 0x10);
			// reserv2 covers 84 to 96 and ends exactly at the checked length.
			this.reserv2 = data.substring(2 + 0x10 + 2 + 4 + 4 + 4 + 2 + 8 + 8 + 0xe + 4 + 0x10, 2 + 0x10 + 2 + 4 + 4 + 4 + 2+ 8 + 8 + 0xe + 4 + 0x10 + 0xc);
			return true;
			
		}
		return false;
	}
	/**
	 * Returns an empty string, whereas Record2702's init returns null.
	 */
	@Override
	public String init() {
		return "";
	}
	/**
	 * Starts from tradetype and appends the rest in update's order. A null field, including a null
	 * tradetype, appears as the text null.
	 */
	public String toString() {
		String temp = tradetype;
		temp += termno;
		temp += orgcode;
		temp += line;
		temp += station;
		temp += operationcode;
		temp += reserv;
		temp += trademoney;
		temp += aftertradebalance;
		temp += tradetime;
		temp += citycode;
		temp += acqcode;
		temp += reserv2;
		return temp;
	}
}
