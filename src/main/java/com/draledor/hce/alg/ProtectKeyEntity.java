/*
 * Holds the four values that key derivation in WalletAlg reads: an algorithm version, a salt, a
 * handshake value and an IMEI. An entity can be built from the fields directly, parsed from one
 * flat string, or assembled from key and card factors. getKeyEntity writes the fields back into
 * that flat layout. GetProtectedKey later requires salt and handshake to be exactly 16 characters
 * each.
 */
package com.draledor.hce.alg;

/**
 * 密钥保护类
 *
 */
public class ProtectKeyEntity {
	private int algversion;//算法版本
	private String salt;// 随机因子
	private String handshake;// 握手数据
	private String imei;// IMEI

	/**
	 * 构造函数
	 */
	public ProtectKeyEntity()
	{
	}

	/**
	 * 构造函数
	 * 
	 * 将字符数数据转换Entity对象
	 * @param [in] sData * 数据*
	 */
	public ProtectKeyEntity(String sData) {

		// The layout is two version digits, then 16 characters of salt, 16 of handshake, and the
		// IMEI as the remainder. Input shorter than 34 characters throws
		// StringIndexOutOfBoundsException, and non-numeric version digits throw
		// NumberFormatException.
		this.algversion = Integer.parseInt(sData.substring(0, 2));
		this.salt = sData.substring(2, 18);
		this.handshake = sData.substring(18, 34);
		this.imei = sData.substring(34);
	}

	/**
	 *
	 * 构造函数
	 * 
	 * @param [in] AlgVersion: 算法版本
	 * @param [in] salt: 随机因子
	 * @param [in] handshake: 握手数据
	 * @param [in] imei: IMEI
	 *
	 */
	public ProtectKeyEntity(int AlgVersion, String salt, String handshake, String imei) {
		this.algversion = AlgVersion;
		this.salt = salt;
		this.handshake = handshake;
		this.imei = imei;
	}

	/**
	 * 构造函数，根据hfs，salt，handshake，cardId以及imei自动生成数据保护算法版本为1
	 * 
	 * @param [in] hfs: 密钥因子
	 * @param [in] salt: 随机因子
	 * @param [in] handshake: 握手数据
	 * @param [in] cardId: 卡号
	 * @param [in] imei: IMEI
	 */
	public ProtectKeyEntity(String hfs, String salt, String handshake, String cardId, String imei)
	{
		this.algversion = 1;
		// Salt and handshake hold the same four parts in different orders. GetProtectedKey only
		// accepts them when each concatenation comes to exactly 16 characters.
		this.salt = hfs + salt + handshake +cardId;//密钥因子+随机因子+握手数据+卡号
		
		this.handshake = cardId + hfs + handshake + salt;// 卡号+密钥因子+握手数据+随机因子
		this.imei = imei;

	}

	/**
	 * 获取密钥Entity,将Entity转换为字符串
	 * 
	 * @return [out]密钥实体字符串
	 */
	public String getKeyEntity() {
		String sData = "";
		// The leading "0" pads a single-digit version, so version 1 gives "01". That is the
		// two-character prefix the string constructor parses back.
		sData = "0" + algversion + salt + handshake + imei;
		return sData;
	}

	/**
	 * 释放对象，暂时无用
	 * 
	 */
	@Override
	public void finalize() throws Throwable {
	}

	/**
	 * 返回salt
	 */
	public String getsalt() {
		return salt;
	}

	/**
	 * 设置salt
	 * 
	 * @param newVal salt
	 */
	public void setsalt(String newVal) {
		salt = newVal;
	}

	/**
	 * 返回handshake
	 */
	public String gethandshake() {
		return handshake;
	}

	/**
	 * 设置handshake
	 * 
	 * @param newVal handshake
	 */
	public void sethandshake(String newVal) {
		handshake = newVal;
	}

	/**
	 * 返回IMEI
	 */
	public String getimei() {
		return imei;
	}

	/**
	 * 设置IMEI
	 * 
	 * @param newVal IMEI
	 */
	public void setimei(String newVal) {
		imei = newVal;
	}

	/**
	 * 返回算法版本
	 * 
	 */
	public int getalgversion() {
		return this.algversion;
	}
	/**
	 * 设置算法版本
	 * 
	 * @param newVal 算法版本
	 */

	public void setalgversion(int newVal) {
		this.algversion = newVal;

	}

}
