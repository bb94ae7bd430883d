/*
 * Builds tag-length-value request frames for a load server, posts them over HTTP, and turns the
 * replies into a flat key-value map. Each build method first calls buildRequestHead to rewrite the
 * shared requestData buffer, then appends a data element holding an XML body, and leaves the whole
 * frame as a string in requestXml. httpPostAndGetResponse sends such a string, keeps the session
 * cookie, and runs responseParser and then parseXML to fill the map. handleResponseData then
 * stores keys, the CSN, the second session-key half or advert images, depending on the response
 * type. Key exchange must complete before the UnionPay requests, because those encrypt with SK1
 * plus SK2, and a load must be built before its result advice, which reuses the load's card data.
 */
package com.torsazo.icoverairload.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dalsanex.tsm.R;
import com.torsazo.icoverairload.Configuration;
import com.torsazo.load.AcquiringData;
import com.torsazo.load.SumaConstants;
import com.torsazo.sdlib.CUPMobileApdu;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * One instance carries state from call to call: the request frame, the chosen key indices and the
 * card data of the last load. Concurrent calls on one instance would overwrite each other's frame
 * and fields.
 */
public class MessageHandler implements SumaConstants{

    /**
     * Codes the server returns in the response-code element. Zero is success, and
     * handleResponseData returns ERROR_STATUS_NOK for any other value before it looks at the body.
     */
    public static final int RESPONSE_CODE_OK = 0;
    public static final int RESPONSE_CODE_WRONG_MAC = 224;
    public static final int RESPONSE_CODE_PUBKEY_ERROR = 225;
    public static final int RESPONSE_CODE_SK_OVERTIME = 226;
    public static final int RESPONSE_CODE_USER_FULL = 227;
    public static final int RESPONSE_CODE_LOAD_TIMEOUT = 228;
    public static final int RESPONSE_CODE_CSN_NOT_EXIST = 229;
    public static final int RESPONSE_CODE_WRONG_REQUEST_DATA = 230;
    /**
     * A single output target is reused for every XML body. Each builder empties its buffer before
     * serializing, so bodies from earlier calls never accumulate.
     */
    private StringWriter xmlWriter;
    /**
     * Holds the outgoing frame. buildRequestHead rewrites it from offset 0 on every build, and the
     * body builders append after requestDataOffset. The size is fixed at 4096 bytes with no bound
     * check, so a longer frame throws ArrayIndexOutOfBoundsException, which the callers' catch
     * blocks turn into an error status.
     */
    private byte[] requestData;
    private int requestDataOffset;
    private int requestDataLen;
    /**
     * Set by buildKeyExchangeRequestData to the indices it sent in the key-exchange XML. The index
     * picks the public key used to encrypt SK1.
     */
    private byte softKeyIndex;
    private byte pubKeyIndex;
    Boolean needEncryptionBoolean = false;
    /**
     * MAC input slots. Each XML helper first resets all 15 entries to empty strings, fills the
     * first inLen entries in a fixed order, and passes that count to AlgoManager.caculateMAC.
     */
    private String[] sBase = new String[15];
    /**
     * Filled by handleResponseData for advert responses. oldADFileList is a snapshot of the app's
     * private file names, taken before downloads start, and isAdFileExist reads it.
     */
    String[] advertIDs;
    String[] oldADFileList;
    String[] advertUrls;
    /**
     * Result of the most recent build call. It is the frame bytes passed through
     * Util.ByteArrayToString, and for UnionPay requests the encrypted body text is appended after
     * it.
     */
    public String requestXml;
    private Context contx;
    private AlertDialog.Builder dialogBuilder;
    private MessageHandler msgHandler = null;
    private XmlPullParserFactory pullFactory;
    private XmlSerializer xmlSerializer;
    /**
     * Written by buildUnionPayLoadXml and read again by buildUnionPayResultAdviceXml. A result
     * advice therefore carries the right amount, account, original submit time and IC number only
     * if a load was built earlier on the same instance.
     */
    private String account1 = "";
    private String transAmount = "";
    private String origSubmitTime = "";
    private String ICNumber = "";
    int advertNB;

    /**
     * Tag definitions
     */
    private final byte TAG_REQUEST_TYPE = (byte) 0x88;
    /**
     * Each frame element is one tag byte, a two-byte big-endian length and then the value. Request
     * and response frames reuse 0x88, 0xAA and 0xBB for type, data type and data, so the parser's
     * switch can use the response constants.
     */
    private final byte TAG_REQUEST_IMEI = (byte) 0x99;
    private final byte TAG_REQUEST_DATATYPE = (byte) 0xAA;
    private final byte TAG_REQUEST_DATA = (byte) 0xBB;
    private final byte TAG_REQUEST_CSN = (byte) 0xDD;
    private final byte TAG_REQUEST_CHANNEL = (byte) 0xEE;

    private final byte TAG_RESPONSE_TYPE = (byte) 0x88;
    private final byte TAG_RESPONSE_DATATYPE = (byte) 0xAA;
    private final byte TAG_RESPONSE_DATA = (byte) 0xBB;
    /**
     * Only responses carry this element. responseParser reads its single value byte as an unsigned
     * number from 0 to 255, which is the range the RESPONSE_CODE_* values fall in.
     */
    private final byte TAG_RESPONSE_CODE = (byte) 0xCC;

    /**
     * Sent as the request-type value and read back as the response type, which handleResponseData
     * switches on. These are final fields with constant initializers, so they are constant
     * expressions and can serve as case labels.
     */
    public final byte DATA_TYPE_CERT_UPGRADE = 0x00;
    public final byte DATA_TYPE_KEY_EXCHANGE = 0x01;
    public final byte DATA_TYPE_GET_AD = 0X02;
    public final byte DATA_TYPE_UNIONPAY_LOAD = 0X03;
    public final byte DATA_TYPE_UNIONPAY_RESULT_ADVICE = 0X04;
    public final byte DATA_TYPE_UNIONPAY_REVERSAL = 0X05;
    /**
     * Value of the channel element. Certificate, key-exchange and advert requests use the first
     * value, and the three UnionPay requests use the second.
     */
    public final byte REQUEST_CHANNEL_TORSAZO = 0;
    public final byte REQUEST_CHANNEL_UNIONPAY = 1;
    /**
     * Statuses returned by the build and handle methods. They are separate from the server's
     * RESPONSE_CODE_* numbers, which only processSumaError interprets.
     */
    public final int ERROR_STATUS_OK = 0;
    public final int ERROR_STATUS_NOK = 1;
    public final int ERROR_STATUS_NO_IMEI = 2;
    public final int ERROR_STATUS_NO_NEW_ADVERT = 3;
    public final int ERROR_STATUS_BUILD_XML_ERROR = 32;
    public final int ERROR_STATUS_CARD_ERROR = 64;
    public final int ERROR_STATUS_UNIONPAY_ERROR = 96;
    /**
     * Codes sent as the text of the Definition element. buildGetADRequestData picks one from
     * Configuration.Resolution.
     */
    public final String  HIGH_RESOLUTION = "02001";
    public final String MID_RESOLUTION = "02002";
    public final String LOW_RESOLUTION = "02003";
    /**
     * Value of the data-type element written by buildRequestHead. It marks the three UnionPay
     * request types as carrying an encrypted body.
     */
    public final byte CLEAR_DATA = 0;
    public final byte ENCRYPT_DATA = 1;

    /**
     * Map keys. The HTTP code and the three sumaResponse keys come from the framing code, while
     * the rest match element names that parseXML copies from the response XML.
     */
    public final String KEY_HTTP_RESPONSE = "httpResponseCode";
    public final String KEY_RESPONSE_TYPE = "sumaResponseType";
    public final String KEY_RESPONSE_DATATYPE = "sumaResponseDataType";
    public final String KEY_RESPONSE_CODE = "sumaResponseCode";
    public final String KEY_RESPONSE_CERTIFICATE = "CertificateInfo";
    public final String KEY_RESPONSE_SOFTKEY_DATA = "SoftKeyData";
    public final String KEY_RESPONSE_ADVERT_INFO = "AdvertInfo";

    /**
     * Keys inside certificate entries. parseXML appends the count of CertificateInfo elements seen
     * so far, so the key inside the second entry becomes CipherPublicKey2, and handleResponseData
     * reads suffixes 1 to 5.
     */
    public final String KEY_RESPONSE_PUBLICKEY_INDEX = "PublicKeyIndex";
    public final String KEY_RESPONSE_PUBLICKEY_VER = "PublicKeyVer";
    public final String KEY_RESPONSE_PUBLICKEY = "CipherPublicKey";

    /**
     * Keys inside soft-key entries. They get the count of SoftKeyData elements as a suffix, in the
     * same way as the public-key keys.
     */
    public final String KEY_RESPONSE_SOFTKEY_INDEX = "SoftKeyIndex";
    public final String KEY_RESPONSE_SOFTKEY_VER = "SoftKeyVer";
    public final String KEY_RESPONSE_SOFTKEY = "CipherSoftKey";
    public final String KEY_RESPONSE_SOFTKEY_CHECK = "KeyCheckValue";

    /**
     * Key-exchange reply fields, stored under their bare names because parseXML adds no suffix to
     * them.
     */
    public final String KEY_RESPONSE_CSN = "VirtualCSN";
    public final String KEY_RESPONSE_CIPHER_SK1 = "CipherSK1";
    public final String KEY_RESPONSE_CIPHER_SK2 = "CipherSK2";
    public final String KEY_RESPONSE_CIPHER_OTAKEY1 = "CipherOTAKey1";
    public final String KEY_RESPONSE_CIPHER_OTAKEY2 = "CipherOTAKey2";
    public final String KEY_RESPONSE_CIPHER_OTAKEY3 = "CipherOTAKey3";
    public final String KEY_RESPONSE_SOFT_STRATEGY = "SoftStrategy";

    public final String KEY_RESPONSE_SOFTWARE_DISP_VER = "SoftwareDisplayVersion";
    public final String KEY_RESPONSE_SOFTWARE_VER = "SoftwareVersion";
    public final String KEY_RESPONSE_FORCE_UPGRADE = "ForceUpgrade";
    public final String KEY_RESPONSE_SOFTWARE_URL = "SoftwareURL";

    /**
     * Advert fields get the count of AdvertInfo elements seen so far as a suffix. For example, the
     * image URL of the third advert is stored as ImageUrl3.
     */
    public final String KEY_RESPONSE_DEFINITION = "Definition";
    public final String KEY_RESPONSE_ADVERT_ID = "AdvertID";
    public final String KEY_RESPONSE_ADVERT_TITLE = "Title";
    public final String KEY_RESPONSE_ADVERT_DESCRIPTION = "Description";
    public final String KEY_RESPONSE_ADVERT_IMAGE_URL = "ImageUrl";
    public final String KEY_RESPONSE_ADVERT_HREF = "Href";

    /**
     * Holds the number of AdvertInfo elements. handleResponseData uses it to size the advert
     * arrays and loops from 1 up to that number.
     */
    public final String KEY_RESPONSE_ADVERT_NB = "AdvertNB";


    /**
     * The context serves preferences, key storage, private files and dialogs. The single dialog
     * builder made here is reused by every showDialog call, so each call replaces the previous
     * message and buttons.
     */
    public MessageHandler(final Context context) {
        requestXml = "";
        requestData = new byte[4096];
        requestDataOffset = 0;
        requestDataLen = 0;
        xmlWriter = new StringWriter(4096);

        contx = context;
        dialogBuilder = new AlertDialog.Builder(contx);

    }

    /**
     * Writes the common frame head from offset 0: type, IMEI, CSN, channel and data type. It
     * returns ERROR_STATUS_NO_IMEI when no IMEI is available, and ERROR_STATUS_NOK if reading the
     * CSN throws. In both cases requestDataLen stays 0. On success it returns ERROR_STATUS_OK,
     * with requestDataOffset and requestDataLen both pointing just past the data-type element,
     * which is where the body builders append.
     */
    private int buildRequestHead(final byte reqType, final byte channel) {
        int ret = ERROR_STATUS_NO_IMEI;
        requestDataOffset = 0;
        requestDataLen = 0;
        byte[] tmpData;
        String tmpString;

        // The type element is the tag, then 0x00 0x02, then one value byte. Length fields count
        // two per value byte, which is why a one-byte value carries length 2.
        requestData[requestDataOffset++] = TAG_REQUEST_TYPE;
        requestData[requestDataOffset++] = 0;
        requestData[requestDataOffset++] = 2;
        requestData[requestDataOffset++] = reqType;


        // Without an IMEI, only the type element has been written and the method stops there.
        tmpString = DataManager.getIMEI(contx);
        if (tmpString.length() > 0) {
            ret = ERROR_STATUS_NOK;
            tmpData = Util.stringToByteArr(tmpString);
            requestData[requestDataOffset++] = TAG_REQUEST_IMEI;
            requestData[requestDataOffset++] = 0;
            // The length is written as a single low byte after a zero high byte, so this value is
            // kept only modulo 256.
            requestData[requestDataOffset++] = (byte) (tmpData.length * 2);
            System.arraycopy(tmpData, 0, requestData, requestDataOffset, tmpData.length);
            requestDataOffset += tmpData.length;
            //add csn into request package
            try {
                // The CSN is read from the preference that handleResponseData saves after a
                // certificate-upgrade response.
                tmpString = DataManager.getPreferenceString(contx,
                        "SharePreferenceCSN");
            } catch (Exception e) {
                return ret;
            }
            requestData[requestDataOffset++] = TAG_REQUEST_CSN;
            // A stored CSN shorter than 20 characters is sent as an empty element, with tag and
            // length 0x00 0x00 and no value bytes.
            if (tmpString.length() < 20) {
                requestData[requestDataOffset++] = 0;
                requestData[requestDataOffset++] = 0;
            } else {
                tmpData = Util.stringToByteArr(tmpString);
                requestData[requestDataOffset++] = 0;
                requestData[requestDataOffset++] = (byte) (tmpData.length * 2);
                System.arraycopy(tmpData, 0, requestData, requestDataOffset,
                        tmpData.length);
                requestDataOffset += tmpData.length;
            }
            //end add

            //add  Request Channel
            requestData[requestDataOffset++] = TAG_REQUEST_CHANNEL;
            requestData[requestDataOffset++] = 0;
            requestData[requestDataOffset++] = 2;
            requestData[requestDataOffset++] = channel;

            //add Data Type
            requestData[requestDataOffset++] = TAG_REQUEST_DATATYPE;
            requestData[requestDataOffset++] = 0;
            requestData[requestDataOffset++] = 2;
            // The certificate, key-exchange and advert types are marked as clear data, and the
            // UnionPay types as encrypted. Any other request type leaves the data-type element
            // without a value byte.
            switch (reqType) {
                case DATA_TYPE_CERT_UPGRADE:
                case DATA_TYPE_KEY_EXCHANGE:
                case DATA_TYPE_GET_AD:
                    requestData[requestDataOffset++] = CLEAR_DATA;
                    break;
                case DATA_TYPE_UNIONPAY_LOAD:
                case DATA_TYPE_UNIONPAY_RESULT_ADVICE:
                case DATA_TYPE_UNIONPAY_REVERSAL:
                    requestData[requestDataOffset++] = ENCRYPT_DATA;
                    break;
                default:
                    break;
            }
            // Marks the end of the head. The callers treat ret == 0 (ERROR_STATUS_OK) as the only
            // go-ahead to append a body.
            requestDataLen = requestDataOffset;
            ret = ERROR_STATUS_OK;
        }
        return ret;
    }

    /**
     * A certificate-upgrade request is the head alone, with no data element. If the head fails,
     * requestDataLen is 0, so callers must check the returned status before sending requestXml.
     */
    public int buildCertUpgradeRequestData() throws Exception {
        int ret = ERROR_STATUS_NO_IMEI;
        ret = buildRequestHead(DATA_TYPE_CERT_UPGRADE, REQUEST_CHANNEL_TORSAZO);
        requestXml = Util.ByteArrayToString(requestData, requestDataLen);
        return ret;
    }

    public int buildKeyExchangeRequestData() throws Exception {
        int ret;
        byte[] buf;
        short byteLen;
        int pubKeyNB;
        int softKeyNB;
        String sk1;
        byte[] getsk1 = new byte[8];
        String ensk1;
        String xmlString;

        // Builds an OTALoad document with the ExchangeData element (key indices, versions and the
        // RSA-encrypted SK1) and the GPS data. It then appends the document as a clear data
        // element after the head.
        ret = buildRequestHead(DATA_TYPE_KEY_EXCHANGE, REQUEST_CHANNEL_TORSAZO);


        if (ret == 0) {
            try {
                // A new serializer is created for each build and writes into the emptied
                // xmlWriter, so nothing from an earlier document leaks into this one.
                pullFactory = XmlPullParserFactory.newInstance();
                //设置xml生成的一些特性
                xmlSerializer = pullFactory.newSerializer();
                //设置输出目标
                xmlWriter.getBuffer().delete(0, xmlWriter.getBuffer().length());
                xmlSerializer.setOutput(xmlWriter);

                // The declared encoding matches the gb2312 getBytes call used when the text is
                // copied into the frame.
                xmlSerializer.startDocument("gb2312", null);
                //手动输入节点
		/* <OTALoad> */
                xmlSerializer.startTag("", "OTALoad");
		/*  <ExchangeData> */
                xmlSerializer.startTag("", "ExchangeData");
		/*  <PublicKeyIndex> */
                xmlSerializer.startTag("", "PublicKeyIndex");

                pubKeyNB = KeyManager.getPublicKeyNB(contx);
                // Math.random() times the key count, truncated, gives a value from 0 to N-1, and 0
                // is then replaced by 5. For example, with N = 5, a draw of 0.43 gives 2, a draw
                // of 0.1 gives 0 and so becomes 5, so the sent index falls in 1 to 5.
                pubKeyIndex = (byte) (Math.random() * pubKeyNB);
                if (pubKeyIndex == 0) {
                    pubKeyIndex = (byte) 0x05;
                }
                xmlSerializer.text(String.valueOf(pubKeyIndex));
                //End
                xmlSerializer.endTag("", "PublicKeyIndex");

                /*  <PublicKeyVer> */
                xmlSerializer.startTag("", "PublicKeyVer");
                xmlSerializer.text(KeyManager.getPublicKeyVersion(contx));
                //End
                xmlSerializer.endTag("", "PublicKeyVer");

                /*  <SoftKeyIndex> */
                xmlSerializer.startTag("", "SoftKeyIndex");
                softKeyNB = KeyManager.getPublicKeyNB(contx);
                // The truncated random value is mapped from 0 to 1, so the soft-key index sent is
                // never 0.
                softKeyIndex = (byte) (Math.random() * softKeyNB);
                if (softKeyIndex == 0) {
                    softKeyIndex = (byte) 0x01;
                }
                xmlSerializer.text(String.valueOf(softKeyIndex));
                //End
                xmlSerializer.endTag("", "SoftKeyIndex");

                /*  <SoftKeyVer> */
                xmlSerializer.startTag("", "SoftKeyVer");
                xmlSerializer.text(KeyManager.getSoftKeyVersion(contx));
                //End
                xmlSerializer.endTag("", "SoftKeyVer");

		/*  <CipherSK1> */
                xmlSerializer.startTag("", "CipherSK1");
                // session key half, must come from a secure source
                SecureRandom secureRandom = new SecureRandom();
                secureRandom.nextBytes(getsk1);
                sk1 = Util.ByteArrayToString(getsk1, getsk1.length);
                KeyManager.setSK1(sk1);
                // SK1 is RSA-encrypted with the stored public key at the chosen index, and the
                // cipher text becomes the CipherSK1 text.
                ensk1 = RsaCoder.encryptByPublicKey(Hex.decodeHex(sk1.toCharArray()), Hex.decodeHex(KeyManager.getPublicKey(contx, pubKeyIndex).toCharArray()));
                System.out.println("ensk1" + ensk1);
                xmlSerializer.text(ensk1);
                //End
                xmlSerializer.endTag("", "CipherSK1");
		/*  </ExchangeData> */
                xmlSerializer.endTag("", "ExchangeData");

		/*  <GPSData>*/
                xmlSerializer.startTag("", "GPSData");
                // The location is written through its toString form. A null location would throw
                // here and end up as ERROR_STATUS_BUILD_XML_ERROR.
                xmlSerializer.text(DataManager.getLocation(contx).toString());
                // End
                xmlSerializer.endTag("", "GPSData");

		/*  </OTALoad> */
                xmlSerializer.endTag("", "OTALoad");
                xmlSerializer.endDocument();

                xmlSerializer.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // Any serializer, key-lookup or RSA failure returns ERROR_STATUS_BUILD_XML_ERROR.
                // The head stays in requestData, but requestXml is not updated.
                return ERROR_STATUS_BUILD_XML_ERROR;
            }
            xmlString = xmlWriter.toString();

            Log.v("icOverAirLoad", "****buildKeyExchangeRequestData****xmlString = " + xmlString);
            requestData[requestDataOffset++] = TAG_REQUEST_DATA;
            // The length field is twice the character count, cast to short and written big-endian.
            // For example, 300 characters give 600 = 0x0258, which is written as 0x02 0x58.
            byteLen = (short) (xmlString.length() * 2);
            requestData[requestDataOffset++] = (byte) ((byteLen >> 8) & 0xFF);
            requestData[requestDataOffset++] = (byte) (byteLen & 0xFF);

            // The gb2312 bytes of the document are copied right after the two length bytes.
            buf = xmlString.getBytes(Charset.forName("gb2312"));

            System.arraycopy(buf, 0, requestData, requestDataOffset, buf.length);
            requestDataLen = requestDataOffset + xmlString.length();
            requestXml = Util.ByteArrayToString(requestData, requestDataLen);
        }

        return ret;
    }

    /**
     * Requests adverts for the screen class. The body is a clear OTALoad document whose only
     * element is Definition.
     */
    public int buildGetADRequestData() {
        int ret = ERROR_STATUS_NO_IMEI;
        byte[] buf;
        short byteLen;
        String xmlString;
        ret = buildRequestHead(DATA_TYPE_GET_AD, REQUEST_CHANNEL_TORSAZO);
        if (ret == 0) {
            try {
                //设置目标
                pullFactory = XmlPullParserFactory.newInstance();
                //设置xml生成的一些特性
                xmlSerializer = pullFactory.newSerializer();
                //设置输出目标
                xmlWriter.getBuffer().delete(0, xmlWriter.getBuffer().length());
                xmlSerializer.setOutput(xmlWriter);
                xmlSerializer.startDocument("gb2312", null);
                xmlSerializer.startTag("", "OTALoad");
                xmlSerializer.startTag("", "Definition");
                // A resolution of exactly 1080 selects HIGH_RESOLUTION and exactly 720 selects
                // MID_RESOLUTION. Any other value, including 0, selects LOW_RESOLUTION.
                if (Configuration.Resolution == 1080) {
                    xmlSerializer.text(HIGH_RESOLUTION);
                } else if (Configuration.Resolution == 720) {
                    xmlSerializer.text(MID_RESOLUTION);
                } else {
                    xmlSerializer.text(LOW_RESOLUTION);
                }
                xmlSerializer.endTag("", "Definition");
                xmlSerializer.endTag("", "OTALoad");
                xmlSerializer.endDocument();
                xmlSerializer.flush();


            } catch (Exception e) {
                return ERROR_STATUS_BUILD_XML_ERROR;
            }
            xmlString = xmlWriter.toString();

            requestData[requestDataOffset++] = TAG_REQUEST_DATA;
            byteLen = (short) (xmlString.length() * 2);
            requestData[requestDataOffset++] = (byte) ((byteLen >> 8) & 0xFF);
            requestData[requestDataOffset++] = (byte) (byteLen & 0xFF);

            buf = xmlString.getBytes(Charset.forName("gb2312"));

            System.arraycopy(buf, 0, requestData, requestDataOffset, buf.length);
            requestDataLen = requestDataOffset + xmlString.length();
            requestXml = Util.ByteArrayToString(requestData, requestDataLen);
        }

        return ret;
    }

    /**
     * Builds a UnionPay load request. The card is driven and the cupMobile XML is produced by
     * buildUnionPayLoadXml inside an OTALoad/cupMobileLoad.APReq wrapper, and the document is then
     * encrypted with SK1 and SK2. Key exchange must already have set both halves in KeyManager.
     */
    public int buildUnionPayLoadRequestData(String transAmount, String pin) {

        int ret = ERROR_STATUS_NO_IMEI;
        ret = buildRequestHead(DATA_TYPE_UNIONPAY_LOAD, REQUEST_CHANNEL_UNIONPAY);
        if(ret!=ERROR_STATUS_OK)
        return ret;
        try {
            //设置目标
            pullFactory = XmlPullParserFactory.newInstance();
            //设置xml生成的一些特性
            xmlSerializer = pullFactory.newSerializer();
            //设置输出目标
            xmlWriter.getBuffer().delete(0, xmlWriter.getBuffer().length());
            xmlSerializer.setOutput(xmlWriter);

            xmlSerializer.startDocument("gb2312", null);

            xmlSerializer.startTag("", "OTALoad");
            xmlSerializer.startTag("", "cupMobileLoad.APReq");
            xmlSerializer.flush();

            ret = buildUnionPayLoadXml(xmlSerializer, transAmount, pin);
            // A failure in the helper, such as a card error, a null MAC or a serializer error, is
            // returned as is, and xmlWriter is left holding a partial document.
            if (ret != ERROR_STATUS_OK)
            return ret;
            xmlSerializer.endTag("", "cupMobileLoad.APReq");
            xmlSerializer.endTag("", "OTALoad");
            xmlSerializer.endDocument();
            xmlSerializer.flush();


        } catch (Exception e) {
            return ERROR_STATUS_BUILD_XML_ERROR;
        }
        String xmlString = xmlWriter.toString();

        Log.v("icOverAirLoad", "****buildUnionPayLoadRequestData****xmlString = " + xmlString);
        byte[] buf = xmlString.getBytes(Charset.forName("gb2312"));
        // The triple-DES key is the SK1 string followed by the SK2 string, both taken from
        // KeyManager.
        String key = KeyManager.getSK1() + KeyManager.getSK2();

        // The body is encrypted in its string form. Unlike the clear bodies, the length field here
        // is the plain length of encData, and the cipher text is appended to requestXml as text
        // instead of being copied into requestData.
        String encData = AlgoManager.TDesCryption(key,
                Util.ByteArrayToString(buf, buf.length), true, false);

        // If encryption returns null, the status is ERROR_STATUS_NOK and requestXml is not
        // rebuilt.
        ret = ERROR_STATUS_NOK;
        if (null != encData) {
            requestData[requestDataOffset++] = TAG_REQUEST_DATA;
            short byteLen = (short) encData.length();
            requestData[requestDataOffset++] = (byte) ((byteLen >> 8) & 0xFF);
            requestData[requestDataOffset++] = (byte) (byteLen & 0xFF);

            requestDataLen = requestDataOffset;
            requestXml = Util.ByteArrayToString(requestData, requestDataLen);
            requestXml = requestXml + encData;
            ret = ERROR_STATUS_OK;
        }
        return ret;
    }

    /**
     * Builds the UnionPay result advice. The wrapper and encryption work the same way as for the
     * load request, but the MAC and the fields come from buildUnionPayResultAdviceXml, which
     * reuses the amount, account, original submit time and IC number saved by the last load build.
     */
    public int buildUnionPayResultAdviceRequestData(String transSerialNumber, String DCData) {

        int ret = ERROR_STATUS_NO_IMEI;

        ret = buildRequestHead(DATA_TYPE_UNIONPAY_RESULT_ADVICE, REQUEST_CHANNEL_UNIONPAY);
        if (ret != ERROR_STATUS_OK)
            return ret;

        try {
            //设置目标
            pullFactory = XmlPullParserFactory.newInstance();
            //设置xml生成的一些特性
            xmlSerializer = pullFactory.newSerializer();

            //设置输出目标
            xmlWriter.getBuffer().delete(0, xmlWriter.getBuffer().length());
            xmlSerializer.setOutput(xmlWriter);

            xmlSerializer.startDocument("gb2312", null);
            xmlSerializer.startTag("", "OTALoad");
            xmlSerializer.startTag("", "cupMobileResultAdvice.APReq");

            ret = buildUnionPayResultAdviceXml(xmlSerializer, transSerialNumber, DCData);
            if (ret != ERROR_STATUS_OK)
                return ret;
            xmlSerializer.endTag("", "cupMobileResultAdvice.APReq");
            xmlSerializer.endTag("", "OTALoad");
            xmlSerializer.endDocument();
            xmlSerializer.flush();


        } catch (Exception e) {
            return ERROR_STATUS_BUILD_XML_ERROR;
        }
        String xmlString = xmlWriter.toString();

        Log.v("icOverAirLoad", "****buildUnionPayResultAdviceRequestData****xmlString = " + xmlString);
        byte[] buf = xmlString.getBytes(Charset.forName("gb2312"));

        String key = KeyManager.getSK1() + KeyManager.getSK2();

        String encData = AlgoManager.TDesCryption(key,
                Util.ByteArrayToString(buf, buf.length), true, false);

        requestData[requestDataOffset++] = TAG_REQUEST_DATA;
        short byteLen = (short) encData.length();
        requestData[requestDataOffset++] = (byte) ((byteLen >> 8) & 0xFF);
        requestData[requestDataOffset++] = (byte) (byteLen & 0xFF);

        requestDataLen = requestDataOffset;
        requestXml = Util.ByteArrayToString(requestData, requestDataLen);
        requestXml = requestXml + encData;

        return ret;
    }

    /**
     * Runs the card transaction and writes the cupMobile element into the caller's serializer. The
     * card calls go in this order: select the application, begin the transaction with date, time
     * and amount, read info 2 (the account), continue the transaction (which provides the DCData),
     * and read info 3 (the IC number). Any card failure returns ERROR_STATUS_CARD_ERROR before any
     * XML is written.
     */
    private int buildUnionPayLoadXml(XmlSerializer xmlSerializer, String Amount, String pin) {
        String mac;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String submitTime = formatter.format(curDate);
        String encryptTransAmount;
        String encryptAccount1;
        String encryptPin;
        // From the 14-character yyyyMMddHHmmss stamp, substring(2, 8) gives yyMMdd for the card's
        // date and substring(8) gives HHmmss for its time.
        String date = submitTime.substring(2, 8);
        String time = submitTime.substring(8, submitTime.length());
        String DCData;

        // The submit time and amount are kept in fields for the result advice, which sends
        // origSubmitTime and re-encrypts transAmount.
        origSubmitTime = submitTime;
        transAmount = Amount;
        int inLen;

        // The amount and PIN are encrypted for the XML, while the clear amount goes to the card
        // and into the MAC.
        encryptTransAmount = AlgoManager.encryptGeneral(transAmount);
        encryptPin = AlgoManager.encryptPin(pin);

        if (CUPMobileApdu.selectApp() != 0)
            return ERROR_STATUS_CARD_ERROR;


        try {
            if (!CUPMobileApdu.sdLib.Pboc_App_Begin_Transation(date, time, transAmount))
                return ERROR_STATUS_CARD_ERROR;
        } catch (Exception e) {
            return ERROR_STATUS_CARD_ERROR;
        }

        if (!CUPMobileApdu.sdLib.Pboc_App_Get_Info(2L, 0L))
            return ERROR_STATUS_CARD_ERROR;

        account1 = CUPMobileApdu.sdLib.g_InfoString;
        // A single trailing F or f is removed from the account number, so "6222...1234F" becomes
        // "6222...1234". An empty info string would throw here, and the caller's catch turns that
        // into ERROR_STATUS_BUILD_XML_ERROR.
        if (account1.charAt(account1.length() - 1) == 'F' || account1.charAt(account1.length() - 1) == 'f') {
            account1 = account1.substring(0, account1.length() - 1);
        }
        // The cleaned account number is also published in AcquiringData's static fields for use
        // outside this class.
        AcquiringData.BANKCARD_NUMBER = account1;
        AcquiringData.BANKCARD_NUMBER_STRING = account1;
        encryptAccount1 = AlgoManager.encryptGeneral(account1);

        if (!CUPMobileApdu.sdLib.Pboc_App_Continue_Transaction())
            return ERROR_STATUS_CARD_ERROR;

        DCData = CUPMobileApdu.sdLib.g_Up55Diagram;
        // The DCData is upper-cased once here, so the MAC input and the DCData element use the
        // same text.
        DCData = DCData.toUpperCase();


        if (!CUPMobileApdu.sdLib.Pboc_App_Get_Info(3L, 0L))
            return ERROR_STATUS_CARD_ERROR;

        ICNumber = CUPMobileApdu.sdLib.g_InfoString;

        // Adding a char to a String concatenates them, so the IC number gets a leading zero. For
        // example, "12" becomes "012".
        ICNumber = '0' + ICNumber;

        // The MAC covers four clear values in this order: submit time, amount, account and DCData.
        // A null MAC ends the build with ERROR_STATUS_NOK.
        Arrays.fill(sBase, 0, sBase.length, "");
        sBase[0] = submitTime;
        sBase[1] = transAmount;
        sBase[2] = account1;
        sBase[3] = DCData;
        inLen = 4;


        mac = AlgoManager.caculateMAC(sBase, inLen, submitTime);
        if (mac == null)
            return ERROR_STATUS_NOK;

        try {
            // The root carries the namespace, application and version attributes. The mac element
            // declares an empty namespace.
            xmlSerializer.startTag("", "cupMobile");
            xmlSerializer.attribute("", "xmlns", "http://www.chinaunionpay.com/cupMobile");
            xmlSerializer.attribute("", "application", "UPCards");
            xmlSerializer.attribute("", "version", "1.01");
            xmlSerializer.startTag("", "submitTime");
            xmlSerializer.text(submitTime);
            xmlSerializer.endTag("", "submitTime");

            xmlSerializer.startTag("", "transAmount");
            xmlSerializer.text(encryptTransAmount);
            xmlSerializer.endTag("", "transAmount");

            xmlSerializer.startTag("", "accountNumber1");
            xmlSerializer.text(encryptAccount1);
            xmlSerializer.endTag("", "accountNumber1");

            xmlSerializer.startTag("", "pin");
            xmlSerializer.text(encryptPin);
            xmlSerializer.endTag("", "pin");

            xmlSerializer.startTag("", "ICNumber");
            xmlSerializer.text(ICNumber);
            xmlSerializer.endTag("", "ICNumber");

            xmlSerializer.startTag("", "DCData");
            xmlSerializer.text(DCData);
            xmlSerializer.endTag("", "DCData");

            xmlSerializer.startTag("", "mac");
            xmlSerializer.attribute("", "xmlns", "");
            xmlSerializer.text(mac);
            xmlSerializer.endTag("", "mac");

            xmlSerializer.endTag("", "cupMobile");
            xmlSerializer.flush();


        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_STATUS_BUILD_XML_ERROR;
        }

        return ERROR_STATUS_OK;
    }

    /**
     * Writes the cupMobile element of the result advice. Unlike the load, the MAC here covers
     * seven values, and the amount and account go into it in encrypted form. The order is: submit
     * time, encrypted amount, encrypted account, original submit time, serial number, IC number
     * and DCData.
     */
    private int buildUnionPayResultAdviceXml(XmlSerializer xmlSerializer, String transSerialNumber, String DCData) {
        String mac;
        int ret = ERROR_STATUS_BUILD_XML_ERROR;
        int inLen;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String submitTime = formatter.format(curDate);
        String encryptTransAmount;
        String encryptAccount1;

        encryptTransAmount = AlgoManager.encryptGeneral(transAmount);
        encryptAccount1 = AlgoManager.encryptGeneral(account1);
        Arrays.fill(sBase, 0, sBase.length, "");
        sBase[0] = submitTime;
        sBase[1] = encryptTransAmount;
        sBase[2] = encryptAccount1;
        sBase[3] = origSubmitTime;
        sBase[4] = transSerialNumber;
        sBase[5] = ICNumber;
        sBase[6] = DCData;
        inLen = 7;

        mac = AlgoManager.caculateMAC(sBase, inLen, submitTime);
        if (mac == null)
            return ERROR_STATUS_NOK;


        try {
            xmlSerializer.startTag("", "cupMobile");
            xmlSerializer.attribute("", "xmlns", "http://www.chinaunionpay.com/cupMobile");
            xmlSerializer.attribute("", "application", "UPCards");
            xmlSerializer.attribute("", "version", "1.01");
            xmlSerializer.startTag("", "submitTime");
            xmlSerializer.text(submitTime);
            xmlSerializer.endTag("", "submitTime");

            xmlSerializer.startTag("", "transAmount");
            xmlSerializer.text(encryptTransAmount);
            xmlSerializer.endTag("", "transAmount");

            xmlSerializer.startTag("", "accountNumber1");
            xmlSerializer.text(encryptAccount1);
            xmlSerializer.endTag("", "accountNumber1");

            xmlSerializer.startTag("", "origSubmitTime");
            xmlSerializer.text(origSubmitTime);
            xmlSerializer.endTag("", "origSubmitTime");

            xmlSerializer.startTag("", "transSerialNumber");
            xmlSerializer.text(transSerialNumber);
            xmlSerializer.endTag("", "transSerialNumber");


            xmlSerializer.startTag("", "ICNumber");
            xmlSerializer.text(ICNumber);
            xmlSerializer.endTag("", "ICNumber");

            xmlSerializer.startTag("", "DCData");
            xmlSerializer.text(DCData);
            xmlSerializer.endTag("", "DCData");

            xmlSerializer.startTag("", "mac");
            xmlSerializer.attribute("", "xmlns", "");
            xmlSerializer.text(mac);
            xmlSerializer.endTag("", "mac");

            xmlSerializer.endTag("", "cupMobile");
            xmlSerializer.flush();
            ret = ERROR_STATUS_OK;

        } catch (Exception e) {
            return ERROR_STATUS_BUILD_XML_ERROR;
        }

        return ret;
    }

    /**
     * Walks the response frame element by element. It requires length 2 on the type, data-type and
     * response-code elements, and returns null for any other length or for an unknown tag. It
     * keeps the XML text of the data element and parses it only when the response code is 0.
     * parseXML fills this same map in place and its return value is not used, so a parse failure
     * leaves the framing entries and anything copied before the failure.
     */
    private Map<String, Object> responseParser(String responseXML) {
        Map<String, Object> dataMap;
        String xmlString = "";
        byte requestType = 0;
        int responseCode = 0;
        byte dataType = 0;
        int len;
        int offset;
        byte[] xmlBytes;
        dataMap = new HashMap<String, Object>();
        xmlBytes = Util.stringToByteArr(responseXML);
        offset = 0;

        while (offset < xmlBytes.length) {
            switch (xmlBytes[offset]) {
                case TAG_RESPONSE_TYPE:
                    // The two length bytes, combined as high and low, must equal 2. Otherwise the
                    // map becomes null and the loop returns it at once.
                    if (((xmlBytes[offset + 1] << 8) | xmlBytes[offset + 2]) != (byte) 2) {
                        dataMap = null;
                        break;
                    }
                    offset += 3;
                    requestType = xmlBytes[offset];
                    dataMap.put(KEY_RESPONSE_TYPE, (int) xmlBytes[offset++]);
                    break;

                case TAG_RESPONSE_DATATYPE:
                    if (((xmlBytes[offset + 1] << 8) | xmlBytes[offset + 2]) != (byte) 2) {
                        dataMap = null;
                        break;
                    }
                    offset += 3;
                    dataType = xmlBytes[offset];
                    dataMap.put(KEY_RESPONSE_DATATYPE, (int) dataType);
                    offset++;
                    break;


                case TAG_RESPONSE_DATA:
                    // The length is read unsigned and big-endian, then halved to a byte count. For
                    // example, 0x02 0x58 = 600 gives 300 value bytes. A zero length makes the
                    // whole result null.
                    len = ((xmlBytes[offset + 1] << 8) & 0xFF00) | (xmlBytes[offset + 2] & 0xFF);
                    len = len / 2;
                    if (len <= 0) {
                        dataMap = null;
                        break;
                    }
                    offset += 3;
                    // Only key-exchange replies are decrypted with SK1 plus SK2, and this depends
                    // on the data-type element appearing before the data element in the frame. All
                    // other data is taken as plain bytes.
                    if (dataType == DATA_TYPE_KEY_EXCHANGE) {
                        String key = KeyManager.getSK1() + KeyManager.getSK2();
                        xmlString = AlgoManager.TDesCryption(key,
                                Util.ByteArrayToString(xmlBytes, offset, len), false, false);
                        xmlString = new String(Util.stringToByteArr(xmlString), 0, xmlString.length() / 2);
                    } else {
                        xmlString = new String(xmlBytes, offset, len);
                    }


                    offset += len;
                    break;
                case TAG_RESPONSE_CODE:
                    if (((xmlBytes[offset + 1] << 8) | xmlBytes[offset + 2]) != (byte) 2) {
                        dataMap = null;
                        break;
                    }
                    offset += 3;
                    // Masking with 0xFF reads the code as unsigned, so a byte of 0xE0 becomes 224,
                    // which matches RESPONSE_CODE_WRONG_MAC.
                    responseCode = xmlBytes[offset] & 0XFF;
                    dataMap.put(KEY_RESPONSE_CODE, responseCode);
                    offset++;
                    break;
                default:
                    dataMap = null;
                    break;
            }
            if (null == dataMap) return dataMap;
        }
        if (responseCode == 0) {
            Log.v("icOverAirLoad", "****responseParser****xmlString = " + xmlString);
            parseXML(requestType, xmlString.getBytes(),dataMap);
        }
        return dataMap;
    }

    /**
     * Parses the body with DOM, with DOCTYPE declarations disallowed where the parser supports
     * that and entity expansion turned off. The document must have exactly one top-level node.
     * Each child of the root and each element inside that child is copied into the map by name.
     * CertificateInfo, SoftKeyData and AdvertInfo children raise counters that become suffixes on
     * their inner keys, and names without a suffix overwrite earlier entries of the same name.
     */
    private Map<String, Object> parseXML(byte requestType, byte[] xmlData, Map<String, Object> dataMap) {
        String mapKey;
        String mapValue;
        String tmpString;
        NodeList nodeListLv1;
        NodeList nodeListLv2;
        NodeList dataListChild;
        Node dataNode;
        Node nodeChild;
        Node node;
        int i;
        // These locals shadow the fields of the same names and only count containers during this
        // parse.
        int pubKeyIndex = 0;
        int dI;
        int softKeyIndex = 0;
        int advertIndex = 0;

        if (null == xmlData || xmlData.length <= 0) {
            dataMap = null;
        } else {
            try {
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                // keep the parser from resolving external entities
                try {
                    docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // feature not supported by this parser
                }
                docBuilderFactory.setExpandEntityReferences(false);
                DocumentBuilder documentBuilder = docBuilderFactory.newDocumentBuilder();
                ByteArrayInputStream bais = new ByteArrayInputStream(xmlData);
                Document doc = documentBuilder.parse(bais);
                nodeListLv1 = doc.getChildNodes();
                // A comment or processing instruction next to the root raises the top-level count
                // above 1, and the whole result becomes null.
                if (1 == nodeListLv1.getLength()) {
                    node = (Node) nodeListLv1.item(0);
                    nodeListLv2 = node.getChildNodes();
                    for (i = 0; i < nodeListLv2.getLength(); i++) {
                        nodeChild = (Node) nodeListLv2.item(i);
                        tmpString = nodeChild.getNodeName().trim();
                        if (tmpString.equalsIgnoreCase(KEY_RESPONSE_CERTIFICATE)) {
                            pubKeyIndex++;
                        } else if (tmpString.equalsIgnoreCase(KEY_RESPONSE_SOFTKEY_DATA)) {
                            softKeyIndex++;
                        } else if (tmpString.equalsIgnoreCase(KEY_RESPONSE_ADVERT_INFO)) {
                            advertIndex++;
                            dataMap.put(KEY_RESPONSE_ADVERT_NB, advertIndex);
                        }
                        dataListChild = nodeChild.getChildNodes();
                        if (dataListChild.getLength() > 0) {
                            for (dI = 0; dI < dataListChild.getLength(); dI++) {
                                dataNode = (Node) dataListChild.item(dI);
                                tmpString = dataNode.getNodeName().trim();
                                // A text child means a flat element: <CipherSK2>ab</CipherSK2>
                                // maps CipherSK2 to "ab". Whitespace text inside a container is
                                // also stored under the container's name, with its whole text
                                // content.
                                if ("#text".equals(tmpString)) {
                                    mapKey = nodeChild.getNodeName();
                                    mapValue = nodeChild.getTextContent();
                                } else {
                                    if (null == tmpString || "".equals(tmpString)) continue;
                                    mapKey = dataNode.getNodeName();
                                    mapValue = dataNode.getTextContent();
                                }
                                //append the index to keys of the same kind
                                if (mapKey.equalsIgnoreCase(KEY_RESPONSE_PUBLICKEY)
                                        || mapKey.equalsIgnoreCase(KEY_RESPONSE_PUBLICKEY_INDEX)
                                        || mapKey.equalsIgnoreCase(KEY_RESPONSE_PUBLICKEY_VER)) {
                                    // The counter has already been raised for the current
                                    // container, so fields inside the first CertificateInfo get
                                    // suffix 1, matching handleResponseData's loop from 1.
                                    mapKey += pubKeyIndex;
                                } else if (mapKey.equalsIgnoreCase(KEY_RESPONSE_SOFTKEY)
                                        || mapKey.equalsIgnoreCase(KEY_RESPONSE_SOFTKEY_INDEX)
                                        || mapKey.equalsIgnoreCase(KEY_RESPONSE_SOFTKEY_VER)
                                        || mapKey.equalsIgnoreCase(KEY_RESPONSE_SOFTKEY_CHECK)) {
                                    mapKey += softKeyIndex;
                                }

                                if (mapKey.equalsIgnoreCase(KEY_RESPONSE_ADVERT_ID)
                                        || mapKey.equalsIgnoreCase(KEY_RESPONSE_ADVERT_TITLE)
                                        || mapKey.equalsIgnoreCase(KEY_RESPONSE_ADVERT_DESCRIPTION)
                                        || mapKey.equalsIgnoreCase(KEY_RESPONSE_ADVERT_IMAGE_URL)
                                        || mapKey.equalsIgnoreCase(KEY_RESPONSE_ADVERT_HREF)) {
                                    mapKey += advertIndex;
                                }
                                dataMap.put(mapKey, mapValue);
                            }
                        }
                    }
                } else {
                    dataMap = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                dataMap = null;
            }
        }
        return dataMap;

    }

    /**
     * POSTs the request string as bytes in the platform default charset, with a 6-second connect
     * timeout and the saved session cookie if there is one. On HTTP 200 it reads exactly
     * Content-Length bytes and parses them. Any other status returns a map holding only
     * httpResponseCode. It returns null if an exception occurs or the parser rejects the frame. A
     * missing Content-Length (-1) makes the array allocation throw, so the result is null.
     */
    public Map<String, Object> httpPostAndGetResponse(final String path, final String xml) {

        byte[] data = xml.getBytes();
        URL url;
        Map<String, Object> responseDataMap = new HashMap<String, Object>();
        int httpRspCode = 0;
        Log.v("icOverAirLoad", "****httpPostAndGetResponse****xml = " + xml);
        try {
            url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(6000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/xml; charset=gb2312");
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            String sessionID = DataManager.getSessionID();
            if (null != sessionID)
                conn.setRequestProperty("Cookie", sessionID);

            OutputStream outStream = conn.getOutputStream();
            outStream.write(data);
            outStream.flush();
            outStream.close();

            httpRspCode = conn.getResponseCode();
            Log.v("icOverAirLoad", "****httpPostAndGetResponse****httpRspCode = " + httpRspCode);
            if (httpRspCode == HttpURLConnection.HTTP_OK) {
                conn.getResponseMessage();
                String responseString;
                InputStream inStream = conn.getInputStream();
                byte[] tmpOut;
                int Rsplen;
                int offset;
                int len;
                Rsplen = conn.getContentLength();
                tmpOut = new byte[Rsplen];
                offset = 0;
                do {
                    len = inStream.read(tmpOut, offset, Rsplen - offset);
                    offset += len;
                } while (offset < Rsplen);
                String session = "";
                // Only the part before the first semicolon is kept as the session ID. For example,
                // "SID=abc; Path=/" becomes "SID=abc". The request header is used as a fallback
                // when Set-Cookie is absent.
                String session_value = conn.getHeaderField("Set-Cookie");
                if (session_value == null) {
                    session_value = conn.getHeaderField("Cookie");
                }
                if (null != session_value) {
                    session = session_value.split(";")[0];
                    DataManager.setSessionID(session);
                }

                responseString = new String(tmpOut, 0, Rsplen);

                Log.v("icOverAirLoad", "****httpPostAndGetResponse****responseString = " + responseString);
                responseDataMap = responseParser(responseString);
                conn.disconnect();
            } else {
                conn.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (responseDataMap == null) {
            return null;
        }
        // The HTTP code is added last, so it is present in every non-null result.
        responseDataMap.put(KEY_HTTP_RESPONSE, httpRspCode);
        return responseDataMap;

    }

    /**
     * Acts on a parsed response according to its type. The map must contain the type and code
     * entries, which only a 200 response provides: a map holding just httpResponseCode makes the
     * Integer unboxing throw NullPointerException. A non-zero server code returns ERROR_STATUS_NOK
     * without storing anything.
     */
    public int handleResponseData(Map<String, Object> responseData) {

        int responseType;
        int pubKeyNB = 0;
        int softKeyNB = 0;
        String pubKeyIndex;
        String pubKeyVersion;
        String pubKeyValue;
        String softKeyIndex;
        String softKeyVersion;
        String softKeyValue;
        String keyCheckValue;
        String csn;
        String sk2;
        String otaKey1;
        String otaKey2;
        String otaKey3;
        String softStratgy;
        int responseCode;
        int ret;
        responseType = (Integer) (responseData.get(KEY_RESPONSE_TYPE));
        responseCode = (Integer) responseData.get(KEY_RESPONSE_CODE);
        if (responseCode != 0) {
            return ERROR_STATUS_NOK;
        }
        switch (responseType) {
            case DATA_TYPE_CERT_UPGRADE:
                try {

                    // Checks suffixes 1 to 5. Each non-empty key is stored at its own numeric
                    // index and counted, and its version overwrites the stored version, so the
                    // last stored entry's version wins. A non-numeric index throws and skips
                    // saving the counts, but the CSN below is still saved.
                    for (byte i = 1; i <= 5; i++) {

                        pubKeyIndex = (String) responseData.get(KEY_RESPONSE_PUBLICKEY_INDEX + i);
                        pubKeyVersion = (String) responseData.get(KEY_RESPONSE_PUBLICKEY_VER + i);
                        pubKeyValue = (String) responseData.get(KEY_RESPONSE_PUBLICKEY + i);
                        if (pubKeyValue != null && !pubKeyValue.equalsIgnoreCase("")) {
                            KeyManager.setPublicKey(contx, Integer.valueOf(pubKeyIndex), pubKeyValue);
                            KeyManager.setPublicKeyVersion(contx, pubKeyVersion);
                            pubKeyNB++;
                        }

                        softKeyIndex = (String) responseData.get(KEY_RESPONSE_SOFTKEY_INDEX + i);
                        softKeyVersion = (String) responseData.get(KEY_RESPONSE_SOFTKEY_VER + i);
                        softKeyValue = (String) responseData.get(KEY_RESPONSE_SOFTKEY + i);
                        keyCheckValue = (String) responseData.get(KEY_RESPONSE_SOFTKEY_CHECK + i);
                        if (softKeyValue != null && !softKeyValue.equalsIgnoreCase("")) {
                            KeyManager.setSoftKey(contx, Integer.valueOf(softKeyIndex), softKeyValue);
                            KeyManager.setSoftKeyVersion(contx, softKeyVersion);
                            softKeyNB++;
                        }

                    }
                    KeyManager.setPublicKeyNB(contx, pubKeyNB);
                    KeyManager.setSoftKeyNB(contx, softKeyNB);

                } catch (Exception e) {
                    e.printStackTrace();

                }

                csn = (String) responseData.get(KEY_RESPONSE_CSN);
                try {
                    DataManager.savePrefenceString(contx, "SharePreferenceCSN", csn);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case DATA_TYPE_KEY_EXCHANGE:
                sk2 = (String) responseData.get(KEY_RESPONSE_CIPHER_SK2);
                otaKey1 = (String) responseData.get(KEY_RESPONSE_CIPHER_OTAKEY1);
                otaKey2 = (String) responseData.get(KEY_RESPONSE_CIPHER_OTAKEY2);
                otaKey3 = (String) responseData.get(KEY_RESPONSE_CIPHER_OTAKEY3);
                softStratgy = (String) responseData.get(KEY_RESPONSE_SOFT_STRATEGY);
                // SK2 arrives DES-encrypted under SK1, so the SK1 saved by the key-exchange build
                // must still be in KeyManager. A missing SoftStrategy value makes Integer.valueOf
                // throw NumberFormatException out of this method.
                KeyManager.setSK2(AlgoManager.DesCryption(KeyManager.getSK1(), sk2, false, false));
                KeyManager.setOTAKey1(otaKey1);
                KeyManager.setOTAKey2(otaKey2);
                KeyManager.setOTAKey3(otaKey3);
                KeyManager.setSoftStrategy(Integer.valueOf(softStratgy));
                break;
            case DATA_TYPE_GET_AD:


                // AdvertNB is only present when at least one AdvertInfo element was parsed.
                // Without it, the unboxing throws NullPointerException.
                int advertNB = (Integer) responseData.get(KEY_RESPONSE_ADVERT_NB);

                advertIDs = new String[advertNB];
                advertUrls = new String[advertNB];
                for (int i = 1; i <= advertNB; i++) {
                    advertIDs[i - 1] = (String) responseData.get(KEY_RESPONSE_ADVERT_ID + i);
                    advertUrls[i - 1] = (String) responseData.get(KEY_RESPONSE_ADVERT_IMAGE_URL + i);
                }
                try {
                    // The file list is snapshotted before any download, so isAdFileExist and the
                    // deletion pass compare against the files that existed before this response.
                    oldADFileList = contx.fileList();
                    ArrayList<String> notDeleteAdvertIDs = new ArrayList<String>();
                    ret = ERROR_STATUS_NO_NEW_ADVERT;
                    // Each advert whose ID does not match an existing file is downloaded and saved
                    // as a PNG, using the ID as the file name. IDs that already exist are kept.
                    // ret becomes ERROR_STATUS_OK only after at least one image is saved.
                    for (int i = 0; i < advertNB; i++) {
                        if (isAdFileExist(advertIDs[i]) == false) {
                            try {
                                Log.v("icOverAirLoad", "****DownLoadPicture****number = " + i);
                                Bitmap bitmap = DownLoadPicture(advertUrls[i]);
                                if (bitmap != null) {
                                    FileOutputStream fos = contx.openFileOutput(advertIDs[i], Context.MODE_PRIVATE);
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    fos.close();
                                    ret = ERROR_STATUS_OK;
                                } else {
                                    Log.v("icOverAirLoad", "****DownLoadPicture failed****number = " + i);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            notDeleteAdvertIDs.add(advertIDs[i]);
                        }
                    }
                    // If no new image was saved, the method returns ERROR_STATUS_NO_NEW_ADVERT and
                    // nothing is deleted.
                    if (ret == ERROR_STATUS_NO_NEW_ADVERT) return ret;
                    Boolean deleteFlag = false;
/*delete old files begin*/
                    for (int i = 0; i < oldADFileList.length; i++) {
                        for (int j = 0; j < notDeleteAdvertIDs.size(); j++) {
                            deleteFlag = true;
                            if (oldADFileList[i].equalsIgnoreCase(notDeleteAdvertIDs.get(j))) {
                                deleteFlag = false;
                                break;
                            }
                        }

                        if (deleteFlag) {
                            deleteFlag = false;
                            contx.deleteFile(oldADFileList[i]);
                        }
                    }
                    /*delete old files end*/
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case DATA_TYPE_UNIONPAY_LOAD:
                // Here the key is the responseCode element from the UnionPay XML, not the frame's
                // sumaResponseCode. Only "00" counts as success, and a missing element throws
                // NullPointerException.
                String responseCodeStr = (String) responseData.get("responseCode");

                if (!responseCodeStr.equalsIgnoreCase("00")) {
                    return ERROR_STATUS_UNIONPAY_ERROR;
                }
                break;
            case DATA_TYPE_UNIONPAY_RESULT_ADVICE:
                break;
            case DATA_TYPE_UNIONPAY_REVERSAL:
                break;
        }
        return ERROR_STATUS_OK;
    }


    /**
     * Compares case-insensitively against the snapshot in oldADFileList, which handleResponseData
     * must set before calling this.
     */
    private boolean isAdFileExist(String fileName) {
        String oldFileName;
        boolean found = false;
        for (int j = 0; j < oldADFileList.length; j++) {
            oldFileName = oldADFileList[j];
            if (fileName.equalsIgnoreCase(oldFileName)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * 从服务器端获取广告图片
     */
    private Bitmap DownLoadPicture(final String imgUrl) {
        // Returns null if the connection or decoding fails, since decodeStream gives null for data
        // it cannot read. The finally block closes the stream and disconnects even when the catch
        // block returns.
        Bitmap mBitmap = null;
        URL url;
        HttpURLConnection httpurlconnection = null;
        InputStream inputStream = null;
        try {
            url = new URL(imgUrl);
            httpurlconnection = (HttpURLConnection) url.openConnection();
            httpurlconnection.setDoInput(true);
            httpurlconnection.connect();
            inputStream = httpurlconnection.getInputStream();
            mBitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return mBitmap;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (httpurlconnection != null) {
                    httpurlconnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        return mBitmap;
    }

    /**
     * Maps a server response code to a dialog. WRONG_MAC, SK_OVERTIME and CSN_NOT_EXIST show the
     * shared message below. PUBKEY_ERROR first clears the stored public keys and then shows the
     * same message. WRONG_REQUEST_DATA, LOAD_TIMEOUT and USER_FULL show their own messages, and
     * any other code, including 0, shows nothing.
     */
    public void processSumaError(final ContextWrapper contextWrapper, final Activity curActive, final int errorCode) {
        String displayText;
        switch (errorCode) {
            case RESPONSE_CODE_WRONG_MAC:
            case RESPONSE_CODE_SK_OVERTIME:
            case RESPONSE_CODE_CSN_NOT_EXIST:
                break;
            case RESPONSE_CODE_PUBKEY_ERROR:
                try {
                    KeyManager.clearPublicKey(contx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case RESPONSE_CODE_WRONG_REQUEST_DATA:
                displayText = contx.getString(R.string.abc_font_family_title_material);
                showDialog(contextWrapper, curActive, errorCode, displayText);
                return;
            case RESPONSE_CODE_LOAD_TIMEOUT:
                displayText = contx.getString(R.string.abc_font_family_menu_material);
                showDialog(contextWrapper, curActive, errorCode, displayText);
                return;
            case RESPONSE_CODE_USER_FULL:
                displayText = contx.getString(R.string.abc_font_family_subhead_material);
                showDialog(contextWrapper, curActive, errorCode, displayText);
                return;
            default:
                return;
        }
        displayText = contx.getString(R.string.abc_font_family_headline_material);
        showDialog(contextWrapper, curActive, errorCode, displayText);

    }

    /**
     * The positive button acts on the code. For the MAC, public-key, SK-timeout and CSN codes it
     * restarts the app's launch activity with CLEAR_TOP. For LOAD_TIMEOUT it finishes the current
     * activity, and for other codes it only closes the dialog. The negative button always exits
     * the app.
     */
    private void showDialog(final ContextWrapper contextWrapper, final Activity curActive, final int errorCode, String displayText) {

        dialogBuilder.setMessage(displayText);
        dialogBuilder.setPositiveButton(R.string.abc_activity_chooser_view_see_all, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (errorCode) {
                    case RESPONSE_CODE_WRONG_MAC:
                    case RESPONSE_CODE_PUBKEY_ERROR:
                    case RESPONSE_CODE_SK_OVERTIME:
                    case RESPONSE_CODE_CSN_NOT_EXIST: {
                        Intent i = contextWrapper.getBaseContext()
                                .getPackageManager()
                                .getLaunchIntentForPackage(contextWrapper.getBaseContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        contx.startActivity(i);
                        break;
                    }
                    case RESPONSE_CODE_LOAD_TIMEOUT:
                        curActive.finish();
                        break;
                    default:
                        return;
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.abc_capital_on, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitApp();
            }
        });
        AlertDialog ad = dialogBuilder.create();
        ad.show();
    }

    public void exitApp() {
        // The home screen is brought to the front before the process is killed, so the user lands
        // on the launcher instead of on a dying activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contx.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns the installed package's versionName, or a string resource if the package lookup
     * throws.
     */
    public String getVersionName() {
        String version;
        PackageManager packageManager = contx.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(contx.getPackageName(), 0);
            version = packInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
            version = contx.getString(R.string.abc_action_bar_home_description_format);
        }
        return version;

    }
}
