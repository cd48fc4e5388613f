package com.sun.caroline.platform;

import com.sun.caroline.internal.util.ValueChecks;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The PacketFilterRule class encapsulates a firewall filter rule
 *  as used in PacketFilters. Instances of this class are immutable.
 */
public final class PacketFilterRule implements Serializable {
    /**
     * Changing this value makes previously serialized rules unreadable by this class.
     */
    private static final long serialVersionUID = 1L;

    /** Indicates an incoming rule. */
    public static final int IN = 0x0001;

    /** Indicates an outgoing rule.  */
    public static final int OUT = 0x0002;

    /** Indicates a quick rule. */
    public static final int QUICK = 0x0004;
    

    /** The rule applies to TCP traffic. */
    public static final int TCP   = 0x0008;

    /** The rule applies to UDP traffic. */
    public static final int UDP   = 0x0010;

    /** The rule allows inbound/outbound packets matching the rule.  */
    public static final int PASS  = 0x0020;

    /** The rule blocks all inbound/outbound packets matching the rule.  */
    public static final int BLOCK = 0x0040;
    
    /** The rule makes the firewall stateful. */
    public static final int KEEP_STATE = 0x0080;
    
    /** The rule sends a TCP reset in response to a blocked packet matching the rule.  */
    public static final int BLOCK_TCP_RESET = 0x0148;
    
    /** The rule sends a Destination Port UDP Unreachable response
     *  in response to a blocked packet matching the rule.
     */
    public static final int BLOCK_PORT_UNREACHABLE = 0x0240;
    
    /** The rule sends a Protocol Unreachable response
     *  in response to a blocked packet matching the rule.
     */
    public static final int BLOCK_PROTOCOL_UNREACHABLE = 0x0440;

    
    /** The primary options mask. Set bits correspond to the public constants defined
     *  in the class.
     */
    private final int options;

    /** The entity filtered by this rule. */
    private Endpoint filteringEndpoint;
   
    /** The protocol-specific source-port rule string. */
    private String sourcePortRule;
    
    /** The protocol-specific destination-port rule string. */
    private String destinationPortRule;

    /** A friendly string representation of this rule. */
    private transient String rep;

    /** A filter rule endpoint that can be used to represent a grid resource,
     *  a single specific address, an address range or one of the special
     *  endpoints.
     */
    public static final class Endpoint implements Serializable {
        
        /**
         * A type of 0, the field default, marks an address or UUID endpoint. These nonzero values
         * are used only by the three shared special instances, and readObject enforces this split.
         */
        private static final int NET_TYPE = 1;
        private static final int ANY_TYPE = 2;
        private static final int BROADCAST_TYPE = 4;
        
        /** Represents a broadcast endpoint. */
        public static final Endpoint BROADCAST = new Endpoint(BROADCAST_TYPE);

        /** Represents an any endpoint. */
        public final static Endpoint ANY = new Endpoint(ANY_TYPE);

        /** Represents an unspecified non-public network endpoint. */
        public final static Endpoint NETWORK = new Endpoint(NET_TYPE);

        private static final long serialVersionUID = 1L;
        private UUID uuid;
        private InetAddress address;
        /**
         * Special and UUID endpoints keep 32 here. This matters because equals and hashCode
         * compare maskBits.
         */
        private int maskBits = 32;
        private int type;
        
        /**
         * Leaves type at 0 and address null, so the endpoint is identified by the UUID alone.
         */
        private Endpoint(UUID uuid) {
            this.uuid = uuid;
        }

        /**
         * Throws IllegalArgumentException for anything parseEndpointAddress rejects.
         */
        private Endpoint(String address) {
            parseEndpointAddress(address);
        }

        /**
         * Used only for BROADCAST, ANY and NETWORK, which carry no UUID or address.
         */
        private Endpoint(int type) {
            this.type = type;
        }

        public InetAddress getAddress() {
            return address;
        }

        public int getMaskBits() {
            return maskBits;
        }

        public UUID getUuid() {
            return uuid;
        }

        /** Checks that the value is a quad formatted address or mask, since
         *  InetAddress.getByName accepts more forms than that.
         *
         *  @param s the string representation of the IP value to parse.
         *  @throws IllegalArgumentException if the value is not four
         *  dot-separated integers in the range 0-255.
         */
        private static void validateQuadFormattedAddress( String s ) {
            // Empty elements are kept, so "1.2.3.4." or "1..2.3.4" fails as not an integer.
            String[] elements = s.split("\\.", -1);
            if (elements.length != 4) {
                throw new IllegalArgumentException("Address/mask value (" + s +
                        ") must be " +
                        "specified as a quad formatted string");
            }
            int count = 0;
            for (String element : elements) {
                count++;

                try {
                    int val = Integer.parseInt(element);
                    if (val < 0 || val > 255) {
                        throw new IllegalArgumentException("Element " +
                                count + " in quad formatted address (" +
                                val +  ") is out of range. " +
                                "Valid range is 0-255.");
                    }
                } catch (NumberFormatException ex) {
                    // parseInt's NumberFormatException is rethrown with the element's 1-based
                    // position.
                    throw new IllegalArgumentException("Element " + count +
                            " in quad formatted " +
                            "address (" + element + ") is not an integer.");
                }
            }
        }

        /**
         * Accepts "a.b.c.d", "a.b.c.d/n" with n in 0-32, or "a.b.c.d/m.m.m.m" with a contiguous
         * mask. The quad check runs before getByName, so getByName only ever sees an IP literal
         * and never does a host-name lookup. Every failure surfaces as IllegalArgumentException.
         */
        private void parseEndpointAddress( String addr ) {
            try {
                // Splits at the first "/". Anything after a second "/" is part of the mask string
                // and fails both mask forms.
                int idx = addr.indexOf("/");
                if (idx != -1) {
                    // Parse the address.
                    String addrPart = addr.substring(0, idx);
                    validateQuadFormattedAddress(addrPart);
                    address = InetAddress.getByName(addrPart);

                    String maskString = addr.substring(idx + 1);
                    // The integer form is tried first, and a NumberFormatException means the mask
                    // is a dotted quad. The range error below is a plain IllegalArgumentException,
                    // not a NumberFormatException, so it escapes this catch.
                    try {
                        maskBits = Integer.parseInt(maskString);
                        if (maskBits < 0 || maskBits > 32) {
                            throw new IllegalArgumentException("Integer formatted mask must be " +
                                "in the range [0-32]");
                        }
                    } catch (NumberFormatException exc) {
                        validateQuadFormattedAddress(maskString);
                        // Parse the mask. Note that the mask might not be a "contiguous" mask. If it's
                        // not contiguous the bit count will not match what the mask variable signifies.

                        InetAddress maskAddress = InetAddress.getByName(maskString);

                        // Recreate integer.
                        byte[] b = maskAddress.getAddress();
                        maskBits = 0;
                        for (int i = 0; i < 4; i++) {
                            maskBits |= (b[i] & 0xff) << ((3 - i) * 8);
                        }

                        // If the number of 1-bits plus number of trailing 0-bits add up to 32
                        // then this is a contiguous mask.
                        if ((Integer.bitCount(maskBits) + Integer.numberOfTrailingZeros(maskBits)) != 32) {
                            throw new IllegalArgumentException("Mask must be a contiguous bit field");
                        }

                        // Now determine ultimate bit count.
                        maskBits = 32 - Integer.numberOfTrailingZeros(maskBits);
                    }
                } else {
                    validateQuadFormattedAddress(addr);
                    address = InetAddress.getByName(addr);
                    // A bare address is a single host.
                    maskBits = 32;
                }
            } catch (UnknownHostException exc) {
                // Wraps UnknownHostException so callers see only IllegalArgumentException.
                throw new IllegalArgumentException("address or mask  cannot be parsed to a " +
                        "valid IP address: " + exc.getMessage());
            }

            // We don't allow IPv6 addresses.
            if (!(address instanceof Inet4Address)) {
                // address is non-null here, since every path above either assigned it or threw.
                throw new IllegalArgumentException(address.getHostAddress() + " is not an" +
                        " IPv4 address");
            }
        }

        /**
         * The endpoint is identified by a resource UUID. Its type stays 0 and it has no address.
         */
        public static Endpoint createGridEndpoint(UUID uuid) {
            return new Endpoint(uuid);
        }

        public static Endpoint createInetAddressEndpoint(String address) {
            return new Endpoint(address);
        }

        public static Endpoint createInetAddressEndpoint(InetAddress address) {
            // getHostAddress yields a bare literal, so the mask is always 32. An IPv6 literal
            // fails the quad check with IllegalArgumentException, and a null address throws
            // NullPointerException.
            return new Endpoint(address.getHostAddress());
        }

        /**
         * Compares all four fields. A deserialized special endpoint therefore equals the shared
         * constant, and two address endpoints that differ only in mask are unequal.
         */
        public boolean equals( Object obj ) {
            if (obj == this) {
                return true;
            }

            if (obj == null) {
                return false;
            }

            if (getClass() != obj.getClass()) {
                return false;
            }

            final Endpoint other = (Endpoint) obj;
            if (this.uuid != other.uuid && (this.uuid == null || !this.uuid.equals(other.uuid))) {
                return false;
            }

            if (this.address != other.address && (this.address == null || !this.address.equals(other.address))) {
                return false;
            }

            if (this.maskBits != other.maskBits) {
                return false;
            }

            if (this.type != other.type) {
                return false;
            }
            
            return true;
        }

        /**
         * Uses the same fields as equals, which keeps the two consistent for hashed collections.
         */
        public int hashCode() {
            int hash = 7;
            hash = 67 * hash + (this.uuid != null ? this.uuid.hashCode() : 0);
            hash = 67 * hash + (this.address != null ? this.address.hashCode() : 0);
            hash = 67 * hash + this.maskBits;
            hash = 67 * hash + this.type;
            return hash;
        }

        /**
         * Restores the constructors' invariants on the read fields. A special type has no UUID or
         * address, and type 0 has exactly one of the two.
         */
        private void readObject( ObjectInputStream in )
                throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            if (this.type != 0) {
                /* A special endpoint type, UUID and address cannot be set and
                 * type must be one of the predefined constants.
                 */
                if (this.type != Endpoint.NET_TYPE
                        && this.type != Endpoint.ANY_TYPE
                        && this.type != Endpoint.BROADCAST_TYPE) {
                    throw new InvalidObjectException("Incorrect type for endpoint");
                }
                if (this.uuid != null || this.address != null) {
                    throw new InvalidObjectException("Special endpoints must not contain" +
                            " address/UUID information");
                }
            } else {
                /* Non-network/any endpoint must contain a valid address
                 * or uuid, not both.
                 */
                if (this.uuid == null && this.address == null) {
                    throw new InvalidObjectException("Non-network/any endpoint must contain " +
                            "an address or UUID");
                }
                if (this.address != null && this.uuid != null) {
                    throw new InvalidObjectException("Non-network/any endpoint must not " +
                            "specify both UUID and address");
                }
            }
        }
       
    }
    
    /** Creates a filter rule with the specified options.
     *  @param options the options mask for this rule as a bit or combination,
     *         e.g. <code>IN | TCP | PASS</code>.
     *  @throws IllegalArgumentException if <code>options</code> does not contain
     *          a valid bitwise OR of specified constants.
     */
    private PacketFilterRule( int options ) {     
        // Options are validated before they are stored, so an invalid mask never reaches a
        // constructed rule.
        validateOptions(options);
        this.options = options;
    }
    
    /** Creates a filter rule with the specified options and endpoint. This is a
     *  convenience method for cases where the user does not want to provide
     *  source and destination port rules as strings.
     *  @param options the options mask for this rule as a bit or combination,
     *         e.g. <code>IN | TCP | PASS</code>.
     *  @param filteringEndpoint the endpoint to which this rule applies. Rule
     *         direction IN matches incoming packets on this endpoint; direction
     *         OUT matches outgoing packets from this endpoint.
     *  @throws NullPointerException if <code>filteringEndpoint</code> is
     *          <code>null</code>.
     *  @throws IllegalArgumentException if <code>options</code> does not contain
     *          a valid bitwise OR of specified constants.
     */
    private PacketFilterRule( int options, Endpoint filteringEndpoint ) {
        // this(options) must run first, because validateAddress reads options through
        // isIncomingRule.
        this(options);
        validateAddress(filteringEndpoint);
        this.filteringEndpoint = filteringEndpoint;
    }
    
    /** Creates a filter rule with the specified options, endpoint and
     *  source/destination port rule strings. Note that the use of
     *  <code>BROADCAST</code> as the filter rule endpoint requires rule
     *  direction to be <code>OUT</code>.
     *
     *  @param options the options mask for this rule as a bit or combination,
     *         e.g. <code>IN | TCP | PASS</code>.
     *  @param filteringEndpoint the endpoint to which this rule applies. Rule
     *         direction IN matches incoming packets on this endpoint; direction
     *         OUT matches outgoing packets from this endpoint.
     *  @param sourcePortRule the source-port range for this rule. If it is
     *         null, all ports are matched by this rule.
     *  @param destinationPortRule the destination-port range for this rule.
     *         If it is null, all ports are matched by this rule.
     *  @throws NullPointerException if <code>filteringEndpoint</code> is
     *          <code>null</code>.
     *  @throws IllegalArgumentException if <code>options</code> does not contain
     *          a valid bitwise OR of specified constants.
     *  @throws IllegalArgumentException if a rule or combination of rules is
     *          inconsistent. (E.g. <code>IN BROADCAST</code> is illegal.)
     */
    private PacketFilterRule( int options, Endpoint filteringEndpoint, 
            String sourcePortRule, String destinationPortRule ) {
        this(options, filteringEndpoint);
        // The fields are set before validation, but if validation throws, the instance is never
        // returned.
        this.sourcePortRule = sourcePortRule;
        this.destinationPortRule = destinationPortRule;

        // A null port rule matches all ports and is not validated.
        if (sourcePortRule != null) {
            validatePortRule(sourcePortRule);
        }
        if (destinationPortRule != null) {
            validatePortRule(destinationPortRule);
        }
    }

    /**
     * A null endpoint throws NullPointerException. BROADCAST is allowed only with OUT, and equals
     * is used so that a deserialized copy of BROADCAST is caught as well.
     */
    private void validateAddress( Endpoint filteringEndpoint ) {
        if (filteringEndpoint == null) {
            throw new NullPointerException("Filtering endpoint must be non-null");
        }
        if (filteringEndpoint.equals(Endpoint.BROADCAST)
                && isIncomingRule()) {
            throw new IllegalArgumentException( "Broadcast filtering can only be " +
                    "specified for outgoing rules");
        }
    }

    /**
     * Accepts "op N", with op one of the unary operands, or "N1 op N2", with op being <> or ><.
     * Ports must be 0-65535. Examples are "> 1023" and "1024 <> 2048".
     */
    private void validatePortRule( String portRule ) {
        /* These operands are only valid as unary operands (to a single port). */
        String[] operands =  {"<", ">", "=", "!=", "<=", ">="};

        /* These are valid ranges for a pair of port numbers. */
        String[] ranges = {"<>", "><"};

        // Group 1 is the optional first port plus trailing whitespace, and it is the empty string,
        // not null, when absent. Group 3 is the operator and group 4 the last port. The whole
        // string must match, so no other text may stand before or after the rule.
        Pattern p = Pattern.compile("(([0-9]*)\\s*)?([<>!=]+\\s*)([0-9]+)" );
        Matcher matcher = p.matcher(portRule);

        if (matcher.matches()) {
            // Check if we got a real op in there or garbage.
            boolean match = false;
            boolean isRangeExp = false;
            // After trimming, the operator must equal a listed one exactly, so forms like "=<" or
            // "<<" are rejected.
            for (int i = 0; i < operands.length; i++) {
                if (matcher.group(3).trim().equals(operands[i])) {
                    match = true;
                    break;
                }
            }

            // If not unary, check if we got a range.
            if (!match) {
                for (int i = 0; i < ranges.length; i++) {
                    if (matcher.group(3).trim().equals(ranges[i])) {
                        match = true;

                        // Note that we only set the range flag here,
                        //thus avoiding several match variables.
                        isRangeExp = true;
                        break;
                    }
                }
            }

            // This branch is reached when the operator characters form no listed operand or range,
            // e.g. "!<".
            if (!match) {
                throw new IllegalArgumentException("No valid operand or range " +
                        "expression found in port rule (" + portRule + ")");
            }

            // A port string too long for an int makes parseInt throw NumberFormatException, itself
            // an IllegalArgumentException, before the 65535 check.
            if (isRangeExp) {
                // A range operator with only one port, e.g. "<> 80", is rejected.
                if (matcher.group(1).length() == 0) {
                    throw new IllegalArgumentException("Port rule (" + portRule +
                            ") involves " + "a range expression and must " +
                            "have two port parameters");
                }

                // Compare first operand (here lower limit)
                if (Integer.parseInt(matcher.group(1).trim()) > 65535) {
                    throw new IllegalArgumentException("Port specified in port rule (" +
                            portRule + ") is outside valid " +
                            "range 0-65535");
                }
            } else {
                // A unary operand preceded by a number, e.g. "80 > 90", is rejected.
                if (matcher.group(1).length() != 0) {
                    throw new IllegalArgumentException("Port rule (" + portRule +
                            ") with " + "unary operand must specify " +
                            "only one port number");
                }
            }

            // Compare upper/lower operand (here upper)
            if (Integer.parseInt(matcher.group(4)) > 65535) {
                throw new IllegalArgumentException("Port specified in port rule (" +
                        portRule + ") is outside valid " +
                        "range 0-65535");
            }
        } else {
            // Reached when the string is not an operator and port, with an optional first port.
            throw new IllegalArgumentException("The string \"" + portRule +
                    "\" cannot be parsed into a valid " +
                    "port rule");
        }
    }

    /**
     * A valid mask has exactly one action, one protocol and one direction, plus at most one
     * blocking reply. QUICK and KEEP_STATE are free.
     */
    private void validateOptions( int options ) throws IllegalArgumentException {
        int count = 0;
        
        // Fewer than 21 leading zeros means a bit at 0x800 or above is set, and any negative value
        // has this too. All defined flags fit in 0x7FF.
        if ((Integer.numberOfLeadingZeros(options) < 21)) {
           throw new IllegalArgumentException("Options mask is not a valid bitwise OR of supported constants.");
        }

        // Every BLOCK_* constant contains BLOCK (0x40), so PASS combined with any of them counts
        // two actions and fails.
        int[] actions = { BLOCK, PASS };
        for (int action : actions) {
            if ((options & action) == action) {
                count++;
            }
        }

        if (count != 1) {
            throw new IllegalArgumentException("Rule must specify at" +
                    (count == 0 ? " least " : " most ") +
                    "one of pass/block as action");
        }

        count = 0;

        // BLOCK_TCP_RESET (0x148) contains TCP (0x08), so combining it with UDP counts two
        // protocols and fails here.
        int[] protocols = { UDP, TCP };
        for (int protocol : protocols) {
            if ((options & protocol) == protocol) {
                count++;
            }
        }

        if (count != 1) {
            throw new IllegalArgumentException("Rule must specify at" +
                    (count == 0 ? " least " : " most ") +
                    "one of TCP/UDP as protocol");
        }

        count = 0;

        int[] directions = { IN, OUT };
        for (int direction : directions) {
            if ((options & direction) == direction) {
                count++;
            }
        }

        if (count != 1) {
            throw new IllegalArgumentException("Rule must specify at" +
                    (count == 0 ? " least " : " most ") +
                    "one of in/out as direction");
        }

        // The TCP reset bit is only allowed in blocking TCP rules.
        if (((options & 0x100) == 0x100) &&
                (((options & TCP) != TCP) ||
                 ((options & BLOCK) != BLOCK))) {
            // Reachable only when 0x100 is set directly, since BLOCK_TCP_RESET already carries
            // both TCP and BLOCK.
            throw new IllegalArgumentException("Illegal flag in rule options");
        }

        // Each flag includes BLOCK, so the test in effect counts the reply bits 0x100, 0x200 and
        // 0x400. For example, BLOCK_PORT_UNREACHABLE | BLOCK_PROTOCOL_UNREACHABLE is 0x640, which
        // counts 2 and is rejected.
        count = 0;
        if ((options & BLOCK) == BLOCK) {
            int[] blockingFlags = {
                BLOCK_TCP_RESET,
                BLOCK_PORT_UNREACHABLE,
                BLOCK_PROTOCOL_UNREACHABLE};
        
            for (int flag : blockingFlags) {
                if ((options & flag) == flag) {
                    count++;
                }
            }
            if (count > 1) {
                throw new IllegalArgumentException(
                        "Rule may not specify more than one " +
                        "TCP/ICMP blocking flag");
            }
        }

        if (((options & BLOCK_TCP_RESET) == BLOCK_TCP_RESET) &&
                ((options & UDP) == UDP)) {
            throw new IllegalArgumentException(
                    "The TCP reset action may only be used in a TCP protocol rule.");
        }
        
        return;
    }
    
    /**
     * Gets the filter rule endpoint to which this rule applies: either an UUID of
     * a resource, an IP address or one of the special endpoints.
     * @return the endpoint which is to be matched by this rule; 
     * @see #isIncomingRule
     */
    public Endpoint getFilterEndpoint() {
        // Never null, since both construction and deserialization pass validateAddress.
        return filteringEndpoint;
    }

    /**
     * Returns true if this rule is a blocking rule, that is, if this rule is set
     * to drop any traffic matched by this rule.
     * @return true if this is a blocking rule, false if it is a passing rule.
     */
    public boolean isBlockingRule() {
        return (options & BLOCK) == BLOCK;
    }
    
    /**
     * Returns true if this rule is an incoming rule, that is, if this rule 
     * applies to any incoming (inbound) traffic.
     * @return true if this is an incoming rule, else false.
     * @see #getFilterEndpoint
     */
    public boolean isIncomingRule() {
        return (options & IN) == IN;
    }
    
    /**
     * Creates an instance of PacketFilterRule with the specified options
     * and filter endpoint. 
     * @param options the rule options to specify, for example <code>TCP |IN| BLOCK</code>.
     * @param filteringEndpoint the filter rule endpoint for this rule.
     * @return the generated instance of PacketFilterRule.
     * @throws NullPointerException if <code>filteringEndpoint</code> is <code>null</code>.
     * @throws IllegalArgumentException if the rule options are inconsistent.
     */
    public static PacketFilterRule createFilterRule(int options, Endpoint filteringEndpoint) {
        return new PacketFilterRule(options, filteringEndpoint);
    }
   
    /** 
     * Creates an instance of PacketFilterRule with the specified options,
     * filter endpoint and source/destination ports.
     * @param options the rule options to specify, for example <code>TCP |IN| BLOCK</code>.
     * @param filteringEndpoint the filter rule endpoint for this rule.
     * @param sourcePortRule the source-port range for this rule. If it is null,
     *        all ports are matched by this rule.
     * @param destinationPortRule the destination-port range for this rule.
     *        If it is null, all ports are matched by this rule.
     * @return the generated instance of PacketFilterRule.
     * @throws NullPointerException if <code>filteringEndpoint</code> is
     *          <code>null</code>.
     * @throws IllegalArgumentException if <code>options</code> does not contain
     *          a valid bitwise OR of specified constants.
     * @throws IllegalArgumentException if a rule or combination of rules is
     *          inconsistent. (E.g. <code>IN BROADCAST</code> is illegal.)
     */
    public static PacketFilterRule createFilterRule(int options, Endpoint filteringEndpoint, String sourcePortRule, String destinationPortRule) {
        return new PacketFilterRule(options, filteringEndpoint, sourcePortRule, destinationPortRule);
    }
    
    /**
     * Return true if this is a stateful rule.
     * @return true if this is a stateful rule.
     */
    public boolean isStatefulRule() {
        return (options & KEEP_STATE) == KEEP_STATE;
    }

    /**
     * Return true if this is a quick rule, that is, if this rule is the last one applied to
     * traffic matched by this rule.
     * @return true if this is a quick rule.
     */
    public boolean isQuickRule() {
        return (options & QUICK) == QUICK;
    }

    /** Return the rule options for this filter rule, as a bitwise OR of the
     *  options specified by this class.
     */
    public int getRuleOptions() {
        return options;
    }

    /** Return the source-port rule for this filter rule.
     */
    public String getSourcePortRule() {
        return sourcePortRule;
    }

    /** Return the destination-port rule for this filter rule.
     */
    public String getDestinationPortRule() {
        return destinationPortRule;
    }

    /**
     * True when BLOCK and either ICMP reply bit are set. The masks include BLOCK because each flag
     * constant does.
     */
    private boolean containsIcmpReturn() {
        return ((options & (BLOCK | BLOCK_PROTOCOL_UNREACHABLE)) ==
                    (BLOCK | BLOCK_PROTOCOL_UNREACHABLE)) 
                || 
                ((options & (BLOCK | BLOCK_PORT_UNREACHABLE)) ==
                 (BLOCK | BLOCK_PORT_UNREACHABLE));
    }
    
    private boolean containsTcpReset() {
        return ((options &
                (BLOCK | BLOCK_TCP_RESET)) == (BLOCK | BLOCK_TCP_RESET));
    }

    /**
     * Returns a human-readable representation of this rule.
     * @return a string representation of this rule.
     */
    public String toString() {
        // rep is transient, so it is null after deserialization and rebuilt on first use. Options,
        // endpoint and port rules are never reassigned after construction, so the cached text
        // stays current.
        if (rep == null) {
            rep = createStringRep();
        }
        return rep;
    }

    private String createStringRep() {
        StringBuilder sb = new StringBuilder();
        sb.append(
                String.format("%-23s %s%n", "Rule Direction:",
                    isIncomingRule() ? "inbound" : "outbound"));
        
        sb.append(
                String.format("%-23s %s", "Rule Action:",
                    isBlockingRule() ? "block" : "pass"));

        sb.append(String.format("%s", containsTcpReset() ? " and TCP Reset" : ""));

        sb.append(String.format("%s",
                    containsIcmpReturn() ? " and return ICMP" : ""));

        sb.append(
                String.format("%n%-23s %s", "Quick rule:",
                    (isQuickRule() ? "true" : "false")));
        
        // Exactly one protocol bit is set, so one of these two appends is empty. The line's
        // newline comes with the UDP append, giving e.g. "Protocol: tcp".
        sb.append(
                String.format("%n%-23s %s", "Protocol:",
                    (((options & TCP) == TCP) ? "tcp" : "")));
        
        sb.append(
                String.format("%s%n",
                    (((options & UDP) == UDP) ? "udp" : "")));

        sb.append(
                String.format("%-23s %s%n", "Source port rule:",
                    sourcePortRule != null ? sourcePortRule : "none"));

        sb.append(
                String.format("%-23s %s%n", "Destination port rule:",
                    destinationPortRule != null ? destinationPortRule : "none"));
        
        String endpoint = filteringEndpoint.equals(Endpoint.NETWORK) ?
            "customer network" :
                filteringEndpoint.equals(Endpoint.ANY) ?
                    "any" :
                    filteringEndpoint.equals(Endpoint.BROADCAST) ?
                    "broadcast" :
                    filteringEndpoint.getAddress() != null ?
                        filteringEndpoint.getAddress().getHostAddress() + "/" +
                        filteringEndpoint.getMaskBits() :
                        "address w/ UUID " + filteringEndpoint.getUuid().toString();
                    
        sb.append(
                String.format("%-23s %s%n", "Filter endpoint:",
                    endpoint));
        
        return sb.toString();
    }
    
    private void readObject( ObjectInputStream in )
            throws IOException, ClassNotFoundException {
        // defaultReadObject bypasses the constructors, so their checks rerun here on the read
        // fields. validateAddress depends on options, which is already restored.
        in.defaultReadObject();
        ValueChecks.wrapForReadObject(
            new Runnable() {
                public void run() {
                validateOptions(options);

                if (sourcePortRule != null) {
                    validatePortRule(sourcePortRule);
                }

                if (destinationPortRule != null) {
                    validatePortRule(destinationPortRule);
                }
                validateAddress(filteringEndpoint);
                }
            }
        );
    }
}
