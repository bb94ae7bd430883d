/*
 * Holds one card record tagged 0x2701 as twenty hex-string fields and converts between that record
 * and a single hex string. update(String) cuts a 192-character string into the fields at fixed
 * widths. It checks the tag, the length byte and the application flag as it goes. toString()
 * concatenates the same fields in the same order, so a string accepted by update comes back
 * unchanged from toString. The getters and setters replace single fields with no checks, so values
 * set directly are not held to these widths.
 */
package com.draledor.card;

/**
 * 39.2701
 *
 */
public class RendCar {
    /**
     * Each field holds hex text exactly as cut from the record, two characters per byte; recordid
     * takes 4 characters, the 2-byte tag.
     */
    protected String recordid; //39.标签为2701（0x2701）
    /**
     * The length counts only the bytes after the 2-byte tag and this 1-byte length: 0x5D = 93,
     * plus 3 gives the 96-byte, 192-character string that update expects.
     */
    protected String len; //记录长度为0x5D
    protected String appflag; //应用标志：01，表示共享单车
    protected String unionflag; //银联标志：01，表示银联卡。02，表示非银联卡
    /**
     * One byte (2 hex characters); update stores it without checking its value.
     */
    protected String lock;
    protected String panseq; //括号内为圈存时的卡序列号
    /**
     * 20 hex characters, i.e. 10 bytes.
     */
    protected String pan; //用户主账号，占位符为0x00
    /**
     * 16 hex characters, i.e. 8 bytes.
     */
    protected String tradeno; //交易参考号，一般为终端流水号和日期时分组成，占位符为0x00
    protected String tradestatus; //交易状态，01-租车交易成功，02-租车交易失败，03-租车交易无效，04-租车交易超时
    protected String rendcity; //租车城市代码（保留）
    protected String returncity; //还车城市代码（保留）
    protected String rendorg; //租车机构编码，各地统一占位符
    protected String returnorg; //还车机构编码，各地统一占位符
    protected String rendtermno; //租车网点编码，各地统一占位符
    protected String returntermno; //还车网点编码，各地统一占位符
    protected String carno; //借车车辆编号，各地统一占位符
    /**
     * 14 digits packed two per byte, so 7 bytes and 14 hex characters; returntime has the same
     * width.
     */
    protected String rendtime; //借车时间，格式为YYYYMMDDhhmmss
    protected String returntime; //还车时间，格式为YYYYMMDDhhmmss
    /**
     * 8 hex characters (4 bytes); with two decimal places, "00001250" reads as 12.50.
     */
    protected String money; //消费金额，BCD码，精确到小数点后2位
    /**
     * The last field, 16 hex characters (8 bytes); it ends at index 192.
     */
    protected String reserv; //预留, 保留, 各地统一占位符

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

    public String getRendcity() {
        return rendcity;
    }

    public void setRendcity(String rendcity) {
        this.rendcity = rendcity;
    }

    public String getReturncity() {
        return returncity;
    }

    public void setReturncity(String returncity) {
        this.returncity = returncity;
    }

    public String getRendorg() {
        return rendorg;
    }

    public void setRendorg(String rendorg) {
        this.rendorg = rendorg;
    }

    public String getReturnorg() {
        return returnorg;
    }

    public void setReturnorg(String returnorg) {
        this.returnorg = returnorg;
    }

    public String getRendtermno() {
        return rendtermno;
    }

    public void setRendtermno(String rendtermno) {
        this.rendtermno = rendtermno;
    }

    public String getReturntermno() {
        return returntermno;
    }

    public void setReturntermno(String returntermno) {
        this.returntermno = returntermno;
    }

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getRendtime() {
        return rendtime;
    }

    public void setRendtime(String rendtime) {
        this.rendtime = rendtime;
    }

    public String getReturntime() {
        return returntime;
    }

    public void setReturntime(String returntime) {
        this.returntime = returntime;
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

    @Override
    public String toString() {
        // Uses plain concatenation with no separators or padding. A field still null, because it
        // was never set and no update succeeded, is written as the four letters null, which shifts
        // every later field.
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
        temp += rendcity;
        temp += returncity;
        temp += rendorg;
        temp += returnorg;
        temp += rendtermno;
        temp += returntermno;
        temp += carno;
        temp += rendtime;
        temp += returntime;
        temp += money;
        temp += reserv;
        return temp;
    }

    /**
     * Returns true only when the string is exactly 192 characters, starts with 2701, has length
     * byte 5D and application flag 01. Any other input returns false. Each check runs after its
     * field is assigned, so a rejected string may already have replaced recordid, len or appflag
     * while the remaining fields keep their earlier values. A null argument throws
     * NullPointerException at the length call.
     */
    public boolean update(String data) {
        boolean b = false;
        // (0x5D + 3) * 2 = (93 + 3) * 2 = 192. The widths below sum to
        // 4+2+2+2+2+2+20+16+2+4+4+16+16+16+16+16+14+14+8+16 = 192, so once this passes no
        // substring call can run past the end.
        if (data.length() == (0x5D + 3) * 2) {
            // substring(index, index += n) takes the old index as start, then adds the width and
            // uses the new value as end, leaving index at the next field; this relies on Java
            // evaluating arguments left to right.
            int index = 0;
            recordid = data.substring(index, index += 4);
            if (recordid.equals("2701")) {
                len = data.substring(index, index += 2);
                // equals is case-sensitive, so a length byte written as lowercase 5d is rejected.
                if (len.equals("5D")) {
                    appflag = data.substring(index, index += 2);
                    // Only application flag 01 continues; unionflag and every later field are
                    // taken without value checks.
                    if (appflag.equals("01")) {
                        unionflag = data.substring(index, index += 2);
                        lock = data.substring(index, index += 2);
                        panseq = data.substring(index, index += 2);
                        pan = data.substring(index, index += 20);
                        tradeno = data.substring(index, index += 16);
                        tradestatus = data.substring(index, index += 2);
                        rendcity = data.substring(index, index += 4);
                        returncity = data.substring(index, index += 4);
                        rendorg = data.substring(index, index += 16);
                        returnorg = data.substring(index, index += 16);
                        rendtermno = data.substring(index, index += 16);
                        returntermno = data.substring(index, index += 16);
                        carno = data.substring(index, index += 16);
                        rendtime = data.substring(index, index += 14);
                        returntime = data.substring(index, index += 14);
                        money = data.substring(index, index += 8);
                        reserv = data.substring(index, index += 16);
                        // This is reached only after all twenty fields are filled from this
                        // string.
                        b = true;
                    }
                }
            }
        }
        return b;
    }
}
