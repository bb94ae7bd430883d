/*
 * Lists the DES modes DesUtil accepts, each with a fixed int code.
 */
package com.prineno.common;

public enum DES_TYPE
{ 
	DES_CBC(0),
	DES_ECB(1),
	DES2_CBC(2),
	DES2_ECB(3),
	DES2_ECB_Padding(4);

	// 定义私有变量
	private int value = 0;

	// 构造函数，枚举类型只能为私有
	private DES_TYPE(int value) {
		this.value = value;
	}

	public int value()
	{
		return value;
	}	
	
	/**
	 * Maps a code back to its constant and returns null for any value outside 0 to 4.
	 */
	public static DES_TYPE valueOf(int value) {
	    switch (value) {
	    case 0:
	      return DES_CBC;
	    case 1:
	      return DES_ECB;
	    case 2:
	      return DES2_CBC;
	    case 3:
	      return DES2_ECB;
	    case 4:
	      return DES2_ECB_Padding;
	    default:
	      return null;
	    }
	  }
}
