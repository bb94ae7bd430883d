/*
 * Holds nothing but the listener, so a task is fully described by its two callbacks.
 */
package com.dalsanex.tongren.utils;

/**
 * AdThread 的任务：后台执行 listener.get()，回到主线程执行 listener.update()
 */
public class AdTaskItem {

    public AdTaskListener listener;
}
