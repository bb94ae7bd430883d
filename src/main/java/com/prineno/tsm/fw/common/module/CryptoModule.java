/*
 * Runs key diversification and DES-family encryption, decryption and MAC for an HSM command. Each
 * public method reads its key from the HsmCmdInfo, diversifies it with KeyDiv, and calls the
 * matching protected overload, which creates a new DesUtil for each call. EnData and DeData first
 * turn key length and mode into a cipher type with GetEnType.
 */
package com.prineno.tsm.fw.common.module;

import com.prineno.tsm.fw.common.script.DES_TYPE;
import com.prineno.tsm.fw.common.script.DesUtil;
import com.prineno.tsm.fw.common.script.MAC_TYPE;
import com.prineno.tsm.fw.common.script.PADDING;

public class CryptoModule
{
	public String EnData(HsmCmdInfo hsminfo)
	{
		KeyInfo key = hsminfo.GetDekKey();
		String sKey = key.GetKeyIndex();
		int nType = key.GetMode();
		String sDiv = key.GetDiv();
		
		sKey = KeyDiv(sKey, sDiv);
		
		nType = GetEnType(sKey, nType);
		
		return EnData(sKey, hsminfo.GetData(), nType, key.getPad().intValue(), hsminfo.GetIv());
	}
	
	public String DeData(HsmCmdInfo hsminfo)
	{
		KeyInfo key = hsminfo.GetDekKey();
		String sKey = key.GetKeyIndex();
		int nType = key.GetMode();
		String sDiv = key.GetDiv();
		
		sKey = KeyDiv(sKey, sDiv);
		
		nType = GetEnType(sKey, nType);
				
		return DeData(sKey, hsminfo.GetData(), nType, hsminfo.GetIv());
	}
	
	public String Mac(HsmCmdInfo hsminfo)
	{
		KeyInfo key = hsminfo.GetMacKey();
		
		String sKey = key.GetKeyIndex();
		String sDiv = key.GetDiv();
		
		sKey = KeyDiv(sKey, sDiv);
		
		// The MAC path skips GetEnType and takes its algorithm from the key's macalg.
		return Mac(sKey, hsminfo.GetData(), key.getMacalg().intValue(), hsminfo.GetIv(), key.getPad().intValue());
	}

	protected String KeyDiv(String sKey, String sDiv)
	{
		String sKeyDiv = "";
		if(sDiv.isEmpty())
		{
			sKeyDiv = sKey;
		}else
		{
			// The divisor is cut into chunks as long as the key. Each chunk is encrypted under the
			// current key, with padding 0 and an empty IV, to give the next key. Example: a
			// 16-character key and a 32-character divisor run two rounds; a leftover shorter than
			// the key is ignored.
			for(int nItem = 0; nItem < sDiv.length() / sKey.length(); ++nItem)
			{
				String sData = sDiv.substring(nItem * sKey.length(), (nItem + 1) * sKey.length());
						
				sKey = EnData(sKey, sData, GetDivType(sKey), 0, "");
			}
			
			sKeyDiv = sKey;
		}
		
		return sKeyDiv;
	}
	
	/**
	 * The type depends on key length alone: 16 characters gives 1, 32 gives 3, and any other
	 * length gives -1.
	 */
	protected int GetDivType(String sKey)
	{
		int nType = 0;
		
		switch (sKey.length()) {
		case 16:
			nType = 1;		
			break;
		case 32:
			nType = 3;
			break;
		default:
			nType = -1;
			break;
		}
		
		return nType;
	}
	
	/**
	 * For 16 characters, mode 0 gives 1 and mode 1 gives 0. For 32 characters, mode 0 gives 3 and
	 * mode 1 gives 2. Any other length or mode gives -1.
	 */
	protected int GetEnType(String sKey, int nType)
	{
		int nDekType = -1;
		switch (sKey.length()) {
		case 16:
			switch(nType)
			{
				case 0:
					nDekType = 1;
					break;
				case 1:
					nDekType = 0;
					break;
				default:
					nDekType = -1;
					break;
			}
			break;
		case 32:
			switch(nType)
			{
				case 0:
					nDekType = 3;
					break;
				case 1:
					nDekType = 2;
					break;
				default:
					nDekType = -1;
					break;
			}
			break;
		default:
			nDekType = -1;
			break;
		}
		
		return nDekType;
	}
	
	protected String EnData(String sKey, String sData, int nType, int pad, String sIv)
	{
		DesUtil des = new DesUtil();
		
		return des.DesEnData(sKey, sData, DES_TYPE.valueOf(nType), PADDING.valueOf(pad), sIv);
	}
	
	protected String DeData(String sKey, String sData, int nType, String sIv)
	{
		DesUtil des = new DesUtil();
		
		return des.DesDeData(sKey, sData, DES_TYPE.valueOf(nType), sIv);
	}
	
	protected String Mac(String sKey, String sData, int nType, String sIv, int pad)
	{
		DesUtil des = new DesUtil();
		
		return des.Mac(sKey, sData, MAC_TYPE.valueOf(nType), sIv, PADDING.valueOf(pad));
	}
}
