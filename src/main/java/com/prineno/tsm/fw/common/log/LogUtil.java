/*
 * Static wrapper around one log4j logger. Init attaches a size-limited rolling file appender to a
 * logger named by sFlag, and the level methods write the message followed by " - " and the
 * function name with ().
 */
package com.prineno.tsm.fw.common.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class LogUtil
{
	protected static PatternLayout m_Layout = new PatternLayout();
	protected static RollingFileAppender m_Appender = new RollingFileAppender();
	public static Logger m_Log = null;
	
	public static void Init(String sFileName, String sFlag)
	{
		m_Layout.setConversionPattern("[%d]\t[%p]\t[%c]\t[%t] -- %m%n");
		
		m_Appender.setFile(sFileName);
		// Each file holds 1024 * 1024 * 30 = 31,457,280 bytes before it rolls over.
		m_Appender.setMaximumFileSize(1024 * 1024 * 30);
		m_Appender.setLayout(m_Layout);
		m_Appender.activateOptions();
		
		m_Log = Logger.getLogger(sFlag);
		// With additivity off, these messages stay out of the appenders of parent loggers.
		m_Log.setAdditivity(false);
		m_Log.setLevel(Level.toLevel(2 * 10000));
		m_Log.addAppender(m_Appender);
	}
	
	public static void setLog(Logger log) {
		m_Log = log;
	}
	
	public static void setLevel(int nLevel)
	{
		// Levels are log4j integers divided by 10000: 1 is DEBUG, 2 INFO, 3 WARN, 4 ERROR, 5
		// FATAL, so Init's 2 * 10000 starts at INFO.
		m_Log.setLevel(Level.toLevel(nLevel * 10000));
	}

	/**
	 * m_Log starts null, so Init or setLog must run before any of these methods.
	 */
	public static void debug(String log, String function)
	{
		m_Log.debug(log + " - " +function + "()");
	}
	
	public static void info(String log, String function)
	{
		m_Log.info(log + " - " +function + "()");
	}
	
	public static void warn(String log, String function)
	{
		m_Log.warn(log + " - " +function + "()");
	}
	
	public static void error(String log, String function)
	{
		m_Log.error(log + " - " +function + "()");
	}
	
	public static void fatal(String log, String function)
	{
		m_Log.fatal(log + " - " +function + "()");
	}
	

}
