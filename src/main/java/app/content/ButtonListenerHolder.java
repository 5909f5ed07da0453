/*
 * Keeps one process-wide click listener in a static field; each set replaces the previous one, and
 * get returns null until set.
 */
package app.content;

import android.view.View;

public class ButtonListenerHolder {
  private static View.OnClickListener currentButtonListener;

  public static View.OnClickListener getButtonListener() {
    return currentButtonListener;
  }

  public static void setCurrentButtonListener(View.OnClickListener listener) {
    currentButtonListener = listener;
  }
}
