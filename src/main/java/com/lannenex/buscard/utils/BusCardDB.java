/*
 * A lazy singleton guarded by synchronized; creatBusCardDb opens nothing and returns the same
 * shared dbManager on every call.
 */
package com.lannenex.buscard.utils;

import com.dalsanex.buscard.utlis.ContextUtil;

import org.xutils.DbManager;

/**
 * 公交卡本地数据库：即应用的xUtils数据库(ContextUtil.dbManager)
 */
public class BusCardDB {
    private static BusCardDB busCardDB;

    public static synchronized BusCardDB getBusCardDB() {
        if (busCardDB == null) {
            busCardDB = new BusCardDB();
        }
        return busCardDB;
    }

    public DbManager creatBusCardDb() {
        return ContextUtil.getInstance().dbManager;
    }
}
