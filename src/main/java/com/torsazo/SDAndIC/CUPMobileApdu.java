/*
 * Builds ISO 7816-style command APDUs for a payment applet on a card and sends them through the
 * shared SDAndICLib instance, then maps the card's status word to the small integer STATUS codes
 * declared below. Every command method fills the one static g_apduBuf, calls
 * Direct_Command_To_Card, and reads the reply from the library's g_SW, g_Response and g_RespLen
 * fields. Because that buffer and the reply fields are shared, calls must not overlap.
 * Higher-level routines (getCardHolderInfo, getBankCardList, UpdateEF05, caculateMAC,
 * loadDescrypt) first select the application with selectUpcard, then chain the low-level commands
 * and store decoded results in public static fields. PIN commands update g_pinState, which the
 * update commands later read to tell a PIN failure from a closed access switch.
 */
package com.torsazo.SDAndIC;

import com.quarotor.pay.pulgin.dataUtil.ConversionTools;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class CUPMobileApdu {
	
	/**
	 * Return codes used by every method in this class; several callers test only for non-zero, so
	 * any failure code counts as failure there.
	 */
	public static final int STATUS_OK = 0;// 成功
	public static final int STATUS_COMMUNICATION_FAILED = 1;// 通讯失败
	public static final int STATUS_ERROR = 2;// 出错
	public static final int STATUS_PIN_NOT_BLOCKED = 3;// 密码不是阻塞状态
	public static final int STATUS_PIN_BLOCK = 4;// 密码阻塞
	public static final int STATUS_PIN_NOT_VERIFIED = 5;// 密码没有通过验证
	public static final int STATUS_ACCESSSWITCHER_CLOSED = 6;// 权限开关关闭
	/**
	 * Static results shared by all callers; getCardHolderInfo overwrites cardHolderName each time
	 * it succeeds.
	 */
	public static  String cardHolderName;
	public static  String cardHolderPhone;
	public static  String certificateType;
    public static  String certificateNum;
    /**
     * Set by getBankCardList from the first byte read at SFI 3; the byte is stored signed, so
     * values 0x80 to 0xFF become negative.
     */
    public static int defaultRec;
	
	
	private static final char PIN_IS_VERIFIED = 1;
	private static final char PIN_NOT_VERIFIED = 0;

	/**
	 * Scratch holder for the result of the last nested call; it is shared by all methods and is
	 * only read right after being set.
	 */
	private static int cResult;

	/**
	 * Status words are compared with Arrays.equals against sdAndIcLib.g_SW, so only an exact
	 * two-byte match counts.
	 */
	public static final byte[] SW_OK = new byte[] { (byte) 0x90, (byte) 0x00 };
	public static final byte[] SW_NO_RECORD = new byte[] { (byte) 0x6a,
			(byte) 0x83 };// 没有记录，
	private static final byte[] SW_SECURITY_STATUS_NOT_SATISFIED = new byte[] {
			(byte) 0x69, (byte) 0x82 };// 状态不满足
	private static final byte[] SW_FILE_INVALID = new byte[] { (byte) 0x69,
			(byte) 0x83 };// 文件状态错误
	private static final byte[] SW_CONDITIONS_NOT_SATISFIED = new byte[] {
			(byte) 0x69, (byte) 0x85 };// 条件不满足

	/**
	 * Set only by VerifyPIN, UnblockPIN and ChangePIN; it persists between calls and lets
	 * UpdateBinary and UpdateRecord turn a 6982 reply into either STATUS_PIN_NOT_VERIFIED or
	 * STATUS_ACCESSSWITCHER_CLOSED.
	 */
	private static char g_pinState;
    private static  byte[] g_SW = new byte[2];
    /**
     * Single command buffer that every APDU method rebuilds from scratch; 300 bytes fits a 5-byte
     * header plus the 240-byte data blocks that the crypt loops send.
     */
    private static  byte[] g_apduBuf = new byte[300];
	private static  int g_apduLen;
	private static  int[] g_outLen =new int[1];
	private static  byte[] g_outData =new byte[512];
	/**
	 * Assembly area in which UpdateEF05 lays out the transaction record before copying it to an
	 * exact-length array.
	 */
	private static  byte[] g_inData =new byte[500];
	private static  int g_inLen[] =new int[1];

	/**
	 * Card transport shared by all methods; the reply of each command is read back from its public
	 * fields right after the call.
	 */
	public static SDAndICLib sdAndIcLib = SDAndICLib.getSDAndICLibInstance();
	static int fd = -1;
	
	/**
	 * Per-slot results of getBankCardList, indexed 0 to 9 to match the ten presence bits the card
	 * returns.
	 */
	public static String[] list_cardName = new String[10];
	public static String[] list_cardNum = new String[10];
	/**
	 * One flag per bank-card slot from the card's bitmap; 0 means the slot holds a card and is
	 * read, 1 means it is empty.
	 */
	public static int[] recordIndex = new int[10];
	public static int[] indexConsistent = new int[10];
	public static int cardSum = 0;
	public static String[] list_transaction = new String[20];
	/*
	 * SELECT APDU
	 */
	public static int Select(byte cardtype, int flagOfFileName,
			byte[] fileNameOrAID, int fileNameOrAIDLen, byte[] data_out,
			int[] dataLen_out) {
		int status = STATUS_OK;
		// Filling with 0xFF first means any byte that is not set explicitly goes out as 0xFF.
		Arrays.fill(g_apduBuf, (byte) 0xff);

		// not initialized data
		dataLen_out[0] = 0;

		g_apduBuf[0] = (byte) 0x01; // CLA = 01
		g_apduBuf[1] = (byte) 0xA4; // INS = A4

		// Flag 0 selects by file (P1 00) and flag 1 selects by name or AID (P1 04); any other flag
		// leaves P1 as the 0xFF fill.
		if (flagOfFileName == 0) {
			g_apduBuf[2] = (byte) 0x00; // P1 = 00
		} else if (flagOfFileName == 1) {
			g_apduBuf[2] = (byte) 0x04; // P1 = 04
		}
		g_apduBuf[3] = (byte) 0x00; // P2 = 00

		g_apduBuf[4] = (byte) fileNameOrAIDLen; // Lc

		// Lc is the length cast to a byte, so fileNameOrAIDLen must stay within 0 to 255 and
		// within the buffer after offset 5.
		System.arraycopy(fileNameOrAID, 0, g_apduBuf, 5, fileNameOrAIDLen);
		g_apduLen = 5 + fileNameOrAIDLen;

		if (sdAndIcLib
				.Direct_Command_To_Card(cardtype, g_apduBuf, g_apduLen)) {
			// Only 9000 is success; any other status word or a transport failure both give
			// STATUS_ERROR.
			if (!Arrays.equals(sdAndIcLib.g_SW, SW_OK)) {
				status = STATUS_ERROR;
			}
		} else {
			status = STATUS_ERROR;
		}
		return status;
	}

	

	/*
	 * 获取持卡人详细信息
	 */
	public static int getCardHolderInfo(byte cardtype) {
		int status = STATUS_OK;
		// The application must be selected before its files can be read; a non-zero result from
		// selectUpcard stops here with STATUS_ERROR.
		cResult = selectUpcard(cardtype);
		if (cResult != 0) {
			status=STATUS_ERROR;
		}else{
			// Reads 64 bytes from offset 0 of SFI 1; with sfi 1, ReadBinary sends P1 = 0x81.
			cResult = ReadBinary(cardtype, 1, 0, 64, g_outData, g_outLen);
			if (cResult == STATUS_ACCESSSWITCHER_CLOSED) {
				status= STATUS_ACCESSSWITCHER_CLOSED;
			} else if (cResult == STATUS_OK) {

				String tempName = "";
				// The first 20 bytes hold the name; each byte becomes two hex digits, and reading
				// stops at the first 0xFF padding byte, so bytes 0xB5 0x0A give "b50a".
				for (int s = 0; s < 20; s++) {
					if (g_outData[s] == (byte) 0xff) break;
					if ((g_outData[s] & 0xf0) == 0) {
						tempName += '0' + Integer
								.toHexString(g_outData[s] & 0xff);
					} else {
						tempName += Integer.toHexString(g_outData[s] & 0xff);
					}
				}
				// The hex text is handed to ConversionTools.GBKtoSring to build the stored name.
				cardHolderName = ConversionTools.GBKtoSring(tempName);
			}else {
			
				status= STATUS_ERROR;
			}
		}
		return status;
	}

	/*
	 * READ BINARY APDU
	 */
	public static int ReadBinary(byte cardtype, int sfi, int offset,
			int expectedLen, byte[] data_out, int[] dataLen_out) {
		int status = STATUS_OK;
		// dataLen_out is zeroed before sending, so callers see length 0 on every failure path.
		Arrays.fill(g_apduBuf, (byte) 0xff);

		// not initialized data
		dataLen_out[0] = 0;

		g_apduBuf[0] = (byte) 0x01;
		g_apduBuf[1] = (byte) 0xB0;
		// With an SFI, P1 sets bit 8 and puts the SFI in bits 1 to 5; for example sfi 3 gives 0x80
		// | 0x03 = 0x83.
		if (sfi == 0) { // P1 = 00 if no sfi is given
			g_apduBuf[2] = (byte) (0x00);
		} else { // P1 b8=1
			g_apduBuf[2] = (byte) (0x80); // set b8 to 1
			g_apduBuf[2] |= (byte) (sfi & 0x1F); // put sfi to bit1~b5
		}

		g_apduBuf[3] = (byte) offset; // P2 = offset
		g_apduBuf[4] = (byte) expectedLen; // Le
		g_apduLen = 5;

		if (sdAndIcLib.Direct_Command_To_Card(cardtype, g_apduBuf, g_apduLen)) {
			// On 9000 the whole response is copied, so data_out must hold at least g_RespLen
			// bytes.
			if (Arrays.equals(sdAndIcLib.g_SW, SW_OK)) {
				// get the data from apdu response
				System.arraycopy(sdAndIcLib.g_Response, 0, data_out, 0,
						sdAndIcLib.g_RespLen);

				// copy data length from apdu response
				dataLen_out[0] = sdAndIcLib.g_RespLen;

			} else {
				status = STATUS_ERROR;
			}
		} else {
			status = STATUS_ERROR;
		}
		return status;
	}

	/*
	 * 读取记录APDU(P1：记录号，P2：SFI[5:0]与100)
	 */
	public static int ReadRecord(byte cardtype, int sfi, int recNumber,
			int expectLen, byte[] outBuff, int[] outLength) {
		int status = STATUS_OK;
		Arrays.fill(g_apduBuf, (byte) 0xff);

		// not initialized data

		outLength[0] = 0;

		g_apduBuf[0] = (byte) 0x01; // CLA
		g_apduBuf[1] = (byte) 0xB2; // INS
		// P2 puts the SFI in bits 4 to 8 and 100 in bits 1 to 3, meaning the record is chosen by
		// the number in P1; sfi 5 gives 0x04 | (5 << 3) = 0x2C.
		g_apduBuf[2] = (byte) recNumber; // P1
		g_apduBuf[3] = (byte) 0x04; // P2 = 00000100
		g_apduBuf[3] |= (byte) ((sfi & 0x1f) << 3); // P[8:3] is SFI
		g_apduBuf[4] = (byte) expectLen; // length of data expected
		g_apduLen = 5;

		if (sdAndIcLib.Direct_Command_To_Card(cardtype, g_apduBuf, g_apduLen)) {
			// Unlike ReadBinary, a 6982 reply here is reported as STATUS_ACCESSSWITCHER_CLOSED
			// rather than a generic error.
			if (Arrays.equals(sdAndIcLib.g_SW, SW_OK)) {
				// get the data from apdu response
				System.arraycopy(sdAndIcLib.g_Response, 0, outBuff, 0,
						sdAndIcLib.g_RespLen);

				// copy data length from apdu response
				outLength[0] = sdAndIcLib.g_RespLen;

			} else if (Arrays.equals(sdAndIcLib.g_SW,
					SW_SECURITY_STATUS_NOT_SATISFIED)) {
				// 使用条件不满足
				status = STATUS_ACCESSSWITCHER_CLOSED;
			} else {
				status = STATUS_ERROR;
			}
		} else {
			status = STATUS_ERROR;
		}
		return status;
	}

	/*
	 * UPDATE BINARY APDU
	 */
	public static int UpdateBinary(byte cardtype, int sfi, int offset,
			byte[] updateData, int length) {
		int status = STATUS_OK;

		Arrays.fill(g_apduBuf, (byte) 0xff);

		// initialize APDU data
		g_apduBuf[0] = (byte) 0x01; // CLA
		g_apduBuf[1] = (byte) 0xD6; // INS
		if (sfi == 0) {
			g_apduBuf[2] = (byte) 0x00; // P1 b8 set to 0 (no SFI involve)
		} else {
			g_apduBuf[2] = (byte) 0x80; // set b8 to 1
			g_apduBuf[2] |= (byte) (sfi & 0x1F); // put sfi to bit1~b5
		}
		g_apduBuf[3] = (byte) offset; // P2
		g_apduBuf[4] = (byte) length; // Lc

		// /Get data and it's length
		System.arraycopy(updateData, 0, g_apduBuf, 5, length);
		g_apduLen = 5 + length;

		if (sdAndIcLib.Direct_Command_To_Card(cardtype, g_apduBuf, g_apduLen)) {
			if (!Arrays.equals(sdAndIcLib.g_SW, SW_OK)) {
				if (Arrays.equals(sdAndIcLib.g_SW,
						SW_SECURITY_STATUS_NOT_SATISFIED)) {
					// For SFI 1 or 2 a 6982 reply is always STATUS_ERROR; for other files it
					// depends on whether the last PIN command succeeded.
					if (sfi == 0x01 || sfi == 0x02) {
						// 锁定状态不能进行操作
						status = STATUS_ERROR;
					} else if (g_pinState != PIN_IS_VERIFIED) {
						// 校验不成功
						status = STATUS_PIN_NOT_VERIFIED;
					} else {
						// 权限开关关闭
						status = STATUS_ACCESSSWITCHER_CLOSED;
					}
				} else {
					status = STATUS_ERROR;
				}
			}
		} else {
			status = STATUS_ERROR;
		}
		return status;
	}

	/*
	 * UPDATE RECORD APDU
	 */
	public static int UpdateRecord(byte cardtype, int sfi, int recNumber,
			byte[] updateData, int Length) {
		int status = STATUS_OK;

		Arrays.fill(g_apduBuf, (byte) 0xff);

		// Initialize APDU data
		g_apduBuf[0] = (byte) 0x01; // CLA
		g_apduBuf[1] = (byte) 0xDC; // INS

		g_apduBuf[2] = (byte) recNumber; // P1 record number to be updated

		g_apduBuf[3] = (byte) 0x04; // P2 100 b111
		g_apduBuf[3] |= (byte) ((sfi & 0x1f) << 3); // P[2:3] SFI should be
													// involve

		g_apduBuf[4] = (byte) Length; // Lc
		// updateData must hold at least Length bytes, and Length must fit in the one Lc byte.
		System.arraycopy(updateData, 0, g_apduBuf, 5, Length);

		g_apduLen = 5 + Length;

		if (sdAndIcLib.Direct_Command_To_Card(cardtype, g_apduBuf, g_apduLen)) {
			if (!Arrays.equals(sdAndIcLib.g_SW, SW_OK)) {
				if (Arrays.equals(sdAndIcLib.g_SW,
						SW_SECURITY_STATUS_NOT_SATISFIED)) {
					// A 6982 reply is read as "PIN not verified" unless g_pinState shows a
					// successful PIN command earlier in this process.
					if (g_pinState != PIN_IS_VERIFIED) {
						// 校验不成功
						status = STATUS_PIN_NOT_VERIFIED;
					} else {
						// 权限开关关闭
						status = STATUS_ACCESSSWITCHER_CLOSED;
					}
				} else {
					// 不确定情况
					status = STATUS_ERROR;
				}
			}
		} else {
			status = STATUS_ERROR;
		}
		return status;
	}

	/*
	 * VERIFY PIN APDU(chv密码校验)
	 */
	public static int VerifyPIN(byte cardtype, byte[] DATA, int DataLength) {
		int status = STATUS_OK;
		// g_pinState is cleared just below before anything is sent, so a rejected length or a
		// failed exchange leaves the PIN marked unverified.
		Arrays.fill(g_apduBuf, (byte) 0xff);

		// not verified
		g_pinState = PIN_NOT_VERIFIED;

		g_apduBuf[0] = (byte) 0x01; // CLA
		g_apduBuf[1] = (byte) 0x20; // INS
		g_apduBuf[2] = (byte) 0x00; // P1
		g_apduBuf[3] = (byte) 0x00; // P2

		// The PIN may be 3 to 8 bytes; the data field is always 8 bytes, so a 3-byte PIN fills
		// bytes 5 to 7 and bytes 8 to 12 become 0xFF, giving a 13-byte APDU.
		if (DataLength <= 8 && DataLength >= 3) {

			g_apduBuf[4] = (byte) 0x08; // Lc = 8 bytes

			// Get data and it's length
			System.arraycopy(DATA, 0, g_apduBuf, 5, DataLength);

			// set the remaining data field as ff
			Arrays.fill(g_apduBuf, 5 + DataLength, 13, (byte) 0xFF);

			g_apduLen = 13; // length of APDU sent

			if (sdAndIcLib.Direct_Command_To_Card(cardtype, g_apduBuf,
					g_apduLen)) {
				if (Arrays.equals(sdAndIcLib.g_SW, SW_OK)) {
					g_pinState = PIN_IS_VERIFIED;
				} else if (Arrays.equals(sdAndIcLib.g_SW, SW_FILE_INVALID)) {
					// 密码已经锁定
					status = STATUS_PIN_BLOCK;
				} else {
					// 不确定
					status = STATUS_ERROR;
				}
			} else {
				status = STATUS_ERROR;
			}
		} else {
			status = STATUS_ERROR;
		}

		return status;
	}

	/*
	 * UNBLOCKING PIN APDU(解锁密码)
	 */
	public static int UnblockPIN(byte cardtype, byte[] puk, int pukLength,
			byte[] newPin, int pinLength) {
		int status = STATUS_OK;
		Arrays.fill(g_apduBuf, (byte) 0xff);

		g_apduBuf[0] = (byte) 0x81; // Secure messaging
		g_apduBuf[1] = (byte) 0x2C; // INS
		g_apduBuf[2] = (byte) 0x00; // P1
		g_apduBuf[3] = (byte) 0x00; // P2
		// The data field is two fixed 8-byte slots (PUK, then new PIN), so Lc is 16 whatever the
		// lengths.
		g_apduBuf[4] = (byte) 0x10; // Lc // always 10

		if ((pukLength <= 8 && pukLength >= 3)
				&& (pinLength <= 8 && pinLength >= 3)) {

			// Get data and it's length
			System.arraycopy(puk, 0, g_apduBuf, 5, pukLength);
			// The new PIN always starts at byte 13, the second slot; unused bytes in either slot
			// keep the 0xFF fill.
			System.arraycopy(newPin, 0, g_apduBuf, 13, pinLength);

			// 5 header bytes plus 16 data bytes.
			g_apduLen = 21; // length of APDU sent

			if (sdAndIcLib.Direct_Command_To_Card(cardtype, g_apduBuf,
					g_apduLen)) {
				if (Arrays.equals(sdAndIcLib.g_SW, SW_OK)) {
					g_pinState = PIN_IS_VERIFIED;
				} else if (Arrays.equals(sdAndIcLib.g_SW, SW_CONDITIONS_NOT_SATISFIED)) {
					// PIN 没有锁死
					status = STATUS_PIN_NOT_BLOCKED;
				} else {
					// 不确定的
					status = STATUS_ERROR;
				}
			} else {
				status = STATUS_ERROR;
			}
		} else {
			status = STATUS_ERROR;
		}

		return status;
	}

	/*
	 * CHANGE PIN APDU(更改PIN密码)
	 */
	public static int ChangePIN(byte cardtype, int pinReferenceNum, byte[] Old,
			int OldLength, byte[] New, int NewLength) {
		int status = STATUS_OK;
		Arrays.fill(g_apduBuf, (byte) 0xff);

		g_apduLen = 0;
		g_apduBuf[0] = (byte) 0x81; // Secure messaging
		g_apduBuf[1] = (byte) 0x5E; // INS

		// Reference 0 picks P1 01; every other value picks P1 02.
		if (pinReferenceNum == 0) {
			g_apduBuf[2] = (byte) 0x01; // P1 (PIN 1)
		} else {
			g_apduBuf[2] = (byte) 0x02; // P1 (PIN 2)
		}
		g_apduBuf[3] = (byte) 0x00; // P2

		// g_apduLen first counts only data bytes; for old and new PINs of 6 bytes each, the old
		// PIN sits at 5 to 10, 0xFF at 11, the new PIN at 12 to 17.
		if ((OldLength <= 8 && OldLength >= 3)
				&& (NewLength <= 8 && NewLength >= 3)) {

			// get old pin
			System.arraycopy(Old, 0, g_apduBuf, 5, OldLength);
			g_apduLen = g_apduLen + OldLength;

			// set 1 bytes ff in between
			g_apduBuf[5 + OldLength] = (byte) 0xFF;

			// get new pin
			System.arraycopy(New, 0, g_apduBuf, 6 + g_apduLen, NewLength);
			g_apduLen = g_apduLen + NewLength;

			// Lc counts both PINs plus the separator byte; with 6 and 6 it is 13.
			g_apduBuf[4] = (byte) (g_apduLen + 1); // Lc
			// Adds the header and the separator to reach the full APDU length; with 6 and 6 this
			// is 18.
			g_apduLen = g_apduLen + 5 + 1;

			if (sdAndIcLib.Direct_Command_To_Card(cardtype, g_apduBuf,
					g_apduLen)) {
				if (Arrays.equals(sdAndIcLib.g_SW, SW_OK)) {
					g_pinState = PIN_IS_VERIFIED;
				} else if (Arrays.equals(sdAndIcLib.g_SW, SW_FILE_INVALID)) {
					// PIN 已经锁定
					status = STATUS_PIN_BLOCK;
				} else {
					// 不确定的
					status = STATUS_ERROR;
				}
			} else {
				status = STATUS_ERROR;
			}
		} else {
			status = STATUS_ERROR;
		}

		return status;
	}

	/*
	 * 加载密钥(将DES密钥加载到KEYID的SUBKEYID中)
	 */
	public static int InitForDescrypt(byte cardtype, byte keyID,
			byte subKeyID, byte[] modulus, int modulusLength) {

		int status = STATUS_OK;

		Arrays.fill(g_apduBuf, (byte) 0xff);

		g_apduBuf[0] = (byte) 0x81; // Secure messaging
		g_apduBuf[1] = (byte) 0x1A; // INS
		g_apduBuf[2] = keyID; // P1

		// Key IDs 0x20 and 0x16 are refused before anything is sent.
		if (keyID == 0x20 || keyID == 0x16) {
			return STATUS_ERROR;
		}
		g_apduBuf[3] = subKeyID; // P2

		g_apduBuf[4] = (byte) modulusLength; // Lc

		// modulusLength is cast into the Lc byte and must fit the buffer after offset 5.
		System.arraycopy(modulus, 0, g_apduBuf, 5, modulusLength);
		g_apduLen = 5 + modulusLength;

		if (sdAndIcLib.Direct_Command_To_Card(cardtype, g_apduBuf, g_apduLen)) {
			if (!(Arrays.equals(sdAndIcLib.g_SW, SW_OK))) {
				status = STATUS_ERROR;
			}
		} else {
			status = STATUS_ERROR;
		}

		return status;
	}
	/*
	 * 加解密(使用已加载的DES密钥)
	 */
	public static int DesCrypt(byte cardtype, byte model, byte[] modulus, int modulusLength,  byte[] dataOut, int[] dataOutLength) {
		
		// Starts as STATUS_ERROR; only a 9000 reply switches it to STATUS_OK, so a transport
		// failure or any other status word returns STATUS_ERROR.
		int status=STATUS_ERROR;
		
		Arrays.fill(g_apduBuf, (byte) 0xff);
		
		dataOutLength[0] = 0;
		
		g_apduBuf[0] = (byte) 0x81; //Secure messaging
		g_apduBuf[1] = (byte) 0xFA; // INS
		g_apduBuf[2] =  model; //P1
		g_apduBuf[3] = (byte)0x00; //P2
		
		// Data must come in whole 8-byte blocks; for example a length of 20 is refused without
		// sending.
		if(modulusLength%8!=0){
			//返回长度有误
			return status;
		}
		// The mode byte goes in P1 as given; caculateMAC passes 3 then 1, and loadDescrypt passes
		// 2 then 0.
		g_apduBuf[4] = (byte)modulusLength;//Lc
		
		System.arraycopy(modulus, 0, g_apduBuf, 5, modulusLength);
		g_apduLen = 5 + modulusLength;

		if(sdAndIcLib.Direct_Command_To_Card(cardtype, g_apduBuf, g_apduLen)) {

			if(Arrays.equals(sdAndIcLib.g_SW,SW_OK)){

				// 返回数据
				System.arraycopy(sdAndIcLib.g_Response,0,dataOut,0,sdAndIcLib.g_RespLen);
				dataOutLength[0] = sdAndIcLib.g_RespLen;

				status=STATUS_OK;
			}

		}
		
		return status;
	}
	/*
	 * 获取响应
	 */
	public static int GetResponse(byte cardtype, int respLength, byte[] rtnData, int[] rtnLength) {
		
		int status = STATUS_ERROR;
		Arrays.fill(g_apduBuf,(byte)0xff);
		
		//初始化数据
		g_apduBuf[0] = (byte)0x01; //CLA
		g_apduBuf[1] = (byte)0xC0; //INS
		g_apduBuf[2] = (byte)0x00; //P1
		g_apduBuf[3] = (byte)0x00; //P2
		
		// A zero length is refused; larger values are truncated to one byte, so 256 would go out
		// as 0.
		if(respLength == 0) return status;
		g_apduBuf[4] = (byte)respLength; //期望响应长度
		
		g_apduLen = 5;
		
		if(sdAndIcLib.Direct_Command_To_Card(cardtype,g_apduBuf,g_apduLen)) //发送命令
		{
			if(Arrays.equals(sdAndIcLib.g_SW,SW_OK)) //正常执行
			{
				
				//获取响应数据
				System.arraycopy(sdAndIcLib.g_Response, 0, rtnData, 0, sdAndIcLib.g_RespLen);
				
				//设置响应数据的长度
				rtnLength[0] = sdAndIcLib.g_RespLen;
				
				status = STATUS_OK;
			}
		}
		
		return status;
	}
	/*
	 * 获取在卡上存的银行卡的信息
	 */
	public static int GetBankCardEntry(byte cardtype, int infoFlag, byte[] infomation, int infoLength, byte[] rtnData, int[] rtnLength) {
		
		int status = STATUS_ERROR;
		
		Arrays.fill(g_apduBuf,(byte)0xff);
		
		//未初始化数据
		rtnLength[0] = 0;
		
		//g_ApduBuf为发送的APDU指令内容
		//初始化数据
		g_apduBuf[0] = (byte)0x81;	//SM
		g_apduBuf[1] = (byte)0xF2;	//INS
		g_apduBuf[2] = (byte)0x00;	//P1
		
		// Flag 0 sends a 5-byte command with P2 01; flag 1 sends P2 02 with a 10-byte data field
		// (15 bytes in all).
		if(infoFlag == 0)
		{
			//若只获得银行卡数量，则用0x01为p2
			g_apduBuf[3] = (byte)0x01;
			g_apduBuf[4] = (byte)0x02;
			g_apduLen = 5;
		}
		else if(infoFlag == 1)
		{
			//若指定Device ID Number 则用0x02为p2
			g_apduBuf[3] = (byte)0x02;
			g_apduBuf[4] = (byte)0x0A;
			
			g_apduLen = 15;
		}
			
		if(infoFlag == 1)
		{
			// Up to 10 information bytes are copied; a shorter value leaves the rest of the field
			// as 0xFF.
			if(infoLength > 10)
			{	
				//返回参数错误	
				return status;
			}
			System.arraycopy(infomation, 0, g_apduBuf, 5, infoLength);
		}		
		
		if(sdAndIcLib.Direct_Command_To_Card(cardtype,g_apduBuf,g_apduLen))
		{		
			if(Arrays.equals(sdAndIcLib.g_SW,SW_OK))
			{
				System.arraycopy(sdAndIcLib.g_Response, 0, rtnData, 0, sdAndIcLib.g_RespLen);				
				rtnLength[0] = sdAndIcLib.g_RespLen;
				
				status = STATUS_OK;					
			}
		}
		
		return status;
	}
	
	/*
	 * 获取银行卡具体信息
	 */
	public static int GetBankCardInfo(byte cardtype, int cardIndex, byte[] dateTime, byte[] rtnData, int[] rtnLength) {
		
		int status = STATUS_OK;
		
		Arrays.fill(g_apduBuf,(byte)0xff);
		
		//未初始化数据
		rtnLength[0] = 0;
		//初始化数据
		g_apduBuf[0] = (byte)0x81;	//SM
		g_apduBuf[1] = (byte)0xF8;	//INS
		g_apduBuf[2] = (byte)0x02;	//P1
		g_apduBuf[3] = (byte)cardIndex;	//P2
		// The 8-byte data field is bytes 5 to 12; dateTime is copied first, then byte 12 is set to
		// 0x80, so only its first 7 bytes reach the card.
		g_apduBuf[4] = (byte)0x08;	//Lc
		
		//获取数据
		System.arraycopy(dateTime, 0, g_apduBuf, 5, dateTime.length);
		
		//offset = 12,80表示有密码且需要输出银行卡密码，00表示没有密码
		g_apduBuf[12] = (byte)0x80;
		g_apduLen = 13;
		
		if(sdAndIcLib.Direct_Command_To_Card(cardtype,g_apduBuf,g_apduLen))
		{
			if(Arrays.equals(sdAndIcLib.g_SW,SW_OK))
			{				
				System.arraycopy(sdAndIcLib.g_Response, 0, rtnData, 0, sdAndIcLib.g_RespLen);				
				rtnLength[0] = sdAndIcLib.g_RespLen;
			}
			else
			{
				status = STATUS_ERROR;
			}
		}
		else
		{
			status = STATUS_ERROR;
		}
		
		return status;
	}
	
	
	/*
	 * 操作权限开关
	 */
	public static int AccessSwitch(byte cardtype,boolean open) {
		int status = STATUS_OK;
		
		
		//操作权限开关，包括打开与关闭（阻塞信息区域），属于安全报文（SM）
		Arrays.fill(g_apduBuf,(byte)0xff);
		
		//初始化数据
		g_apduBuf[0] = (byte)0x81;	//SM
		g_apduBuf[1] = (byte)0xF6;	//INS
		g_apduBuf[2] = (byte)0x00;	//P1
		
		// P2 01 opens the switch and P2 02 closes it; no data follows the header.
		if(open){
			g_apduBuf[3] = (byte)0x01;	//P2
		}else{
			g_apduBuf[3] = (byte)0x02;	//P2
		}		
		g_apduBuf[4] = (byte)0x00;	//Lc		
		g_apduLen = 5;
		
		if(sdAndIcLib.Direct_Command_To_Card(cardtype,g_apduBuf,g_apduLen))
		{
			if(!Arrays.equals(sdAndIcLib.g_SW,SW_OK))
			{
				status = STATUS_ERROR;
			}
		}
		else
		{
			status = STATUS_ERROR;
		}		
		
		return status;
	}
	
	/*
	 * 修改卡名称
	 */
	public static int UpdateCardName(byte cardtype,int cardIndex, byte[] newCardName, int cardNameLength){
		int status = STATUS_OK;
		
		Arrays.fill(g_apduBuf,(byte)0xff);
		
		g_apduBuf[0] = (byte)0x81; //SM
		g_apduBuf[1] = (byte)0xD4; //INS
		g_apduBuf[2] = (byte)cardIndex; //P1
		g_apduBuf[3] = (byte)0x24; //P2
		// Lc is fixed at 20 and the APDU at 25 bytes, so a shorter name is padded with the 0xFF
		// fill; a 12-byte name leaves bytes 17 to 24 as 0xFF.
		g_apduBuf[4] = (byte)0x14; //Lc
		
		// Names longer than 20 bytes are refused before anything is sent.
		if(cardNameLength > 20)
		{
			status = STATUS_ERROR;
			return status;
		}
		g_apduLen = 25;
		
		//获取数据
		System.arraycopy(newCardName, 0, g_apduBuf, 5, cardNameLength);
		
		//修改银行卡名称
		if(sdAndIcLib.Direct_Command_To_Card(cardtype, g_apduBuf, g_apduLen))
		{
			if(Arrays.equals(sdAndIcLib.g_SW,SW_OK))
			{
				status = STATUS_OK;
			}
			else if(Arrays.equals(sdAndIcLib.g_SW,SW_SECURITY_STATUS_NOT_SATISFIED))
			{
				status = STATUS_PIN_NOT_VERIFIED;					
			}
			else
			{
				status = STATUS_ERROR;
			}
		}
		else
		{
			status = STATUS_ERROR;
		}

		return status;
	}
	
	/*
	 * GET CHALLENGE(取随机数)
	 */
	public static int GetChallenge(byte cardtype, byte[] rtnData, int[] rtnLength) {
		
		int status = STATUS_OK;
		
		Arrays.fill(g_apduBuf,(byte)0xff);
		
		g_apduBuf[0] = (byte)0x01; //CLA
		g_apduBuf[1] = (byte)0x84; //INS
		g_apduBuf[2] = (byte)0x00; //P1
		g_apduBuf[3] = (byte)0x00; //P2	
		// Asks the card for 8 bytes; the reply is copied in full into rtnData.
		g_apduBuf[4] = (byte)0x08; //Lc默认为8		
		g_apduLen = 5;
		
		//发送
		if(sdAndIcLib.Direct_Command_To_Card(cardtype, g_apduBuf, g_apduLen))
		{
			if(Arrays.equals(sdAndIcLib.g_SW,SW_OK))
			{
				//获取返回数据
				System.arraycopy(sdAndIcLib.g_Response, 0, rtnData, 0, sdAndIcLib.g_RespLen);
				rtnLength[0] = sdAndIcLib.g_RespLen;
				status = STATUS_OK;
			}
			else
			{
				status = STATUS_ERROR;
			}
		}
		else
		{
			status = STATUS_ERROR;
		}

		return status;
	}
	
	/*
	 * 选择UpCard
	 */
	public static int selectUpcard(byte cardType) {
		int status;
		
		// The AID is written as hex text and packed into bytes by ConversionTools.StringToBCD
		// before selection.
		String UPCARDS_AID = "A0000003334355502D4D4F42494C45";
		byte[] cupAID = new byte[100];
		char[] inBuff = UPCARDS_AID.toCharArray();
		char[] outBuff = new char[200];
		byte[] rtnTmp = new byte[200];
		int[] outLen = new int[1];
		
		// A packing failure returns STATUS_ERROR, while later failures return
		// STATUS_COMMUNICATION_FAILED; callers in this class only check for non-zero.
		if(ConversionTools.StringToBCD(inBuff, inBuff.length, outBuff, outLen))
		{
			for(int i = 0; i < outLen[0]; i++) cupAID[i] = (byte)(outBuff[i] & 0xff);
		}
		else
		{
			return STATUS_ERROR;
		}
		
		try {
			// The library is initialised on every selection, before the SELECT is sent.
			boolean initRen = sdAndIcLib.Suma_SD_Init();
			if(!initRen)
			{
				status = STATUS_COMMUNICATION_FAILED;
				return status;
			}
			
			//选择UPCARDS_AID
			int sw1sw2 = Select(cardType, 1, cupAID, outLen[0], rtnTmp, outLen);
			if(sw1sw2 == 0)
			{
				status = STATUS_OK;
			}
			else
			{
				status = STATUS_COMMUNICATION_FAILED;			
			}
		} catch (Exception e) {
			status = STATUS_COMMUNICATION_FAILED;
		}
		
		return status;
	}
	
	/*
	 * 报文验证(计算MAC)
	 */ 
	public static String caculateMAC(byte cardtype, String[] oneString, int len, String randNum) {
		
		byte mac = (byte) 0x80;		
		String rtnStr = null;
		byte flag1;
		byte flag2;
		String[] mixString = new String[1];
		String sTmp;
		int i;
		int[] outLen = new int[1];
			
		byte[] inBuff = new byte[512];
		byte[] outBuff = new byte[512];

		// Asking to join more strings than the array holds returns null.
		if(len > oneString.length) return null;
		
		//随机数后拼接80
		sTmp = randNum + "80";
		// The random hex text with "80" appended is packed into bytes and loaded as key 0x15,
		// sub-key 0x01, before any data is sent.
		char[] tmp0 = sTmp.toCharArray();
		char[] tmp1 = new char[8];
		Arrays.fill(tmp1,(char)0xff);
		
		//转化为byte
		if(!ConversionTools.StringToBCD(tmp0, sTmp.length(), tmp1, outLen))
		{
			return null;
		}
		
		for(i = 0; i < outLen[0]; i++)
		{
			inBuff[i] = (byte)(tmp1[i] & 0xff);
		}
		
		cResult = InitForDescrypt(cardtype, (byte)0x15, (byte)0x01, inBuff, outLen[0]);
		
		if(cResult != 0)
		{
			return null;
		}
		
		//用空格合并字符串
		mixString[0] = oneString[0];
		// Joins the first len strings with single spaces; len must be at least 1 because element 0
		// is always used.
		for(i = 1; i < len; i ++)
		{
			mixString[0] += ' ' + oneString[i];
		}
		
		//将其中的多个空格用一个代替
		i = 0; 
		sTmp = mixString[0];
		// Collapses each run of spaces to one; i only advances when no pair was removed, so "a
		// b" becomes "a b".
		while(i < sTmp.length())
		{
			if(i + 1 < sTmp.length() && sTmp.charAt(i) == ' ' && sTmp.charAt(i+1) == ' ') sTmp = sTmp.substring(0,i+1) + sTmp.substring(i+2, sTmp.length());
			else i++;	
		}

		//加填充
		sTmp += (char)(mac & 0xff);
		while(sTmp.length() % 8 != 0) sTmp += '\0';
		
		//加密
		int block = 0;
		String str = sTmp;
		
		// The text gets one 0x80 character and '\0' padding up to a multiple of 8, then is cut
		// into 240-character blocks; 496 characters give 3 blocks of 240, 240 and 16.
		if(str.length() % 240 == 0)
		{
			block = str.length() / 240;
		}
		else
		{
			block = str.length() / 240 + 1;
		}
		
		// Every block is a multiple of 8 long because 240 is, so DesCrypt accepts each one.
		for(i = 0; i < block; i++)
		{
			if(i < block-1)     // 非最后一段,使用240 byte数据
			{
				sTmp = str.substring(i * 240, (i + 1) * 240);
				
				//获取此次传输数据
				for(int j = 0; j < sTmp.length(); j++)
				{
					// Each character is cut to its low byte, so characters above U+00FF do not
					// reach the card intact.
					inBuff[j] = (byte)(sTmp.charAt(j) & 0xff);
				}
				
				// Every block except the last is sent with mode 3; the last uses mode 1.
				flag1 = 3;
								
				cResult = DesCrypt(cardtype, flag1, inBuff, sTmp.length(), outBuff, outLen);
				if(cResult != 0)
				{
					return null;
				}
			}
			else     // 最后一段, 使用最后的数据
			{
				sTmp = str.substring(i * 240, str.length());
				
				//获取此次传输数据
				for(int j = 0; j < sTmp.length(); j++)
				{
					inBuff[j] = (byte)(sTmp.charAt(j) & 0xff);
				}
				
				flag2 = 1;
				cResult = DesCrypt(cardtype, flag2, inBuff, sTmp.length(), outBuff, outLen);
				if(cResult != 0)
				{
					return null;
				}
			}
		}
			
			// outBuff is overwritten by each DesCrypt call, so only the reply to the final block
			// becomes the returned MAC.
			mixString[0] = "";
			for(i = 0; i < outLen[0]; i++)
			{
				if((outBuff[i] & 0xf0) == 0)
				{
					mixString[0] += '0' + Integer.toHexString(outBuff[i] & 0xff);
				}
				else
				{
					mixString[0] += Integer.toHexString(outBuff[i] & 0xff);
				}
			}
			// Each byte gives two hex digits and the result is upper-cased with Locale.US, so 0x0A
			// becomes "0A".
			rtnStr = mixString[0].toUpperCase(Locale.US);			

		return rtnStr;
	}
	
	/*
	 * 分组解密(输入：inStr,长度为inLen，密钥ID与密钥索引分别为userKeyID,useKeyIndex，每240个数据作为一组)
	 * outStr数组存放解密后的数据，outLength存放解密后数据长度
	 */
	public static int loadDescrypt(byte cardtype, String randNum, byte userKeyID, byte useKeyIndex, String inStr, int inLen, String[] outStr, int[] outLength)
	{
		int status;
		byte[] inBuff = new byte[512];
		byte[] outBuff = new byte[512];
		String sTmp;
		char[] tmp0, tmp1;
		byte flag1;
		int i;
		
		//随机数后拼接80
		sTmp = randNum + "80";
		// As in caculateMAC, randNum plus "80" is packed into bytes and used as key data, but here
		// the caller picks the key ID and index.
		tmp0 = sTmp.toCharArray();
		tmp1 = new char[8];
		Arrays.fill(tmp1,(char)0xff);
		
		//转化为byte
		if(!ConversionTools.StringToBCD(tmp0, sTmp.length(), tmp1, outLength))
		{
			status = STATUS_ERROR;
			return status;
		}
		
		for(i = 0; i < outLength[0]; i++)
		{
			inBuff[i] = (byte)(tmp1[i] & 0xff);
		}
		
		//加载密钥
		cResult = InitForDescrypt(cardtype, userKeyID, useKeyIndex, inBuff, outLength[0]);
		// outLength is first the packed key length, then each block's output length, and finally
		// the length of the hex result.
		if(cResult != 0)
		{
			status = STATUS_ERROR;
			return status;
		}
		
		//解密
		outStr[0] = "";
		
		// An empty inStr gives zero blocks, so the method returns STATUS_OK with outStr "" and
		// outLength 0.
		int block = 0;
		String str = inStr;
		
		if(str.length() % 240 == 0)
		{
			block = str.length() / 240;
		}
		else
		{
			block = str.length() / 240 + 1;
		}
		
		for(i = 0; i < block; i++)
		{
			if(i < block-1)     // 非最后一段,使用240 byte数据
			{
				sTmp = str.substring(i * 240, (i + 1) * 240);
				
				//获取此次传输数据
				for(int j = 0; j < sTmp.length(); j++)
				{
					inBuff[j] = (byte)(sTmp.charAt(j) & 0xff);
				}
				
				// Blocks before the last use mode 2 and the last uses mode 0; an inStr whose
				// length is not a multiple of 8 fails on the last block.
				flag1 = 2;
				
				cResult = DesCrypt(cardtype, flag1, inBuff, sTmp.length(), outBuff, outLength);
				if(cResult != 0)
				{
					status = STATUS_ERROR;
					return status;
				}
			}
			else     // 最后一段, 使用最后的数据
			{
				sTmp = str.substring(i * 240, str.length());
				
				//获取此次传输数据
				for(int j = 0; j < sTmp.length(); j++)
				{
					inBuff[j] = (byte)(sTmp.charAt(j) & 0xff);
				}
				
				flag1 = 0;
				
				cResult = DesCrypt(cardtype, flag1, inBuff, sTmp.length(), outBuff, outLength);
				if(cResult != 0)
				{
					status = STATUS_ERROR;
					return status;
				}
			}
			
			//拼接解密后的数据
			for(int j = 0; j < outLength[0]; j++)
			{
				// Unlike caculateMAC, every block's reply is appended as lower-case hex, two
				// digits per byte.
				if((outBuff[j] & 0xf0) == 0)
				{
					outStr[0] += '0' + Integer.toHexString(outBuff[j] & 0xff);
				}
				else
				{
					outStr[0] += Integer.toHexString(outBuff[j] & 0xff);
				}
			}
		}		
		
		// The reported length counts hex characters, twice the number of decrypted bytes.
		outLength[0] = outStr[0].length();
		
		status = STATUS_OK;
		
		return status;
	}
	
	/*
	 * 写入银行卡交易信息
	 */
	public static int UpdateEF05(byte cardtype,int Type,float PurchasePaymentAmount,String CardNumber,String MerchantNumber) {
		int status;
		int[] outLen = new int[1];
		byte[] inBuff = null;
		
		int idx = 0;
		// Writing the record needs the application selected first.
		cResult = selectUpcard(cardtype);
		if(cResult != 0)
		{
			return STATUS_ERROR;
		}
		
		inBuff = new byte[]{0x12,0x34,0x56};
		
		// The result is kept in cResult but not tested; the call does set g_pinState before
		// UpdateRecord runs.
		cResult = VerifyPIN(cardtype,inBuff,inBuff.length);
			
		// The record is assembled in g_inData as date-time, type byte, amount, card number, then
		// merchant number.
		Arrays.fill(g_inData,(byte)0xff);	
		
		//获取当前系统时间
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
		// The time stamp uses the default time zone and the pattern yyyyMMddHHmmss, then is packed
		// into bytes.
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String str = formatter.format(curDate);

		char[] tmp = new char[512];
		
		//将日期和时间信息转为byte
		if(!ConversionTools.StringToBCD(str.toCharArray(), str.length(), tmp, outLen))
		{
			status = STATUS_ERROR;
			return status;
		}
		
		inBuff = new byte[outLen[0]];
		
		for(idx = 0; idx < outLen[0]; idx++)
		{
			inBuff[idx] = (byte)(tmp[idx] & 0xff);				
		}
		//将日期和时间信息拷入g_inData
		System.arraycopy(inBuff, 0, g_inData, 0, outLen[0]);
		
		// offset tracks the next free byte in g_inData as each field is appended.
		int offset = outLen[0];		
	
		//传入消费类型
		g_inData[offset++] = (byte)Type;
		
		//转换 消费金额
		str = Integer.toHexString(Float.floatToRawIntBits(PurchasePaymentAmount));
		
		// The amount is stored as its raw IEEE 754 bits in hex; only one '0' is prepended, so a
		// 7-digit hex string becomes 8 digits.
		if(str.length() < 8) str = '0' + str;
		
		tmp = new char[512];
		//将信息转化为byte
		if(!ConversionTools.StringToBCD(str.toCharArray(), str.length(), tmp, outLen))
		{
			return STATUS_ERROR;
		}
		
		inBuff = new byte[outLen[0]];		
		for(idx = 0; idx < outLen[0]; idx++)
		{
			inBuff[idx] = (byte)(tmp[idx] & 0xff);				
		}
		//将消费金额拷入g_inData
		System.arraycopy(inBuff, 0, g_inData, offset, outLen[0]);
		offset += outLen[0];
		
		
		//传入银行卡卡号
		tmp = new char[512];
		while(CardNumber.length() < 20) CardNumber += 'F';
		//将信息转化为byte
		if(!ConversionTools.StringToBCD(CardNumber.toCharArray(), CardNumber.length(), tmp, outLen))
		{
			return STATUS_ERROR;
		}
	
		// CardNumber was padded with 'F' to at least 20 characters before packing.
		inBuff = new byte[outLen[0]];		
		for(idx = 0; idx < outLen[0]; idx++)
		{
			inBuff[idx] = (byte)(tmp[idx] & 0xff);				
		}
		//将银行卡卡号拷入g_inData
		System.arraycopy(inBuff, 0, g_inData,offset, outLen[0]);
		offset += outLen[0];		
		
		//传入商户号
		tmp = new char[512];
		//将信息转化为byte
		if(!ConversionTools.StringToBCD(MerchantNumber.toCharArray(), MerchantNumber.length(), tmp, outLen))
		{
			// The merchant number is packed as given, with no padding.
			return STATUS_ERROR;
		}
	
		inBuff = new byte[outLen[0]];
		for(idx = 0; idx < outLen[0]; idx++)
		{
			inBuff[idx] = (byte)(tmp[idx] & 0xff);				
		}
		//将商户号拷入g_inData
		System.arraycopy(inBuff, 0, g_inData, offset, outLen[0]);
		offset += outLen[0];
		
		//输入此次传输数据
		inBuff = new byte[offset];
		// Only the bytes written so far are sent, so the record length equals offset.
		System.arraycopy(g_inData, 0, inBuff, 0, offset);
		//将交易信息写入卡
		
		int s1 = UpdateRecord(cardtype,5,0,inBuff,inBuff.length);
		
				
		// Every non-OK result from UpdateRecord, including PIN or switch codes, becomes
		// STATUS_ERROR.
		if (s1 == STATUS_OK) {		
			status = STATUS_OK;
		}else{
			status = STATUS_ERROR;		
		}
		
		return status;
	}
	
	/*
	 * 读取银行卡列表信息
	 */
	public static int getBankCardList(byte cardtype)
	{
		String str;
		int status;
		int i;
		int[] outLen = new int[1];
		char[] tmp = new char[512];
		byte[] outBuff = new byte[200];
		
		cResult = selectUpcard(cardtype);
		if(cResult != 0)
		{
			status = STATUS_ERROR;
			return status;
		}
		else
		{
			byte[] inBuff = new byte[1];
			
			// Flag 0 asks only for the occupancy bitmap; inBuff and the length 2 are not sent for
			// this flag.
			cResult = GetBankCardEntry(cardtype, 0, inBuff, 2, outBuff, outLen);
			if(cResult != 0)
			{
				status = STATUS_ERROR;
				return status;
			}
			else
			{
				// 对outBuff做位运算得到是否存在交易的标识位，如outBuff[0]:ff,outBuff[1]:fc则说明10条银行都为空
				if((outBuff[0] == (byte)0xff))
				{
					if((outBuff[1] & 0xfc) == (byte)0xfc)
					{
						//银行卡都为空
						Arrays.fill(list_cardName, 0, 10, "");
						Arrays.fill(recordIndex, 1);
						status = STATUS_OK;
						return status;						
					}
				}
				// 说明不都为空
				String sTmp;
				str = "";
				// Builds a 10-character bit string from all 8 bits of byte 0 and the top 2 bits of
				// byte 1; bytes 0x7F 0xFC give "0111111111", so only slot 1 is read.
				sTmp = Integer.toBinaryString(outBuff[0] & 0xff);
				while(sTmp.length() < 8){
					sTmp = '0' + sTmp;
				}				
				str += sTmp;
				sTmp = Integer.toBinaryString(outBuff[1] & 0xff);
				while(sTmp.length() < 8){
					sTmp = '0' + sTmp;
				}
				str += sTmp.substring(0, 2);
				
				// '0' and '1' become 0 and 1, one per slot.
				for(i = 0; i < 10; i++)
				{
					recordIndex[i] = str.charAt(i) - '0';
				}
				
				// Reads one byte at offset 0 of SFI 3, kept below as defaultRec.
				cResult = ReadBinary(cardtype, 3, 0, 1, outBuff, outLen);
				if(cResult == STATUS_ACCESSSWITCHER_CLOSED){
					status = STATUS_ACCESSSWITCHER_CLOSED;
					
					return status;
				}
				if(cResult != 0){
					status = STATUS_ERROR;

					return status;
				}
			defaultRec=outBuff[0];
				
			//获取银行卡数量						
			//获取当前系统时间
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
			// One time stamp is taken before the loop and sent with each slot's info request.
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
			str = formatter.format(curDate);
			
			cardSum = 0;
			
			for(i =0; i < 10; i++)
			{
				// A 0 flag marks an occupied slot: it is counted in cardSum and its details are
				// fetched; other slots get empty strings.
				if(recordIndex[i] == 0)
				{
					cardSum++;
					
					//将日期和时间信息转为byte
					if(!ConversionTools.StringToBCD(str.toCharArray(), str.length(), tmp, outLen))
					{
						status = STATUS_ERROR;
						return status;
					}
					
					inBuff = new byte[outLen[0]];				
					for(int s = 0; s < outLen[0]; s++)
					{
						inBuff[s] = (byte)(tmp[s] & 0xff);				
					}
					
					// Card slots are numbered from 1 on the card, so array index i maps to card
					// index i + 1.
					cResult = GetBankCardInfo(cardtype,i+1,inBuff,outBuff,outLen);		
					if(cResult != 0){
						status = STATUS_ERROR;
						return status;
					}
													
					//获取银行卡名
					String cardname = "";
					// Bytes 0 to 19 of the reply hold the name as hex digits until the first 0xFF,
					// decoded like the card holder name.
					for(int s = 0; s < 20; s++) {	
						if(outBuff[s] == (byte) 0xff) break;
						else if((outBuff[s] & 0xf0) == 0){
							cardname += '0'+Integer.toHexString(outBuff[s] & 0xff);
						}else{
							cardname += Integer.toHexString(outBuff[s] & 0xff);
						}
					}
					list_cardName[i] = ConversionTools.GBKtoSring(cardname);
					
					//获取银行卡号
					byte[] cardno = new byte[10];
					// Bytes 20 to 29 hold the card number as packed digits padded with F.
					System.arraycopy(outBuff, 20, cardno, 0, 10);
					
					String cardNum = "";
					for(int j = 0; j < 10; j++) {
						// A byte whose high nibble is F ends the number; a byte with low nibble F
						// adds only its high digit, so 0x62 0x25 0x8F 0xFF gives "62258".
						if((cardno[j] & 0xf0) == 0xf0) break;
						if((cardno[j] &0x0f) == 0x0f){
							cardNum += Integer.toHexString(((cardno[j] >> 4) & 0xf) & 0xff);
						}else if((cardno[j] &0xf0) == 0){
							cardNum += '0';
							cardNum += Integer.toHexString(cardno[j] & 0xff);
						}else{
							cardNum += Integer.toHexString(cardno[j] & 0xff);
						}
					}
					list_cardNum[i] = cardNum;
				}else{
					list_cardName[i] = "";
					list_cardNum[i] = "";
				}
			}								
		}
	}
	// Reached only after all ten slots are handled; any earlier failure has already returned
	// STATUS_ERROR or STATUS_ACCESSSWITCHER_CLOSED.
	status = STATUS_OK;
	return status;
}
	
	
}
