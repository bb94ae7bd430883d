/*
 * A reusable ring-buffer slot holding one Task; EVENT_FACTORY lets the Disruptor preallocate empty
 * slots, whose task is then set and read through setObj and getObj.
 */
package com.prineno.tsm.fw.common.concurrent;

import com.lmax.disruptor.EventFactory;

/**
 * RingBuffer 的槽位，携带一个任务
 */
public class ValueEvent {
    private Task obj;

    public Task getObj() {
        return obj;
    }

    public void setObj(Task obj) {
        this.obj = obj;
    }

    public final static EventFactory<ValueEvent> EVENT_FACTORY = new EventFactory<ValueEvent>() {
        public ValueEvent newInstance() {
            return new ValueEvent();
        }
    };
}
