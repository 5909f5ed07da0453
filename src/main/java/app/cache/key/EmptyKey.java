/*
 * A Glide cache key that writes nothing into the disk cache digest, shared as one instance through
 * obtain.
 */
package app.cache.key;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class EmptyKey implements Key {
    private EmptyKey() {
        // Singleton.
    }
    private static final EmptyKey instance = new EmptyKey();

    public static EmptyKey obtain() {
        return instance;
    }

    /**
     * An empty update means this key adds no bytes to any entry's disk key.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
