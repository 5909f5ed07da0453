/*
 * A Glide key that pairs the cached version key with the configuration's night-mode bits, both
 * read each time obtain is called. The disk digest gets the wrapped key's bytes followed by four
 * bytes of uiMode. Equality and hash cover both parts.
 */
package app.cache.key;

import android.content.Context;
import android.content.res.Configuration;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/*
 * Key made of the app version key and the night-mode bits of the current configuration.
 */
public final class UiModeKey implements Key {
    private final int uiMode;
    private final Key wrapped;
    private UiModeKey(int uiMode, Key wrapped) {
        this.uiMode = uiMode;
        this.wrapped = wrapped;
    }
    public static Key obtain(Context context) {
        final Key wrapped = PackageSignatureCache.obtain(context);
        // The mask keeps only the night-mode bits, so UI mode type bits such as television or car
        // never produce a different key.
        final int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return new UiModeKey(uiMode, wrapped);
    }
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        wrapped.updateDiskCacheKey(messageDigest);
        // ByteBuffer is big-endian by default, so uiMode 32 (UI_MODE_NIGHT_YES) is written as
        // bytes 0,0,0,32.
        final ByteBuffer buffer = ByteBuffer.allocate(4);
        messageDigest.update(buffer.putInt(uiMode).array());
    }
    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeKey) {
            UiModeKey other = (UiModeKey) o;
            return uiMode == other.uiMode && wrapped.equals(other.wrapped);
        }
        return false;
    }
    @Override
    public int hashCode() {
        return Util.hashCode(wrapped, uiMode);
    }
}
