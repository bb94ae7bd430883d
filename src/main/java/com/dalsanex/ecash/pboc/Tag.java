/*
 * Wraps an Android IsoDep connection, builds ISO 7816 command APDUs, and sends them with a 1000 ms
 * timeout, wrapping each reply in an Iso7816.Response. The connection lives in a static field, so
 * the most recently constructed Tag decides where every instance and the static PBOCCommand send
 * their commands. PBOCCommand falls back to SumaSDlibIC.pboc_app_direct_comm when no tag is held,
 * and it records the last reply in the static PBOCResponseData fields.
 */
package com.dalsanex.ecash.pboc;

import android.nfc.tech.IsoDep;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class Tag {
	public static byte[] PBOCResponseData;
	public static int PBOCResponseDataLength;
	static public IsoDep nfcTag;
	private Iso7816.ID id;


	/**
	 * Assigning the static field means each new Tag replaces the connection used by all existing
	 * instances.
	 */
	public Tag(IsoDep tag){

		nfcTag=tag;
		this.id= new Iso7816.ID(tag.getTag().getId());
	}

	public Iso7816.ID getID() {

		return this.id;
	}

	public Iso7816.Response initPurchase(){
		return new Iso7816.Response(transceive(new byte[]{}));
	}

	public Iso7816.Response getBalance_EDEP(){
		return new Iso7816.Response(transceive(new byte[]{}));
	}

	public Iso7816.Response readRecord(int sfi, int index) {
		byte[] cmd = {};
		return new Iso7816.Response(transceive(cmd));
	}

	public Iso7816.Response readRecord(byte SFI_Number,byte RecordNum) {
		// The first argument becomes P1 and the second P2 as given, with no Le, so callers must
		// pass already-encoded parameter bytes.
		byte[] cmd =new byte[]{(byte)(0x00),(byte)(0xB2),SFI_Number,RecordNum};
		return new Iso7816.Response(transceive(cmd));
	}

	public Iso7816.Response readBinary(int sfi) {
		byte[] cmd = {};
		return new Iso7816.Response(transceive(cmd));
	}

	public Iso7816.Response readData(int sfi) {
		byte[] cmd = {};
		return new Iso7816.Response(transceive(cmd));
	}

	public Iso7816.Response selectMF() {
		return new Iso7816.Response(transceive(new byte[]{}));
	}

	public Iso7816.Response selectByName(byte[] name) {

		// The SELECT command is built as 00 A4 04 00, then Lc, the name, and Le 00. A 7-byte name
		// gives 13 bytes, and the name must be at most 255 bytes for the Lc cast to hold.
		ByteBuffer buff = ByteBuffer.allocate(name.length + 6);
		buff.put((byte) 0x00)
				.put((byte) 0xA4)
				.put((byte) 0x04)
				.put((byte) 0x00)
				.put((byte) name.length)
				.put(name)
				.put((byte) 0x00);

		return new Iso7816.Response(transceive(buff.array()));
	}
	public Iso7816.Response selectByAID(byte[] AID) {

		byte[] buff=new byte[AID.length+6];
		Arrays.fill(buff, (byte) 0x00);
		buff[0]=(byte) 0x00;
		buff[1]=(byte) 0xA4;
		buff[2]=(byte)0x04;
		buff[3]=(byte)0x00;
		buff[4]=(byte)AID.length;
		System.arraycopy(AID,0,buff,5,AID.length);
		buff[5+AID.length]=(byte)0x00;
		return new Iso7816.Response(transceive(buff));
	}

	public Iso7816.Response getRand() {
		// This is GET CHALLENGE requesting 8 bytes of card randomness.
		byte[] buff = new byte[5];
		Arrays.fill(buff, (byte) 0x00);
		buff[0] = (byte) 0x00;
		buff[1] = (byte) 0x84;
		buff[2] = (byte) 0x00;
		buff[3] = (byte) 0x00;
		buff[4] = (byte) 0x08;
		return new Iso7816.Response(transceive(buff));
	}

	public Iso7816.Response gpo(byte LC,byte[] data) {
		// LC is taken from the caller rather than from data.length, so the caller must keep the
		// two consistent. The trailing byte is Le 00.
		byte[] buff = new byte[5 + 1 + data.length];
		Arrays.fill(buff, (byte) 0x00);
		buff[0] = (byte) 0x80;
		buff[1] = (byte) 0xA8;
		buff[2] = (byte) 0x00;
		buff[3] = (byte) 0x00;
		buff[4] = LC;
		System.arraycopy(data, 0, buff, 5, data.length);
		buff[5+data.length]=(byte)0x00;
		return new Iso7816.Response(transceive(buff));
	}

	public Iso7816.Response getBalance() {

		return new Iso7816.Response(transceive(new byte[]{}));
	}

	public void connect(){
		try {
			// Failures are swallowed, so a connect error surfaces only when a later transceive
			// returns the error response.
			nfcTag.connect();
		}catch (Exception e) {
		}
	}

	public void close(){
		try {
			nfcTag.close();
		}catch (Exception e) {
		}
	}
	/**
	 * Any exception, including a timeout, yields Iso7816.Response.ERROR instead of a thrown error,
	 * so the Response constructors always receive an array.
	 */
	public byte[] transceive(byte[] command){
		byte[] res = Iso7816.Response.ERROR;
		try {
			nfcTag.setTimeout(1000);
			res =	nfcTag.transceive(command);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public byte[] apduCmd(byte[] command){
		// This returns null when no tag is held, and the error response with a recorded length of
		// 2 when the exchange throws.
		byte[] res = null;
		try {
			if (nfcTag!=null){
				nfcTag.setTimeout(1000);
				PBOCResponseData =	nfcTag.transceive(command);
				PBOCResponseDataLength = PBOCResponseData.length;
				Log.d("C_Call_JAVA","return PBOCResponseData;");
				return PBOCResponseData;
			}
		} catch (Exception e) {
			Log.d("C_Call_JAVA","} catch (Exception e) {");
			e.printStackTrace();
			PBOCResponseData  = Iso7816.Response.ERROR;
			PBOCResponseDataLength = 2;
			res = PBOCResponseData;
		}
		return res;
	}
	public static byte[] PBOCCommand(byte[] command){
		byte[] res = null;
		try {
			if (nfcTag!=null){
				nfcTag.setTimeout(1000);
				PBOCResponseData =	nfcTag.transceive(command);
				PBOCResponseDataLength = PBOCResponseData.length;
				Log.d("C_Call_JAVA","return PBOCResponseData;");
				return PBOCResponseData;
			}else {
				// With no NFC tag, the command goes to the native direct channel instead, and its
				// raw status-prefixed reply is stored as is.
				PBOCResponseData = SumaSDlibIC.pboc_app_direct_comm(command,command.length);
				PBOCResponseDataLength = PBOCResponseData.length;
				return PBOCResponseData;
			}
		} catch (Exception e) {
			Log.d("C_Call_JAVA","} catch (Exception e) {");
			e.printStackTrace();
			PBOCResponseData  = Iso7816.Response.ERROR;
			PBOCResponseDataLength = 2;
			res = PBOCResponseData;
		}
		return res;
	}
	
	public static String getTime()
	{
		// Returns the current epoch time in milliseconds as a decimal string.
		return String.valueOf(System.currentTimeMillis());
	}
}
