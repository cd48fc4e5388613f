package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.Event;
import com.sun.caroline.platform.Resource;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * This final class has static helper methods to create {@linkplain Op ops} of
 * event types.
 */
public final class EventOps {

    private static final String PREFIX = "EventOps.";

    private EventOps() { throw new AssertionError(); }

    /**
     * Construct a new handler, with a unique UUID, and open it for  the given client.
     * The handler will be used again to call {@link #reopen}.
     * @return a fresh UUID representing the new handler.
     */
    public static Op<UUID> newEventHandler() {
        return Op.make(NEW_EVENT_HANDLER);
    }

    /**
     * Re-open a possibly-closed handler, and then replay some of its former
     * calls in order to re-create the handler status. As an optimization this
     * returns a list of all the already-open streams, which was discovered
     * while re-opening.
     * @param handlerID the UUID of a handler. Must not be null.
     * @param openOps the stream open ops to replay
     * @return the subset of {@code openOps} that corresponds to streams that
     *         already existed as members of the handler.
     */
    public static Op<Collection<Long>> reopen(UUID handlerID, Collection<Op<?>> openOps) {
        // The result holds the IDs of streams that already existed in the handler, so the caller
        // can tell which replayed opens found an existing stream.
        return Op.make(REOPEN, "handlerID", handlerID, "openOps", openOps);
    }

    /**
     * Open an event stream on an resource.
     * @param handlerID the handler
     * @param streamID the ID of the new stream
     * @param resourceID the resource on which to open a stream. Must not be null.
     * @param eventTypes the events to listen to. Must not be null.
     * @return the current state of the resource.
     */
    public static Op<ResourceState> openResourceStream(UUID handlerID, long streamID,
                                                       UUID resourceID,
                                                       Collection<Event.Type> eventTypes) {

        // Arguments follow the op name as alternating key and value pairs, so each key must be
        // followed directly by its value.
        return Op.make(OPEN_RESOURCE_STREAM,
                    "handlerID", handlerID,
                    "streamID", streamID,
                    "resourceID", resourceID,
                    "eventTypes", eventTypes);
    }

    /**
     * Open an event stream on the whole grid.
     * @param handlerID the handler
     * @param streamID the ID of the new stream
     * @param resourceTypes the resource types on which the stream is opened.
     */
    public static Op<Void> openGridStream(UUID handlerID, long streamID,
                                          Collection<Resource.Type> resourceTypes) {

        // The grid stream is keyed by resource types, not by one resource UUID, and returns no
        // state.
        return Op.make(OPEN_GRID_STREAM,
                    "handlerID", handlerID,
                    "streamID", streamID,
                    "resourceTypes", resourceTypes);
    }

    /**
     * Wait for new events to arrive.
     * @param handlerID the handler on which to wait. Must exist.
     * @param lastSeen the most recent event seen.
     * @return a list of resource events.
     */
    public static Op<List<ResourceEvent>> waitForEvents(UUID handlerID, long lastSeen) {
        // lastSeen tells the handler which event the caller saw most recently.
        return Op.make(WAIT_FOR_EVENTS, "handlerID", handlerID, "lastSeen", lastSeen);
    }

    /**
     * Claims that all the given streams have been closed.
     * @param handlerID the handler
     * @param streamIDs the IDs of the local streams
     */
    public static Op<Void> close(UUID handlerID, Collection<Long> streamIDs) {
        return Op.make(CLOSE, "handlerID", handlerID, "streamIDs", streamIDs);
    }

    // Operation name constants
    public static final String NEW_EVENT_HANDLER = PREFIX + "newEventHandler";
    /**
     * Each name is the class prefix plus the method name, such as "EventOps.reopen". Changing one
     * changes the name every op of that kind carries.
     */
    public static final String REOPEN = PREFIX + "reopen";
    public static final String OPEN_RESOURCE_STREAM = PREFIX + "openResourceStream";
    public static final String OPEN_GRID_STREAM = PREFIX + "openGridStream";
    public static final String WAIT_FOR_EVENTS = PREFIX + "waitForEvents";
    public static final String CLOSE = PREFIX + "close";
}
