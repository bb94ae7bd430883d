/*
 * Singleton that creates and checks licenses tied to a date and a MAC address. CreateLicense takes
 * a condition code from GetConditionCode, adds app and HSM counts, and encrypts the text with an
 * RSA private key. setLic decrypts a license with its public key and fills in its fields. Verfiy
 * then checks those fields against today's date, the MAC and the counts set through setAppcount
 * and setHsmcount.
 */
package com.prineno.tsm.fw.common.license;

import com.prineno.tsm.fw.common.util.Base64;
import com.prineno.tsm.fw.common.util.RSAUtils;
import com.prineno.tsm.fw.common.util.SystemUtil;
import com.prineno.tsm.fw.common.util.TimeUtil;
import com.prineno.tsm.fw.common.util.TransUtil;

public class LicenseMgr
{	
	protected static LicenseMgr instance = null;
	
	protected License lic = null;
	protected int appcount;
	protected int hsmcount;
	
	public int getAppcount() {
		return appcount;
	}

	public void setAppcount(int appcount) {
		this.appcount = appcount;
	}

	public int getHsmcount() {
		return hsmcount;
	}

	public void setHsmcount(int hsmcount) {
		this.hsmcount = hsmcount;
	}

	public static LicenseMgr getInstance()
	{
		if(instance == null)
		{
			instance = new LicenseMgr();
		}
		
		return instance;
	}
	
	/**
	 * The next getInstance then builds a new manager with no license and zero counts.
	 */
	public static void freeInstance()
	{
		if(instance != null)
		{
			instance = null;
		}
	}
	
	public String GetConditionCode()
	{
		String curdate = SystemUtil.getCurDate();
		String mac = SystemUtil.getMacAddress();
		// The code is the Base64 form of the date and the MAC joined by #!#.
		String data = curdate + "#!#" + mac;
		
		String Code = Base64.encode(data.getBytes()).toString();
		
		return Code;
	}

	public License getLic()
	{
		return lic;
	}
	
	public void setLic(License lic)
	{
		this.lic = lic;
		
		try
		{
			byte[] data = Base64.decode(this.lic.getLic());
			
			byte[] de = RSAUtils.decryptByPublicKey(data, this.lic.getPub());
			
			String s = new String(TransUtil.Bytes2HexString(de));
			
			// Example: a code for D#!#M with counts 3 and 2 gives D#!#M#!#3#!#2, read in order as
			// date, MAC, app count and HSM count. Text that does not split into exactly four
			// fields ends with lic null.
			String [] sParams = TransUtil.ascii2string(s).split("#!#");
			
			if(sParams.length != 4)
			{
				this.lic = null;
			}
			
			this.lic.setDate(sParams[0]);
			this.lic.setMac(sParams[1]);
			this.lic.setAppcount(Integer.parseInt(sParams[2]));
			this.lic.setHsmcount(Integer.parseInt(sParams[3]));
			
		}
		catch (Exception e){ 
			
			e.printStackTrace();
			// A decode, decrypt or number-parse failure leaves lic null, so Verfiy then returns
			// false.
			this.lic = null;
		} 
	}
	
	public String CreateLicense(String sConditionCode, int nAppCount, int nHsmCount, String sPrivateKey)
	{
		try
		{
			String sData = new String(Base64.decode(sConditionCode));
			sData += "#!#" + nAppCount + "#!#" + nHsmCount; 
			byte[] license = RSAUtils.encryptByPrivateKey(sData.getBytes(), sPrivateKey);
			return Base64.encode(license);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return "";
	}
	
	public boolean Verfiy()
	{
		// Checks run in the order date, MAC, app count, HSM count and stop at the first failure.
		// The result is true only when lic is set and all four pass, and an exception counts as a
		// failure.
		boolean flag = false;
		if(lic != null)
		{
			try
			{
				if(!VerfiyDate())
					return flag;
				if(!VerfiyMac())
					return flag;
				if(!VerfiyAppCount())
					return flag;
				if(!VerfiyHsmCount())
					return flag;
			}catch(Exception e)
			{
				e.printStackTrace();
				return flag;
			}
			
			return !flag;
		}
		
		return flag;
	}

	protected boolean VerfiyDate()
	{		
		return TimeUtil.DiffDate(lic.getDate(), SystemUtil.getCurDate())
				;
	}
	
	protected boolean VerfiyMac()
	{
		String sMac = SystemUtil.getMacAddress();
		
		if(sMac.equals(lic.getMac()))
			return true;
		else
			return false;
	}
	
	protected boolean VerfiyAppCount()
	{
		// The count in use may equal but not exceed the licensed count: a license for 5 allows 5
		// and rejects 6.
		if(appcount <= lic.getAppcount())
			return true;
		else
			return false;
	}
	
	protected boolean VerfiyHsmCount()
	{
		if(hsmcount <= lic.getHsmcount())
			return true;
		else
			return false;
	}
}
