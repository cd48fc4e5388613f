/*
 * Ant task for a file system resource. Each attribute setter forwards its value (mount point,
 * mount options, reservation, quota, read-only flag) to the resource, and GridTask's execute runs
 * the operation.
 */
package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.FileSystemResource;

public class FileSystemTask extends GridTask<FileSystemResource> {

    public FileSystemTask() {
        setResource(new FileSystemResource());
    }

    public void setMountpoint(String mountPoint) {
        resource.setMountpoint(mountPoint);
    }

    public void setMountoptions(String mountOptions) {
        resource.setMountoptions(mountOptions);
    }

    public void setReservation(long reservation) {
        resource.setReservation(reservation);
    }

    public void setQuota(long quota) {
        resource.setQuota(quota);
    }

    public void setReadonly(boolean readOnly) {
        resource.setReadonly(readOnly);
    }

}
