/*
 * Reads and writes rows of a per-card data table whose name the caller supplies. Each method opens
 * its own session from DataBasePooliBatis, which must already be initialised, and closes it before
 * returning. Failures are printed and reported as null or false.
 */
package com.prineno.tsm.fw.common.db;

import com.prineno.tsm.fw.common.entity.CloudDataEntity;
import com.prineno.tsm.fw.common.log.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * @description:云端数据表处理:查询和更新
 */

public class CloudDataDao {
	/**
	 * The table name and card number travel in one map to the mapped statement
	 * CloudData.selectone. Returns null when no row matches or on any exception.
	 */
	public CloudDataEntity selectOne(String sTableName, String sCardPan) {
		SqlSession _sqlSession = DataBasePooliBatis.getSession().openSession();
		try {
			Map<String, String> para = new HashMap<String, String>();
			para.put("tableName", sTableName);
			para.put("cardpan", sCardPan);
			return (CloudDataEntity) _sqlSession.selectOne("CloudData.selectone", para);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			_sqlSession.close();
		}
		return null;
	}

	public boolean updateData(CloudDataEntity data) {
		boolean rtn = true;
		SqlSession _sqlSession = DataBasePooliBatis.getSession().openSession();
		try {
			Connection con = _sqlSession.getConnection();
			String sTableName = data.getTablename();
			// A table name cannot be a bound parameter, so it is concatenated into the SQL and
			// must pass isTableName first. The driver's extra identifier characters are also
			// allowed.
			if (!isTableName(sTableName, con.getMetaData().getExtraNameCharacters())) {
				throw new SQLException("invalid table name: " + sTableName);
			}
			String psql = "update " +sTableName+ " set data = ? where cardpan = ?";
			PreparedStatement ps = con.prepareStatement(psql);
			try {
				LogUtil.info("data: " + data.getData().toString(), "CloudDataDao::updateData");
				InputStream stream = new ByteArrayInputStream(data.getData());
				// Binds the data column as a binary stream of the raw bytes.
				ps.setBinaryStream(1,stream);
				ps.setString(2, data.getCardpan());
				// True only when at least one row with that card number was updated.
				rtn = (ps.executeUpdate() > 0);
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			rtn = false;
			_sqlSession.rollback();
			e.printStackTrace();
		} finally {
			_sqlSession.commit();
			_sqlSession.close();
		}
		return rtn;
	}

	/**
	 * Splits on dots with limit -1 so that empty parts are kept and rejected: "db.card_data"
	 * passes, while "db..t", "db." and "card data" fail. Letters and digits follow
	 * Character.isLetterOrDigit, so non-ASCII letters also pass.
	 */
	private static boolean isTableName(String sName, String sExtraChars) {
		if (sName == null || sName.isEmpty()) {
			return false;
		}
		String sExtra = (sExtraChars == null) ? "" : sExtraChars;
		for (String sPart : sName.split("\\.", -1)) {
			if (sPart.isEmpty()) {
				return false;
			}
			for (char c : sPart.toCharArray()) {
				if (!Character.isLetterOrDigit(c) && c != '_' && sExtra.indexOf(c) < 0) {
					return false;
				}
			}
		}
		return true;
	}
	
	public boolean updateKey(CloudDataEntity data) {
		boolean rtn = false;
		SqlSession _sqlSession = DataBasePooliBatis.getSession().openSession();
		try {
			// Runs the mapped statement CloudData.updateKey; the result is false when no row
			// changed or on an exception.
			rtn = (_sqlSession.update("CloudData.updateKey", data) > 0) ? true : false;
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
