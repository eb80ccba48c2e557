package com.hihonor.parentcontrol.parent;

import cloudstandin.CloudStandIn;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

/**
 * A phone with the cloud stand-in's CA installed: KeyStore "AndroidCAStore" (the device CA store that
 * request/HttpRequest.DefaultTransport trusts, which the JVM lacks) holding the stand-in's certificate.
 */
public final class AndroidCaStoreProvider extends Provider {
    private static final String NAME = "TestAndroidCAStore";
    private static final String ALIAS = "cloud-standin";

    private AndroidCaStoreProvider() {
        super(NAME, "1.0", "KeyStore.AndroidCAStore holding the cloud stand-in's certificate");
        putService(new Service(this, "KeyStore", "AndroidCAStore", CaStore.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new CaStore();
            }
        });
    }

    public static void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidCaStoreProvider());
        }
    }

    public static void uninstall() {
        Security.removeProvider(NAME);
    }

    /** Read-only store with the one trusted certificate, loaded by load(null, null) as on a phone. */
    private static final class CaStore extends KeyStoreSpi {
        private Certificate cert;

        @Override
        public void engineLoad(InputStream stream, char[] password)
                throws IOException, NoSuchAlgorithmException, CertificateException {
            try (InputStream in = new FileInputStream(CloudStandIn.ensureKeystore())) {
                KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
                pkcs12.load(in, CloudStandIn.KEYSTORE_PASSWORD.toCharArray());
                cert = pkcs12.getCertificate(CloudStandIn.KEY_ALIAS);
            } catch (KeyStoreException e) {
                throw new IOException(e);
            }
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return ALIAS.equals(alias) ? cert : null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate c) {
            return c != null && c.equals(cert) ? ALIAS : null;
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(cert == null ? Collections.emptyList() : Collections.singletonList(ALIAS));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return engineGetCertificate(alias) != null;
        }

        @Override
        public int engineSize() {
            return cert == null ? 0 : 1;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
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
        public void engineSetCertificateEntry(String alias, Certificate c) throws KeyStoreException {
            throw new KeyStoreException("read-only");
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            throw new KeyStoreException("read-only");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) throws IOException {
            throw new IOException("read-only");
        }
    }
}
