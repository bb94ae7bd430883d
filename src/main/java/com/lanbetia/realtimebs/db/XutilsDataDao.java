/*
 * Gives the bus pages a single access point to the app's shared database helper. Queries and saves
 * pass straight through with no logic added.
 */
package com.lanbetia.realtimebs.db;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * 实时公交的本地表（常用、站点、搜索记录），读写交给 App 的 com.dalsanex.tongren.db.XutilsDataDao
 */
public class XutilsDataDao {

    private static XutilsDataDao instance;

    private final com.dalsanex.tongren.db.XutilsDataDao dao;

    private XutilsDataDao(Context context) {
        dao = com.dalsanex.tongren.db.XutilsDataDao.getInstance(context);
    }

    /**
     * Lazy synchronized singleton: only the first caller's context reaches the delegate, and
     * contexts passed on later calls are ignored.
     */
    public static synchronized XutilsDataDao getInstance(Context context) {
        if (instance == null) {
            instance = new XutilsDataDao(context);
        }
        return instance;
    }

    /**
     * 全部行，按 orderBy 列升序；出错返回 null
     */
    public <T> List<T> queryAll(Class<T> cls, String orderBy) {
        return dao.queryAll(cls, orderBy);
    }

    /**
     * 按一列的值查询；出错返回 null
     */
    public <T> List<T> query(String column, String value, Class<T> cls) {
        return dao.query(column, value, cls);
    }

    /**
     * 保存一行（已有同 number 的行则更新）
     */
    public void save(Object bean) {
        // Wraps the single bean in a one-element list to fit the delegate's list-based update.
        dao.update(Collections.singletonList(bean));
    }
}
