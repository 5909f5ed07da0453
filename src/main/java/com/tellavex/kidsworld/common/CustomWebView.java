/*
 * Builds an overlay that holds a full-size WebView and a back button, loads a URL into it and
 * shows a delayed loading spinner. The constructor wires a WebViewClient that dismisses the
 * spinner when a page finishes or fails. On the first SSL error it asks the user through a dialog.
 * Help mail links, store links and links outside a fixed set of prefixes go to other handlers
 * instead of the WebView. dialogHandler shows the spinner 300 ms after construction and dismisses
 * it 5 s later unless a page event already did.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.DialogHelper;

import app.core.ScreenMetrics;
import app.core.ScreenWakeManager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tellavex.kidsworldforgoogleplay.R;

import app.content.ContentsViewManager;
import app.content.SoundPlayer;

public class CustomWebView extends FrameLayout
{
	private Context context;
	public Button closeButton = null;
	public WebView webView = null;
	public boolean hidden = false;
	public boolean keepAlive = false;
	public boolean webHidden = false;
	private String urlText = "";
	/**
	 * Set to null once dismissed and never recreated, so the spinner shows at most once per
	 * instance.
	 */
	public Dialog loadingDialog = null;
	public Handler dialogHandler;
	/**
	 * Set on the first SSL error; later errors return without calling proceed or cancel on their
	 * handler.
	 */
	public boolean sslErrorShown;

	public CustomWebView(Context context, String url, boolean keepAlive)
	{
		// The view uses the application context, but the dialog and spinner use
		// NDKActivity.BSC_Activity because a Dialog needs an activity window.
		super(context.getApplicationContext());
		loadingDialog = new Dialog(NDKActivity.BSC_Activity,R.style.webdlg);
		sslErrorShown = false;
		ProgressBar progresDialog =  new ProgressBar(NDKActivity.BSC_Activity);
		LayoutParams progressLayout = new LayoutParams((int)ScreenMetrics.getinstance().scaleForLongSide(100), (int)ScreenMetrics.getinstance().scaleForShortSide(100));
		progressLayout.gravity = Gravity.CENTER;
		progresDialog.setLayoutParams(progressLayout);
		progresDialog.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffffbb33"), PorterDuff.Mode.SRC_IN);
		loadingDialog.addContentView(progresDialog,progressLayout);
		// The dialog can't be cancelled, so only dismissLoadingDialog removes it.
		loadingDialog.setCancelable(false);
		
		setBackgroundColor(Color.argb(150, 0, 0, 0));

		this.context = context;

		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		webView = new WebView(context.getApplicationContext());
		this.addView(webView, lp);
		this.addView(closeButton = createCloseButton());
		webView.clearCache(true);
		// Runs before layout, when the WebView's width is still 0, so getScale takes its fallback
		// path.
		webView.setInitialScale(getScale());
		try
		{
			// Build.VERSION.SDK is a string; if it fails to parse, the catch skips fixing the text
			// zoom at 100 percent.
			if (Integer.parseInt(Build.VERSION.SDK) >= 14)
			{
				webView.getSettings().setTextZoom(100);
			}
		}
		catch (Exception e)
		{
		}

		WebSettings settings = webView.getSettings();

		// We do a fresh load each time.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// We want to allow JavaScript.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);

		// WebViewClient is a class that will receive callbacks as things
		// happen. We want to know when the page is finished loading
		// so that we can hide our loading view.
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				// This means that the page is fully loaded and visible.
				// Hide our loading view, so the person can see the web
				// page themselves.
				super.onPageFinished(view, url);
				dismissLoadingDialog();

			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
			{
				super.onReceivedError(view, request, error);
				dismissLoadingDialog();

			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
			{
				if (sslErrorShown)
				{
					return;
				}
				sslErrorShown = true;
				DialogHelper.DialogCaller callback = new DialogHelper.DialogCaller()
				{
					@Override
					public void onDialogAction(String buttonID)
					{

						// Only the sslerror_ok button continues the load; any other id, or null,
						// cancels it and leaves the screen the same way the close button does.
						if (buttonID != null && buttonID.equals("sslerror_ok"))
						{
							handler.proceed();
						}
						else
						{
							handler.cancel();
							NDKActivity.setdisplayMode(1006);
							NDKActivity.BSC_Activity.onBackPressed();
						}

					}

				};
				// Removes the spinner before the SSL dialog appears so it doesn't sit on top of
				// it.
				dismissLoadingDialog();
				NDKActivity.ShowDialogFromJava("sslerror", 1, "sslerror_ok", callback, false);
			}

			// Returning true keeps the WebView from loading the URL; returning false loads it in
			// place.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Uri uri = Uri.parse(url);

				if(url.startsWith("mailto") && url.contains("help"))
				{
					ContentsViewManager.getinstance().openHelpDesk();
					return true;
				}
				
				
				if ("play.google.com".equals(uri.getHost()) && uri.getQuery() != null)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + uri.getQuery()));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.getApplicationContext().startActivity(intent);
					return true;
				}
				else if(url.contains("amzn://apps/android"))
				{
					KidsWORLDGGHelper.openAppStore(url);
					return true;
				}
				// Links outside the app's own hosts are opened externally.
				if(!(url.startsWith("http://www.studio.example/") || url.startsWith("http://studio.example/") || url.startsWith("https://www.studio.example:5003/")))
				{
					if(!(url.startsWith("https://cdn.partner.example/") ||url.startsWith("http://api.studio.example") || url.startsWith("https://api.studio.example") ||url.startsWith("https://media.studio.example")))
					{
						if(!(url.startsWith("https://api.academy.example/") || url.startsWith("https://cdn.academy.example/")))
						{
							// Reached only when the URL matches no prefix in any of the three
							// lists; any match falls through to return false and loads inside the
							// WebView.
							KidsWORLDGGHelper.openWeburlLink(url);
							return true;
						}
					}
				}
				return false;
			}
		});

		if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://"))
		{
			url = "http://" + url;
		}
		// Load the URL here.
		webView.loadUrl(url);
		ScreenWakeManager.getinsnace().sendWakeMessage(ScreenWakeManager.KEEP_SCREEN_RESET);
		
		dialogHandler = new Handler(new Handler.Callback()
        {
			@Override
			public boolean handleMessage(Message msg) {
				// Message 0 shows the spinner and schedules message 1 five seconds later; any
				// other message dismisses it. Once the dialog has been nulled, message 0 skips
				// showing it.
				if(msg.what == 0)
				{
					if(loadingDialog != null)
					{
						try
						{
							// show can throw if the activity window is gone; the spinner is then
							// skipped.
							loadingDialog.show();
						}
						catch(Exception e)
						{
							
						}
					}
					dialogHandler.sendEmptyMessageDelayed(1, 5000);		
				}
				else
				{
					dismissLoadingDialog();		
				}
				return false;
			}
			
        });
		dialogHandler.sendEmptyMessageDelayed(0, 300);
	}

	/**
	 * Returns the WebView's width as a percentage of the screen width. Before layout that width is
	 * 0, so it falls back to width / 1024 * 100 using integer division: 1080 gives 100, but 800
	 * gives 0.
	 */
	private int getScale()
	{
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int webViewWidth = webView.getRight() - webView.getLeft();
		Double val = Double.valueOf(webViewWidth) / Double.valueOf(width);
		val = val * 100d;
		if (val.doubleValue() == 0)
		{
			val = Double.valueOf(width / 1024 * 100);
		}
		return val.intValue();
	}

	// Create the close button that we display at the upper left of the web
	// view.
	public Button createCloseButton()
	{
		Button closeButton = new Button(getContext().getApplicationContext());
		// The button is square, 86 units scaled for the long side, inset 20 scaled units from the
		// top-left corner.
		LayoutParams lp = new LayoutParams((int)ScreenMetrics.getinstance().scaleForLongSide(86), (int)ScreenMetrics.getinstance().scaleForLongSide(86));

		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.setMargins((int)ScreenMetrics.getinstance().scaleForLongSide(20), (int)ScreenMetrics.getinstance().scaleForLongSide(20), 0, 0);

		closeButton.setBackgroundResource(R.drawable.advertising_btn_back);

		closeButton.setLayoutParams(lp);

		// Attach a callback to the close button that plays the back sound
		// and leaves the web view.
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				SoundPlayer.PlaySingleSound("/Data/sound/common_back.mp3");
				NDKActivity.setdisplayMode(1006);
				NDKActivity.BSC_Activity.onBackPressed();
			}
		});

		return closeButton;
	}

	/**
	 * Safe to call repeatedly; after the first call loadingDialog is null and further calls do
	 * nothing.
	 */
	public void dismissLoadingDialog()
	{
		if (loadingDialog != null)
		{
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Acts only while the WebView is visible and hidden is false. It turns off input and
	 * JavaScript, sets webHidden and drops the reference, while the WebView stays a child of this
	 * layout. It returns false and changes nothing otherwise, and must not be called again after
	 * returning true because webView is then null.
	 */
	public boolean detachWebView()
	{
		if (this.webView.getVisibility() == View.VISIBLE && this.hidden == false)
		{
			this.webHidden = true;

			webView.setClickable(false);
			webView.setFocusable(false);
			webView.setLongClickable(false);
			webView.setFocusableInTouchMode(false);

			webView.getSettings().setJavaScriptEnabled(false);

			webView = null;
			return true;
		}
		else
		{
			return false;
		}
	}
}
