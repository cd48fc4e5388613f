/*
 * Stand-in for the grid: its file systems (see GridStandIn). A base file system is a folder of the
 * stand-in's data folder, served over WebDAV by WebDav; a snapshot is a copy of its files.
 */
package standin;

import static com.sun.caroline.internal.rm.protocol.FileSystemOps.*;

import com.sun.caroline.internal.rm.protocol.BaseFileSystemState;
import com.sun.caroline.internal.rm.protocol.FileSystemMetricsImpl;
import com.sun.caroline.internal.rm.protocol.FileSystemState;
import com.sun.caroline.internal.rm.protocol.Op;
import com.sun.caroline.internal.rm.protocol.SnapshotFileSystemState;
import com.sun.caroline.platform.BaseFileSystem;
import com.sun.caroline.platform.BaseFileSystemConfiguration;
import com.sun.caroline.platform.Resource;
import com.sun.caroline.platform.ResourceInUseException;
import com.sun.caroline.platform.ResourceName;
import com.sun.caroline.platform.SnapshotFileSystem;
import com.sun.caroline.platform.SnapshotFileSystemConfiguration;
import com.sun.caroline.platform.StorageManagementException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;
import java.util.stream.Stream;

final class FileSystems {
    private final Store store;
    final Store.Kind<FileSystemState> fileSystems;
    /** Told when base file systems come and go, to serve them or not. */
    WebDav webDav;

    FileSystems(Store store) {
        this.store = store;
        fileSystems = new Store.Kind<FileSystemState>(store);
    }

    /** The folder of a base file system: data/fs/customer/short name. */
    File folder(String qualifiedName) {
        return new File(store.dir, "fs/" + Store.owner(qualifiedName) + "/"
                        + ResourceName.getCSName(qualifiedName));
    }

    private File folder(FileSystemState fs) {
        return fs instanceof SnapshotFileSystemState
            ? new File(store.dir, "snapshots/" + fs.getUUID()) : folder(fs.getName());
    }

    Object execute(String customer, Op<?> op) throws Exception {
        switch (op.type()) {
            case CREATE:
                return createBase(Store.newName(customer, op, fileSystems), null,
                                  op.<BaseFileSystemConfiguration>nonNullArg("config"), null);
            case GET_BY_NAME:
                return fileSystems.named(customer, op.qualifiedNameArg("name"));
            case GET_BY_UUID:
                return fileSystems.get(customer, op.nonNullArg("uuid"));
            case FIND:
                return fileSystems.owned(op.nonNullArg("owner"));
            case GET_METRICS: {
                FileSystemState fs = fileSystems.require(customer, op.nonNullArg("uuid"));
                long referenced = size(folder(fs));
                long reserved = fs instanceof BaseFileSystemState
                    ? ((BaseFileSystemState) fs).getConfiguration().getReservation() : 0;
                return new FileSystemMetricsImpl(Math.max(referenced, reserved), referenced);
            }
            case CHANGE_CONFIGURATION: {
                BaseFileSystemState fs = base(customer, op.nonNullArg("uuid"));
                BaseFileSystemConfiguration config = op.nonNullArg("config");
                if (config.getQuota() < size(folder(fs))) {
                    throw new StorageManagementException("the files exceed the quota "
                                                         + config.getQuota());
                }
                return fileSystems.put(new BaseFileSystemState(fs.getName(), fs.getUUID(), store.next(),
                    fs.getCreationDate(), fs.getOrigin(), fs.getSnapshots(), config),
                    Resource.CONFIGURATION_CHANGE);
            }
            case CHANGE_SNAPSHOT_CONFIGURATION: {
                SnapshotFileSystemState s = snapshot(customer, op.nonNullArg("uuid"));
                return fileSystems.put(new SnapshotFileSystemState(s.getName(), s.getUUID(), store.next(),
                    s.getCreationDate(), s.getParent(), s.getClones(),
                    op.<SnapshotFileSystemConfiguration>nonNullArg("config")),
                    Resource.CONFIGURATION_CHANGE);
            }
            case CREATE_SNAPSHOT: {
                BaseFileSystemState parent = base(customer, op.nonNullArg("parentUuid"));
                String name = Store.newName(customer, op, fileSystems);
                UUID uuid = UUID.randomUUID();
                copy(folder(parent), new File(store.dir, "snapshots/" + uuid));
                SnapshotFileSystemState s = fileSystems.put(new SnapshotFileSystemState(name, uuid,
                    store.next(), new Date(), parent.getUUID(), new HashSet<UUID>(),
                    op.<SnapshotFileSystemConfiguration>nonNullArg("config")), Resource.CREATION);
                Collection<UUID> snapshots = parent.getSnapshots();
                snapshots.add(uuid);
                withSnapshots(parent, snapshots);
                return s;
            }
            case CREATE_CLONE: {
                SnapshotFileSystemState s = snapshot(customer, op.nonNullArg("snapshotUuid"));
                BaseFileSystemState clone = createBase(Store.newName(customer, op, fileSystems),
                    s.getUUID(), op.<BaseFileSystemConfiguration>nonNullArg("config"), folder(s));
                Collection<UUID> clones = s.getClones();
                clones.add(clone.getUUID());
                withClones(s, clones);
                return clone;
            }
            case ROLLBACK: {
                SnapshotFileSystemState s = snapshot(customer, op.nonNullArg("uuid"));
                File parent = folder(fileSystems.require(customer, s.getParent()));
                delete(parent);
                copy(folder(s), parent);
                return s;
            }
            case PROMOTE: {
                BaseFileSystemState fs = base(customer, op.nonNullArg("uuid"));
                if (fs.getOrigin() == null) {
                    throw new StorageManagementException(fs.getName() + " is not a clone");
                }
                FileSystemState origin = fileSystems.get(fs.getOrigin());
                if (origin instanceof SnapshotFileSystemState) {
                    Collection<UUID> clones = ((SnapshotFileSystemState) origin).getClones();
                    clones.remove(fs.getUUID());
                    withClones((SnapshotFileSystemState) origin, clones);
                }
                return fileSystems.put(new BaseFileSystemState(fs.getName(), fs.getUUID(), store.next(),
                    fs.getCreationDate(), null, fs.getSnapshots(), fs.getConfiguration()),
                    BaseFileSystem.ORIGIN_CHANGE);
            }
            case DESTROY:
                return destroy(fileSystems.require(customer, op.nonNullArg("uuid")));
            default:
                throw new UnsupportedOperationException(op.type());
        }
    }

    private BaseFileSystemState base(String customer, UUID uuid) throws Exception {
        FileSystemState fs = fileSystems.require(customer, uuid);
        if (!(fs instanceof BaseFileSystemState)) {
            throw new StorageManagementException(fs.getName() + " is a snapshot");
        }
        return (BaseFileSystemState) fs;
    }

    private SnapshotFileSystemState snapshot(String customer, UUID uuid) throws Exception {
        FileSystemState fs = fileSystems.require(customer, uuid);
        if (!(fs instanceof SnapshotFileSystemState)) {
            throw new StorageManagementException(fs.getName() + " is not a snapshot");
        }
        return (SnapshotFileSystemState) fs;
    }

    private BaseFileSystemState createBase(String name, UUID origin,
            BaseFileSystemConfiguration config, File from) throws StorageManagementException {
        File folder = folder(name);
        delete(folder);
        if (from != null) {
            copy(from, folder);
        } else if (!folder.mkdirs() && !folder.isDirectory()) {
            throw new StorageManagementException("can not make " + folder);
        }
        BaseFileSystemState fs = fileSystems.put(new BaseFileSystemState(name, UUID.randomUUID(),
            store.next(), new Date(), origin, new HashSet<UUID>(), config), Resource.CREATION);
        webDav.serve(Store.owner(name), ResourceName.getCSName(name), folder);
        return fs;
    }

    private FileSystemState destroy(FileSystemState fs) throws Exception {
        if (fs instanceof BaseFileSystemState) {
            BaseFileSystemState base = (BaseFileSystemState) fs;
            if (!base.getSnapshots().isEmpty()) {
                throw new ResourceInUseException(fs.getName() + " has snapshots",
                                                 base.getSnapshots().iterator().next());
            }
            FileSystemState origin = base.getOrigin() == null ? null
                : fileSystems.get(base.getOrigin());
            if (origin instanceof SnapshotFileSystemState) {
                Collection<UUID> clones = ((SnapshotFileSystemState) origin).getClones();
                clones.remove(fs.getUUID());
                withClones((SnapshotFileSystemState) origin, clones);
            }
            webDav.stop(Store.owner(fs.getName()), ResourceName.getCSName(fs.getName()));
        } else {
            SnapshotFileSystemState s = (SnapshotFileSystemState) fs;
            if (!s.getClones().isEmpty()) {
                throw new ResourceInUseException(fs.getName() + " has clones",
                                                 s.getClones().iterator().next());
            }
            FileSystemState parent = fileSystems.get(s.getParent());
            if (parent instanceof BaseFileSystemState) {
                Collection<UUID> snapshots = ((BaseFileSystemState) parent).getSnapshots();
                snapshots.remove(fs.getUUID());
                withSnapshots((BaseFileSystemState) parent, snapshots);
            }
        }
        delete(folder(fs));
        fileSystems.remove(fs);
        return fs;
    }

    private void withSnapshots(BaseFileSystemState fs, Collection<UUID> snapshots) {
        fileSystems.put(new BaseFileSystemState(fs.getName(), fs.getUUID(), store.next(), fs.getCreationDate(),
            fs.getOrigin(), snapshots, fs.getConfiguration()), BaseFileSystem.SNAPSHOT_CHANGE);
    }

    private void withClones(SnapshotFileSystemState s, Collection<UUID> clones) {
        fileSystems.put(new SnapshotFileSystemState(s.getName(), s.getUUID(), store.next(),
            s.getCreationDate(), s.getParent(), clones, s.getConfiguration()),
            SnapshotFileSystem.CLONE_CHANGE);
    }

    private static long size(File folder) throws StorageManagementException {
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            return files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        } catch (IOException e) {
            throw new StorageManagementException("can not measure " + folder, e);
        }
    }

    private static void copy(File from, File to) throws StorageManagementException {
        try (Stream<Path> files = Files.walk(from.toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.toPath().resolve(from.toPath().relativize(p));
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new StorageManagementException("can not copy " + from, e);
        }
    }

    private static void delete(File folder) throws StorageManagementException {
        if (!folder.exists()) {
            return;
        }
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        } catch (IOException e) {
            throw new StorageManagementException("can not remove " + folder, e);
        }
    }
}
