/*
 * Generic helper that runs one MyBatis mapped statement per call, named by the statement id passed
 * in. Each method opens a session, runs the statement and closes the session. Reads return null or
 * -1 on failure. Writes return true only when at least one row was affected; they roll back on
 * exception and commit in finally.
 */
package com.prineno.tsm.fw.common.db;

import java.util.List;

import org.apache.ibatis.session.SqlSession;

/**
 * @description: 数据模板处理
 */

public class TemplateDao<T> {
	public List<T> getAll(String sql) {
		SqlSession _sqlSession = DataBasePooliBatis.getSession().openSession();
		List<T> list = null;
		try {
			list = _sqlSession.selectList(sql);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			_sqlSession.close();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public T select(String sql, T p) {
		SqlSession _sqlSession = DataBasePooliBatis.getSession().openSession();
		T rtn = null;
		try {
			// The cast is unchecked, so a result of another type fails only where the caller uses
			// it as T.
			rtn = (T) _sqlSession.selectOne(sql, p);
		} catch (Exception e) {
			rtn = null;
			e.printStackTrace();
		} finally {
			_sqlSession.close();
		}
		return rtn;
	}

	public int selectCount(String sql, T p) {
		SqlSession _sqlSession = DataBasePooliBatis.getSession().openSession();
		int rtn = -1;
		try {
			Object rc = _sqlSession.selectOne(sql, p);
			// A null result fails unboxing and a non-Integer result fails the cast; both are
			// caught and give -1. For example, a count statement that returns a Long yields -1.
			rtn = (Integer) rc;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			_sqlSession.close();
		}
		return rtn;
	}

	public boolean insert(T p, String sql) {
		boolean rtn = false;
		SqlSession _sqlSession = DataBasePooliBatis.getSession().openSession();
		try {
			rtn = (_sqlSession.insert(sql, p) > 0) ? true : false;
		} catch (Exception e) {
			_sqlSession.rollback();
			e.printStackTrace();
		} finally {
			_sqlSession.commit();
			_sqlSession.close();
		}
		return rtn;
	}

	public boolean delete(int id, String sql) {
		boolean rtn = false;
		SqlSession _sqlSession = DataBasePooliBatis.getSession().openSession();
		try {
			// The int id is passed as the whole statement parameter.
			rtn = (_sqlSession.delete(sql, id) > 0) ? true : false;
		} catch (Exception e) {
			_sqlSession.rollback();
			e.printStackTrace();
		} finally {
			_sqlSession.commit();
			_sqlSession.close();
		}
		return rtn;
	}

	public boolean update(T p, String sql) {
		boolean rtn = false;
		SqlSession _sqlSession = DataBasePooliBatis.getSession().openSession();
		try {
			rtn = (_sqlSession.update(sql, p) > 0) ? true : false;
		} catch (Exception e) {
			_sqlSession.rollback();
			e.printStackTrace();
		} finally {
			_sqlSession.commit();
			_sqlSession.close();
		}
		return rtn;
	}
}
