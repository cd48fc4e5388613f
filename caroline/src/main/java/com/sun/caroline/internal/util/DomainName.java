package com.sun.caroline.internal.util;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Immutable holder for a domain name string that passed validate. Equality and hashing ignore
 * case.
 */
public final class DomainName implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Limit on the whole string, trailing '.' included. It is checked before the regular
     * expressions run.
     */
    private static final int MAX_LEN = 255;

    private static final int MAX_LABEL_LEN = 63;

    // A domain name can be relative or absolute (depending on whether the final character is a '.' or not).
    // Every label must start and end with a character from [A-Za-z0-9] and may contain '-' in between.
    // The empty string and "." (a zero length absolute name) are also valid.
    private static final Pattern PATTERN = Pattern.compile("^(?:\\p{Alnum}(?:[\\p{Alnum}\\-]*\\p{Alnum})?" +
                                                                 "(?:\\.\\p{Alnum}(?:[\\p{Alnum}\\-]*\\p{Alnum})?)*)?\\.?$");

    private static final Pattern IPV4ADDR_PATTERN = Pattern.compile("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$");

    private final String domainName;

    /**
     * Every instance goes through validate, so the other methods may assume a well-formed name.
     */
    private DomainName(String domainName) {
        validate(domainName);
        this.domainName = domainName;
    }

    private static void validate(String domainName) {
        if (!isValid(domainName))
            throw new IllegalArgumentException("domainName is invalid: " + domainName);
    }

    /**
     * A null argument throws NullPointerException rather than returning false.
     */
    public static boolean isValid(String domainName) {
        if (domainName == null)
            throw new NullPointerException("domainName: null");

        if (domainName.length() > MAX_LEN)
            return false;

        if (!PATTERN.matcher(domainName).matches())
            return false;

        // dotted IPv4 addresses are not domain names
        if (IPV4ADDR_PATTERN.matcher(domainName).matches())
            return false;

        // split into labels and check each length

        for (String label : domainName.split("\\.")) {
            // split drops trailing empty strings, so the final '.' of an absolute name adds no
            // empty label.
            if (label.length() > MAX_LABEL_LEN)
                return false;
        }

        return true;
    }

    public static DomainName fromString(String domainName) {
        return new DomainName(domainName);
    }

    /**String length.*/
    public int length() {
        return domainName.length();
    }

    public boolean isAbsolute() {
        return domainName.endsWith(".");
    }

    public boolean isRelative() {
        return !isAbsolute();
    }

    public DomainName concat(DomainName suffix) {
        if (suffix == null)
            throw new NullPointerException("suffix: null");

        if (!isRelative())
            throw new IllegalStateException("Domain name is not relative");

        if (length() == 0)
            return suffix;
        if (suffix.length() == 0)
            return this;

        if (suffix.domainName.equals("."))
            return fromString(domainName + ".");
        else
            return fromString(domainName + "." + suffix);         // throws IllegalArgumentEx
    }

    public DomainName concat(String suffix) {
        return concat(fromString(suffix));
    }

    public DomainName makeAbsolute() {
        if (isAbsolute())
            return this;

        try {
            // A relative name of 255 characters would become 256 long and fail the length check,
            // hence the conversion below.
            return concat(".");
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("Cannot produce valid domain name");
        }
    }

    /**
     * Only an absolute name belongs to ".", so a relative name comes back unchanged.
     */
    public DomainName makeRelative() {
        return truncate(".");
    }

    /**Tests if this domain name is included in a domain.
        @param domain the domain
        @return <code>true</code> if this is included in <code>domain</code>
    */
    public boolean belongsTo(DomainName domain) {
        // all relative domain names belong to the empty domain
        if (domain.length() == 0)
            return isRelative();
        // all absolute domain names belong to "."
        if (domain.domainName.equals("."))
            return isAbsolute();

        // The leading '.' stops "myexample.com" from matching the domain "example.com".
        return domainName.toLowerCase(Locale.ROOT)
            .endsWith("." + domain.domainName.toLowerCase(Locale.ROOT)) || equals(domain);
    }

    public boolean belongsTo(String domain) {
        return belongsTo(fromString(domain));
    }

    public DomainName truncate(DomainName domain) {
        if (!belongsTo(domain))
            return this;            // you don't belong to the truncation, so you shouldn't change

        if (domain.length() == 0)           // nothing to remove
            return this;
        if (domain.domainName.equals("."))  // so remove the .
        {
            int len = Math.max(0, length() - 1);
            return fromString(domainName.substring(0, len));
        }
        // this name ends with "." + domain (or equals it), so drop that suffix directly
        int len = Math.max(0, length() - domain.length() - 1);
        return fromString(domainName.substring(0, len));
    }

    public DomainName truncate(String domain) {
        return truncate(fromString(domain));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DomainName) {
            DomainName other = (DomainName) obj;
            return domainName.equalsIgnoreCase(other.domainName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The pattern admits only ASCII, so lower-casing in the root locale agrees with
        // equalsIgnoreCase in equals.
        return domainName.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return domainName;
    }

    /**
     * A DomainName cannot exist without its string.
     */
    private void readObjectNoData() throws InvalidObjectException {
        throw new InvalidObjectException("DomainName should always have data");
    }

    /**
     * Default deserialization skips the constructor, so the name is validated again here. Failures
     * surface as InvalidObjectException that keeps the cause.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        try {
            validate(domainName);
        } catch (RuntimeException e) {
            InvalidObjectException ioe = new InvalidObjectException("poorly formed object");
            ioe.initCause(e);
            throw ioe;
        }
    }
}
