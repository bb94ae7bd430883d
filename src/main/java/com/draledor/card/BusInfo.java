/*
 * Parses one fixed-width 200-character card record string into named string fields and can rebuild
 * it. update checks the length and three leading literal values, then slices each field at fixed
 * offsets. toString joins the same fields in the same order, so after a successful update it
 * returns the input unchanged. Getters and setters give plain field access without validation.
 */
package com.draledor.card;

public class BusInfo {
	 /**
	  * Each field holds one fixed-width slice assigned by update. Setters accept any string, so a
	  * value of another width shifts every later field in toString's output.
	  */
	 protected String recordid; 
	 protected String len;       
	 protected String appflag;   
	 protected String unionflag; 
	 protected String lock;      
	 protected String panseq;    
	 protected String pan;       
	 protected String tradeno;   
	 protected String tradestatus; 
	 protected String incity;    
	 protected String outcity;   
	 protected String inflag;    
	 protected String outflag;   
	 protected String instation; 
	 protected String outstation;
	 protected String inTermNo;  
	 protected String outTermNo; 
	 protected String intime;    
	 protected String outtime;   
	 protected String maxmoney;  
	 protected String reserv;    
	public String getInTermNo() {
		return inTermNo;
	}
	public void setInTermNo(String inTermNo) {
		this.inTermNo = inTermNo;
	}
	public String getOutTermNo() {
		return outTermNo;
	}
	public void setOutTermNo(String outTermNo) {
		this.outTermNo = outTermNo;
	}
	public String getRecordid() {
		return recordid;
	}
	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}
	public String getLen() {
		return len;
	}
	public void setLen(String len) {
		this.len = len;
	}
	public String getAppflag() {
		return appflag;
	}
	public void setAppflag(String appflag) {
		this.appflag = appflag;
	}
	public String getUnionflag() {
		return unionflag;
	}
	public void setUnionflag(String unionflag) {
		this.unionflag = unionflag;
	}
	public String getLock() {
		return lock;
	}
	public void setLock(String lock) {
		this.lock = lock;
	}
	public String getPanseq() {
		return panseq;
	}
	public void setPanseq(String panseq) {
		this.panseq = panseq;
	}
	public String getPan() {
		return pan;
	}
	public void setPan(String pan) {
		this.pan = pan;
	}
	public String getTradeno() {
		return tradeno;
	}
	public void setTradeno(String tradeno) {
		this.tradeno = tradeno;
	}
	public String getTradestatus() {
		return tradestatus;
	}
	public void setTradestatus(String tradestatus) {
		this.tradestatus = tradestatus;
	}
	public String getIncity() {
		return incity;
	}
	public void setIncity(String incity) {
		this.incity = incity;
	}
	public String getOutcity() {
		return outcity;
	}
	public void setOutcity(String outcity) {
		this.outcity = outcity;
	}
	public String getInflag() {
		return inflag;
	}
	public void setInflag(String inflag) {
		this.inflag = inflag;
	}
	public String getOutflag() {
		return outflag;
	}
	public void setOutflag(String outflag) {
		this.outflag = outflag;
	}
	public String getInstation() {
		return instation;
	}
	public void setInstation(String instation) {
		this.instation = instation;
	}
	public String getOutstation() {
		return outstation;
	}
	public void setOutstation(String outstation) {
		this.outstation = outstation;
	}
	public String getIntime() {
		return intime;
	}
	public void setIntime(String intime) {
		this.intime = intime;
	}
	public String getOuttime() {
		return outtime;
	}
	public void setOuttime(String outtime) {
		this.outtime = outtime;
	}
	public String getMaxmoney() {
		return maxmoney;
	}
	public void setMaxmoney(String maxmoney) {
		this.maxmoney = maxmoney;
	}
	public String getReserv() {
		return reserv;
	}
	public void setReserv(String reserv) {
		this.reserv = reserv;
	}
	 /**
	  * Joins the fields in the order update reads them, without separators. An unset field appears
	  * as the text null, which is how Java string concatenation renders it.
	  */
	 public String toString() {
		String temp = "";
		temp = temp + recordid;
		temp = temp + len;
		temp = temp + appflag;
		temp = temp + unionflag;
		temp = temp + lock;
		temp = temp + panseq;
		temp = temp + pan;
		temp = temp + tradeno;
		temp = temp + tradestatus;
		temp = temp + incity;
		temp = temp + outcity;
		temp = temp + inflag;
		temp = temp + outflag;
		temp = temp + instation;
		temp = temp + outstation;
		temp = temp + inTermNo;
		temp = temp + outTermNo;
		temp = temp + intime;
		temp = temp + outtime;
		temp = temp + maxmoney;
		 
		temp = temp + reserv;
		 
		return temp;
	 }
	 
	 /**
	  * Returns true only when data is exactly 200 characters and its first three slices equal
	  * "2703", "61" and "01"; otherwise it returns false. A null data throws NullPointerException
	  * from the length call.
	  */
	 public boolean update(String data) {
		 boolean res = false;
		 // 0xc * 0x10 + 8 = 192 + 8 = 200. Any other length leaves every field untouched.
		 if(data.length() == 0xc * 0x10 + 8) {
			 // Fields are assigned before they are checked. A failed check therefore leaves
			 // recordid, and len or appflag if reached, holding the new input while the other
			 // fields keep their old values.
			 this.recordid = data.substring(0, 4);
			 if(!recordid.equals("2703"))
				 	return res;
			 this.len = data.substring(4, 6);
			 if(!len.equals("61"))
				 	return res;
			 this.appflag = data.substring(6, 8);
			 if(!appflag.equals("01"))
				 	return res;
			 this.unionflag = data.substring(8, 10);
			 this.lock = data.substring(10, 12);
			 this.panseq = data.substring(12, 14);
			 this.pan = data.substring(14, 34);
			 // pan takes 20 characters (14 to 34) and tradeno takes 16 (34 to 50). From offset 92,
			 // the station and terminal fields take 16 characters each.
			 this.tradeno = data.substring(34, 50);
			 this.tradestatus = data.substring(50, 52);
			 this.incity = data.substring(52, 56);
			 this.outcity = data.substring(56, 60);
			 this.inflag = data.substring(60, 76);
			 this.outflag = data.substring(76, 92);
			 this.instation = data.substring(92, 92 + 0x10);
			 this.outstation = data.substring(92 + 0x10, 92 + 0x10 + 0x10);
			 this.inTermNo = data.substring(92 + 0x10 + 0x10, 92 + 0x10 + 0x10 + 0x10);
			 this.outTermNo = data.substring(92 + 0x10 + 0x10 + 0x10, 92 + 0x10 + 0x10 + 0x10 + 0x10);
			 // 92 + 4 * 16 = 156, so intime covers 156 to 170 and outtime covers 170 to 184, 14
			 // characters each.
			 this.intime = data.substring(92 + 0x10 + 0x10 + 0x10 + 0x10, 92 + 0x10 + 0x10 + 0x10 + 0x10 + 0xe);
			 this.outtime = data.substring(92 + 0x10 + 0x10 + 0x10 + 0x10 + 0xe, 92 + 0x10 + 0x10 + 0x10 + 0x10 + 0xe + 0xe);
			 this.maxmoney = data.substring(92 + 0x10 + 0x10 + 0x10 + 0x10 + 0xe + 0xe, 92 + 0x10 + 0x10 + 0x10 + 0x10 + 0xe + 0xe + 8);
			 // maxmoney covers 184 to 192 and reserv covers 192 to 200. The slices end exactly at
			 // the checked length, so no substring call runs past the string.
			 this.reserv = data.substring(92 + 0x10 + 0x10 + 0x10 + 0x10 + 0xe + 0xe + 8, 92 + 0x10 + 0x10 + 0x10 + 0x10 + 0xe + 0xe + 8 + 8 );
			 
			 res = true;
		 }
		 return res;
	 }
}
