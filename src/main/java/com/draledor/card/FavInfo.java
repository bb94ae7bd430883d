/*
 * Parses and rebuilds one 60-character record made of a header, a type, two date fields, a counter
 * and reserved text. update requires record id "2704", len "1B" and appflag "01" before slicing.
 * toString joins the fields back in the same order, so it returns the original input after a
 * successful update.
 */
package com.draledor.card;

public class FavInfo {
	 protected String recordid ;
	 protected String len      ;
	 protected String appflag  ;
	 protected String unionflag;
	 protected String lock     ;
	 protected String type     ;
	 protected String begindate;
	 protected String enddate  ;
	 protected String counter  ;
	 protected String reserv   ;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getBegindate() {
		return begindate;
	}
	public void setBegindate(String begindate) {
		this.begindate = begindate;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public String getCounter() {
		return counter;
	}
	public void setCounter(String counter) {
		this.counter = counter;
	}
	public String getReserv() {
		return reserv;
	}
	public void setReserv(String reserv) {
		this.reserv = reserv;
	}
	public String toString() {
		String temp = "";
		temp = temp + recordid;
		temp = temp + len;
		temp = temp + appflag;
		temp = temp + unionflag;
		temp = temp + lock;
		temp = temp + type;
		temp = temp + begindate;
		temp = temp + enddate;
		temp = temp + counter;
		temp = temp + reserv;
		return temp;
	}
	/**
	 * Returns false for any length other than 0xf * 4 = 60 and for any mismatched literal. Fields
	 * read before the failing check keep their new values.
	 */
	public boolean update(String data) {
		boolean res = false;
		if (data.length() == 0xf * 4) {
			this.recordid = data.substring(0, 4);
			if(!this.recordid.equals("2704"))
				return res;
			this.len = data.substring(4, 6);
			if(!this.len.equals("1B"))
				return res;
			this.appflag = data.substring(6, 8);
			if(!this.appflag.equals("01"))
				return res;
			this.unionflag = data.substring(8, 10);
			this.lock = data.substring(10, 12);
			// type is 2 characters (12 to 14). begindate and enddate are 8 each (14 to 22 and 22
			// to 30), counter is 2 (30 to 32), and reserv is the last 28 (32 to 60).
			this.type = data.substring(12, 14);
			this.begindate = data.substring(14, 22);
			this.enddate = data.substring(22, 30);
			this.counter = data.substring(30, 32);
			this.reserv = data.substring(32, 0xf * 4);
			res = true;
		}
		return res;
	}
}
