/*
 * Shows a dialog with a full-size WebView of the given address and a close button in the top-end
 * corner; closing stores a flag keyed by the current event version and dismisses the dialog.
 */
package event;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellavex.kidsworld.common.KidsWORLDGGHelper;

/**
 * The event popup of the main layer: the event page from the "event_popup" preference, with a
 * close button. Closing it stores "event_popup"+version, which the main layer reads as seen.
 */
public class EventPopupDialog extends Dialog {

    private final String url;

    public EventPopupDialog(Activity activity, String url) {
        super(activity);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout layout = new FrameLayout(getContext());
        WebView webView = new WebView(getContext());
        webView.loadUrl(url);
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView closeButton = new TextView(getContext());
        closeButton.setText("닫기");
        closeButton.setPadding(24, 12, 24, 12);
        closeButton.setOnClickListener(v -> {
            // The key is event_popup plus the stored version, so version 3 gives event_popup3 and
            // a newer version needs its own close.
            KidsWORLDGGHelper.writePreferences("event_popup" + KidsWORLDGGHelper.getPreferences("event_popup_version", ""), "true", "");
            dismiss();
        });
        // Added after the WebView, so it is drawn on top of the page.
        layout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(layout);
    }
}
