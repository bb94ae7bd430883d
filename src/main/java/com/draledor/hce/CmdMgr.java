/*
 * Emulates a card application: Process takes each parsed Apdu, dispatches on CLA (0x80 for wallet
 * commands, 0 for select/read), and returns response bytes ending in a status word. Persistent
 * card state lives in the ResourceMgr singleton, and the flag ContextUtil.getInstance().status
 * links the steps. A successful initialise-purchase sets it to 1, purchase requires 1 and resets
 * it to 0, and selecting one AID also resets it. Each command and its response is logged and
 * appended to a file under the app's files directory.
 */
package com.draledor.hce;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.draledor.card.TradeDetail;
import com.draledor.util.CloudCardUtils;
import com.draledor.util.FilesUtil;
import com.draledor.util.StrUtil;
import com.draledor.util.TimeUtil;
import com.draledor.util.TransUtil;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.MttsUtils;

import java.util.Date;

public class CmdMgr {
	/**
	 * Refreshed on every Process call, but the handlers fetch the default file name again
	 * themselves.
	 */
	String defaultFileName;
//	保存数据文件的路径
	private String path = ContextUtil.getContextObject().getFilesDir() + "/123.txt";
	// 命令执行错误
	protected final String CLA_ERROR = "6E00";
	protected final String INS_ERROR = "6D00";
	protected final String P1P2_ERROR = "6A86";
	protected final String LC_ERROR = "6700";
	protected final String OK = "9000";
	/* INS初始化交易，消费，取交易认证，余额查询，选择，读二进制文件，更新二进制文件，TAG */
	protected final byte CLA = (byte) 0x80;
	protected final byte INS_INIT_PURCHASE = (byte) 0x50;
	protected final byte INS_PURCHASE = (byte) 0x54;
	protected final byte INS_BALANCE = (byte) 0x5C;
	protected final byte INS_PROVE = (byte) 0x5A;
	protected final byte INS_SELECT = (byte) 0xA4;
	protected final byte INS_READ = (byte) 0xB0;
	protected final byte INS_READ2 = (byte) 0xB2;
	protected final byte INS_UPDATE = (byte) 0xDC;
	protected final byte INS_TAG = (byte) 0xAC;

	/**
	 * A non-zero ResourceMgr status short-circuits every command with 6283 before the CLA or INS
	 * is inspected. Otherwise, an unknown CLA yields CLA_ERROR and an unknown INS within a known
	 * CLA yields INS_ERROR.
	 */
	public byte[] Process(Apdu apdu) {
		byte[] baRet;
		Log.i("apdu : ", apdu.toString());
		FilesUtil.writeFileSdcardFile(path, "apdu : " + apdu.toString());
		defaultFileName = CloudCardUtils.getInstance().getDefaultFileName();
		ResourceMgr resoure = ResourceMgr.getInstance();
		if(resoure.getStatus()!=0) {
			Log.i("卡片锁定", "卡片锁定");
			return baRet = TransUtil.HexString2Bytes("6283");
		}
		switch (apdu.getCLA()) {
		case CLA:
			if (apdu.getINS() == INS_INIT_PURCHASE) {
				baRet = initPurchase(apdu);
				Log.i("初始化消费返回数据", TransUtil.Bytes2HexString(baRet));
				FilesUtil.writeFileSdcardFile(path, "初始化消费返回数据 : " + TransUtil.Bytes2HexString(baRet));
			} else if (apdu.getINS() == INS_PURCHASE) {
				baRet = purchase(apdu);
				Log.i("消费返回数据", TransUtil.Bytes2HexString(baRet));
				FilesUtil.writeFileSdcardFile(path, "消费返回数据 : " + TransUtil.Bytes2HexString(baRet));
			} else if (apdu.getINS() == INS_BALANCE) {
				baRet = balance(apdu);
				Log.i("余额返回数据", TransUtil.Bytes2HexString(baRet));
				FilesUtil.writeFileSdcardFile(path, "余额返回数据 : " + TransUtil.Bytes2HexString(baRet));
			} else if (apdu.getINS() == INS_PROVE) {
				baRet = prove(apdu);
				Log.i("取交易认证返回数据", TransUtil.Bytes2HexString(baRet));
				FilesUtil.writeFileSdcardFile(path, "取交易认证返回数据 : " + TransUtil.Bytes2HexString(baRet));
			} else if (apdu.getINS() == INS_UPDATE) {
				baRet = update(apdu);
				Log.i("更新返回数据", TransUtil.Bytes2HexString(baRet));
				FilesUtil.writeFileSdcardFile(path, "更新返回数据 : " + TransUtil.Bytes2HexString(baRet));
			} else if (apdu.getINS() == INS_TAG) {
				baRet = tag(apdu);
				Log.i("TAG返回数据", TransUtil.Bytes2HexString(baRet));
				FilesUtil.writeFileSdcardFile(path, "TAG返回数据 : " + TransUtil.Bytes2HexString(baRet));
			} else {
				Log.e("Process INS Error!", "INS : " + Integer.toHexString(apdu.getINS()));
				baRet = TransUtil.HexString2Bytes(INS_ERROR);
			}
			break;
		case 0:
			if (apdu.getINS() == INS_SELECT) {
				baRet = select(apdu);
				Log.i("选择返回数据", TransUtil.Bytes2HexString(baRet));
				FilesUtil.writeFileSdcardFile(path, "选择返回数据 : " + TransUtil.Bytes2HexString(baRet));
			} else if (apdu.getINS() == INS_READ) {
				baRet = read(apdu);
				Log.i("读返回数据", TransUtil.Bytes2HexString(baRet));
				FilesUtil.writeFileSdcardFile(path, "读返回数据 : " + TransUtil.Bytes2HexString(baRet));
			} else if (apdu.getINS() == INS_READ2) {
				baRet = read2(apdu);
				Log.i("读2返回数据", TransUtil.Bytes2HexString(baRet));
				FilesUtil.writeFileSdcardFile(path, "读2返回数据 : " + TransUtil.Bytes2HexString(baRet));
			} else {
				Log.e("Process INS Error!", "INS : " + Integer.toHexString(apdu.getINS()));
				baRet = TransUtil.HexString2Bytes(INS_ERROR);
			}
			break;
		default:
			Log.e("Process CLA Error!", "INS : " + Integer.toHexString(apdu.getCLA()));
			baRet = TransUtil.HexString2Bytes(CLA_ERROR);
			break;
		}
		return baRet;
	}

	/**
	 * Only the first 2 data bytes (4 hex chars) are passed to ResourceMgr.prove as the sequence
	 * number, along with P2. A body shorter than 2 bytes gets 6581.
	 */
	private byte[] prove(Apdu apdu) {

		String sIcseq = "";
		byte[] baRet;
		byte p2 = apdu.getP2();
		sIcseq = TransUtil.Bytes2HexString(apdu.getData());
		if (sIcseq.length() < 4) {
			baRet = TransUtil.HexString2Bytes("6581");
		} else {
			sIcseq = sIcseq.substring(0, 4);
			ResourceMgr resource = ResourceMgr.getInstance();
			baRet = resource.prove(p2, sIcseq, CloudCardUtils.getInstance().getDefaultFileName());

		}
		return baRet;
	}

	/**
	 * P1 and P2 are read together as a two-byte tag, and only two tags have fixed replies. For
	 * example, P1=9F, P2=36 returns the bytes 9F36020001 followed by 9000.
	 */
	private byte[] tag(Apdu apdu) {
		byte[] baRet;
		byte[] btTemp = { apdu.getP1(), apdu.getP2() };
		String sTemp = TransUtil.Bytes2HexString(btTemp);
		if (sTemp.equals("9F36")) {
			baRet = TransUtil.HexString2Bytes("9F360200019000");
		} else if (sTemp.equals("9F79")) {
			baRet = TransUtil.HexString2Bytes("9F79060000000999009000");
		} else {
			baRet = TransUtil.HexString2Bytes("6581");
		}
		return baRet;
	}

	private byte[] update(Apdu apdu) {
		byte[] baRet;
		// LC must match the actual body length. A mismatch stores nothing and returns LC_ERROR.
		if (apdu.getLC() != apdu.getData().length) {
			baRet = TransUtil.HexString2Bytes(LC_ERROR);
		} else {
			String df00data = TransUtil.Bytes2HexString(apdu.getData());
			// For P1 0, the hex body is also handed to ContextUtil before the regular ResourceMgr
			// update, which every P1 goes through.
			if (apdu.getP1() == 0) {
				ContextUtil.getInstance();
				// apdu.getP1():更新文件的id
				// df00data :更新文件
				ContextUtil.setInfo(df00data);
			}
			ResourceMgr resource = ResourceMgr.getInstance();
			resource.update(apdu.getP1(), df00data);
			baRet = TransUtil.HexString2Bytes(OK);
		}
		return baRet;
	}

	private byte[] read(Apdu apdu) {
		String data = "";
		byte[] baRet;
		ResourceMgr resource = ResourceMgr.getInstance();
		// getP1 returns a signed byte, so these two branches compare against negative values.
		if(apdu.getP1() == -107  && apdu.getP2() == 0) {
			Log.i("15", "走到这了");
			ResourceMgr resource2 = ResourceMgr.getInstance();
			String data0X15 = resource2.getFile15(CloudCardUtils.getInstance().getDefaultFileName()) + "9000";
			Log.i("data0X15 :", data0X15);
			baRet = TransUtil.HexString2Bytes(data0X15);
		} else if (apdu.getP1() == -105  && apdu.getP2() == 0) {
			Log.i("97", "走到这了");
			ResourceMgr resource2 = ResourceMgr.getInstance();
			String data0X17 = resource2.getFile17(CloudCardUtils.getInstance().getDefaultFileName()) + "9000" ;
			Log.i("data0X17 :", data0X17);
			baRet = TransUtil.HexString2Bytes(data0X17);
		} else {
			data = resource.readRecord(apdu.getP1(), CloudCardUtils.getInstance().getDefaultFileName());
			// OK is appended only when the record is longer than 4 hex chars. A 4-char result is
			// sent back unchanged as the whole response.
			if (data.length() > 4) {
				data += OK;
			}
			baRet = TransUtil.HexString2Bytes(data);
		}
		return baRet;
	}

	private byte[] read2(Apdu apdu) {
		byte[] baRet;
		ResourceMgr res;
		String data;
		if (apdu.getP1() == 0x01 && apdu.getP2() == (byte) 0xD4) {
			baRet = TransUtil.HexString2Bytes("9000");
		}
		else if (apdu.getP1() == 0x02 && apdu.getP2() == (byte) 0xD4) {
			res = ResourceMgr.getInstance();
			String sfi27data = res.readCapp("2702", CloudCardUtils.getInstance().getDefaultFileName());
			Log.i("temp", sfi27data);
			// The string "null" inside a stored record is treated as absent, so the fixed default
			// record below is returned instead.
			if(sfi27data.indexOf("null")>-1)
			{
				sfi27data = "";
			}
			if(!TextUtils.isEmpty(sfi27data))
			{
				baRet = TransUtil.HexString2Bytes(sfi27data+"9000");
			}
			else
			{
				data = "27027D01010000000000000000010000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000009000";
				baRet = TransUtil.HexString2Bytes(data);
			}
		}
		else if(apdu.getP1() == 0x01 && apdu.getP2() == (byte) 0xF4)
		{
			res = ResourceMgr.getInstance();
			String temp = res.readCapp("1E", CloudCardUtils.getInstance().getDefaultFileName());
			if(temp.indexOf("null")>-1)
			{
				temp = "";
			}
			
			if(!TextUtils.isEmpty(temp))
			{
				baRet = TransUtil.HexString2Bytes(temp+"9000");
			}
			else
			{
				data = "0600000001000000000200000000000000000000000000000000000000000000000000000000000000000000000000009000";
				baRet = TransUtil.HexString2Bytes(data);
			}
		}
		else if (apdu.getP1() == 0x01 && apdu.getP2() == (byte) 0xC4) {
			// LC is the requested response length, with 0 meaning 256, divided by 23 bytes per
			// trade record. For example, LC 0 gives 256/23 = 11 records and LC 0x17 gives 1. For a
			// 5-byte command, LC holds the Le byte.
			int len = (apdu.getLC() == 0 ? 256 : apdu.getLC()) / 23;
			ResourceMgr resource = ResourceMgr.getInstance();
			data = resource.getTradeRecord(len);
			if (TextUtils.isEmpty(data)) {
				data = "";
			}
			baRet = TransUtil.HexString2Bytes(data + OK);
		}
		else
		{
			baRet = TransUtil.HexString2Bytes("6581");
		}
		
		return baRet;
	}

	private byte[] balance(Apdu apdu) {
		byte[] baRet;
		ResourceMgr resource;
		String data;
		if (apdu.getP1() == 0x0 && apdu.getP2() == 0x02) {
			resource = ResourceMgr.getInstance();
			// resource.balance is parsed as decimal and sent as 8 hex digits. For example, "2000"
			// becomes "000007D0".
			data = String.format("%08X", Integer.parseInt(resource.balance));
			// A zero balance, "00000000", falls back to the online amount, which gets OK only if
			// longer than 4 hex chars.
			if (data.length() > 4&&!data.equals("00000000")) {
				data += OK;
				baRet = TransUtil.HexString2Bytes(data);
			} else {
				data = OnLineService.getOnLineAmount();
				if (data.length() > 4) {
					data += OK;
				}
				baRet = TransUtil.HexString2Bytes(data);
			}

		}
		else if (apdu.getP1() == 0x03 && apdu.getP2() == 0x02) {
			resource = ResourceMgr.getInstance();
			data = resource.balance;
			// In this branch an 8-character balance is sent as-is. Any other length is converted
			// from decimal as in the 0002 branch.
			if(data.length() != 8)
			{
				data = String.format("%08X", Integer.parseInt(resource.balance));
			}
			
			if (data.length() > 4 && !data.equals("00000000")) {
				data += OK;
				baRet = TransUtil.HexString2Bytes(data);
			} else {
				data = OnLineService.getOnLineAmount();
				if (data.length() > 4) {
					data += OK;
				}
				baRet = TransUtil.HexString2Bytes(data);
			}
		}
		else {
			baRet = TransUtil.HexString2Bytes(P1P2_ERROR);
		}
		return baRet;
	}

	private byte[] purchase(Apdu apdu) {
		byte[] baRet;
		// Only P1=01, P2=00 proceeds. Any other value is rejected with P1P2_ERROR.
		if (apdu.getP1() == 0x01 && apdu.getP2() == 0x00) {
			baRet = purchaseRealEx(apdu);
		} else {
			baRet = TransUtil.HexString2Bytes(P1P2_ERROR);
		}
		return baRet;
	}

	private byte[] purchaseRealEx(Apdu apdu) {
		byte[] baRet;
		// Status 1 is set only by a successful initPurchaseRealEx. Without it the purchase is
		// refused with 6901.
		if(ContextUtil.getInstance().status !=1)
		{
			baRet = TransUtil.HexString2Bytes("6901");
		}
		else if (apdu.getLC() != apdu.getData().length || apdu.getLC() != 0x0F) {
			baRet = TransUtil.HexString2Bytes(LC_ERROR);
		} else {
			String data = TransUtil.Bytes2HexString(apdu.getData());
			String sIC = data.substring(0, 8);
			String sDate = data.substring(8, 16);
			String sTime = data.substring(16, 22);
			String scMAC = data.substring(22, 30);
			OnLineService onlineserce = new OnLineService();
			ResourceMgr resource = ResourceMgr.getInstance();
			// Amount, trade number, random and terminal number come from what initPurchaseRealEx
			// stored, and tradetype from initPurchase, so those must run first.
			String retData = onlineserce.getPurchaseInfo(resource.getSmoney(), resource.getTradeNo(),
					resource.getRandom(), resource.getTermno(), sIC, sDate + sTime, scMAC, resource.tradetype);

			// The online reply must be 16 hex chars: the first 8 become the TAC and the last 8 the
			// MAC, and together they form the response data.
			if (StrUtil.isEmpty(retData) || retData.length() != 16) {
				data = "6581";
			} else {
				TradeDetail td = new TradeDetail();
				// The stored amount is hex and is recorded as decimal. For example, "000003E8" is
				// recorded as "1000".
				int m = Integer.parseInt(resource.getSmoney(), 16);
				td.setMoney(String.valueOf(m));
				td.setTAC(retData.substring(0, 8));
				td.setMac(retData.substring(8, 16));
				td.setTradeNo(resource.getTradeNo());
				td.setTermNo(resource.getTermno());
				int addtemp = 1;
				// icseq advances by one, kept as 4 hex digits. "0009" becomes "000A", but "FFFF"
				// becomes the 5-digit "10000".
				int temp = Integer.parseInt(resource.icseq, 16) + addtemp;
				resource.icseq = String.format("%04X", temp);
				td.setTradeType(resource.tradetype);
				td.setTradeDate(TimeUtil.toDate(sDate));
				td.setTradeTime(TimeUtil.toTime(sTime));
				td.setIcseq(resource.getTradeNo());
				resource.addTrade(td,CloudCardUtils.getInstance().getDefaultFileName());
				Date dt = new Date();
				Long lttime = dt.getTime();
				// startime holds the millisecond timestamp set at AID selection. Here it is
				// replaced by the elapsed time, which is then shown in the toast.
				ContextUtil.startime = lttime - ContextUtil.startime;
				Toast.makeText(ContextUtil.getContextObject(),String.valueOf(ContextUtil.startime), Toast.LENGTH_SHORT).show();
				data = retData + OK;
				MttsUtils.startSpeech(ContextUtil.getContext(), "您的消费已被记录，刷卡成功，谢谢！");
				// Clearing the flag means a further purchase needs a new initialise-purchase.
				ContextUtil.getInstance().status = 0;
				if(ContextUtil.handler !=null)
				{
					ContextUtil.handler.sendEmptyMessage(2033);
				}
				
			}
			baRet = TransUtil.HexString2Bytes(data);
		}

		return baRet;
	}

	private byte[] purchaseReal(Apdu apdu) {
		byte[] baRet;
		
		// Uses the same 15-byte layout as purchaseRealEx, but computes the reply locally through
		// ResourceMgr.getPurchase, with no status check.
		if (apdu.getLC() != apdu.getData().length || apdu.getLC() != 0x0F) {
			baRet = TransUtil.HexString2Bytes(LC_ERROR);
		} else {
			String data = TransUtil.Bytes2HexString(apdu.getData());
			String sIC = data.substring(0, 8);
			String sDate = data.substring(8, 16);
			String sTime = data.substring(16, 22);
			String scMAC = data.substring(22, 30);
			ResourceMgr resource = ResourceMgr.getInstance();
			data = resource.getPurchase(sIC, sDate, sTime, scMAC);
			if (data.length() > 4) {
				data += OK;
			}
			baRet = TransUtil.HexString2Bytes(data);
		}
		return baRet;
	}

	private byte[] initPurchase(Apdu apdu) {
		byte[] baRet;
		ResourceMgr resource = ResourceMgr.getInstance();
		// P1 selects the transaction type, which is stored for the later purchase: 01 gives "06"
		// and 03 gives "09". For P1 00, the type is set to "09" and a fixed reply is returned
		// without any online call.
		if (apdu.getP1() == 0x01 && apdu.getP2() == 0x02) {
			resource.tradetype = "06";
			baRet = initPurchaseRealEx(apdu);
		} else if (apdu.getP1() == 0x03 && apdu.getP2() == 0x02) {
			resource.tradetype = "09";
			baRet = initPurchaseRealEx(apdu);
		} else if (apdu.getP1() == 0x00 && apdu.getP2() == 0x02) {
			resource.tradetype = "09";
			baRet = TransUtil.HexString2Bytes("000007D00001000000010039053E289000");
		} else {
			baRet = TransUtil.HexString2Bytes(P1P2_ERROR);
		}
		return baRet;
	}

	private byte[] initPurchaseReal(Apdu apdu) {
		byte[] baRet;
		// The body must be exactly 11 bytes (22 hex chars): 1 byte key index, 4 bytes amount and 6
		// bytes terminal number.
		if (apdu.getLC() != apdu.getData().length || apdu.getLC() != 0x0B) {
			baRet = TransUtil.HexString2Bytes(LC_ERROR);
		} else {
			String data = TransUtil.Bytes2HexString(apdu.getData());
			String iKey = data.substring(0, 2);
			String sMoney = data.substring(2, 10);
			String sTerno = data.substring(10, 22);
			ResourceMgr resource = ResourceMgr.getInstance();
			data = resource.getInitPurchase(iKey, sMoney, sTerno);
			if (data.length() > 4) {
				data += OK;
			}
			baRet = TransUtil.HexString2Bytes(data);
		}
		return baRet;
	}

	private byte[] initPurchaseRealEx(Apdu apdu) {
		byte[] baRet;
		if (apdu.getLC() != apdu.getData().length || apdu.getLC() != 0x0B) {
			baRet = TransUtil.HexString2Bytes(LC_ERROR);
		} else {
			String data = TransUtil.Bytes2HexString(apdu.getData());
			String iKey = data.substring(0, 2);
			String sMoney = data.substring(2, 10);
			String sTerno = data.substring(10, 22);
			ResourceMgr resource = ResourceMgr.getInstance();
			resource.setSmoney(sMoney);
			resource.setTermno(sTerno);
			OnLineService onlineServce = new OnLineService();
			// The online reply supplies the state that purchaseRealEx later sends back. Chars 8–12
			// become both icseq and the trade number, and the last 8 chars become the random
			// value.
			data = onlineServce.getInitPurchaseInfo();
			if (StrUtil.isEmpty(data)) {
				data = "6581";
			} else {
				resource.icseq = data.substring(8, 12);
				resource.setTradeNo(data.substring(8, 12));
				resource.setRandom(data.substring(data.length() - 8, data.length()));
				data += OK;
				// This arms purchaseRealEx. Status is left unchanged when the online reply is
				// empty.
				ContextUtil.getInstance().status = 1;
			}
			baRet = TransUtil.HexString2Bytes(data);
		}
		return baRet;
	}
	
	/**
	 * Every select resets walletType to 0 before matching the body's hex against known names. A
	 * first 4 hex chars of "3F04" answers 9000, and any other body shorter than 8 bytes answers
	 * 7F00.
	 */
	private byte[] select(Apdu apdu) {
		byte[] baRet;
		byte[] data = apdu.getData();
		String sRet;
		ResourceMgr res = ResourceMgr.getInstance();
		res.walletType = 0;
		sRet = TransUtil.Bytes2HexString(data);
		if (sRet.substring(0, 4).equals("3F04")) {
			baRet = TransUtil.HexString2Bytes("9000");
		} else if (sRet.length() == 4 || sRet.length() < 16) {
			baRet = TransUtil.HexString2Bytes("7F00");
		} else if ((sRet.length() == 4) || (sRet.length() < 16)) {
			baRet = TransUtil.HexString2Bytes("7F00");
		} else if (sRet.length() >= 28 && sRet.substring(0, 28).equals("325041592E5359532E4444463031")) {
			res.walletType = 0;
			baRet = TransUtil.HexString2Bytes(
					"6F31840E325041592E5359532E4444463031A51FBF0C1C611A4F08A000000632010105500B"
							+ "50424F43204372656469748701019000");
		} else if (sRet.substring(0, 16).equals("A000000632010105")) {
			// Selecting this AID records the start time for the elapsed-time toast and clears any
			// armed purchase.
			Date dt = new Date();
			Long lttime = dt.getTime();
			ContextUtil.startime = lttime;
			Log.i("select", "6F158408A0000006320101058801179F160563636172649000");
			res.walletType = 0;
			ContextUtil.getInstance().status = 0;
			baRet = TransUtil.HexString2Bytes("6F158408A0000006320101058801179F160563636172649000");
		} else if (sRet.length() >= 18 && sRet.substring(0, 18).equals("A00000000386980704")) {
			Date dt = new Date();
			Long lttime = dt.getTime();
			ContextUtil.startime = lttime;
			Log.i("select", "00009000");
			// Only this name sets walletType to 1.
			res.walletType = 1;
			baRet = TransUtil.HexString2Bytes("00009000");
		} else {
			baRet = TransUtil.HexString2Bytes("7F00");
		}
		return baRet;
	}

}
