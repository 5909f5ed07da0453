/*
 * Measurement helpers: looking up the google_app_id string resource through ResourceUtils,
 * deep-copying objects by serializing and deserializing them in memory, and finding the value
 * paired with a key in two parallel arrays.
 */
package app.measurement.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class MeasurementUtils {
  /**
   * Returns the Google App ID found in resources.
   */
  public static String getGoogleAppId(Context context, String identifier, String packageName) {
    Preconditions.checkNotNull(context);

    // A null or empty packageName falls back to resolvePackageName: the package holding a common
    // Play Services string, or the context's own package if that lookup fails.
    String resolvedPackage = TextUtils.isEmpty(packageName)
      ? ResourceUtils.resolvePackageName(context)
      : packageName;
    return ResourceUtils.getStringResource("google_app_id", context.getResources(), resolvedPackage);
  }

  /**
   * Deep-copies the given object through Java serialization. Returns null if copying fails
   * with an I/O or class loading error.
   */
  public static Object deepCopy(Object o) {
    if (o == null) {
      return null;
    }
    try {
      ObjectOutputStream out = null;
      ObjectInputStream in = null;
      try {
        ByteArrayOutputStream fbo = new ByteArrayOutputStream();
        out = new ObjectOutputStream(fbo);
        out.writeObject(o);
        // Flushing before toByteArray puts any buffered object data into the bytes read back.
        out.flush();

        in = new ObjectInputStream(new ByteArrayInputStream(fbo.toByteArray()));
        return in.readObject();
      } finally {
        if (out != null) {
          out.close();
        }
        if (in != null) {
          in.close();
        }
      }
    } catch (IOException e) {
      // A non-serializable object surfaces here as an IOException, so it also yields null.
      return null;
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  public static String findMatchingValue(String key, String[] keys, String[] values) {
    Preconditions.checkNotNull(keys);
    Preconditions.checkNotNull(values);
    // Only the shorter length is scanned: keys {"a","b"} with values {"1"} finds "a" but returns
    // null for "b".
    int len = Math.min(keys.length, values.length);
    for (int i=0; i<len; i++) {
      String candidate = keys[i];
      if (key == null && candidate == null
        || key != null && key.equals(candidate)) {
        return values[i];
      }
    }
    // A matched key whose value is null also returns null, so callers cannot tell it from no
    // match.
    return null;
  }
}
