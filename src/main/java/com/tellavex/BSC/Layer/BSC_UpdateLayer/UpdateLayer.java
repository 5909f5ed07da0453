/*
 * Runs the startup sequence behind the splash background. showNextPopup chains the permission
 * notice, then the terms popup, then the notification permission request on Android 13 and later,
 * each agreement re-entering it. It then fetches resource version data, which can show update
 * dialogs or trigger a town-data download. That list is merged into ResourceManager. Almost every
 * success and failure path ends in proceedToLogin, which starts login or a pass sync while online
 * and requests the intro popup while offline.
 */
package com.tellavex.BSC.Layer.BSC_UpdateLayer;

import Bluepin.lib.NDKActivity;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.IntroPage.IntroPopupView;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.model.MainData;

import io.reactivex.rxjava3.core.Single;

import app.download.ResourceItem;
import app.download.ResourceManager;

import okhttp3.ResponseBody;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.navigation.LayerNavigator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.content.DecodedAssetReader;
import app.content.ResourceUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppUtils;
import app.util.Logger;
import app.account.LoginFlowManager;
import subscription.PassManager;
import app.resource.DownloadCallbacks;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

public class UpdateLayer extends BSC_ScrollLayer {
	/**
	 * Holds the agreement popup while it is shown. showAgreePopup sets it and onAgreeTerms clears
	 * it.
	 */
	public AgreePopupLayer agreePopupLayer = null;
	private PermissionPopupLayer permissionLayer;

	public UpdateLayer(Context context, String name) {
		super(context, name);
		setBackgroundResource(R.drawable.splash);
		initLayer();
	}

	// 첫 레이어라 LayerNavigator 가 startEnter 를 부르지 않음: 붙은 뒤 바로 현재 레이어로 넘김
	private void initLayer() {
		post(this::dismiss);
	}

	public void loadMainData() {
		// Offline, the version check is skipped entirely.
		if (NDKActivity.mNdkNetWork.isConnected() == true) {
			KidsWORLDGGHelper.showProgressLoading(100);
			// The two literals differ, so the non-development resource version API is the one
			// called.
			Call<String> productType = TextUtils.equals("real", "dev") ?
					NDKActivity.m_retrofit.getResourceVersionDevelopmentApi().fetchDevelopmentResourceVersion() :
					NDKActivity.m_retrofit.getResourceVersionApi().fetchResourceVersion();

			productType.enqueue(new Callback<String>() {
				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					if (response.isSuccessful() && response.body() != null) {
						setMainData(response.body());
					} else {
						// Routes an unsuccessful or empty response into onFailure, so both cases
						// continue to login.
						onFailure(call, new Throwable());
					}
				}

				@Override
				public void onFailure(Call<String> call, Throwable throwable) {
					// 파싱 에러가 발생하더라도 메인 함수 진행하도록
					proceedToLogin();
				}
			});
		} else {
			// 네트워크 사용 불가인 경우
			proceedToLogin();
		}
	}


	private void setMainData(String response) {
		MainData data = MainData.fromJsonString(response);
		try
        {
			// Type 1 shows an optional-update dialog and then falls through to the checks below.
			// Types 2 and 3 return, leaving the flow to their dialog callbacks, which close the
			// app. Any other value goes straight on, and an exception here is swallowed.
			switch (data.getUpdateType())
            {
	            case 1:
	            	NDKActivity.ShowDialogFromJava(getContext().getString(R.string.update_available), 1, "ACTION", action -> onUpdateAction(action), true) ;
	                
	                break;
	            case 2:
	            	NDKActivity.ShowDialogFromJava("needforceupdate", 1, "ACTION", action -> onForceUpdateAction(action), true) ;
	            	return;
	            case 3:
	            	NDKActivity.ShowDialogFromJava("not_available_update", 2, "ACTION", action -> onNotAvailableAction(action), true) ;
	                return;
            }
        }
        catch(Exception e)
        {

        }
		try
        {
			data.checkEvent();
			data.checkVersion();
	        // A stored forceupdate of "1" triggers the town-data download. parseTownData resets it
	        // to "0" after a non-empty list.
	        if(KidsWORLDGGHelper.getPreferences("forceupdate", "listdata").equals("1"))
	        {
	        	downloadTownData();
	        }
	        else {
				proceedToLogin();
			}
        }
        catch(Exception e)
        {
			proceedToLogin();
        }

	}
	
	/**
	 * With an account token, this marks the intro as pending and calls the native login. Without
	 * one, it installs IntroCallback as PassManager's handler before syncPasses, so the sync
	 * result leads to the intro popup.
	 */
	private void checkLogin() {
	    if(AppUtils.UserSession.hasAccountToken())
	    {
			LoginFlowManager.getInstance().introPending = true;

			NDKActivity.callkakaologin(false);
	    }
	    else
	    {
			PassManager.getinstance().callbackHandler=new Handler(new IntroCallback(this));
			PassManager.getinstance().syncPasses(true);
	    }
    }

	private static void onUpdateAction(String action) {
		if (android.text.TextUtils.equals(action, "ACTION"))
		{
			// ACTION 버튼 경우에만 수행할 로직트
			KidsWORLDGGHelper.openAppStore(NDKActivity.getpackagename());
		}
	}

	/**
	 * The app is closed whichever button was pressed. The store is opened first only for "ACTION".
	 */
	private static void onForceUpdateAction(String action) {
		if (android.text.TextUtils.equals(action, "ACTION"))
		{
			// ACTION 버튼 경우에만 수행할 로직트
			KidsWORLDGGHelper.openAppStore(NDKActivity.getpackagename());
		}
		AppUtils.AppLifecycle.closeApp(NDKActivity.BSC_Activity);
	}

	private static void onNotAvailableAction(String action) {
		AppUtils.AppLifecycle.closeApp(NDKActivity.BSC_Activity);
	}

	/**
	 * Adds the layer on top of this one and keeps the reference, so onPermissionAgreed can remove
	 * it.
	 */
	private void showPermissionPopup() {
		permissionLayer = new PermissionPopupLayer(context, this, "PermissionPopupLayer");
		addView(permissionLayer);
	}
	public void downloadTownData() {
		String url = KidsWORLDGGHelper.getPreferences("downloadurl", "listdata");
		final String filePath = NDKActivity.getOgCacheReasource() + "/towndata.json";
		url = ResourceUtils.checkUrlfirstslash(url);
		Call<ResponseBody> downloadCall = NDKActivity.m_retrofit.getFileDownloadApi().downloadFile(url);
		downloadCall.enqueue(new Callback<ResponseBody>(){
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if(!response.isSuccessful() || response.body() == null) {
					onFailure(call, new Throwable());
					return;
				}
				// Save the file off the main thread, then parse it on the main thread
				Single.fromCallable(() -> {
					// Runs on an io thread. The Boolean result is then delivered on the main
					// thread.
					return DownloadCallbacks.saveFile(response.body(), filePath, null);
				}).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(saveResult -> {
							// The temporary file is parsed and deleted only when the save
							// succeeded, but login proceeds either way.
							if(saveResult.booleanValue())
							{
								parseTownData(filePath, NDKActivity.BSC_Activity);
								AppUtils.FileHelpers.deleteFile(filePath);
							}
							proceedToLogin();
					});
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				proceedToLogin();
			}
		});

	}

	/**
	 * Merges the downloaded item list into ResourceManager: unseen keys are inserted, keys with a
	 * changed version are updated, and keys missing from the list are passed for removal. Any
	 * exception is logged, and the preferences then stay unchanged.
	 */
	private void parseTownData(String path, Context context) {

		try (InputStream is = DecodedAssetReader.GetDecodeData(path, context)) {
			String jsonData = DecodedAssetReader.convertInputStreamToString(is);
			JSONObject xml = new JSONObject(jsonData);
			if (xml.isNull("item") == false) {
				final JSONArray xmlArrayItem = xml.getJSONArray("item");
				if (xmlArrayItem.length() != 0) {
					HashMap<String, ResourceItem> oldResources = ResourceManager.getInstance().getAllResources();

					// With 0 or 1 stored resources, the run counts as a first install.
					boolean firstInstall = (oldResources.size() == 0 || oldResources.size() == 1);
					ArrayList<ResourceItem> newResourceItems = new ArrayList<>();
					
					for (int i = 0, size = xmlArrayItem.length(); i < size; i++) {
						
						String itemKey;
						String version;

						itemKey = xmlArrayItem.getJSONObject(i).getString("item_key");
						ResourceItem oldItem = null;
						if (oldResources.containsKey(itemKey)) {
							oldItem = oldResources.get(itemKey);
						}
						
						version = xmlArrayItem.getJSONObject(i).getString("version");
						String DownloadUrl = "/" + ResourceUtils.checkUrlfirstslash(xmlArrayItem.getJSONObject(i).getString("downloadurl"));
						
						if(oldItem == null)
						{
							ResourceItem item = new ResourceItem();
							item.itemKey = itemKey;
							item.url = DownloadUrl;
							item.version = version;
							item.downloadPath = "";
							
							String VERSION[] = version.split("\\."); 
							
							// H is the major version: "2.0.1" gives 2. A non-numeric part throws
							// and aborts the whole parse, after any earlier updateResource calls
							// have already run.
							int H = VERSION.length > 0 ? Integer.valueOf(VERSION[0]) : 0;
							
							// New item state: 1 on first install. Otherwise 2 when the major
							// version is 1 or more and 1 below that, so "0.3" gives 1 and "1.0"
							// gives 2.
							if(firstInstall)
								item.state = 1;
							else if(H >= 1)
								item.state = 2;
							else
								item.state = 1;
							
							newResourceItems.add(item);
						}
						else {
							// An unchanged version leaves the stored item untouched.
							if(!version.equals( oldItem.version))
							{
								String VERSION[] = oldItem.version.split("\\.");
								int H = VERSION.length > 0 ? Integer.valueOf(VERSION[0]) : 0;
								
								String NEW_VERSION[] = version.split("\\."); 
								int NEW_H = NEW_VERSION.length > 0 ? Integer.valueOf(NEW_VERSION[0]) : 0;

								// The state becomes 2 only when the major version changes to 1 or
								// more. "1.4" to "2.0" gives 2, "1.4" to "1.5" gives 1, and "1.0"
								// to "0.9" gives 1.
								if(H != NEW_H && NEW_H >= 1)
								{
									oldItem.state = 2;
								}
								else
									oldItem.state = 1;
							
								oldItem.version = version;							
								oldItem.url = DownloadUrl;
								oldItem.downloadPath = "";
								
								ResourceManager.getInstance().updateResource(oldItem);
							}
						}
						
						oldResources.remove(itemKey);
					}
					
					if(newResourceItems.size() > 0)
						ResourceManager.getInstance().insertResources(newResourceItems);

					// Whatever is left in oldResources no longer appears in the list
					ResourceUtils._unUseTownResourceRemove(oldResources);
					
					// Reached only for a non-empty list. Clearing forceupdate means later launches
					// skip the download until it is set to "1" again.
					KidsWORLDGGHelper.writePreferences("version", LayerNavigator.getinstance().lastPageName, "listdata");
                    KidsWORLDGGHelper.writePreferences("forceupdate","0", "listdata");
				}
			}
		} catch (Exception e) {
			Logger.i("TOWN DATA PARSING ERROR : " + e.getMessage());
		}
	}

	public void showAgreePopup()
	{
		IntroPopupView introPopupView = new IntroPopupView(context);

		// The intro view and its pager are disabled, and the agreement layer added after it sits
		// above it.
		introPopupView.setEnabled(false);
		introPopupView.pager.setEnabled(false);
		addView(introPopupView);
		
		agreePopupLayer = new AgreePopupLayer(context, this, "AgreementLayer");
		addView(agreePopupLayer);
	}

	public void proceedToLogin() {
		if(NDKActivity.mNdkNetWork.isConnected() == true) {
			// checkLogin is posted to the UI thread, so callers on any thread can use this method.
			NDKActivity.BSC_Activity.runOnUiThread(() -> checkLogin());
		} else {
			NDKActivity.requestintropopup();
		}
	}

	public void onAgreeTerms() {
		AppUtils.UserSession.setTermsAgree("true");
		// Removes the popup and its children, then drops the reference before choosing the next
		// step.
		if(agreePopupLayer != null)
		{
			removeView(agreePopupLayer);
			agreePopupLayer.removeAllViews();
		}
		agreePopupLayer = null;

		showNextPopup();
	}

	/**
	 * Each agreement callback re-enters here, so the popups chain until neither check asks for
	 * one; only then does loading start.
	 */
	public void showNextPopup() {
		if(AppUtils.UserSession.isNeedShowAgreePermission())
		{
			showPermissionPopup();
		}
		else if(AppUtils.UserSession.isNeedShowAgreeTerms())
		{
			showAgreePopup();
		}
		else
		{
			// TIRAMISU = API 33 (Android 13)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				requestNotificationPermission();
			} else {
				// Android 13 미만은 권한 요청 없이 바로 진행
				loadMainData();
			}
		}
	}

	/**
	 * Granting and denying both continue to loadMainData, so the answer never blocks startup.
	 */
	private void requestNotificationPermission() {
		TedPermission.create()
				.setPermissionListener(new PermissionListener() {
					@Override
					public void onPermissionGranted() {
						loadMainData();
					}

					@Override
					public void onPermissionDenied(List<String> deniedPermissions) {
						loadMainData();
					}
				})
				.setPermissions("android.permission.POST_NOTIFICATIONS")
				.check();
	}

	public void onPermissionAgreed() {
		if(permissionLayer != null)
		{
			removeView(permissionLayer);
		}
		permissionLayer = null;

		// The agreement is recorded before showNextPopup decides the next step.
		AppUtils.UserSession.setPermissionAgree("true");
		showNextPopup();
	}

	@Override
	public boolean canClose()
	{
		return false;
	}

	/**
	 * Removes nothing itself; instead it restarts the popup chain through showNextPopup.
	 */
	@Override
	public void removeIntroPopup() {
		showNextPopup();
	}
}
