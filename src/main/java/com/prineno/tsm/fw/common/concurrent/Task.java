/*
 * A unit of work with a single run method that takes no argument and returns nothing.
 */
package com.prineno.tsm.fw.common.concurrent;

/**
 * 放入 Producer 队列、由工作线程执行的任务
 */
public interface Task {
    void run();
}
