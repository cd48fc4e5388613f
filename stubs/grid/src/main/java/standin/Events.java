/*
 * Stand-in for the grid: event handlers and their streams (see GridStandIn).
 */
package standin;

import static com.sun.caroline.internal.rm.protocol.EventOps.*;

import com.sun.caroline.internal.rm.protocol.BaseFileSystemState;
import com.sun.caroline.internal.rm.protocol.FileSystemState;
import com.sun.caroline.internal.rm.protocol.HostNameBindingState;
import com.sun.caroline.internal.rm.protocol.NetworkAddressState;
import com.sun.caroline.internal.rm.protocol.NetworkSettingState;
import com.sun.caroline.internal.rm.protocol.NetworkState;
import com.sun.caroline.internal.rm.protocol.Op;
import com.sun.caroline.internal.rm.protocol.PostgreSQLDatabaseState;
import com.sun.caroline.internal.rm.protocol.ProcessRegistrationState;
import com.sun.caroline.internal.rm.protocol.ResourceEvent;
import com.sun.caroline.internal.rm.protocol.ResourceState;
import com.sun.caroline.internal.rm.protocol.SnapshotFileSystemState;
import com.sun.caroline.platform.Event;
import com.sun.caroline.platform.Resource;
import java.rmi.NoSuchObjectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Events {
    /** How long waitForEvents waits when there is nothing to send. */
    private static final long WAIT_MILLIS = 2000;

    private final Store store;
    private final Map<UUID, Handler> handlers = new HashMap<UUID, Handler>();

    private static final class Handler {
        final String customer;
        final Map<Long, Stream> streams = new LinkedHashMap<Long, Stream>();
        final List<ResourceEvent> queue = new ArrayList<ResourceEvent>();
        long queueSequence = 0;

        Handler(String customer) {
            this.customer = customer;
        }
    }

    /** A stream on one resource (resource set) or on the creations of resource types. */
    private static final class Stream {
        UUID resource;
        Collection<Event.Type> eventTypes;
        Collection<Resource.Type> resourceTypes;
        long eventSequence = 0;
    }

    Events(Store store) {
        this.store = store;
    }

    Object execute(String customer, Op<?> op) throws Exception {
        if (op.isType(NEW_EVENT_HANDLER)) {
            UUID id = UUID.randomUUID();
            handlers.put(id, new Handler(customer));
            return id;
        }
        UUID id = op.nonNullArg("handlerID");
        Handler handler = handlers.get(id);
        if (handler == null || !handler.customer.equals(customer)) {
            if (!op.isType(REOPEN)) {
                throw new NoSuchObjectException("no event handler " + id);
            }
            handler = new Handler(customer);
            handlers.put(id, handler);
        }
        switch (op.type()) {
            case REOPEN: {
                Collection<Long> open = new ArrayList<Long>();
                for (Op<?> open1 : op.<Collection<Op<?>>>nonNullArg("openOps")) {
                    Long streamID = open1.nonNullArg("streamID");
                    if (handler.streams.containsKey(streamID)) {
                        open.add(streamID);
                    } else {
                        try {
                            execute(customer, open1);
                        } catch (NoSuchObjectException gone) {
                            // the resource is gone: the stream stays closed
                        }
                    }
                }
                return open;
            }
            case OPEN_RESOURCE_STREAM: {
                UUID resource = op.nonNullArg("resourceID");
                ResourceState state = store.lookup(customer, resource);
                if (state == null) {
                    throw new NoSuchObjectException("no resource " + resource);
                }
                Stream stream = new Stream();
                stream.resource = resource;
                stream.eventTypes = new ArrayList<Event.Type>(
                    op.<Collection<Event.Type>>nonNullArg("eventTypes"));
                handler.streams.put(op.<Long>nonNullArg("streamID"), stream);
                return state;
            }
            case OPEN_GRID_STREAM: {
                Stream stream = new Stream();
                stream.resourceTypes = new ArrayList<Resource.Type>(
                    op.<Collection<Resource.Type>>nonNullArg("resourceTypes"));
                handler.streams.put(op.<Long>nonNullArg("streamID"), stream);
                return null;
            }
            case WAIT_FOR_EVENTS: {
                long lastSeen = op.<Long>nonNullArg("lastSeen");
                handler.queue.removeIf(e -> e.getQueueSequenceNumber() <= lastSeen);
                long deadline = System.currentTimeMillis() + WAIT_MILLIS;
                while (handler.queue.isEmpty() && System.currentTimeMillis() < deadline) {
                    store.awaitChange(deadline);
                }
                return new ArrayList<ResourceEvent>(handler.queue);
            }
            case CLOSE:
                // the handler stays: the client opens its next streams on the same one
                handler.streams.keySet().removeAll(op.<Collection<Long>>nonNullArg("streamIDs"));
                return null;
            default:
                throw new UnsupportedOperationException(op.type());
        }
    }

    /**
     * Queues the event for every stream that asked for it: a resource stream for its events on
     * that resource, a grid stream for the creations of its resource types. A destroyed resource's
     * streams end with EOF.
     */
    void post(ResourceState state, Event.Type type) {
        for (Handler handler : handlers.values()) {
            if (!Store.owner(state.getName()).equals(handler.customer)) {
                continue;
            }
            for (Map.Entry<Long, Stream> e : handler.streams.entrySet()) {
                Stream stream = e.getValue();
                boolean wanted = stream.resource != null
                    ? stream.resource.equals(state.getUUID()) && stream.eventTypes.contains(type)
                    : type.equals(Resource.CREATION) && (stream.resourceTypes.contains(type(state))
                       || state instanceof FileSystemState
                          && stream.resourceTypes.contains(Resource.Type.FILE_SYSTEM));
                if (wanted) {
                    queue(handler, e.getKey(), stream, type, state);
                }
                if (type.equals(Resource.DESTRUCTION) && state.getUUID().equals(stream.resource)) {
                    queue(handler, e.getKey(), stream, ResourceEvent.EOF, null);
                }
            }
        }
    }

    private void queue(Handler handler, long streamID, Stream stream, Event.Type type,
                       ResourceState state) {
        handler.queue.add(new ResourceEvent(streamID, type, ++stream.eventSequence,
                                            ++handler.queueSequence, state));
        store.notifyAll();
    }

    private static Resource.Type type(ResourceState state) {
        if (state instanceof ProcessRegistrationState) return Resource.Type.PROCESS_REGISTRATION;
        if (state instanceof NetworkState) return Resource.Type.NETWORK;
        if (state instanceof NetworkAddressState) return Resource.Type.NETWORK_ADDRESS;
        if (state instanceof NetworkSettingState) return Resource.Type.NETWORK_SETTING;
        if (state instanceof BaseFileSystemState) return Resource.Type.BASE_FILE_SYSTEM;
        if (state instanceof SnapshotFileSystemState) return Resource.Type.SNAPSHOT_FILE_SYSTEM;
        if (state instanceof PostgreSQLDatabaseState) return Resource.Type.POSTGRESQL_DATABASE;
        if (state instanceof HostNameBindingState) return Resource.Type.HOST_NAME_BINDING;
        return null;
    }
}
