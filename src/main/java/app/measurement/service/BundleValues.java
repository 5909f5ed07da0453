/*
 * Puts and reads typed Bundle values; putValue always writes under the key "value", while getValue
 * checks a field's runtime type against the expected class.
 */
package app.measurement.service;

import android.os.Bundle;

public final class BundleValues {
  /**
   * Double and Long keep their numeric type; anything else is stored as its toString text, so o
   * must be non-null.
   */
  public static void putValue(Bundle bundle, Object o) {
    if (o instanceof Double) {
      bundle.putDouble("value", (double) o);
    } else if (o instanceof Long) {
      bundle.putLong("value", (long) o);
    } else {
      bundle.putString("value", o.toString());
    }
  }

  public static <T> T getValue(Bundle bundle, String key, Class<T> valueClass, T defaultValue) {
    Object o = bundle.get(key);
    if (o == null) {
      return defaultValue;
    }
    // Subclasses pass, but there is no numeric widening: an Integer read with Long.class throws.
    if (valueClass.isAssignableFrom(o.getClass())) {
      return (T) o;
    }
    throw new IllegalStateException(String
      .format("Invalid conditional user property field type. '%s' expected [%s] but was [%s]", key,
        valueClass.getCanonicalName(), o.getClass().getCanonicalName()));
  }

}
