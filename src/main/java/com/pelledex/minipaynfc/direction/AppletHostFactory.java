/*
 * Returns a UnionPay mini-pay host bound to the given card manager: type 1, 2 or 3 each picks one
 * variant, anything else returns null.
 */
package com.pelledex.minipaynfc.direction;

import com.pelledex.util.nfccardmanager.NFCCardManager;

public class AppletHostFactory
{
	public static AppletHost getHost(int nType,NFCCardManager nfcCardManager)
	{
		return (nType == 1) ? new UnionPayMiniPayUat(nfcCardManager) : 
			(nType == 2) ? new UnionPayMiniPayPM(nfcCardManager) : 
			(nType == 3) ? new UnionPayMiniPayProduce(nfcCardManager) : null;
	}
}
