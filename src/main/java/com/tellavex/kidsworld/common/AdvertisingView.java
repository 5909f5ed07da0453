/*
 * Shows event and banner pages in a full-size WebView, with a back button over its top-left corner
 * and a separate loading dialog whose spinner appears only if loading takes more than two seconds.
 * Page scripts reach the app through the object registered as "advertising". Its methods read
 * device and account data, open popups, route to other layers or close the view. Navigation
 * requests from scripts are handed to messageHandler or the UI thread. Popups go through
 * NDKActivity dialogs and come back through onDialogAction, with popupActive blocking a second
 * popup and pendingPopupType carrying the page's callback key. The closing flag is set before
 * removal through KidsWORLDGGHelper, and it makes later script calls return early.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.DialogHelper;
import Bluepin.lib.NDKActivity;

import app.core.ScreenMetrics;
import app.content.ContentsViewManager;
import app.content.SoundPlayer;
import app.navigation.LayerNavigator;
import app.remote.AppRepository;
import app.util.AppUtils;
import app.util.Logger;
import subscription.PassManager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.MailTo;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.main.MainLayer;

import app.model.ChannelItem;

import okhttp3.ResponseBody;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

// 배너 웹뷰

public class AdvertisingView extends FrameLayout implements DialogHelper.DialogCaller
{
	/**
	 * The URL given to the constructor; handleBack compares the current page against it.
	 */
	public String				baseUrl					= "";
	public Button				closeButton;
	public Dialog				dialog;
	public FrameLayout			loadingLayout;
	/**
	 * Receives the open-event messages posted by checkEnableByClientID. It is bound to the looper
	 * of the thread that constructs this view, so handleOpenUrl runs there and not on the script's
	 * thread.
	 */
	Handler						messageHandler			= new Handler((Handler.Callback) (msg) -> handleOpenUrl(msg));

	/**
	 * True while a dialog opened by showPopup waits for an answer. It blocks further popups and
	 * stops tryCloseWebView from closing. It is reset in onDialogAction, or directly by the
	 * branches that expect no callback.
	 */
	public boolean				popupActive				= false;
	/**
	 * Set once the server-check image covers the page; after that, handleBack closes the view
	 * instead of stepping back in history.
	 */
	boolean						errorShown				= false;
	/**
	 * Makes the SSL prompt appear at most once per view. Later SSL errors return without calling
	 * proceed or cancel on their handler.
	 */
	public boolean				sslErrorShown			= false;
	/**
	 * Key taken from a callback_popup payload and echoed to the page's popup_result function with
	 * true or false; empty means no callback is pending.
	 */
	public String				pendingPopupType		= "";
	/**
	 * Becomes 1 once onPageFinished swaps in the error image, so later onPageFinished calls,
	 * including the one for the blank page loaded then, return at once.
	 */
	private int					pageErrorCount			= 0;
	/**
	 * Once true, checkEnableByClientID and jumptotown do nothing and showPopup refuses to open a
	 * dialog.
	 */
	public boolean				closing					= false;
	public WebView				webView;

	public AdvertisingView(Context context, String url)
	{
		// The view and WebView use the application context, while the dialog and spinner use
		// NDKActivity.BSC_Activity, because a Dialog needs an activity context to show.
		super(context.getApplicationContext());

		webView			= new WebView(context.getApplicationContext());

		this.setBackgroundColor(Color.rgb(240, 240, 240));
		// The WebView is added first and the close button last, so the button is drawn on top;
		// showErrorView keeps that order.
		this.addView(this.webView, new FrameLayout.LayoutParams(-1, -1));
		this.addView(this.closeButton = this.createCloseButton());

		if (LayerNavigator.getinstance().currentLayer instanceof MainLayer)
			((MainLayer) LayerNavigator.getinstance().currentLayer).updateNewEventBadge();

		// This runs before layout, so the WebView's width is still 0 and getScale takes its
		// fallback path.
		this.webView.setInitialScale(this.getScale());
		// The cache is cleared and disabled, so each opening fetches the page again.
		this.webView.clearCache(true);
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Fixing text zoom at 100 keeps the system font size from resizing the page text.
		this.webView.getSettings().setTextZoom(100);
		this.webView.getSettings().setAllowFileAccess(true);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
		this.webView.getSettings().setDomStorageEnabled(true);
		this.webView.setWebViewClient(new AdvertisingWebViewClient());
		// The page reaches this object as window.advertising.
		this.webView.addJavascriptInterface(new KidsWorldtest(), "advertising");

		// 로딩 메시지 처리
		loadingLayout	= new FrameLayout(NDKActivity.BSC_Activity);
		// The loading content is sized to the full display so the centred spinner sits in the
		// middle of the screen.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(NDKActivity.BSC_Activity.getWindowManager().getDefaultDisplay().getWidth(), NDKActivity.BSC_Activity.getWindowManager().getDefaultDisplay().getHeight());
		params.gravity	= Gravity.LEFT | Gravity.TOP;
		ProgressBar bar = new ProgressBar(NDKActivity.BSC_Activity);
		FrameLayout.LayoutParams barparam	= new FrameLayout.LayoutParams((int) (ScreenMetrics.getinstance().scaleForLongSide(100)),
				(int) (ScreenMetrics.getinstance().scaleForShortSide(100)));
		barparam.gravity	= Gravity.CENTER;

		bar.setLayoutParams(barparam);
		bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffffbb33"), android.graphics.PorterDuff.Mode.SRC_IN);

		loadingLayout.addView(bar);

		// 로딩 메시지시 Back키 눌렀을 때 처리용 버튼
		Button backButton = this.createCloseButton();
		// This invisible copy of the close button lets a tap in the top-left corner during loading
		// still run handleBack.
		backButton.setAlpha(0.f);
		loadingLayout.addView(backButton);

		// 로딩창 Dialog 생성및 표시
		dialog			= new Dialog(NDKActivity.BSC_Activity, R.style.webdlg);
		dialog.addContentView(loadingLayout, params);
		// Cancelling the dialog, for example with the back key, runs handleBack, which dismisses
		// the dialog and then goes back or closes.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				handleBack();
			}
		});
		// The dialog is shown at once with the spinner hidden; the delayed message below reveals
		// it.
		loadingLayout.setVisibility(View.INVISIBLE);

		try
		{
			dialog.show();
		}
		catch (Exception e)
		{
		}

		this.baseUrl	= url;
		this.webView.loadUrl(url);
		Logger.i("URL : " + url);

		// 웹뷰로딩 2초 후 로딩메시지 표시
		android.os.Handler handler = new android.os.Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					if (dialog != null)
					{
						loadingLayout.setVisibility(View.VISIBLE);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	/**
	 * Returns the initial zoom percent as the WebView width over the screen width. For example,
	 * 540 px on a 1080 px screen gives 540*100/1080 = 50.
	 */
	private int getScale()
	{
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		int sw = dm.widthPixels;
		int dw = (this.webView.getRight() - this.webView.getLeft());
		int scale = ( dw * 100 ) / sw;

		// With no width yet, the fallback divides before multiplying, so only whole multiples of
		// 1024 px count: 1080 px gives 1*100 = 100, and 2048 px gives 200.
		if( scale == 0 )
			scale = sw / 1024 * 100;

		return scale;
	}

	private ImageView createErrorImage()
	{
		// Hides the loading dialog, then builds a full-size image with the server-check drawable
		// for the caller to add.
		this.dismissDialog();

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		params.gravity = Gravity.CENTER;

		ImageView barLayout = new ImageView(this.getContext());
		barLayout.setLayoutParams(params);
		barLayout.setBackgroundResource(R.drawable.server_check);

		return barLayout;
	}

	/**
	 * Tests run in order, so a type containing "review" wins over one containing "link". The exact
	 * matches for callback_popup and default_popup_dontremove are checked before the contains test
	 * for default_popup.
	 */
	private void showPopup(String type, int errorCode, String error_message)
	{
		// Allows only one popup at a time, and none once closing has started.
		if( this.popupActive || this.closing )
			return ;

		this.popupActive	= true;

		if( type == null )
		{
			// -1000 is the code checkEnableByClientID passes when its JSON handling throws; the
			// raw payload is then appended to the message key.
			if( errorCode == -1000 )
				NDKActivity.ShowDialogFromJava("unknown_error(" + error_message + ")", 0, null, this, false);
			else
				NDKActivity.ShowDialogFromJava("unknown_error", 0, null, this, false);
		}
		else if( type.contains("review") )
		{
			NDKActivity.ShowDialogFromJava("already_participated", 0, null, this, false);
		}
		else if( type.contains("link") )
		{
			// Builds a JSON body holding the message, with register and close buttons, shown in
			// mode 3 under the key "Link". onDialogAction handles that key by opening the purchase
			// layer and closing this view.
			JSONObject data = new JSONObject();

			try
			{
				JSONArray msg = new JSONArray();
				msg.put(error_message);
				data.put("body", msg);

				JSONArray buttons = new JSONArray();
				buttons.put("register");
				buttons.put("close");
				data.put("button", buttons);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			NDKActivity.ShowDialogFromJava(data.toString() , 3, "Link", this, false);
		}
		else if( type.equals("callback_popup") )
		{
			String 	message = "";

			// Cleared first so that a failed parse leaves no stale key behind.
			this.pendingPopupType = "";

			try
			{
				// Here error_message holds JSON. For example, {"type":"coupon","msg":"Use it?"}
				// sets pendingPopupType to "coupon" and later sends popup_result('coupon',true) or
				// false back to the page.
				JSONObject datas = new JSONObject(error_message);

				this.pendingPopupType = datas.getString("type");
				message = datas.getString("msg");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// If either field is missing, no dialog opens and popupActive is released so later
			// popups still work.
			if( message.length() == 0 || this.pendingPopupType.length() == 0 )
			{
				this.popupActive	= false;
				return ;
			}

			JSONObject data = new JSONObject();

			try
			{
				JSONArray msg = new JSONArray();
				msg.put(message);
				data.put("body", msg);

				JSONArray buttons = new JSONArray();
				buttons.put("yes");
				buttons.put("no");
				data.put("button", buttons);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			NDKActivity.ShowDialogFromJava(data.toString() , 3, "callback_popup", this, false);
		}
		else if( type.equals("default_popup_dontremove") )
		{
			// This dialog is shown with no caller, so no onDialogAction follows; popupActive is
			// released immediately.
			NDKActivity.ShowDialog(error_message, 10, -1);
			this.popupActive = false;
		}
		else if( type.contains("default_popup") )
		{
			NDKActivity.ShowDialogFromJava(error_message, 0, null, this, false);
		}
		else if( type.contains("event_coin") )
		{
			// onDialogAction has no branch for PlayCoinSound, so answering this dialog only clears
			// popupActive and pendingPopupType.
			NDKActivity.ShowDialogFromJava(error_message, 2, "PlayCoinSound", this, false);
		}
		else
		{
			NDKActivity.ShowDialogFromJava("unknown_error", 0, null, this, false);
		}
	}

	/**
	 * Marks the view closing, removes it, resets layer state, then opens the event on the current
	 * layer. The url stays null if reading the bundle fails. Returning false lets Handler fall
	 * through to its default handleMessage.
	 */
	private boolean handleOpenUrl(Message msg)
	{
		this.closing	= true;
		KidsWORLDGGHelper.removeAdverstingView();
		LayerNavigator.getinstance().resetLayerState();

		String url = null;

		try
		{
			url = msg.getData().getString("url");
		}
		catch (Exception e)
		{
		}

		LayerNavigator.getinstance().openEvent(LayerNavigator.getinstance().currentLayer, url);
		return false;
	}

	@Override
	public void onDialogAction(final String Key)
	{
		this.popupActive = false;

		// A null key is treated as a negative answer: the page gets popup_result(type,false) when
		// a callback is pending.
		if (Key == null)
		{
			if( this.pendingPopupType != null && this.pendingPopupType.length() > 0 )
				webView.loadUrl("javascript:popup_result('" + this.pendingPopupType + "',false)");

			this.pendingPopupType = "";
			return ;
		}

		if( Key.equals("Link") )
		{
			LayerNavigator.getinstance().showLayer("BSC_PurchaseLayer", null);

			this.closing = true;
			KidsWORLDGGHelper.removeAdverstingView();
			LayerNavigator.getinstance().resetLayerState();
		}
		else if( Key.equals("callback_popup") )
		{
			if( this.pendingPopupType != null && this.pendingPopupType.length() > 0 )
				webView.loadUrl("javascript:popup_result('" + this.pendingPopupType + "',true)");
		}

		// Cleared on every path, so each popup is answered at most once.
		this.pendingPopupType = "";
	}

	private class AdvertisingWebViewClient extends WebViewClient
	{
		public AdvertisingWebViewClient()
		{
			super();
		}

		/**
		 * Once an error page was detected, this returns before the dialog dismissal and the title
		 * check.
		 */
		@Override
		public void onPageFinished(WebView view, String url)
		{
			if( pageErrorCount > 0 )
				return;

			super.onPageFinished(view, url);
			dismissDialog();
			pageErrorCount = 0;

			// 서버 다운된 경우 이미지 표시하기 위한 처리
			try
			{
				// Treats a page whose title contains "not found", or the Korean
				// cannot-display-page text, as a server error; the catch also covers a null title.
				if (view.getTitle().toLowerCase().contains("not found") || view.getTitle().toLowerCase().contains("웹페이지를 표시할 수 없습니다"))
				{
					showErrorView();
					// Replaces the content with empty HTML under the error image; the increment
					// below makes the onPageFinished for this blank page return early.
					webView.loadData("<html></html>", "text/html", "UTF-8");

					pageErrorCount++ ;
					return;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Store detail links open the Play app, mailto links open the help desk or a mail
		 * composer, and any URL outside the listed prefixes goes to openWeburlLink. Returning true
		 * keeps the WebView from loading it, so only the listed hosts load here.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if(url.startsWith("https://play.google.com/store/apps/details"))
			{
				AppUtils.openGooglePlay(NDKActivity.BSC_Activity, url);
				return true;
			}
			else if( url.startsWith("mailto:") && MailTo.isMailTo(url) )
			{
				NDKActivity.BSC_Activity.runOnUiThread( new Runnable()
				{
					@Override
					public void run()
					{
						// The mail handling runs on the UI thread and is posted once more, so it
						// runs after this callback has returned.
						Handler mHandler = new Handler();
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// A mailto link containing the support address opens the in-app
								// help desk instead of a mail app.
								if( url.contains("support@helpdesk.example") )
								{
									ContentsViewManager.getinstance().openHelpDesk();
								}
								else
								{
									MailTo mt = MailTo.parse(url);
									Intent intent = new Intent(android.content.Intent.ACTION_SEND);

									intent.setType("text/plain");

									// Among the apps that can send plain text, the last one in the
									// loop whose package ends in ".gm" or whose name contains
									// "gmail" becomes the explicit target. With no match, the
									// intent stays implicit.
									final List<ResolveInfo> matches = NDKActivity.BSC_Activity.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
									ResolveInfo best = null;

									for( final ResolveInfo info : matches )
										if( info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail") )
											best = info;

									if( best != null )
									{
										intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
									}

									// The recipient falls back to the support address and the
									// subject to a default event subject.
									if( mt.getTo() != null )
										intent.putExtra(Intent.EXTRA_EMAIL,	new String[] { mt.getTo().replace("mailto:", "") });
									else
										intent.putExtra(Intent.EXTRA_EMAIL,	new String[] { "support@helpdesk.example" });

									if( mt.getSubject() != null )
										intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
									else
										intent.putExtra(Intent.EXTRA_SUBJECT, "KidsWORLD event");

									if (mt.getBody() != null)
										intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mt.getBody()));

									NDKActivity.BSC_Activity.startActivity(intent);
								}
							}
						});
					}
				});

				return true;
			}
			else if( !url.startsWith("https://www.studio.example/") && !url.startsWith("https://studio.example/") && !url.startsWith("https://www.studio.example:5003/") && !url.startsWith("https://cdn.kidsapp.example/") && !url.startsWith("https://api.studio.example") && !url.startsWith("https://media.studio.example") && !url.startsWith("https://api.eventhost.example/") && !url.startsWith("https://cdn.eventhost.example/"))
			{
				KidsWORLDGGHelper.openWeburlLink(url);
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			// This overload is called for any failed resource of the page. Each call hides the
			// loading dialog, adds another server-check image and blanks the page.
			dismissDialog();

			try
			{
				showErrorView();
				webView.loadData("<html></html>", "text/html", "UTF-8");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			super.onReceivedError(view, request, error);
		}

		/**
		 * Older-style error callback with the same handling.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			dismissDialog();

			try
			{
				showErrorView();
				webView.loadData("<html></html>", "text/html", "UTF-8");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error)
		{
			// 그 외 Ssl관련 문제는 에러처리 되도록 하며, 그 중 사용자가 사용할 수 있다고 판단된 경우만 진행하도록 현재는 처리하고 있음.
			if( sslErrorShown )
				return;

			// The flag is set before the prompt, so errors arriving while it is open are neither
			// proceeded nor cancelled. Only the sslerror_ok answer calls proceed; any other answer
			// cancels the load and presses back on the activity.
			sslErrorShown = true;

			NDKActivity.ShowDialogFromJava("sslerror", 1, "sslerror_ok", new DialogHelper.DialogCaller()
			{
				@Override
				public void	 onDialogAction(String val)
				{
					if( val != null && val.equals("sslerror_ok"))
						handler.proceed();
					else
					{
						handler.cancel();
						NDKActivity.BSC_Activity.onBackPressed();
					}
				}
			}, false);

			// Hides the loading dialog so the spinner does not cover the SSL prompt.
			dismissDialog();
		}
	}

	public void showErrorView()
	{
		// The close button is removed and added again after the image so it stays on top and
		// tappable; errorShown makes handleBack close instead of going back.
		this.errorShown	= true;
		this.removeView(this.closeButton);
		this.addView(this.createErrorImage());
		this.addView(this.closeButton);
	}

	/**
	 * Methods marked JavascriptInterface are callable from the page as advertising.name(...), and
	 * they run on a WebView background thread, not the UI thread. The ones with empty bodies
	 * accept calls and do nothing.
	 */
	private class KidsWorldtest
	{
		@JavascriptInterface
		public String loadKidsWorldClientID()
		{
			return AppUtils.DeviceState.getClientId();
		}

		@JavascriptInterface
		public String loadKidsWorldjson()
		{
			JSONObject data = new JSONObject();

			try
			{
				data.put("appversion", "8.8.1");
				data.put("client_id", AppUtils.DeviceState.getClientId());

				if( AppUtils.UserSession.hasAccountToken() )
					data.put("account_token", AppUtils.UserSession.getAccountToken());

				data.put("market", "2");		// 2는 google
				data.put("package", NDKActivity.getpackagename());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return data.toString();
		}

		@JavascriptInterface
		public int getAppVersionCode()
		{
			return 249;
		}

		/**
		 * Dispatches on "type": openevent and detailevent open an event through messageHandler,
		 * openurl opens externally, and the popup types go to showPopup only when "msg" exists.
		 * For example, {"type":"detailevent"} without a url falls back to the default partner
		 * event URL. Unknown types are ignored. Any parse failure, such as a missing type, shows
		 * unknown_error with the raw payload through code -1000.
		 */
		@JavascriptInterface
		public void checkEnableByClientID(String checkjson)
		{
			if (closing)
				return;

			if( checkjson != null && checkjson.length() > 0 )
			{
				try
				{
					JSONObject jsonObject = new JSONObject(checkjson);
					String type = jsonObject.getString("type");

					//type(string) : 오픈이벤트 - openevent, 상세이벤트 - detailevent, 외부URL - openurl
					if (type.equals("openevent"))
					{
						Bundle bundle = new Bundle();
						bundle.putString("url", "https://api.eventhost.example/event/kids/v1/kr/google/partner");

						Message msg = new Message();
						msg.setData(bundle);
						messageHandler.sendMessage(msg);
					}
					else if (type.equals("detailevent"))
					{
						Bundle bundle = new Bundle();
						String url = jsonObject.optString("url");
						if(TextUtils.isEmpty(url)) url = "https://api.eventhost.example/event/kids/v1/kr/google/partner";

						bundle.putString("url", url);

						Message msg = new Message();
						msg.setData(bundle);
						messageHandler.sendMessage(msg);
					}
					else if (type.equals("openurl"))
					{
						String url = jsonObject.getString("url");
						KidsWORLDGGHelper.openWeburlLink(url);
					}
					else if( type.equals("link") )
					{
						// For "link", the code purchase is checked first, then purchase_popup
						// (shown only with msg), then a "data" object forwarded to jumptotown.
						if( jsonObject.has("code") && jsonObject.getString("code").equals("purchase") )
						{
							LayerNavigator.getinstance().showLayer("BSC_PurchaseLayer", null);
							closing = true;
							KidsWORLDGGHelper.removeAdverstingView();
							LayerNavigator.getinstance().resetLayerState();
						}
						else if( jsonObject.has("code") && jsonObject.getString("code").equals("purchase_popup") )
						{
							if( jsonObject.has("msg") )
								showPopup(type, 0, jsonObject.getString("msg"));
						}
						else if( !jsonObject.isNull("data") )
						{
							JSONObject jo_data = jsonObject.getJSONObject("data");
							jumptotown(jo_data.toString());
						}
					}
					else if( type.equals("default_popup") )
					{
						if( jsonObject.has("msg") )
							showPopup(type, 0, jsonObject.getString("msg"));
					}
					else if( type.equals("callback_popup") )
					{
						if( jsonObject.has("msg") )
							showPopup(type, 0, jsonObject.getString("msg"));
					}
					else if( type.equals("default_popup_dontremove") )
					{
						if( jsonObject.has("msg") )
							showPopup(type, 0, jsonObject.getString("msg"));
					}
				}
				catch (Exception e)
				{
					showPopup(null, -1000, checkjson);
					e.printStackTrace();
				}
			}
		}

		/**
		 * Needs itemkey, target_path and resource_type all non-empty. For example,
		 * {"itemkey":"a1","target_path":"p","resource_type":"town"} builds a link item
		 * a1/p/BSC_SubLayer, handled on the UI thread against the current layer cast to
		 * BSC_ScrollLayer, after which this view is removed.
		 */
		@JavascriptInterface
		public void jumptotown(String data)
		{
			if (closing)
				return;

			try
			{
				JSONObject jsonObject = new JSONObject(data);
				String itemKey = jsonObject.getString("itemkey");
				String targetPath = jsonObject.getString("target_path");
				String resourcePath = jsonObject.getString("resource_type");
				if(resourcePath.equals("town"))
				{
					resourcePath	= "BSC_SubLayer";
				}

				if (itemKey.length() > 0 && targetPath.length() > 0 && resourcePath.length() > 0)
				{
					// closing is set before posting, so repeated calls are ignored; the catch
					// resets it when a key is missing.
					closing = true;
					ChannelItem channelItem = new ChannelItem();
					channelItem.type = "link";
					channelItem.key = itemKey;
					channelItem.targetPath = targetPath;
					channelItem.touchAction = resourcePath;

					NDKActivity.BSC_Activity.runOnUiThread(() ->
					{
						ContentsViewManager.getinstance().handleAction(channelItem, (BSC_ScrollLayer) LayerNavigator.getinstance().currentLayer);
						KidsWORLDGGHelper.removeAdverstingView();
						LayerNavigator.getinstance().resetLayerState();
					});
				}
			}
			catch (Exception e)
			{
				closing = false;
			}
		}

		@JavascriptInterface
		public void callCloseKeyboard()
		{
		}

		@JavascriptInterface
		public void clickBanner(String data)
		{
		}

		@JavascriptInterface
		public void clickDetailEvent(String data)
		{
		}

		@JavascriptInterface
		public void clickSocial(String data)
		{
		}

		@JavascriptInterface
		public void close()
		{
			// Posted to the UI thread because handleBack touches views.
			NDKActivity.BSC_Activity.runOnUiThread(() -> playSoundAndClose());
		}

		private void playSoundAndClose()
		{
			SoundPlayer.PlaySingleSound("/Data/sound/common_back.mp3");
			handleBack();
		}

		@JavascriptInterface
		public void showMessageBox(String message)
		{
			showPopup("default_popup", 0, message);
		}

		@JavascriptInterface
		public void kakaoShare(long srid) throws PackageManager.NameNotFoundException
		{
			AppUtils.kakaoShare(NDKActivity.BSC_Activity, srid);
		}

		@JavascriptInterface
		public void requestPaymentStatus()
		{
			PassManager.getinstance().syncPasses(true);
		}

		@JavascriptInterface
		public String requestEventApi(final String path, final String method)
		{
			// execute() makes a blocking Retrofit call on the script's thread. It returns the
			// success body or else the error body as a string, and null when neither exists or a
			// call throws.
			try
			{
				Response<ResponseBody> response = AppRepository.getInstance().loadDynamicUrl(path, method).execute();

				if (response.isSuccessful() && response.body() != null)
				{
					return response.body().string();
				}
				else if( response.errorBody() != null )
				{
					return response.errorBody().string();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}
	}

	/**
	 * Builds a square 86 units wide at the top left with 20-unit margins, all scaled by the long
	 * side. A tap plays the back sound and runs handleBack; both the visible button and the
	 * invisible loading button use it.
	 */
	public Button createCloseButton( )
	{
		Button barLayout = new Button(this.getContext());
		FrameLayout.LayoutParams barLayoutParams = new FrameLayout.LayoutParams( (int) ScreenMetrics.getinstance().scaleForLongSide(86),
				(int) ScreenMetrics.getinstance().scaleForLongSide(86));
		barLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		barLayoutParams.setMargins( (int)ScreenMetrics.getinstance().scaleForLongSide(20),
				(int)ScreenMetrics.getinstance().scaleForLongSide(20), 0, 0);

		barLayout.setBackgroundResource(R.drawable.advertising_btn_back);
		barLayout.setLayoutParams(barLayoutParams);
		barLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundPlayer.PlaySingleSound("/Data/sound/common_back.mp3");
				handleBack();
			}
		});

		return barLayout;
	}

	public void dismissDialog()
	{
		if (dialog != null && dialog.isShowing())
		{
			loadingLayout.setVisibility(View.INVISIBLE);
			dialog.dismiss();
		}

		// Nulled in every case, so the constructor's delayed reveal finds null and later calls do
		// nothing.
		dialog = null;
	}

	/**
	 * Dismisses the dialog, then closes if the WebView is hidden. With history, it goes back
	 * unless the network is down or the error image shows, in which case it closes; without
	 * history it closes. Closing means tryCloseWebView disables input, then removal and layer
	 * reset are posted 50 ms later. If tryCloseWebView returns false, for example while a popup is
	 * open, the view stays.
	 */
	public void handleBack()
	{
		try
		{
			dismissDialog();

			if (webView == null)
				return;

			if (webView.getVisibility() != View.VISIBLE)
			{
				tryCloseWebView();
				return ;
			}

			if (webView.canGoBack())
			{
				if (!NDKActivity.mNdkNetWork.isConnected() || errorShown)
				{
					if( tryCloseWebView() )
					{
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								KidsWORLDGGHelper.removeAdverstingView();
								LayerNavigator.getinstance().resetLayerState();
							}
						}, 50);
					}
					return ;
				}

				webView.goBack();				// 이벤트 페이지간 이동 처리
			}
			else if (!webView.getUrl().equals(baseUrl) && webView.canGoBack())
			{
				if( tryCloseWebView() )
				{
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							KidsWORLDGGHelper.removeAdverstingView();
							LayerNavigator.getinstance().resetLayerState();
						}
					}, 50);
				}
				return ;
			}
			else
			{
				if( tryCloseWebView() )
				{
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							KidsWORLDGGHelper.removeAdverstingView();
							LayerNavigator.getinstance().resetLayerState();
						}
					}, 50);
				}
				return ;
			}
		}
		catch (NullPointerException e)
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					KidsWORLDGGHelper.removeAdverstingView();
					LayerNavigator.getinstance().resetLayerState();
				}
			}, 50);
		}
		catch (Exception e)
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					KidsWORLDGGHelper.removeAdverstingView();
					LayerNavigator.getinstance().resetLayerState();
				}
			}, 50);
		}
	}

	/**
	 * Refuses while a popup is open or the WebView is hidden. Otherwise it sets closing, turns off
	 * input and JavaScript, and returns true so the caller removes the view; it never removes the
	 * view itself. An exception gives false.
	 */
	public boolean tryCloseWebView()
	{
		this.dismissDialog();

		try
		{
			if( this.webView.getVisibility() == View.VISIBLE && !this.popupActive )
			{
				this.closing = true;

				webView.setClickable(false);
				webView.setFocusable(false);
				webView.setLongClickable(false);
				webView.setFocusableInTouchMode(false);
				webView.getSettings().setJavaScriptEnabled(false);

				return true;
			}
		}
		catch( Exception e )
		{
		}

		return false;
	}
}
