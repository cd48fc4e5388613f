/*
 * Manages one named base filesystem on the grid: local properties are collected through setters,
 * then create, retrieve, update, delete or exists act on the grid copy. Each operation first calls
 * checkState, and retrieveInternal stores the grid handle in fs, which the later steps share.
 * Create sends every tracked property at once. Update refreshes the grid's configuration and
 * overwrites only the properties whose setters ran since the last successful update, as recorded
 * in dirtyFlags. A non-strict create of a name that already exists falls back to comparing the
 * configurations and resetting the existing filesystem.
 */
package com.sun.caroline.tools.facade;

import com.sun.caroline.platform.BaseFileSystem;
import com.sun.caroline.platform.BaseFileSystemConfiguration;
import com.sun.caroline.platform.DuplicateNameException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

public class FileSystemResource extends GridResource {

  // Configurable properties
  private String mountPoint = null;
  /**
   * mountPoint and mountOptions are not tracked in dirtyFlags and never go into a grid
   * configuration; they are only read back through getMountPoint and getMountOptions.
   */
  private String mountOptions = "";
  /**
   * These defaults, unlimited quota, zero reservation and writable, are what createConfig sends
   * for any property whose setter was never called.
   */
  private long quota = Long.MAX_VALUE;
  private long reservation = 0;
  private boolean readOnly = false;
  
  // Internals
  private Set<ConfigProps> dirtyFlags = new HashSet<ConfigProps>();
  /**
   * Cached grid handle; null means not yet retrieved, not found on the grid, or deleted by this
   * object.
   */
  private BaseFileSystem fs;
  
  public void setMountpoint(String mountPoint) {
    this.mountPoint = mountPoint;
  }
  
  public void setMountoptions(String mountOptions) {
    this.mountOptions = mountOptions;
  }
  
  public void setReservation(long reservation) {
    this.reservation = reservation;
    // Marking the property dirty is what lets update send it; a value assigned without a flag
    // would be ignored by update.
    dirtyFlags.add(ConfigProps.RESERVATION);
  }
  
  public void setQuota(long quota) {
    this.quota = quota;
    dirtyFlags.add(ConfigProps.QUOTA);
  }
  
  public void setReadonly(boolean readOnly) {
    this.readOnly = readOnly;
    dirtyFlags.add(ConfigProps.READ_ONLY);
  }
  
  // GridResource overrides:
  
  public boolean exists() throws IOException {
    checkState();
    // Re-fetches on every call, so the cached handle is replaced and becomes null if the
    // filesystem has gone from the grid.
    retrieveInternal();
    return fs != null;
  }
  
  public void create() throws DuplicateNameException, IOException {
    checkState();
    try {
      fs = grid.createBaseFileSystem(name, createConfig());
      output(MessageFormat.format("created new filesystem: {0}", name));
    }
    catch (DuplicateNameException e) {
      // This rethrow leaves the method directly, because the sibling catch (Exception) below does
      // not handle exceptions thrown from another catch block.
      if (strict) {
        throw e;
      }
      else {
        // filesystem already exists.  check to see if it needs reset
        try {
          retrieveInternal();
          if (fs == null) {
            throw new IOException(
              MessageFormat.format("unable to create or retrieve filesystem: {0}",
                name));
          }
          fs.refresh();
          BaseFileSystemConfiguration currentConfig = fs.getConfiguration();
          BaseFileSystemConfiguration localConfig = createConfig();
          // The whole local configuration is compared, not only dirty properties. For example, if
          // the grid has quota 500 and setQuota was never called, the local quota is
          // Long.MAX_VALUE, the configurations differ, and the filesystem is reset to an unlimited
          // quota.
          if (!configsEqual(currentConfig, localConfig)) {
            fs.changeConfiguration(localConfig);
            output(MessageFormat.format("reset filesystem: {0}", name));
          }
        }
        catch (Exception ex) {
          // Keeps IOExceptions as they are and wraps any other failure, so callers only see
          // IOException.
          if (ex instanceof IOException) {
            throw (IOException) ex;
          }
          throw (IOException) new IOException("unable to reset filesystem").
            initCause(ex);
        }
      }
    }
    catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException) e;
      }
      throw (IOException) new IOException("unable to create filesystem").
        initCause(e);
    }
  }
  
  public void retrieve() throws IOException {
    checkState();
    retrieveInternal();
    if (fs == null) {
      throw new IOException(
        MessageFormat.format("unable to retrieve filesystem: {0}", name));
    }
  }
  
  public void update() throws IOException {
    checkState();
    try {
      if (fs == null) {
        // first try to retrieve the object so we can update it
        retrieveInternal();
      }
      if (fs == null) {
        throw new IOException(MessageFormat.format("unable to retrieve filsystem: {0}",
          name));
      }
      fs.refresh();
      BaseFileSystemConfiguration currentConfig = fs.getConfiguration();
      // Applies the dirty properties to the freshly refreshed configuration, so untouched
      // properties keep their grid values. The flags are cleared only after changeConfiguration
      // succeeds, so a failed update sends them again next time.
      updateConfig(currentConfig);
      fs.changeConfiguration(currentConfig);
      dirtyFlags.clear();
      output(MessageFormat.format("updated filesystem: {0}", name));
    }
    catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException) e;
      }
      throw (IOException) new IOException("unable to update filesystem").
        initCause(e);
    }
  }
  
  public void delete() throws IOException {
    checkState();
    try {
      if (fs == null) {
        // try to retrieve the filesystem so that we can delete it
        retrieveInternal();
      }
      if (fs == null) {
        // A missing filesystem is not an error for delete; it is only logged at fine level.
        log(MessageFormat.format("filsystem: {0} not found", name));
      }
      else {
        fs.destroy();
        // Dropping the handle makes a later update or delete look the filesystem up again.
        fs = null;
        output(MessageFormat.format("deleted filesystem: {0}", name));
      }
    }
    catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException) e;
      }
      throw (IOException) new IOException("unable to delete filesystem").
        initCause(e);
    }
  }
  
  public BaseFileSystem getFilesystem() {
    return fs;
  }
  
  /***
   * @return the configured mountpoint, or the name if none is set
   */
  public String getMountPoint() {
    if (mountPoint == null) {
      return name;
    }
    else {
      return mountPoint;
    }
    
  }
  
  public String getMountOptions() {
    return mountOptions;
  }
  
  // Internals:
  
  private void retrieveInternal() throws IOException {
    try {
      // The cast assumes the grid returns a BaseFileSystem under this name; a null result leaves
      // fs null without raising an error.
      fs = (BaseFileSystem) grid.getFileSystem(name);
      if (fs != null) {
        log(MessageFormat.format("retrieved filesystem: {0}", name));
      }
    }
    catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException) e;
      }
      throw (IOException) new IOException("unable to retrieve filesystem").
        initCause(e);
    }
  }
  
  private BaseFileSystemConfiguration createConfig() {
    BaseFileSystemConfiguration ret = new BaseFileSystemConfiguration();
    ret.setQuota(quota);
    ret.setReadOnly(readOnly);
    ret.setReservation(reservation);
    return ret;
  }
  
  /**
   * Updates filesystem configuration with configuration properties that
   * were updated since the last call to update.
   *
   * @param config a filesystem configuration obtained from
   * {@link com.sun.caroline.platform.BaseFileSystem#getConfiguration}.
   */
  private void updateConfig(BaseFileSystemConfiguration config) {
    // For example, after setQuota(100) alone, only the quota is overwritten; read-only and
    // reservation stay as the grid reported them.
    if (dirtyFlags.contains(ConfigProps.QUOTA)) {
      config.setQuota(quota);
    }
    if (dirtyFlags.contains(ConfigProps.READ_ONLY)) {
      config.setReadOnly(readOnly);
    }
    if (dirtyFlags.contains(ConfigProps.RESERVATION)) {
      config.setReservation(reservation);
    }
  }
  
  private boolean configsEqual(BaseFileSystemConfiguration first,
    BaseFileSystemConfiguration second) {
    assert (first != null && second != null);
    // The same three properties createConfig sets are compared, so a reset happens only when one
    // of them differs.
    return first.getQuota() == second.getQuota() &&
      first.getReservation() == second.getReservation() &&
      first.isReadOnly() == second.isReadOnly();
  }
  
  private static enum ConfigProps {
    RESERVATION,
    QUOTA,
    READ_ONLY,
  }
}
