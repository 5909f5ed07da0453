/*
 * Receives one event's origin, name, parameter Bundle and timestamp.
 */
package app.measurement.service;

import android.os.Bundle;

public interface TimedEventCallback {
  void onEvent(String origin, String name, Bundle bundle, long timestamp);
}
