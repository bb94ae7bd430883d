package com.prineno.tsm.fw.common.module;

/**
 * 使用守密机执行的密钥算法示例
 * 
 * 
 */
public class KeyInfo implements Cloneable {
	protected Integer nType = 0;
	protected String sKeyIndex = "";
	protected String sKeyHeader = "";
	protected String sDiv = "";
	protected Integer nMode = 0;
	protected Integer nAlg = 0;
	protected Integer pad = 0;
	/**
	 * Defaults are pad 0, MAC algorithm 1 and a null session. The constructor does not set these
	 * three, so set them afterwards when other values are needed.
	 */
	protected Integer macalg = 1;
	protected String session;
	
	/**
	 * 获取MAC算法
	 * @return MAC算法
	 */
	public Integer getMacalg() {
		return macalg;
	}

	/***
	 * 设置MAC算法
	 * @param macalg MAC算法
	 */
	public void setMacalg(Integer macalg) {
		this.macalg = macalg;
	}

	/**
	 * 获取hsmKey填充计算方式
	 * @return 填充计算方式
	 */
	public Integer getPad() {
		return pad;
	}

	/**
	 * 设置hsmKey填充计算方式
	 * @param pad 填充计算方式
	 */
	public void setPad(Integer pad) {
		this.pad = pad;
	}

	/**
	 * 创建秘钥示例
	 * 
	 * @param nType
	 *            守密机加密模块类型
	 * @param sKeyIndex
	 *            密钥索引
	 * @param sKeyHeader
	 *            密钥Header
	 * @param sDiv
	 *            密钥分散因子
	 * @param nMode
	 *            密钥模式
	 * @param nAlg
	 *            密钥算法
	 */
	public KeyInfo(Integer nType, String sKeyIndex, String sKeyHeader, String sDiv, Integer nMode, Integer nAlg) {
		this.nType = nType;
		this.sKeyIndex = sKeyIndex;
		this.sKeyHeader = sKeyHeader;
		this.sDiv = sDiv;
		this.nMode = nMode;
		this.nAlg = nAlg;
	}

	/**
	 * 获取密钥session
	 * @return 密钥session
	 */
	public String getSession() {
		return session;
	}

	/**
	 * 设置密钥session
	 * @param session 密钥session
	 */
	public void setSession(String session) {
		this.session = session;
	}

	@Override
	public Object clone() {
		// This makes a shallow copy. Every field is an Integer or a String, and both are
		// immutable, so the copy shares no changeable state. Because the class implements
		// Cloneable, super.clone() does not throw here and the result is never null.
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return o;
	}

	/**
	 * 获取守密机加密模块类型
	 * 
	 * @return 守密机加密模块类型
	 */
	public Integer GetType() {
		return this.nType;
	}

	/**
	 * 获取密钥模式
	 * 
	 * @return 密钥模式
	 */
	public Integer GetMode() {
		return this.nMode;
	}

	/**
	 * 获取密钥算法
	 * 
	 * @return 密钥算法
	 */
	public Integer GetAlg() {
		return this.nAlg;
	}

	/**
	 * 获取密钥索引
	 * 
	 * @return 密钥索引
	 */
	public String GetKeyIndex() {
		return this.sKeyIndex;
	}

	/**
	 * 获取密钥Header
	 * 
	 * @return 密钥Header
	 */
	public String GetKeyHeader() {
		return this.sKeyHeader;
	}

	/**
	 * 获取密钥分散因子
	 * 
	 * @return 密钥分散因子
	 */
	public String GetDiv() {
		return this.sDiv;
	}
}
