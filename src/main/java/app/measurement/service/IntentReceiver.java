package app.measurement.service;

import android.content.Context;
import android.content.Intent;

/**
 * Intent receiver interface.
 */
public interface IntentReceiver {
  /**
   * Handles the given intent.
   *
   * @param context: base context passed to the receiver.
   * @param intent:  the intent to be received.
   */
  void onReceive(Context context, Intent intent);
}
