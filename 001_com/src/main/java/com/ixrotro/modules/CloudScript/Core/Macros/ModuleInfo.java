package com.ixrotro.modules.CloudScript.Core.Macros;

import java.net.URL;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

/**
 * Holds what is needed to fetch and decrypt one module; instances can only be created from within
 * this package.
 */
public class ModuleInfo {

    /**
     * The name of the module
     */
    private String name;

    /**
     * The checksum of the module
     */
    private String hash;

    /**
     * The download link to the module
     */
    private URL DownloadLink;

    /**
     * The encryption key necessary to decrypt the module.
     */
    private byte[] key;

    ModuleInfo( String name, URL url, String hash, byte[] key ) {
        this.name = name;
        this.hash = hash;
        this.DownloadLink = url;
        this.key = key;
    }

    /**
     *
     * @return The name of the module
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @return The checksum of the module
     */
    public String getHash() {
        return hash;
    }

    /**
     *
     * @return The URL to download the module.
     */
    public URL getDownloadLink() {
        return DownloadLink;
    }

    /**
     *
     * @return The AES key to decrypt the module
     */
    public Key getKey() {
        // A new key object is built from the stored bytes on every call; SecretKeySpec throws
        // IllegalArgumentException for null or empty bytes.
        return new SecretKeySpec( key, "AES" );
    }
}
