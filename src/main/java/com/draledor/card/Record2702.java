/*
 * Parses and rebuilds one 256-character record: a header, a set of in-prefixed fields, a parallel
 * set of down-prefixed fields, then amounts, a distance and a reserved block. update only checks
 * the length, so any 256-character string is accepted whatever its record id. toString joins the
 * fields back in the same order. CardStruct creates an instance on demand through getRecord2702.
 */
package com.draledor.card;

public class Record2702 implements FileInfo{
	 /**
	  * Each field is a fixed-width slice set by update, and the widths add up to 256. Changing one
	  * width means shifting every later offset in update while keeping toString's order the same.
	  */
	 protected String recordid            ;
	 protected String len                 ;
	 protected String appflag             ;
	 protected String unionflag           ;
	 protected String lock                ;
	 protected String no                  ;
	 protected String status              ;
	 protected String incitycode          ;
	 protected String inorgcode           ;
	 protected String inbuscode           ;
	 protected String inline              ;
	 protected String instation           ;
	 protected String incarcode           ;
	 protected String intermcode          ;
	 protected String intime              ;
	 protected String smoney              ;
	 protected String directionflag       ;
	 protected String downcitycode        ;
	 protected String downorgcode         ;
	 protected String downbuscode         ;
	 protected String downlinecode        ;
	 protected String downstation         ;
	 protected String downcarcode         ;
	 protected String downtermcode        ;
	 protected String downtime            ;
	 protected String money               ;
	 protected String dist                ;
	 protected String reserv              ;
	 public String getDist() {
		 return dist;
	 }

	 public void setDist(String dist) {
		 this.dist = dist;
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

	 public String getNo() {
		 return no;
	 }

	 public void setNo(String no) {
		 this.no = no;
	 }

	 public String getStatus() {
		 return status;
	 }

	 public void setStatus(String status) {
		 this.status = status;
	 }

	 public String getIncitycode() {
		 return incitycode;
	 }

	 public void setIncitycode(String incitycode) {
		 this.incitycode = incitycode;
	 }

	 public String getInorgcode() {
		 return inorgcode;
	 }

	 public void setInorgcode(String inorgcode) {
		 this.inorgcode = inorgcode;
	 }

	 public String getInbuscode() {
		 return inbuscode;
	 }

	 public void setInbuscode(String inbuscode) {
		 this.inbuscode = inbuscode;
	 }

	 public String getInline() {
		 return inline;
	 }

	 public void setInline(String inline) {
		 this.inline = inline;
	 }

	 public String getInstation() {
		 return instation;
	 }

	 public void setInstation(String instation) {
		 this.instation = instation;
	 }

	 public String getIncarcode() {
		 return incarcode;
	 }

	 public void setIncarcode(String incarcode) {
		 this.incarcode = incarcode;
	 }

	 public String getIntermcode() {
		 return intermcode;
	 }

	 public void setIntermcode(String intermcode) {
		 this.intermcode = intermcode;
	 }

	 public String getIntime() {
		 return intime;
	 }

	 public void setIntime(String intime) {
		 this.intime = intime;
	 }

	 public String getSmoney() {
		 return smoney;
	 }

	 public void setSmoney(String smoney) {
		 this.smoney = smoney;
	 }

	 public String getDirectionflag() {
		 return directionflag;
	 }

	 public void setDirectionflag(String directionflag) {
		 this.directionflag = directionflag;
	 }

	 public String getDowncitycode() {
		 return downcitycode;
	 }

	 public void setDowncitycode(String downcitycode) {
		 this.downcitycode = downcitycode;
	 }

	 public String getDownorgcode() {
		 return downorgcode;
	 }

	 public void setDownorgcode(String downorgcode) {
		 this.downorgcode = downorgcode;
	 }

	 public String getDownbuscode() {
		 return downbuscode;
	 }

	 public void setDownbuscode(String downbuscode) {
		 this.downbuscode = downbuscode;
	 }

	 public String getDownlinecode() {
		 return downlinecode;
	 }

	 public void setDownlinecode(String downlinecode) {
		 this.downlinecode = downlinecode;
	 }

	 public String getDownstation() {
		 return downstation;
	 }

	 public void setDownstation(String downstation) {
		 this.downstation = downstation;
	 }

	 public String getDowncarcode() {
		 return downcarcode;
	 }

	 public void setDowncarcode(String downcarcode) {
		 this.downcarcode = downcarcode;
	 }

	 public String getDowntermcode() {
		 return downtermcode;
	 }

	 public void setDowntermcode(String downtermcode) {
		 this.downtermcode = downtermcode;
	 }

	 public String getDowntime() {
		 return downtime;
	 }

	 public void setDowntime(String downtime) {
		 this.downtime = downtime;
	 }

	 public String getMoney() {
		 return money;
	 }

	 public void setMoney(String money) {
		 this.money = money;
	 }

	 public String getReserv() {
		 return reserv;
	 }

	 public void setReserv(String reserv) {
		 this.reserv = reserv;
	 }

	/**
	 * Returns true for any data of length 0x20 * 8 = 256 and false otherwise. Unlike BusInfo and
	 * FavInfo, it does not compare recordid, len or appflag with expected values. A failed length
	 * check leaves every field unchanged.
	 */
	@Override
	public boolean update(String data) {
		boolean res = false;
		if (data.length() == 0x20 * 8) {
			// Slicing starts at once. Because the length is already fixed at 256, every substring
			// bound below lies within range.
			recordid=data.substring(0, 4);
			len=data.substring(4, 6);
			appflag=data.substring(6, 8);
			unionflag=data.substring(8, 10);
			lock=data.substring(10, 12);
			no=data.substring(12, 28);
			status=data.substring(28, 30);
			incitycode=data.substring(30, 34);
			// inorgcode is 16 characters (34 to 50). inbuscode and inline are 4 each, and
			// instation is only 2 (58 to 60).
			inorgcode=data.substring(34, 50);
			inbuscode=data.substring(50, 54);
			inline=data.substring(54, 58);
			instation=data.substring(58, 60);
			incarcode=data.substring(60, 76);
			// Offsets switch to hex here: 76 to 0x5c is 76 to 92, a 16-character slice.
			intermcode=data.substring(76, 0x5c);
			// intime spans 0x5c to 0x6a, which is 92 to 106, 14 characters. smoney follows with 8
			// (106 to 114).
			intime=data.substring(0x5c, 0x6a);
			smoney=data.substring(0x6a, 0x72);
			directionflag=data.substring(0x72, 0x74);
			// The down-prefixed fields start at 0x74 = 116 and use the same widths as the
			// in-prefixed ones: 4, 16, 4, 4, 2, 16, 16 and 14 characters.
			downcitycode=data.substring(0x74, 0x78);
			downorgcode=data.substring(0x78, 0x88);
			downbuscode=data.substring(0x88, 0x8c);
			downlinecode=data.substring(0x8c, 0x90);
			downstation=data.substring(0x90, 0x92);
			downcarcode=data.substring(0x92, 0xa2);
			downtermcode=data.substring(0xa2, 0xb2);
			downtime=data.substring(0xb2, 0xc0);
			// money covers 0xc0 to 0xc8, which is 192 to 200, and dist covers 200 to 204.
			money=data.substring(0xc0, 0xc8);
			dist=data.substring(0xc8, 0xcc);
			// reserv takes the remaining 52 characters, 0xcc to 0x100 (204 to 256).
			reserv=data.substring(0xcc, 0x20 * 8);

			res = true;
		}
		return res;
	}
	/**
	 * Joins the fields in update's order. Because the string starts from recordid, a null recordid
	 * becomes the text null rather than an error.
	 */
	public String toString() {
		String temp = recordid;
		temp += len;
		temp += appflag;
		temp += unionflag;
		temp += lock;
		temp += no;
		temp += status;
		temp += incitycode;
		temp += inorgcode;
		temp += inbuscode;
		temp += inline;
		temp += instation;
		temp += incarcode;
		temp += intermcode;
		temp += intime;
		temp += smoney;
		temp += directionflag;
		temp += downcitycode;
		temp += downorgcode;
		temp += downbuscode;
		temp += downlinecode;
		temp += downstation;
		temp += downcarcode;
		temp += downtermcode;
		temp += downtime;
		temp += money;
		temp += dist;
		temp += reserv;
		return temp;
	}
	/**
	 * Returns null, unlike File1E's init, which returns an empty string.
	 */
	@Override
	public String init() {
		return null;
	}
}
