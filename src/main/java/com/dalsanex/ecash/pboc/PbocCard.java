/*
 * Drives a PBOC card over an Android IsoDep link through static helpers. Each helper wraps the
 * link in a new Tag and either sends one command or parses stored bytes. Results pass between
 * steps through static fields of AcquiringData: SelectPPSE and GPO keep the raw responses, the two
 * Search parsers cut the AID and the AFL out of them, and qPBOC_ReadRecords_fromGPORes reads the
 * records the AFL lists. That order is required, since each parser reads what the earlier call
 * stored. Most helpers return 0 on a success status and 1 otherwise.
 */
package com.dalsanex.ecash.pboc;

import android.nfc.tech.IsoDep;

public class PbocCard
{

	// /////////////////
	// //原型轮询卡片操作

	public static int ConncetPbocCard(IsoDep desIDep)
	{
		Tag PbocTag = new Tag(desIDep);
		PbocTag.connect();
		return 0;
	}

	public static int ClosePbocCard(IsoDep desIDep)
	{
		Tag PbocTag = new Tag(desIDep);
		PbocTag.close();
		return 0;
	}

	/**
	 * Sends the first sendByte_len bytes and returns the response length when the card answers 90
	 * 00 or SW1 61, after copying the whole response, status included, into
	 * AcquiringData.APDU_Response_Byte. It returns 1 for 6A 83, and 0 for anything else, including
	 * a reply too short for a status word or too long for that buffer. A 10-byte reply ending 90
	 * 00 returns 10.
	 */
	public static int directApduCmd(IsoDep desIDep, byte[] sendByte, int sendByte_len)
	{
		Tag PbocTag = new Tag(desIDep);

		// Copied so the retry below can patch byte 4 without touching the caller's array.
		byte[] APDU_Send = new byte[sendByte_len];

		System.arraycopy(sendByte, 0, APDU_Send, 0, sendByte_len);
		byte[] statusBytes = PbocTag.apduCmd(APDU_Send);
		if (statusBytes.length < 2)
		{
			return 0;
		}

		if (statusBytes[statusBytes.length - 2] == (byte) 0x90 && statusBytes[statusBytes.length - 1] == (byte) 0x00
				|| statusBytes[statusBytes.length - 2] == (byte) 0x61)// 返回9000
		{
			if (statusBytes.length > AcquiringData.APDU_Response_Byte.length)
			{
				return 0;
			}
			System.arraycopy(statusBytes, 0, AcquiringData.APDU_Response_Byte, 0, statusBytes.length);

			return statusBytes.length;
		} else if (statusBytes[statusBytes.length - 2] == (byte) 0x6C && APDU_Send.length > 4)
		{
			APDU_Send[4] = statusBytes[statusBytes.length - 1]; // 如果返回6c xx 修改lc后再发

			// The retry happens once; a second 6C reply falls to the final else and returns 0.
			statusBytes = PbocTag.apduCmd(APDU_Send);
			if (statusBytes.length < 2)
			{
				return 0;
			}
			if (statusBytes[statusBytes.length - 2] == (byte) 0x90 && statusBytes[statusBytes.length - 1] == (byte) 0x00
					|| statusBytes[statusBytes.length - 2] == (byte) 0x61)// 返回9000
			{
				if (statusBytes.length > AcquiringData.APDU_Response_Byte.length)
				{
					return 0;
				}
				System.arraycopy(statusBytes, 0, AcquiringData.APDU_Response_Byte, 0, statusBytes.length);

				return statusBytes.length;
			} else if ((statusBytes[statusBytes.length - 2] == (byte) 0x6a) && (statusBytes[statusBytes.length - 1] == (byte) 0x83))
			{
				return 1;
			} else
			{
				return 0;
			}

		} else if ((statusBytes[statusBytes.length - 2] == (byte) 0x6a) && (statusBytes[statusBytes.length - 1] == (byte) 0x83))
		{
			return 1;
		}

		return 0;
	}

	// 示例：Selece PSE
	public static int SelectPSE(IsoDep desIDep)
	{
		Tag PbocTag = new Tag(desIDep);
		Iso7816.Response SRV;
		SRV = PbocTag.selectByAID(name_PSF);
		if (!SRV.isOkey())
		{
			return 1;
		}
		return 0;
	}

	// 示例：Selece PPSE
	public static int SelectPPSE(IsoDep desIDep)
	{
		Tag PbocTag = new Tag(desIDep);
		Iso7816.Response SRV;
		SRV = PbocTag.selectByAID(new byte[]
		{});
		if (!SRV.isOkey())
		{
			return 1;
		}
		AcquiringData.PBOC_PPSE_Response_ByteArray = SRV.getBytes();
		return 0;
	}

	// 示例：Selece PBOC
	public static int SelectPBOC(IsoDep desIDep)
	{
		Tag PbocTag = new Tag(desIDep);
		Iso7816.Response SRV;
		SRV = PbocTag.selectByAID(new byte[]
		{});
		if (!SRV.isOkey())
		{
			return 1;
		}
		return 0;
	}

	// 示例：Selece qPBOC
	public static int SelectqPBOC(IsoDep desIDep, byte[] AID)
	{
		Tag PbocTag = new Tag(desIDep);
		Iso7816.Response SRV;
		SRV = PbocTag.selectByAID(AID);
		if (!SRV.isOkey())
		{
			return 1;
		}
		return 0;
	}

	public static int GetRand(IsoDep desIDep)
	{
		Tag PbocTag = new Tag(desIDep);
		Iso7816.Response SRV;

		SRV = PbocTag.getRand();
		if (!SRV.isOkey())
			return 1;

		return 0;
	}

	public static int GPO(IsoDep desIDep, byte Lc, byte[] Data)
	{
		Tag PbocTag = new Tag(desIDep);
		Iso7816.Response SRV;
		SRV = PbocTag.gpo(Lc, Data);
		if (!SRV.isOkey())
		{
			return 1;
		}
		AcquiringData.PBOC_GPO_Response_ByteArray = SRV.getBytes();
		return 0;
	}

	// 示例：ReadRecord

	public static int ReadRecord(IsoDep desIDep, byte RecordNo, byte SFI)
	{
		Tag PbocTag = new Tag(desIDep);
		Iso7816.Response SRV;

		// P2 carries the SFI in its upper five bits with low bits 100, which in ISO 7816 READ
		// RECORD selects the record numbered in P1; SFI 1 gives P2 0x0C. Only the status is
		// checked, and the record data is not kept.
		SRV = PbocTag.readRecord(RecordNo, (byte) ((SFI << 3) | 0x04));

		if (!SRV.isOkey())
			return 1;

		return 0;
	}

	// 示例：GetBalance

	public static int GetBalance(IsoDep desIDep)
	{
		Tag PbocTag = new Tag(desIDep);

		Iso7816.Response SRV = PbocTag.getBalance();
		if (!SRV.isOkey())
		{
			return 1;
		}

		byte[] tmp = SRV.getBytes();

		// The first six characters of the converted response are dropped before the rest is stored
		// as the balance.
		AcquiringData.PBOC_Balance = Util.ByteArrayToString(tmp, (short) tmp.length).substring(6);

		return 0;
	}

	/**
	 * Walks a fixed nesting of tags in the stored PPSE response. It expects 6F, whose single
	 * length byte must equal the remaining length, then 84, whose value is skipped. A5, BF 0C and
	 * 61 follow, with their lengths stepped over unchecked, and finally 4F, whose value and length
	 * are stored as the AID. Only the first 4F entry is taken; any other layout returns "".
	 */
	public static String Search_PPSE_Res_AID()
	{
		int index = 0;

		if (AcquiringData.PBOC_PPSE_Response_ByteArray == null || AcquiringData.PBOC_PPSE_Response_ByteArray.length < 2)
		{
			return "";
		}

		if (!(AcquiringData.PBOC_PPSE_Response_ByteArray[0] == 0x6F && AcquiringData.PBOC_PPSE_Response_ByteArray[1] == AcquiringData.PBOC_PPSE_Response_ByteArray.length - 2))
		{
			return "";
		}

		index = 2;
		if (!hasBytes(AcquiringData.PBOC_PPSE_Response_ByteArray, index, 2) || AcquiringData.PBOC_PPSE_Response_ByteArray[index] != (byte) 0x84)
		{
			return "";
		}

		index += 2 + AcquiringData.PBOC_PPSE_Response_ByteArray[index + 1];// 取长度

		if (!hasBytes(AcquiringData.PBOC_PPSE_Response_ByteArray, index, 1) || AcquiringData.PBOC_PPSE_Response_ByteArray[index] != (byte) 0xA5)
		{
			return "";
		}
		index += 2;
		if (!hasBytes(AcquiringData.PBOC_PPSE_Response_ByteArray, index, 2) || AcquiringData.PBOC_PPSE_Response_ByteArray[index] != (byte) 0xBF || AcquiringData.PBOC_PPSE_Response_ByteArray[index + 1] != (byte) 0x0C)
		{
			return "";
		}
		index += 3;
		if (!hasBytes(AcquiringData.PBOC_PPSE_Response_ByteArray, index, 1) || AcquiringData.PBOC_PPSE_Response_ByteArray[index] != (byte) 0x61)
		{
			return "";
		}
		index += 2;
		if (!hasBytes(AcquiringData.PBOC_PPSE_Response_ByteArray, index, 2) || AcquiringData.PBOC_PPSE_Response_ByteArray[index] != (byte) 0x4F)
		{
			return "";
		}

		// Length bytes of 0x80 and above read as negative in Java, and hasBytes rejects a negative
		// count, so such lengths return "" instead of reaching the copy.
		if (!hasBytes(AcquiringData.PBOC_PPSE_Response_ByteArray, index + 2, AcquiringData.PBOC_PPSE_Response_ByteArray[index + 1])
				|| !hasBytes(AcquiringData.PBOC_PPSE_Response_ByteArray_AID, 0, AcquiringData.PBOC_PPSE_Response_ByteArray[index + 1]))
		{
			return "";
		}

		System.arraycopy(AcquiringData.PBOC_PPSE_Response_ByteArray, index + 2, AcquiringData.PBOC_PPSE_Response_ByteArray_AID, 0, AcquiringData.PBOC_PPSE_Response_ByteArray[index + 1]);
		AcquiringData.PBOC_PPSE_Response_ByteArray_AID_len = AcquiringData.PBOC_PPSE_Response_ByteArray[index + 1];

		return "0x00";
	}

	/**
	 * Expects template 77 with a one-byte length, or 81 plus one length byte. Then comes tag 82,
	 * whose value is skipped, and tag 94, whose value and length are stored as the AFL. Any other
	 * layout, or a length that does not fit, returns "".
	 */
	public static String Search_GPO_Res_AFL()
	{
		int index = 0;

		if (AcquiringData.PBOC_GPO_Response_ByteArray == null || AcquiringData.PBOC_GPO_Response_ByteArray.length < 2)
		{
			return "";
		}

		if (AcquiringData.PBOC_GPO_Response_ByteArray[0] != 0x77)
		{
			return "";
		}

		index = 0x02;

		// 长度字节为0x81时，长度占两个字节
		if (AcquiringData.PBOC_GPO_Response_ByteArray[1] == (byte) 0x81)
		{
			index += 1;
		}

		if (!hasBytes(AcquiringData.PBOC_GPO_Response_ByteArray, index, 2) || AcquiringData.PBOC_GPO_Response_ByteArray[index] != (byte) 0x82)
		{
			return "";
		}
		index = index + 2 + AcquiringData.PBOC_GPO_Response_ByteArray[index + 1];
		if (!hasBytes(AcquiringData.PBOC_GPO_Response_ByteArray, index, 2) || AcquiringData.PBOC_GPO_Response_ByteArray[index] != (byte) 0x94)
		{
			return "";
		}

		if (!hasBytes(AcquiringData.PBOC_GPO_Response_ByteArray, index + 2, AcquiringData.PBOC_GPO_Response_ByteArray[index + 1])
				|| !hasBytes(AcquiringData.PBOC_GPO_Response_ByteArray_AFL, 0, AcquiringData.PBOC_GPO_Response_ByteArray[index + 1]))
		{
			return "";
		}

		AcquiringData.PBOC_GPO_Response_ByteArray_AFL_len = AcquiringData.PBOC_GPO_Response_ByteArray[index + 1];
		System.arraycopy(AcquiringData.PBOC_GPO_Response_ByteArray, index + 2, AcquiringData.PBOC_GPO_Response_ByteArray_AFL, 0, AcquiringData.PBOC_GPO_Response_ByteArray[index + 1]);

		return "0x00";
	}

	public static int qPBOC_Parse_Deal_PPSE_Res()
	{
		String AIDlist;

		AIDlist = Search_PPSE_Res_AID();
		if (!"0x00".equals(AIDlist))
		{
			return 1;
		}

		return 0;

	}

	public static int qPBOC_Parse_Deal_GPO_Res()
	{
		String AIDlist;

		AIDlist = Search_GPO_Res_AFL();
		if (!"0x00".equals(AIDlist))
		{
			return 1;
		}

		return 0;

	}

	public static int qPBOC_ReadRecords_fromGPORes(IsoDep desIDep)
	{
		int RecordSum = 0;
		byte RecordStr = 0;
		byte RecordEnd = 0;
		int i = 0;
		int j = 0;
		byte SFI = 0;

		// Each AFL entry is four bytes: the SFI in the upper five bits of the first, then the
		// first and last record numbers; the fourth byte is unused here. The count is capped at
		// the AFL buffer's size. Entry 08 01 03 00 reads records 1 to 3 of SFI 1, and a first
		// record above the last reads nothing.
		RecordSum = (AcquiringData.PBOC_GPO_Response_ByteArray_AFL_len / 4);
		if (RecordSum > AcquiringData.PBOC_GPO_Response_ByteArray_AFL.length / 4)
		{
			RecordSum = AcquiringData.PBOC_GPO_Response_ByteArray_AFL.length / 4;
		}

		for (i = 0; i < RecordSum; i++)
		{
			SFI = (byte) (AcquiringData.PBOC_GPO_Response_ByteArray_AFL[4 * i] >> 3);

			RecordStr = AcquiringData.PBOC_GPO_Response_ByteArray_AFL[4 * i + 1];
			RecordEnd = AcquiringData.PBOC_GPO_Response_ByteArray_AFL[4 * i + 2];
			for (j = RecordStr; j <= RecordEnd; j++)
			{
				// Stops at the first record the card refuses and returns 1, leaving later entries
				// unread.
				if (0 != ReadRecord(desIDep, (byte) j, SFI))
				{
					return 1;
				}
			}

		}

		return 0;
	}

	/**
	 * True when offset..offset+count lies inside buf. The test is written as offset <= length -
	 * count so that a large count cannot overflow. For a 5-byte buffer, offset 3 with count 2
	 * passes and count 3 fails.
	 */
	private static boolean hasBytes(byte[] buf, int offset, int count)
	{
		return offset >= 0 && count >= 0 && offset <= buf.length - count;
	}

	private static final byte[] name_PSF =   {};
			  
	private static final byte[] name_PAY =
	{ (byte) 0x50 };

	private static final int SFI_EXTRA = 21;
	private static final int SFI_LOG = 24;
}
