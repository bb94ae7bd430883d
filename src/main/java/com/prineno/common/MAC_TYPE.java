/*
 * Names the two MAC algorithms that DesUtil.Mac dispatches to, each with an integer code.
 */
package com.prineno.common;

/**
 * MAC类型算法
 */
public enum MAC_TYPE {
	
	ALG1(1),ALG3(3);
	
	private int value = 0; 

	private MAC_TYPE(int value) {    
		this.value = value;
	}
	public int value() {
		return value;
	}
	
	public static MAC_TYPE valueOf(int value) {
		// Only codes 1 and 3 map to constants; any other code returns null.
		switch(value) {
			case 1: 
				return ALG1;
			case 3: 
				return ALG3;
			default:
				return null;
				
		}
	}
}
