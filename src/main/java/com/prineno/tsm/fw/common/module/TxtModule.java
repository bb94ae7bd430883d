/*
 * Keeps two independent stores: lines set by Save and written by WriteFile, and TLV entries loaded
 * by Init and read by getTlv. Init parses each line as tag|length|value and keys it by the latest
 * line containing "[", then "@", then the upper-cased tag.
 */
package com.prineno.tsm.fw.common.module;

import com.prineno.tsm.fw.common.file.FileUtil;
import com.prineno.tsm.fw.common.module.impl.TLV;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class TxtModule {
	protected Vector<String> tags = new Vector<String>();
	protected Map<String, TLV> tlvs = new HashMap<String, TLV>();
	
	public void Save(Vector<String> tags) {
		this.tags = tags;
	}
	
	/**
	 * Returns 0 on success, 1 if FileUtil reports failure and -1 on IOException; lines are joined
	 * by the platform line separator, with none after the last.
	 */
	public Integer WriteFile(String sFileName) {
		String sDatas = "";
		
		for (String sData : this.tags) {
			if (!sDatas.isEmpty())
				sDatas += System.getProperty("line.separator") + sData;
			else 
				sDatas += sData;
		}
		
		try {
			if (!FileUtil.WriteFile(sFileName, sDatas.getBytes())) {
				return 1;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}
	
	public Integer Init(String sFileName) {
		FileReader fr = null;
		BufferedReader br = null;
		String sSection = "";

		try {
			fr = new FileReader(sFileName);

			br = new BufferedReader(fr);

			while (true) {
				String sLine = br.readLine();

				if (sLine == null)
					break;

				// 以"["开头的行为节名
				if (sLine.indexOf("[") != -1) {
					sSection = sLine;
					continue;
				}

				// A blank or malformed line throws here and ends reading. Entries loaded before it
				// are kept, and Init returns -1.
				TLV tlv = getTlv(sLine);

				// A repeated section and tag replaces the earlier entry.
				tlvs.put(sSection + "@" + tlv.getTag().toUpperCase(), tlv);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		} finally {
			try {
				if (br != null)
					br.close();
				if (fr != null)
					fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	protected TLV getTlv(String sData) {
		String[] sDatas = sData.split("\\|");
		// Split drops trailing empty parts, so "T|0|" gives two parts and an empty value.
		String sValue = sDatas.length == 2 ? "" : sDatas[2];
		TLV tlv = new TLV(Integer.parseInt(sDatas[1]), sDatas[0], sValue);

		return tlv;
	}

	public String getTlv(String sSection, String sTag) {
		sTag = sTag.toUpperCase();

		if (!tlvs.containsKey(sSection + "@" + sTag))
			return "";

		// A missing key returns an empty string; values that are found come back upper-cased.
		return tlvs.get(sSection + "@" + sTag).getValue().toUpperCase();
	}
}
