package app.cache.key;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/**
 * A key wrapping an {@link Object}: {@link #equals(Object)} and {@link #hashCode()} come from the
 * wrapped object, the disk cache key from its string value.
 */
public final class ObjectKey implements Key {
  private final Object object;
  public ObjectKey(@NonNull Object object) {
    // A null object is rejected here rather than at first use.
    this.object = Preconditions.checkNotNull(object);
  }
  @Override
  public boolean equals(Object o) {
    if (o instanceof ObjectKey) {
      ObjectKey other = (ObjectKey) o;
      return object.equals(other.object);
    }
    return false;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // The disk key uses the string form while equals uses the object itself. For example,
    // ObjectKey("5") and ObjectKey(5) write the same bytes but are not equal.
    messageDigest.update(object.toString().getBytes(Key.CHARSET));
  }

  @Override
  public int hashCode() {
    return object.hashCode();
  }

  @Override
  public String toString() {
    return "ObjectKey{" + "object=" + object + '}';
  }
}
