package com.sun.caroline.platform;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP Virtual Service configuration.
 */
public class HttpVirtualServiceConfiguration extends NetworkConfiguration {

    // Update serialVersionUID if serialized fields are changed
    private static final long serialVersionUID = 2L;

    /**
     * Default connection timeout in milliseconds, used when none is set and when a serialized form
     * has no timeout field.
     */
    private static final int DEFAULT_TIMEOUT = 2048000;

    /**
     * A cookie information.
     */
    public static final class CookieInfo implements Serializable {

        // Update serialVersionUID if serialized fields are changed
        private static final long serialVersionUID = 2L;

        /**
         * Builds a cookie information.
         * The name must be ASCII and contain only letters, digits, '-' and '_'.
         * The path must start with "/" and have no query or fragment.
         * @param  name    the cookie name. It must not start with $.
         * @param  domain  the cookie domain. null means don't care. If not null,
         *                 it needs to be a well-formed domain.
         * @param  path    the path
         * @throws IllegalArgumentException if any error condition applies
         * @throws NullPointerException if the name is null
         */
        public CookieInfo(String name, String domain, String path) {
            // Shared with readObject so a deserialized cookie passes the same checks as a
            // constructed one.
            init(name, domain, path);
        }

        private String name;
        private String domain;
        private String path;

        /**
         * Gets the name of this cookie.
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * Gets the cookie path.
         * @return the path
         */
        public String getPath() {
            return path;
        }

        /**
         * Gets the domain of this cookie.
         * @return the domain
         */
        public String getDomain() {
            return domain;
        }

        /**
         * Validates and assigns in order; name is stored before domain and path are checked, so a
         * later failure leaves a partly set object, which the constructor and readObject both
         * abandon by throwing.
         */
        private void init(String name, String domain, String path) {
            if (name == null) {
                throw new NullPointerException("name cannot be null");
            }

            // Checked before the character scan, which would also reject '$' but with a less
            // specific message.
            if (name.startsWith("$")) {
                throw new IllegalArgumentException("name cannot start with $");
            }

            Charset cs = Charset.forName("US-ASCII");
            CharsetEncoder ce = cs.newEncoder();

            //
            // Check ASCII
            //
            if (!ce.canEncode(name)) {
                throw new IllegalArgumentException(
                    "Name must be ASCII encodable");
            }
            // The encoder check above guarantees every byte is below 128, so the Character tests
            // below see real ASCII code points.
            try {
                byte []bArray = name.getBytes("US-ASCII");
                //
                // Only letters, digits, '-' and '_' are allowed in a name
                //
                for (byte b: bArray) {
                    // For ASCII bytes Character.isLetter accepts only A-Z and a-z, so the name is
                    // limited to those, 0-9, '-' and '_'; an empty name passes this loop.
                    if (Character.isLetter(b)) {
                        continue;
                    }
                    if (Character.isDigit(b)) {
                        continue;
                    }
                    if (b == '-' || b == '_') {
                        continue;
                    }

                    throw new IllegalArgumentException(
                    "name contains illegal character (" + b + ')');
                }
            } catch (UnsupportedEncodingException use) {
                // US-ASCII is a charset every Java platform must support, so this cannot happen.
                throw new AssertionError("Cannot find ASCII encoder");
            }
            this.name = name;

            // A null domain leaves the field null; a leading dot is allowed here, but an IP
            // address is not.
            if (domain != null) {
                checkDomain(domain, false, false);
                this.domain = domain;
            }

            // A null path is accepted and stays null.
            if (path != null) {
                if (!path.startsWith("/")) {
                    throw new IllegalArgumentException(
                        "invalid path");
                }
                try {
                    if (!ce.canEncode(path)) {
                        throw new IllegalArgumentException(
                            "path must be ASCII encodable");
                    }

                    // The path is parsed under a fixed http authority so the URI class can split
                    // off any query or fragment; for example "/a?x=1" gives a raw query of "x=1"
                    // and is rejected.
                    URI u = new URI("http://foo.com" + path);
                    u.parseServerAuthority();
                    if (u.getRawFragment() != null || u.getRawQuery() != null) {
                        throw new IllegalArgumentException(
                            "Path cannot have query or fragment");
                    }
                    this.path = path;
                } catch (URISyntaxException use) {
                    throw new IllegalArgumentException(
                        "Illegal path " + path);
                }

            }
        }

        public String toString() {
            return
                "CookieInfo" +
                " [name: " + name + ", path: " + path +
                ", domain: " + domain + ']';
        }

        /**
         * Serialized fields bypass the constructor, so they are checked again here and any failure
         * is reported as an InvalidObjectException.
         */
        private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            try {
                init(name, domain, path);
            } catch (RuntimeException re) {
                InvalidObjectException ioe =
                    new InvalidObjectException("invalid cookie info");
                ioe.initCause(re);
                throw ioe;
            }

        }

    }

    /**
     * A Request Policy.
     */
    public static final class RequestPolicy implements Serializable {
        // Update serialVersionUID if serialized fields are changed
        private static final long serialVersionUID = 2L;

        /**
         * Builds a request policy.
         * @param objectRule the object rule
         * @param realServices  a collection of real services. Can be empty.
         * @param cookieInfo the optional cookie information. Cannot be specified
         *                   if the realServices is empty.
         * @param sorrySetting the sorry setting
         * @param rewriteRedirect whether the redirect should be rewritten
         * @throws IllegalArgumentException if
         *           - at least one real service is not valid
         *           - cookie info is not null and the real services is empty
         * @throws NullPointerException if the realServices, objectRule or
         *           sorrySetting is null
         */
        public RequestPolicy(
            ObjectRule objectRule,
            Collection<RealService> realServices,
            CookieInfo cookieInfo,
            SorrySetting sorrySetting,
            boolean rewriteRedirect) {
            // Shared with readObject so deserialized policies get the same checks and copies.
            init(objectRule, realServices, cookieInfo, sorrySetting,
                rewriteRedirect);

        }

        /**
         * Builds a request policy.
         * @param objectRule the object rule
         * @param realServices  a collection of real services. Can be empty.
         * @param cookieInfo the optional cookie information. Cannot be specified
         *                   if the realServices is empty.
         * @param sorrySetting the sorry setting
         * @throws IllegalArgumentException if
         *           - at least one real service is not valid
         *           - cookie info is not null and the real services is empty
         * @throws NullPointerException if the realServices, objectRule or
         *           sorrySetting is null
         */
        public RequestPolicy(
            ObjectRule objectRule,
            Collection<RealService> realServices,
            CookieInfo cookieInfo,
            SorrySetting sorrySetting) {
            init(objectRule, realServices, cookieInfo, sorrySetting, false);

        }

        /**
         * Builds a request policy.
         * @param objectRule the object rule
         * @param sorrySetting the sorry setting
         * @throws NullPointerException if the object rule or sorrySetting is null.
         */
        public RequestPolicy(
            ObjectRule objectRule,
            SorrySetting sorrySetting) {
            // Gives a policy with no real services and therefore no cookie information.
            init(objectRule, new ArrayList<RealService>(), null, sorrySetting, false);
        }

        private CookieInfo cookieInfo = null;
        private Collection<RealService> realServices = null;
        private ObjectRule objectRule;
        private SorrySetting sorrySetting;
        private boolean rewriteRedirect = false;

        /**
         * Null checks run before prepareRS so a null rule or sorry setting is reported first;
         * prepareRS then throws on a null collection.
         */
        private void init(
            ObjectRule objectRule,
            Collection<RealService> realServices,
            CookieInfo cookieInfo,
            SorrySetting sorrySetting,
            boolean rewriteRedirect) {

            if (objectRule == null || sorrySetting == null) {
                throw new NullPointerException("null objectRule or sorrySetting");
            }
            // Keeps a deep copy so later changes to the caller's collection or its elements do not
            // reach this policy.
            this.realServices = prepareRS(realServices);
            this.objectRule = objectRule;
            // Tests the caller's collection, which has the same size as the copy just made.
            if (realServices.isEmpty() && cookieInfo != null) {
                throw new IllegalArgumentException(
                    "cookieInfo cannot be specified with empty realServices");
            }
            this.sorrySetting = sorrySetting;
            this.cookieInfo = cookieInfo;
            this.rewriteRedirect = rewriteRedirect;
        }

        /**
         * Gets the cookie information.
         * @return the cookie's information
         */
        public CookieInfo getCookieInfo() {
            return cookieInfo;
        }

        /**
         * Gets the real services. The returned collection is modifiable.
         * @return the collection of real services
         */
        public Collection<RealService> getRealServices() {
            // Returns a fresh deep copy on each call, so changes to the result do not affect this
            // policy.
            return copyRS(realServices);
        }


        /**
         * Gets the rewriteRedirect setting.
         * @return the rewriteRedirect setting
         */
        public boolean getRewriteRedirect() {
            return rewriteRedirect;
        }

        /**
         * Gets the object rule.
         * @return the object rule
         */
        public ObjectRule getObjectRule() {
            return objectRule;
        }


        /**
         * Gets the sorry setting.
         * @return the sorry setting
         */
        public SorrySetting getSorrySetting() {
            return sorrySetting;
        }

        public String toString() {
            return
                "RequestPolicy [objectRule: " + objectRule +
                ", realServices: " + realServices +
                ", cookieInfo: " + cookieInfo +
                ", sorrySetting: " + sorrySetting + ']';
        }

        /**
         * Re-running init also replaces the deserialized collection with a deep, duplicate-checked
         * copy.
         */
        private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            try {
                init(objectRule, realServices, cookieInfo,
                    sorrySetting, rewriteRedirect);

            } catch (RuntimeException re) {
                InvalidObjectException ioe =
                    new InvalidObjectException("invalid request policy");
                ioe.initCause(re);
                throw ioe;
            }

        }

    }

    /**
     * A Sorry Page setting.
     */
    public static final class SorrySetting implements Serializable {

        // Update serialVersionUID if serialized fields are changed
        private static final long serialVersionUID = 2L;

        /**
         * Action types.
         */
        public static enum Action {
            /**
             * Close.
             */
            CLOSE,
            /**
             * Redirect.
             */
            REDIRECT,
            /**
             * Reset.
             */
            RESET,
            /**
             * Default.
             */
            DEFAULT
        };

        /**
         * Constructs a sorry page.
         * @param action the action
         * @param uri if action is Redirect, it specifies the redirection
         * @throws NullPointerException if the action is null,
         *             or the action is Redirect and the uri is null
         * @throws IllegalArgumentException if the action is not Redirect and the uri
         *            is not null
         */
        public SorrySetting(Action action, URI uri) {
            validate(action, uri);
            this.action = action;
            this.uri = uri;
        }

        private URI uri;
        private Action action;

        /**
         * Gets the action.
         * @return the action
         */
        public Action getAction() {
            return action;
        }


        /**
         * Gets the URI (or null).
         * @return the URI
         */
        public URI getURI() {
            return uri;
        }

        public String toString() {
            return "SorrySetting [action: " + action + ", uri: " + uri + ']';
        }

        /**
         * REDIRECT requires a URI and every other action forbids one.
         */
        private static void validate(Action action, URI uri) {
            if (action == null) {
                throw new NullPointerException("action cannot be null");
            }
            if (action == Action.REDIRECT) {
                if (uri == null) {
                    throw new NullPointerException("Redirect action needs URI");
                }
            } else {
                if (uri != null) {
                    throw new IllegalArgumentException("Default, Close, Reset cannot have a URI");
                }
            }
        }

        private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            try {
                validate(action, uri);
            } catch (RuntimeException e) {
                InvalidObjectException ioe = new InvalidObjectException(
                    "invalid field");
                ioe.initCause(e);
                throw ioe;
            }
        }

    }

    /**
     * Base of a rule tree built from ComponentMatch leaves joined by And, Or and Not.
     */
    public static abstract class ObjectRule implements Serializable {
        // Update serialVersionUID if serialized fields are changed
        private static final long serialVersionUID = 2L;

        /**
         * URIComponent choices.
         */
        public static enum URIComponent {
            /**
             * URI.
             */
            URI,
            /**
             * URI_HOST.
             */
            HOST,
            /**
             * URI_PATH.
             */
            PATH,
            /**
             * URI_ALLFILE.
             */
            FINAL_SEGMENT,
            /**
             * URI_BASENAME.
             */
            BASENAME,
            /**
             * URI_SUFFIX.
             */
            SUFFIX,
            /**
             * URI_QUERY.
             */
            QUERY
        }

        /**
         * Puts this rule first, then the arguments, so a.or(b) has at least two operands; a null
         * argument is rejected by the Or constructor.
         */
        public Or or(ObjectRule... orArray) {
            ObjectRule[] oa = new ObjectRule[orArray.length + 1];
            System.arraycopy(orArray, 0, oa, 1, orArray.length);
            oa[0] = this;
            return new Or(oa);
        }

        /**
         * Same layout as or(): this rule first, followed by the arguments.
         */
        public And and(ObjectRule... orArray) {
            ObjectRule[] oa = new ObjectRule[orArray.length + 1];
            System.arraycopy(orArray, 0, oa, 1, orArray.length);
            oa[0] = this;
            return new And(oa);
        }

        public Not not() {
            return new Not(this);
        }

        /**
         * And and Or need at least two operands and no null operand.
         */
        private static void validateBinaryOp(ObjectRule[] or) {
            if (or.length < 2) {
                throw new IllegalArgumentException("Less than two elements");
            }
            for (ObjectRule ori: or) {
                if (ori == null) {
                    throw new NullPointerException("Null element in array");
                }
            }
        }

        public static final class ComponentMatch extends ObjectRule {
            // Update serialVersionUID if serialized fields are changed
            private static final long serialVersionUID = 2L;

            public ComponentMatch(URIComponent uriComponent, String matchString) {
                validate(uriComponent, matchString);
                this.uriComponent = uriComponent;
                this.matchString = matchString;
            }

            private URIComponent uriComponent;
            private String matchString;

            public URIComponent getUriComponent() {
                return uriComponent;
            }

            public String getMatchString() {
                return matchString;
            }

            /**
             * Only printable ASCII other than the double quote is allowed, so toString can quote
             * the string without escaping; code 127 and 0-31 are control characters.
             */
            private void validate(URIComponent uriComponent,
                String matchString) {
                if (uriComponent == null || matchString == null) {
                    throw new NullPointerException("URIComponent or matchString cannot be null");
                }

                Charset cs = Charset.forName("US-ASCII");
                CharsetEncoder ce = cs.newEncoder();
                if (!ce.canEncode(matchString)) {
                    throw new IllegalArgumentException("matchString must be ASCII encodable");
                }
                try {
                    byte []bArray = matchString.getBytes("US-ASCII");
                    for (byte b: bArray) {
                        // 34 is the double quote.
                        if ((b >= 0 && b <= 31) || b == 127 || b == 34) {
                            throw new IllegalArgumentException("matchString contains illegal characters");
                        }
                    }
                } catch (UnsupportedEncodingException use) {
                    throw new AssertionError("Cannot find ASCII encoder");
                }
            }

            public String toString() {
                String component;
                // Prints the long URI_ names rather than the enum names; FINAL_SEGMENT prints as
                // URI_ALLFILE.
                switch (getUriComponent()) {
                    case URI:
                        component = "URI";
                        break;
                    case HOST:
                        component = "URI_HOST";
                        break;
                    case PATH:
                        component = "URI_PATH";
                        break;
                    case FINAL_SEGMENT:
                        component = "URI_ALLFILE";
                        break;
                    case BASENAME:
                        component = "URI_BASENAME";
                        break;
                    case SUFFIX:
                        component = "URI_SUFFIX";
                        break;
                    case QUERY:
                        component = "URI_QUERY";
                        break;

                    default:
                        throw new AssertionError("Unexpected component");
                }
                return component + " matches \"" + matchString + '"';
            }

            private void readObject(ObjectInputStream in)
                throws IOException, ClassNotFoundException {
                in.defaultReadObject();
                try {
                    validate(uriComponent, matchString);
                } catch (RuntimeException e) {
                    InvalidObjectException ioe = new InvalidObjectException(
                        "invalid field");
                    ioe.initCause(e);
                    throw ioe;
                }
            }
        }

        public static final class And extends ObjectRule {
            // Update serialVersionUID if serialized fields are changed
            private static final long serialVersionUID = 2L;

            ObjectRule[] orArray;

            And(ObjectRule... or) {
                validateBinaryOp(or);
                orArray = or;
            }

            public ObjectRule[] getObjectRules() {
                // Returns a copy so callers cannot replace operands in this rule.
                return orArray.clone();
            }

            private void readObject(ObjectInputStream in)
                throws IOException, ClassNotFoundException {
                in.defaultReadObject();
                try {
                    // Cloned before use so the array cannot be shared with another object in the
                    // same stream.
                    orArray = orArray.clone();
                    validateBinaryOp(orArray);
                } catch (RuntimeException e) {
                    InvalidObjectException ioe = new InvalidObjectException(
                        "invalid field");
                    ioe.initCause(e);
                    throw ioe;
                }
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                for (ObjectRule orule: orArray) {
                    sb.append(" and ");
                    // Nested Or operands get parentheses so the printed text keeps the grouping;
                    // And operands do not need them.
                    if (orule instanceof Or) {
                        sb.append("(");
                        sb.append(orule);
                        sb.append(")");
                    } else {
                        sb.append(orule);
                    }
                }
                // Drops the leading separator added before the first operand.
                return sb.substring(" and ".length());
            }
        }

        public static final class Or extends ObjectRule {
            // Update serialVersionUID if serialized fields are changed
            private static final long serialVersionUID = 2L;

            ObjectRule[] orArray;

            Or(ObjectRule... or) {
                validateBinaryOp(or);
                orArray = or;
            }

            public ObjectRule[] getObjectRules() {
                return orArray.clone();
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                for (ObjectRule orule: orArray) {
                    sb.append(" or ");
                    // Or operands are printed without parentheses.
                    sb.append(orule);
                }
                // Drops the leading separator added before the first operand.
                return sb.substring(" or ".length());
            }

            private void readObject(ObjectInputStream in)
                throws IOException, ClassNotFoundException {
                in.defaultReadObject();
                try {
                    orArray = orArray.clone();
                    validateBinaryOp(orArray);
                } catch (RuntimeException e) {
                    InvalidObjectException ioe = new InvalidObjectException(
                        "invalid field");
                    ioe.initCause(e);
                    throw ioe;
                }
            }
        }

        public static final class Not extends ObjectRule {
            // Update serialVersionUID if serialized fields are changed
            private static final long serialVersionUID = 2L;

            ObjectRule or;

            Not(ObjectRule or) {
                if (or == null) {
                    throw new NullPointerException("null or");
                }
                this.or = or;
            }

            public ObjectRule getObjectRule() {
                return or;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("not ");
                // Only a single ComponentMatch is printed without parentheses.
                if (!(or instanceof ComponentMatch)) {
                    sb.append("(");
                    sb.append(or);
                    sb.append(")");
                } else {
                    sb.append(or);
                }

                return sb.toString();
            }

            private void readObject(ObjectInputStream in)
                throws IOException, ClassNotFoundException {
                in.defaultReadObject();
                if (or == null) {
                    throw new InvalidObjectException("null or field");
                }
            }

        }
    }

    //
    // Check validity of port.
    //
    private static void checkPort(int port) {
        // Allowed range is 1 to 65535; 0 is rejected.
        if (port < 1 || port > 65535) {
            throw new IllegalArgumentException(
                "port cannot be " + port);
        }
    }

    //
    // Check validity of connection timeout.
    //
    private static void checkTimeout(int timeout) {
        // A timeout must be a positive number of milliseconds.
        if (timeout < 1) {
            throw new IllegalArgumentException(
                "timeout cannot be " + timeout);
        }
    }

    //
    // Check validity of external address.
    //
    private static void checkAddress(UUID address) {
        if (address == null) {
            throw new NullPointerException("Address cannot be null");
        }
    }

    //
    // Check validity of real services: no null collection and no duplicates.
    //
    // Returns a brand new collection of real services.
    //
    private static Collection<RealService> prepareRS(
        Collection<RealService> rss) {
        if (rss == null) {
            throw new NullPointerException("Real services cannot be null");
        }

        // The copy is checked, not the caller's collection, so it cannot change between check and
        // use.
        Collection<RealService> tRealServices = copyRS(rss);
        RealService.checkForDuplicates(tRealServices);
        return tRealServices;
    }

    // Gets a deep copy of a collection of real services
    // Does not check for duplicates
    private static Collection<RealService> copyRS(
        Collection<RealService> rss) {
        Collection<RealService> tRealServices = new ArrayList<RealService>();
        for (RealService realService: rss) {
            // Each element is cloned, so null elements cause a NullPointerException here.
            tRealServices.add(realService.clone());
        }
        return tRealServices;
    }

    //
    // Check validity of Request Policies.
    // When check is set, a cookie name/path pair may appear only once
    // and at most 6 distinct cookie names are allowed.
    // Real services must not be duplicated across policies.
    //
    // Returns a new policies collection, each with new real services.
    //
    private static List<RequestPolicy> prepareRP(
        List<RequestPolicy> rps,
        boolean check,
        boolean allowEmpty) {
        // With check off, cookie rules are skipped, but real services are still checked for
        // duplicates across all policies.
        if (rps == null) {
            throw new NullPointerException("Policy list is null");
        }

        // An empty list is rejected only when allowEmpty is false, as in setRequestPolicies.
        if (rps.isEmpty()) {
            if (allowEmpty == false) {
                throw new IllegalArgumentException("Policy list is empty");
            }
        }

        ArrayList<RequestPolicy> tRps = new ArrayList<RequestPolicy>();

        Map<String, List<String>> namePathsMap = null;

        if (check == true) {
            namePathsMap = new HashMap<String, List<String>>();
        }

        Collection<RealService> allRss = new ArrayList<RealService>();

        for (RequestPolicy rp: rps) {
            CookieInfo ci = rp.getCookieInfo();
            if (check == true) {
                if (ci != null) {
                    String name = ci.getName();
                    String path = ci.getPath();
                    List<String> paths = namePathsMap.get(name);
                    if (paths == null) {
                        paths = new ArrayList<String>();
                        namePathsMap.put(name, paths);
                    }
                    // Counted after adding the name, so a seventh new name fails; a name already
                    // seen does not add to the count.
                    if (namePathsMap.size() > 6) {
                        throw new IllegalArgumentException(
                            "More than 6 unique names policies");
                    }

                    // A null path counts like any other value, so two cookies with the same name
                    // and no path conflict.
                    if (paths.contains(path)) {
                        throw new IllegalArgumentException(
                            "cookie named " + name + " already associated to path " +
                            path);
                    }
                    paths.add(path);
                }

            }
            // getRealServices already returns a copy, and the new RequestPolicy copies it again,
            // so the result shares no real services with the input.
            Collection<RealService> rss = rp.getRealServices();
            allRss.addAll(rss);

            tRps.add(new RequestPolicy(rp.getObjectRule(), rss,
                rp.getCookieInfo(), rp.getSorrySetting(),
                rp.getRewriteRedirect()));
        }

        // Duplicates within a single policy were already rejected by its own constructor; this
        // catches duplicates across policies.
        RealService.checkForDuplicates(allRss);
        return tRps;
    }

    /**
     * Gets the external network address of this HTTP service.
     * @return the external address of this HTTP service
     */
    public UUID getExternalNetworkAddress() {
        return externalAddress;
    }
    /**
     * Sets the external network address of this HTTP service.
     * @param externalAddress the external address of this HTTP service
     * @throws NullPointerException if the address is null.
     */
    public void setExternalNetworkAddress(UUID externalAddress) {

        checkAddress(externalAddress);
        this.externalAddress = externalAddress;
    }

    /**
     * Gets the port of this HTTP service.
     * @return the port of this HTTP service.
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets the port of this HTTP service.
     * @param port the port of this HTTP service.
     * @throws IllegalArgumentException if the port is not between 1 and 65535.
     */
    public void setPort(int port) {
        checkPort(port);
        this.port = port;
    }

    /**
     * Gets the connection timeout in milliseconds.
     * @return the connection timeout
     */
    public int getConnectionTimeout() {
        return timeout;
    }

    /**
     * Sets the connection timeout in milliseconds.
     * @param timeout the connection timeout
     */
    public void setConnectionTimeout(int timeout) {
        checkTimeout(timeout);
        this.timeout = timeout;
    }

    /**
     * Gets the current set of request policies.
     * The returned list is fully modifiable.
     * @return the current policies
     */
    public List<RequestPolicy> getRequestPolicies() {
        // Returns a deep copy; cookie limits are not checked again because they were enforced on
        // set.
        return prepareRP(requestPolicies, false, true);
    }

    /**
     * Sets the request policies.
     * @param requestPolicies the request policies
     * @throws IllegalArgumentException if the list is not a valid set of policies.
     * @throws NullPointerException if the requestPolicies is null or it has
     *         null elements
     */
    public void setRequestPolicies(List<RequestPolicy> requestPolicies) {
        // Fails on an empty list and on a null list element, because prepareRP reads each element.
        this.requestPolicies = prepareRP(requestPolicies, true, false);
    }

    /**
     * Gets the SSL Configuration of this service or null.
     * @return the SSL configuration
     */
    public SslConfiguration getSslConfiguration() {
        return sslConfiguration;
    }

    /**
     * Sets the SSL Configuration of this service.
     * @param sslConfiguration the SSL configuration
     */
    public void setSslConfiguration(SslConfiguration sslConfiguration) {
        this.sslConfiguration = sslConfiguration;
    }

    /**
     * Gets this service's host name.
     * @return the host name
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets the host name of this service.
     * A valid host name matches the host component of a URL
     * and does not start with a ".".
     * @param host the host
     * @throws IllegalArgumentException if the host is not a valid host name.
     */
    public void setHost(String host) {
        // A null host is accepted and clears the setting.
        if (host != null) {
            // A host cannot start with a dot, but an IP address is allowed.
            checkDomain(host, true, true);
        }
        this.host = host;
    }

    /**
     * Gets a string representation of this object.
     */
    @Override
    public String toString() {
        String sslString = "";
        if (sslConfiguration != null) {
            sslString = "(SSL)";
        }
        return "HttpVirtualServiceConfiguration" + sslString +
            "[" + "externalAddress: " +
            externalAddress + ", " + "port: " + port + ", host: " + host +
            ", requestPolicies: " + requestPolicies +
            ", connectionTimeout: " +
            timeout + "msec" +
            ", sslConfiguration: " + sslConfiguration + ']';
    }

    //
    // Check validity of domain/host. A leading dot is allowed only for
    // domains, not for hosts.
    //
    private static void checkDomain(String domain, boolean hostOnly, boolean
        allowIP) {
        // A leading-dot domain such as ".example.com" is checked as "a.example.com" so the URI
        // parser accepts it.
        String hostName = "";
        if (domain.startsWith(".")) {
            if (hostOnly) {
                throw new IllegalArgumentException("Illegal host");
            }
            hostName = "a";
        }
        try {
            String hName = hostName + domain;
            URI u = new URI("http://" + hName);
            u.parseServerAuthority();
            String parsedHost = u.getHost();

            // Rejects IPv6 literals, a trailing dot, and any input the parser did not take whole
            // as the host, for example one with a port or user info.
            if (parsedHost.startsWith("[") || parsedHost.endsWith(".") ||
                !parsedHost.equals(hName)) {
                throw new IllegalArgumentException(
                    "Illegal domain " + domain);
            }
            //
            // Reject a numeric last label (IP address) unless allowed
            //
            if (!allowIP) {
                // Only the last label is tested, so "example.123" is rejected while
                // "1a.example.com" is accepted.
                int i = parsedHost.lastIndexOf('.');
                if (i > 0) {
                    // did split
                    boolean ok = false;
                    try {
                        // A last label that parses as an int is numeric, which marks an IPv4
                        // address.
                        Integer.parseInt(parsedHost.substring(i+1));
                    } catch (NumberFormatException e) {
                        ok = true;
                    }
                    if (!ok) {
                         throw new IllegalArgumentException(
                             "Illegal domain " + domain);
                    }
                }
            }
        } catch (URISyntaxException use) {
            throw new IllegalArgumentException(
                "Illegal domain " + domain);
        }
    }

    private UUID externalAddress = null;
    private List<RequestPolicy> requestPolicies = Collections.emptyList();
    private int port = 80;
    private SslConfiguration sslConfiguration;
    private String host;

    private int timeout = DEFAULT_TIMEOUT;

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {

        // Read field by field so a missing timeout takes the default.
        ObjectInputStream.GetField fields = in.readFields();

        externalAddress = (UUID) fields.get("externalAddress", null);

        List<RequestPolicy> storedPolicies =
            (List<RequestPolicy>) fields.get("requestPolicies", null);
        requestPolicies = storedPolicies;
        // A missing port reads as 0, which fails checkPort.
        port = fields.get("port", 0);
        sslConfiguration = (SslConfiguration) fields.get("sslConfiguration", null);
        host = (String) fields.get("host", null);
        timeout = fields.get("timeout", DEFAULT_TIMEOUT);

        try {
            checkPort(port);
            checkTimeout(timeout);
            if (host != null) {
                checkDomain(host, true, true);
            }

            // An empty list is accepted, as the default value allows; a missing field leaves null,
            // which throws here and is reported as an invalid object.
            if (!requestPolicies.isEmpty()) {
                // Replaces the deserialized list with revalidated deep copies, applying the same
                // cookie limits as setRequestPolicies.
                requestPolicies = prepareRP(requestPolicies, true, true);
            }
        } catch (RuntimeException e) {
            InvalidObjectException ioe = new InvalidObjectException(
                "invalid field");
            ioe.initCause(e);
            throw ioe;
        }
    }

}
