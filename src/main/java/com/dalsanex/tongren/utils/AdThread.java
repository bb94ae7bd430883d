/*
 * Runs an AdTaskItem listener's get on a new thread, then posts the item to a static Handler so
 * that update runs on the looper of the thread that first loaded this class. start throws if
 * execute is called twice on one instance.
 */
package com.dalsanex.tongren.utils;

import android.os.Handler;
import android.os.Message;

public class AdThread extends Thread{

	
	private static String TAG = "AbHttpThread";
	
	private static final boolean D = true;
	
	public AdTaskItem item = null;
	
	public AdThread(){
		
	}
	
	public void execute(AdTaskItem item){
		this.item = item;
		start();
	}
	
	
	public void run(){

		if(item!=null&&item.listener!=null){
			item.listener.get();
			Message msg = handler.obtainMessage();
			msg.obj = item;
			handler.sendMessage(msg);
		}

	}

	
	private static Handler handler = new Handler(){

		public void handleMessage(Message msg){
			 AdTaskItem item = (AdTaskItem) msg.obj;

			 item.listener.update();
		}
	};
}
