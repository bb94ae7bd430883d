package com.prineno.tsm.fw.common.module;

import com.prineno.tsm.fw.common.module.impl.HsmModuleImpl;

/**
 * Each method passes its arguments unchanged to a new HsmModuleImpl, so no state carries over from
 * one command to the next.
 */
public class HsmModule {
	/**
	 * 将指令以16进制形式发送至HSM
	 * 
	 * @param cData
	 *            指令
	 * @param nHsmGroup
	 *            执行Group
	 * @param nType
	 *            加密机类型
	 * @param nHexLen
	 *            二进制格式数据需要长度
	 * @return 返回HSM执行结果
	 */
	public String InvokeHsmHex(String cData, Integer nHsmGroup, Integer nType, Integer nHexLen) {
		HsmModuleImpl impl = new HsmModuleImpl();

		return impl.InvokeHsmHex(cData, nHsmGroup, nType, nHexLen);
	}

	/**
	 * 将指令以二进制形式发送至HSM
	 * 
	 * @param cData
	 *            指令
	 * @param nHsmGroup
	 *            执行Group
	 * @param nType
	 *            加密机类型
	 * @param nHexLen
	 *            二进制格式数据需要长度
	 * @return 返回HSM执行结果
	 */
	public String InvokeHsmBin(String cData, Integer nHsmGroup, Integer nType, Integer nHexLen) {
		// Takes the same arguments as InvokeHsmHex but goes through the binary path of the
		// implementation.
		HsmModuleImpl impl = new HsmModuleImpl();

		return impl.InvokeHsmBin(cData, nHsmGroup, nType, nHexLen);
	}
}
