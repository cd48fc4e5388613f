package com.sun.caroline.platform;

import com.sun.caroline.internal.platformimpl.SelectorImpl;

import java.util.Set;

/**
 * Allows multiplexing of Caroline EventStreams.
 * 
 * Collect multiple EventsStreams in a Selector which may be ready to produce
 * Events:  select() allows you to block for any EventStream to be ready to be 
 * to be read from.
 */

public class Selector {

    private SelectorImpl impl = new SelectorImpl();


    public void add(EventStream stream) {
	getImpl().add(stream);
    }


    public EventStream remove(EventStream stream) {
	return getImpl().remove(stream);
    }


    public Set<EventStream> select(long timeout) throws InterruptedException {
	return getImpl().select(timeout);
    }


    public Set<EventStream> getEventStreams() {
	return getImpl().getEventStreams();
    }


    /**
     * A second call finds impl null and does nothing. After close, every other method throws
     * IllegalStateException through getImpl.
     */
    public synchronized void close() {
	if (impl != null) {
	    impl.close();
	}
	impl = null;
    }


    /**
     * Synchronized with close, so a caller sees either the live impl or the closed state. The impl
     * returned here is used outside the lock.
     */
    private synchronized SelectorImpl getImpl() {
	if (impl == null) {
	    throw new IllegalStateException("Selector has been closed");
	}
	return impl;
    }
}
