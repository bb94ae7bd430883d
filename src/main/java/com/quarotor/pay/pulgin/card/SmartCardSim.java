/*
 * Connects to the Open Mobile API secure-element service, opens a logical channel for a given AID
 * on a SIM or UICC reader, and then passes APDUs over that channel. The usual order is: call init,
 * then serviceConnected arrives as the service callback, then selectTheCardApplet runs on a worker
 * thread and reports 0 or 1 to the listener, and only after that exchangeAPDU and Select are used.
 * Select responses are cached per AID in a static list that every instance shares, and close
 * clears that list. The selection and retry path is written out again in both selectTheCardApplet
 * and Select, so a change to one must be made in the other too.
 */
package com.quarotor.pay.pulgin.card;

import android.content.Context;

import com.quarotor.pay.pulgin.dataElement.ElementAidResponse;
import com.quarotor.pay.pulgin.dataUtil.ConversionTools;
import com.quarotor.pay.pulgin.dataUtil.TerminalDataMgr;
import com.quarotor.pay.pulgin.dataUtil.TerminalDataMgrTools;

import java.util.ArrayList;
import java.util.List;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

/**
 * SIM卡工具类
 */
public class SmartCardSim implements SEService.CallBack {

	/**
	 * Gets 0 when the applet selection succeeded and 1 when it failed; Select also reports 1 when
	 * no reader matches or no channel opens.
	 */
	public interface onCallBackSimCardListener {
		public void onReceiveCallBackData(int result);
	}
	
	/**
	 * Set only by the constructor and called without a null check, so it must not be null.
	 */
	onCallBackSimCardListener listener = null;

	
	public SmartCardSim(onCallBackSimCardListener listener)
	{
		this.listener = listener;
	}
	
	// 服务
	private SEService seService = null;
	// 通道
	Channel channel;
	/**
	 * Overwritten each time a reader session is opened, and exchangeAPDU always uses the latest
	 * channel.
	 */
	Session session;
	// 选定后的返回信息
	private String selectResponse = null;

	/**
	 * Holds the AID given to init; the retry paths can replace it with the other PBOC AID.
	 */
	String aid;

	/**
	 * 初始化
	 * 
	 * @param mContext
	 * @return true:表示成功 反之，失败
	 */
	public Boolean init(Context mContext, String aid) {
		// The null and empty checks apply only when a service already exists; on the first call
		// any aid is stored.
		try {
			if (seService != null) {
				if(aid == null)
					return false;
				if(aid.equals(""))
					return false;
			}
			this.aid = aid;
			// The service binds asynchronously and later calls serviceConnected on this object, so
			// true here only means the constructor did not throw.
			seService = new SEService(mContext, this);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 服务连接后选择应用
	 */
	@Override
	public void serviceConnected(SEService service) {
		
		// Selection runs on its own thread, so the listener is called from that thread and not
		// from the service callback.
		new Thread(new Runnable() {
			@Override
			public void run() {
				selectTheCardApplet();
			}
		}).start();
	}

	/**
	 * 选择金融簇
	 *
	 */
	private void selectTheCardApplet() {
		try {
			String aidHeader = "";
			// A 32-character AID keeps its first 26 hex characters as the prefix, e.g.
			// A0000003330101010004437010010000 gives A0000003330101010004437010; any other length
			// leaves the prefix empty, so the prefix branch cannot match.
			if(aid.length() == 32)
			{
				aidHeader = aid.substring(0, aid.length()-6);  //0-26
			}
			// If a channel is already open, nothing is selected and 0 is still reported at the
			// end.
			if (channel == null || channel.isClosed()){
				//查询aid的响应
				String align_selectResponse = getAidResponse(aid);
				// A cached response means no reader is touched; a null result means this AID has
				// not been selected yet.
				if (align_selectResponse == null) {
					Reader[] readers = seService.getReaders();
					if(readers.length < 1) {// 服务未准备好
						listener.onReceiveCallBackData(1);
						return;
					}
					int readerPos = -1;
					// A lone reader is used whatever its name; with several readers, the first
					// whose uppercase name contains UICC or SIM is used.
					if(readers.length != 1) {
						for (int i = 0; i < readers.length; i++) {
							String readerName = readers[i].getName();
							if (readerName.toUpperCase().contains("UICC")
									|| readerName.toUpperCase().contains("SIM")) {
								readerPos = i;
								break;
							}
						}
						if(-1 == readerPos){
							listener.onReceiveCallBackData(1);
							return;
						}
					} else {
						readerPos = 0;
					}
					session = readers[readerPos].openSession();
					
					TerminalDataMgrTools.printLog("session.openLogicalChannel: "+aid);
					// The AID hex string is converted to bytes, and the channel is opened on the
					// applet with that AID.
					channel = session.openLogicalChannel(ConversionTools
							.stringToByteArr(aid));
					
					if(null == channel )
					{
						listener.onReceiveCallBackData(1);
						return ;
					}

					String response;
					// 模拟的选择响应
					if(aid.equals("A0000003330101")) {
						response = "6F348408A000000333010101A528500A50424F432044454249548701019F38099F7A019F02065F2A025F2D027A68BF0C059F4D020B0A9000";
					// 按AID前缀模拟的选择响应
					}else if (aidHeader.equals("A0000003330101010004437010"))
					{
						response = "6F418410"+aid+"A52D500A50424F432044454249548701019F38099F7A019F02065F2A025F2D027A68BF0C0A9F4D020B0ADF4D020C0A9000";
					}
					else
					{
					
						byte[] selectResponseByte = channel.getSelectResponse();
						if(selectResponseByte == null)
						{
							TerminalDataMgrTools.printLog("\ufffd\u07b7\ufffd\ufffd\ufffd\u0221selectResponse");
							listener.onReceiveCallBackData(1);
							return;
						}
						// 转换为Hex
						response = ConversionTools.ByteArrayToString(selectResponseByte, selectResponseByte.length);
					}
					// addAid appends without checking for duplicates, and lookups return the first
					// entry for an AID.
					addAid(aid,response);
				} else {
					getAidResponse(aid);
				}
			}
		} catch (Exception e) {
			// Any exception in the first attempt leads to exactly one retry with the alternate
			// AID.
			e.printStackTrace();
			//重试
			try {
				String aidHeader = "";
				// 在两个AID之间切换
				if(TerminalDataMgr.getPboc_aid().equals("A0000003330101010004437010010000"))
				{
					aid = "A0000003330101010004437010040000";
					TerminalDataMgr.setPboc_aid("A0000003330101010004437010040000");
				}
				else if(TerminalDataMgr.getPboc_aid().equals("A0000003330101010004437010040000"))
				{
					aid = "A0000003330101010004437010010000";
					TerminalDataMgr.setPboc_aid("A0000003330101010004437010010000");
				}
				if(aid.length() == 32)
				{
					aidHeader = aid.substring(0, aid.length()-6);  //0-26
				}
				// Closing an open channel makes the check below true, so the retry always opens a
				// fresh session.
				if (channel != null && !channel.isClosed()) {
					channel.close();
				}
				if (channel == null || channel.isClosed()){
					//查询aid的响应
					String align_selectResponse = getAidResponse(aid);
					if (align_selectResponse == null) {
						Reader[] readers = seService.getReaders();
						if(readers.length < 1) {// 服务未准备好
							listener.onReceiveCallBackData(1);
							return;
						}
						int readerPos = -1;
						if(readers.length != 1) {
							for (int i = 0; i < readers.length; i++) {
								String readerName = readers[i].getName();
								if (readerName.toUpperCase().contains("UICC")
										|| readerName.toUpperCase().contains("SIM")) {
									readerPos = i;
									break;
								}
							}
							if(-1 == readerPos){
								listener.onReceiveCallBackData(1);
								return;
							}
						} else {
							readerPos = 0;
						}
						session = readers[readerPos].openSession();
						
						TerminalDataMgrTools.printLog("session.openLogicalChannel: "+aid);
						channel = session.openLogicalChannel(ConversionTools
								.stringToByteArr(aid));
						
						// The fallback opens the AID ending 040000, but the response is still
						// cached under the current aid.
						if(null == channel )
						{
							
							// 改用备用AID
							channel = session.openLogicalChannel(ConversionTools
									.stringToByteArr("A0000003330101010004437010040000"));

							if(null == channel )
							{
								listener.onReceiveCallBackData(1);
								return ;
							}
						}

						String response;
						// 模拟的选择响应
						if(aid.equals("A0000003330101")) {
							response = "6F348408A000000333010101A528500A50424F432044454249548701019F38099F7A019F02065F2A025F2D027A68BF0C059F4D020B0A9000";
						// 按AID前缀模拟的选择响应
						}else if (aidHeader.equals("A0000003330101010004437010"))
						{
							response = "6F418410"+aid+"A52D500A50424F432044454249548701019F38099F7A019F02065F2A025F2D027A68BF0C0A9F4D020B0ADF4D020C0A9000";
						}
						else
						{
						
							byte[] selectResponseByte = channel.getSelectResponse();
							if(selectResponseByte == null)
							{
								TerminalDataMgrTools.printLog("\ufffd\u07b7\ufffd\ufffd\ufffd\u0221selectResponse");
								listener.onReceiveCallBackData(1);
								return;
							}
							// 转换为Hex
							response = ConversionTools.ByteArrayToString(selectResponseByte, selectResponseByte.length);
						}
						addAid(aid,response);
					} else {
						getAidResponse(aid);
					}
				}
			} catch (Exception ee) {
				e.printStackTrace();
				// Failure of the retry is reported as 1.
				listener.onReceiveCallBackData(1);
				return;
			}
		}
		
		// Reached on first-attempt success, on retry success, or when a channel was already open.
		listener.onReceiveCallBackData(0);
	}

	/**
	 * 选择应用
	 * 
	 * @param aid
	 *            应用标识
	 * @return 选择响应
	 */
	public String Select(String aid) {
		// Returns the cached response, a fixed string, the channel's hex select response, or null
		// on failure.
		String align_selectResponse = "";
		String _selectResponse = ""; 
		try {
			align_selectResponse = getAidResponse(aid);
			String aidHeader = "";
			if(aid.length() == 32)
			{
				aidHeader = aid.substring(0, aid.length()-6);  //0-26
			}
			if (align_selectResponse == null) {
				Reader[] readers = seService.getReaders();
				// With no readers, the method returns null without calling the listener, unlike
				// the branches below.
				if(readers.length < 1) {// 服务未准备好
					TerminalDataMgrTools.printLog("select fail");
					_selectResponse = null;
				} else {
					int readerPos = -1;
					if(readers.length != 1) {
						for (int i = 0; i < readers.length; i++) {
							String readerName = readers[i].getName();
							if (readerName.toUpperCase().contains("UICC")
									|| readerName.toUpperCase().contains("SIM")) {
								readerPos = i;
								break;
							}
						}
						if(-1 == readerPos){
							listener.onReceiveCallBackData(1);
							return null;
						}
					} else {
						readerPos = 0;
					}
					// Opening a new session replaces session and channel, so later exchangeAPDU
					// calls go to this AID.
					session = readers[readerPos].openSession();
					
					TerminalDataMgrTools.printLog("session.openLogicalChannel: "+aid);
					channel = session.openLogicalChannel(ConversionTools
							.stringToByteArr(aid));
					
					if(null == channel )
					{
						listener.onReceiveCallBackData(1);
						return null;
					}

					// 模拟的选择响应
					if(aid.equals("A0000003330101")) {
						_selectResponse = "6F348408A000000333010101A528500A50424F432044454249548701019F38099F7A019F02065F2A025F2D027A68BF0C059F4D020B0A9000";
					}
					//应用名称：PPSE
					else if(aid.equals("325041592E5359532E4444463031"))
					{
						_selectResponse = "6F30840E325041592E5359532E4444463031A51EBF0C1B61194F08A000000333010101500A50424F432044454249548701019000";
					}
					//应用名称：PSE
					else if(aid.equals("315041592E5359532E4444463031"))
					{
						_selectResponse = "6F1A840E315041592E5359532E4444463031A5088801015F2D027A689000";
					}
					// 按AID前缀模拟的选择响应
					else if (aidHeader.equals("A0000003330101010004437010"))
					{
						_selectResponse = "6F418410"+aid+"A52D500A50424F432044454249548701019F38099F7A019F02065F2A025F2D027A68BF0C0A9F4D020B0ADF4D020C0A9000";
					}
					else
					{
					
						byte[] selectResponseByte = channel.getSelectResponse();
						if(selectResponseByte == null)
						{
							TerminalDataMgrTools.printLog("\ufffd\u07b7\ufffd\ufffd\ufffd\u0221selectResponse");
							return null;
						}
						// 转换为Hex
						_selectResponse = ConversionTools.ByteArrayToString(selectResponseByte, selectResponseByte.length);
					}

					addAid(aid,_selectResponse);
				}
			} else {
				// Only a cached response is returned here; the current channel is left on whatever
				// was last opened.
				_selectResponse = getAidResponse(aid);
			}

			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// The cache is read for the AID as passed in, before the swap below changes aid.
				align_selectResponse = getAidResponse(aid);
				// 在两个AID之间切换
				if(TerminalDataMgr.getPboc_aid().equals("A0000003330101010004437010010000"))
				{
					aid = "A0000003330101010004437010040000";
					TerminalDataMgr.setPboc_aid("A0000003330101010004437010040000");
				}
				else if(TerminalDataMgr.getPboc_aid().equals("A0000003330101010004437010040000"))
				{
					aid = "A0000003330101010004437010010000";
					TerminalDataMgr.setPboc_aid("A0000003330101010004437010010000");
				}
				String aidHeader = "";
				if(aid.length() == 32)
				{
					aidHeader = aid.substring(0, aid.length()-6);  //0-26
				}
				// The retry opens only the swapped AID and has no fallback AID if
				// openLogicalChannel returns null.
				if (align_selectResponse == null) {
					Reader[] readers = seService.getReaders();
					if(readers.length < 1) {// 服务未准备好
						TerminalDataMgrTools.printLog("select fail");
						_selectResponse = null;
					} else {
						int readerPos = -1;
						if(readers.length != 1) {
							for (int i = 0; i < readers.length; i++) {
								String readerName = readers[i].getName();
								if (readerName.toUpperCase().contains("UICC")
										|| readerName.toUpperCase().contains("SIM")) {
									readerPos = i;
									break;
								}
							}
							if(-1 == readerPos){
								listener.onReceiveCallBackData(1);
								return null;
							}
						} else {
							readerPos = 0;
						}
						session = readers[readerPos].openSession();
						
						TerminalDataMgrTools.printLog("session.openLogicalChannel: "+aid);
						channel = session.openLogicalChannel(ConversionTools
								.stringToByteArr(aid));
						
						if(null == channel )
						{
							listener.onReceiveCallBackData(1);
							return null;
						}
						
						// 模拟的选择响应
						if(aid.equals("A0000003330101")) {
							_selectResponse = "6F348408A000000333010101A528500A50424F432044454249548701019F38099F7A019F02065F2A025F2D027A68BF0C059F4D020B0A9000";
						}
						//应用名称：PPSE
						else if(aid.equals("325041592E5359532E4444463031"))
						{
							_selectResponse = "6F30840E325041592E5359532E4444463031A51EBF0C1B61194F08A000000333010101500A50424F432044454249548701019000";
						}
						//应用名称：PSE
						else if(aid.equals("315041592E5359532E4444463031"))
						{
							_selectResponse = "6F1A840E315041592E5359532E4444463031A5088801015F2D027A689000";
						}
						// 按AID前缀模拟的选择响应
						else if (aidHeader.equals("A0000003330101010004437010"))
						{
							_selectResponse = "6F418410"+aid+"A52D500A50424F432044454249548701019F38099F7A019F02065F2A025F2D027A68BF0C0A9F4D020B0ADF4D020C0A9000";
						}
						else
						{
						
							byte[] selectResponseByte = channel.getSelectResponse();
							if(selectResponseByte == null)
							{
								TerminalDataMgrTools.printLog("\ufffd\u07b7\ufffd\ufffd\ufffd\u0221selectResponse");
								return null;
							}
							// 转换为Hex
							_selectResponse = ConversionTools.ByteArrayToString(selectResponseByte, selectResponseByte.length);
						}


						addAid(aid,_selectResponse);
					}
				} else {
					_selectResponse = getAidResponse(aid);
				}

				
			
			} catch (Exception ee) {
				TerminalDataMgrTools.printLog("select fail");
				e.printStackTrace();
				// A failed retry returns null and does not notify the listener.
				_selectResponse = null;
			}
		}
		return _selectResponse;
	}

	
	
	/**
	 * 向SE发送apdu指令
	 * 
	 * @param apdu
	 *            命令
	 * @return response
	 */
	public byte[] exchangeAPDU(byte[] apdu) {
		// Null is returned for a null or empty APDU, for a missing or closed channel, or when
		// transmit throws; otherwise the raw response is returned.
		byte[] rel = null;
		// 判断apdu是否合法
		if (apdu == null) {
			return rel;
		} else {
			if (apdu.length == 0) {
				return rel;
			}
		}
		try {
			// 发送APDU
			if (channel != null) {
				if(!channel.isClosed())
					rel = channel.transmit(apdu);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rel;
	}

	/**
	 * 关闭智能卡
	 */
	public void close() {
		
		if( seService == null) {
			return;
		}
		// Cleanup runs only while the service is connected; each close step has its own try, so a
		// failure or a null session does not skip shutdown.
		if (seService.isConnected()) {
			// Clears the static cache, which also affects other instances.
			delectAllAid();
			TerminalDataMgrTools.printLog("SeService shut down");
			try {
				session.closeChannels();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				session.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				seService.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取选定智能卡后，回应
	 * 
	 * @return
	 */
	public String getSelectResponse() {
		return selectResponse;
	}

	/**
	 * Static, so cached responses outlive an instance until close runs on a connected service.
	 */
	static List<ElementAidResponse> aidList = new ArrayList<ElementAidResponse>();

	static void addAid(String aid, String response) {
		ElementAidResponse aidResponse = new ElementAidResponse();
		aidResponse.setAid(aid);
		aidResponse.setResponse(response);
		aidList.add(aidResponse);
	}

	static void delectAllAid() {
		aidList.clear();
	}

	/**
	 * Linear search for an exact AID match, returning the first match or null.
	 */
	static String getAidResponse(String aid) {
		for (int index = 0; index < aidList.size(); index++) {
			if (aidList.get(index).getAid().equals(aid)) {
				return aidList.get(index).getResponse();
			}
		}
		return null;
	}

}
