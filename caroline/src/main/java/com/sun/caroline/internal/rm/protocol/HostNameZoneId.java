/*
 * Names the two host-name zones, internal and external.
 */
package com.sun.caroline.internal.rm.protocol;

public enum HostNameZoneId {

    INTERNAL,

    EXTERNAL
}
