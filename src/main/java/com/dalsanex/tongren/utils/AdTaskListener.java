/*
 * Callback pair driven by AdThread: get runs on the worker thread, update on the handler's thread.
 */
package com.dalsanex.tongren.utils;

public class AdTaskListener {

	public void get(){

	}

	public void update(){

	}
}
