/*
 * Builds smart-card commands (class, instruction, P1, P2, length, data) in one shared 300-byte
 * array and sends each through sdLib.Pboc_App_Direct_Command. It then turns the status word left
 * in sdLib.g_SW into a STATUS_ code, copying sdLib.g_Response out when a reply is expected.
 * Higher-level routines open the application with selectApp and then chain these commands to read
 * the holder name, list up to ten stored bank cards from a 10-bit slot bitmap and append a
 * transaction record. MAC and decryption routines first feed InitForDescrypt a BCD timestamp and
 * then run DesCrypt. Hex text is packed with StringToBCD, and card text comes back as hex that
 * GBKtoSring decodes. Every field is static and shared, including the PIN flag the update commands
 * consult, so calls must not run concurrently.
 */
package com.torsazo.sdlib;

import com.torsazo.sdlibIC.SumaSDlibIC;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;


public class CUPMobileApdu {

	/**
	 * Single shared library object; each command reads its outcome back from its g_SW, g_Response
	 * and g_RespLen fields right after Pboc_App_Direct_Command returns, so those must be read
	 * before the next command is sent.
	 */
	public static SumaSDlibIC sdLib = new SumaSDlibIC();
	static int fd = -1;

	/**
	 * Return codes for every routine here; STATUS_OK is 0, which is why the command helpers start
	 * with ret = 0 and the high-level routines test results against 0 directly.
	 */
	public final static int STATUS_OK = 0;
	public final static int STATUS_COMMUNICATION_FAILED = 1;
	public final static int STATUS_ERROR = 2;
	public final static int STATUS_PIN_NOT_BLOCKED = 3;
	public final static int STATUS_PIN_BLOCK = 4;
	public final static int STATUS_PIN_NOT_VERIFIED = 5;
	public final static int STATUS_ACCESSSWITCHER_CLOSED = 6;

	/**
	 * Values of g_pinState; a static char starts at 0, so the state begins as not verified until
	 * VerifyPIN, UnblockPIN or ChangePIN succeeds.
	 */
	private final static char PIN_IS_VERIFIED = 1;
	private final static char PIN_NOT_VERIFIED = 0;

	/**
	 * Status words compared with sdLib.g_SW by Arrays.equals, so only an exact two-byte match
	 * counts; 0x9000 is success and each command maps the 0x69xx words to its own STATUS_ code.
	 */
	private final static byte[] SW_OK = { (byte) 0x90, (byte) 0x00 };
	private final static byte[] SW_SECURITY_STATUS_NOT_SATISFIED = { 0x69,
			(byte) 0x82 };
	private final static byte[] SW_FILE_INVALID = { 0x69, (byte) 0x83 };
	private final static byte[] SW_CONDITIONS_NOT_SATISFIED = { 0x69,
			(byte) 0x85 };

	/**
	 * Command buffer reused by every command: each one first fills it with 0xFF, so data bytes
	 * beyond what is copied in go out as 0xFF padding, and g_apduLen holds the number of bytes to
	 * send.
	 */
	private static byte[] g_apduBuf = new byte[300];

	private static int g_apduLen = 0;
	/**
	 * Set by the PIN commands and read only by UpdateBinary and UpdateRecord to tell an unverified
	 * PIN apart from a closed access switch when the card answers 0x6982.
	 */
	private static char g_pinState;

	public static String cardHolderName = "张三";
	public static String cardHolderPhone;
	public static String certificateType;
	public static String certificateNum;

	public static int defaultRec;

	/**
	 * Scratch holder for the status of the latest step in the high-level routines; each step
	 * overwrites it.
	 */
	private static int cResult;

	/**
	 * Response buffer and length slot used by getCardHolderInfo.
	 */
	private static int g_outLen[] = new int[1];
	private static byte[] g_outData = new byte[512];
	/**
	 * Work area where UpdateEF05 assembles its record; it is refilled with 0xFF on each call.
	 */
	private static byte[] g_inData = new byte[500];
	private static int g_inLen[] = new int[1];

	/**
	 * Per-slot results of getBankCardList: index i describes card record i + 1, recordIndex holds
	 * the bitmap bit for that slot and cardSum counts the slots marked in use.
	 */
	public static String[] list_cardName = new String[10];
	public static String[] list_cardNum = new String[10];
	public static int[] recordIndex = new int[10];
	public static int[] indexConsistent = new int[10];
	public static int cardSum = 0;
	public static String[] list_transaction = new String[20];


	/**
	 * Sends a select command with the caller's bytes as its body: type 0 puts 0x00 in P1 and type
	 * 1 puts 0x04. The length byte is inLength, so a 15-byte identifier yields a 20-byte command.
	 * Only a 0x9000 status gives STATUS_OK, and the reply is not copied, so outLength stays 0.
	 */
	public static int Select(int type, byte[] inBuff, int inLength,
			byte[] outBuff, int[] outLength) {

		int ret = 0;
		Arrays.fill(g_apduBuf, (byte) 0xff);
		outLength[0] = 0;

		g_apduBuf[0] = (byte) 0x01;
		g_apduBuf[1] = (byte) 0xA4;

		if (type == 0) {
			g_apduBuf[2] = (byte) 0x00;
		} else if (type == 1) {
			g_apduBuf[2] = (byte) 0x04;
		}
		g_apduBuf[3] = (byte) 0x00;

		g_apduBuf[4] = (byte) inLength;

		System.arraycopy(inBuff, 0, g_apduBuf, 5, inLength);

		g_apduLen = inLength + 5;

		if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
			if (!Arrays.equals(sdLib.g_SW, SW_OK)) {
				ret = STATUS_ERROR;
			}
		} else {
			ret = STATUS_ERROR;
		}
		return ret;
	}

	/**
	 * Opens the application, reads 64 bytes from short file 1 at offset 0 and rebuilds the name as
	 * hex so GBKtoSring can decode it; on any failure cardHolderName keeps its previous value.
	 */
	public static int getCardHolderInfo() {
		int ret = STATUS_ERROR;
		String tempName = "";

		cResult = selectApp();
		if (cResult != STATUS_OK)
			return STATUS_ERROR;
		cResult = ReadBinary(1, 0, 64, g_outData, g_outLen);
		if (cResult == STATUS_ACCESSSWITCHER_CLOSED)
		{
			ret = STATUS_ACCESSSWITCHER_CLOSED;
		} else if (cResult == STATUS_OK) {
			// first 20 bytes hold the GBK-encoded holder name
			for (int s = 0; s < 20; s++)
			{
				// Each byte becomes two lowercase hex digits, with a leading 0 for bytes below
				// 0x10 so the pairs stay aligned (0x05 gives "05"); the first 0xFF byte ends the
				// name.
				if ((g_outData[s] & 0xFF) == 0xFF)
					break;
				if ((g_outData[s] & 0xF0) == 0x00)
					tempName += '0' + Integer.toHexString(g_outData[s]
							& 0xFF);
				else
					tempName += Integer.toHexString(g_outData[s] & 0xFF);
			}
			cardHolderName = GBKtoSring(tempName);
			ret = STATUS_OK;
		}
		return ret;
	}

	/**
	 * P1 selects the file: sfi 0 reads the current file with P1 0x00, otherwise bit 0x80 is
	 * combined with the five-bit identifier, so sfi 3 gives 0x83. offset goes into P2 and
	 * expectLen into the length byte, each cut to 8 bits. On 0x9000 the whole reply of g_RespLen
	 * bytes is copied into outBuff, which must be large enough; any other status or a failed send
	 * gives STATUS_ERROR.
	 */
	public static int ReadBinary(int sfi, int offset, int expectLen,
			byte[] outBuff, int[] outLength) {
		int ret = 0;
		Arrays.fill(g_apduBuf, (byte) 0xff);
		outLength[0] = 0;
		g_apduBuf[0] = (byte) 0x01;
		g_apduBuf[1] = (byte) 0xB0;

		if (sfi == 0) {
			g_apduBuf[2] = (byte) 0x00;
		} else {
			g_apduBuf[2] = (byte) 0x80;

			g_apduBuf[2] |= (byte) (sfi & 0x1F);
		}
		g_apduBuf[3] = (byte) offset;
		g_apduBuf[4] = (byte) expectLen;

		g_apduLen = 5;

		if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
			if (Arrays.equals(sdLib.g_SW, SW_OK)) {
				System.arraycopy(sdLib.g_Response, 0, outBuff, 0,
						sdLib.g_RespLen);
				outLength[0] = sdLib.g_RespLen;
			} else {
				ret = STATUS_ERROR;
			}
		} else {
			ret = STATUS_ERROR;
		}
		return ret;
	}

	/**
	 * P1 is the record number and P2 is the identifier shifted left 3 with 0x04 added, so sfi 5
	 * gives 0x2C. A 0x6982 reply is reported as STATUS_ACCESSSWITCHER_CLOSED; other non-success
	 * statuses and failed sends give STATUS_ERROR.
	 */
	public static int ReadRecord(int sfi, int recNumber, int expectLen,
			byte[] outBuff, int[] outLength) {
		int ret = 0;
		Arrays.fill(g_apduBuf, (byte) 0xff);
		outLength[0] = 0;

		g_apduBuf[0] = (byte) 0x01;
		g_apduBuf[1] = (byte) 0xB2;

		g_apduBuf[2] = (byte) recNumber;

		g_apduBuf[3] = (byte) 0x04;
		g_apduBuf[3] |= (byte) ((sfi & 0x1F) << 3);

		g_apduBuf[4] = (byte) expectLen;

		g_apduLen = 5;

		if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
			if (Arrays.equals(sdLib.g_SW, SW_OK)) {
				System.arraycopy(sdLib.g_Response, 0, outBuff, 0,
						sdLib.g_RespLen);
				outLength[0] = sdLib.g_RespLen;
			} else {

				if (Arrays.equals(sdLib.g_SW,
						SW_SECURITY_STATUS_NOT_SATISFIED)) {
					ret = STATUS_ACCESSSWITCHER_CLOSED;
				} else {
					ret = STATUS_ERROR;
				}
			}
		} else {
			ret = STATUS_ERROR;
		}
		return ret;
	}

	/**
	 * Writes inLength bytes at offset with the same P1 rule as ReadBinary, in a command of 5 +
	 * inLength bytes. On 0x6982, files 1 and 2 give STATUS_ERROR; for any other file, g_pinState
	 * separates an unverified PIN from a closed access switch.
	 */
	public static int UpdateBinary(int sfi, int offset, byte[] inBuff,
			int inLength) {
		int ret = 0;
		Arrays.fill(g_apduBuf, (byte) 0xff);

		g_apduBuf[0] = (byte) 0x01;
		g_apduBuf[1] = (byte) 0xD6;

		if (sfi == 0) {
			g_apduBuf[2] = (byte) 0x00;
		} else {
			g_apduBuf[2] = (byte) 0x80;
			g_apduBuf[2] |= (byte) (sfi & 0x1F);
		}

		g_apduBuf[3] = (byte) offset;

		g_apduBuf[4] = (byte) inLength;

		System.arraycopy(inBuff, 0, g_apduBuf, 5, inLength);

		g_apduLen = inLength + 5;

		if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
			if (Arrays.equals(sdLib.g_SW, SW_OK)) {
			} else {
				if (Arrays.equals(sdLib.g_SW,
						SW_SECURITY_STATUS_NOT_SATISFIED)) {
					if (sfi == 1 || sfi == 2)
						ret = STATUS_ERROR;
					else if (g_pinState != PIN_IS_VERIFIED)
						ret = STATUS_PIN_NOT_VERIFIED;
					else
						ret = STATUS_ACCESSSWITCHER_CLOSED;
				} else {
					ret = STATUS_ERROR;
				}
			}
		} else {
			ret = STATUS_ERROR;
		}
		return ret;
	}

	/**
	 * Same addressing as ReadRecord with the data appended. A 0x6982 reply becomes
	 * STATUS_PIN_NOT_VERIFIED unless a PIN command has succeeded earlier, in which case it becomes
	 * STATUS_ACCESSSWITCHER_CLOSED.
	 */
	public static int UpdateRecord(int sfi, int recNumber, byte[] inBuff,
			int inLength) {
		int ret = 0;
		Arrays.fill(g_apduBuf, (byte) 0xff);

		g_apduBuf[0] = (byte) 0x01;
		g_apduBuf[1] = (byte) 0xDC;

		g_apduBuf[2] = (byte) recNumber;

		g_apduBuf[3] = (byte) 0x04;
		g_apduBuf[3] |= (byte) ((sfi & 0x1F) << 3);

		g_apduBuf[4] = (byte) inLength;
		System.arraycopy(inBuff, 0, g_apduBuf, 5, inLength);

		g_apduLen = inLength + 5;

		if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
			if (Arrays.equals(sdLib.g_SW, SW_OK)) {
			} else {
				if (Arrays.equals(sdLib.g_SW,
						SW_SECURITY_STATUS_NOT_SATISFIED)) {
					if (g_pinState != PIN_IS_VERIFIED)
						ret = STATUS_PIN_NOT_VERIFIED;
					else
						ret = STATUS_ACCESSSWITCHER_CLOSED;
				} else {
					ret = STATUS_ERROR;
				}
			}
		} else {
			ret = STATUS_ERROR;
		}
		return ret;
	}


	/**
	 * Clears g_pinState before anything else, so a rejected or malformed attempt leaves later
	 * updates reporting an unverified PIN. PINs of 3 to 8 bytes are accepted; shorter or longer
	 * ones return STATUS_ERROR without contacting the card.
	 */
	public static int VerifyPIN(byte[] inBuff, int inLength) {

		int ret = 0;

		Arrays.fill(g_apduBuf, (byte) 0xff);

		g_pinState = PIN_NOT_VERIFIED;

		g_apduBuf[0] = (byte) 0x01;
		g_apduBuf[1] = (byte) 0x20;
		g_apduBuf[2] = (byte) 0x00;
		g_apduBuf[3] = (byte) 0x00;

		if (inLength > 8 || inLength < 3) {
			ret = STATUS_ERROR;
		} else {
			// The body is always 8 bytes: a 4-byte PIN is followed by four 0xFF bytes, giving a
			// 13-byte command.
			g_apduBuf[4] = (byte) 0x08;
			System.arraycopy(inBuff, 0, g_apduBuf, 5, inLength);
			Arrays.fill(g_apduBuf, 5 + inLength, 13, (byte) 0xff);

			g_apduLen = 13;


			if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
				if (Arrays.equals(sdLib.g_SW, SW_OK)) {
					g_pinState = PIN_IS_VERIFIED;
				} else {
					// A 0x6983 reply is reported as a blocked PIN; any other non-success status as
					// STATUS_ERROR.
					if (Arrays.equals(sdLib.g_SW, SW_FILE_INVALID)) {
						ret = STATUS_PIN_BLOCK;
					} else {
						ret = STATUS_ERROR;
					}
				}
			} else {
				ret = STATUS_ERROR;
			}
		}
		return ret;
	}

	/**
	 * The body is two fixed 8-byte fields, the PUK at offset 5 and the new PIN at offset 13, each
	 * padded by the 0xFF prefill; hence length byte 0x10 and 21 bytes in total. Success marks the
	 * PIN verified, and 0x6985 is reported as the PIN not being blocked.
	 */
	public static int UnblockPIN(byte[] puk, int pukLen, byte[] newPin,
			int pinLen) {
		int ret = 0;
		Arrays.fill(g_apduBuf, (byte) 0xff);

		g_apduBuf[0] = (byte) 0x81;
		g_apduBuf[1] = (byte) 0x2C;
		g_apduBuf[2] = (byte) 0x00;
		g_apduBuf[3] = (byte) 0x00;
		g_apduBuf[4] = (byte) 0x10;

		if (pukLen > 8 || pukLen < 3 || pinLen > 8 || pinLen < 3) {
			ret = STATUS_ERROR;
		} else {
			System.arraycopy(puk, 0, g_apduBuf, 5, pukLen);
			System.arraycopy(newPin, 0, g_apduBuf, 13, pinLen);
			g_apduLen = 21;
			if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
				if (Arrays.equals(sdLib.g_SW, SW_OK)) {
					g_pinState = PIN_IS_VERIFIED;
				} else {
					if (Arrays.equals(sdLib.g_SW, SW_CONDITIONS_NOT_SATISFIED)) {
						ret = STATUS_PIN_NOT_BLOCKED;
					} else {
						ret = STATUS_ERROR;
					}
				}
			} else {
				ret = STATUS_ERROR;
			}
		}
		return ret;
	}

	/**
	 * type 0 selects P1 0x01 and any other value P1 0x02; both values must be 3 to 8 bytes. As in
	 * VerifyPIN, 0x6983 maps to a blocked PIN, and success marks the PIN verified.
	 */
	public static int ChangePIN(int type, byte[] oldData, int oldLen,
			byte[] newData, int newLen) {
		int ret = 0;
		Arrays.fill(g_apduBuf, (byte) 0xff);

		g_apduLen = 0;
		g_apduBuf[0] = (byte) 0x81;
		g_apduBuf[1] = (byte) 0x5E;
		if (type == 0) {
			g_apduBuf[2] = (byte) 0x01;
		} else {
			g_apduBuf[2] = (byte) 0x02;
		}
		g_apduBuf[3] = (byte) 0x00;

		if (oldLen > 8 || oldLen < 3 || newLen > 8 || newLen < 3) {
			ret = STATUS_ERROR;
		} else {
			// data field: old value, 0xFF separator, new value
			System.arraycopy(oldData, 0, g_apduBuf, 5, oldLen);
			// g_apduLen first counts only body bytes. With oldLen 3 and newLen 4, the separator
			// sits at offset 8 and the new value starts at offset 9. The length byte becomes 3 + 4
			// + 1 = 8, and the command is 13 bytes.
			g_apduLen += oldLen;
			g_apduBuf[5 + oldLen] = (byte) 0xff;
			System.arraycopy(newData, 0, g_apduBuf, 5 + g_apduLen + 1, newLen);
			g_apduLen += newLen;
			g_apduBuf[4] = (byte) (g_apduLen + 1);
			g_apduLen = 5 + g_apduLen + 1;

			if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
				if (Arrays.equals(sdLib.g_SW, SW_OK)) {
					g_pinState = PIN_IS_VERIFIED;
				} else {
					if (Arrays.equals(sdLib.g_SW, SW_FILE_INVALID)) {
						ret = STATUS_PIN_BLOCK;
					} else {
						ret = STATUS_ERROR;
					}
				}
			} else {
				ret = STATUS_ERROR;
			}
		}
		return ret;
	}

	/**
	 * Puts keyID and keyIndex in P1 and P2 and sends the caller's bytes as the body; key
	 * identifiers 0x20 and 0x16 are refused with STATUS_ERROR before anything is sent. caculateMAC
	 * and loadDescrypt call this with an 8-byte BCD timestamp before any DesCrypt.
	 */
	public static int InitForDescrypt(byte keyID, byte keyIndex, byte[] inBuff,
			int inLength) {
		int ret = 0;
		Arrays.fill(g_apduBuf, (byte) 0xff);

		g_apduBuf[0] = (byte) 0x81;
		g_apduBuf[1] = (byte) 0x1A;
		g_apduBuf[2] = keyID;
		if (keyID == 0x20 || keyID == 0x16) {
			ret = STATUS_ERROR;
		} else {
			g_apduBuf[3] = keyIndex;
			g_apduBuf[4] = (byte) inLength;
			System.arraycopy(inBuff, 0, g_apduBuf, 5, inLength);

			g_apduLen = inLength + 5;
			if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
				if (Arrays.equals(sdLib.g_SW, SW_OK)) {
				} else {
					ret = STATUS_ERROR;
				}
			} else {
				ret = STATUS_ERROR;
			}
		}
		return ret;
	}

	/**
	 * mode is passed unchanged as P1. The input length must be a multiple of 8 or the call returns
	 * STATUS_ERROR unsent, and it must fit the one-byte length field, as the 240-byte chunks of
	 * the callers do. Only a 0x9000 reply yields STATUS_OK with the reply copied out.
	 */
	public static int DesCrypt(byte mode, byte[] inBuff, int inLength,
			byte[] outBuff, int[] outLength) {
		int ret = STATUS_ERROR;
		Arrays.fill(g_apduBuf, (byte) 0xff);
		outLength[0] = 0;
		g_apduBuf[0] = (byte) 0x81;
		g_apduBuf[1] = (byte) 0xFA;
		g_apduBuf[2] = mode;
		g_apduBuf[3] = (byte) 0x00;

		if (inLength % 8 != 0) {
			return ret;
		}
		g_apduBuf[4] = (byte) inLength;
		System.arraycopy(inBuff, 0, g_apduBuf, 5, inLength);
		g_apduLen = inLength + 5;

		if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
			if (Arrays.equals(sdLib.g_SW, SW_OK)) {
				System.arraycopy(sdLib.g_Response, 0, outBuff, 0,
						sdLib.g_RespLen);
				outLength[0] = sdLib.g_RespLen;
				ret = STATUS_OK;
			}
		}

		return ret;
	}

	/**
	 * Requests expectLen bytes of pending reply; expectLen 0 returns STATUS_ERROR without sending
	 * anything.
	 */
	public static int GetResponse(int expectLen, byte[] outBuff,
			int[] outLength) {
		int ret = STATUS_ERROR;

		Arrays.fill(g_apduBuf, (byte) 0xff);

		g_apduBuf[0] = (byte) 0x01;
		g_apduBuf[1] = (byte) 0xC0;
		g_apduBuf[2] = (byte) 0x00;
		g_apduBuf[3] = (byte) 0x00;

		if (expectLen != 0) {
			g_apduBuf[4] = (byte) expectLen;
			g_apduLen = 5;

			if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
				if (Arrays.equals(sdLib.g_SW, SW_OK)) {
					System.arraycopy(sdLib.g_Response, 0, outBuff, 0,
							sdLib.g_RespLen);
					outLength[0] = sdLib.g_RespLen;
					ret = STATUS_OK;
				}
			}
		}

		return ret;
	}

	/**
	 * type 0 asks for 2 bytes with P2 0x01; getBankCardList reads these as the slot bitmap. type 1
	 * uses P2 0x02 with a 10-byte body from inBuff, padded with 0xFF when inLength is under 10 and
	 * refused when above. inBuff is not read for type 0.
	 */
	public static int GetBankCardEntry(int type, byte[] inBuff, int inLength,
			byte[] outBuff, int[] outLength) {
		int ret = STATUS_ERROR;
		Arrays.fill(g_apduBuf, (byte) 0xff);
		outLength[0] = 0;
		g_apduBuf[0] = (byte) 0x81;
		g_apduBuf[1] = (byte) 0xF2;
		g_apduBuf[2] = (byte) 0x00;
		if (type == 0) {
			g_apduBuf[3] = (byte) 0x01;
			g_apduBuf[4] = (byte) 0x02;
			g_apduLen = 5;
		} else if (type == 1) {
			g_apduBuf[3] = (byte) 0x02;
			g_apduBuf[4] = (byte) 0x0A;
			g_apduLen = 15;
		}
		if (type == 1) {
			if (inLength > 10)
				return ret;
			System.arraycopy(inBuff, 0, g_apduBuf, 5, inLength);
		}
		if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
			if (Arrays.equals(sdLib.g_SW, SW_OK)) {
				System.arraycopy(sdLib.g_Response, 0, outBuff, 0,
						sdLib.g_RespLen);
				outLength[0] = sdLib.g_RespLen;
				ret = STATUS_OK;
			}
		}
		return ret;
	}

	/**
	 * Sends P1 0x02, the record number as P2, and an 8-byte body. dateAndTime is copied from
	 * offset 5, then byte 12 is set to 0x80, so a 7-byte BCD timestamp fills offsets 5 to 11 and
	 * is followed by 0x80.
	 */
	public static int GetBankCardInfo(int recNumber, byte[] dateAndTime,
			byte[] outBuff, int[] outLength) {
		int ret = 0;
		Arrays.fill(g_apduBuf, (byte) 0xff);
		outLength[0] = 0;
		g_apduBuf[0] = (byte) 0x81;
		g_apduBuf[1] = (byte) 0xF8;
		g_apduBuf[2] = (byte) 0x02;
		g_apduBuf[3] = (byte) recNumber;
		g_apduBuf[4] = (byte) 0x08;
		System.arraycopy(dateAndTime, 0, g_apduBuf, 5, dateAndTime.length);
		g_apduBuf[12] = (byte) 0x80;
		g_apduLen = 13;
		if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
			if (Arrays.equals(sdLib.g_SW, SW_OK)) {
				System.arraycopy(sdLib.g_Response, 0, outBuff, 0,
						sdLib.g_RespLen);
				outLength[0] = sdLib.g_RespLen;
			} else {
				ret = STATUS_ERROR;
			}
		} else {
			ret = STATUS_ERROR;
		}

		return ret;
	}

	/**
	 * true sends P2 0x01 and false P2 0x02 with a zero length byte; any status other than 0x9000
	 * gives STATUS_ERROR.
	 */
	public static int AccessSwitch(boolean switcherFlag) {
		int ret = 0;
		Arrays.fill(g_apduBuf, (byte) 0xff);
		g_apduBuf[0] = (byte) 0x81;
		g_apduBuf[1] = (byte) 0xF6;
		g_apduBuf[2] = (byte) 0x00;
		if (switcherFlag) {
			g_apduBuf[3] = (byte) 0x01;
		} else {
			g_apduBuf[3] = (byte) 0x02;
		}
		g_apduBuf[4] = (byte) 0x00;
		g_apduLen = 5;
		if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
			if (!Arrays.equals(sdLib.g_SW, SW_OK)) {
				ret = STATUS_ERROR;
			}
		} else {
			ret = STATUS_ERROR;
		}
		return ret;
	}

	/**
	 * Writes a 20-byte name field to the given record with P2 0x24, the value the ReadRecord rule
	 * gives for sfi 4. Shorter names are padded with 0xFF, and longer ones return STATUS_ERROR
	 * unsent. 0x6982 maps to STATUS_PIN_NOT_VERIFIED; other failures give STATUS_ERROR.
	 */
	public static int UpdateCardName(int recNumber, byte[] inBuff,
			int inLength) {
		int ret = STATUS_ERROR;
		Arrays.fill(g_apduBuf, (byte) 0xff);
		g_apduBuf[0] = (byte) 0x81;
		g_apduBuf[1] = (byte) 0xD4;
		g_apduBuf[2] = (byte) recNumber;
		g_apduBuf[3] = (byte) 0x24;
		g_apduBuf[4] = (byte) 0x14;
		if (inLength <= 20) {
			g_apduLen = 25;
			System.arraycopy(inBuff, 0, g_apduBuf, 5, inLength);
			if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
				if (Arrays.equals(sdLib.g_SW, SW_OK)) {
					ret = STATUS_OK;
				} else if (Arrays.equals(sdLib.g_SW,
						SW_SECURITY_STATUS_NOT_SATISFIED)) {
					ret = STATUS_PIN_NOT_VERIFIED;
				}
			}
		}
		return ret;
	}

	/**
	 * Asks for 8 bytes and copies whatever reply length the card returns.
	 */
	public static int GetChallenge(byte[] outBuff, int[] outLength) {
		int ret = 0;
		Arrays.fill(g_apduBuf, (byte) 0xff);
		g_apduBuf[0] = (byte) 0x01;
		g_apduBuf[1] = (byte) 0x84;
		g_apduBuf[2] = (byte) 0x00;
		g_apduBuf[3] = (byte) 0x00;
		g_apduBuf[4] = (byte) 0x08;
		g_apduLen = 5;
		if (sdLib.Pboc_App_Direct_Command(g_apduBuf, g_apduLen)) {
			if (Arrays.equals(sdLib.g_SW, SW_OK)) {
				System.arraycopy(sdLib.g_Response, 0, outBuff, 0,
						sdLib.g_RespLen);
				outLength[0] = sdLib.g_RespLen;
			} else {
				ret = STATUS_ERROR;
			}
		} else {
			ret = STATUS_ERROR;
		}
		return ret;
	}

	/**
	 * Opens the application and runs VerifyPIN with a fixed three-byte value. It then builds a
	 * record and writes it to record 0 of short file 5 through UpdateRecord. Any non-zero
	 * UpdateRecord status, including the PIN and access-switch codes, is returned as STATUS_ERROR.
	 */
	public static int UpdateEF05(int transType, float transAMT, String cardNum,
			String merchantCode) {
		int ret = STATUS_ERROR;
		int outLen[] = new int[1];

		cResult = selectApp();
		if (cResult != 0)
			return STATUS_ERROR;
		byte[] inBuff = { 0x12, 0x34, 0x56 };
		VerifyPIN(inBuff, inBuff.length);

		Arrays.fill(g_inData, (byte) 0xff);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		char str_bcd[] = new char[512];
		int inputIndex;
		// record layout: BCD date/time, type, amount bits, card number, merchant code
		if (StringToBCD(str.toCharArray(), str.length(), str_bcd, outLen)) {
			// The 14-digit timestamp packs into 7 BCD bytes at offset 0, followed by one byte of
			// transType.
			inBuff = new byte[outLen[0]];
			for (int i = 0; i < outLen[0]; i++)
				inBuff[i] = (byte) (str_bcd[i] & 0xFF);
			System.arraycopy(inBuff, 0, g_inData, 0, outLen[0]);
			inputIndex = outLen[0];
			g_inData[inputIndex++] = (byte) transType;
			// The amount is stored as its raw IEEE 754 float bits: 1.5f has bits 0x3FC00000, so
			// the hex "3fc00000" packs into the four bytes 3F C0 00 00.
			str = Integer.toHexString(Float.floatToRawIntBits(transAMT));
			if (str.length() < 8) {
				str = '0' + str;
			}
			str_bcd = new char[512];
			if (StringToBCD(str.toCharArray(), str.length(), str_bcd, outLen)) {
				inBuff = new byte[outLen[0]];
				for (int i = 0; i < outLen[0]; i++)
					inBuff[i] = (byte) (str_bcd[i] & 0xFF);
				System.arraycopy(inBuff, 0, g_inData, inputIndex, outLen[0]);
				inputIndex += outLen[0];
			} else
				return STATUS_ERROR;
			str_bcd = new char[512];
			// The card number is padded with F digits to 20 characters, giving 10 bytes, so "6222"
			// becomes 62 22 followed by eight 0xFF bytes.
			while (cardNum.length() < 20) {
				cardNum += 'F';
			}
			if (StringToBCD(cardNum.toCharArray(), cardNum.length(), str_bcd,
					outLen)) {
				inBuff = new byte[outLen[0]];
				for (int i = 0; i < outLen[0]; i++)
					inBuff[i] = (byte) (str_bcd[i] & 0xFF);
				System.arraycopy(inBuff, 0, g_inData, inputIndex, outLen[0]);
				inputIndex += outLen[0];
			} else
				return STATUS_ERROR;
			str_bcd = new char[512];
			// The merchant code must be hex digits, and an odd length ends in a 0xF nibble. With 7
			// + 1 + 4 + 10 bytes before it, the merchant code starts at offset 22.
			if (StringToBCD(merchantCode.toCharArray(), merchantCode.length(),
					str_bcd, outLen)) {
				inBuff = new byte[outLen[0]];
				for (int i = 0; i < outLen[0]; i++)
					inBuff[i] = (byte) (str_bcd[i] & 0xFF);
				System.arraycopy(inBuff, 0, g_inData, inputIndex, outLen[0]);
				inputIndex += outLen[0];
			} else
				return STATUS_ERROR;
		} else
			return STATUS_ERROR;
		// Only the bytes actually built are written, so the record is 22 bytes plus half the
		// merchant code length, rounded up.
		byte[] update_data = new byte[inputIndex];
		System.arraycopy(g_inData, 0, update_data, 0, inputIndex);
		ret = UpdateRecord(5, 0, update_data, inputIndex);
		if (ret == 0)
			return STATUS_OK;
		else
			return STATUS_ERROR;
	}

	/**
	 * Opens the application, reads the 2-byte slot bitmap and reads one byte from short file 3
	 * into defaultRec. It then fetches, with the current timestamp, each slot marked in use and
	 * decodes its name and card number. Results land in the static list arrays, and a command
	 * failure returns STATUS_ERROR with the arrays partly updated.
	 */
	public static int getBankCardList() {
		byte[] outBuff = new byte[200];
		char str_bcd[] = new char[512];
		String currentDate;
		int outLen[] = new int[1];
		cResult = selectApp();
		if (cResult != 0)
			return STATUS_ERROR;
		byte[] inBuff = new byte[1];
		cResult = GetBankCardEntry(0, inBuff, 2, outBuff, outLen);
		if (cResult != 0)
			return STATUS_ERROR;

		if (outBuff[0] == (byte) 0xFF && (outBuff[1] & 0xFC) == (byte) 0xFC) {
			Arrays.fill(list_cardName, 0, 10, "");
			Arrays.fill(recordIndex, 1);
			return STATUS_OK;
		}
		// first 10 bits of the entry bitmap: 0 means the record slot is used
		byte arrayByte0 = outBuff[0];
		// The bitmap becomes a '0'/'1' string with each byte padded to 8 digits: bytes 0x3F and
		// 0xC0 give "00111111" plus "11", marking only records 1 and 2 as used.
		String str = "";
		String str1 = Integer.toBinaryString(arrayByte0 & 0xFF);
		while (str1.length() < 8) {
			str1 = '0' + str1;
		}
		str += str1;
		byte arrayByte1 = outBuff[1];
		String str2 = Integer.toBinaryString(arrayByte1 & 0xFF);
		while (str2.length() < 8) {
			str2 = '0' + str2;
		}
		str += str2.substring(0, 2);
		for (int i = 0; i < 10; i++) {
			recordIndex[i] = str.charAt(i) - '0';
		}
		cResult = ReadBinary(0x03, 0, 1, outBuff, outLen);
		if (cResult == STATUS_ACCESSSWITCHER_CLOSED)
		{
			return STATUS_ACCESSSWITCHER_CLOSED;
		} else if (cResult != 0)
			return STATUS_ERROR;
		else {
			// The byte is stored signed, so values above 0x7F become negative.
			defaultRec = outBuff[0];
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		currentDate = formatter.format(curDate);
		cardSum = 0;
		for (int i = 0; i < 10; i++) {
			if (recordIndex[i] == 0) {
				cardSum++;
				// The same timestamp is packed for every slot into 7 bytes, which GetBankCardInfo
				// places ahead of its 0x80 byte.
				if (StringToBCD(currentDate.toCharArray(),
						currentDate.length(), str_bcd, outLen) == false)
					return STATUS_ERROR;
				inBuff = new byte[outLen[0]];
				for (int j = 0; j < outLen[0]; j++)
					inBuff[j] = (byte) (str_bcd[j] & 0xFF);
				cResult = GetBankCardInfo(i + 1, inBuff, outBuff, outLen);
				if (cResult != 0)
					return STATUS_ERROR;
				String str_cardname = "";
				// Bytes 0 to 19 of the reply hold the name, rebuilt as two-digit hex and cut at
				// the first 0xFF, as in getCardHolderInfo.
				for (int j = 0; j < 20; j++) {
					if ((outBuff[j] & 0xFF) == 0xFF) {
						break;
					} else if ((outBuff[j] & 0xF0) == 0x00)
						str_cardname += '0'
								+ Integer.toHexString(outBuff[j] & 0xFF);
					else
						str_cardname += Integer.toHexString(outBuff[j] & 0xFF);
				}
				list_cardName[i] = GBKtoSring(str_cardname);
				byte[] str_cardnum_bytes = new byte[10];
				// Bytes 20 to 29 hold the card number as BCD. A byte with high nibble F ends it, a
				// low nibble F adds only the high digit, and other bytes add two digits, so 62 22
				// 1F FF gives "62221".
				System.arraycopy(outBuff, 20, str_cardnum_bytes, 0, 10);
				String str_cardnum = "";
				for (int j = 0; j < 10; j++) {
					if ((str_cardnum_bytes[j] & 0xF0) == 0xF0)
						break;
					if ((str_cardnum_bytes[j] & 0x0F) == 0x0F) {
						str_cardnum += Integer.toHexString((((str_cardnum_bytes[j] >> 4) & 0x0F) & 0xFF));
					} else if ((str_cardnum_bytes[j] & 0xF0) == 0x00) {
						str_cardnum += '0';
						str_cardnum += Integer.toHexString(str_cardnum_bytes[j] & 0xFF);
					} else
						str_cardnum += Integer.toHexString(str_cardnum_bytes[j] & 0xFF);
				}
				list_cardNum[i] = str_cardnum;
			} else {
				// Unused slots are cleared so entries from an earlier listing do not remain.
				list_cardName[i] = "";
				list_cardNum[i] = "";
			}
		}
		return STATUS_OK;
	}

	// Decodes a hex string: pairs starting with a digit are single
	// characters, other groups of four are GBK double-byte codes.
	public static String GBKtoSring(String gbkEncoding) {

		// A group starting with a digit is read as one char from two hex digits in either case, so
		// "4a" yields the char 0x4A; any other start takes four characters through toGbkChar.
		// Input must split exactly into such groups, since a short final group makes charAt or
		// substring throw.
		String sResult = "";
		int i = 0;
		while (i < gbkEncoding.length()) {

			if (gbkEncoding.charAt(i) >= '0' && gbkEncoding.charAt(i) <= '9') {

				char tmp = (char) ((gbkEncoding.charAt(i) - 0x30) * 0x10);
				tmp += (gbkEncoding.charAt(i + 1) >= '0' && gbkEncoding
						.charAt(i + 1) <= '9') ? gbkEncoding.charAt(i + 1) - 0x30
						: (gbkEncoding.charAt(i + 1) >= 'A' && gbkEncoding
								.charAt(i + 1) <= 'F') ? gbkEncoding
								.charAt(i + 1) - 0x37
								: (gbkEncoding.charAt(i + 1) >= 'a' && gbkEncoding
										.charAt(i + 1) <= 'f') ? gbkEncoding
										.charAt(i + 1) - 0x57 : gbkEncoding
										.charAt(i + 1);
				sResult += tmp;
				i += 2;

			} else {
				String sTmp = gbkEncoding.substring(i, i + 4);
				sResult += toGbkChar(sTmp);
				i += 4;
			}
		}

		return sResult;
	}

	/**
	 * Rejects anything but exactly four hex digits, splits the value into a high and a low byte
	 * and decodes those two bytes with the platform's GBK charset, returning the first char;
	 * "b0a1" becomes the bytes B0 and A1.
	 */
	public static char toGbkChar(String gbkEncoding) {

		if (gbkEncoding == null || !gbkEncoding.matches("[0-9a-fA-F]{4}")) {
			throw new IllegalArgumentException("GBK encoding data error!");
		}

		int num = Integer.parseInt(gbkEncoding, 16);
		if (num < 0 || num > 65535) {
			throw new IllegalArgumentException("GBK encoding data error!");
		}
		byte[] bys = { (byte) ((num >> 8) & 0xFF), (byte) (num & 0xFF) };
		if (bys == null || bys.length != 2) {
			throw new IllegalArgumentException(
					"GBK encoding byte length must be 2");
		}
		String str = null;
		try {
			str = new String(bys, "gbk");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("GBK encoding convert error!");
		}
		if (str == null) {
			throw new IllegalArgumentException("GBK encoding convert error!");
		}
		return str.charAt(0);
	}

	// Packs hex digits into BCD, padding an odd length with 0xF.
	public static boolean StringToBCD(char[] oldData, int inLen,
			char[] newData, int[] outLen) {

		// outLen is set to half the length rounded up, and newData is filled with 0xFF across its
		// whole length, both before validation; a false return (any non-hex character) leaves them
		// that way. For example, "123" gives outLen 2 and the bytes 0x12, 0x3F. newData must hold
		// at least outLen entries, and inLen must be at least 1, since the final step reads
		// middleData[0].
		char[] middleData = new char[inLen];
		Arrays.fill(middleData, (char) 0xFF);
		Arrays.fill(newData, (char) 0xFF);
		outLen[0] = (inLen % 2 + inLen) / 2;
		int i;
		for (i = 0; i < inLen; i++) {
			if (oldData[i] >= '0' && oldData[i] <= '9')
				middleData[i] = (char) (oldData[i] - '0');
			else if (oldData[i] >= 'a' && oldData[i] <= 'f')
				middleData[i] = (char) (oldData[i] - 'a' + 0x0A);
			else if (oldData[i] >= 'A' && oldData[i] <= 'F')
				middleData[i] = (char) (oldData[i] - 'A' + 0x0A);
			else
				return false;
		}

		// Packs every complete pair except the last output byte, which is handled below because it
		// may hold a single digit.
		for (i = 0; i < outLen[0] - 1; i++) {

			char temporary_01 = middleData[i * 2];
			char temporary_02 = middleData[i * 2 + 1];
			newData[i] = (char) (temporary_01 << 4 & 0xF0);
			newData[i] |= temporary_02 & 0x0F;
		}

		char temporary_01 = middleData[i * 2];
		newData[i] = (char) (temporary_01 << 4 & 0xF0);
		if (inLen % 2 != 0)
			newData[i] |= (char) 0x0F;
		else {
			char temporary_02 = middleData[i * 2 + 1];
			newData[i] |= temporary_02 & 0x0F;
		}
		return true;
	}

	public static int StringToBCD(String oldData, int inLen, byte[] newData,
			int offset) {
		// Converts the whole string, sizes the temporary array from inLen, and writes the packed
		// bytes into newData from offset. It returns the byte count, or 0 when a non-hex character
		// is found; inLen has to match the string's length for the temporary array to be large
		// enough.
		int length = 0;
		char[] outData = new char[(inLen % 2 + inLen) / 2];
		int[] len = new int[1];
		boolean result = StringToBCD(oldData.toCharArray(), oldData.length(),
				outData, len);
		if (result) {
			for (int k = 0; k < len[0]; k++) {
				newData[offset + k] = (byte) outData[k];
			}
			length = len[0];
		}
		return length;
	}

	/**
	 * Packs the fixed 30-digit identifier into 15 bytes and initialises the library. Only if that
	 * succeeds does it set SumaSDlibIC.SumaSD_Inited and send Select with type 1. A failed init, a
	 * rejected select or any exception gives STATUS_COMMUNICATION_FAILED.
	 */
	public static int selectSDUpcard() {
		byte[] cupAID = new byte[100];
		char inBuff[] = "A0000003334355502D4D4F42494C45".toCharArray();
		char outBuff[] = new char[200];
		byte[] rtnTmp = new byte[200];
		int outLen[] = new int[1];
		if (StringToBCD(inBuff, inBuff.length, outBuff, outLen)) {
			for (int k = 0; k < outLen[0]; k++)
				cupAID[k] = (byte) (outBuff[k] & 0xFF);
			try {
				if (sdLib.Suma_SD_Init() == true) {
					SumaSDlibIC.SumaSD_Inited = true;
					// outLen is reused as Select's output length after its value has served as the
					// identifier length.
					int result = Select(1, cupAID, outLen[0], rtnTmp, outLen);
					if (result == STATUS_OK) {
						return STATUS_OK;
					} else
						return STATUS_COMMUNICATION_FAILED;
				} else
					return STATUS_COMMUNICATION_FAILED;
			} catch (Exception e) {
				return STATUS_COMMUNICATION_FAILED;
			}
		} else
			return STATUS_ERROR;
	}

	/**
	 * getCardHolderInfo, UpdateEF05 and getBankCardList call this first. It calls Suma_SD_Init,
	 * then returns STATUS_OK only when Pboc_Init_Connection and then Pboc_App_Confirm both return
	 * true; any exception becomes STATUS_COMMUNICATION_FAILED.
	 */
	public static int selectApp() {

		byte[] cupAID = new byte[100];
		char inBuff[] = "A0000003334355502D4D4F42494C45".toCharArray();
		char outBuff[] = new char[200];
		int outLen[] = new int[1];

		if (StringToBCD(inBuff, inBuff.length, outBuff, outLen)) {
			for (int k = 0; k < outLen[0]; k++)
				cupAID[k] = (byte) (outBuff[k] & 0xFF);
			try {
				sdLib.Suma_SD_Init();
				if (sdLib.Pboc_Init_Connection() == true) {
					if (sdLib.Pboc_App_Confirm() == true) {
						return STATUS_OK;
					} else
						return STATUS_COMMUNICATION_FAILED;
				} else
					return STATUS_COMMUNICATION_FAILED;
			} catch (Exception e) {
				return STATUS_COMMUNICATION_FAILED;
			}
		} else
			return STATUS_ERROR;
	}

	// Joins the fields with single spaces, pads with 0x80 and zeros to a
	// multiple of 8 and lets the card compute the MAC in 240-byte blocks.
	public static String caculateMAC(String mac_base[], int mac_base_len,
			String dateAndTime) {
		// Returns null when mac_base_len exceeds the array, when the timestamp is not hex, or when
		// any card command fails; otherwise it returns the last reply as uppercase hex.
		String MacData;
		int[] mac_data_len;
		byte inBuff[];
		byte outBuff[];
		String[] mac_data = new String[1];
		mac_data_len = new int[1];
		inBuff = new byte[512];
		outBuff = new byte[512];
		if (mac_base_len > mac_base.length)
			return null;
		String str;
		// dateAndTime plus "80" must pack into the 8-char bcd array: a 14-digit timestamp gives 16
		// digits, exactly 8 bytes, sent to InitForDescrypt with key 0x15 and index 1.
		str = dateAndTime + "80";
		char str_bcd[] = str.toCharArray();
		char bcd[] = new char[8];
		Arrays.fill(bcd, (char) 0xFF);
		if (StringToBCD(str_bcd, str.length(), bcd, mac_data_len)) {

			for (int i = 0; i < mac_data_len[0]; i++) {
				inBuff[i] = (byte) (bcd[i] & 0xFF);
			}
			cResult = InitForDescrypt((byte) 0x15, (byte) 1, inBuff,
					mac_data_len[0]);
			if (cResult != 0)
				return null;
			mac_data[0] = mac_base[0];
			for (int i = 1; i < mac_base_len; i++)
				mac_data[0] += ' ' + mac_base[i];

			// Any run of spaces collapses to one: when two spaces are found the second is removed
			// and pos stays put, so three spaces shrink in two steps. Joining "a", "" and "b"
			// gives "a  b", which becomes "a b".
			String allSpace = "  ";
			int pos = 0;
			while (pos < mac_data[0].length()) {
				if (mac_data[0].charAt(pos) == allSpace.charAt(0)
						&& pos + 1 < mac_data[0].length()
						&& mac_data[0].charAt(pos + 1) == allSpace.charAt(1)) {
					mac_data[0] = mac_data[0].substring(0, pos + 1)
							+ mac_data[0].substring(pos + 2, mac_data[0].length());
				} else {
					pos++;
				}
			}
			// After the 0x80 marker the text is padded with 0x00 chars to a multiple of 8, so "a
			// b" becomes 8 chars; the text is never empty, so at least one block is sent.
			mac_data[0] += (char) 0x80;
			while (mac_data[0].length() % 8 != 0) {
				mac_data[0] += (char) 0x00;
			}

			str = mac_data[0];

			int mac_count;
			if (str.length() % 240 == 0)
				mac_count = str.length() / 240;
			else
				mac_count = str.length() / 240 + 1;
			// Data goes out in 240-byte chunks, mode 3 for every chunk but the last and mode 1 for
			// the last, so a 488-byte text sends 240, 240 and 8 bytes. Each char contributes only
			// its low 8 bits, and outBuff keeps only the final reply, which becomes the result.
			for (int i = 0; i < mac_count; i++) {
				if (i < (mac_count - 1)) {
					String sTmp = str.substring(i * 240, (i + 1) * 240);

					for (int j = 0; j < sTmp.length(); j++) {
						inBuff[j] = (byte) (sTmp.charAt(j) & 0xFF);
					}
					byte tmpMode = 3;
					cResult = DesCrypt(tmpMode, inBuff, sTmp.length(),
							outBuff, mac_data_len);
					if (cResult != 0)
						return null;
				} else {
					String sTmp = str.substring(i * 240, str.length());

					for (int j = 0; j < sTmp.length(); j++) {
						inBuff[j] = (byte) (sTmp.charAt(j) & 0xFF);
					}
					byte tmpMode = 1;
					cResult = DesCrypt(tmpMode, inBuff, sTmp.length(),
							outBuff, mac_data_len);
					if (cResult != 0)
						return null;
				}
			}
			mac_data[0] = "";
			// Each reply byte becomes two hex digits, zero-padded below 0x10, and the string is
			// then uppercased.
			for (int i = 0; i < mac_data_len[0]; i++) {
				if ((outBuff[i] & 0xF0) == 0x00) {
					mac_data[0] += '0' + Integer.toHexString(outBuff[i] & 0xFF);
				} else {
					mac_data[0] += Integer.toHexString(outBuff[i] & 0xFF);
				}
			}
			MacData = mac_data[0].toUpperCase();
		} else
			return null;

		return MacData;
	}

	/**
	 * Packs the timestamp as in caculateMAC and initialises with the caller's key. It then sends
	 * data in 240-char chunks, mode 2 for all but the last and mode 0 for the last. Each chunk
	 * length must be a multiple of 8, or DesCrypt fails and STATUS_ERROR is returned. The reply of
	 * every chunk is appended to outData[0] as lowercase hex.
	 */
	public static int loadDescrypt(String dateAndTime, byte keyID,
			byte keyIndex, String data, int dataLen, String[] outData,
			int[] outLength) {
		byte[] inBuff = new byte[512];
		byte[] outBuff = new byte[512];
		String str = dateAndTime + "80";
		char str_bcd[] = str.toCharArray();
		char str_tmp[] = new char[8];
		Arrays.fill(str_tmp, (char) 0xFF);
		if (StringToBCD(str_bcd, str.length(), str_tmp, outLength)) {

			for (int i = 0; i < outLength[0]; i++) {
				inBuff[i] = (byte) (str_tmp[i] & 0xFF);
			}

			cResult = InitForDescrypt(keyID, keyIndex, inBuff, outLength[0]);
			if (cResult != 0)
				return STATUS_ERROR;

			outData[0] = "";
			str = data;
			int count;
			// An empty data string gives count 0, so nothing is sent and the result is an empty
			// string with STATUS_OK.
			if (str.length() % 240 == 0)
				count = str.length() / 240;
			else
				count = str.length() / 240 + 1;
			for (int i = 0; i < count; i++) {
				if (i < (count - 1)) {
					String sTmp = str.substring(i * 240, (i + 1) * 240);

					for (int j = 0; j < sTmp.length(); j++) {
						inBuff[j] = (byte) (sTmp.charAt(j) & 0xFF);
					}
					byte data_one = 2;
					cResult = DesCrypt(data_one, inBuff, sTmp.length(), outBuff,
							outLength);
					if (cResult != 0)
						return STATUS_ERROR;
				} else {
					String sTmp = str.substring(i * 240, str.length());

					for (int j = 0; j < sTmp.length(); j++) {
						inBuff[j] = (byte) (sTmp.charAt(j) & 0xFF);
					}
					byte data_one = 0;
					cResult = DesCrypt(data_one, inBuff, sTmp.length(), outBuff,
							outLength);
					if (cResult != 0)
						return STATUS_ERROR;
				}

				for (int j = 0; j < outLength[0]; j++) {
					if ((outBuff[j] & 0xF0) == 0x00) {
						outData[0] += '0'
								+ Integer.toHexString(outBuff[j] & 0xFF);
					} else {
						outData[0] += Integer.toHexString(outBuff[j] & 0xFF);
					}
				}
			}
			// outLength served as scratch above and now ends as the hex string's length, two per
			// output byte, not the byte count.
			outLength[0] = outData[0].length();
		} else
			return STATUS_ERROR;
		return STATUS_OK;
	}
}
