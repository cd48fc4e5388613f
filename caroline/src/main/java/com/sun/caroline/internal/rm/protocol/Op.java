package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.internal.util.ValueChecks;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An immutable object representing parameters for an operation that
 * will manipulate some state.
 *
 * @param <R> the type of the value that is returned in response to the
 * operation
 */
public final class Op<R> implements Serializable {
    /**
     * Bumping this breaks reading streams written under the old value; the wire form also depends
     * on the custom writeObject/readObject pair below.
     */
    private static final long serialVersionUID = 2L;

    /**
     * The version of the RM protocol using this class to
     * represent its operations.
     */
    private static final int CURRENT_PROTOCOL_VERSION = 11;

    /**
     * Stored per instance so an operation read back from a stream keeps the version it was made
     * with, not the current one.
     */
    private final int protocolVersion;

    private final String type;

    /**
     * The parameters represented by this object.  A map must be used so we have
     * <em>named</em> parameters and so that the parameter names can be queried.
     * The value type in the map must be a reference type (not primitive) so null
     * values can be allowed.
     */
    private transient Map<String,Object> args;

    /**
     * The version of the RM protocol used for newly made operations.
     */
    public static int currentProtocolVersion() {
        return CURRENT_PROTOCOL_VERSION;
    }

    /**
     * Make an operation of the given <var>type</var> with the given
     * <var>args</var>.  The <var>args</var> are pairs of <var>k</var> 
     * and <var>v</var> where <var>k</var> is a {@code String} representing
     * the parameter name and <var>v</var> is the parameter value.
     * 
     * <p>There must be pairs, but <var>v</var> may be null.
     *
     * @exception NullPointerException if any <var>k</var> is null or
     * if <var>type</var> is null.
     *
     * @exception ClassCastException if any <var>k</var> is not a {@code String}
     */
    static <R0> Op<R0> make(String type, Object... args) {
        return new Op<R0>(CURRENT_PROTOCOL_VERSION, type, args);
    }

    private Op(int protocolVersion, String type, Object... args) {
        this.protocolVersion = protocolVersion;
        this.type = ValueChecks.checkNotNull(type);

        // LinkedHashMap keeps the pairs in the order given, so toString and the serialized form
        // list parameters in call order.
        this.args = new LinkedHashMap<String,Object>();
        // An odd count means a name has no value; checked before any pair is stored.
        if (args.length % 2 != 0)
            throw new IllegalArgumentException();

        for (int i = 0; i < args.length; i += 2) {
            // The cast runs before the null check, so a non-String name fails with
            // ClassCastException and a null name with NullPointerException.
            String k = ValueChecks.checkNotNull((String)args[i]);
            // Duplicate names are refused rather than letting a later value silently replace an
            // earlier one.
            if (this.args.containsKey(k))
                throw new IllegalArgumentException("duplicate parameter name \"" + k + "\"");
            this.args.put(k, args[i + 1]);
        }
    }

    /**
     * The version of the internal RM protocol used to represent the
     * operation.
     */
    public int protocolVersion()
    {
        return protocolVersion;
    }
    
    /**
     * The type of this operation.
     */
    public String type()
    {
        return type;
    }

    /**
     * Is the type of the operation <var>type</var>.  This is
     * equivalent to {@code type().equals()} but is provided as
     * convenience.
     */
    public boolean isType(String type)
    {
        return this.type.equals(type);
    }

    /**
     * Get the value of the <var>param</var> argument <em>without</em>
     * checking whether it is null.  In some cases it is inconvenient
     * NOT to check arguments for null immediately after they are
     * fetched.
     *
     * @exception NullPointerException if <var>param</var> is null.
     *
     * @exception IllegalArgumentException if no argument named
     * <var>param</var> exists.
     */
    public <T> T maybeNullArg(String param)
    {
        ValueChecks.checkNotNull(param);
        if (!args.containsKey(param))
            throw new IllegalArgumentException("no parameter named \"" + param + "\"");

        // Unchecked cast: a wrong T shows up only as a ClassCastException at the caller's
        // assignment, not here.
        return (T)args.get(param);
    }
    
    /**
     * Get the value of the <var>param</var> argument checking whether it is null.
     *
     * @exception NullPointerException if <var>param</var> is null or
     * if the value of the <var>param</var> argument is null.
     *
     * @exception IllegalArgumentException if no argument named
     * <var>param</var> exists.
     *
     * @see #maybeNullArg
     */
    public <T> T nonNullArg(String param)
    {
        T val = maybeNullArg(param);
        // A parameter present with a null value passes maybeNullArg but is rejected here, so
        // absence and null give different exceptions.
        if (val == null)
            throw new NullPointerException("\"" + param + "\" argument");

        return val;
    }

    /**
     * Get the value of the <var>param</var> argument checking whether it is null and whether it is qualified.
     *
     * @exception NullPointerException if <var>param</var> is null or if
     * the value of the <var>param</var> argument is null.
     *
     * @exception IllegalArgumentException if no argument named
     * <var>param</var> exists or if the value is not qualified.
     *
     * @see #maybeNullArg
     */
    public String qualifiedNameArg(String param)
    {
        // A non-String value fails with ClassCastException before the qualification check.
        return ValueChecks.checkQualified((String)nonNullArg(param));
    }

    @Override
    public String toString() {
        // Example output: for type "t", version 11 and args a=1, b="x" this gives t[11:a=1,b="x"].
        StringBuilder sb = new StringBuilder(type);
        sb.append('[');
        sb.append(protocolVersion);
        sb.append(':');
        boolean first = true;
        for (Map.Entry<String,Object> e : args.entrySet()) {
            if (first)
                first = false;
            else
                sb.append(',');
            sb.append(e.getKey());
            sb.append('=');
            sb.append(valueToString(e.getValue()));
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Quotes CharSequence values so a string "null" is told apart from an actual null.
     */
    private static String valueToString(Object v) {
        if (v == null)
            return "null";
        else if (v instanceof CharSequence)
            return "\"" + v + "\"";
        else
            return v.toString();
    }
    
    // --- Methods for serialization follow this point ---

    /**
     * Write this object to the stream.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        //0: size (int)
        //1...: key (String) value
        
        out.defaultWriteObject();

        // args is transient, so its pairs are written by hand: the count, then each name and value
        // in map order.
        out.writeInt(args.size());
        for (Map.Entry<String,Object> e : args.entrySet()) {
            out.writeObject(e.getKey());
            out.writeObject(e.getValue());
        }
    }

    /**
     * Read this object back from the stream.  This is the inverse of
     * {@code writeObject}.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores type and protocolVersion; type is checked because a stream can hold any value,
        // bypassing the constructor.
        in.defaultReadObject();

        if (type == null)
            throw new InvalidObjectException("null op type");
        
        // The map is rebuilt, and the constructor's rules re-applied, since the stream content is
        // not checked by defaultReadObject.
        args = new LinkedHashMap<String,Object>();
        int numArgs = in.readInt();
        if (numArgs < 0)
            throw new InvalidObjectException("negative number of arguments");
        for (int i = 0; i < numArgs; i++) {
            String param = (String)in.readObject();
            if (param == null)
                throw new InvalidObjectException("null parameter name");
            if (args.containsKey(param))
                throw new InvalidObjectException("duplicate parameter name \"" + param + "\"");
            // The value is read only after the name passes its checks; a null value is accepted,
            // as in the constructor.
            Object arg = in.readObject();
            args.put(param, arg);
        }
    }
}
