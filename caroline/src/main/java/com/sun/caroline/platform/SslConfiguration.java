package com.sun.caroline.platform;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Defines the SSL configuration settings of a network instance.
 *
 * @see VirtualServerInstance
 */

public final class SslConfiguration implements Serializable {

    private static final long serialVersionUID = 2L;

    /**
     * Used when the constructor is given null cipher suites. The array is stored unchanged, and
     * getCipherSuites hands out clones, so this shared array is never exposed.
     */
    private static final String cipherDefaults[] = {
    "RSA_WITH_AES_128_CBC_SHA",
    "RSA_WITH_3DES_EDE_CBC_SHA"
    };

    
    /**
     * Specifies the SSL protocol version to be used by
     * the resource.
     *
     * @see SslConfiguration
     */

    public enum Protocol {
	SSL,
	TLS,
	BOTH
	}


    private static PrivateKey validatePrivateKey(PrivateKey pkey) {
        if (pkey == null) {
           throw new NullPointerException("null private key");
        }
        return pkey;
    }


    /**
     * inReadObject picks the null rule. The constructor turns null into the defaults, but
     * deserialization rejects null, because a constructed instance always has suites. The result
     * drops duplicates and does not keep the caller's order: three entries naming two distinct
     * suites become two, in hash order.
     */
    private static String[] validateCipherSuites(String cs[], boolean inReadObject) {
        if (cs == null) {
	    if (inReadObject) {
		throw new NullPointerException("cipherSuites is null");
	    } else {
		return cipherDefaults;
	    }
        }

	if (cs.length == 0) {
	    throw new IllegalArgumentException("Empty cipherSuites");
	}

	Set<String> suites = new HashSet<String>();
	for(String s : cs) {
	   if (s == null) {
		throw new NullPointerException("Null cipher suite value");
	   }

	   // binarySearch needs cipherAll sorted, which the static block below does. A name not in
	   // cipherAll is rejected.
	   if(Arrays.binarySearch(cipherAll, s) < 0) {
		throw new IllegalArgumentException("Invalid cipher suite " + s);
	   }

	   suites.add(s);
	}

        return suites.toArray(new String[suites.size()]);
    }


    private static CertPath validateCertPath(CertPath certpath) {
        if (certpath == null) {
            throw new NullPointerException("Null certpath");
        }
        // Beyond the type check, the path must be non-empty, and every certificate must be
        // non-null and an X509Certificate.
        if (!certpath.getType().equals("X.509")) {
            throw new IllegalArgumentException("X.509 certpath required");
        }

        List<? extends Certificate> certificates = certpath.getCertificates();
        if (certificates.size() == 0) {
            throw new IllegalArgumentException("certpath cannot be empty");
        }

        for (Certificate certificate: certificates) {
            if (certificate == null) {
                throw new NullPointerException("Null certificate in chain");
            }

            if (!(certificate instanceof X509Certificate)) {
                throw new IllegalArgumentException("certpath contains non-X.509 cert");
            }
        }

        return certpath;
    }


    private static void checkProtocol(Protocol p) {
        if (p == null) {
            throw new NullPointerException("Protocol cannot be null");
        }
    }


    private final boolean resumable;
    private final Protocol protocol;
    private final PrivateKey privateKey;
    /**
     * certpath and cipherSuites are not final because readObject replaces them with their
     * validated values.
     */
    private CertPath certpath;
    private String[] cipherSuites;

    private static String[] cipherAll = {
		"RSA_EXPORT_WITH_RC4_40_MD5", 
		"RSA_WITH_RC4_128_MD5", 
		"RSA_WITH_RC4_128_SHA", 
		"RSA_EXPORT_WITH_DES40_CBC_SHA", 
		"RSA_WITH_DES_CBC_SHA", 
		"RSA_WITH_3DES_EDE_CBC_SHA", 
		"RSA_WITH_AES_128_CBC_SHA", 
		"RSA_EXPORT1024_WITH_DES_CBC_SHA", 
		"RSA_EXPORT1024_WITH_RC4_56_SHA" };

	static {
	    // This must run before any validateCipherSuites call. Static initializers run in source
	    // order, so it follows the cipherAll initializer, and new suites can be added to the
	    // literal in any order.
	    Arrays.sort(cipherAll);
	}


    /**
     * Constructs a SslConfiguration instance.
     * <p>
     * Example code to create private key/certificate pair in the default
     * PKCS12 format (this can also be done outside the API and at higher
     * security using existing tools):
     * <pre>
     * import java.security.KeyPair;
     * import java.security.KeyPairGenerator;
     * import java.security.PrivateKey;
     * import java.security.PublicKey;
     * import java.security.KeyStore;
     * import java.security.cert.Certificate;
     * import sun.security.x509.CertAndKeyGen;
     * import sun.security.x509.X500Name;
     *
     * // create RSA keypair
     * KeyPairGenerator kgen = KeyPairGenerator.getInstance("RSA");
     * // could specify public exponent for extra security (default is 65537)
     * // RSAKeyGenParameterSpec ksp = 
     * //     new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4);
     * // kgen.initialize(ksp
     * kgen.initialize(1024);  // can be set to 512 as well
     * KeyPair kp = kgen.genKeyPair();
     * privatekey = kp.getPrivate();
     * 
     * // alternatively, create keypair outside API using keytool:
     * // keytool -genkeypair -keyalg rsa -sigalg SHA1withRSA -keysize 1024 -alias $ALIAS -storetype pkcs12 -keystore PATH/TO/keystore -storepass $PASSWORD1 -keypass $PASSWORD2 -dname $DNAME -validity 180
     *
     * // generate self-signed certificate
     * CertAndKeyGen cakgen = new CertAndKeyGen("RSA", "SHA1WithRSA");
     * cakgen.setPublicKey(kp.getPublic());
     * cakgen.setPrivateKey(kp.getPrivate());
     * X500Name x500name = new X500Name("A", "B", "C", "D", "E", "F");
     * // valid for 180 days, should always use valid SSL certificates
     * selfsigned = cakgen.getSelfCertificate(x500name, (long)180 * 24 * 60 * 60);
     *
     * // store key/certificate in PKCS12 keystore using alias, password
     * KeyStore keystore = KeyStore.getInstance("PKCS12");
     * keystore.load(null, null);
     * Certificate[] chain = {selfsigned};
     * keystore.setKeyEntry(alias, privatekey, password.toCharArray(), chain);
     * FileOutputStream fos = new FileOutputStream(keystore_filename);
     * keystore.store(fos, password.toCharArray());
     * </pre>
     *
     * @see java.security.cert.CertPath
     *
     * @param certpath    The certificate chain for this configuration.
     *                    Must be supplied and must have a type of "X.509"
     * @param privateKey  Private key(s) for this configuration.  Multiple
     *                    keystore entries with the same private key but
     *                    distinct aliases may be specified.  Must be supplied.
     * @param resumable   Whether or not client may resume SSL sessions
     *                    (same session ID may be reused).
     * @param protocol    Protocol for this configuration
     * @param cipherSuites Ciphersuites for this configuration.  Null to
     *                    use the default ciphersuites.
     *
     * @throws NullPointerException     if privateKey or certpath values are
     *                                  not provided.  if any value in the
     *                                  certpath is null, if any value in 
     *                                  the cipherSuites array is null.
     * @throws IllegalArgumentException if certpath is type that is not X.509,
     *                                  or the cipherSuite array has no values.
     */

    public SslConfiguration(CertPath certpath, PrivateKey privateKey,
				boolean resumable, Protocol protocol, 
				String cipherSuites[]) {

        // The validation order decides which exception a caller sees when several arguments are
        // bad: cipher suites first, then certpath, private key and protocol.
        this.cipherSuites = validateCipherSuites(cipherSuites, false);
        this.certpath = validateCertPath(certpath);
        this.resumable = resumable;
        this.privateKey = validatePrivateKey(privateKey);
        checkProtocol(protocol);
        this.protocol = protocol;

    }


    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {

        // Default reading bypasses the constructor, so every invariant the constructor enforces is
        // checked again here. Any failure surfaces as InvalidObjectException, with the original
        // exception as its cause.
        in.defaultReadObject();

        try {
	    validatePrivateKey(privateKey);
	    checkProtocol(protocol);
            cipherSuites = validateCipherSuites(cipherSuites, true);
	    certpath = validateCertPath(certpath);
        } catch (RuntimeException e) {
            InvalidObjectException ioe = new
		InvalidObjectException("invalid cipherSuites");
            ioe.initCause(e);
            throw ioe;
        }
    }


    /**
     * Returns whether resumable SSL is allowed.
     * If the same session will be resumed multiple times or across multiple
     * connections, return true, else false.
     *
     * @return Whether resumable SSL is allowed.
     */

    public boolean isResumable() {
	return resumable;
    }


    /**
     * Returns the server private key associated with this virtual server.
     *
     * @return the server private key associated with this virtual server.
     */

    public PrivateKey getPrivateKey() {
	return privateKey;
    }


    /**
     * Returns the ciphersuites of this configuration.
     * 
     * @return a copy of the configured ciphersuites.
     */

    public String[] getCipherSuites() {
	// Clone so callers cannot alter the stored array, which may be the shared defaults.
	return cipherSuites.clone();
    }


    /**
     * Returns the Protocol that specifies the version of the SSL or TLSv1 
     * protocol to be used by a VirtualServerInstance.
     *
     * @return SSL protocol
     */
     
    public Protocol getProtocol() {
        return protocol;
    }


     /**
     * Returns the certificate associated with this configuration.
     *
     * @return the certificate associated with this configuration
     */

    public CertPath getCertPath() {
	return certpath;
    }


    /**
     * Returns a String representation of this configuration.
     *
     * @return a String representation of this configuration.
     */

    @Override public String toString() {
	String pkey;
	// Only the key size is printed, never key material. A 1024-bit RSA key shows as "RSA Key
	// Modulus: 1024 bits".
	if (privateKey instanceof RSAPrivateKey) {
	    RSAPrivateKey rsapkey = (RSAPrivateKey)privateKey;
	    pkey = "RSA Key Modulus: " + rsapkey.getModulus().bitLength() + 
									" bits";
	} else {
	    pkey = "Non RSA Key";
	}

	return "SslConfiguration [" +
	    "protocol: " + protocol +
	    ", cipherSuite: " + Arrays.toString(cipherSuites) + 
	    ", resumable: " + resumable +
	    ", privateKey: " + pkey +
            ", certpath: " + certpath +
	    " SslConfiguration end]";
    }
}
