/*
 * Reads a contactless PBOC card over IsoDep with raw APDUs: one routine returns the balance and
 * stores the card number, the other returns the transaction log. Both first select PPSE through
 * PbocCard, take the directory SFI from the stored PPSE reply, read that directory's first record
 * to find the application name and select it, so every later command depends on that selection.
 * After each command the reply is copied from AcquiringData.APDU_Response_Byte into a local
 * 256-byte array for parsing.
 */
package com.torsazo.icoverairload.util;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;
import android.util.Log;

import com.torsazo.load.AcquiringData;
import com.torsazo.load.BankCardInfo;
import com.torsazo.sdlib.PbocCard;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardMessage {

	/**
	 * Fields of the last log record parsed by pboc_app_get_log; they are static, so every call
	 * shares and overwrites them.
	 */
	private static String TransDate;
	private static String TransDesc;
	private static String TransactionAmount;
	private static IsoDep isodep;
	StringBuffer request = null;


	/**
	 * Runs PPSE select, directory record read, application select, balance read and a read of SFI
	 * 1 record 1, in that order, because each step relies on the card state left by the one
	 * before. Returns null if PPSE select fails, any command returns 0 bytes, or the balance
	 * reply lacks the requested tag.
	 */
	public static String getBalanceWithoutSD(Parcelable card) throws UnsupportedEncodingException{
		String newBalanceStringFinal = "";
		Tag tag = (Tag) card;
		isodep = IsoDep.get(tag);	
		if(PbocCard.SelectPPSE(isodep) == 0)
		{	
			 byte b_SFI_Num = 0;
	        // Byte 22 is taken as the directory SFI only when the stored PPSE reply has these
	        // fixed bytes at these offsets; otherwise the SFI stays 0.
	        if(AcquiringData.PBOC_PPSE_Response_ByteArray[0] == 0x6F
	                && AcquiringData.PBOC_PPSE_Response_ByteArray[2] == (byte)0x84
	                && AcquiringData.PBOC_PPSE_Response_ByteArray[3] == 0x0E
	                && AcquiringData.PBOC_PPSE_Response_ByteArray[18] == (byte)0xA5
	                && AcquiringData.PBOC_PPSE_Response_ByteArray[20] == (byte)0x88
	                && AcquiringData.PBOC_PPSE_Response_ByteArray[21] == 0x01)
			{
				b_SFI_Num = AcquiringData.PBOC_PPSE_Response_ByteArray[22];
			}
			
			byte[] data = new byte[256];
	        byte[] Balance = new byte[256];
	        short lc;
	        int sTSI;
	        byte b_SFI;
	         int ret;
	        
	        data[0] = 0x00;
	        data[1] = (byte) 0xB2;
	        data[2] = 0x01;
	        // The SFI goes in the upper five bits and the low bits are set to 4; the shift leaves
	        // the low three bits zero, so the XOR acts as an OR. For SFI 1: 1<<3 = 8, 8^4 = 12,
	        // the value later sent for SFI 1 record 1.
	        b_SFI =  (byte) ((b_SFI_Num << 3) ^ 0x04);
	        data[3] =  b_SFI;		
			data[4] = 0x00;
	        lc=5;
	        
			// directApduCmd returns the reply length, with 0 treated as failure; the bytes are
			// copied out of the shared response buffer so the parsing below works on a local copy.
			ret=PbocCard.directApduCmd(isodep,data,lc);

	        if(ret==0)
	        {
	        	return null;
	        }
	        else
	        {
	            System.arraycopy(AcquiringData.APDU_Response_Byte, 0, Balance, 0, ret);   
	        }
	        
			byte[] ADF_Name = new byte[20]; 
	        byte tmp_ADF_Name_len = 0;

	        if(Balance[2]== (byte) 0x61 && Balance[4] == (byte)0x4F)    //  Balance[2]=  tag(应用模板)    Balance[4]= tag（ADF Name）
	        {
	            //解析ADF Name
	            tmp_ADF_Name_len = Balance[5];
	            // The length byte is signed; a negative value or one above 20 would overrun
	            // ADF_Name or the copy, so the read stops.
	            if(tmp_ADF_Name_len < 0 || tmp_ADF_Name_len > ADF_Name.length)
	            {
	            	return null;
	            }
	            
	            for(int i = 0; i < tmp_ADF_Name_len; i++)
	            {
	                ADF_Name[i] = Balance[i+6];
	            }
	        }
			 // If the record did not have the expected tags at offsets 2 and 4, the name length
			 // stays 0 and the select carries only the five header bytes.
			 data[0] = 0x00;
		     data[1] = (byte) 0xA4;
		     data[2] = 0x04;
		     data[3] = 0x00;
		     data[4] =(byte) tmp_ADF_Name_len;
		     System.arraycopy(ADF_Name, 0, data, 5, (int)tmp_ADF_Name_len);
		     lc= (short) (tmp_ADF_Name_len+5);

				ret=PbocCard.directApduCmd(isodep,data,lc);

			if(ret==0)
	        {
	        	 return null;
	        }
		    else 
	        {
	            System.arraycopy(AcquiringData.APDU_Response_Byte, 0, Balance, 0, ret);
	        }
		     
//		   用ICCard =0（表示IC卡）得到当前账户的余额。
		     data[0] = -128;
	         data[1] = -54;
	         data[2] = -97;
	         data[3] = 121;
	         data[4] = 0;
	         lc=5;
	         ret=PbocCard.directApduCmd(isodep,data,lc);
	         if(ret==0)
		     {
	            return null;
		       }
	         else
		     {
	            System.arraycopy(AcquiringData.APDU_Response_Byte, 0, Balance, 0, ret);
		     }

	         byte[] newBalanceByte = new byte[6];
	         // The reply must start with the same two bytes sent as P1 and P2 (-97, 121); the six
	         // value bytes then begin at offset 3.
	         if((byte)Balance[0] == (byte) (-97) && (byte)Balance[1] == 121)
	         {
	            for(int i = 0; i < 6; i ++)
	            {
	                newBalanceByte[i] = Balance[i+3];
	            }
	         }
	         else
	         {
	            return null;
	         }
	         // The six bytes become twelve digits split as ten integer digits and two decimals,
	         // then leading zeros are dropped. Example: 000000012345 becomes 0000000123.45; the
	         // first non-zero digit is at index 7, giving 123.45.
	         String newBalanceString = Util.ByteArrayToString(newBalanceByte,newBalanceByte.length);
	         newBalanceString = newBalanceString.substring(0, 10) + "." + newBalanceString.substring(10, 12);

	         int i;
	         for(i = 0; i < 10; i++)
	         {
	            if(!newBalanceString.substring(i, i+1).equals("0"))
	            {
	            	newBalanceStringFinal = newBalanceString.substring(i, 13);
	                break;
	 
	            }
	         }
	         //it can't call the above action(in the four lines), when the balance is zero.
	         if(i == 10)
	         {
	        	 // When all ten integer digits are zero the loop finds nothing, so the result uses
	        	 // the decimals alone: 0000000000.05 gives 0.05.
	        	 newBalanceStringFinal = "0." + newBalanceString.substring(11,13);
	         }

	         
		     // 读取SFI 1 的第一条记录
		     data[0] = 0x00;
	         data[1] = (byte) 0xB2;
	         data[2] = 0x01;
	         data[3] = 12;
	         data[4] = (byte) 0x00;
	         
	         lc=5;
	         ret=PbocCard.directApduCmd(isodep,data,lc);
	         if(ret==0)
		     {
	            return null;
		       }
	         else
		     {
	            System.arraycopy(AcquiringData.APDU_Response_Byte, 0, Balance, 0, ret);
		     }

	       //*****************得 TAG 为 87 的数据（第二磁道的数据），并且得到银行卡号                 
	         int i_Tag87_len;
	         // 0x81 in the second byte is the long BER length form, so the length sits one byte
	         // later and the tag 0x57 search starts at offset 3 instead of 2.
	         if((byte)Balance[1] == (byte) 0x81)
	         {
	            i_Tag87_len = ((short)Balance[2] & 0xff);
	            sTSI = BankCardInfo.SearchDataByTagsFromRAM(Balance, (short)3,(short)i_Tag87_len, (short)0x57);
	         }
	         else
	         {
	            i_Tag87_len = ((short)Balance[1] & 0xff);
	            
	            sTSI = BankCardInfo.SearchDataByTagsFromRAM(Balance, (short)2,(short)i_Tag87_len, (short)0x57);
	         }
	         // Rejects a missing tag, or a value length that is negative or would run past the
	         // 256-byte buffer.
	         if(sTSI < 0 || sTSI + 2 > Balance.length || Balance[sTSI+1] < 0
	                 || sTSI + 2 + Balance[sTSI+1] > Balance.length)
	         {
	            return null;
	         }
	         byte[] Track2 = new byte[(short)Balance[sTSI+1]];
	            
	            System.arraycopy(Balance, sTSI+2, Track2, 0, Track2.length);
	         
	            // The card number is the digit string before the first D separator, minus one F
	            // pad digit just before it; if no D appears, BANKCARD_NUMBER_STRING keeps its
	            // earlier value.
	            String TrackData2 = Util.ByteArrayToString(Track2, (short)Track2.length);

	            for(i_Tag87_len = 0; i_Tag87_len < TrackData2.length(); i_Tag87_len++)
	            {
	            	if(TrackData2.substring(i_Tag87_len, i_Tag87_len+1).equalsIgnoreCase("D"))
	            	{
	                    if(TrackData2.substring(i_Tag87_len-1, i_Tag87_len).equalsIgnoreCase("F"))
	                    {
	                        AcquiringData.BANKCARD_NUMBER_STRING = TrackData2.substring(0, i_Tag87_len - 1);
	                    }
	                    else
	                    {
	                        AcquiringData.BANKCARD_NUMBER_STRING = TrackData2.substring(0, i_Tag87_len);
	                    }
	                
	                break;
	            	}
	            }

	         Log.d("WalletTansaction", "getBalanceWithoutSD() : newBalanceStringFinal="+newBalanceStringFinal);
			return newBalanceStringFinal;
		}
		else
		{
			return null;
		}	
	}
	
/**
 * Reads up to ten log records after the same selection steps as getBalanceWithoutSD, giving one
 * map per record with keys TransDate, TransDesc and TransactionAmount. Any failure before the
 * loop, including a failed PPSE select, returns null because the list is created only after the
 * application select.
 */
public static ArrayList<Map<String, String>> pboc_app_get_log(Parcelable card) throws UnsupportedEncodingException{
	byte[] data = new byte[256];
    byte[] Balance = new byte[256];
    short lc;
    byte b_SFI;
     int ret;                     
	int logNum = 0;

	Tag tag = (Tag) card;
	isodep = IsoDep.get(tag);

	ArrayList<Map<String, String>> mArrayList=null;
	String TransactionAmount_01 = null;
	if(PbocCard.SelectPPSE(isodep) == 0)
	{	
		 byte b_SFI_Num = 0;
        if(AcquiringData.PBOC_PPSE_Response_ByteArray[0] == 0x6F
                && AcquiringData.PBOC_PPSE_Response_ByteArray[2] == (byte)0x84
                && AcquiringData.PBOC_PPSE_Response_ByteArray[3] == 0x0E
                && AcquiringData.PBOC_PPSE_Response_ByteArray[18] == (byte)0xA5
                && AcquiringData.PBOC_PPSE_Response_ByteArray[20] == (byte)0x88
                && AcquiringData.PBOC_PPSE_Response_ByteArray[21] == 0x01)
		{
			b_SFI_Num = AcquiringData.PBOC_PPSE_Response_ByteArray[22];
		}
		
        data[0] = 0x00;
        data[1] = (byte) 0xB2;
        data[2] = 0x01;
        b_SFI =  (byte) ((b_SFI_Num << 3) ^ 0x04);
        data[3] =  b_SFI;		
		data[4] = 0x00;
        lc=5;

		ret=PbocCard.directApduCmd(isodep,data,lc);

        if(ret==0)
        {
        	return mArrayList;
        }
        else
        {
            System.arraycopy(AcquiringData.APDU_Response_Byte, 0, Balance, 0, ret);   
        }
        byte[] ADF_Name = new byte[20]; 
        byte tmp_ADF_Name_len = 0;

        if(Balance[2]== (byte) 0x61 && Balance[4] == (byte)0x4F)    //  Balance[2]=  tag(应用模板)    Balance[4]= tag（ADF Name）
        {
            //解析ADF Name
            tmp_ADF_Name_len = Balance[5];
            if(tmp_ADF_Name_len < 0 || tmp_ADF_Name_len > ADF_Name.length)
            {
            	return mArrayList;
            }
            
            for(int i = 0; i < tmp_ADF_Name_len; i++)
            {
                ADF_Name[i] = Balance[i+6];
            }
        }
		 data[0] = 0x00;
	     data[1] = (byte) 0xA4;
	     data[2] = 0x04;
	     data[3] = 0x00;
	     data[4] =(byte) tmp_ADF_Name_len;
	     System.arraycopy(ADF_Name, 0, data, 5, (int)tmp_ADF_Name_len);
	     lc= (short) (tmp_ADF_Name_len+5);

		ret=PbocCard.directApduCmd(isodep,data,lc);
		if(ret==0)
        {
			return mArrayList;
        }
	    else 
        {
            System.arraycopy(AcquiringData.APDU_Response_Byte, 0, Balance, 0, ret);
        }
	     
        mArrayList = new ArrayList<Map<String,String>>();
        // 交易日志条目为10条
        for(byte i = 1; i <= 10; i++)
        {
        	data[0] = 0x00;
        	data[1] = (byte) 0xB2;
    	     
        	data[2] =  (byte) i;
        	// 0x5c follows the same SFI layout: 11<<3 = 88, plus 4 gives 92, so SFI 11 is read
        	// while P1 steps through records 1 to 10.
        	data[3] =  (byte)0x5c;
        	data[4] = 0x00;
    		lc=5;
    		ret=PbocCard.directApduCmd(isodep,data,lc);

        if(ret==0)
        {
        	// A failure on the first record gives null; after at least one record the list
        	// collected so far is returned, so shorter logs yield partial lists.
        	if(logNum==0)
        	return null;
        	else 
        	{
        		return mArrayList;
        	}
        }
        else if(ret == 0x01)
        {
        	// A one-byte reply ends the scan, clears the shared fields and returns the records
        	// read so far.
        	TransDate="";
			TransDesc="";
			TransactionAmount="";
		
			return mArrayList;
        }
	    else 
        {
            System.arraycopy(AcquiringData.APDU_Response_Byte, 0, Balance, 0, ret);
        	TransDate="";
			TransDesc="";
			TransactionAmount="";
			
			TransDate = Util.ByteArrayToString(AcquiringData.APDU_Response_Byte,6);
			
			// The first six bytes give twelve digits read as two-digit year, month, day, hour,
			// minute and second, reshaped as 20YY.MM.DD hh:mm:ss.
			TransDate = "20"+TransDate.substring(0, 2)+"."+TransDate.substring(2, 4)+"."+TransDate.substring(4, 6)+" "+TransDate.substring(6, 8)+":"+TransDate.substring(8, 10)+":"+TransDate.substring(10, 12);

			int x;
			byte[] temp_data_1 = new byte[6];
			System.arraycopy(AcquiringData.APDU_Response_Byte, 6, temp_data_1, 0, 6);
			// Bytes 6 to 11 hold the amount, formatted like the balance; the static field keeps
			// the zero-padded form, while the map receives the trimmed TransactionAmount_01.
			TransactionAmount = Util.ByteArrayToString(temp_data_1,6);
			TransactionAmount = TransactionAmount.substring(0, 10) + "." + TransactionAmount.substring(10, 12);
		
			for(x = 0; x < 10; x++)
			{
			   if(!TransactionAmount.substring(x, x+1).equals("0"))
			   {
				   TransactionAmount_01 = TransactionAmount.substring(x, 13);
			       break;
			   }
			}
			//it can't call the above action(in the four lines), when the balance is zero.
			if(x == 10)
			{
				TransactionAmount_01 = "0." + TransactionAmount.substring(11,13);
			}
			
		
			byte[] temp_data = new byte[1];
			// The byte five from the end of the reply picks the label: a high nibble of 6 gives
			// the top-up text, anything else the spending text.
			System.arraycopy(AcquiringData.APDU_Response_Byte, ret-5, temp_data, 0,1);
			if((temp_data[0] & 0xf0) == 0x60)
			{
				TransDesc = "充值";
			}
			else
			{
				TransDesc = "消费";
			}
			
	        logNum++;
	        
	        
	        Map<String,String> mMap = new HashMap<String,String>();
			mMap.put("TransDate", TransDate);
			mMap.put("TransDesc", TransDesc);
			mMap.put("TransactionAmount", TransactionAmount_01);
			mArrayList.add(mMap);
        }

        }

        return mArrayList;
	}
	else
	{
		return mArrayList;
	}
	
}

}
