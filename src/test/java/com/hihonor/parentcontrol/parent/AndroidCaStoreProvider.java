package com.hihonor.parentcontrol.parent;

import cloudstandin.CloudStandIn;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * KeyStore "AndroidCAStore" for the JVM, which has none: the device's CA store as on a phone with the cloud stand-in's
 * certificate installed as a user CA. request/HttpRequest.DefaultTransport trusts only this store.
 */
public final class AndroidCaStoreProvider extends Provider {
    private static final String NAME = "TestAndroidCAStore";

    private AndroidCaStoreProvider() {
        super(NAME, "1.0", "KeyStore.AndroidCAStore holding the cloud stand-in's certificate");
        putService(new Service(this, "KeyStore", "AndroidCAStore", Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store();
            }
        });
    }

    /** Adds the provider once per JVM. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidCaStoreProvider());
        }
    }

    /** Read-only store of trusted certificates, loaded (whatever the stream) from the stand-in's keystore. */
    private static final class Store extends KeyStoreSpi {
        private final Map<String, Certificate> certificates = new LinkedHashMap<>();

        @Override
        public void engineLoad(InputStream ignored, char[] password) throws IOException {
            try (InputStream in = new FileInputStream(CloudStandIn.ensureKeystore())) {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(in, CloudStandIn.KEYSTORE_PASSWORD.toCharArray());
                certificates.put("user:cloud-standin", keyStore.getCertificate(CloudStandIn.KEY_ALIAS));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return certificates.get(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(certificates.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return certificates.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return certificates.size();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return certificates.containsKey(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return certificates.entrySet().stream().filter(e -> e.getValue().equals(cert)).map(Map.Entry::getKey)
                    .findFirst().orElse(null);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("read-only");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("read-only");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("read-only");
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            throw new KeyStoreException("read-only");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("read-only");
        }
    }
}
