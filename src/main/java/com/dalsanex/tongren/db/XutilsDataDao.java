/*
 * Lazily created singleton around the application-wide xUtils DbManager taken from ContextUtil,
 * giving typed, filtered and ordered queries plus batch saves and deletes on entity classes.
 * Because every DbException is caught and printed, callers must treat a null list as a failed
 * query, and a save or delete gives no sign of failure.
 */
package com.dalsanex.tongren.db;

import android.content.Context;

import com.dalsanex.buscard.utlis.ContextUtil;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.util.List;

/**
 * 本地缓存表的读写（xUtils，库由 Application 的 dbManager 打开）
 * 出错时只记录日志：查询返回 null，写入/删除不抛出
 */
public class XutilsDataDao {

    private static XutilsDataDao instance;

    private DbManager dbManager;

    private XutilsDataDao(Context context) {
        dbManager = ContextUtil.getInstance().dbManager;
    }

    /**
     * Synchronized so two threads calling first at once cannot create two instances; the context
     * passed on later calls has no effect.
     */
    public static synchronized XutilsDataDao getInstance(Context context) {
        if (instance == null) {
            instance = new XutilsDataDao(context);
        }
        return instance;
    }

    /**
     * 按一列的值查询
     */
    public <T> List<T> query(String column, String value, Class<T> cls) {
        try {
            // Equality match on one column; findAll gives every matching row of the class's table.
            return dbManager.selector(cls).where(column, "=", value).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public <T> List<T> queryAll(Class<T> cls) {
        try {
            return dbManager.findAll(cls);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 全部行，按 orderBy 列升序
     */
    public <T> List<T> queryAll(Class<T> cls, String orderBy) {
        try {
            return dbManager.selector(cls).orderBy(orderBy).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void delete(List<?> list) {
        try {
            dbManager.delete(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存，已有同 id 的行则更新
     */
    public void update(List<?> list) {
        try {
            dbManager.saveOrUpdate(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
