/*
 * Runs HsmModule and ConnectPool against SimHsm, a simulated device on a local port. InvokeHsmBin
 * sends a binary encrypt command through the pool that HsmManager loads. A second test shows that
 * a pool which starts with no connections still hands one out. Each test initialises LogUtil in a
 * temporary folder and starts SimHsm first.
 */
package com.prineno.tsm.fw.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prineno.hsm.HsmCmd;
import com.prineno.tsm.fw.common.hsm.HsmInfo;
import com.prineno.tsm.fw.common.hsm.HsmManager;
import com.prineno.tsm.fw.common.log.LogUtil;
import com.prineno.tsm.fw.common.socket.ConnectPool;
import com.prineno.tsm.fw.common.socket.SocketHandle;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.hsm.SimHsm;

/** Commands through the HSM pool to the stand-in device; 3DES values as in HsmCmdTest (OpenSSL). */
@RunWith(RobolectricTestRunner.class)
public class HsmModuleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aBinaryAnswerGivesItsResultAndAnErrorCodeGivesNothing() throws Exception {
        LogUtil.Init(tmp.newFile("tsm.log").getPath(), "tsm");
        SimHsm.start();
        assertTrue(HsmManager.GetInstance().LoadHsmInfo(Collections.singletonList(new HsmInfo("", SimHsm.PORT, 1, 1))));

        // "E100" + length "0008" + the data encrypted under key 005: two length bytes dropped too
        assertEquals("C411AE8AC13A514D", new HsmModule().InvokeHsmBin(encrypt("005"), 1, 1, 2).toUpperCase());
        // "E101": the device holds no key 009
        assertEquals("", new HsmModule().InvokeHsmBin(encrypt("009"), 1, 1, 2));
    }

    /**
     * Builds the E000 command: the key index follows the code, then SetLen for the 8 data bytes
     * and the data itself as binary. GetHexBuffer gives the whole message as hex for InvokeHsmBin.
     */
    private static String encrypt(String key) {
        HsmCmd cmd = new HsmCmd();
        cmd.SetString("E000" + key);
        cmd.SetLen(8, 1, 0);
        cmd.SetBinary("1122334455667788");
        return cmd.GetHexBuffer();
    }

    /** A pool that starts empty and may grow by its whole maximum at once still hands out a connection. */
    @Test(timeout = 20000)
    public void anEmptyPoolGrowingToItsMaximumGivesAConnection() throws Exception {
        LogUtil.Init(tmp.newFile("tsm.log").getPath(), "tsm");
        SimHsm.start();
        ConnectPool pool = new ConnectPool();
        // With 0, 3, 3 no connection is opened at the start, so the first GetConnect has to open
        // connections itself.
        assertTrue(pool.InitPool("", SimHsm.PORT, 0, 3, 3));

        // Under the 20-second test timeout, a GetConnect that waits forever fails the test instead
        // of hanging the run.
        SocketHandle sock = pool.GetConnect();
        assertNotNull(sock);
        // The connection is returned before ClosePool, so the pool closes with none lent out.
        pool.PutConnect(sock);
        pool.ClosePool();
    }
}
