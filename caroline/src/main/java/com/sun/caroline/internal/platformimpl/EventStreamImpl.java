/*
 * Client-side event stream that buffers events from the grid's event handler and hands them to
 * readers one at a time, checking sequence numbers as it goes. Producers call postEvent or
 * postError, which queue the event under the stream's monitor, notify waiting readers and wake any
 * attached selector. read pulls events through getEvent and holds one pending event until it is
 * returned. Closing stores an IOException in IOE, after which getQueue throws it, posts are
 * dropped, the selector is detached and the stream is unregistered at the server by id. Subclasses
 * supply openOp, the registration operation.
 */
package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.EventOps;
import com.sun.caroline.internal.rm.protocol.Op;
import com.sun.caroline.internal.rm.protocol.ResourceEvent;
import com.sun.caroline.internal.rm.protocol.ResourceState;
import com.sun.caroline.platform.Event;
import com.sun.caroline.platform.EventStream;
import com.sun.caroline.platform.EventStreamDisruptedException;
import com.sun.caroline.platform.Resource;

import java.io.EOFException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 'client side' EventStream interface
 *
 */
abstract
class EventStreamImpl<T> extends GridReferenceImpl implements EventStream {
    private static final Logger logger = Logger.getLogger("com.sun.caroline.platform");

    /**
     * Grid-wide stream filtered by resource type; the grid itself is the event origin.
     */
    static
    class GridStreamImpl extends EventStreamImpl<Void> {

        private final Collection<Resource.Type> resourceTypes;

        GridStreamImpl(UUID handlerID, Collection<Resource.Type> resourceTypes, GridImpl grid) {
            super(handlerID, grid, grid);
            this.resourceTypes = resourceTypes;
        }

        Op<Void> openOp(boolean resubmit) {
            if (resubmit) {
                expecting = 0;  // reset the sequence number if we are registering
                // the stream again
            }
            return EventOps.openGridStream(handlerID, id, resourceTypes);
        }
    }

    /**
     * Stream of events from one resource, registered by that resource's UUID.
     */
    static
    class ResourceStreamImpl extends EventStreamImpl<ResourceState> {
        private final Collection<Event.Type> eventTypes;

        ResourceStreamImpl(UUID handlerID, Resource origin, Collection<Event.Type> eventTypes, GridImpl grid) {
            super(handlerID, origin, grid);
            this.eventTypes = eventTypes;
        }

        Op<ResourceState> openOp(boolean resubmit) {
            if (resubmit) {
                expecting = 0;  // reset the sequence number if we are registering
                // the stream again
            }
            return EventOps.openResourceStream(handlerID, id, ((Resource)origin).getUUID(), eventTypes);
        }
    }

    /**
     * Shared by every stream instance, so each stream gets a distinct id; the first one created
     * gets 1.
     */
    private static final AtomicLong idCounter = new AtomicLong();

    /**
     * Guarded by this stream's monitor: postEvent adds to it, and read and isEmpty reach it only
     * through synchronized methods.
     */
    private final Queue<EventImpl> eventQueue = new LinkedList<EventImpl>();

    /* Expected sequence number of next event. Each stream starts at
     * sequence number 1.
     *
     */
    protected long expecting = 1;

    /**
     * Stream ID
     */
    protected final long id;

    /*
     * Event handler unique subscription ID
     */
    protected final UUID handlerID;

    private SelectorImpl selector = null;

    protected final Object origin;

    private AtomicReference<Object> attachment = new AtomicReference();
    /**
     * Event taken from the queue but not yet returned; after a sequence mismatch it stays set so
     * the next read returns it.
     */
    private EventImpl pending = null;

    /**
     * Non-null once closed; holds the reason rethrown by getQueue and read, and a later user close
     * replaces it.
     */
    private IOException IOE = null;

    EventStreamImpl(UUID handlerID, Object origin, GridImpl grid) {
        super(grid);
        this.handlerID = handlerID;
        this.origin = origin;
        id = idCounter.incrementAndGet();
    }

    abstract Op<T> openOp(boolean resubmit);

    public synchronized Event read(long timeout)
        throws EventStreamDisruptedException, EOFException, RemoteException, IOException, InterruptedException {
        // A timeout of zero polls without waiting.
        if (timeout < 0) {
            throw new IllegalArgumentException("Timeout can not be negative");
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "read() on stream {0}", id);
        }

        if (pending == null) {
            pending = getEvent();
            if (pending == null && timeout > 0) {
                // This waits only once. A close while waiting ends the read with null.
                wait(timeout);
                if (IOE != null) {
                    return null;
                }
                pending = getEvent();
            }
        }
        if (pending != null) {
            // ErrorEvents carry postError failures in queue order; a disruption leaves the stream
            // open, while any other error closes it and is rethrown.
            if (pending instanceof ErrorEvent) {
                IOException ioe = ((ErrorEvent)pending).exception;
                if (ioe instanceof EventStreamDisruptedException) {
                    pending = null;
                    throw (EventStreamDisruptedException)ioe;
                }
                close(ioe, false);
                // close stores ioe only if the stream was still open, so an earlier close reason
                // wins here.
                throw IOE;
            }
          
            // Example: expecting 3, pending number 5 gives a mismatch, expecting becomes 5 and the
            // throw leaves pending set; the next read matches 5, moves expecting to 6 and returns
            // the event.
            if (expecting++ != pending.sequenceNumber) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "Event seq # mismatch on stream {0}, expecting: {1}, pending: {2}",
                            new Object[] {id, expecting - 1, pending.sequenceNumber});
                }
                expecting = pending.sequenceNumber;
                throw new EventStreamDisruptedException();
            }

            // An EOF event closes the stream, so every later read fails with the same
            // EOFException.
            if (pending.getType().equals(ResourceEvent.EOF)) {
                close(new EOFException("No more events"), false);
                throw IOE;
            }

            Event event = pending;
            pending = null;
            return event;
        }
        return null;
    }

    /**
     * Skips queued events that makeHard reports as collected; returns null only when the queue was
     * empty at the start, and throws if it empties after a collected event.
     */
    private EventImpl getEvent() throws IOException {
        EventImpl event = getQueue().poll();
        if (event == null) {
            return null;
        }
        while (!event.makeHard(grid)) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Event {0} was garbage collected on stream {1}",
                        new Object[] {event.sequenceNumber, id});
            }
            event = getQueue().poll();
            if (event == null) {
                throw new EventStreamDisruptedException("Events have been garbage collected");
            }
        }
        return event;
    }

    public void close() {
        close(new IOException("Event stream closed"), true);
    }

    /**
     * Only the first close clears pending, detaches the selector, wakes waiters and unregisters at
     * the server; later calls can only replace the reason, and only when they are user closes.
     */
    private void close(IOException ioe, boolean userClose) {
        assert ioe != null;
        SelectorImpl sel;
        synchronized (this) {
            if (IOE != null) {
                if (userClose) {
                    IOE = ioe;
                }
                return;
            }
            IOE = ioe;
            pending = null;

            sel = selector;
            selector = null;
            notifyAll();
        }

        // sel was captured and cleared inside the monitor, so this call and the server call run
        // without holding this stream's lock.
        if (sel != null) {
            sel.removeStream(this);
        }

        // Unregister stream at the server. 
        grid.eventHandler.closeStream(id);
    }

    /**
     * Atomic swap; returns the previous attachment, which may be null.
     */
    public Object setAttachment(Object obj) {
        return attachment.getAndSet(obj);
    }

    /**
     * Returns the current attachment object
     *
     * @return the current attachment object
     */
    public Object getAttachment() {
        return attachment.get();
    }

    /**
     * Returns the origin of the events on this stream
     *
     * @return The event origin
     */
    public Object getEventOrigin() {
        return origin;
    }

    private Queue<EventImpl> getQueue() throws IOException {
        //
        // Not synchronized - races produce clean IOExceptions - callers of getQueue() expected to be synchronized
        //
        if (IOE != null) {
            throw IOE;
        }
        return eventQueue;
    }

    /**
     * notifyAll ends a reader's timed wait in read, and the selector is woken after the lock is
     * released.
     */
    void postEvent(EventImpl event) {
        SelectorImpl sel;
        synchronized (this) {
            if (IOE != null) {
                return;
            }
            eventQueue.add(event);
            notifyAll();
            sel = selector;
        }

        if (sel != null) {
            sel.wakeup();
        }
    }

    /**
     * Built with sequence number 0; read handles it before the sequence check, so it never changes
     * expecting.
     */
    private static
    class ErrorEvent extends EventImpl {
        private final IOException exception;

        ErrorEvent(IOException ioe) {
            super(null, null, 0);
            exception = ioe;
        }
    }

    void postError(IOException ioe) {
        postEvent(new ErrorEvent(ioe));
    }

    /**
     * A pending event counts as available, because read returns it before polling the queue again.
     */
    synchronized boolean isEmpty() throws IOException {
        //
        // getQueue() may throw IOException if the stream has been closed
        //
        return getQueue().isEmpty() && pending == null;
    }

    /**
     * Setting the same selector again is allowed, but a closed stream throws its close reason.
     */
    synchronized void setSelector(SelectorImpl sel) throws IOException {
        // getQueue() may throw IOException if the stream has been closed
        getQueue();
        if (selector != null && selector != sel) {
            throw new IllegalArgumentException("Stream already associated with a selector");
        }
        selector = sel;
    }
    
    synchronized void removeSelector(SelectorImpl sel) {
        assert selector == null || selector == sel;
        selector = null;
    }
}
