/*
 * Wraps a native SD smart-card library behind Java methods that list devices, connect by name to
 * get an int handle, and then use that handle to reset the card, send commands and read versions,
 * flash ID, PPS and device info. Each public method checks its arguments, calls the matching
 * private native method, then reads the per-instance errno field and throws SDSCException with
 * that code when it is nonzero. Most wrappers run inside one static lock, so calls through any
 * instance are serialized. A caller connects first and passes the returned handle to every device
 * call until SDSCDisconnectDev.
 */
package com.UnionPay.CUPSDUpi;

import java.util.Vector;

public class CUPSDUpi 
{
	public CUPSDUpi()
	{
		
	}
	
	static
	{
		// Runs once when the class is initialized, before any native method can be linked; if the
		// library is not on the library path, initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("CUPSDUpi");
	}
	//error code
	public static final int SDSC_PARAM_ERROR			= 		0x0f000001;
	public static final int SDSC_UNKNOWN_ERROR			=		0x0f000002;
	public static final int SDSC_NO_MEMORY_ERROR		= 		0x0f000003;
	public static final int SDSC_BUFFER_SMALL_ERROR		= 		0x0f000004;
	public static final int SDSC_DEV_OP_ERROR			=		0x0f000005;
	public static final int SDSC_DEV_NOT_READY_ERROR	=		0x0f000006;
	public static final int SDSC_DEV_HEADER_ERROR		=		0x0f000007;
	public static final int SDSC_DEV_RUN_TIME_ERROR		=		0x0f000008;
	public static final int SDSC_DATA_ERROR				=       0x0f000009;
	public static final int SDSC_DATA_LEN_ERROR			=		0x0f00000a;
	public static final int SDSC_NOT_SUPPORT_FUN_ERROR	=		0x0f00000b;
	public static final int SDSC_DEV_STATE_ERROR		=		0x0f00000c;
	public static final int SDSC_DEV_WRITE_PROTECT_ERROR=		0x0f00000d;
	/**
	 * SDSC_ERROR_BASE is the shared high part of the codes above; SDSC_DEV_COMMUNICATION_ERROR,
	 * 0x0FF00000, does not follow the 0x0f0000xx layout of the others.
	 */
	public static final int SDSC_ERROR_BASE				=		0x0f000000;
	public static final int SDSC_DEV_COMMUNICATION_ERROR=       0x0FF00000;
	public static final int SCIF_IO_ILLEAGAL_CMD		=		0x0f000010;
	public static final int SCIF_IO_TIMEOUT				=		0x0f000011;
	public static final int SCIF_IO_ERROR				=       0x0f000012;
	public static final int SCIF_IO_BUSY				=       0x0f000013;
	public static final int SCIF_ILLEAGAL_STATUS		=       0x0f000014;
	public static final int SDSC_COSRET_LEN_ERROR       =       0x0f000020;
	public static final int SCIF_SSC_ERROR				=		0x0f000015;
	
	//common defines
	public static final int SDSC_MAX_DEV_NUM			=		4;
	public static final int SDSC_MAX_DEV_NAME_LEN		=		128;
	/**
	 * Values for the intTimeOutMode argument of SDSCTransmitEx, which passes it to native code
	 * unchanged.
	 */
	public static final int SDSC_DEV_DEFAULT_TIME_OUT	=		0;
	public static final int SDSC_DEV_MAX_TIME_OUT		=		1;
	/**
	 * Buffer sizes a caller can use for the byte arrays given to the query methods; the wrappers
	 * pass each array's own length as its capacity.
	 */
	public static final int SDSC_FLASH_ID_LEN			=		16;
	public static final int SDSC_FIRMWARE_VER_LEN		=		8;
	public static final int SDSC_MAX_VERSION_LEN		=		16;
	public static final int SDSC_MAX_SDINFO_LEN			=		118;
	
	public static final int SDSC_DEVICE_PATH_NAME		=		1;
	
	/**
	 * Values for intConnectMode in SDSCConnectDev, passed to native code unchanged.
	 */
	public static final int SDSC_CONNECT_MODE_COMMON	=		0;
	public static final int SDSC_CONNECT_MODE_FORCED	=		1;

	public static final int SDSC_SC_POWER_SAVING_MODE	=       1;
	public static final int SDSC_SC_POWER_ON_MODE		=       2;
	
	/**
	 * SDSCGetSCIOType returns the native code as is, so callers can compare it against these.
	 */
	public static final int SDSC_SCIO_UNKNOWN			=		0;
	public static final int SDSC_SCIO_7816				=		1;
	public static final int SDSC_SCIO_SPI_V1			=		2;
	public static final int SDSC_SCIO_SPI_V2			=		3;
	public static final int SDSC_SCIO_SPI_V3			=		4;
		
	/**
	 * No Java code here assigns this field; the wrappers read it right after each native call and
	 * treat any nonzero value as failure.
	 */
	private int errno;
	
	/**
	 * Static, so the lock is shared by all instances, while errno is per instance and read inside
	 * the same critical section.
	 */
	private static Object lock = new Object();
	//public entry
	public final String SDSCGetDevs( )
	{
		// Returns the native string as is; SDSCListDevs is the variant that splits its result into
		// names.
		String strDevs = JNISDSCGetDevs();
		return strDevs;
	}
	
	public final void SDSCInitParams(int intParam, Vector<String> vParams)
	{
		synchronized(lock)
		{
			// Joins the entries with ';' and adds one more ';' at the end, so ["a","b"] becomes
			// "a;b;;" and an empty vector becomes ";"; a null vector throws NullPointerException.
			String strParams = new String();
			for(int i = 0; i < vParams.size(); i++)
			{
				strParams +=  vParams.get(i);
				strParams += ";";
			}
			strParams += ";";
			JNISDSCInitParams(intParam, strParams);
			if(errno != 0)
			{
				throw new SDSCException("SDSCInitParams error",errno);
			}		
		}
	}
	
	public final void  SDSCDestroyParams()
	{
		synchronized(lock)
		{
			JNISDSCDestroyParams();
			if(errno != 0)
			{
				throw new SDSCException("SDSCDestroyParams error",errno);
			}		
		}

	}

	public final Vector<String> SDSCListDevs()
	{
		synchronized(lock)
		{
			// An empty native string gives an empty vector, not an exception.
			Vector<String> vDevs = new Vector<String>();
			 String strDevs = JNISDSCListDevs();
			 if(errno != 0)
			 {
					throw new SDSCException("SDSCListDevs error",errno);
			 }
			 if(strDevs.length() == 0)
			 {
				 return vDevs;
			 }

			 // Splits on ';' and keeps each non-empty piece: "d1;d2;" yields d1, then d2, then
			 // stops on the empty rest; text after the last ';' is dropped, so "d1;d2" yields only
			 // d1, and ";;" yields nothing.
			 int index_start = 0;
			 int index_end = 0;
			 index_end = strDevs.indexOf(';');
			 String strTemp=strDevs;
			 while(index_end != -1)
			 {
				 strTemp = strDevs.substring(0, index_end);
				 if(strTemp.length() != 0)
				 {
					 vDevs.add(strTemp); 
				 }
				 index_start = index_end+1;
				 strTemp = strDevs.substring(index_start);
				 strDevs = strTemp;
				 index_end = strDevs.indexOf(';');	 
			 }
			 return vDevs; 			
		}	

	}
	public final int SDSCConnectDev(String strDev, int intConnectMode)
	{
		synchronized(lock)
		{
			int fd = -1;
			
			// An empty name is rejected before the native call; a null name throws
			// NullPointerException here.
			if(strDev.length() == 0)
			{
				throw new SDSCException("SDSCConnectDev error",SDSC_PARAM_ERROR);
			}
			
			// The returned handle is what every other device method takes as fd; they reject
			// negative values with SDSC_PARAM_ERROR.
			fd = JNISDSCConnectDev(strDev, intConnectMode);
			if(errno != 0)
			{
				throw new SDSCException("SDSCConnectDev error",errno);
			}
			
			return fd;
		}
		
	}
	
	public final void SDSCDisconnectDev(int fd)
	{
		synchronized(lock)
		{
			if(fd < 0 )
			{
				throw new SDSCException("SDSCDisconnectDev error",SDSC_PARAM_ERROR);
			}
			// The handle is not cleared on the Java side; the caller must not reuse it after a
			// successful disconnect.
			JNISDSCDisconnectDev(fd);
			if(errno != 0)
			{
				throw new SDSCException("SDSCDisconnectDev error",errno);
			}
		
		}	

	}
	
	public final int SDSCGetFirmwareVer(int fd, byte[] bFirmwareVer)
	{
		synchronized(lock)
		{
			int intResult;
			
			if(fd < 0)
			{
				throw new SDSCException("SDSCGetFirmwareVer error",SDSC_PARAM_ERROR);
			}
			
			// The array's length is the output capacity, and the native int result is returned
			// unchanged; a null array throws NullPointerException after the fd check.
			intResult = JNISDSCGetFirmwareVer(fd, bFirmwareVer, bFirmwareVer.length);
			if(errno != 0)
			{
				throw new SDSCException("SDSCGetFirmwareVer error",errno);
			}
			return intResult;			
		}
		
	}
	
	public final int SDSCGetFlashID(int fd, byte[] bFlashID)
	{
		synchronized(lock)
		{
			int intResult;
			
			if(fd < 0)
			{
				throw new SDSCException("SDSCGetFlashID error",SDSC_PARAM_ERROR);
			}
			
			intResult = JNISDSCGetFlashID(fd, bFlashID, bFlashID.length);
			if(errno != 0)
			{
				throw new SDSCException("SDSCGetFlashID error",errno);
			}
			return intResult;			
		}
	}
	
	public final int SDSCResetCard(int fd, byte[] bAtr)
	{
		synchronized(lock)
		{
			int intResult;
			
			if(fd < 0)
			{
				throw new SDSCException("SDSCResetCard error",SDSC_PARAM_ERROR);
			}
			
			// bAtr is filled by native code, and its length limits how much can be written.
			intResult = JNISDSCResetCard(fd, bAtr, bAtr.length);
			if(errno != 0)
			{
				throw new SDSCException("SDSCResetCard error",errno);
			}
			return intResult;			
		}
	}
	
	public final void SDSCResetController(int fd, int intMode)
	{
		synchronized(lock)
		{
			if(fd < 0)
			{
				throw new SDSCException("SDSCResetController error",SDSC_PARAM_ERROR);
			}
			
			JNISDSCResetController(fd, intMode);
			if(errno != 0)
			{
				throw new SDSCException("SDSCResetController error",errno);
			}		
		}

	}
	
	public final int SDSCTransmitEx(int fd, byte[] bCommand, int off, int intCommandLen, int intTimeOutMode, byte[] bOutData)
	{
		synchronized(lock)
		{	
			// Allocated before the fd check, so a negative intCommandLen throws
			// NegativeArraySizeException even for a bad handle.
			byte bTempCommand[] = new byte[intCommandLen];
			
			if(fd < 0)
			{
				throw new SDSCException("SDSCTransmitEx error",SDSC_PARAM_ERROR);
			}
			
			// Copies exactly intCommandLen bytes from offset off, so native code always gets an
			// array starting at index 0 whose length equals the command length; off +
			// intCommandLen beyond bCommand throws IndexOutOfBoundsException.
			System.arraycopy(bCommand, off, bTempCommand, 0, intCommandLen);
			// The whole length of bOutData is offered as the response capacity.
			int intResult = JNISDSCTransmitEx(fd, bTempCommand, intCommandLen, intTimeOutMode, bOutData, bOutData.length);
			if(errno != 0)
			{
				throw new SDSCException("SDSCTransmitEx error",errno);
			}		
			return intResult;

		}
	}
	
	public final String SDSCGetSDKVersion()
	{
		synchronized(lock)
		{
			String strVer;
			strVer = JNISDSCGetSDKVersion();
			if(errno != 0)
			{
				throw new SDSCException("SDSCGetSDKVersion error",errno);
			}		
			return strVer;
		}

	}
	
	public final int SDSCGetSCIOType(int fd)
	{
		synchronized(lock)
		{
			int intSCIOType;
			if(fd < 0)
			{
				throw new SDSCException("SDSCGetSCIOType error",SDSC_PARAM_ERROR);
			}
			intSCIOType = JNISDSCGetSCIOType(fd);
			
			if(errno != 0)
			{
				throw new SDSCException("SDSCGetSCIOType error",errno);
			}		
			return intSCIOType;
		}
	}
	
	public final void SDSCBeginTransaction(int fd)
	{
		if(fd < 0)
		{
			throw new SDSCException("SDSCBeginTransaction error",SDSC_PARAM_ERROR);
		}
		JNISDSCBeginTransaction(fd);
		
		if(errno != 0)
		{
			throw new SDSCException("SDSCBeginTransaction error",errno);
		}
	}
	
	public final void SDSCEndTransaction(int fd)
	{
		if(fd < 0)
		{
			throw new SDSCException("SDSCEndTransaction error",SDSC_PARAM_ERROR);
		}
		JNISDSCEndTransaction(fd);
		
		if(errno != 0)
		{
			throw new SDSCException("SDSCEndTransaction error",errno);
		}
	}

	public final int SDSCPPS(int fd, byte bRate, byte[] bPPS)
	{
		synchronized(lock)
		{
			int intResult;
			if(fd < 0)
			{
				throw new SDSCException("SDSCPPS error",SDSC_PARAM_ERROR);
			}
			// bRate is passed as one byte; bPPS is filled by native code, with its length as the
			// capacity.
			intResult = JNISDSCPPS(fd, bRate, bPPS, bPPS.length);
			if(errno != 0)
			{
				throw new SDSCException("SDSCPPS error",errno);
			}		
			return intResult;

		}
	}
	
	public final int SDSCGetSDInfo(int fd, byte[] bSDInfo)
	{
		synchronized(lock)
		{
			int intResult;
			
			if(fd < 0)
			{
				throw new SDSCException("SDSCGetSDInfo error",SDSC_PARAM_ERROR);
			}
			
			// SDSC_MAX_SDINFO_LEN (118) is the matching size constant for bSDInfo.
			intResult = JNISDSCGetSDInfo(fd, bSDInfo, bSDInfo.length);
			if(errno != 0)
			{
				throw new SDSCException("SDSCGetSDInfo error",errno);
			}
			return intResult;			
		}
	}
	
	//private native entry
	private native int    JNISDSCInitParams(int interParam, String strParams);
	/**
	 * The void wrappers ignore these int return values and report failure only through errno.
	 */
	private native int    JNISDSCDestroyParams();
	private native String JNISDSCListDevs();
	private native String JNISDSCGetDevs();
	private native int    JNISDSCConnectDev(String devName,int connectMode);
	private native int    JNISDSCDisconnectDev(int fd);
	private native String JNISDSCGetSDKVersion();
	private native int    JNISDSCGetFirmwareVer(int fd, byte[] firmwareVersion, int versionLen);
	private native int    JNISDSCGetFlashID(int fd, byte[] flashId, int intLen);
	private native int    JNISDSCResetCard(int fd, byte[] atr, int intLen);
	private native int    JNISDSCResetController(int fd, int resetMode);
	/**
	 * intCommand receives the copied command bytes from SDSCTransmitEx, with intCommandLen equal
	 * to its length.
	 */
	private native int    JNISDSCTransmitEx(int fd, byte[] intCommand, int intCommandLen, int intTimeOutMode, byte[] bOutData,int outDataLen);
	private native int	  JNISDSCGetSCIOType(int fd);
	private native int    JNISDSCBeginTransaction(int fd);
	private native int    JNISDSCEndTransaction(int fd);
	private native int    JNISDSCPPS(int fd, byte bRate, byte[] pps,int intppsLen);
	private native int    JNISDSCGetSDInfo(int fd, byte[] sdinfo, int intLen);
	
}
