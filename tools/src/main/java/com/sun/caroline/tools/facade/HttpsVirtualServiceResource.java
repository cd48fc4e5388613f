/*
 * Adds SSL to the HTTP virtual service. A default port of 443 is set, and keystore settings are
 * taken. configureSSL loads the keystore, builds the certificate path and private key into an
 * SslConfiguration, and stores it through the parent, which marks SSL dirty. setRewriteHost sets
 * the host together with the parent's redirect rewrite flag.
 */
package com.sun.caroline.tools.facade;

import com.sun.caroline.platform.SslConfiguration;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.CertificateFactory;
import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Manages HTTPS virtual services in the grid.
 */
public class HttpsVirtualServiceResource extends HttpVirtualServiceResource {
  private String keystoreFile = null;
  private String alias = null;
  private String password = null;

  // Setup some HTTPS-specific defaults:
  public HttpsVirtualServiceResource() {
    // Set without marking PORT dirty, so an update keeps the grid's port unless one is set.
    port = 443;
  }

  public void setKeystoreFile(String keystore) {
    this.keystoreFile = keystore;
  }

  public String getKeystoreFile() {
    return keystoreFile;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public String getAlias() {
    return alias;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getPassword() {
    return password;
  }

  public void setRewriteHost(String rewrite) {
    // Both branches mark host and policies dirty, so the next update sends either the new host
    // with rewriting enabled, or a null host with rewriting disabled.
    if (rewrite == null) {
      setHost(null);
      setRedirectRewrite(false);
    }
    else {
      setHost(rewrite);
      setRedirectRewrite(true);
    }
  }

  /**
   * Must run after setKeystoreFile, setAlias and setPassword and before create or update, since
   * the SSL configuration is only included once this method has set it.
   */
  public void configureSSL() throws GeneralSecurityException, IOException {
    if (keystoreFile == null) {
      throw new IllegalStateException("keystore has not been set");
    }
    if (alias == null) {
      throw new IllegalStateException("alias has not been set");
    }
    if (password == null) {
      throw new IllegalStateException("password has not been set");
    }
    
    // load keystore
    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
    // The keystore is read as the platform default keystore type, and the same password unlocks
    // both the file and the key entry.
    FileInputStream fis = new FileInputStream(keystoreFile);
    keyStore.load(fis, password.toCharArray());

    // The entry is cast to a private key entry, so the alias must name a key with a certificate
    // chain.
    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)
      keyStore.getEntry(alias, new KeyStore.PasswordProtection(password.toCharArray()));
    // create certificate path
    CertPath certs = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(
        privateKeyEntry.getCertificateChain()));

    // The certificate path keeps the keystore's chain order.
    SslConfiguration sslConfig = new SslConfiguration(certs, privateKeyEntry.getPrivateKey(),
        true, SslConfiguration.Protocol.BOTH, null);
    // Going through the parent's setter marks SSL dirty, so an update sends the new certificate
    // and key.
    super.setSSLConfiguraion(sslConfig);

    log(MessageFormat.format("certificate chain: {0}", certs));
    log(MessageFormat.format("key: {0}", privateKeyEntry.getPrivateKey().getAlgorithm()));
  }
}
