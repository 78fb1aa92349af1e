/*
 * Registers a software JCA provider under the name "AndroidKeyStore", so that code asking for that
 * key store and for an AES key generator gets working objects on the JVM. The generator,
 * MemoryKeys, takes the alias from the KeyGenParameterSpec given to init, makes a random AES key
 * and files it in the static KEYS map. The key store, MemoryStore, answers getKey by looking the
 * alias up in that same map; its other operations do nothing or report an empty store. install()
 * registers the provider only while the name is free, and uninstall() removes it only if it is
 * this class.
 */
package arz.comone.account;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import android.security.keystore.KeyGenParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The JVM has no "AndroidKeyStore". The lock screens build a FingerprintHelper, which asks for it;
 * this provider stands in for the phone's, in software: its key generator makes AES keys that the
 * key store hands back by alias (kept in memory).
 */
final class MemoryKeyStore extends Provider {
    /**
     * Shared by every MemoryKeys and MemoryStore instance and by every install, so a generated key
     * stays readable by alias across tests until a later key takes the same alias; nothing in this
     * class clears it.
     */
    private static final Map<String, Key> KEYS = new HashMap<>();

    private MemoryKeyStore() {
        super("AndroidKeyStore", "1.0", "in-memory key store for tests");
        // JCA finds implementations under "Type.Algorithm" keys and creates them by reflection,
        // which is why both engines are public static nested classes with the implicit no-argument
        // constructor.
        put("KeyStore.AndroidKeyStore", MemoryStore.class.getName());
        put("KeyGenerator.AES", MemoryKeys.class.getName());
    }

    static synchronized void install() {
        // Calling install() a second time, or on a runtime that already has such a provider,
        // leaves the existing one in place; addProvider appends it at the end of the preference
        // list.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new MemoryKeyStore());
        }
    }

    static synchronized void uninstall() {
        // A provider of that name that is not this class is left registered.
        if (Security.getProvider("AndroidKeyStore") instanceof MemoryKeyStore) {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    public static final class MemoryKeys extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // The alias is all that is taken from the spec; any other AlgorithmParameterSpec type
            // fails here with ClassCastException.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // 16 random bytes make a 128-bit AES key; the size and SecureRandom passed to the
            // other init methods are ignored.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Filing the key under its alias is what lets MemoryStore.engineGetKey return it
            // later; generating again for the same alias replaces the earlier key.
            KEYS.put(alias, key);
            return key;
        }
    }

    public static final class MemoryStore extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored, and an alias that was never generated gives null.
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
        }

        @Override
        public void engineDeleteEntry(String alias) {
        }

        @Override
        public Enumeration<String> engineAliases() {
            // Aliases, containsAlias and size always report an empty store, even while KEYS holds
            // keys; only getKey sees them.
            return Collections.emptyEnumeration();
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return false;
        }

        @Override
        public int engineSize() {
            return 0;
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
