/*
 * Keeps one Open Mobile API session and one logical channel in a lazily created singleton.
 * initReader must open the session first. sendAPDU turns SELECT commands into select, which closes
 * open channels and opens a new one; other commands go to that channel. uninit closes the session
 * and drops the singleton.
 */
package com.dalsanex.tsm.smartcard;

import com.dalsanex.tsm.util.ConversionTools;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

public class SmartCardOpenmobile {
	static SmartCardOpenmobile mSmartCardSim = null;
	Session session;
	Channel channel;

	static public SmartCardOpenmobile getInstance() {
		if (mSmartCardSim == null) {
			mSmartCardSim = new SmartCardOpenmobile();
		}
		return mSmartCardSim;
	}

	public int initReader(SEService seService) {
		try {
			if (seService != null) {
				Reader[] readers = seService.getReaders();

				// Return codes: 1 means no reader or a null service, 2 means several readers but
				// none named UICC or SIM, 3 means no session, and 4 means an exception.
				if (readers.length < 1) {
					return 1;
				}
				int uiccReader = -1;
				// A single reader is used whatever its name. With several, the first whose
				// upper-cased name contains UICC or SIM is chosen.
				if (1 != readers.length) {
					for (int i = 0; i < readers.length; i++) {
						String readerName = readers[i].getName();
						if (readerName.toUpperCase().contains("UICC") || readerName.toUpperCase().contains("SIM")) {
							uiccReader = i;
							break;
						}
					}
					if (-1 == uiccReader) {
						return 2;
					}
				} else {
					uiccReader = 0;
				}

				session = readers[uiccReader].openSession();
				if (session == null) {
					return 3;
				}
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 4;
		}
		return 1;
	}

	public String select(String indata) {
		String outdata = null;
		try {
			closeChannels();
			channel = session.openLogicalChannel(ConversionTools.stringToByteArr(indata));
			byte[] respByte = channel.getSelectResponse();
			outdata = ConversionTools.ByteArrayToString(respByte, respByte.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return outdata;
	}

	public void closeChannels() {
		try {
			session.closeChannels();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void uninit() {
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
		mSmartCardSim = null;
	}

	public String sendAPDU(String indata) {
		String outdata = null;
		try {
			if (indata == null) {
				outdata = "FFFF";
			} else if (indata.length() < 10) {
				outdata = "FFF0";
			} else {
				// Hex chars 2 to 3 hold INS. For A4 the data after the ten-char header is used as
				// the AID, so 00A40400021234 opens a channel for 1234.
				String head = indata.substring(2, 4);
				if (head.equalsIgnoreCase("A4")) {
					if(indata.length() == 10){
						outdata = select("");
					}
					else{
						outdata = select(indata.substring(10));
					}
				} else {// err need to select aid first

					if (channel == null || channel.isClosed()) {
						return null;
					}

					byte[] respByte = channel.transmit(ConversionTools.stringToByteArr(indata));
					outdata = ConversionTools.ByteArrayToString(respByte, respByte.length);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return outdata;
	}
}
