/*
 * Keeps one process-wide MyBatis SqlSessionFactory built from a configuration resource. Init must
 * succeed before any DAO calls getSession(), which returns null until then.
 */
package com.prineno.tsm.fw.common.db;

import java.io.Reader;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

/**
 * @description:调用iBatis将数据库连接池放置在文件中
 */

public class DataBasePooliBatis {
	public static String m_sConfigFile;
	public static SqlSessionFactory m_factory = null;

	public static SqlSessionFactory getSession() {
		return m_factory;
	}

	public static boolean Init(String sConfigFile) {
		if (sConfigFile.isEmpty()) {
			return false;
		}
		m_sConfigFile = sConfigFile;
		try {
			// MyBatis Resources resolves the name as a classpath resource, not as a file path.
			Reader reader = Resources.getResourceAsReader(m_sConfigFile);
			m_factory = new SqlSessionFactoryBuilder().build(reader);
			reader.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
