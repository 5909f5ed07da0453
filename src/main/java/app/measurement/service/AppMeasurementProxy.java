/*
 * Declares the app-facing measurement calls: logging events by origin, name and Bundle, reading
 * instance id, app id and current screen, generating event ids, and managing user and conditional
 * user properties, with conditional properties passed as Bundles.
 */
package app.measurement.service;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AppMeasurementProxy {

  void logEventInternal(String origin, String name, Bundle bundle);

  String getAppInstanceId();

  String getCurrentScreenName();

  String getCurrentScreenClass();

  long generateEventId();

  String getGmpAppId();

  void logEvent(final String origin, final String name, final Bundle params);

  void setUserId(String userId);

  List<Bundle> getConditionalUserProperties(String packageName, String typeFilter);

  void setConditionalUserProperty(Bundle conditionalProperty);

  int getMaxUserProperties(String packageName);

  Map<String, Object> getUserProperties(String packageName, String typeFilter, boolean test);

  void clearConditionalUserProperty(String typeFilter);
}
