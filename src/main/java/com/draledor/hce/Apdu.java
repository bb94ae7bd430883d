/*
 * Holds one command APDU as separate header bytes (CLA, INS, P1, P2, LC), an optional body, and
 * LE. init fills them from the raw bytes, and toString rebuilds the hex form for logging.
 */
package com.draledor.hce;

import com.draledor.util.TransUtil;

public class Apdu {

	protected byte CLA;	
	protected byte INS; 
	protected byte P1;  
	protected byte P2; 	
	/**
	 * Stored as a raw signed byte. getLC widens it to 0–255, so byte 0x80 gives 128 rather than
	 * -128.
	 */
	protected byte LC;  
	protected byte data[]; 
	protected byte LE; 
	public byte getCLA() {
		return CLA;
	}
	public void setCLA(byte CLA) {
		this.CLA = CLA;
	}
	public byte getINS() {
		return INS;
	}
	public void setINS(byte INS) {
		this.INS = INS;
	}
	public byte getP1() {
		return P1;
	}
	public void setP1(byte P1) {
		this.P1 = P1;
	}
	public byte getP2() {
		return P2;
	}
	public void setP2(byte P2) {
		this.P2 = P2;
	}
	public int getLC() {
		return unsignedByteToInt(LC);
	}
	public void setLC(byte LC) {
		this.LC = LC;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public byte getLE() {
		return LE;
	}
	public static int unsignedByteToInt(byte b) {
		return (int) b & 0xFF;
	}
	public void setLE(byte LE) {
		this.LE = LE;
	}
	/**
	 * Needs at least the 5 header bytes, otherwise returns false. For a command longer than 5
	 * bytes, data becomes exactly LC bytes and any trailing bytes are ignored. For a 5-byte
	 * command, byte 4 is copied into both LC and LE.
	 */
	public boolean init(byte apdu[]){
		boolean bRv = false;		
		if(apdu != null )
		{			
			if(apdu.length >= 5)
			{
				this.CLA = apdu[0];
				this.INS = apdu[1];
				this.P1  = apdu[2];
				this.P2  = apdu[3];
				this.LC  = apdu[4];
				if(apdu.length > 5){
					// Rejects a body shorter than LC. For example, 00 A4 04 00 08 plus 2 body
					// bytes fails because 2 < 8.
					if(apdu.length - 5 < unsignedByteToInt(this.LC)){
						return bRv;
					}
					this.data = new byte[unsignedByteToInt(this.LC)]; 
					System.arraycopy(apdu, 5, this.data, 0, unsignedByteToInt(this.LC));
				}
				if(apdu.length == 5){
					this.LE = apdu[4];
				}
				bRv = true;
			}
		}
		return bRv;
	}
	
	/**
	 * LE is not emitted, so only header plus data appears in the hex string.
	 */
	@Override
	public String toString() {
		int nDataLen = 0;
		if(data != null)
		{
			nDataLen = data.length;
		}
		byte btTemp[] = new byte[5+nDataLen];
		btTemp[0] = CLA;
		btTemp[1] = INS;
		btTemp[2] = P1;
		btTemp[3] = P2;
		btTemp[4] = LC;
		if(nDataLen > 0){
			System.arraycopy(this.data, 0, btTemp, 5, nDataLen); 
		}
		return TransUtil.Bytes2HexString(btTemp);
	}
	
	
}
