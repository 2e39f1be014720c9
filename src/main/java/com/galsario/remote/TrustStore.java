/*
 * Wraps a Java KeyStore that lives in a password-protected file and holds trusted X509
 * certificates by alias. getAliasFromUrl derives aliases from URL hosts. The key store is null
 * until load() or setKeyStore(). load reads the file or starts empty, the add and remove methods
 * change only memory, and store() writes the whole store back to the file. migrate moves an older
 * file's store into a new TrustStore.
 */
package com.galsario.remote;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.utils.StringUtils;

public class TrustStore {
    private final static Logger logger = LoggerFactory.getLogger("ST-Remote");

    private final static boolean DEBUG = false;

    private final File file;
    private final char[] password;
    @Nullable
    private KeyStore keyStore;

    /**
     * Keeps the file and password exactly as given; the password array is held by reference.
     */
    public static class SimpleStoreConfig implements StoreConfig {
        private final File file;
        private final char[] password;

        public SimpleStoreConfig(File file, char[] password) {
            this.file = file;
            this.password = password;
        }

        @Override
        public File file() {
            return file;
        }

        @Override
        public char[] password() {
            return password;
        }
    }

    public interface StoreConfig {
        File file();

        char[] password();
    }

    public static class Galsario1StoreConfig extends SimpleStoreConfig {
        private final static String FILE_NAME = "galsario1.keystore";

        /**
         * Both configs put their file in the app's internal files directory and use the release
         * string's characters as the password. They differ only in file name.
         */
        public Galsario1StoreConfig(Context context, @NonNull String release) {
            super(new File(context.getFilesDir(), FILE_NAME), release.toCharArray());
        }
    }

    public static class Galsario2StoreConfig extends SimpleStoreConfig {
        final static String FILE_NAME = "galsario2.keystore";

        public Galsario2StoreConfig(Context context, @NonNull String release) {
            super(new File(context.getFilesDir(), FILE_NAME), release.toCharArray());
        }
    }

    public TrustStore(@NonNull StoreConfig storeConfig) {
        this(storeConfig.file(), storeConfig.password());
    }

    public TrustStore(File file, char[] password) {
        this.file = file;
        this.password = password;
    }

    /**
     * The alias is the host of the parsed URL, so different paths or ports on one host share one
     * alias. Any parse failure is logged and gives null, which hasCertificate treats as absent.
     */
    public static String getAliasFromUrl(String url) {
        String alias = null;
        try {
            URL aURL = StringUtils.parseUrl(url);
            alias = aURL.getHost();
        } catch (Exception e) {
            logger.error("get alias from url exception:\n", e);
        }
        return alias;
    }

    /**
     * Does nothing when oldConfig is null or its file is missing or cannot be loaded. Replaces newTrustStore's key
     * store, and deletes the old file only after the new one is written, so a failed write keeps
     * the old file for a later run.
     */
    public static void migrate(@NonNull TrustStore newTrustStore, @Nullable StoreConfig oldConfig) {
        logger.trace("");
        if (oldConfig != null && oldConfig.file().exists()) {
            final TrustStore oldTrustStore = new TrustStore(oldConfig).load();
            // load() swallows its own errors, so whether the store is usable is checked separately
            // through size().
            if (!isLoaded(oldTrustStore.getKeyStore())) {
                logger.warn("TrustStore migrate failed, legacy file:{} cannot be loaded", oldConfig.file());
                return;
            }
            // The new TrustStore takes over the old KeyStore object, and whatever it held before
            // is discarded.
            newTrustStore.setKeyStore(oldTrustStore.getKeyStore());
            if (newTrustStore.store()) {
                if (!oldConfig.file().delete()) {
                    logger.warn("TrustStore migrate failed, legacy file:{} deleted failed", oldConfig.file());
                } else {
                    logger.info("TrustStore migrate successful");
                }
            } else {
                logger.warn("TrustStore migrate failed");
            }
        }
    }

    private static boolean isLoaded(@Nullable KeyStore store) {
        if (store == null) {
            return false;
        }
        try {
            // KeyStore.size throws KeyStoreException on a store that was never loaded. This tells
            // a created but failed store apart from a usable one.
            store.size();
            return true;
        } catch (KeyStoreException e) {
            return false;
        }
    }

    /**
     * Requires load() or setKeyStore() first. A null cert is ignored, and a trusted entry under
     * the same alias is replaced. The change stays in memory until store().
     */
    public void addTrustCertificate(@NonNull String alias, @Nullable X509Certificate cert) {
        logger.info("KeyStore addTrustCertificate alias:{}", alias);
        if (cert != null) {
            final KeyStore storeNonNull = keyStore;
            if (storeNonNull == null) {
                throw new IllegalStateException("KeyStore is null");
            }
            try {
                storeNonNull.setCertificateEntry(alias, cert);
                logger.info("KeyStore added, size:{}", storeNonNull.size());
            } catch (KeyStoreException e) {
                logger.error("Failed to add certificate - {}", e.getMessage());
            }
        }
    }

    /**
     * Clears entries only in memory; store() must follow for the file to change. A
     * KeyStoreException stops the loop and is logged.
     */
    public void removeAllCertificates() {
        logger.trace("");
        final KeyStore keyStore = this.keyStore;
        if (keyStore != null) {
            try {
                for (Enumeration<String> aliasEnum = keyStore.aliases(); aliasEnum.hasMoreElements(); ) {
                    String alias = aliasEnum.nextElement();
                    keyStore.deleteEntry(alias);
                }
            } catch (KeyStoreException e) {
                logger.error("Exception:\n", e);
            }
        }
    }

    /**
     * A null alias, a store that is not loaded, or a KeyStoreException all count as not present.
     */
    public boolean hasCertificate(@Nullable String alias) {
        if (alias == null) {
            return false;
        }

        final KeyStore store = this.keyStore;
        if (store == null) {
            return false;
        }
        try {
            return store.containsAlias(alias);
        } catch (KeyStoreException e) {
            return false;
        }
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public TrustStore load() {
        try {
            // Once an instance is obtained, it replaces any previous key store, so unsaved
            // in-memory changes are lost.
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            if (keyStore == null) {
                logger.warn("keystore get instance failed");
            } else if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    keyStore.load(in, password);
                }
            } else {
                // With no file yet, load(null, null) starts an empty store, and a later store()
                // creates the file.
                keyStore.load(null, null);
            }
        } catch (KeyStoreException |
                IOException
                | NoSuchAlgorithmException
                | CertificateException e) {
            // After a failure the field can still hold the created but unloaded instance. migrate
            // guards against that with isLoaded.
            logger.warn("keystore load exception:\n", e);
        }

        // Returns this so creation and loading can chain, as in new TrustStore(config).load().
        return TrustStore.this;
    }

    public void removeTrustCertificate(String alias) {
        logger.trace("");
        try {
            // A null alias or a missing key store does nothing. The removal stays in memory until
            // store().
            if (alias != null && keyStore != null) {
                keyStore.deleteEntry(alias);
                logger.info("Remove trusted certificate for <{}>", alias);
            }
        } catch (KeyStoreException e) {
            logger.warn("Failed to remove certificate - {}", e.getMessage());
        }

    }

    /**
     * Replaces the key store rather than merging into it. Null is accepted, and store() then
     * returns false.
     */
    public TrustStore setKeyStore(@Nullable KeyStore keyStore) {
        this.keyStore = keyStore;
        return this;
    }

    public boolean store() {
        logger.trace("");
        if (keyStore == null) {
            logger.warn("Can't store to a null keystore");
            return false;
        }
        boolean result = false;
        // Overwrites the file with the full current store. The result is true only when writing
        // finished without an exception.
        try (FileOutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, password);
            result = true;
        } catch (KeyStoreException
                | IOException
                | NoSuchAlgorithmException
                | CertificateException e) {
            logger.warn("keystore store exception:\n", e);
        }
        return result;
    }

    /**
     * Lets callers obtain a TrustStore without knowing how it is configured or loaded.
     */
    public interface TrustStoreProvider {
        TrustStore getTrustStore();
    }
}
