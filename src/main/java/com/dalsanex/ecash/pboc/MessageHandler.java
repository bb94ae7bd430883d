/*
 * Builds the tag-length-value request messages this client posts over HTTP, parses the tagged
 * replies, and acts on them by storing keys, caching advert images and showing dialogs for server
 * error codes. Every request builder first calls buildRequestHead to fill the shared requestData
 * buffer, then appends an XML body and leaves the finished message in requestXml. Key-exchange and
 * advert bodies are sent as plain XML, while load and result-advice bodies are encrypted with
 * AlgoManager.TDesCryption. httpPostAndGetResponse posts a string and passes the reply through
 * responseParser and parseXML into one map, which handleResponseData then consumes. The key
 * exchange must be handled before any encrypted request, because SK1 is created there and SK2 is
 * recovered from its reply. A load must come before its result advice, because the advice reuses
 * values the load stores in fields.
 */
package com.dalsanex.ecash.pboc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dalsanex.ecash.R;
import com.dalsanex.ecash.config.Configuration;
import com.dalsanex.ecash.config.SumaConstants;
import com.torsazo.icoverairload.util.AlgoManager;
import com.torsazo.icoverairload.util.DataManager;
import com.torsazo.icoverairload.util.Hex;
import com.torsazo.icoverairload.util.KeyManager;
import com.torsazo.icoverairload.util.RsaCoder;
import com.torsazo.icoverairload.util.Util;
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

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Not thread-safe: the request buffer, the XML writer, the key indexes, the MAC input array and
 * the per-transaction strings are instance state shared by every builder. Use one instance per
 * request sequence, one call at a time.
 */
public class MessageHandler implements SumaConstants {
	/**
	 * Server response codes read from the TAG_RESPONSE_CODE field. responseParser masks that byte
	 * with 0xff, so these unsigned values compare directly. processSumaError switches on them.
	 */
	public static final int RESPONSE_CODE_OK = 0;	
	public static final int RESPONSE_CODE_WRONG_MAC = 0xe0;
	public static final int RESPONSE_CODE_PUBKEY_ERROR = 0xe1;
	public static final int RESPONSE_CODE_SK_OVERTIME = 0xe2;
	public static final int RESPONSE_CODE_USER_FULL = 0xe3;
	public static final int RESPONSE_CODE_LOAD_TIMEOUT = 0xe4;
	public static final int RESPONSE_CODE_CSN_NOT_EXIST = 0xe5;
	public static final int RESPONSE_CODE_WRONG_REQUEST_DATA = 0xe6;

	Boolean needEncryptionBoolean = false;
	/**
	 * Output of the last successful build call, holding the header and body as produced by
	 * Util.ByteArrayToString. Each build overwrites it, and a build that fails partway leaves the
	 * previous value in place.
	 */
	public  String requestXml = "";
	
	
	
	/**
	 * Fixed 4096-byte scratch buffer for the header and the plain XML body. Nothing grows it, so
	 * the header plus body must fit in 4096 bytes or System.arraycopy throws.
	 */
	private byte[] requestData = new byte[4096];
	/**
	 * Write cursor into requestData. buildRequestHead resets it to zero, and the body builders
	 * continue writing from where the header stopped.
	 */
	private int requestDataOffset = 0;
	/**
	 * Number of valid bytes in requestData that are turned into requestXml. For encrypted bodies
	 * it covers only the header and data tag, because the cipher text is appended as a string
	 * afterwards.
	 */
	private int requestDataLen = 0;

	
	private XmlPullParserFactory pullFactory;
	private XmlSerializer xmlSerializer;
	/**
	 * Reused for every XML build. Each builder empties its buffer before attaching a new
	 * serializer, so output from an earlier build never leaks into the next one.
	 */
	private StringWriter xmlWriter = new StringWriter(4096);
	

	/**
	 * Random key indexes chosen in buildKeyExchangeRequestData and written into its XML.
	 * pubKeyIndex also selects the stored public key used to encrypt SK1.
	 */
	private byte softKeyIndex;
	private byte pubKeyIndex;
	/**
	 * Input array for AlgoManager.caculateMAC. All 15 slots are reset to "" before each fill, and
	 * only the first inLen entries are passed as meaningful. That is 4 for a load and 7 for a
	 * result advice.
	 */
	private String []	sBase = new String[15];
	private MessageHandler msgHandler = null;
	/**
	 * One builder is created with the context and reused for every dialog. showDialog overwrites
	 * its message and both button listeners on each call.
	 */
	private AlertDialog.Builder dialogBuilder;
	
	private Context contx;


	/**
	 * Values captured during buildUnionPayLoadXml and read again by buildUnionPayResultAdviceXml.
	 * The advice therefore has to run on the same instance after a successful load.
	 */
	private String account1 = "";
	private String transAmount = "";
	private String origSubmitTime = "";
	private String ICNumber = "";
	
	/**
	 * The context is used for preferences, key storage, files, strings and for starting activities
	 * from dialogs. It must be able to host an AlertDialog.
	 */
	public MessageHandler(Context context){
		contx = context;
		dialogBuilder = new AlertDialog.Builder(context);
	}
	

	// 请求数据头 ↓
	private final byte TAG_REQUEST_TYPE = (byte) 0x88;
	/**
	 * Request tags. Each field is written as the tag, a two-byte big-endian length and the value.
	 * A length of 2 accompanies a one-byte value, so length fields count two units per payload
	 * byte.
	 */
	private final byte TAG_REQUEST_IMEI = (byte) 0x99;
	private final byte TAG_REQUEST_DATATYPE = (byte) 0xaa;
	private final byte TAG_REQUEST_DATA = (byte) 0xbb;
	private final byte TAG_REQUEST_CSN = (byte) 0xdd;
	private final byte TAG_REQUEST_CHANNEL = (byte) 0xee;

	/**
	 * Values written into the request type field. handleResponseData switches on the same values
	 * when they come back as the response type.
	 */
	public final byte DATA_TYPE_CERT_UPGRADE = 0x00;
	public final byte DATA_TYPE_KEY_EXCHANGE = 0x01;
	public final byte DATA_TYPE_GET_AD = 0x02;
	public final byte DATA_TYPE_UNIONPAY_LOAD = 0x03;
	public final byte DATA_TYPE_UNIONPAY_RESULT_ADVICE = 0x04;
	public final byte DATA_TYPE_UNIONPAY_REVERSAL = 0x05;
	
	/**
	 * Written into the TAG_REQUEST_CHANNEL field. The three UnionPay-named request types use the
	 * UnionPay channel and all other requests use the other one.
	 */
	public final byte REQUEST_CHANNEL_TORSAZO = 0x00;
	public final byte REQUEST_CHANNEL_UNIONPAY = 0x01;
	
	
	// 错误状态码
	public final int ERROR_STATUS_OK = 0;
	/**
	 * Status values returned by the build and handle methods. Callers compare them with
	 * ERROR_STATUS_OK before using requestXml or stored results.
	 */
	public final int ERROR_STATUS_NOK = 1;
	public final int ERROR_STATUS_NO_IMEI = 2;
	public final int ERROR_STATUS_NO_NEW_ADVERT = 3;
	public final int ERROR_STATUS_BUILD_XML_ERROR = 0x20;
	public final int ERROR_STATUS_CARD_ERROR = 0x40;
	public final int ERROR_STATUS_UNIONPAY_ERROR = 0x60;

	// 清晰度编码
	public final String HIGH_RESOLUTION = "02001";
	/**
	 * Codes sent in the advert request's Definition element. They are chosen from
	 * Configuration.Resolution in buildGetADRequestData.
	 */
	public final String MID_RESOLUTION = "02002";
	public final String LOW_RESOLUTION = "02003";

	/**
	 * These match the data-type byte that buildRequestHead writes. responseParser decrypts the
	 * body only when the reply carries 1 here.
	 */
	public final byte CLEAR_DATA = 0x00;
	public final byte ENCRYPT_DATA = 0x01;
	
	// 响应数据头 ↓
	public final String KEY_HTTP_RESPONSE = "httpResponseCode";
	/**
	 * Map keys under which responseParser stores header values and httpPostAndGetResponse stores
	 * the HTTP status. handleResponseData reads them back with Integer casts.
	 */
	public final String KEY_RESPONSE_TYPE = "sumaResponseType";
	public final String KEY_RESPONSE_DATATYPE = "sumaResponseDataType";
	public final String KEY_RESPONSE_CODE = "sumaResponseCode";
	
	/**
	 * Response tags. Three of them share byte values with the request tags, and TAG_RESPONSE_CODE
	 * has no request counterpart. Any other tag byte makes responseParser return null.
	 */
	private final byte TAG_RESPONSE_TYPE = (byte) 0x88;
	private final byte TAG_RESPONSE_DATATYPE = (byte) 0xaa;
	private final byte TAG_RESPONSE_DATA = (byte) 0xbb;
	private final byte TAG_RESPONSE_CODE= (byte) 0xcc;
	
	
	// 响应数据体 ↓
	// 证书升级
	

	public final String KEY_RESPONSE_CERTIFICATE = "CertificateInfo";
	/**
	 * Element names that parseXML counts, not stores. Each occurrence raises a counter, and that
	 * counter is appended to the child keys below so that repeated blocks do not overwrite each
	 * other.
	 */
	public final String KEY_RESPONSE_SOFTKEY_DATA = "SoftKeyData";
	public final String KEY_RESPONSE_ADVERT_INFO = "AdvertInfo";
	// 密钥交换公钥部分
	public final String KEY_RESPONSE_PUBLICKEY_INDEX = "PublicKeyIndex";
	public final String KEY_RESPONSE_PUBLICKEY_VER = "PublicKeyVer";
	public final String KEY_RESPONSE_PUBLICKEY = "CipherPublicKey";
	// 密钥交换软件密钥部分
	public final String KEY_RESPONSE_SOFTKEY_INDEX = "SoftKeyIndex";
	public final String KEY_RESPONSE_SOFTKEY_VER = "SoftKeyVer";
	public final String KEY_RESPONSE_SOFTKEY = "CipherSoftKey";
	public final String KEY_RESPONSE_SOFTKEY_CHECK = "KeyCheckValue";
	// 返回的CSN是虚拟的CSN
	public final String KEY_RESPONSE_CSN = "VirtualCSN";
	// 序列密钥部分
	public final String KEY_RESPONSE_CIPHER_SK1 = "CipherSK1";
	public final String KEY_RESPONSE_CIPHER_SK2 = "CipherSK2";
	
	// OTA密钥部分
	public final String KEY_RESPONSE_CIPHER_OTAKEY1 = "CipherOTAKey1";
	public final String KEY_RESPONSE_CIPHER_OTAKEY2 = "CipherOTAKey2";
	public final String KEY_RESPONSE_CIPHER_OTAKEY3 = "CipherOTAKey3";

	// 软件功能更新数据
	public final String KEY_RESPONSE_SOFT_STRATEGY = "SoftStrategy";
	public final String KEY_RESPONSE_SOFTWARE_DISP_VER = "SoftwareDisplayVersion";
	public final String KEY_RESPONSE_SOFTWARE_VER = "SoftwareVersion";
	public final String KEY_RESPONSE_FORCE_UPGRADE = "ForceUpgrade";
	public final String KEY_RESPONSE_SOFTWARE_URL = "SoftwareURL";
	
	// 广告数据
	public final String KEY_RESPONSE_DEFINITION = "Definition";
	public final String KEY_RESPONSE_ADVERT_ID = "AdvertID";
	public final String KEY_RESPONSE_ADVERT_TITLE = "Title";
	public final String KEY_RESPONSE_ADVERT_DESCRIPTION = "Description";
	public final String KEY_RESPONSE_ADVERT_IMAGE_URL = "ImageUrl";
	public final String KEY_RESPONSE_ADVERT_HREF = "Href";
	public final String KEY_RESPONSE_ADVERT_NB = "AdvertNB";
	
	/**
	 * Writes the fixed header fields in order (request type, IMEI, CSN, channel, data type) and
	 * sets requestDataLen to the header size. It returns ERROR_STATUS_NO_IMEI or ERROR_STATUS_NOK
	 * without finishing the header, and callers must stop in that case.
	 */
	private int buildRequestHead(byte dataType, byte channel){
		// Both counters are reset first, so every request starts at byte 0 of the shared buffer no
		// matter what an earlier build left there.
		requestDataOffset = 0;
		requestDataLen = 0;		
		int ret = ERROR_STATUS_NO_IMEI;
		
		// request type
		requestData[requestDataOffset++] = TAG_REQUEST_TYPE;
		// A length of 0x0002 means a one-byte value, so this field occupies four bytes in total:
		// 0x88, 0x00, 0x02, dataType.
		requestData[requestDataOffset++] = 0;
		requestData[requestDataOffset++] = 2;
		requestData[requestDataOffset++] = dataType;
		
		// imei
		String tempString = DataManager.getIMEI(contx);
		// The IMEI is mandatory. An empty value aborts the header with nothing usable in
		// requestXml.
		if(tempString.length() > 0)
		{
			byte[] tempData = Util.stringToByteArr(tempString);
			requestData[requestDataOffset++] = TAG_REQUEST_IMEI;
			requestData[requestDataOffset++] = 0;
			// The length byte stores twice the byte count. For example, 8 bytes give 16. Only the
			// low byte is written, so the high length byte is always zero here.
			requestData[requestDataOffset++] = (byte) (tempData.length * 2);
			System.arraycopy(tempData, 0, requestData, requestDataOffset, tempData.length);
			requestDataOffset += tempData.length;			
		}
		else {
			return ERROR_STATUS_NO_IMEI;
		}
		
		// csn
		try {
			// The CSN is read from the preference that handleResponseData fills after a
			// certificate upgrade. A failed read makes the whole header fail with
			// ERROR_STATUS_NOK.
			tempString = DataManager.getPreferenceString(contx, "SharePreferenceCSN");
		} catch (Exception e) {
			return ERROR_STATUS_NOK;
		}			
		requestData[requestDataOffset++] = TAG_REQUEST_CSN;
		// Values shorter than 20 characters, including the empty value before the first upgrade,
		// are sent as a zero-length field with no value bytes.
		if(tempString.length() < 20){
			// csn 不存在必须用 00 00 表达
			requestData[requestDataOffset++] = 0;
			requestData[requestDataOffset++] = 0;
		}else {
			byte[] tempData = Util.stringToByteArr(tempString);
			requestData[requestDataOffset++] = 0;
			requestData[requestDataOffset++] = (byte) (tempData.length * 2);
			System.arraycopy(tempData, 0, requestData, requestDataOffset, tempData.length);
			requestDataOffset += tempData.length;
		}
		
		// channel 
		requestData[requestDataOffset++] = TAG_REQUEST_CHANNEL;
		// The channel field always has length 2 and one value byte, REQUEST_CHANNEL_TORSAZO or
		// REQUEST_CHANNEL_UNIONPAY.
		requestData[requestDataOffset++] = 0;
		requestData[requestDataOffset++] = 2;
		requestData[requestDataOffset++] = channel;
		
		// The data-type field announces whether the body that follows is plain (0) or encrypted
		// (1). responseParser uses the same flag in replies to decide whether to decrypt.
		requestData[requestDataOffset++] = TAG_REQUEST_DATATYPE;
		requestData[requestDataOffset++] = 0;
		requestData[requestDataOffset++] = 2;

		// The three UnionPay request types get 1 and the others get 0. For any other dataType no
		// value byte is written, so the field would declare length 2 with no value after it.
		switch (dataType) {
		case DATA_TYPE_CERT_UPGRADE:
		case DATA_TYPE_KEY_EXCHANGE:
		case DATA_TYPE_GET_AD:
			requestData[requestDataOffset++] = 0;
			break;
		case DATA_TYPE_UNIONPAY_LOAD:
		case DATA_TYPE_UNIONPAY_RESULT_ADVICE:
		case DATA_TYPE_UNIONPAY_REVERSAL:
			requestData[requestDataOffset++] = 1;
			break;
		default:
			break;
		}
		// At this point the header alone is complete. The body builders append TAG_REQUEST_DATA
		// after this offset and then recompute requestDataLen.
		requestDataLen = requestDataOffset;
		ret = ERROR_STATUS_OK;
		
		return ret;
	}

	/*
	 * message header
	 */
	
	public int buildCertUpgradeRequestData() throws Exception{
		// The certificate-upgrade request is the header only, with no data field. requestXml is
		// set even when the header failed, so the caller must check the returned status first.
		int ret = buildRequestHead(DATA_TYPE_CERT_UPGRADE, REQUEST_CHANNEL_TORSAZO);
		requestXml = Util.ByteArrayToString(requestData, requestDataLen);
		return ret;	
	}
	
	/**
	 * Sends the chosen key indexes, key versions, SK1 encrypted under the stored RSA public key,
	 * and the GPS location. The SK1 stored here is later combined with the SK2 from the reply to
	 * form the session key for encrypted bodies.
	 */
	public int buildKeyExchangeRequestData() throws Exception{
		int ret = buildRequestHead(DATA_TYPE_KEY_EXCHANGE, REQUEST_CHANNEL_TORSAZO);
		if(ret != ERROR_STATUS_OK)
			return ret;
		
		byte[] randBuf = new byte[8];
		
		try {			
			pullFactory = XmlPullParserFactory.newInstance();
			xmlSerializer = pullFactory.newSerializer();
			// The buffer is emptied before the serializer is attached. Otherwise XML from the
			// previous request would be sent again ahead of this document.
			xmlWriter.getBuffer().delete(0, xmlWriter.getBuffer().length());
			xmlSerializer.setOutput(xmlWriter);
			xmlSerializer.startDocument("gb2312", null);
			xmlSerializer.startTag("", "OTALoad");
			xmlSerializer.startTag("", "ExchangeData");
			xmlSerializer.startTag("", "PublicKeyIndex");
			int pubKeyNB = KeyManager.getPublicKeyNB(contx);
			// Math.random() is below 1, so the cast yields 0 to pubKeyNB-1, and 0 is then replaced
			// with 5. For example, with pubKeyNB 5 the result is always 1 to 5.
			pubKeyIndex = (byte) (Math.random() * pubKeyNB);
			if (pubKeyIndex == 0)
				pubKeyIndex = 5;
			xmlSerializer.text(String.valueOf(pubKeyIndex));
			xmlSerializer.endTag("", "PublicKeyIndex");
			xmlSerializer.startTag("", "PublicKeyVer");
			xmlSerializer.text(KeyManager.getPublicKeyVersion(contx));
			xmlSerializer.endTag("", "PublicKeyVer");
			xmlSerializer.startTag("", "SoftKeyIndex");
			int softKeyNB = KeyManager.getPublicKeyNB(contx);
			// Same scheme as above, except that 0 becomes 1. With a count of 5 the candidates are
			// 0 to 4, and 0 maps to 1, so 1 is twice as likely as 2 to 4.
			softKeyIndex = (byte) (Math.random() * softKeyNB);
			if (softKeyIndex == 0)
				softKeyIndex = 1;
			xmlSerializer.text(String.valueOf(softKeyIndex));
			xmlSerializer.endTag("", "SoftKeyIndex");
			xmlSerializer.startTag("", "SoftKeyVer");
			xmlSerializer.text(KeyManager.getSoftKeyVersion(contx));
			xmlSerializer.endTag("", "SoftKeyVer");
			xmlSerializer.startTag("", "CipherSK1");
			// SK1 is 8 fresh random bytes. It is kept in plain form through KeyManager.setSK1
			// before it is encrypted, because the reply's SK2 is decrypted with it later.
			new SecureRandom().nextBytes(randBuf);
			String sk1 = Util.ByteArrayToString(randBuf, randBuf.length);
			KeyManager.setSK1(sk1);
			// Both the SK1 string and the stored public key string are decoded from hex before RSA
			// encryption. The XML therefore carries the encrypted form, while KeyManager keeps the
			// plain SK1.
			sk1 = RsaCoder.encryptByPublicKey(Hex.decodeHex(sk1.toCharArray()),Hex.decodeHex(KeyManager.getPublicKey(contx, pubKeyIndex).toCharArray()));
			System.out.println("ensk1"+sk1);
			xmlSerializer.text(sk1);
			xmlSerializer.endTag("", "CipherSK1");			
			xmlSerializer.endTag("", "ExchangeData");			
			xmlSerializer.startTag("", "GPSData");
			// The location object's toString() output is sent as-is. If DataManager.getLocation
			// returns null, the exception makes the build return ERROR_STATUS_BUILD_XML_ERROR.
			xmlSerializer.text(DataManager.getLocation(contx).toString());
			xmlSerializer.endTag("", "GPSData");
			xmlSerializer.endTag("", "OTALoad");
			xmlSerializer.endDocument();
			xmlSerializer.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_STATUS_BUILD_XML_ERROR;
		}
		
		String xmlString = xmlWriter.toString();
		
		Log.v("icOverAirLoad", "****buildKeyExchangeRequestData****xmlString = " + xmlString);
		
		// xml data
		requestData[requestDataOffset++] = TAG_REQUEST_DATA;
		
		// The length field uses the same doubled count as the header fields, split big-endian into
		// two bytes. For example, a 300-character document gives 600, which is written as 0x02,
		// 0x58.
		short byteLen = (short)(xmlString.length() * 2);
		requestData[requestDataOffset++] = (byte)((byteLen >> 8) & 0xff);
		requestData[requestDataOffset++] = (byte)(byteLen & 0xff);
		
		byte[] buf = xmlString.getBytes(Charset.forName("gb2312"));
		System.arraycopy(buf, 0, requestData, requestDataOffset, buf.length);
		// The GB2312 bytes are copied into the buffer, but requestDataLen is advanced by the
		// character count, which equals the byte count only when every character is single-byte.
		requestDataLen = requestDataOffset + xmlString.length();
		
		// requestXml now holds the header plus the data tag, length and XML bytes, all passed
		// through Util.ByteArrayToString in one go.
		requestXml = Util.ByteArrayToString(requestData, requestDataLen);
		
		return ERROR_STATUS_OK;
	}
	
	/**
	 * Requests advert information for the display's resolution. The body is a single Definition
	 * element, sent unencrypted with data type 0.
	 */
	public int buildGetADRequestData(){
		int ret = buildRequestHead(DATA_TYPE_GET_AD, REQUEST_CHANNEL_TORSAZO);
		if(ret != ERROR_STATUS_OK)
			return ret;
		
		try {			
			pullFactory = XmlPullParserFactory.newInstance();
			xmlSerializer = pullFactory.newSerializer();
			xmlWriter.getBuffer().delete(0, xmlWriter.getBuffer().length());
			xmlSerializer.setOutput(xmlWriter);
			xmlSerializer.startDocument("gb2312", null);
			xmlSerializer.startTag("", "OTALoad");
			xmlSerializer.startTag("", "Definition");
			// Only the exact values 1080 and 720 select the higher codes. Every other resolution,
			// including one not yet set, falls back to LOW_RESOLUTION.
			if (Configuration.Resolution == 1080)
				xmlSerializer.text(HIGH_RESOLUTION);
			else if (Configuration.Resolution == 720)
				xmlSerializer.text(MID_RESOLUTION);
			else {
				xmlSerializer.text(LOW_RESOLUTION);
			}
			
			xmlSerializer.endTag("", "Definition");
			xmlSerializer.endTag("", "OTALoad");
			xmlSerializer.endDocument();
			xmlSerializer.flush();
		} catch (Exception e) {
			return ERROR_STATUS_BUILD_XML_ERROR;
		}
		
		String xmlString = xmlWriter.toString();
		
		// xml data
		requestData[requestDataOffset++] = TAG_REQUEST_DATA;
		
		// The length field and buffer copy follow the same scheme as in
		// buildKeyExchangeRequestData.
		short byteLen = (short)(xmlString.length() * 2);
		requestData[requestDataOffset++] = (byte)((byteLen >> 8) & 0xff);
		requestData[requestDataOffset++] = (byte)(byteLen & 0xff);
		
		byte[] buf = xmlString.getBytes(Charset.forName("gb2312"));
		System.arraycopy(buf, 0, requestData, requestDataOffset, buf.length);
		requestDataLen = requestDataOffset + xmlString.length();
		
		requestXml = Util.ByteArrayToString(requestData, requestDataLen);
		
		return ERROR_STATUS_OK;
			
	}
	
	// 银联数据加载
	public int buildUnionPayLoadRequestData(String transAmount, String pin){		
		// Builds an encrypted load request. The card is driven through a transaction inside
		// buildUnionPayLoadXml, so this call needs the card reachable through CUPMobileApdu, and
		// it also needs SK1 and SK2 from a completed key exchange.
		int ret = buildRequestHead(DATA_TYPE_UNIONPAY_LOAD, REQUEST_CHANNEL_UNIONPAY);
		if(ret != ERROR_STATUS_OK)
			return ret;

		try {
			pullFactory = XmlPullParserFactory.newInstance();
			xmlSerializer = pullFactory.newSerializer();
			xmlWriter.getBuffer().delete(0, xmlWriter.getBuffer().length());
			xmlSerializer.setOutput(xmlWriter);
			xmlSerializer.startDocument("gb2312", null);
			xmlSerializer.startTag("", "OTALoad");
			xmlSerializer.startTag("", "cupMobileLoad.APReq");
			xmlSerializer.flush();
			// Card and MAC failures return here with the XML document left unclosed. requestXml is
			// not updated in that case.
			ret = buildUnionPayLoadXml(xmlSerializer, transAmount, pin);
			if(ret != ERROR_STATUS_OK)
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

		// xml data
		String key = KeyManager.getSK1() + KeyManager.getSK2();
		// The session key is SK1 followed by SK2. The whole GB2312 document, converted with
		// Util.ByteArrayToString, is encrypted, and a null result is reported as ERROR_STATUS_NOK.
		String encData = AlgoManager.TDesCryption(key,Util.ByteArrayToString(buf, buf.length), true, false);

		if (encData == null)
			return ERROR_STATUS_NOK;

		requestData[requestDataOffset++] = TAG_REQUEST_DATA;
		// The length field holds the character count of the encrypted string. Only the header and
		// the three-byte data tag are counted in requestDataLen, and the cipher string is appended
		// as text afterwards.
		short byteLen = (short) (encData.length());
		requestData[requestDataOffset++] = (byte) ((byteLen >> 8) & 0xff);
		requestData[requestDataOffset++] = (byte) (byteLen & 0xff);
		requestDataLen = requestDataOffset;

		// The final message is the converted header and data-tag bytes with the encrypted string
		// concatenated after them.
		requestXml = Util.ByteArrayToString(requestData, requestDataLen)
				+ encData;

		return ERROR_STATUS_OK;
	}
	

	
	// 银联数据加载结果通知
	public int buildUnionPayResultAdviceRequestData(String transSerialNumber, String DCData){
		// Builds the encrypted result-advice request after a load. transSerialNumber and DCData
		// come from the caller, while amount, account, IC number and original submit time come
		// from the fields the preceding load stored.
		int ret = buildRequestHead(DATA_TYPE_UNIONPAY_RESULT_ADVICE, REQUEST_CHANNEL_UNIONPAY);
		if(ret != ERROR_STATUS_OK)
			return ret;
		
		try {
			pullFactory = XmlPullParserFactory.newInstance();
			xmlSerializer = pullFactory.newSerializer();
			xmlWriter.getBuffer().delete(0, xmlWriter.getBuffer().length());
			xmlSerializer.setOutput(xmlWriter);
			xmlSerializer.startDocument("gb2312", null);
			xmlSerializer.startTag("", "OTALoad");
			xmlSerializer.startTag("", "cupMobileResultAdvice.APReq");
			// Any failure from the XML helper is returned as-is. Only MAC failure is reported that
			// way, because that helper swallows serializer exceptions and returns
			// ERROR_STATUS_BUILD_XML_ERROR.
			ret = buildUnionPayResultAdviceXml(xmlSerializer, transSerialNumber, DCData);
			if(ret != ERROR_STATUS_OK)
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

		// xml data
		String key = KeyManager.getSK1() + KeyManager.getSK2();
		// Uses the same SK1 + SK2 key and encryption call as the load request. Here the result is
		// used without a null check, so a null from TDesCryption throws at encData.length().
		String encData = AlgoManager.TDesCryption(key,Util.ByteArrayToString(buf, buf.length), true, false);

		requestData[requestDataOffset++] = TAG_REQUEST_DATA;
		short byteLen = (short)(encData.length());
		requestData[requestDataOffset++] = (byte)((byteLen >> 8) & 0xff);
		requestData[requestDataOffset++] = (byte)(byteLen & 0xff);
		requestDataLen = requestDataOffset;
		
		// The output has the same layout as the load request: converted header plus data tag,
		// followed by the encrypted string.
		requestXml = Util.ByteArrayToString(requestData, requestDataLen) + encData;	
		
		return ERROR_STATUS_OK;	
	}
	
	/**
	 * Runs the card transaction and writes the inner cupMobile element into the caller's open
	 * serializer. The order matters: the card must be selected, the transaction begun, the account
	 * read, the transaction continued to get DCData, and the IC number read, before the MAC over
	 * those values can be computed.
	 */
	private int buildUnionPayLoadXml(XmlSerializer xmlSerializer, String Amount, String pin){
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");       
		Date curDate = new Date(System.currentTimeMillis());
		String submitTime = formatter.format(curDate);
		// The timestamp has 14 characters in the form yyyyMMddHHmmss. Characters 2 to 8 give
		// yyMMdd and the rest give HHmmss, which are the date and time formats passed to the card.
		String date = submitTime.substring(2, 8);
		String time = submitTime.substring(8, submitTime.length());
		
		// These are stored before any card call, so a later card failure still leaves
		// origSubmitTime and transAmount changed for the next result advice.
		origSubmitTime = submitTime;
		transAmount = Amount;
		String encryptTransAmount = AlgoManager.encryptGeneral(transAmount);
		String encryptPin = AlgoManager.encryptPin(pin);
	
		// A non-zero result from selectApp means the application was not selected, and no other
		// card command is sent.
		if(CUPMobileApdu.selectApp() != 0)
			return ERROR_STATUS_CARD_ERROR;
		try {
			if(!CUPMobileApdu.sdLib.Pboc_App_Begin_Transation(date, time, transAmount))
				return ERROR_STATUS_CARD_ERROR;
		} catch (Exception e) {
			return ERROR_STATUS_CARD_ERROR;
		}
		if(!CUPMobileApdu.sdLib.Pboc_App_Get_Info(2, 0))
			return ERROR_STATUS_CARD_ERROR;
		
		// g_InfoString holds the value read by Get_Info(2, 0). A single trailing F or f is removed
		// from it, and an empty value would throw at charAt.
		account1 = CUPMobileApdu.sdLib.g_InfoString;
		// The trimmed account is also published through AcquiringData's static fields, so other
		// code sees the account of the latest load.
		if (account1.charAt(account1.length()-1) == 'F' || account1.charAt(account1.length()-1) == 'f'){
			account1 = account1.substring(0, account1.length()-1);
		}
		AcquiringData.BANKCARD_NUMBER = account1;
		AcquiringData.BANKCARD_NUMBER_STRING = account1;
		String encryptAccount1 = AlgoManager.encryptGeneral(account1);
		// DCData is only valid after Continue_Transaction succeeds. It is read from g_Up55Diagram
		// and upper-cased before being used in the MAC and the XML.
		if(!CUPMobileApdu.sdLib.Pboc_App_Continue_Transaction())
			return ERROR_STATUS_CARD_ERROR;
		
		String DCData = CUPMobileApdu.sdLib.g_Up55Diagram;
		DCData = DCData.toUpperCase();
		
		if(!CUPMobileApdu.sdLib.Pboc_App_Get_Info(3, 0))
        	return ERROR_STATUS_CARD_ERROR;
	
		// The value read by Get_Info(3, 0) is stored with a leading "0" added. That prefixed form
		// is what goes into the XML and, later, into the result-advice MAC.
		ICNumber = CUPMobileApdu.sdLib.g_InfoString;
		ICNumber = "0"+ICNumber;
		
		// The MAC covers the plain submit time, amount, account and DCData, in that order. The
		// XML, in contrast, carries the amount and account in encrypted form.
		Arrays.fill(sBase, 0, sBase.length, "");
		sBase[0] = submitTime;
		sBase[1] = transAmount;
		sBase[2] = account1;
		sBase[3] = DCData;
		int inLen = 4;	
		String mac = AlgoManager.caculateMAC(sBase, inLen, submitTime);
		if(mac == null)
			return ERROR_STATUS_NOK;
			
		int ret = ERROR_STATUS_BUILD_XML_ERROR;
		try {
			// The mac element declares an empty xmlns so that it does not inherit the cupMobile
			// namespace. Serializer errors are only printed, and the method then returns
			// ERROR_STATUS_BUILD_XML_ERROR.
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
			ret = ERROR_STATUS_OK;
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return ret;
	}
	
	/**
	 * Writes the result-advice cupMobile element using a new submit time and the stored load
	 * values. Unlike the load MAC, this MAC covers the encrypted amount and account, in the order
	 * shown in sBase.
	 */
	private int buildUnionPayResultAdviceXml(XmlSerializer xmlSerializer, String transSerialNumber, String DCData){
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");       
		Date curDate = new Date(System.currentTimeMillis());
		String submitTime = formatter.format(curDate);		
		// transAmount and account1 are whatever the last load on this instance stored. Before any
		// load they are empty strings.
		String encryptTransAmount = AlgoManager.encryptGeneral(transAmount);
		String encryptAccount1 = AlgoManager.encryptGeneral(account1);
		
		// Seven entries are filled: new time, encrypted amount, encrypted account, original time,
		// serial number, IC number and DCData, so inLen is 7.
		Arrays.fill(sBase, 0, sBase.length, "");
		sBase[0] = submitTime;
		sBase[1] = encryptTransAmount;
		sBase[2] = encryptAccount1;
		sBase[3] = origSubmitTime;
		sBase[4] = transSerialNumber;
		sBase[5] = ICNumber;
		sBase[6] = DCData;
			
		int inLen = 7;
		int ret = ERROR_STATUS_BUILD_XML_ERROR;
		// A null MAC aborts with ERROR_STATUS_NOK before anything is written to the serializer.
		String mac = AlgoManager.caculateMAC(sBase, inLen, submitTime);
		if(mac == null)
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
			ret =  ERROR_STATUS_OK;
		} catch (Exception e) {
			
		}		
		
		return ret;
	}
	
	
	/**************************服务器回复的数据解析***********************************/

	private Map<String, Object> responseParser(String responseXML){
		// Walks the tag-length-value fields of a reply converted with Util.stringToByteArr and
		// records the type, data type and response code in the map. It extracts the XML body,
		// decrypting it when the data type is 1. A wrong length, an unknown tag or a malformed
		// field returns null. The body is parsed only when the response code is 0.
		byte dataType = 0;
		byte[] xmlBytes = Util.stringToByteArr(responseXML);
		int offset = 0;
		int dataLen = 0;
		String xmlString = "";
		byte requestType = 0;
		int responseCode = 0;
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Fields may arrive in any order, but the data-type field must come before the data field,
		// because decryption depends on dataType having already been set.
		while (offset < xmlBytes.length) {
			switch (xmlBytes[offset]) {
			case TAG_RESPONSE_TYPE:
				// The length bytes are combined without masking, so only lengths whose high byte
				// is zero and whose low byte is 2 pass this check.
				dataLen = xmlBytes[offset + 1] << 8 | xmlBytes[offset + 2];
				if(dataLen != 2)
				{
					dataMap = null;
					break;
				}
				offset += 3;
				requestType = xmlBytes[offset];
				dataMap.put(KEY_RESPONSE_TYPE, (int)xmlBytes[offset]);
				offset++;
				break;
			case TAG_RESPONSE_DATATYPE:
				dataLen = xmlBytes[offset + 1] << 8 | xmlBytes[offset + 2];
				if(dataLen != 2){
					dataMap = null;
					break;
				}
				offset += 3;
				dataType = xmlBytes[offset];
				dataMap.put(KEY_RESPONSE_DATATYPE, (int)dataType);
				offset++;
				break;
			case TAG_RESPONSE_CODE:
				dataLen = xmlBytes[offset + 1] << 8 | xmlBytes[offset + 2];
				if(dataLen != 2){
					dataMap = null;
					break;
				}
				offset += 3;
				// The code byte is masked to 0 to 255 so that values such as 0xe0 compare equal to
				// the RESPONSE_CODE_ constants instead of being negative.
				responseCode = xmlBytes[offset]&0xff;
				dataMap.put(KEY_RESPONSE_CODE, responseCode);
				offset++;
				break;
			case TAG_RESPONSE_DATA:
				// The bytes are masked so that large lengths stay positive. The count is then
				// halved: a length field of 0x0190 (400) means 200 payload bytes. A zero length
				// ends parsing with null.
				dataLen = (xmlBytes[offset+1] << 8 & 0xff00) | (xmlBytes[offset+2] & 0xff);
				dataLen /= 2;
				if(dataLen <= 0){
					dataMap = null;
					break;
				}
				offset += 3;
				
				// An encrypted body is decrypted with the session key SK1 + SK2. The result is
				// converted back to bytes, and half its character count is decoded as GB2312.
				if (dataType == 1) {
					String encryptData;
					String key = KeyManager.getSK1() + KeyManager.getSK2();
					encryptData = AlgoManager.TDesCryption(key,Util.ByteArrayToString(xmlBytes, offset, dataLen), false, false);
					
					xmlString = new String(Util.stringToByteArr(encryptData), 0, encryptData.length()/2, Charset.forName("gb2312"));
				}else {
					xmlString = new String(xmlBytes, offset, dataLen, Charset.forName("gb2312"));
				}
				offset += dataLen;
				break;
				
			default:
				dataMap = null;
				break;
			}
			// A failed case only sets dataMap to null and breaks out of the switch. This check is
			// what actually stops the loop and returns null.
			if(dataMap == null)
				return dataMap;
		}

		// parseXML adds entries to this same map. Its return value is ignored, so a body that
		// fails to parse still leaves a map with the header fields and no body entries.
		if (responseCode == 0) {
			Log.v("icOverAirLoad", "****responseParser****xmlString = " + xmlString);
			parseXML(requestType, xmlString.getBytes(Charset.forName("gb2312")), dataMap);
		}
		
		return dataMap;
	}
	
	/**
	 * Flattens a document of the form root, then child, then grandchild into map entries. A child
	 * that holds text is stored under its own name, and element grandchildren are stored under
	 * their names. Repeated certificate, soft-key and advert blocks are told apart by appending a
	 * running counter to their key names.
	 */
	private Map<String, Object> parseXML(byte requestType, byte[] xmlData, Map<String, Object> dataMap){
		int pubKeyIndex = 0;
		int softKeyIndex = 0;
		int advertIndex = 0;
		String mapKey = null;
		String mapValue = null;
		Node dataNode = null;
		// Empty or missing data, more than one top-level node, and any parse exception all make
		// the return value null. The caller's map keeps whatever was added before that point.
		if(xmlData == null || xmlData.length <= 0){
			dataMap = null;
		}else {
			try {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// 禁止DOCTYPE，防止外部实体注入
				try {
					docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (Exception e) {
					docBuilderFactory.setExpandEntityReferences(false);
				}
				DocumentBuilder documentBuilder = docBuilderFactory.newDocumentBuilder();
				ByteArrayInputStream bais = new ByteArrayInputStream(xmlData);
				Document doc = documentBuilder.parse(bais);
				NodeList nodeListLv1 = doc.getChildNodes();
				// The document must have exactly one top-level node. A leading comment or
				// processing instruction would add a second node and reject the reply.
				if (1 == nodeListLv1.getLength()) {
					Node node = nodeListLv1.item(0);
					NodeList nodeListLv2 = node.getChildNodes();
					for (int i = 0; i < nodeListLv2.getLength(); i++) {
						Node nodeChild = nodeListLv2.item(i);
						String nodeNameString = nodeChild.getNodeName().trim();
						
						// A counter rises when its block starts, so all entries inside the block
						// share one number. For example, the second CertificateInfo gives
						// CipherPublicKey2, PublicKeyIndex2 and PublicKeyVer2. AdvertNB records
						// how many advert blocks there were.
						if(nodeNameString.equalsIgnoreCase(KEY_RESPONSE_CERTIFICATE)){
							pubKeyIndex++;
						}else if (nodeNameString.equalsIgnoreCase(KEY_RESPONSE_SOFTKEY_DATA)) {
							softKeyIndex++;
						}else if (nodeNameString.equalsIgnoreCase(KEY_RESPONSE_ADVERT_INFO)) {
							advertIndex++;
							dataMap.put(KEY_RESPONSE_ADVERT_NB, advertIndex);
						}
						
						NodeList dataListChild = nodeChild.getChildNodes();
						if(dataListChild.getLength() > 0){
							for(int dI = 0; dI < dataListChild.getLength(); dI ++){
								dataNode = dataListChild.item(dI);	
								nodeNameString = dataNode.getNodeName().trim();

								// When a child contains text, its whole text content is stored
								// under the child's own name. It is stored once for each text node
								// it contains, with the same value each time.
								if("#text".equals(nodeNameString)){
									mapKey = nodeChild.getNodeName();
									mapValue = nodeChild.getTextContent();
								}else if(nodeNameString != null && !"".equals(nodeNameString)){
									mapKey = dataNode.getNodeName();
									mapValue = dataNode.getTextContent();
								}else {
									continue;
								}
								// 以下数据需做处理，区别不同证书 密钥序列区别不同软件密钥 广告区别不同广告
								if(mapKey.equalsIgnoreCase(KEY_RESPONSE_PUBLICKEY) ||
										mapKey.equalsIgnoreCase(KEY_RESPONSE_PUBLICKEY_INDEX) ||
										mapKey.equalsIgnoreCase(KEY_RESPONSE_PUBLICKEY_VER)){
									// Only these names are numbered. Other keys, such as CipherSK2
									// or VirtualCSN, keep their plain names, and a later
									// occurrence overwrites an earlier one.
									mapKey += pubKeyIndex;
								}else if (mapKey.equalsIgnoreCase(KEY_RESPONSE_SOFTKEY) ||
										mapKey.equalsIgnoreCase(KEY_RESPONSE_SOFTKEY_INDEX) ||
										mapKey.equalsIgnoreCase(KEY_RESPONSE_SOFTKEY_VER) ||
										mapKey.equalsIgnoreCase(KEY_RESPONSE_SOFTKEY_CHECK)) {
									mapKey += softKeyIndex;			
								}else if (mapKey.equalsIgnoreCase(KEY_RESPONSE_ADVERT_ID) ||
										mapKey.equalsIgnoreCase(KEY_RESPONSE_ADVERT_TITLE) ||
										mapKey.equalsIgnoreCase(KEY_RESPONSE_ADVERT_DESCRIPTION) ||
										mapKey.equalsIgnoreCase(KEY_RESPONSE_ADVERT_IMAGE_URL) ||
										mapKey.equalsIgnoreCase(KEY_RESPONSE_ADVERT_HREF)) {
									mapKey += advertIndex;
								}
								dataMap.put(mapKey, mapValue);
							}
						}
					
					}
					
				}else {
					dataMap = null;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				dataMap = null;
			}
		}
		
		return  dataMap;
	}
	
	/**
	 * Posts the message and returns the parsed reply map with httpResponseCode added. A non-200
	 * status gives a map containing only that code. Any exception, or a reply that responseParser
	 * rejects, gives null, so callers must check for null before calling handleResponseData.
	 */
	public Map<String, Object> httpPostAndGetResponse(String path, String xml){
		// The body bytes use the platform default charset, and Content-Length is set from this
		// byte array.
		byte[] data = xml.getBytes();
		Map<String, Object> responseDataMap = new HashMap<String, Object>();
		
		Log.v("icOverAirLoad", "****httpPostAndGetResponse****xml = " + xml);
		int httpRspCode;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(6 * 1000);
			conn.setDoOutput(true);				
			conn.setDoInput(true);				
			conn.setUseCaches(false);				
			conn.setRequestProperty("Content-Type", "application/xml; charset=gb2312");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			
			// The session cookie saved from the previous reply is sent back, so consecutive
			// requests are tied to the same server session, such as a key exchange followed by an
			// encrypted load.
			String sessionID = DataManager.getSessionID();				
			if(sessionID != null){
				conn.setRequestProperty("Cookie", sessionID);
			}
			
			OutputStream outStream = conn.getOutputStream();
			outStream.write(data);
			outStream.flush();
			outStream.close();
			
			httpRspCode = conn.getResponseCode();
			Log.v("icOverAirLoad", "****httpPostAndGetResponse****httpRspCode = " + httpRspCode);
			// For a 200 reply the whole body is read into memory before the connection is closed.
			if (httpRspCode == 200) {
				conn.getResponseMessage(); 
				InputStream inStream = conn.getInputStream();
				int Rsplen = conn.getContentLength();
				// When the server gives no Content-Length, reading starts with 4096 bytes and runs
				// until end of stream. With a known length it stops at that length or at end of
				// stream, whichever comes first.
				boolean unknownLen = Rsplen < 0;
				if (unknownLen)
					Rsplen = 4096;
				byte[] tmpOut = new byte[Rsplen];

				int len;
				int offset = 0;
				do {
					// The buffer doubles when it is full. For example, a 5000-byte reply of
					// unknown length fills 4096 bytes, grows to 8192, and ends when read returns
					// -1 with offset 5000.
					if (unknownLen && offset == Rsplen) {
						Rsplen *= 2;
						tmpOut = Arrays.copyOf(tmpOut, Rsplen);
					}
					len = inStream.read(tmpOut, offset, Rsplen - offset);
					if (len < 0)
						break;
					offset += len;
				} while (unknownLen || offset < Rsplen);
				
				// Set-Cookie is preferred and Cookie is used as the fallback. Only the part before
				// the first ';' is stored, which drops attributes such as the path.
				String session_value = conn.getHeaderField("Set-Cookie");
				if(session_value == null){
					session_value = conn.getHeaderField("Cookie");
				}
				
				if(session_value != null){
					DataManager.setSessionID(session_value.split(";")[0]);
				}
				
				// The body is decoded with the default charset and then handed to responseParser.
				// A null result here makes the method return null, without the HTTP code.
				String responseString = new String(tmpOut, 0, offset);
				
				Log.v("icOverAirLoad", "****httpPostAndGetResponse****responseString = " + responseString);
				
				responseDataMap = responseParser(responseString);
				
				conn.disconnect();	
			}else {				
				conn.disconnect();					
			}
		} catch (Exception e) {
            e.printStackTrace();
            return null;
        }	
		
		if (responseDataMap != null) {
			responseDataMap.put(KEY_HTTP_RESPONSE, httpRspCode);
		}
		
		return responseDataMap;
	}
	
	/**
	 * State for advert handling. oldADFileList is set in handleResponseData before isAdFileExist
	 * reads it.
	 */
	String[] advertIDs = null;
	String[] advertUrls = null;
	String[] oldADFileList = null;
	int advertNB = 0;
	
	/**
	 * Applies a parsed reply. The map must contain integer type and code entries, as a non-null
	 * map from httpPostAndGetResponse does for a 200 reply. Missing entries throw during the
	 * casts, and any non-zero response code returns ERROR_STATUS_NOK before any key or file is
	 * changed.
	 */
	public int handleResponseData(Map<String, Object> responseData){
		int ret = ERROR_STATUS_NOK;
		int responseType = (Integer)responseData.get(KEY_RESPONSE_TYPE);
		int responseCode = (Integer)responseData.get(KEY_RESPONSE_CODE);
		if(responseCode != 0){
			ret = ERROR_STATUS_NOK;
			return ret;
		}
		
		switch (responseType) {
		case DATA_TYPE_CERT_UPGRADE:
			int pubKeyNB = 0;
			int softKeyNB = 0;
			String pubKeyIndex, pubKeyVersion, pubKeyValue;
			String softKeyIndex, softKeyVersion, softKeyValue, softKeyCheckValue;
			try {
				// Slots 1 to 5 are checked, matching the counters parseXML appends. A missing or
				// empty key value skips its slot, and the stored counts are the number of slots
				// that held a value.
				for(byte i = 1; i <= 5; i++){
					pubKeyIndex = (String)responseData.get(KEY_RESPONSE_PUBLICKEY_INDEX + i);
					pubKeyVersion = (String)responseData.get(KEY_RESPONSE_PUBLICKEY_VER + i);
					pubKeyValue = (String)responseData.get(KEY_RESPONSE_PUBLICKEY+ i);
					if(pubKeyValue != null &&
							!pubKeyValue.equalsIgnoreCase("")){
						// The index text from the reply is used as the storage slot. The version
						// stored last is the one from the highest-numbered block present.
						KeyManager.setPublicKey(contx, Integer.valueOf(pubKeyIndex), pubKeyValue);
						KeyManager.setPublicKeyVersion(contx, pubKeyVersion);
						pubKeyNB++;
					}
					
					softKeyIndex = (String)responseData.get(KEY_RESPONSE_SOFTKEY_INDEX + i);
					softKeyVersion = (String)responseData.get(KEY_RESPONSE_SOFTKEY_VER+ i);
					softKeyValue = (String)responseData.get(KEY_RESPONSE_SOFTKEY+ i);
					softKeyCheckValue = (String)responseData.get(KEY_RESPONSE_SOFTKEY_CHECK+ i);
					if(softKeyValue != null &&
							!softKeyValue.equalsIgnoreCase("")){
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
			
			// The virtual CSN is saved even if key storage failed above. buildRequestHead sends it
			// from then on once it is at least 20 characters long.
			String csn = (String)responseData.get(KEY_RESPONSE_CSN);
			try {
				DataManager.savePrefenceString(contx, "SharePreferenceCSN", csn);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 无 break，继续执行密钥交换的处理
		case DATA_TYPE_KEY_EXCHANGE:
			String sk2, otaKey1, otaKey2, otaKey3, softStratgy;
			// SK2 arrives encrypted under the SK1 generated by buildKeyExchangeRequestData, so the
			// reply must be handled by the instance, or the KeyManager state, that sent that
			// request. SK1 + SK2 then serve as the key for encrypted bodies.
			sk2 = (String)responseData.get(KEY_RESPONSE_CIPHER_SK2);
			otaKey1 = (String)responseData.get(KEY_RESPONSE_CIPHER_OTAKEY1);
			otaKey2 = (String)responseData.get(KEY_RESPONSE_CIPHER_OTAKEY2);
			otaKey3 = (String)responseData.get(KEY_RESPONSE_CIPHER_OTAKEY3);
			softStratgy = (String)responseData.get(KEY_RESPONSE_SOFT_STRATEGY);
			KeyManager.setSK2(AlgoManager.DesCryption(KeyManager.getSK1(), sk2, false, false));
			KeyManager.setOTAKey1(otaKey1);
			KeyManager.setOTAKey2(otaKey2);
			KeyManager.setOTAKey3(otaKey3);
			// A missing or non-numeric SoftStrategy throws here and escapes this method.
			KeyManager.setSoftStrategy(Integer.valueOf(softStratgy));
			
			ret = ERROR_STATUS_OK;
			break;
		
		case DATA_TYPE_GET_AD:
			// The count comes from AdvertNB. advertIDs[i] and advertUrls[i] are read from keys
			// numbered i+1.
			int advertNB = (Integer)responseData.get(KEY_RESPONSE_ADVERT_NB);
			advertIDs = new String[advertNB];
			advertUrls = new String[advertNB];
			for (int i = 1; i <= advertNB; i++) {
				advertIDs[i - 1] = (String) responseData
						.get(KEY_RESPONSE_ADVERT_ID + i);
				advertUrls[i - 1] = (String) responseData
						.get(KEY_RESPONSE_ADVERT_IMAGE_URL + i);
			}

			try {
				// This snapshot of app files is taken before any download. Files written in this
				// pass are therefore absent from it and cannot be deleted by the cleanup loop
				// below.
				oldADFileList = contx.fileList();
				FileOutputStream fos;
				ArrayList<String> notDeleteAdvertIDs = new ArrayList<String>();
				// The result starts as ERROR_STATUS_NO_NEW_ADVERT and becomes ERROR_STATUS_OK only
				// when at least one new image is saved.
				ret = ERROR_STATUS_NO_NEW_ADVERT;
				Bitmap bitmap;
				for (int i = 0; i < advertNB; i++) {
					// Existing files are matched by name, ignoring case. They are kept and not
					// downloaded again, while new IDs are downloaded and saved as PNG files named
					// after the advert ID.
					if (!isAdFileExist(advertIDs[i])) {
						try {

							Log.v("icOverAirLoad",
									"****DownLoadPicture****number = " + i);
							bitmap = DownLoadPicture(advertUrls[i]);

							if (bitmap != null) {
								fos = contx.openFileOutput(advertIDs[i],
										Context.MODE_PRIVATE);
								bitmap.compress(Bitmap.CompressFormat.PNG, 100,
										fos);
								fos.close();
								ret = ERROR_STATUS_OK;
							} else {
								Log.v("icOverAirLoad",
										"****DownLoadPicture failed****number = "
												+ i);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						notDeleteAdvertIDs.add(advertIDs[i]);
					}
				}

				// When nothing new was saved, the method returns here, so the old files and the
				// UnionPay check below are both skipped.
				if (ret == ERROR_STATUS_NO_NEW_ADVERT) {
					return ret;
				}
				// 遍历旧广告是否也出现于新广告，若不存在，删除旧广告
				Boolean deleteFlag = false;
				// An old file is deleted when it matches none of the advert IDs kept in this pass.
				for (int i = 0; i < oldADFileList.length; i++) {
					for (int j = 0; j < notDeleteAdvertIDs.size(); j++) {
						deleteFlag = true;
						if (oldADFileList[i]
								.equalsIgnoreCase(notDeleteAdvertIDs.get(j))) {
							deleteFlag = false;
							break;
						}
					}
					if (deleteFlag) {
						deleteFlag = false;
						contx.deleteFile(oldADFileList[i]);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 无 break，继续检查银联应答码
		case DATA_TYPE_UNIONPAY_LOAD:
			// On fall-through from GET_AD, the download result is replaced by this check. The
			// reply must carry a responseCode element, or equalsIgnoreCase on null throws. Only
			// "00" counts as success.
			String responseCodeUnionPay = (String)responseData.get("responseCode");
			if(responseCodeUnionPay.equalsIgnoreCase("00")){
				ret = ERROR_STATUS_OK;		
			}else {
				ret = ERROR_STATUS_UNIONPAY_ERROR;
			}
			break;
		// Other types, such as result advice and reversal, are treated as success once the
		// response code is 0.
		default:
			ret = ERROR_STATUS_OK;
			break;
		}
		
		return ret;
	}
	
	
	
	/**
	 * Compares the name against the snapshot taken in handleResponseData, ignoring case. It must
	 * not be called before oldADFileList is set.
	 */
	private boolean isAdFileExist(String fileName){
		for (int j = 0; j < oldADFileList.length; j++) {
			String adFile = oldADFileList[j];
			if (fileName.equalsIgnoreCase(adFile)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Downloads one image and decodes it. It returns null for a malformed URL, a failed connection
	 * or data that cannot be decoded, and it always closes the stream and disconnects.
	 */
	private Bitmap DownLoadPicture(String imgUrl) {

		URL myFileUrl = null;
		Bitmap mBitmap = null;
		HttpURLConnection httpurlconnection=null;
		InputStream inputStream=null;
		try {
			myFileUrl = new URL(imgUrl);
		} catch (Exception e) {
			e.printStackTrace();
			return mBitmap;
		}
		try {
			// No timeouts are set on this connection, so a server that does not respond blocks the
			// calling thread.
			httpurlconnection = (HttpURLConnection) myFileUrl.openConnection();
			httpurlconnection.setDoInput(true);
			httpurlconnection.connect();
			inputStream= httpurlconnection.getInputStream();
			mBitmap = BitmapFactory.decodeStream(inputStream);
		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(inputStream!=null){
					inputStream.close();
				}
				if(httpurlconnection!=null){
					httpurlconnection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		return mBitmap;
	}

	/**
	 * Shows a dialog only for the listed server codes, each with its own string resource. Other
	 * codes are ignored. The codes passed in are the unsigned values from the response code field.
	 */
	public void processSumaError(final ContextWrapper contxWrapper, final Activity curActive, final int errorCode) {
		switch (errorCode) {
		case RESPONSE_CODE_WRONG_MAC:
		case RESPONSE_CODE_SK_OVERTIME:
		case RESPONSE_CODE_CSN_NOT_EXIST:
			
			showDialog(contxWrapper, curActive, errorCode, contx.getString(R.string.abc_font_family_headline_material));
			break;
		case RESPONSE_CODE_PUBKEY_ERROR:
			try {
				// Stored public keys are cleared before the dialog appears, so the restart offered
				// by the dialog starts without them.
				KeyManager.clearPublicKey(contx);
			} catch (Exception e) {
				e.printStackTrace();
			}
			showDialog(contxWrapper, curActive, errorCode, contx.getString(R.string.abc_font_family_headline_material));			
			break;
		case RESPONSE_CODE_USER_FULL:
			showDialog(contxWrapper, curActive, errorCode, contx.getString(R.string.abc_font_family_subhead_material));
			break;
		case RESPONSE_CODE_WRONG_REQUEST_DATA:
			showDialog(contxWrapper, curActive, errorCode, contx.getString(R.string.abc_font_family_title_material));
			break;
		case RESPONSE_CODE_LOAD_TIMEOUT:
			showDialog(contxWrapper, curActive, errorCode, contx.getString(R.string.abc_font_family_menu_material));
			break;
		default:
			break;
		}
	}
		
	/**
	 * Each call reconfigures the shared builder and shows a new dialog. The positive action
	 * depends on errorCode, and the negative action always exits the app.
	 */
	private void showDialog(final ContextWrapper contxWrapper, final Activity curActive, final int errorCode, String msg){
		dialogBuilder.setMessage(msg);
		dialogBuilder.setPositiveButton(R.string.abc_activity_chooser_view_see_all, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Mac, SK-overtime, CSN and public-key errors relaunch the app's launch activity
				// with FLAG_ACTIVITY_CLEAR_TOP. A load timeout only closes curActive, and a full
				// user list just dismisses the dialog.
				switch (errorCode) {
				case RESPONSE_CODE_WRONG_MAC:
				case RESPONSE_CODE_SK_OVERTIME:
				case RESPONSE_CODE_CSN_NOT_EXIST:
					// 重启程序
					Intent i = contxWrapper.getBaseContext().getPackageManager().getLaunchIntentForPackage(
							contxWrapper.getBaseContext().getPackageName());
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					contx.startActivity(i);
					break;
				case RESPONSE_CODE_PUBKEY_ERROR:
					Intent restart = contxWrapper.getBaseContext().getPackageManager().getLaunchIntentForPackage(
							contxWrapper.getBaseContext().getPackageName());
					restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					contx.startActivity(restart);
					break;
				case RESPONSE_CODE_USER_FULL:
					break;
				case RESPONSE_CODE_LOAD_TIMEOUT:
					// Only this case uses curActive, so callers passing other codes may rely on it
					// not being touched.
					curActive.finish();
					break;
				default:
					break;
				}					
			}
		});

		// This button ends the process through exitApp no matter which error was shown.
		dialogBuilder.setNegativeButton(R.string.abc_capital_on, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				exitApp();
			}
		});
		AlertDialog ad = dialogBuilder.create();
		ad.show();
	}
	
	// 退出程序
	public void exitApp(){	
		// The home screen is brought forward first and the process is killed after that. Code
		// after a call to exitApp is not expected to run.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);				
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		contx.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/** 
	 * 获取当前程序版本名称 
	 */  
    public String getVersionName() {              
        // Returns the package's version name. If the lookup fails, it returns a string resource
        // instead, so the result is not null whenever that resource exists.
        String versionName = null;  
        PackageManager packageManager = contx.getPackageManager();  
        try {  
        	versionName = packageManager.getPackageInfo(contx.getPackageName(), 0).versionName;   
        }catch (Exception e) { 
        	e.printStackTrace();
        	versionName = contx.getString(R.string.abc_action_bar_home_description_format);
        }  
        return versionName;  
    }  
	
	
}
