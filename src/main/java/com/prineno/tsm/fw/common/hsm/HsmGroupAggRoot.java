/*
 * Mutable settings for one HSM group: its number, one HsmEntity and three connection pool counts.
 * Nothing checks that initconn, incrconn and maxconn are positive or consistent; the counts stay
 * zero and hsm stays null until set.
 */
package com.prineno.tsm.fw.common.hsm;

/**
 * 加密机组：组号、加密机和连接池大小（初始、增量、最大连接数）
 */
public class HsmGroupAggRoot {
    private int num;
    private HsmEntity hsm;
    private int initconn;
    private int incrconn;
    private int maxconn;

    public HsmGroupAggRoot() {
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public HsmEntity getHsm() {
        return hsm;
    }

    public void setHsm(HsmEntity hsm) {
        this.hsm = hsm;
    }

    public int getInitconn() {
        return initconn;
    }

    public void setInitconn(int initconn) {
        this.initconn = initconn;
    }

    public int getIncrconn() {
        return incrconn;
    }

    public void setIncrconn(int incrconn) {
        this.incrconn = incrconn;
    }

    public int getMaxconn() {
        return maxconn;
    }

    public void setMaxconn(int maxconn) {
        this.maxconn = maxconn;
    }
}
