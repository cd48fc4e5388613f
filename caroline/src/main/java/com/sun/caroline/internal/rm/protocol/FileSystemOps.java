package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.internal.storageagent.StorageAgent;
import com.sun.caroline.internal.storageagent.StorageAgentStatus;
import com.sun.caroline.platform.BaseFileSystemConfiguration;
import com.sun.caroline.platform.FileSystemMetrics;
import com.sun.caroline.platform.SnapshotFileSystemConfiguration;

import java.util.Collection;
import java.util.UUID;

/**
 * This final class has static helper methods to create {@linkplain Op ops} of
 * filesystem types.
 */
public final class FileSystemOps {

    /**
     * Every op name starts with this prefix, such as "FileSystemOps.getByUuid".
     */
    private static final String PREFIX = "FileSystemOps.";

    /**
     * Never instantiated; the constructor throws even when reached by reflection.
     */
    private FileSystemOps() { throw new AssertionError(); }

    /**
     * Changes the configuration of a file system.
     * @param uuid the ID of the file system to change. Must exist.
     * @param config the configuration of the new file system. Must not be null.
     * @return the new state of the file system.
     */
    public static Op<BaseFileSystemState> changeConfiguration(UUID uuid,
                                                              BaseFileSystemConfiguration config) {
        // Arguments follow the name as alternating key and value pairs, and the key strings tell
        // them apart inside the op.
        return Op.make(CHANGE_CONFIGURATION, "uuid", uuid, "config", config);
    }

    /**
     * Changes the configuration of a snapshot file system.
     * @param uuid the ID of the snapshot to change. Must exist.
     * @param config the configuration of the new snapshot. Must not be null.
     * @return the new state of the snapshot.
     */
    public static Op<SnapshotFileSystemState> changeSnapshotConfiguration(UUID uuid,
                                                                          SnapshotFileSystemConfiguration config) {

        return Op.make(CHANGE_SNAPSHOT_CONFIGURATION, "uuid", uuid, "config", config);
    }

    /**
     * Create a new base file system.
     * @param name the fully-qualified name of the new system. Must be unique.
     * @param config the configuration of the new file system. Must not be null.
     * @return the state of the new file system.
     */
    public static Op<BaseFileSystemState> create(String name, BaseFileSystemConfiguration config) {
        return Op.make(CREATE, "name", name, "config", config);
    }

    /**
     * Create a new base file system based on an existing snapshot.
     * @param name the fully-qualified name of the new system. Must be unique.
     * @param snapshotUuid the parent snapshot from which this new file system will be cloned. Must exist.
     * @param config the configuration of the new file system. Must not be null.
     * @return the state of the new file system
     */
    public static Op<BaseFileSystemState> createClone(String name, UUID snapshotUuid,
                                                      BaseFileSystemConfiguration config) {

        // The new file system is cloned from the snapshot with this UUID.
        // SnapshotFileSystemImpl.createClone qualifies the name before calling.
        return Op.make(CREATE_CLONE, "name", name, "snapshotUuid", snapshotUuid, "config", config);
    }

    /**
     * Create a new snapshot file system by snapshot an existing file system.
     * @param name the fully-qualified name for the new snapshot. Must be unique.
     * @param parentUuid the ID of the file system to snapshot
     * @param config the configuration of the new snapshot. Must not be null.
     * @return the state of the new snapshot
     */
    public static Op<SnapshotFileSystemState> createSnapshot(String name, UUID parentUuid,
                                                             SnapshotFileSystemConfiguration config) {
        return Op.make(CREATE_SNAPSHOT, "name", name, "parentUuid", parentUuid, "config", config);
    }

    /**
     * Destroys a file system.
     * @param uuid the ID of the file system to destroy. Must exist.
     * @return The state of the destroyed file system.
     */
    public static Op<FileSystemState> destroy(UUID uuid) {
        return Op.make(DESTROY, "uuid", uuid);
    }

    /**
     * Get the set of file systems owned by the given owner.
     * @param owner the owner name to look for
     * @return the collection of matching file systems.
     */
    public static Op<Collection<FileSystemState>> find(String owner) {
        // owner is passed as given; null is not checked here.
        return Op.make(FIND, "owner", owner);
    }

    /**
     * Get the file system with the given qualified name.
     * @param name the name of a file system
     * @return the state of the file system
     */
    public static Op<FileSystemState> getByName(String name) {
        return Op.make(GET_BY_NAME, "name", name);
    }

    /**
     * Get the file system with the given UUID.
     * @param uuid the ID of a file system. Must exist.
     * @return the state of the file system
     */
    public static Op<FileSystemState> getByUuid(UUID uuid) {
        return Op.make(GET_BY_UUID, "uuid", uuid);
    }

    /**
     * Get the changing metrics for a file system, which includes data like
     * total used space.
     * @param uuid the ID of a file system. Must exist.
     * @return an object with the dynamic data about a file system.
     */
    public static Op<FileSystemMetrics> getMetrics(UUID uuid) {
        return Op.make(GET_METRICS, "uuid", uuid);
    }

    /**
     * Promotes this clone file system.
     * @param uuid the ID of a clone file system
     * @return the state of the promoted file system.
     */
    public static Op<BaseFileSystemState> promote(UUID uuid) {
        return Op.make(PROMOTE, "uuid", uuid);
    }

    /**
     * Rolls back a file system to it most recent snapshot.
     * @param uuid - the ID of the snapshot file system
     * @return the state of the snapshot.
     */
    public static Op<SnapshotFileSystemState> rollback(UUID uuid) {
        // Takes the snapshot's UUID, which is what SnapshotFileSystemImpl.rollbackParent passes.
        return Op.make(ROLLBACK, "uuid", uuid);
    }

    /**
     * Notifies the server that the status of a StorageAgent has changed.
     * @param agent The StorageAgent instance which changed. Must exist.
     * @param status The new status of the agent
     */
    public static Op<Void> notifyStorageAgentStatus (StorageAgent agent, StorageAgentStatus status) {
        // The only op here keyed by an agent object rather than a UUID or name.
        return Op.make(NOTIFY_STORAGEAGENT_STATUS, "agent", agent, "status", status);
    }

    // Operation name constants
    public static final String CHANGE_CONFIGURATION = PREFIX + "changeConfiguration";
    /**
     * These strings name the ops. Each is the prefix plus the factory method name, so ROLLBACK is
     * "FileSystemOps.rollback". Changing one changes what every op of that kind is called.
     */
    public static final String CHANGE_SNAPSHOT_CONFIGURATION = PREFIX + "changeSnapshotConfiguration";
    public static final String CREATE = PREFIX + "create";
    public static final String CREATE_CLONE = PREFIX + "createClone";
    public static final String CREATE_SNAPSHOT = PREFIX + "createSnapshot";
    public static final String DESTROY = PREFIX + "destroy";
    public static final String FIND = PREFIX + "find";
    public static final String GET_BY_NAME = PREFIX + "getByName";
    public static final String GET_BY_UUID = PREFIX + "getByUuid";
    public static final String GET_METRICS = PREFIX + "getMetrics";
    public static final String PROMOTE = PREFIX + "promote";
    public static final String ROLLBACK = PREFIX + "rollback";
    public static final String NOTIFY_STORAGEAGENT_STATUS = PREFIX + "notifyStorageAgentStatus";
}
