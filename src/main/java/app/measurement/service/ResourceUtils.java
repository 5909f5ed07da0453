package app.measurement.service;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.R;

/**
 * A utility class to retrieve string resource in the same package as the given context. Returns
 * null if the given resource is not found.
 */
public final class ResourceUtils {

  /**
   * Takes the package from a known Play Services string resource, falling back to the context's
   * own package if that resource is missing.
   */
  public static String resolvePackageName(Context context) {
    String packageName;
    try {
      packageName =
        context
          .getResources()
          .getResourcePackageName(
            /* Common Google Play Services resource */
            R.string.common_google_play_services_unknown_issue);
    } catch (Resources.NotFoundException ex) {
      packageName = context.getPackageName();
    }
    return packageName;
  }

  /**
   * Returns null both when the name has no identifier, which shows as id 0, and when the lookup
   * fails.
   */
  public static final String getStringResource(String name, Resources resources, String packageName) {
    int resourceId = resources.getIdentifier(name, "string", packageName);
    if (resourceId == 0) {
      return null;
    }
    try {
      return resources.getString(resourceId);
    } catch (Resources.NotFoundException ex) {
      return null;
    }
  }


}
