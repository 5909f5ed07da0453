package app.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs.
 */
public class BaseDialog extends Dialog {
    /**
     * Uses the default dialog theme of the context.
     */
    public BaseDialog(Context context) {
        super(context);
    }
}
