/*
 * Checks the cipher helpers against fixed expected values: ProtoUtil's encrypted envelope with its
 * MAC, DesUtil's two-key triple DES in ECB with and without padding, the ALG1 MAC, and the Base64
 * and hex converters.
 */
package com.prineno.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dalsanex.buscard.utlis.ProtoUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prineno.tsm.fw.common.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Expected values were computed independently with OpenSSL (des-ede-ecb, des-ede-cbc).
 */
@RunWith(RobolectricTestRunner.class)
public class CipherRulesTest {
    private static final String KEY = "0123456789ABCDEFFEDCBA9876543210";

    @Test
    public void envelopeRoundTripGivesTheInputBack() throws Exception {
        String json = "{\"cardId\":\"5500123412345678\",\"name\":\"铜仁\"}";
        String envelope = ProtoUtil.setCipher(json);
        // The envelope must differ from the input, so the text is not passed through unchanged.
        assertNotEquals(json, envelope);
        assertEquals(json, ProtoUtil.getDecipher(envelope));
    }

    @Test
    public void envelopeWithAChangedMacIsRefused() throws Exception {
        JsonObject envelope = JsonParser.parseString(ProtoUtil.setCipher("{\"a\":1}")).getAsJsonObject();
        String mac = envelope.get("mac").getAsString();
        // The first hex digit becomes '1' if it was '0' and '0' otherwise, so the MAC always
        // changes while keeping its length and format.
        envelope.addProperty("mac", (mac.charAt(0) == '0' ? "1" : "0") + mac.substring(1));
        assertEquals("", ProtoUtil.getDecipher(envelope.toString()));
    }

    @Test
    public void tripleDesEcbMatchesKnownValues() {
        DesUtil des = new DesUtil();
        // A single aligned block with no padding encrypts to exactly one block, 16 hex digits.
        assertEquals("08D7B4FB629D0885",
                des.DesEnData(KEY, "0000000000000000", DES_TYPE.DES2_ECB, PADDING.NOPADDING, "").toUpperCase());
        // ALLPADDING always appends 80 00.. , a whole block when the data is already aligned
        assertEquals("3EB3B72576BBBE83F1FBCF2A56D19BA7",
                des.DesEnData(KEY, "1122334455667788", DES_TYPE.DES2_ECB, PADDING.ALLPADDING, "").toUpperCase());
        // Decrypting with ALLPADDING strips the whole padding block, giving back the 8-byte input.
        assertEquals("1122334455667788",
                des.DesDeData(KEY, "3EB3B72576BBBE83F1FBCF2A56D19BA7", DES_TYPE.DES2_ECB, "", PADDING.ALLPADDING).toUpperCase());
    }

    @Test
    public void macAlg1IsTheLastTripleDesCbcBlock() {
        assertEquals("B141C72A01FE2677",
                new DesUtil().Mac(KEY, "1122334455667788", MAC_TYPE.ALG1, "", PADDING.ALLPADDING).toUpperCase());
    }

    @Test
    public void base64AndHexConvert() throws Exception {
        byte[] data = {0x00, (byte) 0xFF, 0x10, (byte) 0x80, 0x7F};
        // Five bytes are not a multiple of three, so the Base64 text ends in one '='.
        assertEquals("AP8QgH8=", Base64.encode(data));
        assertArrayEquals(data, Base64.decode("AP8QgH8="));
        assertEquals("00FF10807F", TransUtil.Bytes2HexString(data).toUpperCase());
        // The lower-case input shows HexString2Bytes accepts either case.
        assertArrayEquals(data, TransUtil.HexString2Bytes("00ff10807f"));
    }
}
