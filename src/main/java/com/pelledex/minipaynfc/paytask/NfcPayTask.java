/*
 * Runs an NFC card payment against a host through a secure channel. An NFCCardManager runs the
 * card steps and returns JSON holding an outCode/outData pair. UploadInfoThread turns each such
 * result into a packet, sends it through the channel that connectHostThread opens, and decodes the
 * host reply into MinipayMessage commands that it feeds back to the card until the message
 * finishes. Every progress or result report is a JSON string from outPackJsonData, posted with
 * what=Integer.MIN_VALUE to the Handler given to nfcPayTaskInit. Callers must use getInstance,
 * then nfcPayTaskInit, then tradeTaskNoPin; a separate HTTPS path, minipayPayInit then
 * getMinipayOrder, fetches a session key and then an order.
 */
package com.pelledex.minipaynfc.paytask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.com.icardpay.core.msg.MetaCommand;
import cn.com.icardpay.core.msg.MinipayMessage;

import com.pelledex.util.jwbaseutil.JWBaseUtil;
import com.pelledex.util.jwbaseutil.JWLog;
import com.pelledex.util.nfccardmanager.AlgorithmSupport;
import com.pelledex.util.nfccardmanager.NFCCardDef;
import com.pelledex.util.nfccardmanager.NFCCardManager;
import com.pelledex.util.nfccardmanager.NFCCardManagerUtil;
import com.nfcminipay.securitykeyboard.SecurityKeyboard;
import com.tsg.sec.channel.CTSGSecChannelFactory;
import com.tsg.sec.channel.CTSGSecChannelImpl;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NfcPayTask{
	protected Object mPurchaseStep;
	/**
	 * Holds the HttpClient returned by getHttpClient, typed as Object and cast at each execute
	 * call.
	 */
	protected Object mHttpClient;
	protected String mVPNKeyMod;
	protected String mVPNKeyExp;
	public static final char[] HEX ={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
	/**
	 * Log tag used for the channel-time and trade-time lines.
	 */
	public static final String TIMECHEKC = "timecheck";
	private static NfcPayTask mNfcPayTask = null;
	/**
	 * The trade thread currently in use. startTrade and uploadInfo replace it, and the control
	 * methods (getSecuredKey, nfcOn, tradeCancel, userConfirm) wake whatever thread it points to.
	 */
	private UploadInfoThread mUploadInfoThread;
	/**
	 * Random 16-byte key made in minipayPayInit (32 hex chars become 16 bytes). It is sent to the
	 * host encrypted by encPK and later decrypts the returned conversationKey.
	 */
	private byte[] mSecKey;
	/**
	 * mHostUniIdentifier and mHostkey are only set when the key request returns statusCode 000000.
	 * getMinipayOrder needs both for its headers and body, and getOrder needs mHostkey to decrypt
	 * the reply.
	 */
	private String mHostUniIdentifier;
	private byte[] mHostkey;
	private Handler mHandler;
	private String mSrcRet;
	private String m_szVPNIP;
	private String m_szVPNPORT;
	private String m_szTipsInfo;
	/**
	 * Created fresh for every outCode 6 packet and reused for outCode 7 packets and for decrypting
	 * their replies, so a 7 round depends on a 6 round having run before it.
	 */
	byte[]          mVPNSessionKey;
	/**
	 * Sent unchanged as the value of TLV tag 0x01 in every outCode 6 packet.
	 */
	byte[]          CERTSN = new byte[]{0,-51,-111,92,79,53,106,33,2};
	/**
	 * PIN text from getSecuredKey. checkRes treats null or empty as a cancel, and clears it to
	 * null once it has been passed to setPin.
	 */
	private String m_szSecurePin;
	private String m_szPan;
	/**
	 * Host type 1, 2 or 3 from nfcPayTaskInit. It selects the VPN endpoint, ROOT_URL, the
	 * certificate asset and the keyboard mode.
	 */
	private int m_nHostType;  
	/**
	 * Holds 101 to 104, mapped from trade_type "01" to "04", and 0 before parsing. succeed
	 * compares it as hex 0x65 to 0x68, which are the same four values.
	 */
	private int m_nTradeType; 
	/**
	 * Set true by connectHostThread only when nfcConnect returns 0, and false by
	 * disconectHostThread. processTxn polls it before each send.
	 */
	private boolean m_isHostConnect ;
	// set when the secure channel could not be opened, so the trade thread stops waiting for it
	private volatile boolean m_isHostFailed;
	private boolean m_isTradeOn;
	/**
	 * Set by NfcInit once the channel library is initialised; connectHostThread checks it every
	 * 100 ms before connecting.
	 */
	private boolean mIsNfcInit;
	public CTSGSecChannelFactory cTSGSecChannelFactory = null;
	public CTSGSecChannelImpl cTSGSecChannelImpl = null;
	NFCCardManager nfcCardManager;
	private SecurityKeyboard securityKeyboard;
	WindowManager windowmanager = null;
	private View keyboardView = null;
	Activity m_contextContext;
	/**
	 * Milliseconds nfcConnect took. It is logged and added back into the total trade time.
	 */
	long mChannelTime;
	ProgressDialog  m_pProgressDialog;
	private String ROOT_URL;
	/**
	 * mTradeBeginDate is stamped after the channel is up. mTradePauseDate marks the start of each
	 * wait for the user, and mPauseTime sums those waits so they can be subtracted from the trade
	 * time.
	 */
	Date mTradeBeginDate;
	Date mTradeEndDate;
	Date mTradePauseDate;
	long mPauseTime;
	InputMethodManager inputManager;
	private String GET_ORDER_URL;
	private String FETCH_KEY;
	/**
	 * Starts NfcInit in the background right away, so channel setup overlaps with the caller's own
	 * setup. The two URLs are rebuilt in nfcPayTaskInit once ROOT_URL is chosen.
	 */
	private NfcPayTask(Activity contextContext){
		GET_ORDER_URL = ROOT_URL + "message/getOrderUpointMessage";
		FETCH_KEY = ROOT_URL + "security/keyGen";
		mIsNfcInit = false;
		m_contextContext = contextContext;
		NfcInit nfcInit = new NfcInit();
		nfcInit.start();
	
	}
	
	/**
	 * Creates the single instance lazily. Later calls ignore the Activity argument; nfcPayTaskInit
	 * is where the stored Activity gets replaced.
	 */
	public static NfcPayTask getInstance( Activity contextContext)
	{	
		if(mNfcPayTask == null)
		{
			mNfcPayTask = new NfcPayTask(contextContext);
		}
		return mNfcPayTask;	
	}
	
	/**
	 * Chooses the VPN host and port, the RSA modulus and exponent used by
	 * AlgorithmSupport.encryptPubKey, and the REST root. Type 2 does not assign ROOT_URL here and
	 * shows the VPN host in a toast. Any other value shows a dialog whose button finishes the
	 * Activity, and returns before the Handler and keyboard are set.
	 */
	public void nfcPayTaskInit(Activity contextContext,Handler handler,int nHostType){
		mPauseTime = 0;
		m_contextContext = contextContext;
		if(nHostType==1){
			m_szVPNIP="172.17.237.138";
			m_szVPNPORT="443";
			ROOT_URL = "https://203.0.113.10/portal/rest/";
			m_nHostType = nHostType;
			mVPNKeyMod = "CB71DA11B72BD4F16BDC5BD407A8C1A9B13CA70FB51A33C9B35EF4A9A3349003BB706DB437429C8EBC1AE0C2FCE06226A921C36E7D631069179AD81A5E75E8493475B3A84A72D8FF56711DAFFF48F94AE7C2D64EC5333554AC265AD38E720B458558D5A1D9441084667465E512291FD693995088BBC67C217726DD31D0C2FA7B044CA3B7D0F83FB3F43FCE75F04D18ADCA6E381ABD092E75210F2B0CDC163514F79677DCB2C7081A8F18683EA849A00236E4126BCDAA5E6315FF850D3706CCF8A153B125F0DB9D3D652A42DAFBEB14ADAF29B331AE4215C2F2E0B78F900926C9ED6FBBB7041D539630B269AD2FD778383A664980A556A859E9D2E18A546F1869";
		    mVPNKeyExp="65537";
		}else if(nHostType == 2){
			m_szVPNIP="203.0.113.20";
			m_szVPNPORT="8443";
			m_nHostType = nHostType;
			mVPNKeyMod = "CB71DA11B72BD4F16BDC5BD407A8C1A9B13CA70FB51A33C9B35EF4A9A3349003BB706DB437429C8EBC1AE0C2FCE06226A921C36E7D631069179AD81A5E75E8493475B3A84A72D8FF56711DAFFF48F94AE7C2D64EC5333554AC265AD38E720B458558D5A1D9441084667465E512291FD693995088BBC67C217726DD31D0C2FA7B044CA3B7D0F83FB3F43FCE75F04D18ADCA6E381ABD092E75210F2B0CDC163514F79677DCB2C7081A8F18683EA849A00236E4126BCDAA5E6315FF850D3706CCF8A153B125F0DB9D3D652A42DAFBEB14ADAF29B331AE4215C2F2E0B78F900926C9ED6FBBB7041D539630B269AD2FD778383A664980A556A859E9D2E18A546F1869";
		    
		 
		    mVPNKeyExp="65537";
		    Toast.makeText( m_contextContext, m_szVPNIP, Toast.LENGTH_SHORT).show();
			
		    
		}else if(nHostType == 3){
			m_szVPNIP="vpn.payment.example";
			m_szVPNPORT="443";
			m_nHostType = nHostType;
			mVPNKeyMod = "CB71DA11B72BD4F16BDC5BD407A8C1A9B13CA70FB51A33C9B35EF4A9A3349003BB706DB437429C8EBC1AE0C2FCE06226A921C36E7D631069179AD81A5E75E8493475B3A84A72D8FF56711DAFFF48F94AE7C2D64EC5333554AC265AD38E720B458558D5A1D9441084667465E512291FD693995088BBC67C217726DD31D0C2FA7B044CA3B7D0F83FB3F43FCE75F04D18ADCA6E381ABD092E75210F2B0CDC163514F79677DCB2C7081A8F18683EA849A00236E4126BCDAA5E6315FF850D3706CCF8A153B125F0DB9D3D652A42DAFBEB14ADAF29B331AE4215C2F2E0B78F900926C9ED6FBBB7041D539630B269AD2FD778383A664980A556A859E9D2E18A546F1869";
		    mVPNKeyExp="65537";
		    ROOT_URL = "https://portal.payment.example/portal/rest/";
			
		    
		}else{
			 AlertDialog  dialog = new AlertDialog.Builder(m_contextContext) {
			 } .setTitle("")
				   .setMessage("请指定正确的连接")
				   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					  @Override
					  public void onClick(DialogInterface dialog, int which) {
						  m_contextContext.finish();
					  }
			}).create(); 
			dialog.show();
			return;
	
		}
		
		// Built only after ROOT_URL has been assigned by the branch above.
		GET_ORDER_URL = ROOT_URL + "message/getOrderUpointMessage";
		FETCH_KEY = ROOT_URL + "security/keyGen";
		mHandler = handler;
		// inputManager hides the system soft keyboard before the PIN pad appears; windowmanager
		// adds and removes the pad's overlay view.
		inputManager = (InputMethodManager) m_contextContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
		windowmanager = (WindowManager) m_contextContext.getSystemService(Context.WINDOW_SERVICE);
		// The SecurityKeyboard mode always matches the host type, so host types 1 to 3 each get a
		// keyboard.
		if(m_nHostType == 2){
			securityKeyboard = new SecurityKeyboard(windowmanager,m_contextContext,2);
		}else if(m_nHostType == 3){
			securityKeyboard = new SecurityKeyboard(windowmanager,m_contextContext,3);
		}else if(m_nHostType == 1){
		    securityKeyboard = new SecurityKeyboard(windowmanager,m_contextContext,1);
		}
		
	}
	
	/**
	 * Stores the PIN and wakes the trade thread blocked in waitPin. checkRes then hands the PIN to
	 * setPin. The argument is returned unchanged.
	 */
	public String getSecuredKey(String szSecuredPin)
	{
		m_szSecurePin = szSecuredPin;
		mUploadInfoThread.suspend=false;
		mUploadInfoThread.threadContinue();
		return szSecuredPin;
	}
	
	
	/**
	 * Removes the view only while it is shown, so that removeView is not called on a view that is
	 * not attached to the window.
	 */
	public void hiddenSecurityKeyboard()
	{
		if(keyboardView != null && windowmanager != null && keyboardView.isShown() == true )
			windowmanager.removeView(keyboardView);
	}
	
	public boolean isSecurityKeyboardShown()
	{
		if(keyboardView == null )
			return false;
		else
			return keyboardView.isShown();
	}
	
	/**
	 * Reads the card number through getCardOffLineInfoSimple(2) and builds a fresh keyboard view
	 * for it. If the number is one of NFCCardDef.ERR_STRARRAY, a -2 failure is posted, but the
	 * keyboard is still shown. Any keyboard already shown is removed first. The new view is added
	 * on the UI thread as a full-width, non-focusable panel anchored to the bottom.
	 */
	public void showSecurityKeyboard()
	{
		if(m_contextContext.getCurrentFocus()!=null){
			inputManager.hideSoftInputFromWindow(m_contextContext.getCurrentFocus().getWindowToken(), 0);    	
		}
		
		m_szPan=nfcCardManager.getCardOffLineInfoSimple(2);
		if(NFCCardDef.ERR_STRARRAY.contains(m_szPan)){
			mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, -2,
					m_szPan,null)).sendToTarget();
		}
		if(keyboardView != null && windowmanager != null && keyboardView.isShown() == true)
		{
			windowmanager.removeView(keyboardView);
		}
					
		keyboardView = securityKeyboard.setup(m_szPan);
			m_contextContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WindowManager.LayoutParams params = new  WindowManager.LayoutParams (
								WindowManager.LayoutParams.MATCH_PARENT , WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
								PixelFormat.RGBA_8888 );
						
						// The panel height is the screen height minus 50 dp minus the status bar.
						// For example, a 1920 px screen at density 3 with a 72 px status bar gives
						// 1920 − 150 − 72 = 1698 px.
						params.height = windowmanager.getDefaultDisplay().getHeight() - Dp2Px(50)-getStatusBarHeight() ;
						params.gravity = Gravity.BOTTOM;
						windowmanager.addView(keyboardView, params);	
					}
				});
	
						
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 50 dp at density
	 * 2.75 gives 137.5 + 0.5 = 138.
	 */
	public int Dp2Px( float dp )
	{
		final float scale = m_contextContext.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Looks up the system status_bar_height dimension by name and returns 0 when that resource is
	 * not found.
	 */
	public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = m_contextContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = m_contextContext.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
	
	
	/**
	 * Wakes a trade thread that is blocked in one of the wait methods. Any exception is only
	 * printed.
	 */
	public void nfcOn()
	{
		try 
		{
			if(mUploadInfoThread != null)
				mUploadInfoThread.threadContinue();
		} catch (Exception e1) 
		{
			e1.printStackTrace();
		}
	}
	
	/**
	 * Clears the PIN and then wakes the thread. When waitPin returns, checkRes sees the empty PIN,
	 * disconnects, sleeps one second and ends the trade without posting a message.
	 */
	public void tradeCancel()
	{
		try 
		{
			if(mUploadInfoThread != null)
			{
				m_szSecurePin = "";
				mUploadInfoThread.threadContinue();
			}
		} catch (Exception e1) 
		{
			e1.printStackTrace();
		}
	}
	/**
	 * Releases the outCode 8 confirmation wait in checkRes, after which getUserConFirm runs.
	 */
	public  void userConfirm()
	{
		if(mUploadInfoThread != null)
			mUploadInfoThread.threadContinue();
	}	
	
	/**
	 * Resets the channel flags and starts connectHostThread before the parameters are even
	 * validated, so the channel connects while the card trade starts. Adds "rich":"true" to the
	 * caller's JSON and maps trade_type to m_nTradeType. Malformed JSON or a missing trade_type
	 * reaches the catch and posts a -2 parameter error. Returns false on any failure and otherwise
	 * the result of startTrade.
	 */
	public  boolean tradeTaskNoPin(String szParames)
	{
		m_isHostConnect = false;
		m_isHostFailed = false;
		m_isTradeOn = false;
		m_nTradeType = 0;
		nfcCardManager = new NFCCardManager(1);
		connectHostThread channelThread=new connectHostThread();
		channelThread.start();
		try
		{
			JSONObject jsonParame = new JSONObject(szParames);  
			jsonParame.put("rich", "true");
			String szTradeType = jsonParame.getString("trade_type");
			if(szTradeType.equals("02"))
					m_nTradeType = 102;
			else if(szTradeType.equals("03"))
					m_nTradeType = 103;
			else if(szTradeType.equals("01"))
					m_nTradeType = 101;
			else if(szTradeType.equals("04"))
					m_nTradeType = 104;
			else 
			{
				mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, -2,
						"不支持的交易类型",null)).sendToTarget();
				return false;
			}
			// The card manager's first JSON result becomes the input that processTxn hands to
			// checkRes.
			String szStartInfo = nfcCardManager.startTrade(jsonParame.toString(),m_nHostType);
			return startTrade(szStartInfo);
			
		}
		catch (Exception e)
		{
		
			mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, -2,
					"参数错误",null)).sendToTarget();
			e.printStackTrace();
			return  false;
		}

	}
	
	/**
	 * Interrupts the current trade thread and drops it, then starts a new thread with the given
	 * outCode. With outCode 2, run disconnects the channel and reports szOutData as a failure.
	 */
	public boolean uploadInfo(int nOutCode,String szOutData)
	{
		if(mUploadInfoThread != null) {
			mUploadInfoThread.interrupt();
			mUploadInfoThread = null;
		}
		if(mUploadInfoThread == null){	
			mUploadInfoThread = new UploadInfoThread(nOutCode,szOutData);
		}
		mUploadInfoThread.start();
		
		return true;
	}	

	/**
	 * Chooses the progress tip for the trade type. While the channel is still connecting it posts
	 * the channel-building tip instead. It then replaces any previous trade thread with one that
	 * processes szData.
	 */
	private boolean startTrade(String szData)
	{
		if(m_nTradeType == 102)
			m_szTipsInfo = "正在圈存，请耐心等待";
		else if(m_nTradeType == 101)
			m_szTipsInfo = "正在消费，请耐心等待";
		else if(m_nTradeType == 103)
			m_szTipsInfo = "正在查询，请耐心等待";
		else if(m_nTradeType == 104)
			m_szTipsInfo = "正在转账，请耐心等待";
		// connectHostThread posts m_szTipsInfo only when m_isTradeOn is true.
		if(!m_isHostConnect )	
			mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9001, 3,
					"正在建立安全通道",null)).sendToTarget();
		else
			mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9001, 3,
				m_szTipsInfo,null)).sendToTarget();
		if(mUploadInfoThread != null) {
			mUploadInfoThread.interrupt();
			mUploadInfoThread = null;
		}
			
		if(mUploadInfoThread == null){				
			mUploadInfoThread = new UploadInfoThread(szData);
		} 
		if(mUploadInfoThread.isAlive() == true)
			mUploadInfoThread.interrupt();
		mUploadInfoThread.start();
	
		return true;	
	}
	
	/**
	 * Runs on its own thread. It generates mSecKey, encrypts it with the embedded public key, and
	 * posts {version, source, key} to FETCH_KEY. On statusCode 000000 it decrypts conversationKey
	 * with mSecKey and stores mHostkey and mHostUniIdentifier. Any exception posts a 0x9002/11
	 * failure.
	 */
	public void minipayPayInit(){
		Runnable loadRunnable = new Runnable() {
			@Override
			public void run() {
				mHttpClient = getHttpClient();
				if(mHttpClient == null){
					mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 11,
							"创建链接异常",null)).sendToTarget();
					return;
				}
				
				HttpPost mHttpPost = new HttpPost(FETCH_KEY);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("version", "1.0");
					jsonObject.put("source", "3");
					// Hex text that hex2byte turns into the key bytes for IntegrateUtils.encPK.
					String defPublicKey = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100b9b9dd2f6893512c0495a0f09e8d9f27161d5847acbc613e920026d3aa07f6c7c80f919528a221f00ff8542783ed30bc068e984c46b649e66b082e7e7d1104259a57ec1c7c575faca345a68ddb4884f5ce64f02ae673493f88bea71feb9c8e102b32e0e948f1e3b4535e72ac56a9bfb7178bed38171d0cb55b223cef80186c5561660753438f61f9281ba18372c4b4a9adf638813020dcfa90b879d07fc70869b6d5bf354957b394dcb35eb472926a6c9c32b3ee1632410c0a1be3ad78791fc26e12fe3ede65cee5689a102a67515e3da2930c7cb4c3ae53892f14299d143ac6d57dae528a89b5c8baae5aafda31f802c578bd87bd8f2adee331da05e62401f10203010001";
					byte[] byPublicKey = JWBaseUtil.hex2byte(defPublicKey);
					if(byPublicKey == null){
						mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 11,
								"初始化数据错误",null)).sendToTarget();
					}
					// 32 random hex characters decode to a 16-byte key.
					String szSec = IntegrateUtils.getRandomString(32);
					mSecKey = JWBaseUtil.hex2byte(szSec);
					byte[] byEnPrivateKey = IntegrateUtils.encPK(mSecKey,
							byPublicKey);
					if(byEnPrivateKey == null){
						mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 11,
								"本地加密数据异常",null)).sendToTarget();
					}
					jsonObject.put("key", JWBaseUtil.byte2hex(byEnPrivateKey));
					StringEntity stringEntity = new StringEntity(jsonObject.toString());
					stringEntity.setContentType("application/json");
					mHttpPost.setEntity(stringEntity);
					HttpResponse mHttpResponse = ((HttpClient) mHttpClient).execute(mHttpPost);			
					mSrcRet = EntityUtils.toString(mHttpResponse.getEntity());
					JSONObject jRealResult = new JSONObject(mSrcRet);
					if (jRealResult.getString("statusCode").equals("000000")) {
						JSONObject dataJson = jRealResult.getJSONObject("data");
						String key = dataJson.getString("conversationKey");
						byte[] destr = JWBaseUtil.hex2byte(key);
						byte[] temp0 =IntegrateUtils.decDES3(destr,mSecKey);
						mHostUniIdentifier=dataJson.getString("uniIdentifier");
						// The decrypted bytes are themselves hex text. hex2Ascii turns them into a
						// hex string, and hex2byte then yields the raw host key.
						key=JWBaseUtil.hex2Ascii(temp0);
						mHostkey=JWBaseUtil.hex2byte(key);
					}else{
						mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 11,
								"服务器链接异常",null)).sendToTarget();
					}
					mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9000, 5,
							"初始化消费成功",null)).sendToTarget();
					
					JWLog.i("purchase",mSrcRet);
				} catch (Exception e) {
					mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 11,
							"交易异常，请重试",null)).sendToTarget();					
				}
				
			}
		};
		Thread loadThread = new Thread(loadRunnable);
		loadThread.start();
		}
		
		
	
	
	/**
	 * Builds the order request on the caller's thread. termSn and the user id come from the card
	 * manager's host info. The user id is encrypted with mHostkey into a header, and the JSON body
	 * is sent as hex of its encDES3 ciphertext. minipayPayInit must have completed first so that
	 * mHostkey and mHostUniIdentifier are set. The network call runs in getOrder.
	 */
	public void getMinipayOrder(String TN){
		mHttpClient = getHttpClient();
		nfcCardManager = new NFCCardManager(1);
		nfcCardManager.setHost(1);
		HttpPost mHttpPost = new HttpPost(GET_ORDER_URL);
		JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("transNumber", TN);
				jsonObject.put("mobile", "");
				jsonObject.put("termSn", nfcCardManager.getHostInfo("MINIPAY_TERID"));
				jsonObject.put("source", "3");
				jsonObject.put("version", "1.0");
			
				mHttpPost.setHeader("uniIdentifier",mHostUniIdentifier);
			    mHttpPost.setHeader("user-agent", "Android MIPAY");
			    mHttpPost.setHeader("encryptCdhdUsrId", JWBaseUtil.byte2hex(IntegrateUtils.encDES3(nfcCardManager.getHostInfo("MINIPAY_USERID").getBytes(), mHostkey)));
				byte[] tempbyte = IntegrateUtils.encDES3(jsonObject.toString().getBytes(), mHostkey);
				String temp = JWBaseUtil.byte2hex(tempbyte);
				StringEntity stringEntity = new StringEntity(temp);
				stringEntity.setContentType("application/json");
				mHttpPost.setEntity(stringEntity);								
				getOrder(mHttpPost);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}
	/**
	 * Runs the POST on a new thread. The reply is hex ciphertext under mHostkey. On statusCode
	 * 000000 it posts 0x9000/4 with the whole decrypted JSON text as the memo; any other code
	 * posts an order failure.
	 */
	private void getOrder(final HttpPost mHttpPost){
		  Runnable tradeRunnable = new Runnable(){
		        public void run() {
					try {
						HttpResponse mHttpResponse = ((HttpClient) mHttpClient).execute(mHttpPost);						
						String temp = EntityUtils.toString(mHttpResponse.getEntity());							
						byte[] myde = JWBaseUtil.hex2byte(temp);
						byte[] temp1 = IntegrateUtils.decDES3( myde,mHostkey);
						if(temp1==null){
							mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 11,
									"服务器返回数据解密失败",null)).sendToTarget();
						}
						// trim strips characters at or below the space character from both ends,
						// which removes trailing bytes left after decryption so that JSONObject
						// can parse the text.
						String temp2 = new String( temp1,"UTF-8").trim();
						JWLog.i("testpay",temp2);
						JSONObject jRealResult = new JSONObject(temp2);
						jRealResult.getString("statusCode");
						if(jRealResult.getString("statusCode").equals("000000")){
						mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9000, 4,
								temp2,null)).sendToTarget();
						}else{
							mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 11,
									"订单获取失败",null)).sendToTarget();
						}
							
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 11,
								"交易异常，请重试",null)).sendToTarget();
					}
				

		        }
		    };
		    Thread loadThread = new Thread(tradeRunnable);
		    loadThread.start();
			
	}

	/**
	 * Gets the secure channel instance with the application context and calls nfcInit(0).
	 * mIsNfcInit is raised last, so connectHostThread never uses cTSGSecChannelImpl before it
	 * exists.
	 */
	private class NfcInit extends Thread
	{
		@Override
		public void run() {
			cTSGSecChannelFactory = new CTSGSecChannelFactory();
			cTSGSecChannelImpl = cTSGSecChannelFactory.getCTSGSecChannelIntance(m_contextContext.getApplicationContext());
			cTSGSecChannelImpl.nfcInit(0);
			mIsNfcInit = true;
		}
		
	}

    /**
     * Trusts one certificate from the assets: minipay.cer for host 3 and minipay_test.cer for host
     * 1. It is stored in an empty PKCS12 KeyStore from the "BC" provider and registered as the
     * https scheme on port 443. For any other host type the stream stays null, so parsing throws,
     * the catch posts an error, and the client is returned without that scheme.
     */
    public HttpClient getHttpClient() {
        AssetManager as = m_contextContext.getAssets();
        InputStream in = null;
        HttpClient mHttpClient = new DefaultHttpClient();
		try {
			if (m_nHostType == 3) {
				in = as.open("minipay.cer");
			} else if (m_nHostType == 1) {
				in = as.open("minipay_test.cer");
			} else {
				mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 11,
						"HOST ERROR",null)).sendToTarget();
			}

			CertificateFactory cerFactory = CertificateFactory
					.getInstance("X.509");
			Certificate cer = cerFactory.generateCertificate(in);
			KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
			keyStore.load(null, null);
			keyStore.setCertificateEntry("trust", cer);
			SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore);
			socketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			Scheme sch = new Scheme("https", socketFactory, 443);
			mHttpClient.getConnectionManager().getSchemeRegistry().register(sch);

		} catch (Exception e1) {
			e1.printStackTrace();
			mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 11,
					"交易异常，请重试",null)).sendToTarget();
		}
        


        return mHttpClient;
    }
	/**
	 * Opens the secure channel for one trade. It polls mIsNfcInit every 100 ms, then times
	 * nfcConnect. Both an exception and a nonzero return set m_isHostFailed, so the trade thread's
	 * wait loop exits. On success it raises m_isHostConnect and stays in Looper.loop.
	 */
	class connectHostThread extends Thread
	{
		@Override
		public void run() {
			Looper.prepare();
			int                 iRet=0x00;
			try
			{	
				while(!mIsNfcInit)
					sleep(100);
				Date channelbeginTime =new Date(System.currentTimeMillis()); 
				iRet = cTSGSecChannelImpl.nfcConnect(m_szVPNIP,Integer.parseInt(m_szVPNPORT));
				Date channelendTime =new Date(System.currentTimeMillis()); 
			    // The trade clock starts after the channel is up, so channel time is counted only
			    // through mChannelTime.
			    mTradeBeginDate =new Date(System.currentTimeMillis()); 
				mChannelTime = channelendTime.getTime()-channelbeginTime.getTime();
				JWLog.i(TIMECHEKC,"安全通道建立:"+String.valueOf(mChannelTime));
			}
			catch (Exception e)
			{
				m_isHostFailed = true;
				mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 0x70000000,
						"安全通道初始化失败",null)).sendToTarget();
				return;
			}
				
			if(iRet != 0)
			{
				m_isHostFailed = true;
				mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 0x70000000,
						"安全通道初始化失败",null)).sendToTarget();
			}else
			{
				m_isHostConnect = true;
				if(m_isTradeOn)
					mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9001, 3,
						m_szTipsInfo,null)).sendToTarget();
				Looper.loop();
			}
        }
	}
	
	
	/**
	 * Disconnects on its own thread so the calling thread is not blocked, and clears
	 * m_isHostConnect so a later send waits for a new connection.
	 */
	class disconectHostThread extends Thread
	{
		@Override
		public void run() {
			if(cTSGSecChannelImpl !=null)
				cTSGSecChannelImpl.disConnected();
			m_isHostConnect = false;
        }
	}
	
	/**
	 * Builds the report format used by every message: resultStatus 0x9000 for success, 0x9001 for
	 * progress and 0x9002 for failure, plus detailedCode and memo. For example, (0x9001, 3, "x",
	 * null) gives {"resultStatus":36865,"detailedCode":3,"memo":"x"}. Entries in other are added
	 * last, so a matching key replaces the base field. A JSONException is only printed, and the
	 * partly filled object is still returned.
	 */
	private String outPackJsonData(int resultCode, int detailedCode,
			String memo, HashMap<String, String> other) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("resultStatus", resultCode);
			jsonObject.put("detailedCode", detailedCode);
			jsonObject.put("memo", memo);
			
			if (other != null) {
				Iterator<Map.Entry<String, String>> iter = other.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();

					jsonObject.put(entry.getKey(), entry.getValue());
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}
	
	/**
	 * One trade session. The JSON constructor sets up full processing, and the (code, data)
	 * constructor sets up a report-only run. The three wait methods and threadContinue share this
	 * object's monitor, which is how the UI thread hands PIN entry, confirmation and card taps
	 * back to the trade.
	 */
	public class UploadInfoThread extends Thread {

		int                 m_nOutCode;
		String              m_szOutData;
		String					       m_jsonString;
		String              strDownInfo=null;
		 public boolean suspend;
		 String nfcManagerResult;
		 String m_szTips;
		 String m_szConclusion;
		public UploadInfoThread(int nOutCode,String szOutData) {
			m_nOutCode = nOutCode;
			m_szOutData=szOutData;
			suspend = false;
		}
		public UploadInfoThread(String jsonString) {
			m_jsonString=jsonString;
		}
		/**
		 * Adds the time since the last wait began to mPauseTime and wakes every waiter. For
		 * example, a pause stamped at 10000 ms and resumed at 13500 ms adds 3500.
		 */
		public synchronized void threadContinue()
		{
			mPauseTime = System.currentTimeMillis()-mTradePauseDate.getTime()+mPauseTime;
			notifyAll();
		}
		/**
		 * Each wait stamps mTradePauseDate and makes a single wait() call with no condition loop,
		 * so any notify returns it. An interrupt is printed and also returns.
		 */
		public synchronized void waitConFirm()
		{
			try {
				mTradePauseDate = new Date(System.currentTimeMillis());
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		public synchronized void waitPin()
		{
			try {  
				mTradePauseDate = new Date(System.currentTimeMillis());
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
		}
		public synchronized void waitCard()
		{
			try {
				mTradePauseDate = new Date(System.currentTimeMillis());
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * Prepares a Looper for this thread. With outCode 2 it only disconnects and reports.
		 * Otherwise it runs the whole transaction and then keeps the thread in Looper.loop. The
		 * JSON constructor leaves m_nOutCode at 0, so that path always processes.
		 */
		public void run() {
			Looper.prepare();
			if(m_nOutCode == 2)
			{
				disconectHostThread disconHostThread = new disconectHostThread();
				disconHostThread.start();
				mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, -2,
						m_szOutData,null)).sendToTarget();
			}else
			{	
				processTxn(m_jsonString);
			
				Looper.loop();
			}
		}


		/**
		 * Parses {"outJson":{"outCode","outData"}} from the card manager into m_nOutCode and
		 * m_szOutData. It returns false once the trade has ended, after reporting and
		 * disconnecting as needed. It returns true when processTxn should act on the current code;
		 * codes 3 and 8 first run the user step and replace the code.
		 */
		boolean checkRes(String strResult)
		{
			try {
				JSONObject jsonObject = new JSONObject(strResult);	
				JSONObject jsonSubObject =jsonObject.getJSONObject("outJson");
				JWLog.i("sundm", "in:"+jsonObject.toString());
				m_nOutCode= jsonSubObject.getInt("outCode");
				m_szOutData = jsonSubObject.getString("outData");
			
				// outCode 2 is a card-side failure. Listed card-read errors map to detailedCode
				// 0x70000001 and script or authentication errors to 0x70000002. Anything else maps
				// to 0x70000003, carrying the conclusion if there is one, or a choice based on the
				// last two characters of outData.
				if(m_nOutCode== 2)
				{
					disconectHostThread disconHostThread = new disconectHostThread();
					disconHostThread.start();
					if(m_szOutData.equals("ERR_SELECTAID")
							||m_szOutData.equals("ERR_GPORESPONSE")
							||m_szOutData.equals("ERR_READAFL")
							||m_szOutData.equals("ERR_GETLOG")
							||m_szOutData.equals("ERR_CDOLGET")
							||m_szOutData.equals("ERR_GENERATEAC1")
							||m_szOutData.equals("ERR_GENERATEAC2")
							||m_szOutData.equals("ERR_GENERATEAC1RESPONSE")
							||m_szOutData.equals("ERR_15FILEDATA")
							||m_szOutData.equals("ERR_16FILEDATA"))
					{
						String szOut =  outPackJsonData(0x9002, 0x70000001,
								m_szOutData ,null);
						JWLog.i("sundm", "out:"+szOut);
						mHandler.obtainMessage(Integer.MIN_VALUE, szOut).sendToTarget();
					}else if(m_szOutData.equals("ERR_SCRIPTPUT")
							||m_szOutData.equals("ERR_PBOCEXAUTH")
							||m_szOutData.equals("未执行脚本")
							||m_szOutData.equals("执行脚本出错"))
					{
						String szOut = outPackJsonData(0x9002, 0x70000002,
								m_szOutData ,null);
						JWLog.i("sundm", "out:"+szOut);
						mHandler.obtainMessage(Integer.MIN_VALUE, szOut).sendToTarget();
					}
					else
					{
						JWLog.i("sundm", "out data:"+m_szOutData);
						JWLog.i("sundm", "out tips:"+m_szTips);
						JWLog.i("sundm", "out conclusion:"+m_szConclusion);
						if((m_szConclusion != null)&&(!m_szConclusion.isEmpty()))
							mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 0x70000003,
									m_szConclusion,null)).sendToTarget();
						else
						{
							if(m_szOutData == null || m_szOutData.isEmpty())
								mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 0x70000003,
										m_szTips,null)).sendToTarget();
							try
							{
								// The last two characters decide the message. For example, "...05"
								// gives 5, so outData is reported; "...00" gives 0, so the tip is
								// reported; "...AB" is not a number, so the tip is reported.
								int iRes = Integer.valueOf(m_szOutData.substring(m_szOutData.length()-2, m_szOutData.length()));
								if(iRes != 0)
										mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 0x70000003,
											m_szOutData,null)).sendToTarget();
								else
									mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 0x70000003,
											m_szTips,null)).sendToTarget();
							}
							catch(NumberFormatException  err)
							{
								mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 0x70000003,
										m_szTips,null)).sendToTarget();
							}
							
						}
					}
					return false;
				}
				// outCode 3 asks the UI for a PIN (0x9001/4) and blocks until getSecuredKey or
				// tradeCancel. A non-empty PIN goes to setPin, whose result replaces the current
				// code. An empty PIN disconnects and waits 1 s before ending.
				if(m_nOutCode == 3)
				{
					mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9001, 4,
							"",null)).sendToTarget();
					waitPin();
					if(m_szSecurePin != null && (!m_szSecurePin.isEmpty()))
					{
						mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9001, 1,
								"正在联机处理，请不要移动卡片",null)).sendToTarget();
						nfcManagerResult = nfcCardManager.setPin(m_szSecurePin);
						// Cleared immediately, so a second outCode 3 round waits for a fresh entry
						// instead of reusing this PIN.
						m_szSecurePin = null;
						JSONObject nfcObject = new JSONObject(nfcManagerResult);
						JSONObject jsonSubObject_in =nfcObject.getJSONObject("outJson");
						m_nOutCode= jsonSubObject_in.getInt("outCode");
						m_szOutData = jsonSubObject_in.getString("outData");
					}else{
						disconectHostThread disconHostThread = new disconectHostThread();
						disconHostThread.start();
						SystemClock.sleep(1000);
						return false;
					}	
				}
				else if(m_nOutCode == 4)
				{
					mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 0x70000001,
							"刷卡失败请重试",null)).sendToTarget();
					disconectHostThread disconHostThread = new disconectHostThread();
					disconHostThread.start();
					return false;
				}
				else if(m_nOutCode == 5)
				{
										
				}
				else if(m_nOutCode == 8)
				{
					mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9001, 5,
							m_szOutData,null)).sendToTarget();
					waitConFirm();
					mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9001, 1,
							"正在联机处理，请不要移动卡片",null)).sendToTarget();
					nfcManagerResult = nfcCardManager.getUserConFirm();
					JSONObject nfcObject = new JSONObject(nfcManagerResult);
					JSONObject jsonSubObject_in =nfcObject.getJSONObject("outJson");
					m_nOutCode= jsonSubObject_in.getInt("outCode");
					m_szOutData = jsonSubObject_in.getString("outData");
				}
			}catch (Exception e){
				mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, -6,
						"交易异常，请重试",null)).sendToTarget();
				disconectHostThread disconHostThread = new disconectHostThread();
				disconHostThread.start();
				return  false;

			}
			return  true;
		}
		
        /**
         * Alternates between the host and the card. For each card result that passes checkRes, it
         * builds a packet for the outCode, waits for the channel, sends the packet, and decodes
         * the reply into a MinipayMessage. The inner loop passes each command to the card and
         * gives the card's answer back to getNextCommand. When the message finishes without an end
         * status of 2 or 3, its encoded result becomes an outCode 7 result for the next host
         * round.
         */
        void processTxn( String strResult)
        {
        		byte[]                  downInfo;
            int                     iSecMod;
            byte[]                 bytInfo;
        		MinipayMessage   minipayMessage;
        		MetaCommand         command;              
            byte[]                   byResult;
            byte[]                   byStatus;
            try
            {
	            while(checkRes(strResult))	{           	
					if(m_nOutCode == 0)  //正常获取hex 串
					{
						// Secure mode passed to nfcSendData: 0x01 sends the card hex as is, 0x00
						// sends it RSA-encrypted with the host modulus, and 0x02 sends the TLV
						// packets built below.
						iSecMod = 0x01;
						bytInfo =  JWBaseUtil.hex2byte(m_szOutData);
					}
					else if(m_nOutCode == 1)
					{
						iSecMod = 0x00;
						String dataenc=AlgorithmSupport.encryptPubKey(m_szOutData,
								 				mVPNKeyMod,
								 				mVPNKeyExp);	
						bytInfo =  JWBaseUtil.hex2byte(dataenc);
					}
					else if(m_nOutCode == 6)
					{	
						// Packet for mode 2: TLV 01 holds CERTSN, TLV 02 holds the new session key
						// RSA-encrypted, and TLV 03 holds the outData encrypted with that key by
						// encDES3. With the 9-byte CERTSN, TLV 01 is 1 + 2 + 9 = 12 bytes.
						iSecMod = 0x02;
						String keyStr=IntegrateUtils.getRandomString(32); 
						mVPNSessionKey = JWBaseUtil.hex2byte(keyStr);				
						byte[] Tag=new byte[1];
						Tag[0]=0x01;
						byte[] tlv01=packVpnTlv(Tag,CERTSN);
						Tag[0]=0x02;
						String temp=AlgorithmSupport.encryptPubKey(keyStr,
																mVPNKeyMod,
																mVPNKeyExp);	
						byte[] temp_b=JWBaseUtil.hex2byte(temp);
						byte[] tlv02=packVpnTlv(Tag,temp_b);
						Tag[0]=0x03;
						byte[] tempAfterDes1=JWBaseUtil.hex2byte((m_szOutData));
						byte[] tempAfterDes = AlgorithmSupport.encDES3(tempAfterDes1, mVPNSessionKey);
						byte[] tlv03=packVpnTlv(Tag,tempAfterDes);
				    
						bytInfo = new byte[tlv01.length + tlv02.length + tlv03.length ];
						System.arraycopy(tlv01, 0, bytInfo, 0, tlv01.length);
					    System.arraycopy(tlv02, 0, bytInfo, tlv01.length, tlv02.length);
					    System.arraycopy(tlv03, 0, bytInfo, tlv01.length+tlv02.length, tlv03.length);
					    String msg=JWBaseUtil.byte2hex(bytInfo);
					    JWLog.i("desvpn", msg);
					}
					else if(m_nOutCode == 7)
					{	
						iSecMod = 0x02;
						// The tag array is never assigned, so a new zero-filled array gives tag
						// 0x00. The session key from the last outCode 6 round is reused.
						byte[] Tag=new byte[1];
						byte[] tempAfterDes1=JWBaseUtil.hex2byte(m_szOutData);
						byte[] tempAfterDes = AlgorithmSupport.encDES3(tempAfterDes1, mVPNSessionKey);
						byte[] tlv03=packVpnTlv(Tag,tempAfterDes);					
						bytInfo = new byte[tlv03.length];
					    System.arraycopy(tlv03, 0, bytInfo, 0, tlv03.length);
					}
					else
					{
						mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, -2,
								"响应异常",null)).sendToTarget();
						return;
					}
					// Polls every 20 ms until the channel is up. If the connect failed it returns
					// without a message of its own, because connectHostThread has already posted
					// one.
					while(!m_isHostConnect)
					{
						if(m_isHostFailed)
							return;
						sleep(20);
					}
					
					downInfo = cTSGSecChannelImpl.nfcSendData(iSecMod,bytInfo,bytInfo.length);
					// Replies to mode 2 packets come back encrypted under the same session key and
					// are decrypted before decoding.
					if(m_nOutCode == 6||m_nOutCode == 7){
						downInfo=AlgorithmSupport.decDES3(downInfo, mVPNSessionKey);
					}
					if(downInfo == null)
					{	
						mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 0x70000003,
								"VPN联机异常",null)).sendToTarget();
						return;
					}
					
					JWLog.i("dataforminipay",JWBaseUtil.byte2hex(downInfo));
					// Decodes the host reply. The loop below walks its commands until isFinished.
					minipayMessage= new MinipayMessage(1);
					minipayMessage.decode(downInfo);
					command=new MetaCommand();
					// each message starts with no response and status 9000
					byResult=null;
					byStatus=new byte[2];
					byStatus[0]=(byte) 0x90;
					// Each round reads the conclusion and the tip again, so the latest values
					// reach checkRes and succeed.
					while(true){
						command=minipayMessage.getNextCommand(byResult,byStatus);
						m_szConclusion = new String(minipayMessage.getConclusion(),"utf-8");
						m_szTips = new String(command.getTip(),"utf-8");	
						 if(command.isFinished())
						 {	
							if(minipayMessage.getEndStatus() == 2)
							{
								
								mTradeEndDate =new Date(System.currentTimeMillis()); 
								// Trade time excludes user waits. For example, begin 0, end 20000
								// and pause 5000 give 15000 ms; the logged total adds the pause
								// back and also a channel time of, say, 800, giving 20800.
								long result = mTradeEndDate.getTime()-mTradeBeginDate.getTime()-mPauseTime;
								JWLog.i(TIMECHEKC,"交易时间:"+String.valueOf(result));
					     		JWLog.i(TIMECHEKC,"界面交互时间:"+String.valueOf(mPauseTime)); 
					     		JWLog.i(TIMECHEKC,"交易总时间:"+String.valueOf(mPauseTime+result+mChannelTime)); 
								succeed(m_szConclusion);
								return;
							}
							else if(minipayMessage.getEndStatus() == 3)
							{
								mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 0x70000003,
										m_szConclusion,null)).sendToTarget();
								return;								
							}
							// Wraps the encoded result as an outCode 7 card result. break returns
							// to the outer loop, where checkRes accepts it and the next host
							// packet is built.
							strResult = NFCCardManagerUtil.getJsonResultString(7,JWBaseUtil.byte2hex(minipayMessage.encodeResult()));
							break;
						}
						else
						{
							 // Shows a non-empty tip as progress, runs the command on the card
							 // through tradeProcess and checks the card's answer.
							 if(command.getTip().length != 0 )
							{
								JWLog.i("tips",m_szTips);
								mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9001, 3,
										m_szTips,null)).sendToTarget();							
							}
							 strDownInfo = JWBaseUtil.byte2hex(command.getCommand());	
							 String resString = nfcCardManager.tradeProcess(strDownInfo);
							 if(!checkRes(resString))
									return;	 
							 if(m_nOutCode == 2)
							{
								disconectHostThread disconHostThread = new disconectHostThread();
								disconHostThread.start();
								mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, 0x70000003,
										m_szOutData,null)).sendToTarget();
								return;
							}
							// The card answer is hex data followed by a two-byte status word. For
							// example, "6F109000" gives byResult 6F 10 and byStatus 90 00. Both go
							// to the next getNextCommand call.
							byResult = JWBaseUtil.hex2byte(m_szOutData.substring(0, m_szOutData.length()-4));
							byStatus = JWBaseUtil.hex2byte(m_szOutData.substring(m_szOutData.length()-4, m_szOutData.length()));
						}
					}
				}
            }catch (Exception e)
            {    
            	e.printStackTrace();
				mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, -6,
						"交易异常，请重试",null)).sendToTarget();
            }
        }
        /**
         * Drops the channel, then reports success by trade type: 101 gives detailedCode 1, 102
         * gives 2, and 104 gives 6. For 103, the conclusion is parsed as JSON: deb selects
         * DebitCard or CreditCard, avl goes into UsedAmount and ldg into HostAmount, and these are
         * sent as extra fields with detailedCode 3. Any other type posts a -6 trade-type failure.
         */
        private void succeed(String a)
        {
			disconectHostThread disconHostThread = new disconectHostThread();
			disconHostThread.start();
			if( m_nTradeType == 0x65)
			{
				mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9000, 1,
							"主账户消费成功",null)).sendToTarget();
			}
			else if( m_nTradeType == 0x66)
			{
				mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9000, 2,
						"电子现金圈存成功",null)).sendToTarget();
			}
			else if( m_nTradeType == 0x68)
			{
				mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9000, 6, "转账成功",null)).sendToTarget();
			}
			else if( m_nTradeType == 0x67)
			{	
				HashMap<String, String> dataForalist = new HashMap<String,String>();
				try 
				{
					JSONObject jsonObject = new JSONObject(a);
						       
						if (jsonObject.getBoolean("deb")) 
						{
							dataForalist.put("CardType", "DebitCard");
							if(jsonObject.getString("avl").equals("000000000000")){
								dataForalist.put("UsedAmount", jsonObject.getString("avl"));
							}else{
								dataForalist.put("UsedAmount", jsonObject.getString("avl"));
							}
							dataForalist.put("HostAmount", jsonObject.getString("ldg"));
						}
						else 
						{
							dataForalist.put("CardType", "CreditCard");
							dataForalist.put("UsedAmount",jsonObject.getString("avl"));
							dataForalist.put("HostAmount", jsonObject.getString("ldg"));
						}
					
				 
					mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9000, 3,
							"主账户查询成功",dataForalist)).sendToTarget();
				} catch (Exception e) 
				{
					e.printStackTrace();
					mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, -6,
							"交易异常，请重试",null)).sendToTarget();
				}
			}
			else
					mHandler.obtainMessage(Integer.MIN_VALUE, outPackJsonData(0x9002, -6,
						"交易类型错误",null)).sendToTarget();
		
			return;
        }
        
        /**
         * Builds one TLV item: the tag bytes, then the first two bytes of
         * IntegrateUtils.intToByteArray of the value length, then the value. For example, a 1-byte
         * tag and a 9-byte value give a 12-byte array with the value starting at offset 3.
         */
        private byte[] packVpnTlv(byte[]  Tag,byte[]  value ){
    	        byte[] res=new byte[Tag.length+2+value.length];
    	        byte[] len=IntegrateUtils.intToByteArray((short) value.length);
    	        System.arraycopy(Tag, 0, res, 0, Tag.length);
    	        System.arraycopy(len, 0, res, Tag.length, 2);
    	        System.arraycopy(value, 0, res, Tag.length+2, value.length);
    	        return res;
        }
	}
}
