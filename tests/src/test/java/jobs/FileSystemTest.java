package jobs;

import static org.junit.Assert.*;

import com.sun.caroline.components.util.BaseProcessTemplate;
import com.sun.caroline.components.util.GridFileOperations;
import com.sun.caroline.components.util.GridInstaller;
import com.sun.caroline.components.util.GridProcessEnvironment;
import com.sun.caroline.components.util.GridProcessEnvironmentImpl;
import com.sun.caroline.components.util.MountDefinition;
import com.sun.caroline.components.util.ProcessTemplate;
import com.sun.caroline.components.util.ProcessTemplateBuilder;
import com.sun.caroline.platform.BaseFileSystem;
import com.sun.caroline.platform.BaseFileSystemConfiguration;
import com.sun.caroline.platform.CustomerNetworkConfiguration;
import com.sun.caroline.platform.FileSystemMountParameters;
import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.Network;
import com.sun.caroline.platform.NetworkAddress;
import com.sun.caroline.platform.NetworkAddressConfiguration;
import com.sun.caroline.platform.ProcessRegistration;
import com.sun.caroline.platform.ResourceInUseException;
import com.sun.caroline.platform.RunState;
import com.sun.caroline.platform.SnapshotFileSystem;
import com.sun.caroline.platform.SnapshotFileSystemConfiguration;
import com.sun.caroline.platform.StorageManagementException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;

/** File systems, GridInstaller, GridFileOperations and BaseProcessTemplate. */
public class FileSystemTest {

    /** A package of the test's own. */
    static class Builder implements ProcessTemplateBuilder {
        public GridProcessEnvironment getGridEnvironment() { return null; }
        public void setGridEnvironment(GridProcessEnvironment gridEnv) { }
        public Map<String, String> getApplicationKeys() { return Collections.emptyMap(); }
        public String getKeyDescription(String key) { return key; }
        public ProcessTemplate createTemplate() { return null; }
        public String getInstallationDirectory(boolean versionAdd) { return "/files/app"; }
        public String getInstallationName() { return "app.jar"; }
        public String getVersion() { return "1.0"; }
    }

    private static String read(GridFileOperations files, String path) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        files.copyGridToStream(path, out);
        return out.toString();
    }

    @Test
    public void fileSystemsSnapshotsAndClones() throws Exception {
        Grid grid = StandIn.grid();
        String name = StandIn.unique("data");
        BaseFileSystem fs = grid.createBaseFileSystem(name, new BaseFileSystemConfiguration());
        assertEquals(fs.getUUID(), grid.getFileSystem(name).getUUID());
        assertEquals(fs.getUUID(), grid.getResource(fs.getUUID()).getUUID());
        assertTrue(grid.findAllFileSystems().stream().anyMatch(f -> f.getUUID().equals(fs.getUUID())));

        GridFileOperations files = new GridFileOperations(grid, StandIn.PASSWORD, name);
        files.copyStreamToGrid(new ByteArrayInputStream("one".getBytes()), "a.txt");
        fs.getMetrics();
        fs.changeConfiguration(new BaseFileSystemConfiguration(1000, 100, false));
        try {
            fs.changeConfiguration(new BaseFileSystemConfiguration(2, 0, false));
            fail();
        } catch (StorageManagementException expected) {
        }

        SnapshotFileSystem snap = fs.createSnapshot(StandIn.unique("snap"));
        fs.refresh();
        assertEquals(Collections.singleton(snap.getUUID()), fs.getSnapshots());
        files.copyStreamToGrid(new ByteArrayInputStream("two".getBytes()), "a.txt");
        snap.changeConfiguration(new SnapshotFileSystemConfiguration());

        String cloneName = StandIn.unique("clone");
        BaseFileSystem clone = snap.createClone(cloneName, new BaseFileSystemConfiguration());
        assertEquals(snap.getUUID(), clone.getOrigin());
        assertEquals("one", read(new GridFileOperations(grid, StandIn.PASSWORD, cloneName), "a.txt"));
        try {
            snap.destroy();
            fail();
        } catch (ResourceInUseException expected) {
        }
        clone.promote();
        assertNull(clone.getOrigin());

        assertEquals("two", read(files, "a.txt"));
        snap.rollbackParent();
        assertEquals("one", read(files, "a.txt"));
        try {
            fs.destroy();
            fail();
        } catch (ResourceInUseException expected) {
        }
        snap.destroy();
        fs.destroy();
        clone.destroy();
        assertNull(grid.getFileSystem(name));
    }

    @Test
    public void copiesToFromAndWithinTheGrid() throws Exception {
        Grid grid = StandIn.grid();
        String name = StandIn.unique("files");
        grid.createBaseFileSystem(name, new BaseFileSystemConfiguration());
        File local = Files.createTempDirectory("tree").toFile();
        new File(local, "sub").mkdirs();
        Files.write(new File(local, "top.txt").toPath(), "top".getBytes());
        Files.write(new File(local, "sub/deep.txt").toPath(), "deep".getBytes());

        GridFileOperations files = new GridFileOperations(grid, StandIn.PASSWORD, name);
        // like cp -r: the folder becomes /up
        files.copy(local.getPath(), "/up", GridFileOperations.Direction.TO_GRID);
        String tree = "up";
        assertEquals("deep", read(files, "up/sub/deep.txt"));
        // a file onto a folder that exists lands in it under its own name
        files.copy(new File(local, "top.txt").getPath(), "up/sub", GridFileOperations.Direction.TO_GRID);
        assertEquals("top", read(files, "up/sub/top.txt"));
        // UTF-8 text and bytes that are no text come back as they are
        byte[] bytes = "grüße € \u0000\u00ff".getBytes(StandardCharsets.UTF_8);
        bytes[bytes.length - 1] = (byte) 0xff;
        files.copyStreamToGrid(new ByteArrayInputStream(bytes), "bytes.bin");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        files.copyGridToStream("bytes.bin", out);
        assertArrayEquals(bytes, out.toByteArray());

        files.copy(tree, "/copy", GridFileOperations.Direction.GRID_TO_GRID);
        assertTrue(files.exists("copy/top.txt"));
        // into a collection that exists, the copy keeps its name
        files.copy(tree, "/copy", GridFileOperations.Direction.GRID_TO_GRID);
        assertTrue(files.exists("copy/up/sub/deep.txt"));

        File back = Files.createTempDirectory("back").toFile();
        files.copy(tree, back.getPath(), GridFileOperations.Direction.FROM_GRID);
        assertEquals("deep", new String(Files.readAllBytes(
            new File(back, "up/sub/deep.txt").toPath())));
        // into a local folder a file and a folder keep their remote names
        File named = Files.createTempDirectory("named").toFile();
        files.copy("up/top.txt", named.getPath(), GridFileOperations.Direction.FROM_GRID);
        files.copy("up/sub", named.getPath(), GridFileOperations.Direction.FROM_GRID);
        assertEquals("top", new String(Files.readAllBytes(new File(named, "top.txt").toPath())));
        assertEquals("deep", new String(Files.readAllBytes(new File(named, "sub/deep.txt").toPath())));

        // asking makes no folder
        assertFalse(files.exists("no/such/file"));
        assertFalse(files.exists("no"));

        assertTrue(files.mkdirs("x/y/z"));
        assertTrue(files.exists("x/y/z"));
        assertTrue(files.move(tree + "/top.txt", "x/y/z/moved.txt"));
        assertFalse(files.exists(tree + "/top.txt"));
        assertEquals("top", read(files, "x/y/z/moved.txt"));
        files.remove("x");
        assertFalse(files.exists("x/y/z/moved.txt"));

        // what the server refuses reaches the caller
        assertThrows(IOException.class, () -> files.copyStreamToGrid(
            new ByteArrayInputStream("a".getBytes()), "up"));
        assertThrows(IOException.class, () -> files.copy(
            new File(local, "top.txt").getPath(), "bytes.bin/x", GridFileOperations.Direction.TO_GRID));
        assertThrows(IOException.class, () -> files.copy(
            "none.txt", named.getPath(), GridFileOperations.Direction.FROM_GRID));
        assertThrows(IOException.class, () -> files.copy(
            "none.txt", "up", GridFileOperations.Direction.GRID_TO_GRID));
        assertThrows(IOException.class, () -> files.remove("none.txt"));
        // the password goes over HTTPS only
        String host = System.getProperty("com.sun.caroline.webdav.host");
        System.setProperty("com.sun.caroline.webdav.host", host.replace("https:", "http:"));
        try {
            assertThrows(IllegalArgumentException.class,
                         () -> new GridFileOperations(grid, StandIn.PASSWORD, name));
        } finally {
            System.setProperty("com.sun.caroline.webdav.host", host);
        }
    }

    @Test
    public void installsPackages() throws Exception {
        // a customer of its own, so that the packages file system starts missing
        Grid grid = com.sun.caroline.platform.GridFactory.getGrid(StandIn.URL, "bob", "hunter2");
        Builder app = new Builder();
        assertFalse(GridInstaller.isInstalled(grid, "hunter2", app));
        try {
            GridInstaller.install(grid, "hunter2", app, new ByteArrayInputStream(new byte[1]));
            fail();
        } catch (IllegalStateException expected) {
        }
        GridInstaller.createPackagesFileSystem(grid, "hunter2");
        GridInstaller.createPackagesFileSystem(grid, "hunter2");
        GridInstaller.install(grid, "hunter2", app, new ByteArrayInputStream("jar".getBytes()));
        assertTrue(GridInstaller.isInstalled(grid, "hunter2", app));
        assertEquals("jar", read(new GridFileOperations(grid, "hunter2", GridInstaller.INSTALL_FS),
                                 GridInstaller.getInstallationDirectory(app) + app.getInstallationName()));
        GridInstaller.uninstall(grid, "hunter2", app);
        assertFalse(GridInstaller.isInstalled(grid, "hunter2", app));
    }

    @Test
    public void startsAProcessFromATemplate() throws Exception {
        Grid grid = StandIn.grid();
        String fsName = StandIn.unique("home");
        BaseFileSystem fs = grid.createBaseFileSystem(fsName, new BaseFileSystemConfiguration());
        String netName = StandIn.unique("lan");
        Network net = grid.createNetwork(netName, 4, new CustomerNetworkConfiguration());
        NetworkAddress address = net.allocateAddress("app", new NetworkAddressConfiguration());

        GridProcessEnvironmentImpl env = new GridProcessEnvironmentImpl(new Builder());
        env.setFileSystemMountParameters(Arrays.asList(new MountDefinition(fsName, "home")));
        env.setNetworkAddresses(Collections.singletonMap(netName, new String[] {"app"}));
        String name = StandIn.unique("app");
        BaseProcessTemplate template = new BaseProcessTemplate(env, new String[] {"java", "-jar", "app.jar"});
        ProcessRegistration reg = template.start(grid, name);
        assertEquals(RunState.RUNNING, reg.getRunState());
        // the same template starts again with the same settings
        ProcessRegistration second = template.start(grid, StandIn.unique("app"));
        assertEquals(reg.getRegistrationConfiguration().getMetadata(),
                     second.getRegistrationConfiguration().getMetadata());
        assertEquals("/files/", second.getRegistrationConfiguration().getWorkingDirectory());
        second.destroy(0);
        assertEquals(Arrays.asList(new FileSystemMountParameters(fs.getUUID(), "home").getUUID()),
            Arrays.asList(reg.getRegistrationConfiguration().getFileSystems().iterator().next().getUUID()));
        assertEquals(Arrays.asList(address.getUUID()),
                     reg.getRegistrationConfiguration().getNetworkAddresses());
        assertEquals("1.0", reg.getRegistrationConfiguration().getMetadata().get("version"));
        // mounts while running
        assertEquals(1, reg.getMountedFileSystems().size());
        assertTrue(reg.unmountFileSystem("home"));
        assertTrue(reg.mountFileSystem(new FileSystemMountParameters(fs.getUUID(), "again")));
        reg.destroy(0);

        // a mount naming a missing file system: nothing is registered
        GridProcessEnvironmentImpl missing = new GridProcessEnvironmentImpl(new Builder());
        missing.setFileSystemMountParameters(Arrays.asList(new MountDefinition("nothing", "x")));
        String other = StandIn.unique("app");
        try {
            new BaseProcessTemplate(missing, new String[] {"true"}).start(grid, other);
            fail();
        } catch (Exception expected) {
        }
        assertNull(grid.getProcessRegistration(other));
    }
}
