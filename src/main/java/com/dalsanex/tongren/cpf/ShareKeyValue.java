/*
 * Preference keys that TerminalDataMgr uses for gesture settings.
 */
package com.dalsanex.tongren.cpf;

public class ShareKeyValue {

	public static final String OPEN_GESTURE = "opengesture";
	// 手势密码的TokenSeed
	public static final String PINTOKENSEED = "PINTokenSeed";
}
