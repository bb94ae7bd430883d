/*
 * Checks CryptoModule against fixed 3DES answers in three cases. EnData and DeData run under a
 * double-length key that is first diversified with DIV. EnData runs in CBC mode with an IV and no
 * diversification. Mac runs with MAC algorithm 3 over padded data. Before each test, setUp
 * initialises LogUtil with a log file in a temporary folder.
 */
package com.prineno.tsm.fw.common.module;

import static org.junit.Assert.assertEquals;

import com.prineno.tsm.fw.common.log.LogUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Expected values were computed independently with OpenSSL: des-ede-ecb / des-ede-cbc, and for the
 * retail MAC des-ecb (legacy provider) under the left key half, XOR with the last block, then
 * des-ede-ecb.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoModuleTest {
    /**
     * A 16-byte key in hex, with left half 1122334455667788 and right half 8877665544332211.
     */
    private static final String KEY = "11223344556677888877665544332211";
    /**
     * Two 8-byte blocks of diversification data, so the derived key is again double length.
     */
    private static final String DIV = "0000000062210012FFFFFFFF9DDEFFED";
    private static final String PLAIN = "0102030405060708A1A2A3A4A5A6A7A8";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        LogUtil.Init(tmp.newFile("tsm.log").getPath(), "tsm");
    }

    @Test
    public void enDataDiversifiesTheKeyThenEncrypts() {
        CryptoModule crypto = new CryptoModule();
        HsmCmdInfo info = new HsmCmdInfo();
        // mode 0: ECB under 3DES-ECB(KEY, DIV) = 60112402D4A72503023BF01B46ABCE78
        info.SetDekKey(new KeyInfo(0, KEY, "", DIV, 0, 0));
        info.SetData(PLAIN);
        assertEquals("06BD1C1A28BA28D57041AFAE6950F547", crypto.EnData(info).toUpperCase());
        info.SetData("06BD1C1A28BA28D57041AFAE6950F547");
        // Decrypting the ciphertext with the same key info must give PLAIN back, so DeData
        // diversifies the key the same way EnData does.
        assertEquals(PLAIN, crypto.DeData(info).toUpperCase());

        // mode 1, no diversification: CBC with the IV
        info.SetDekKey(new KeyInfo(0, KEY, "", "", 1, 0));
        info.SetIv("1020304050607080");
        // The DeData check left info holding the ciphertext, so PLAIN has to be set again before
        // the CBC case.
        info.SetData(PLAIN);
        assertEquals("8523C3706D94EA48D1FBEF21345B2215", crypto.EnData(info).toUpperCase());
    }

    @Test
    public void macAlg3IsTheRetailMacOverPaddedData() {
        KeyInfo key = new KeyInfo(0, KEY, "", "", 0, 0);
        key.setMacalg(3);
        key.setPad(2);
        HsmCmdInfo info = new HsmCmdInfo();
        info.SetMacKey(key);
        // Twelve data bytes, so padding brings them to two 8-byte blocks before the MAC is
        // chained.
        info.SetData("0102030405060708090A0B0C");
        assertEquals("F868B03DFFB1A95B", new CryptoModule().Mac(info).toUpperCase());
    }
}
