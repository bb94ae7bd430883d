/*
 * Parses and rebuilds one 200-character record in which only a five-field header is split out; the
 * remaining 188 characters are kept as a single reserv block. update validates the header, and
 * toString joins the fields back in the same order.
 */
package com.draledor.card;

public class CustomInfo {
	 protected String recordid;
	 protected String len      ;
	 protected String appflag  ;
	 protected String unionflag;
	 protected String lock     ;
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
		temp = temp + reserv;
		return temp;
	}

	/**
	 * The expected record id comes from the file argument, and a null file makes equals return
	 * false. len must be "63" and appflag "01". Slices read before a failing check keep their new
	 * values.
	 */
	public boolean update(String data, String file) {
		boolean res = false;
		if (data.length() == 0xc * 0x10 + 8) {
			this.recordid = data.substring(0, 4);
			if(!this.recordid.equals(file))
				return res;
			this.len = data.substring(4, 6);
			if(!this.len.equals("63"))
				return res;
			this.appflag = data.substring(6, 8);
			if(!this.appflag.equals("01"))
				return res;
			this.unionflag = data.substring(8, 10);
			this.lock = data.substring(10, 12);
			// The range 12 to 0xc * 0x10 + 8 is 12 to 200, so reserv is 188 characters.
			this.reserv = data.substring(12, 0xc * 0x10 + 8);
			res = true;
		}
		return res;
	}
}
