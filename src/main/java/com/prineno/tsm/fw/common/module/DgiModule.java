/*
 * Reads and builds DGI data stored in protobuf DpData files. Init loads a file's DGIs into a
 * name-to-value map that GetDgi serves. SetDgi adds entries to a separate builder that WriteDp
 * saves, so loaded data and written data never mix. DgiForData and DgiForKey build hex DGI
 * strings, with each length in bytes taken as the hex length divided by two.
 */
package com.prineno.tsm.fw.common.module;

import com.prineno.tsm.dp.data.PersonalData.DGIData;
import com.prineno.tsm.dp.data.PersonalData.DpData;
import com.prineno.tsm.fw.common.file.FileUtil;
import com.prineno.tsm.fw.common.module.impl.TLV;
import com.prineno.tsm.fw.common.util.TransUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class DgiModule
{
	protected Map<String, String> dgis = new HashMap<String, String>();
	protected DpData.Builder dp = DpData.newBuilder();
	
	public Integer Init(String sFileName)
	{
		dgis.clear();
		
		try(FileInputStream in = new FileInputStream(sFileName))
		{
			DpData temp1 = DpData.parseFrom(in);
			
			for(DGIData dgi : temp1.getDgiList())
			{
				// If a DGI name repeats, the last value read wins.
				dgis.put(dgi.getDginame(), dgi.getDgivalue());
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			return 1;
		}
		
		return 0;
	}
	
	public String GetDgi(String sDgi)
	{
		if(dgis.containsKey(sDgi))
		{
			return dgis.get(sDgi);
		}		
		else
			return "";
	}
	
	public void SetDgi(String sName, String sValue)
	{
		DGIData.Builder dgi  = DGIData.newBuilder();
		
		dgi.setDginame(sName);
		dgi.setDgivalue(sValue);
		
		// The builder is never cleared, so repeated names are all written and entries build up
		// across WriteDp calls.
		dp.addDgi(dgi);
	}
	
	public String GetDgi(String sDgi, String sFileName)
	{
		String sValue = "";
		
		try(FileInputStream in = new FileInputStream(sFileName))
		{
			DpData temp = DpData.parseFrom(in);
			
			for(DGIData dgi : temp.getDgiList())
			{
				if(dgi.getDginame().equals(sDgi))
				{
					sValue = dgi.getDgivalue();
					return sValue;
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return sValue;
	}
	
	public Integer WriteDp(String sFileName)
	{
		try {
			if(FileUtil.WriteFile(sFileName, dp.build().toByteArray()) == true)
			{
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		
		return -1;
	}
	
	public String DgiForData(String sDgi, Vector<TLV> tags)
	{
		// Flag 0 adds a full tag, length and value to the current slot, and flag 2 adds a raw
		// value. Flag 1 puts a template tag in its own slot, and the content that follows goes
		// into the next slot.
		int nFlag = 0;
		String sTemp = "";
		String sDatas [] = {"", "", "", "", ""};
		
		for(TLV tlv : tags)
		{
			switch (tlv.getFlag()) {
			case 0:
				sDatas[nFlag] = sDatas[nFlag] + tlv.getTag().toUpperCase() + tlv.getHexLen() + tlv.getValue().toUpperCase();
				break;
			case 1:
				if(nFlag > 0)
					nFlag++;
				sDatas[nFlag] = tlv.getTag().toUpperCase();
				nFlag++;
				break;
			case 2:
				sDatas[nFlag] = sDatas[nFlag] + tlv.getValue().toUpperCase();
				break;
			}
		}
		
		// Assembly runs from the last slot down to slot 0. Slots 0, 2, 3 and 4 are placed before
		// the length of everything after them; slot 1 is placed with no length. Example: flag 1
		// tag 70, then flag 0 tag 5A with length 02 and value 1234, fill slot 0 with 70 and slot 1
		// with 5A021234, which become 70, length 4, 5A021234.
		for(int nItem = nFlag; nItem >= 0; --nItem)
		{
			if(sTemp.isEmpty())
			{
				sTemp = sDatas[nItem];
				continue;
			}
			
			switch(nItem)
			{
				case 3:
				case 4:
				case 0:
					sTemp = sDatas[nItem] + SetLen(sTemp.length() / 2) + sTemp;
					break;
				case 1:
					sTemp = sDatas[nItem] + sTemp;
					break;
				case 2:
					sTemp = sDatas[nItem] + SetLen(sTemp.length() / 2) + sTemp;
					break;
			}
		}
		
		sTemp = sDgi + TransUtil.ToHexString(sTemp.length() / 2) + sTemp;
		
		return sTemp;
	}
	
	protected String SetLen(int nLen)
	{
		String sData = "";
		
		// Lengths of 128 or more take the BER-TLV prefix 81 before the length.
		if(nLen >= 128)
		{
			sData = "81" + TransUtil.ToHexString(nLen);
		}else
		{
			sData = TransUtil.ToHexString(nLen);
		}
		
		return sData;
	}
	
	public String DgiForKey(String sDgi, String sValue)
	{
		// Example: value 0011AABB is 8 hex characters, so the length is 4.
		return sDgi + TransUtil.ToHexString(sValue.length() / 2) + sValue;
	}
}
