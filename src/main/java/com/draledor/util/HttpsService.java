/*
 * Posts a JSON string over HTTPS and returns the response body. Servers are checked against the
 * certificate in the app asset ssl.cer. Send loads that certificate into a keystore, wraps it in
 * an SSL socket factory for port 443, registers it on a new client, and posts with 30-second
 * timeouts. The two-argument overload uses the shared context from ContextUtil. A null response,
 * non-200 status, empty URL or any exception yields an empty string, never null, so callers test
 * for emptiness.
 */
package com.draledor.util;

import android.content.Context;
import android.util.Log;

import com.dalsanex.buscard.utlis.ContextUtil;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * HTTPS安全通信逻辑处理类
 */

public class HttpsService {

	/**
	 * HTTPS的Sent函数
	 * @param url
	 * @param sReq
	 * @return
	 */
	public static String Send(String url,String sReq){
		return Send(url,sReq, ContextUtil.getContextObject());
	}

	public  static String Send(String url,String sReq, Context context){

		//业务处理
		Log.i("url---",url);
		Log.i("sReq---",sReq);
		// Starts empty so every failure path, including the caught exceptions, returns an empty
		// string.
		String sRes  =  new  String();			    //返回值 

		try{  
			Log.i("HttpsService::Sent","Begin!");
			// 1、获取证书的scheme以及密钥信息，初始化证书访问方式
			InputStream ins = context.getAssets().open("ssl.cer");
			if(ins ==null ){
				Log.e("HttpsService::Sent","Cer is null!");
			}else{
				Log.i("HttpsService::Sent","Cer :" + ins.toString());
			}
			// 初始化密匙
			CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
			Certificate cer = cerFactory.generateCertificate(ins);
			// Creates an in-memory PKCS12 keystore from the BC provider, loads it with nulls so it
			// starts empty, and stores the one certificate as a trusted entry under alias "trust".
			KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
			keyStore.load(null, null);
			keyStore.setCertificateEntry("trust", cer);
			
			// 2、定义以ssl方式访问
			SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore);
			// Registering this scheme makes https connections on port 443 validate servers against
			// that keystore.
			Scheme sch = new Scheme("https", socketFactory, 443);
			// 3、构建httpClient通信方式
			HttpClient HttpClient1 = new DefaultHttpClient();
			HttpClient1.getConnectionManager().getSchemeRegistry().register(sch);
			// 4、判断地址是否为空
			if(TransUtil.IsEmpty(url)){
				Log.e("HttpsService::Sent","m_Url is null!");
				sRes = "";
			}else{
				// 5、传输消息
				HttpClient1.getConnectionManager().getSchemeRegistry().register(sch);
				// Both connect and read timeouts are 30000 ms, i.e. 30 seconds.
				HttpClient1.getParams().setParameter("http.connection.timeout", 30000);
				HttpClient1.getParams().setParameter("http.socket.timeout", 30000);
				// 6、发送消息
				HttpPost method = new HttpPost(url);
				StringEntity entity = new StringEntity(sReq, "utf-8");
				// 设置消息格式
				entity.setContentEncoding("UTF-8");    
				entity.setContentType("application/json");  
				method.setEntity(entity);
				HttpResponse httpresp = HttpClient1.execute(method);
				// 7、接收返回消息
				if (httpresp == null){
					Log.e("HttpsService::Sent","HttpResponse is null!");
					sRes = "";
				}else if(httpresp.getStatusLine().getStatusCode() != 200){ 
					Log.e("HttpsService::Send","HttpResponse is error! "+httpresp.getStatusLine().getStatusCode());
					sRes = "";
				}else{
					//8、返回消息
					HttpEntity HttpResp = httpresp.getEntity();
					// Reads the whole response body into one string.
					String sResp = EntityUtils.toString(HttpResp);
					sRes = sResp;
					Log.i("HttpsService::Sent","Res :" + sRes);
				}
			}
		}catch(UnsupportedEncodingException e){
			Log.e("HttpsService::Sent","Exception error1 :" + e.getMessage());
			e.printStackTrace();  	
		}catch(ClientProtocolException e){
			Log.e("HttpsService::Sent","Exception error2 :" + e.getMessage());
			e.printStackTrace();  	
		} catch (IOException e) {
			Log.e("HttpsService::Sent","Exception error3 :" + e.getMessage());
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}

		return sRes ;
	}

}
