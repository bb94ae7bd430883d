/*
 * Runs Task objects on a background thread pool through a Disruptor ring buffer. Init must be
 * called once before Add. Add claims a slot, stores the task and publishes it, and one of four
 * workers picks it up and calls run().
 */
package com.prineno.tsm.fw.common.concurrent;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.Sequence;
import com.lmax.disruptor.WorkHandler;
import com.lmax.disruptor.WorkerPool;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.concurrent.Executors;

/**
 * @description: Disruptor生产者
 */

public class Producer {
	/**
	 * getInstance creates this lazily without locking. freeInstance only drops the reference and
	 * does not stop the workers started by Init.
	 */
	protected static Producer instance = null;// Single

	protected RingBuffer<ValueEvent> buffer = null;

	public static Producer getInstance() {
		if (instance == null) {
			instance = new Producer();
		}
		return instance;
	}

	public static void freeInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	public boolean Init(int nNum) {
		// Tips:The buffer size is better to be a power of 2 to operate
		buffer = RingBuffer.create(ProducerType.MULTI, ValueEvent.EVENT_FACTORY, 4,
				new BlockingWaitStrategy());

		// The one handler instance is passed to four workers, and each published event goes to
		// exactly one of them. Exceptions from run() reach IgnoreExceptionHandler, and the worker
		// carries on.
		WorkHandler<ValueEvent> workHandler = new WorkHandler<ValueEvent>() {
			public void onEvent(ValueEvent event) throws Exception {
				event.getObj().run();
			}
		};

		WorkerPool<ValueEvent> workerPool = new WorkerPool<ValueEvent>(buffer, buffer.newBarrier(),
				new IgnoreExceptionHandler(), workHandler, workHandler, workHandler, workHandler);
		Sequence[] sequences = workerPool.getWorkerSequences();
		// Gating on the worker sequences stops the producer from reusing a slot before a worker
		// has taken its task.
		buffer.addGatingSequences(sequences);
		// Each of the four workers occupies one pool thread while running, so an nNum below 4
		// leaves some of them waiting for a thread.
		workerPool.start(Executors.newFixedThreadPool(nNum));

		return true;
	}

	public void Add(Task task) {
		if (buffer != null) {
			// Blocks while all 4 slots hold unconsumed tasks. Before Init the buffer is null, and
			// the task is dropped.
			long next = buffer.next();
			try {
				ValueEvent event = buffer.get(next);
				event.setObj(task);
			} finally {
				// Publishing in finally always releases the claimed sequence; an unpublished claim
				// would stall the workers.
				buffer.publish(next);
			}
		}
	}
}
