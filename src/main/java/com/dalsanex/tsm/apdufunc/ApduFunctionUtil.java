/*
 * Parses hex-string card replies for ApduFunction: it splits off the trailing status word, checks
 * it for 9000, reads single TLV elements at a hex-character offset, and encodes one-byte lengths.
 * Invalid input is reported as null or false instead of an exception.
 */
package com.dalsanex.tsm.apdufunc;

import com.dalsanex.tsm.util.ConversionTools;

public class ApduFunctionUtil {
	public ApduResp getValueAndSw(String response)
	{
		ApduResp mApduResp = null;
		try
		{
			mApduResp = new ApduResp();
			String Value = null;
			String Sw = null;
			if(response == null) 
			{
				mApduResp = null;
				return mApduResp;
			}
			int length = response.length();
			// Rejects replies shorter than a status word or of odd length, so a valid reply always
			// holds whole bytes and ends in 4 hex characters; for example, "6F009000" splits into
			// value "6F00" and status "9000", and a bare "9000" gives an empty value.
			if(length < 4)
			{
				mApduResp = null;
				return mApduResp;
			}
			
			if(length % 2 == 1)
			{
				mApduResp = null;
				return mApduResp;
			}
			
			if(length == 4)
			{
				Value = "";
				Sw = response;
			}else
			{
				Value = response.substring(0, length - 4);
				Sw = response.substring(length - 4);
			}

			mApduResp.setValue(Value);
			mApduResp.setSw(Sw);

		}catch(Exception e)
		{
			mApduResp = null;
			e.printStackTrace();
		}
		return mApduResp;
	}
	
	public boolean equal9000resp(String response)
	{
		boolean ret = false;
		ApduResp mApduResp = getValueAndSw(response);
		//响应无效时视为失败
		if(mApduResp==null){
			return false;
		}
		String sw = mApduResp.getSw();
		ret = equal9000sw(sw);
		return ret;
	}
	
	public boolean equal9000sw(String sw)
	{
		boolean ret = false;
		try
		{
			ret = sw.equalsIgnoreCase("9000");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	public TLV getTLV(String array, int offset)
	{
		TLV mTLV = new TLV();
		String tag;
		String length;
		String value;
		try
		{
			tag = array.substring(offset + 0 , offset + 2);
			// A leading byte of 9F marks a two-byte tag, so the length byte is read at offset+4
			// instead of offset+2; for example, "4F03AABBCC" at offset 0 gives tag 4F, length 03
			// and value "AABBCC".
			if(tag.equalsIgnoreCase("9F"))
			{
				tag = array.substring(offset + 0 , offset + 4);
				length = array.substring(offset + 4 , offset + 6);
				int l_int = getHexLength(length);
				// An index past the end of the string throws, and the catch makes the whole result
				// null.
				value = array.substring(offset + 6 , offset + 6 + l_int * 2);
			}else
			{
				length = array.substring(offset + 2 , offset + 4);
				int l_int = getHexLength(length);
				value = array.substring(offset + 4 , offset + 4 + l_int * 2);
			}

			mTLV.setTag(tag);
			mTLV.setLength(length);
			mTLV.setValue(value);

		}catch(Exception e)
		{
			mTLV = null;
			e.printStackTrace();
		}
		return mTLV;
	}

	public int getHexLength(String lengthofHex)
	{
		// The first byte is a signed Java byte, so a length of 80 hex or more comes out negative.
		int l_int = ConversionTools.stringToByteArr(lengthofHex)[0];
		return l_int;
	}
	
	//输入FFFFFF,返回03
	public String getStringLen(String data)
	{
		String lenstr = null;
		try
		{
			if(data == null) return null;
			if(data.equals("")) return "00";
			if(data.length() % 2 == 1) return null;
			byte[] tem = new byte[1];
			// The byte count is cast to one byte, so data of 256 bytes or more wraps around; for
			// example, 512 hex characters encode as 00.
			tem[0] = (byte) (data.length() / 2);
			
			lenstr = ConversionTools.ByteArrayToString(tem, 1);
			return lenstr;
		}catch(Exception e)
		{
			lenstr = null;
			e.printStackTrace();
		}
		return lenstr;
	}
	
	
	
}
