/*
 * Same shape as TimedEventCallback: origin, name, params Bundle, timestamp.
 */
package app.measurement.service;

import android.os.Bundle;

public interface TimedEventListener {
  void onEvent(String origin, String name, Bundle params, long timestamp);
}
