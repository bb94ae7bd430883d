/*
 * Manual check that reads "1.txt" from a fixed local zip and prints it; nothing is asserted.
 */
package com.prineno.tsm.fw.common.zip;

import com.prineno.tsm.fw.common.util.TransUtil;

import org.junit.Test;

public class ZipUtilTest {

	@Test
	public final void test() {

		final byte[] txt = ZipUtil.ReadFile("F:\\1.zip", "1.txt");

		final String s = TransUtil.ascii2String(txt);

		System.out.println("test : " + s);
	}

}
