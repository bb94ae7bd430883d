/*
 * Tests HsmCmd framing and the replies of the simulated device on the loopback port. HsmCmd builds
 * a request from ASCII fields, length fields and raw bytes, prefixed by a two-byte length. call()
 * sends each request on a fresh tsocket connection and returns the reply as upper-case hex.
 * Replies start with the same two-byte length, followed by the ASCII answer code and any binary
 * data.
 */
package com.prineno.hsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prineno.common.TransUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.hsm.SimHsm;

/**
 * Commands go as common.Main sends them: one connection to host "" (loopback) port 8008 per
 * command, the whole GetBinBuffer array, one Recv(128). Expected results were computed with OpenSSL
 * (des-ede-ecb, des-ede-cbc) under the stand-in's keys 005 and 006.
 */
@RunWith(RobolectricTestRunner.class)
public class HsmCmdTest {

    @BeforeClass
    public static void startHsm() throws Exception {
        // Started once for the class; every call below connects to it anew.
        SimHsm.start();
    }

    @Test
    public void frameIsTheLengthThenTheFields() {
        HsmCmd cmd = new HsmCmd();
        cmd.SetString("E0");
        cmd.SetString("00");
        cmd.SetString("005");
        // SetLen(8, 1, 0) writes "0008": the second argument picks four digits over two and the
        // third hex over decimal, as the four calls below show for 26: "26", "1A", "0026", "001A".
        cmd.SetLen(8, 1, 0);
        cmd.SetBinary("1122334455667788");
        // 19 bytes after the 2-byte big-endian length
        assertEquals("0013" + hex("E000005") + hex("0008") + "1122334455667788", cmd.GetHexBuffer().toUpperCase());

        // After CmdClear the buffer holds only the fields added afterwards; the length prefix is
        // 2+2+4+4 = 12 ASCII bytes, "000C".
        cmd.CmdClear();
        cmd.SetLen(26, 0, 0);
        cmd.SetLen(26, 0, 1);
        cmd.SetLen(26, 1, 0);
        cmd.SetLen(26, 1, 1);
        assertEquals("000C" + hex("261A0026001A"), cmd.GetHexBuffer().toUpperCase());
    }

    @Test
    public void standInAnswersEncryptMacAndErrors() {
        HsmCmd cmd = new HsmCmd();
        cmd.SetString("NC");
        // substring(4) skips the two-byte length, i.e. four hex digits, before decoding the ASCII
        // reply.
        assertEquals("ND00", TransUtil.ascii2string(call(cmd).substring(4)));

        cmd = new HsmCmd();
        cmd.SetString("E0");
        cmd.SetString("0");
        cmd.SetString("0");
        cmd.SetString("005");
        cmd.SetLen(8, 1, 0);
        cmd.SetBinary("1122334455667788");
        String res = call(cmd);
        // 16 bytes follow: the 8 ASCII bytes "E1000008" and the 8 bytes of ciphertext.
        assertEquals("0010", res.substring(0, 4));
        assertEquals("E1000008", TransUtil.ascii2string(res.substring(4, 20)));
        assertEquals("C411AE8AC13A514D", res.substring(20));

        cmd = new HsmCmd();
        cmd.SetString("M0");
        cmd.SetString("006");
        cmd.SetBinary("0000000000000000");
        cmd.SetLen(16, 1, 0);
        cmd.SetBinary("0102030405060708090A0B0C0D0E0F10");
        res = call(cmd);
        // Here the reply code is four ASCII bytes (8 hex digits), and the 8-byte MAC follows
        // directly.
        assertEquals("M100", TransUtil.ascii2string(res.substring(4, 12)));
        assertEquals("8EF25E664BA85751", res.substring(12));

        // a key the device does not hold, data that is not whole blocks, an unknown command
        cmd = new HsmCmd();
        // The fields can be given as one string; the frame bytes are the same as with separate
        // SetString calls.
        cmd.SetString("E000009");
        cmd.SetLen(8, 1, 0);
        cmd.SetBinary("1122334455667788");
        assertEquals("E101", TransUtil.ascii2string(call(cmd).substring(4)));
        cmd = new HsmCmd();
        cmd.SetString("E000005");
        cmd.SetLen(4, 1, 0);
        cmd.SetBinary("11223344");
        assertEquals("E115", TransUtil.ascii2string(call(cmd).substring(4)));
        cmd = new HsmCmd();
        cmd.SetString("XY");
        assertEquals("XZ68", TransUtil.ascii2string(call(cmd).substring(4)));
    }

    private static String call(HsmCmd cmd) {
        tsocket sock = new tsocket();
        // An empty host name connects to loopback; 15000 is the timeout handed to Connect.
        assertTrue(sock.Connect("", 8008, 15000));
        assertEquals(0, sock.Send(cmd.GetBinBuffer()));
        // A single Recv of up to 128 bytes takes the whole reply; every reply here is far shorter.
        byte[] res = sock.Recv(128);
        sock.Close();
        return TransUtil.Bytes2HexString(res).toUpperCase();
    }

    private static String hex(String ascii) {
        // Turns an ASCII field into the hex digits it takes in the frame, so expected frames can
        // be written as text.
        return TransUtil.Bytes2HexString(ascii.getBytes()).toUpperCase();
    }
}
