/*
 * Holds one card record tagged 0x2702 as eighteen hex-string fields and converts between it and
 * one hex string. update(String) slices a 168-character string at fixed widths, checking the tag,
 * the length byte and the application flag along the way. toString() joins the fields back in the
 * same order, so an accepted string is reproduced exactly. Up to tradestatus the layout matches
 * RendCar's 0x2701 record. After that it carries one city code, an organisation code, entry and
 * exit codes, and a 6-byte reserve.
 */
package com.draledor.card;

public class StopCar {
    protected String recordid; //40.标签为2702（0x2702）
    /**
     * 0x51 = 81 bytes after the tag and this byte; 81 + 3 = 84 bytes, or 168 hex characters in
     * all.
     */
    protected String len; //记录长度为0x51
    protected String appflag; //应用标志：01，表示共享单车
    protected String unionflag; //银联标志：01，表示银联卡。02，表示非银联卡
    protected String lock;
    protected String panseq; //括号内为圈存时的卡序列号
    protected String pan; //用户主账号，占位符为0x00
    protected String tradeno; //交易参考号，一般为终端流水号和日期时分组成，占位符为0x00
    protected String tradestatus; //交易状态，01-停车交易成功，02-停车交易失败，03-停车交易无效，04-停车交易超时
    /**
     * 4 hex characters (2 bytes); it is the only city code in this record.
     */
    protected String city; //停车城市代码，各地统一占位符
    protected String lastorg; //占位符，统一为灰锁机构编码
    protected String intermno; //进车停车场编码，各地统一占位符
    protected String outtermno; //出车停车场编码，各地统一占位符
    protected String carno; //车辆编号，各地统一占位符
    /**
     * 14 digits packed two per byte, the same width as outtime.
     */
    protected String intime; //进车时间，格式为YYYYMMDDhhmmss
    protected String outtime; //出车时间，格式为YYYYMMDDhhmmss
    /**
     * 8 hex characters (4 bytes); with two decimal places, "00000500" reads as 5.00.
     */
    protected String maxmoney; //最大消费金额，BCD码，精确到小数点后2位
    /**
     * 12 hex characters (6 bytes), shorter than RendCar's 16-character reserve; it ends at index
     * 168.
     */
    protected String reserv; //预留，保留，各地统一占位符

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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLastorg() {
        return lastorg;
    }

    public void setLastorg(String lastorg) {
        this.lastorg = lastorg;
    }

    public String getIntermno() {
        return intermno;
    }

    public void setIntermno(String intermno) {
        this.intermno = intermno;
    }

    public String getOuttermno() {
        return outtermno;
    }

    public void setOuttermno(String outtermno) {
        this.outtermno = outtermno;
    }

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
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

    @Override
    public String toString() {
        // Joins the fields with no separator; a null field contributes the text null, and the
        // result then no longer fits the 168-character layout.
        String temp = "";
        temp += recordid;
        temp += len;
        temp += appflag;
        temp += unionflag;
        temp += lock;
        temp += panseq;
        temp += pan;
        temp += tradeno;
        temp += tradestatus;
        temp += city;
        temp += lastorg;
        temp += intermno;
        temp += outtermno;
        temp += carno;
        temp += intime;
        temp += outtime;
        temp += maxmoney;
        temp += reserv;
        return temp;
    }

    /**
     * Returns true only for a 168-character string with tag 2702, length 51 and application flag
     * 01. Fields are assigned before they are checked, so a rejected string may still have
     * overwritten recordid, len or appflag. A null argument throws NullPointerException.
     */
    public boolean update(String data) {
        boolean b = false;
        // (0x51 + 3) * 2 = (81 + 3) * 2 = 168. The widths below,
        // 4+2+2+2+2+2+20+16+2+4+16+16+16+16+14+14+8+12, also total 168, so every substring stays
        // in range.
        if (data.length() == (0x51 + 3) * 2) {
            int index = 0;
            recordid = data.substring(index, index += 4);
            // A 0x2701 record string is 192 characters, so it has already failed the length check
            // before reaching this tag test.
            if (recordid.equals("2702")) {
                len = data.substring(index, index += 2);
                // 51 is the only accepted length byte here.
                if (len.equals("51")) {
                    appflag = data.substring(index, index += 2);
                    if (appflag.equals("01")) {
                        unionflag = data.substring(index, index += 2);
                        lock = data.substring(index, index += 2);
                        panseq = data.substring(index, index += 2);
                        pan = data.substring(index, index += 20);
                        tradeno = data.substring(index, index += 16);
                        tradestatus = data.substring(index, index += 2);
                        city = data.substring(index, index += 4);
                        lastorg = data.substring(index, index += 16);
                        intermno = data.substring(index, index += 16);
                        outtermno = data.substring(index, index += 16);
                        carno = data.substring(index, index += 16);
                        intime = data.substring(index, index += 14);
                        outtime = data.substring(index, index += 14);
                        maxmoney = data.substring(index, index += 8);
                        // This final cut ends at index 168, exactly the checked length.
                        reserv = data.substring(index, index += 12);
                        // Set only after all eighteen fields hold parts of this string.
                        b = true;
                    }
                }
            }
        }
        return b;
    }
}
