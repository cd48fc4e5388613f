package com.sun.caroline.platform;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 *  The configuration for a {@link BaseFileSystem}.
 *
 */
public final class BaseFileSystemConfiguration
    extends ResourceConfiguration
    implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private long quota;
    private long reservation;
    private boolean readOnly;

    /**
     * Unlimited quota (Long.MAX_VALUE, shown as "none"), no reservation, read-write.
     */
    public BaseFileSystemConfiguration() {
        this(Long.MAX_VALUE, 0, false);
    }

    public BaseFileSystemConfiguration(long quota,
                                       long reservation, boolean readOnly) {
        // The constructor requires quota > 0 and 0 <= reservation <= quota.
        if(quota <= 0) {
            throw new IllegalArgumentException("quota <= 0");
        }
        else if(reservation < 0) {
            throw new IllegalArgumentException("reservation < 0");
        }
        else if(quota < reservation) {
            throw new IllegalArgumentException("reservation exceeds quota");
        }
        
        this.quota = quota;
        this.reservation = reservation;
        this.readOnly = readOnly;
    }

    /**
     *  Return the quota for this fileystem
     *  in bytes.
     *
     *  @return  The quota for this fileystem
     *           in bytes.
     */
    public long getQuota() {
        return quota;
    }
    
    /**
     *  Set the quota for this fileystem in
     *  bytes.
     *
     *  @param  quota  The quota for this
     *                 fileystem in bytes.
     */
    public void setQuota(long quota) {
        // The new quota is checked against the current reservation, and the setters accept a quota
        // of 0. To go from quota 100/reservation 50 to 40/20, set the reservation first. To raise
        // both, set the quota first.
        if(quota < 0 || reservation < 0 || quota < reservation) {
            throw new IllegalArgumentException(
                "reservation exceeds quota");
        }
        
        this.quota = quota;        
    }

    /**
     *  Return the reservation for this fileystem
     *  in bytes.
     *
     *  @return  The reservation for this fileystem
     *           in bytes.
     */
    public long getReservation() {
        return reservation;
    }
    
    /**
     *  Set the reservation for this fileystem in
     *  bytes.
     *
     *  @param  reservation  The reservation for this
     *                   fileystem in bytes.
     */
    public void setReservation(long reservation) {
        // The new reservation is checked against the current quota, so the order of calls matters
        // as in setQuota.
        if(quota < 0 || reservation < 0 || quota < reservation) {
            throw new IllegalArgumentException(
                "reservation exceeds quota");
        }
        
        this.reservation = reservation;  
    }

    /**
     *  Return whether or not the filesystem is
     *  read only.
     *
     *  @return  Whether or not the filesystem is
     *           read only.
     */    
    public boolean isReadOnly() {
        return readOnly;
    }
    
    /**
     *  Set whether or not the filesystem is read
     *  only.
     *
     *  @param  readOnly  Whether or not the
     *                    filesystem is read 
     *                    only.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;    
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append("quota: ");
        // Long.MAX_VALUE and a reservation of 0 both print as "none", matching the defaults.
        if(quota == Long.MAX_VALUE) {
            sb.append("none");
        }
        else {
            sb.append(quota);
        }
        
        sb.append(", reservation: ");
        if(reservation == 0) {
            sb.append("none");
        }
        else {
            sb.append(reservation);
        }
        
        if(readOnly) {
            sb.append(", read-only");
        }
        else {
            sb.append(", read-write");
        }
        
        return sb.toString();
    }
    
    public BaseFileSystemConfiguration clone() {
        return (BaseFileSystemConfiguration)super.clone();
    }
    
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {

        in.defaultReadObject();    
        
        // defaultReadObject sets the fields directly, so the setters' rule is checked again here.
        // A failure throws IllegalArgumentException.
        if(quota < 0 || reservation < 0 || quota < reservation) {
            throw new IllegalArgumentException(
                "reservation exceeds quota");
        }
        
        // Replaces missing metadata with an empty map, so a deserialized instance does not return
        // null metadata.
        if (getMetadata() == null) {
            setMetadata(new HashMap<String, String>());
        }
    }
}
