/*
 * Wraps an Android IsoDep NFC tag and builds ISO 7816 and PBOC command APDUs as byte arrays. Each
 * command goes through transceive with a 1000 ms timeout and comes back wrapped in
 * Iso7816.Response, and a failed exchange gives Iso7816.Response.ERROR instead of an exception.
 * The constructor stores the tag in a static field, so the most recent Tag decides which card the
 * static PBOCCommand and apduCmd reach. When no tag is set, PBOCCommand sends through SumaSDlibIC
 * instead, and the last raw response and its length are kept in static fields.
 */
package com.torsazo.sdlibIC;

import android.nfc.tech.IsoDep;
import android.util.Log;

import com.dalsanex.ecash.pboc.Iso7816;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class Tag {
	/**
	 * Static and overwritten by each constructor, so all instances share the most recent tag.
	 */
	public static IsoDep nfcTag;
	private Iso7816.ID id;
	/**
	 * The last response from apduCmd or PBOCCommand; PBOCResponseDataLength is set to 2 on error.
	 */
	public static byte[] PBOCResponseData;
	public static int PBOCResponseDataLength;
	public Tag(IsoDep tag) {
		this.nfcTag = tag;
		// The ID is built from the tag's hardware identifier.
		this.id = new Iso7816.ID(tag.getTag().getId());
	}

	public Iso7816.ID getID() {
		return id;
	}

	public Iso7816.Response initPurchase() {
		// The header is 80 50 01 02 with Lc 0B, so the 11 data bytes are indexes 5–15: 01, four
		// zero bytes, then 11 22 33 44 55 66; the last byte, 0F, is Le.
		byte[] cmd = new byte[17];
		cmd[0]  = (byte) 0x80;
		cmd[1]  = (byte) 0x50;
		cmd[2]  = (byte) 0x01;
		cmd[3]  = (byte) 0x02;
		cmd[4]  = (byte) 0x0B;
		cmd[5]  = (byte) 0x01;
		cmd[10] = (byte) 0x11;
		cmd[11] = (byte) 0x22;
		cmd[12] = (byte) 0x33;
		cmd[13] = (byte) 0x44;
		cmd[14] = (byte) 0x55;
		cmd[15] = (byte) 0x66;
		cmd[16] = (byte) 0x0F;
		return new Iso7816.Response(this.transceive(cmd));
	}

	public Iso7816.Response getBalance_EDEP() {
		// Builds 80 5C 00 02 04, so Le asks for 4 bytes.
		byte[] cmd = new byte[5];
		cmd[0]  = (byte) 0x80;
		cmd[1]  = (byte) 0x5C;
		cmd[2]  = (byte) 0x00;
		cmd[3]  = (byte) 0x02;
		cmd[4]  = (byte) 0x04;
		return new Iso7816.Response(this.transceive(cmd));
	}

	public Iso7816.Response readRecord(int sfi, int P2) {
		byte[] cmd = new byte[5];
		cmd[1]  = (byte) 0xB2;
		cmd[2]  = (byte) P2;
		// The P2 argument goes into the P1 position, and P2 is sfi<<3|4; e.g. sfi 1 with record 1
		// gives 00 B2 01 0C 00.
		cmd[3]  = (byte) (sfi << 3 | 0x04);
		return new Iso7816.Response(this.transceive(cmd));
	}

	public Iso7816.Response readRecord(byte P1, byte P2) {
		byte[] cmd = new byte[5];
		cmd[1]  = (byte) 0xB2;
		cmd[2]  = P1;
		cmd[3]  = P2;
		return new Iso7816.Response(this.transceive(cmd));
	}
	/** 
	 * P1 b8=1: short file identifier in P1
	 */
	public Iso7816.Response readBinary(int sfi) {
		byte[] cmd = new byte[5];
		cmd[1]  = (byte) 0xB0;
		// The sfi is masked to 5 bits and the top bit is set, e.g. sfi 0x15 gives P1 0x95; P2 and
		// Le stay 0.
		cmd[2]  = (byte) ((sfi & 0x1f) | 0x80);
		return new Iso7816.Response(this.transceive(cmd));
	}

	public Iso7816.Response readData(int sfi) {
		byte[] cmd = new byte[5];
		cmd[0]  = (byte) 0x80;
		cmd[1]  = (byte) 0xCA;
		// The sfi argument is masked to 5 bits and sent as P2 with P1 0, giving 80 CA 00 xx 00.
		cmd[3]  = (byte) (sfi & 0x1f);
		return new Iso7816.Response(this.transceive(cmd));
	}

	/** Select Card by Main File (MF)
	 * 
	 * @return Select File (00a4) */
	public Iso7816.Response selectMF() {
		// The actual bytes are 00 A4 00 00 02 3F 00, plus a trailing 00.
		byte[] cmd = new byte[8]; // 00a4000200 3f00
		cmd[1]  = (byte) 0xA4; // INS
		cmd[4]  = (byte) 0x02; // Length
		cmd[5]  = (byte) 0x3F; // MF ('3F 00')
		return new Iso7816.Response(this.transceive(cmd));
	}

	public Iso7816.Response selectByName(byte... name) { 
		// The buffer holds a 4-byte header, Lc, the name, and Le; Lc is one byte, so the name must
		// be at most 255 bytes.
		ByteBuffer buff = ByteBuffer.allocate(name.length + 6);
		buff.put((byte) 0) // Cla
		.put((byte) 0xA4) // Instruction
		.put((byte) 0x04) // P1: By Name
		.put((byte) 0) // P2
		.put((byte) name.length)
		.put(name)
		.put((byte) 0); // Le
		return new Iso7816.Response(this.transceive(buff.array()));
	}

	/** Select Card by Application Identifier (AID)
	 * 
	 * @return Select File (00a4) */
	public Iso7816.Response selectByAID(byte ...AID) {
		byte[] buf = new byte[5 + AID.length + 1];
		Arrays.fill(buf, (byte)0x00);
		buf[0] = (byte)0x00; // CLA
		buf[1] = (byte)0xA4; // INS
		buf[2] = (byte)0x04; // P1
		buf[3] = (byte)0x00; // P2
		buf[4] = (byte)AID.length; // Lc
		System.arraycopy(AID, 0, buf, 5, AID.length); // AID
		buf[5 + AID.length] = (byte)0x00; // Le
		return new Iso7816.Response(this.transceive(buf));
	}

	/** Get Challenge
	 * 
	 * @return Get Challenge (0084) */
	public Iso7816.Response getRand() {
		byte[] buf = new byte[0 + 5];
		Arrays.fill(buf, (byte)0x00);
		buf[0] = (byte)0x00; // CLA
		buf[1] = (byte)0x84; // INS
		buf[2] = (byte)0x00; // P1
		buf[3] = (byte)0x00; // P2
		buf[4] = (byte)0x08; // Le
		return new Iso7816.Response(this.transceive(buf));
	}

	/** Get Processing Options (GPO)
	 * 
	 * @return Get Processing Options (80a8) */
	public Iso7816.Response gpo(byte Lc, byte ...Data) {
		// Lc comes from the caller and is not derived from Data.length, so the caller must keep
		// the two equal.
		byte[] buf = new byte[5 + Data.length + 1];
		Arrays.fill(buf, (byte)0x00);
		buf[0] = (byte)0x80; // CLA
		buf[1] = (byte)0xA8; // INS
		buf[2] = (byte)0x00; // P1
		buf[3] = (byte)0x00; // P2
		buf[4] = Lc; // Lc
		System.arraycopy(Data, 0, buf, 5, Data.length); // Data
		buf[5 + Data.length] = (byte)0x00; // Le
		return new Iso7816.Response(this.transceive(buf));
	}

	public Iso7816.Response getBalance() {
		// Builds 80 CA 9F 79 with Le 00.
		byte[] cmd = new byte[5];
		cmd[0]  = (byte) 0x80;
		cmd[1]  = (byte) 0xCA;
		cmd[2]  = (byte) 0x9F;
		cmd[3]  = (byte) 0x79;
		return new Iso7816.Response(this.transceive(cmd));
	}

	public void connect(){
		try {
			// Exceptions are swallowed, so a failed connect shows up only as ERROR responses
			// later.
			nfcTag.connect();	
		} catch (Exception e) {
		}

	}
	public void close() {
		try {
			nfcTag.close();
		} catch (Exception e) {
		}
	}

	public byte[] transceive(byte[] cmd) {
		byte[] retbyte;
		try {
			// The timeout is set before each exchange, so every command gets the same 1000 ms
			// limit.
			nfcTag.setTimeout(1000);
			retbyte=nfcTag.transceive(cmd); 
		} catch (Exception e) {
			e.printStackTrace();
			retbyte = Iso7816.Response.ERROR;
		}
		return retbyte; 
	}
	public byte[] apduCmd(byte[] cmd) {
		try {
			// Returns null when no tag is set and leaves the static response fields unchanged.
			if(Tag.nfcTag==null) return null;
			Tag.nfcTag.setTimeout(1000);
			PBOCResponseData = Tag.nfcTag.transceive(cmd); 
			PBOCResponseDataLength = PBOCResponseData.length;
			Log.d("C_Call_JAVA","return PBOCResponseData;");
		} catch (Exception e) {
			Log.d("C_Call_JAVA","} catch (Exception e) {");
			e.printStackTrace();
			PBOCResponseData = Iso7816.Response.ERROR;
			PBOCResponseDataLength = 2;
		}
		return PBOCResponseData;
	}

	/**
	 * Static, so it can be called without an instance; it uses the shared tag when present and
	 * otherwise the SumaSDlibIC path.
	 */
	public static byte[] PBOCCommand(byte[] cmd){
		try {
			if(Tag.nfcTag!=null)//SDK direct Transceive
			{ 
				Tag.nfcTag.setTimeout(1000);
				PBOCResponseData = Tag.nfcTag.transceive(cmd); 
				PBOCResponseDataLength = PBOCResponseData.length;

				Log.d("C_Call_JAVA","return PBOCResponseData;");
				return PBOCResponseData;
			}
			else
			{
				//SDK IC CMD
				PBOCResponseData = SumaSDlibIC.pboc_app_direct_comm(cmd, cmd.length);
				PBOCResponseDataLength = PBOCResponseData.length;

				return PBOCResponseData;
			}
		} catch (Exception e) {
			Log.d("C_Call_JAVA","} catch (Exception e) {");
			e.printStackTrace();
			PBOCResponseData = Iso7816.Response.ERROR;
			PBOCResponseDataLength = 2;
			return Iso7816.Response.ERROR;
		}

	} 

	public static String getTime() {
		// Milliseconds since the epoch as a decimal string.
		return String.valueOf(System.currentTimeMillis());
	}
}
