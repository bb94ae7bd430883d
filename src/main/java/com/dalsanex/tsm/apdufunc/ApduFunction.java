/*
 * Talks to a card applet through SmartCardMgr using hex-string APDUs to read an identifier, list
 * payment applications with their active flag, and switch which one is active. getPamid is static
 * and selects its own applet first. setDeafultPayCard calls getDeafultPayCardAppList to learn
 * which entries are active, then sends deactivation and activation commands. Responses are split
 * and checked with ApduFunctionUtil, and each method catches every exception so failures surface
 * as null or a numeric code.
 */
package com.dalsanex.tsm.apdufunc;

import com.dalsanex.tsm.object.DefaultPayCardApp;
import com.dalsanex.tsm.smartcard.SmartCardMgr;

import java.util.ArrayList;
import java.util.List;

public class ApduFunction {
	

	/**
	 * 获取PAMID
	 */
	public static String getPamid(SmartCardMgr mSmartCardMgr)
	{
		String pamid = null;
		try
		{
			String Aid = "D1560001010001600000000100000000";
			// If the select returns null, no further command is sent and the caller gets null.
			if(mSmartCardMgr.select(Aid) == null) return null;
			String cla = "80";
			String ins = "CA";
		    String p1 = "00";
		    String p2 = "44";
		    
		    StringBuffer buffer = new StringBuffer();
		    buffer.append(cla);
		    buffer.append(ins);
		    buffer.append(p1);
		    buffer.append(p2);
		    buffer.append("00");
		    
		    String resp = mSmartCardMgr.sendAPDU(buffer.toString());
		    // A usable reply needs at least 14 hex characters, so at least 3 bytes remain after
		    // the leading 3 bytes and the 2-byte status word are removed.
		    if(resp == null  || resp.length() < 14) return null;
		    // Drops the first 6 hex characters and the trailing 4-character status word; for
		    // example, a 20-character reply yields characters 6 to 15, which are 5 bytes.
		    pamid = resp.substring(6, resp.length() - 4);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return pamid;
	}
	
	
	//获取默认圈存应用列表
	public List<DefaultPayCardApp> getDeafultPayCardAppList(SmartCardMgr mSmartCardMgr)
	{
		List<DefaultPayCardApp> mDefaultPayCardAppList = null;
		try
		{
			mDefaultPayCardAppList = new ArrayList<DefaultPayCardApp>();
			ApduFunctionUtil mApduFunctionUtil = new ApduFunctionUtil();
			String Aid = "A000000151435253";
			String Resp ;
			// This is an ISO 7816 SELECT by name, and any reply whose status word is not 9000
			// yields null.
			Resp = mSmartCardMgr.sendAPDU("00A4040009" + Aid + "00");
			if(!mApduFunctionUtil.equal9000resp(Resp))
			{
				mDefaultPayCardAppList = null;
				return mDefaultPayCardAppList;
			}
			String ins = "F2";
			String p1 = "40";
			String p2 = "00";
			String data = "024F00";


			// The reply to this command must end in 9000, and its data part is parsed below as a
			// sequence of TLVs tagged 61.
			Resp = mSmartCardMgr.sendAPDU("80" + ins + p1 + p2 + data);

			if(!mApduFunctionUtil.equal9000resp(Resp))
			{
				mDefaultPayCardAppList = null;
				return mDefaultPayCardAppList;
			}

			ApduResp mApduResp = mApduFunctionUtil.getValueAndSw(Resp);
			if(mApduResp == null)
			{
				mDefaultPayCardAppList = null;
				return mDefaultPayCardAppList;
			}
			String array = mApduResp.getValue();//array是多个61
			int cursor_app = 0;
			// The outer loop has no exit condition and ends only through a return; any element not
			// tagged 61 makes the whole result null rather than being skipped.
			for(int i = 0;;i++)
			{
				// Offsets count hex characters, not bytes; a null TLV here raises an exception,
				// and the catch block turns it into a null list.
				TLV currentTLV = mApduFunctionUtil.getTLV(array, cursor_app);
				String tag = currentTLV.getTag();
				String appValue = currentTLV.getValue();
				if(!tag.equals("61"))
				{
					mDefaultPayCardAppList = null;
					return mDefaultPayCardAppList;
				}//tag必须是61


				if(appValue == null)
				{
					mDefaultPayCardAppList = null;
					return mDefaultPayCardAppList;
				}

				int cursor_inner = 0;
				DefaultPayCardApp mDefaultPayCardApp = new DefaultPayCardApp();
				boolean bAvailable = false;
				// Walks the inner TLVs of one 61 entry; unknown tags are skipped, and an
				// unreadable element makes the whole result null.
				for(int j = 0;;j++)
				{
					TLV tlv_innner = mApduFunctionUtil.getTLV(appValue, cursor_inner);
					if(tlv_innner == null)
					{
						mDefaultPayCardAppList = null;
						return mDefaultPayCardAppList;
					}

					tag = tlv_innner.getTag();
					String value = tlv_innner.getValue();
					if(tag.equalsIgnoreCase("9F70"))
					{
						// Only the second byte of the 9F70 value is read: 00 marks the entry
						// inactive, 01 marks it active, and any other value leaves the default
						// flag untouched.
						if(value.substring(2, 4).equals("00"))
						{
							mDefaultPayCardApp.setbActive(false);
						}else if(value.substring(2, 4).equals("01"))
						{
							mDefaultPayCardApp.setbActive(true);
						}
					}else if(tag.equalsIgnoreCase("4F"))
					{
						mDefaultPayCardApp.setAid(value);
					}else if(tag.equalsIgnoreCase("A4"))
					{
						// An entry reaches the list only if it carries an A4 element; entries
						// without one are parsed and then dropped.
						bAvailable = true;
					}

					cursor_inner += tlv_innner.getTotalLength();
					if(cursor_inner < appValue.length())
					{
						continue;
					}else
					{
						// The inner data is used up, so the entry is kept or discarded, and the
						// outer cursor moves past the whole 61 element.
						if(bAvailable)
						{
							mDefaultPayCardAppList.add(mDefaultPayCardApp);
						}

						//一个61结束
						cursor_app += currentTLV.getTotalLength();
						if(cursor_app < array.length())
						{
							// Leaves only the inner loop, so the outer loop reads the next 61
							// element at the new cursor.
							break;
						}else
						{
							return mDefaultPayCardAppList;
						}
					}
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			mDefaultPayCardAppList = null;
		}
		
		return mDefaultPayCardAppList;
	}
	
	//设置默认圈存应用
	
	/**
	 * 
	 * @param mSmartCardMgr
	 * @param newPayCardAid 要设置为默认的的Aid
	 * @return 0:设置成功,1:获取默认应用失败,2:设置默认应用失败,3:异常
	 */
	public int setDeafultPayCard(SmartCardMgr mSmartCardMgr,String newPayCardAid)
	{
		// Stays 0 unless an exception sets it to 3; the failure codes 1 and 2 are returned
		// directly.
		int ret = 0;
		try
		{
			ApduFunctionUtil mApduFunctionUtil = new ApduFunctionUtil();
			String cla = "80";
			String ins = "F0";
			String p1 = "01";
			String p2 = "";
			String data = "";
			String resp = "";
			
			//先处理列表中已激活且aid不同的应用，再设置新的aid
			List<DefaultPayCardApp> mDefaultPayCardAppList = new ArrayList<DefaultPayCardApp>();
			// Without a readable list nothing is changed on the card and the method returns 1.
			mDefaultPayCardAppList = getDeafultPayCardAppList(mSmartCardMgr);
			if(mDefaultPayCardAppList == null)
			{
				return 1;
			}

			for(int i = 0;i < mDefaultPayCardAppList.size();i++)
			{
				boolean bDefault = mDefaultPayCardAppList.get(i).isbActive();

				if(bDefault)
				{
					// Each active entry whose AID differs from the new one, compared without case,
					// gets a command with P2 00. An entry that already has the new AID is left
					// alone.
					if(!mDefaultPayCardAppList.get(i).getAid().equalsIgnoreCase(newPayCardAid))
					{
						p1 = "01";
						StringBuffer HexString = new StringBuffer();
						String tag = "4F";
						StringBuffer Value = new StringBuffer();
						Value.append(mDefaultPayCardAppList.get(i).getAid());
						HexString.append(tag);
						// Builds the data field as tag 4F, one length byte and the AID; for an
						// 8-byte AID (16 hex characters) the data is 20 hex characters, so Lc
						// becomes 0A.
						HexString.append(mApduFunctionUtil.getStringLen(Value.toString()));
						HexString.append(Value.toString());

						data = HexString.toString();
						p2 = "00";

						StringBuffer buffer = new StringBuffer();
						buffer.append(cla);
						buffer.append(ins);
						buffer.append(p1);
						buffer.append(p2);
						buffer.append(mApduFunctionUtil.getStringLen(data));
						buffer.append(data);

						resp = mSmartCardMgr.sendAPDU(buffer.toString());

						if(!mApduFunctionUtil.equal9000resp(resp))
						{
							// A failed deactivation stops the loop, so any entries deactivated
							// before it stay deactivated and the new AID is not set.
							return 2;
						}
					}
				}
			}
			
			//For循环结束。设置要新设置的aid为默认应用
			p1 = "01";
			StringBuffer HexString = new StringBuffer();
			String tag = "4F";
			StringBuffer Value = new StringBuffer();
			Value.append(newPayCardAid);
			HexString.append(tag);
			HexString.append(mApduFunctionUtil.getStringLen(Value.toString()));
			HexString.append(Value.toString());

			data = HexString.toString();
			// Same command as the loop, but P2 01 is used for the AID being made the default; with
			// an empty list only this command is sent.
			p2 = "01";

			StringBuffer buffer = new StringBuffer();
			buffer.append(cla);
			buffer.append(ins);
			buffer.append(p1);
			buffer.append(p2);
			buffer.append(mApduFunctionUtil.getStringLen(data));
			buffer.append(data);

			resp = mSmartCardMgr.sendAPDU(buffer.toString());
			
			if(!mApduFunctionUtil.equal9000resp(resp))
			{
				return 2;
			}
			
		}catch(Exception e)
		{
			ret = 3;
			e.printStackTrace();
		}
		
		return ret;
	}
}
