package com.sun.caroline.internal.ta;

/**
 * Shared constants; classes implementing this interface use them unqualified.
 */
public interface Constants
{
    /** The name of the file holding a serialized transfer agent proxy object. */
    public static final String PROXY_FILE_NAME      = "/etc/transferagentproxy";

    /** Port used to contact transfer agent service */
    public static final int SERVER_PORT = 8081;

    /** Default object UUID of the transfer agent service. */
    public static final String SERVICE_UUID = "C9DEC7A3-61C2-4950-AF1E-A313C945EF77";

}
