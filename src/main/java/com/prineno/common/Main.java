/*
 * Builds commands with HsmCmd, sends each one over a tsocket connection on port 8008, and prints
 * both the request and the reply; main itself only round-trips a string through Base64. Every
 * protected helper follows the same path: it appends fields to a new HsmCmd, takes GetBinBuffer,
 * turns the buffer into hex with TransUtil, prints it from the fifth hex character on, then
 * connects, sends and calls Recv(128). It prints the reply twice, once as raw hex and once through
 * ascii2string. The helpers share no state, since each one creates its own command object and
 * socket.
 */
package com.prineno.common;

import com.prineno.hsm.HsmCmd;
import com.prineno.hsm.tsocket;
import com.prineno.tsm.fw.common.util.Base64;

import java.io.UnsupportedEncodingException;

public class Main
{
	/**
	 * Encodes the bytes of data with the platform default charset into Base64, decodes the text
	 * again and rebuilds a String with the same default charset before printing it.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException{

		String data = "";

		String enbase = Base64.encode(data.getBytes());

		String res = new String( Base64.decode(enbase) );


		System.out.println("res : " + res);

	}

	/**
	 * Appends two strings and then sData as binary, with no SetLen call before the binary field.
	 * Mac_8, Pboc_Mac_8, EnData, Mac, Exchange and EnData_Lmk each make that call.
	 */
	protected static void Mac_4(){

		String sZak = "";
		String sZmkZak = "";
		String sData = "1111111111111111";

		HsmCmd cmd = new HsmCmd();

		cmd.SetString(sZak);
		cmd.SetString(sZmkZak);
		cmd.SetBinary(sData);

		// GetBinBuffer is taken only after the last Set call, so every field appended above is in
		// place before the buffer is read.
		byte[] bCmd =  cmd.GetBinBuffer();
		// The buffer is turned into hex so the print below can skip a prefix by character count.
		// substring(4) drops the first four characters, and a string shorter than four characters
		// makes it throw StringIndexOutOfBoundsException.
		String sCmd = TransUtil.Bytes2HexString(bCmd);

		System.out.println ("Sent : " + TransUtil.ascii2string(sCmd.substring(4)));

		tsocket sock = new tsocket ();
		// The host is an empty string here. Every helper passes the same port 8008 and the same
		// third argument, 15000.
		boolean ret = sock.Connect("", 8008, 15000);
		if ( ret == false ){
			System.out.println ("Get Connect Error!");
		}

		sock.Send ( bCmd );
		byte[] res = sock.Recv ( 128 );

		// The reply is printed in full and again from the fifth character on. A reply whose hex
		// form has fewer than four characters makes the second print throw at substring(4).
		String sResLen = TransUtil.Bytes2HexString(res);

		System.out.println ( "Return : " + sResLen);
		System.out.println ( "Return : " + TransUtil.ascii2string(sResLen.substring(4)) );
	}

	/**
	 * Five configured strings and one empty string literal come before the length and the binary
	 * data. Each Set call runs in sequence on the same HsmCmd.
	 */
	protected static void Mac_8(){

		String conn_Ip = "";
		String date_method = "0";
		String data_ipek = "0";
    	String sServseq = "1";
    	String call_method = "0";
    	String appCode = "";
    	String data = "";
    	
		HsmCmd cmd = new HsmCmd();

    	cmd.SetString(appCode);
    	cmd.SetString(date_method);
    	cmd.SetString(data_ipek);
    	cmd.SetString(sServseq);
    	cmd.SetString(call_method);
        cmd.SetString("");
        // The length passed is half the character count of data, so two characters count as one.
        // With data empty it is 0, and a 32-character value would give 16. The last two arguments
        // here are 1 and 1, while every other SetLen call in this class passes 1 and 0.
        cmd.SetLen(data.length()/2, 1, 1);
		cmd.SetBinary(data);

		byte[] bCmd =  cmd.GetBinBuffer();
		String sCmd = TransUtil.Bytes2HexString(bCmd);

		System.out.println ("Sent : " + TransUtil.ascii2string(sCmd.substring(4)));

		tsocket sock = new tsocket ();
		boolean ret = sock.Connect(conn_Ip, 8008, 15000);
		if ( ret == false ){
			System.out.println ("Get Connect Error!");
		}

		sock.Send ( bCmd );
		byte[] res = sock.Recv ( 128 );

		String sResLen = TransUtil.Bytes2HexString(res);

		System.out.println ( "Return : " + sResLen);
		System.out.println ( "Return : " + TransUtil.ascii2string(sResLen.substring(4)) );
	}

	/**
	 * Passes the literal "008" as a string field just before data, and sends data with SetBinary
	 * but without a SetLen call before it.
	 */
	protected static void Mac_8_1(){

		String conn_Ip = "";

		String sServseq = "0";
    	String data = "";
    	String appCode = "";
    	
		HsmCmd cmd = new HsmCmd();

    	cmd.SetString(appCode);
    	cmd.SetString(sServseq);
        cmd.SetString("");
		cmd.SetString("008");
        cmd.SetBinary(data);

		byte[] bCmd =  cmd.GetBinBuffer();
		String sCmd = TransUtil.Bytes2HexString(bCmd);

		System.out.println ("Sent : " + TransUtil.ascii2string(sCmd.substring(4)));

		tsocket sock = new tsocket ();
		boolean ret = sock.Connect(conn_Ip, 8008, 15000);
		if ( ret == false ){
			System.out.println ("Get Connect Error!");
		}

		sock.Send ( bCmd );
		byte[] reslen = sock.Recv ( 128 );
		String sResLen = TransUtil.Bytes2HexString(reslen);

		System.out.println ("Return : " + sResLen);
		System.out.println ("Return : " + TransUtil.ascii2string(sResLen.substring(4)));
	}

	/**
	 * The first field is an empty string literal rather than a variable, followed by four variable
	 * fields and a literal "0" before the length.
	 */
	protected static void Pboc_Mac_8(){

		String conn_Ip = "";

		String sServseq = "1";
		String key_id = "1";
    	String data = "";
    	String dmk = "";
    	String src_pan = "";
    	
		HsmCmd cmd = new HsmCmd();

    	cmd.SetString("");
    	cmd.SetString(sServseq);
    	cmd.SetString(key_id);
        cmd.SetString(dmk);
		cmd.SetString(src_pan);

        cmd.SetString("0");
        // With data empty the halved length is 0. A 20-character data would give 10.
        cmd.SetLen(data.length()/2, 1, 0);
        cmd.SetBinary(data);
        
        // A further string field follows the binary data, so data is not the last field in this
        // command.
        cmd.SetString("0");
		
		byte[] bCmd =  cmd.GetBinBuffer();
		String sCmd = TransUtil.Bytes2HexString(bCmd);

		System.out.println ("Sent : " + TransUtil.ascii2string(sCmd.substring(4)));

		tsocket sock = new tsocket ();
		boolean ret = sock.Connect(conn_Ip, 8008, 15000);
		if ( ret == false ){
			System.out.println ("Get Connect Error!");
		}

		sock.Send ( bCmd );
		byte[] reslen = sock.Recv ( 128 );
		String sResLen = TransUtil.Bytes2HexString(reslen);

		System.out.println ("Return : " + sResLen);
		System.out.println ("Return : " + TransUtil.ascii2string(sResLen.substring(4)));
	}


	/**
	 * Every field, data included, goes through SetString. This method makes no SetBinary or SetLen
	 * call, so data is handed over in the same way as the literal fields before it.
	 */
	protected static void Pboc_EnData(){

		String conn_Ip = "";

		String sServseq = "0";
    	String data = "";
    	String appCode = "";
    	
		HsmCmd cmd = new HsmCmd();

    	cmd.SetString(appCode);  
    	cmd.SetString(sServseq);
    	cmd.SetString("0");
    	cmd.SetString("1");
    	cmd.SetString("0");
    	cmd.SetString("");
        cmd.SetString("1");
        cmd.SetString("1");
        cmd.SetString("1");
        cmd.SetString("8000");
        cmd.SetString("0");
        cmd.SetString("008");
        cmd.SetString(data);

		byte[] bCmd =  cmd.GetBinBuffer();
		String sCmd = TransUtil.Bytes2HexString(bCmd);

		System.out.println ("Sent : " + TransUtil.ascii2string(sCmd.substring(4)));

		tsocket sock = new tsocket ();
		boolean ret = sock.Connect(conn_Ip, 8008, 15000);
		if ( ret == false ){
			System.out.println ("Get Connect Error!");
		}

		sock.Send ( bCmd );
		byte[] reslen = sock.Recv ( 128 );
		String sResLen = TransUtil.Bytes2HexString(reslen);

		System.out.println ("Return : " + sResLen);
		System.out.println ("Return : " + TransUtil.ascii2string(sResLen.substring(4)));
	}

	/**
	 * Builds a command made only of string fields, six in all, ending with an empty string after
	 * sUseUndername.
	 */
	protected static void Out_Key_Zmk(){
		String sServSeq= "1";
		String sUseType= "000";
		String sZmk = "";
		String sUseUndername = "";

		HsmCmd cmd = new HsmCmd();
		cmd.SetString("");
		cmd.SetString(sServSeq);
		cmd.SetString(sUseType);
		cmd.SetString(sZmk);
		cmd.SetString(sUseUndername);
        cmd.SetString("");
      

		byte[] bCmd =  cmd.GetBinBuffer();
		String sCmd = TransUtil.Bytes2HexString(bCmd);
		System.out.println ("Sent : " + TransUtil.ascii2string(sCmd.substring(4)));
		tsocket sock = new tsocket ();
		boolean ret = sock.Connect("", 8008, 15000);
		if ( ret == false ){
			System.out.println ("Get Connect Error!");
		}

		sock.Send(bCmd);
		byte[] reslen = sock.Recv ( 128 );
		String sResLen = TransUtil.Bytes2HexString(reslen);
		System.out.println ( "Return : " + sResLen);
		System.out.println ( "Return : " + TransUtil.ascii2string(sResLen.substring(4)) );
	}

	/**
	 * Has the same shape as Out_Key_Zmk, but sServSeq is "0" and there is no sZmk or trailing
	 * empty field, which leaves four string fields.
	 */
	protected static void Out_Key(){
		String sServSeq= "0";
		String sUseType= "000";
		String sUseUndername = "";

		HsmCmd cmd = new HsmCmd();
		cmd.SetString("");
		cmd.SetString(sServSeq);
		cmd.SetString(sUseType);
		cmd.SetString(sUseUndername);
      

		byte[] bCmd =  cmd.GetBinBuffer();
		String sCmd = TransUtil.Bytes2HexString(bCmd);
		System.out.println ("Sent : " + TransUtil.ascii2string(sCmd.substring(4)));
		tsocket sock = new tsocket ();
		boolean ret = sock.Connect("", 8008, 15000);
		if ( ret == false ){
			System.out.println ("Get Connect Error!");
		}

		sock.Send(bCmd);
		byte[] reslen = sock.Recv ( 128 );
		String sResLen = TransUtil.Bytes2HexString(reslen);
		System.out.println ( "Return : " + sResLen);
		System.out.println ( "Return : " + TransUtil.ascii2string(sResLen.substring(4)) );
	}

	/**
	 * Six strings, then two more strings, then the length and sData. sData has 32 characters, so
	 * SetLen receives 16.
	 */
	protected static void EnData(){

		String sData = "11111111111111111111111111111111";

		HsmCmd cmd = new HsmCmd();

		cmd.SetString("");

		cmd.SetString("1");
		cmd.SetString("1");
		cmd.SetString("1");
		cmd.SetString("0");
		cmd.SetString("005");

		cmd.SetString("");
		cmd.SetString("0");
		cmd.SetLen(sData.length()/2, 1, 0);

		cmd.SetBinary(sData);

		byte[] bCmd =  cmd.GetBinBuffer();
		String sCmd = TransUtil.Bytes2HexString(bCmd);

		System.out.println ("Sent : " + TransUtil.ascii2string(sCmd.substring(4)));

		tsocket sock = new tsocket ();
		boolean ret = sock.Connect("", 8008, 15000);
		if ( ret == false ){
			System.out.println ("Get Connect Error!");
		}

		sock.Send ( bCmd );

		byte[] reslen = sock.Recv ( 128 );

		String sResLen = TransUtil.Bytes2HexString(reslen);

		System.out.println ( "Return : " + sResLen);
		System.out.println ( "Return : " + TransUtil.ascii2string(sResLen.substring(4)) );
	}

	/**
	 * A fixed 16-character binary field is appended before the length and sData. SetLen runs after
	 * that fixed field and just before sData, and because sData has 30 characters it receives 15.
	 */
	protected static void Mac(){

		String sData = "111111111111111111111111111111";

		HsmCmd cmd = new HsmCmd();

		cmd.SetString("");
		cmd.SetString("1");
		cmd.SetString("2");
		cmd.SetString("006");
		
		cmd.SetString("");
		cmd.SetString("0");
		cmd.SetBinary("0000000000000000");

		cmd.SetLen(sData.length()/2, 1, 0);
		cmd.SetBinary(sData);

		byte[] bCmd =  cmd.GetBinBuffer();
		String sCmd = TransUtil.Bytes2HexString(bCmd);

		System.out.println ("Sent : " + TransUtil.ascii2string(sCmd.substring(4)));

		tsocket sock = new tsocket ();
		boolean ret = sock.Connect("", 8008, 15000);
		if ( ret == false ){
			System.out.println ("Get Connect Error!");
		}

		sock.Send ( bCmd );

		byte[] reslen = sock.Recv ( 128 );
		String sResLen = TransUtil.Bytes2HexString(reslen);

		System.out.println ( "Return : " + sResLen);
		System.out.println ( "Return : " + TransUtil.ascii2string(sResLen.substring(4)) );
	}

	/**
	 * With sKey empty, SetLen receives 0 and the binary field gets an empty string.
	 */
	protected static void Exchange(){

		String sKey = "";

		HsmCmd cmd = new HsmCmd();

		cmd.SetString("");
		cmd.SetString("1");
		cmd.SetString("1");
		cmd.SetString("005");

		cmd.SetString("");
		cmd.SetString("000");
		cmd.SetString("005");

		cmd.SetLen(sKey.length()/2, 1, 0);
		cmd.SetBinary(sKey);

		byte[] bCmd =  cmd.GetBinBuffer();
		String sCmd = TransUtil.Bytes2HexString(bCmd);

		System.out.println ("Sent : " + TransUtil.ascii2string(sCmd.substring(4)));

		tsocket sock = new tsocket ();
		boolean ret = sock.Connect("", 8008, 15000);
		if ( ret == false ){
			System.out.println ("Get Connect Error!");
		}

		sock.Send ( bCmd );

		byte[] reslen = sock.Recv ( 128 );
		String sResLen = TransUtil.Bytes2HexString(reslen);

		System.out.println ( "Return : " + sResLen);
		System.out.println ( "Return : " + TransUtil.ascii2string(sResLen.substring(4)) );

	}


	/**
	 * Uses the same field sequence as EnData and differs only in sData, which has 16 characters,
	 * so SetLen receives 8.
	 */
	protected static void EnData_Lmk(){

		String sData = "0000000000000000";

		HsmCmd cmd = new HsmCmd();

		cmd.SetString("");

		cmd.SetString("1");
		cmd.SetString("1");
		cmd.SetString("1");
		cmd.SetString("0");
		cmd.SetString("005");

		cmd.SetString("");
		cmd.SetString("0");
		cmd.SetLen(sData.length()/2, 1, 0);

		cmd.SetBinary(sData);

		byte[] bCmd =  cmd.GetBinBuffer();
		String sCmd = TransUtil.Bytes2HexString(bCmd);

		System.out.println ("Sent : " + TransUtil.ascii2string(sCmd.substring(4)));

		tsocket sock = new tsocket ();
		boolean ret = sock.Connect("", 8008, 15000);
		if ( ret == false ){
			System.out.println ("Get Connect Error!");
		}

		sock.Send ( bCmd );

		byte[] reslen = sock.Recv ( 128 );

		String sResLen = TransUtil.Bytes2HexString(reslen);

		System.out.println ( "Return : " + sResLen);
		System.out.println ( "Return : " + TransUtil.ascii2string(sResLen.substring(4)) );
	}

}
