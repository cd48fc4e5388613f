package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.platform.EventStream;

import java.io.EOFException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A simple selector for {@linkplain EventStream event stream} objects,
 * similar to {@link java.nio.channels.Selector}.
 *
 * <p>
 * Every selector maintains a set of event streams, which is initially empty.
 * Event streams may be added to an existing selector by calling this object's
 * {@linkplain #add add} method, and streams may be removed from an existing
 * selector by calling this object's {@linkplain #remove remove} method.
 *
 * <p>
 * To discover which event streams are ready for processing, call this object's
 * {@linkplain #select select} method.
 *
 * <p>
 * For every enclosed event stream, {@link EventStreamImpl#setSelector} is invoked on add
 * and {@link EventStreamImpl#removeSelector} is invoked on removal, except if the
 * event stream object was already in this object ({@code add})
 * or not in this object ({@code remove}). {@link EventStreamImpl#removeSelector}
 * is also invoked when this object is {@link #close closed}.
 *
 * <p>
 * Event streams that fail with an I/O error are automatically
 * removed from this object (in addition to {@code remove}) and are returned
 * by the {@code select} method so they can be handled by the application.
 *
 */
public class SelectorImpl {

    /**
     * Null once closed; checkForClose and removeStream test it. All access is under this object's
     * lock.
     */
    private Set<EventStreamImpl> streams;

    public SelectorImpl() {
        this.streams = new HashSet<EventStreamImpl>();        
    }

    /**
     * Add an event stream to this object. If the object is already in this object,
     * nothing happens, otherwise {@link EventStreamImpl#setSelector} is invoked.
     * If the stream is closed or at EOF,
     * then {@code java.lang.IllegalArgumentException} is thrown.
     *
     * @param   stream  the event stream object to be added to this object
     * @exception   IllegalArgumentException if {@code stream} is closed or at EOF
     */
    public synchronized void add(EventStream stream) {

        if (stream == null) {
            throw new NullPointerException("stream can not be null");
        }
        checkForClose();
        EventStreamImpl impl = getImpl(stream);
        // setSelector runs only for a stream not already present. On failure the stream is taken
        // out again, so the set holds only streams that accepted this selector.
        if (this.streams.add(impl)) {
            try {
                impl.setSelector(this);
            } catch (EOFException ex) {
                streams.remove(impl);
                throw new IllegalArgumentException("event stream is at EOF");
            } catch (IOException ex) {
                streams.remove(impl);
                throw new IllegalArgumentException("event stream is closed");
            }
        }
    }

    /**
     * Removes an event stream from this object and returns the event stream object on success.
     * If {@code stream} is not in this object, {@code null} is returned.
     * Otherwise, {@link EventStreamImpl#removeSelector} is invoked and the event stream object is returned.
     *
     * @param   stream  the event stream object to be removed from this object
     * @return  the removed event stream object, or {@code null} if {@code stream} is not in this object
     */
    public synchronized EventStream remove(EventStream stream) {

        if (stream == null) {
            throw new NullPointerException("stream can not be null");
        }
        checkForClose();
        EventStreamImpl impl = getImpl(stream);
        // removeSelector is called only when the stream was really present.
        if (this.streams.remove(impl)) {
            impl.removeSelector(this);
            return stream;
        }
        return null;
    }

    /**
     * This removal skips the close check and removeSelector. It tolerates a closed selector and
     * wakes any thread in select.
     */
    synchronized void removeStream(EventStreamImpl impl) {
        if (this.streams != null) {
            this.streams.remove(impl);
            wakeup();
        }
    }

    /**
     * Return the event streams held by this object that are ready for processing.
     * Streams that are not empty, and streams that fail with an I/O error, are
     * added to a newly created set; failed streams are also removed from the
     * {@linkplain #getEventStreams event streams set}.
     * If no stream is ready and the timeout is positive, the method waits
     * up to the timeout period and checks again.
     *
     * @param   timeout  how long to wait before giving up, in milliseconds; 0 = do not wait
     * @return  a set of event streams ready for processing, possibly empty
     */
    public synchronized Set<EventStream> select(long timeout) throws InterruptedException {

        if (timeout < 0) {
            throw new IllegalArgumentException("timeout can not be negative");
        }
        
        checkForClose();
        Set<EventStream> ready = new HashSet<EventStream>();

        while (true) {
            // Iterating explicitly lets failed streams be dropped during the walk without
            // ConcurrentModificationException.
            for (Iterator<EventStreamImpl> i = this.streams.iterator(); i.hasNext();) {
                EventStreamImpl stream = i.next();
                try {
                    if (!stream.isEmpty()) {
                        ready.add(stream);
                    }
                }
                catch (IOException ex) {
                    // A failing stream counts as ready, so the caller sees the error when it reads
                    // it.
                    ready.add(stream);
                    i.remove();
                }
            }
            // With timeout 0 the set is scanned once and returned at once, even if empty.
            if (!ready.isEmpty() || timeout <= 0) {
                break;
            }
            long start = System.currentTimeMillis();
            // wait releases the lock, so add, remove, close and wakeup can run. A spurious wakeup
            // just rescans.
            wait(timeout);
            // close may have run while waiting; that surfaces here as IllegalStateException.
            checkForClose();
            // Only elapsed time is deducted. A timeout of 500 woken after 200 ms leaves 300, and
            // the loop ends once it reaches 0 or less.
            timeout -= System.currentTimeMillis() - start;
        }
        return ready;
    }

    /**
     * Returns this object's event stream set.
     *
     * @return  this object's event stream set
     */
    public synchronized Set<EventStream> getEventStreams() {

        checkForClose();
        // A copy, so callers cannot change the set and later changes do not show through.
        return new HashSet<EventStream>(this.streams);
    }

    synchronized void wakeup() {

        notifyAll();
    }

    /**
     * Closes the current selector so it can no longer be used.
     * After this method is called, if the selector is again used,
     * {@code java.lang.IllegalStateException} will be thrown.
     * Also, any threads currently blocked on {@link #select select} will be woken up
     * and {@link EventStreamImpl#removeSelector} on every
     * event stream enclosed in this object will be called before the method returns.
     */
    public synchronized void close() {

        // A second close does nothing.
        if (this.streams != null) {
            for (EventStreamImpl impl: this.streams) {
                impl.removeSelector(this);
            }
            // Threads waiting in select wake, then see the null set and throw.
            wakeup();
            this.streams = null;
        }
    }    

    private void checkForClose() {

        if (this.streams == null) {
            throw new IllegalStateException("selector closed");
        }
    }

    private EventStreamImpl getImpl(EventStream es) {

        try {
            // Only EventStreamImpl instances are accepted. Any other implementation fails the cast
            // and becomes IllegalArgumentException.
            return (EventStreamImpl) es;
        }
        catch (Exception e) {
        }
        throw new IllegalArgumentException("bad event stream object");
    }
}
