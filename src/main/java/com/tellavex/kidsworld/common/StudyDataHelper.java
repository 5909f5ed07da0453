/*
 * Keeps per-profile learning progress in two places. The first is JSON files under
 * files/studyprogress named profile_domain_digit.json, which are read through CryptoUtil into an
 * in-memory object keyed by domain id. The second is a pending upload stored in the "learndata"
 * preference. saveBundleProgress caches a bundle, adds it to that upload and calls sendlearndata,
 * which posts the upload and clears it on status 0. For a sync, fetchLastPlayTime asks the server
 * for its last play time and passes it to syncHandler, which either only uploads or downloads the
 * full list for parseAndSaveList to rewrite the files and reload. The sync paths report through
 * SendCompleteHandler with 1 for done or 0 for failed.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.NDKActivity;

import app.core.CryptoUtil;
import app.content.DecodedAssetReader;
import app.util.AppUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudyDataHelper {
	
	public static final String BUNDLENAME="bundleName";
	public static final String VENDOR="vendor";
	private static StudyDataHelper instance = null;
	/**
	 * Maps a domain id to its bundle, stored as a string by loadUserData or as a JSONObject by
	 * saveBundleProgress; getCompleteCount reads either through getString and reparses.
	 */
	private JSONObject studyData = null;
	/**
	 * Profile whose files are cached; clearData sets it to null so the next loadUserData rereads.
	 */
	private String currentProfileId = null;
	/**
	 * One-shot receiver set by the caller before a sync; SendCompleteHandler clears it after one
	 * message.
	 */
	public static Handler CompleteHandler = null;

	public static StudyDataHelper getInstance(){
		if(instance==null)
			instance = new StudyDataHelper();
		return instance;
	}
	public StudyDataHelper(){
		studyData = new JSONObject();
	}
	
	/**
	 * Matches by substring of the file name, so "ab" also matches a file named "abc_12_3.json".
	 */
	public static boolean isUserDataRemain(String profileId)
	{
		boolean ret = false;
		String studyPath = getStudyRootPath();
		File file = new File(studyPath);
		if(!file.exists())
			return ret;
		File [] files = (new File(studyPath)).listFiles();
		if ( files.length == 0 )
			return ret;
		for (int i=0 ; i<files.length ; i++) 
		{ 
			File file_ = files[i]; 
			String fileName = file_.getName();
			if ( fileName.contains(profileId)  )
			{
				ret = true;
				break;
			}
		}
		return ret;
	}
	public static void removeStudyInfo(String itemId){
		// Clears the whole pending upload for every profile, not just the entries for itemId, then
		// deletes each file whose name contains itemId and resets the cache so the next load
		// rereads disk.
		KidsWORLDGGHelper.writePreferences(itemId+"_lastplaytime", "", "");
		KidsWORLDGGHelper.writePreferences(itemId+"_templastplaytime", "", "");
		KidsWORLDGGHelper.writePreferences("learndata", "", "");
		
		String progPath = getStudyRootPath();
		File file = new File(progPath);
		if(!file.exists()){
			return;
		}
		File [] files = (new File(progPath)).listFiles();
		for(int i=0;i<files.length;i++){
	        File file_ = files[i]; 
	        String fileName = file_.getName();
	        if(fileName.contains(itemId))
	        	file_.delete();
		}
		
		getInstance().clearData();
	}
	public static void sendlearndata() {
		 
		// Returns silently with no token, no network or nothing pending.
		if ( AppUtils.UserSession.getAccountToken().isEmpty() )
		{
			return;
		}
		
		String learnData = KidsWORLDGGHelper.getPreferences("learndata", "");
		
		if ( NDKActivity.mNdkNetWork.isConnected() == false || learnData.length() == 0 )
			return;
		
		JSONObject clientobject = null;
		try
		{
			
			clientobject = new JSONObject(learnData);
			// Pending data without a bundle list is discarded.
			if ( clientobject.isNull("bundle_list"))
			{
				KidsWORLDGGHelper.writePreferences("learndata", "", "");
				return;
			}
			clientobject.put("client_id", AppUtils.DeviceState.getClientId());
			String activeProfileId = AppUtils.UserSession.getActiveProfileId();
			// profile_uuid is overwritten with the active profile at send time.
			clientobject.put("profile_uuid", activeProfileId);
			NDKActivity.m_retrofit.getLearningInsertApi().requestLearningInsert(clientobject.toString()).enqueue(new Callback <String>()
			{

				@Override
				public void onResponse(Call<String> call, Response<String> response) 
				{
					JSONObject resultObj = null;
					if ( response == null || response.body() == null )
						return;
					String result = response.body();
					try
					{
						resultObj = new JSONObject(result);
						
						if ( resultObj.isNull("status"))
							return;
						
						int jsonSuccess = resultObj.getInt("status");
						
						// A non-zero status keeps the pending data for the next attempt.
						if ( jsonSuccess != 0 )
						{
							return;
						}
						KidsWORLDGGHelper.writePreferences("learndata", "", "");
						JSONObject jobj = resultObj.getJSONObject("data");
						String newPlayTime = jobj.getString("lastplaytime");
						String templastplaytime = KidsWORLDGGHelper.getPreferences(activeProfileId+"_templastplaytime", "");
						String orglastplaytime = KidsWORLDGGHelper.getPreferences(activeProfileId+"_lastplaytime", "");
						if ( newPlayTime.length() == 0 )
						{
							newPlayTime = "0";
						}
						// Example: stored "100", temp "150". If the server answers "150", stored
						// becomes "-1", so syncHandler's equality check fails next time and a full
						// download follows. If the server answers "100" or "0", stored becomes
						// "150".
						if ( newPlayTime.equals("0") == false && newPlayTime.equals(orglastplaytime) == false)
						{
							KidsWORLDGGHelper.writePreferences(activeProfileId+"_lastplaytime", "-1", "");
						}else
						{
							KidsWORLDGGHelper.writePreferences(activeProfileId+"_lastplaytime", templastplaytime, "");
						}

					}catch(Exception ex)
					{
						
					}
				}

				@Override
				public void onFailure(Call<String> call, Throwable t) {

				}
			});
		}catch(Exception ex)
		{
			// Pending data that cannot be parsed is dropped.
			KidsWORLDGGHelper.writePreferences("learndata", "", "");
			return;
		}
	}
	/**
	 * Returns the last digit character in the name, or "0" if there is none; "m12a" gives "2".
	 */
	private String lastDigit(String filename){
		for(int i=filename.length()-1;i>=0;i--){
			String number = String.valueOf(filename.charAt(i));
			if(Pattern.matches("^[0-9]+$", number)){
				return number;
			}
		}
		return "0";
	}
	
	private String studyFilePath(String activeProfileId, String domainid,String lastNumber){
		File file = new File(getStudyRootPath());
		if(!file.exists()){
			file.mkdirs();
		}
		
		// The root path ends in a slash, so "p1", "d7" and "3" give root + "p1_d7_3.json".
		return getStudyRootPath()+activeProfileId+"_"+domainid+"_"+lastNumber+".json";
	}
	/**
	 * Returns "" if opening, decoding or reading fails.
	 */
	public String readFileText(File ffile)
	{
		String content = "";
		try (FileInputStream is = new FileInputStream(ffile);
			 InputStream is1 = CryptoUtil.inputsreamcrypt(is))
		{
			 content = DecodedAssetReader.convertInputStreamToString(is1);
		} catch (Exception ex)
		{
			ex.printStackTrace(); 
		}
		return content;
	}
	public void clearData()
	{
		currentProfileId = null;
		if ( studyData != null )
		{
			studyData = null;
		}
		studyData = new JSONObject();
	}
	/**
	 * An empty profile id loads the "guest" files. The same profile with a non-empty or null cache
	 * returns early; otherwise every file containing the id is merged into a fresh cache, with
	 * later files overwriting equal keys.
	 */
	public void loadUserData(){
		 String profileId = AppUtils.UserSession.getActiveProfileId();
		 if ( profileId.length() == 0 )
		 {
			profileId = "guest";
		 }
		if(TextUtils.equals(profileId, currentProfileId) == true)
		{
			// A same-profile cache that is still empty falls through and reloads.
			if ( studyData == null || studyData.length() > 0 )
				return;
		}
		
		currentProfileId = profileId;
		if ( studyData != null )
		{			
			studyData = null; 
			studyData = new JSONObject();
		} 
		String progPath = getStudyRootPath();
		// When the directory is missing, listFiles returns null and the exception from the loop is
		// caught below, leaving the cache empty.
		File [] files = (new File(progPath)).listFiles(); 
		try { 
			for(int i=0;i<files.length;i++){
		        File file = files[i]; 
		        String fileName = file.getName();
		        if(fileName.contains(currentProfileId)){
		        	String textdata = readFileText(file);
		        	JSONObject data = new JSONObject(textdata);
		        	Iterator<String> it = data.keys(); // 리턴 타입이 Iterator
		        	while(it.hasNext()){
		        		String key = it.next();
		        		String objstr = data.getString(key);
		        		// Every backslash is stripped from the stored string before caching.
		        		objstr = objstr.replace("\\", "");
		        		studyData.put(key, objstr); 
		        	}
		        } 
			}  
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Returns the bundle's all_complete as an int, or 0 when the cache, the domain or the field is
	 * missing or unparsable; {"all_complete":"3"} gives 3.
	 */
	public int getCompleteCount(String domainid){
		if ( studyData == null )
			return 0;
		int rxcompletecnt=0;
		try {
			if(studyData.isNull(domainid)) return 0;
			JSONObject bundle = new JSONObject(studyData.getString(domainid));
			if(bundle.isNull("all_complete")) return 0;
			rxcompletecnt = Integer.valueOf(bundle.getString("all_complete"));
		} catch (Exception e) {
			return 0;
		}
		return rxcompletecnt;
	} 
	// 동기화
	public void parseAndSaveList(String result, final String activeProfileId,String newPlayTime ) {
		// Groups each domain's file entries by the last digit of the file id, writes one file per
		// digit 0 to 9, then stores the server's time and reloads the cache.
		JSONObject resultObj = null;
		try{
			resultObj = new JSONObject(result);
			String domainid="";
			if(resultObj.isNull("status")) {
				SendCompleteHandler(0);
				return;
			}
			if(resultObj.getInt("status") != 0 ) {
				SendCompleteHandler(0);
				return;
			}
			JSONObject rxData = resultObj.getJSONObject("data");
			JSONObject list = new JSONObject( rxData.getJSONObject("list").toString() ) ;
			Iterator<String> it = list.keys();
			while(it.hasNext()){
				domainid = it.next();
				// Domains whose value is a boolean are skipped by checking the class name.
				if(list.get(domainid).getClass().getName().toLowerCase().contains("boolean")) continue;
				JSONObject bundle = list.getJSONObject(domainid);
				Iterator<String> bundlekey = bundle.keys(); 
				JSONObject obj = new JSONObject();
				while(bundlekey.hasNext()){
					String fileid = bundlekey.next();   
					if(bundle.isNull(fileid))  continue;
					JSONObject fileProgress=null;
					try {
						fileProgress = bundle.getJSONObject(fileid);
					} catch (Exception e) {

					}
					if(fileProgress==null) continue;
					// File ids "f11" and "f21" both land in bucket "1", so they share
					// profile_domain_1.json.
					String numkey = lastDigit(fileid);
					if(obj.isNull(numkey)) {
						JSONObject dataobj = new JSONObject();
						dataobj.put(fileid, fileProgress.toString());
						obj.put(numkey, dataobj);
					}
					else obj.getJSONObject(numkey).put(fileid, fileProgress.toString());
				}	
				if(obj.toString().length()>0){
					// Only digits that received entries produce a file.
					for(int i=0;i<10;i++){
						if(obj.isNull(String.valueOf(i))) continue;
						String filePath = studyFilePath(activeProfileId,domainid,String.valueOf(i));
						AppUtils.FileHelpers.saveAsFile(obj.getJSONObject(String.valueOf(i)).toString(),filePath);
					}	
				}
			}
			// The time is stored only after all files are written, and the handler is notified
			// before the cache reload.
			KidsWORLDGGHelper.writePreferences(activeProfileId+"_lastplaytime", newPlayTime, "");
			SendCompleteHandler(1);
			StudyDataHelper.getInstance().clearData();
			StudyDataHelper.getInstance().loadUserData();
		}catch(Exception ex){
			SendCompleteHandler(0);
		}
		
	}
	
	// study post
	public void saveBundleProgress(String activeProfileId,String domainid,String moduledata) {
		// Inputs of five characters or fewer are ignored. A bundle needs all_complete, and guest
		// bundles are cached in memory but never queued for upload.
		if(moduledata.length()<=5) return ;
		if(domainid.length()<=5) return ;

		try {
			JSONObject bundleobject = new JSONObject(moduledata);
			if(bundleobject.isNull("all_complete")) return;
			studyData.put(domainid, bundleobject);
			if(activeProfileId.equals("guest")) return ;
			String newPlayTime = bundleobject.getString("lastplaytime");
			String data = KidsWORLDGGHelper.getPreferences("learndata", "");
			JSONObject commonobject = null;
			JSONObject learndatabundles = null;
			if(data.length()==0){
				commonobject = new JSONObject();
				commonobject.put("profile_uuid", activeProfileId);
				learndatabundles = new JSONObject();
			}
			else {
				commonobject = new JSONObject(data);
				// the stored bundle list is reused only when it belongs to the same profile
				if(commonobject.getString("profile_uuid").equals(activeProfileId)){
					learndatabundles = commonobject.getJSONObject("bundle_list");
				}
				else {
					commonobject = new JSONObject();
					commonobject.put("profile_uuid", activeProfileId);
					learndatabundles = new JSONObject();
				}
			}
			learndatabundles.put(domainid, bundleobject);
			commonobject.put("bundle_list",learndatabundles);
			KidsWORLDGGHelper.writePreferences("learndata", commonobject.toString(), "");
			String templastplaytime = KidsWORLDGGHelper.getPreferences(activeProfileId+"_templastplaytime", "");
			// The temp time only rises: temp "150" with a new "120" stays "150". A non-numeric
			// time throws after the pending data has already been written, so sendlearndata is
			// skipped for this call.
			if ( templastplaytime.length() == 0 ||  // 처음.
					Long.valueOf(newPlayTime)>Long.valueOf(templastplaytime)) {
				KidsWORLDGGHelper.writePreferences(activeProfileId+"_templastplaytime", newPlayTime, "");
			}
			sendlearndata();

		} catch ( Exception e) {
			e.printStackTrace();
		} 
		return ;
	}
	
	// 동기화...
	public static void SendCompleteHandler(int retCode)
	{
		// Sends retCode as the message's what, then clears the handler so later calls do nothing
		// until a new one is set.
		if ( CompleteHandler != null )
		{
			CompleteHandler.sendEmptyMessage(retCode);
		}
		CompleteHandler = null;
	}
	/**
	 * Bound to the Looper of the thread that constructs the singleton; expects "lastplaytime" and
	 * "username", the profile id, in the message data.
	 */
	public Handler syncHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {

			Bundle data = message.getData();
			final String lastplaytimefromserver = data.getString("lastplaytime");
			final String activeProfileId = data.getString("username");
			String orilastplaytime = KidsWORLDGGHelper.getPreferences(activeProfileId+"_lastplaytime", "");
			String learndata = KidsWORLDGGHelper.getPreferences("learndata", "");
			// Server has no time and nothing is pending, so there is nothing to sync.
			if((lastplaytimefromserver.length()==0||lastplaytimefromserver.equals("0")) && learndata.length()==0){
				SendCompleteHandler(1);
				return false;
			}
			// Equal times mean the local files are current, so only the pending data is uploaded.
			if(lastplaytimefromserver.equals(orilastplaytime)){
				sendlearndata();
				SendCompleteHandler(1);
			}
			else {
				final JSONObject clientobject = new JSONObject();
				try {
					clientobject.put("profile_uuid", activeProfileId);
					if(learndata.length()>0){
						JSONObject datajson = new JSONObject(learndata);
						JSONObject databundle_list = datajson.getJSONObject("bundle_list");
						clientobject.put("bundle_list", databundle_list);
					}
				} catch (Exception e) {
					// A failure while building the request reports 1, not 0.
					SendCompleteHandler(1);
					return false;
				}
				NDKActivity.m_retrofit.getLearningGetApi().requestLearningGet(clientobject.toString()).enqueue(new Callback<String>()
				{

					@Override
					public void onResponse(Call<String> call, Response<String> response) {
						
						if ( response == null  || response.body() == null )
						{
							SendCompleteHandler(0);
							return ;
						}
						String result = response.body();
						if ( result != null )
						{
							try
							{
								// The server's time is passed on so it is stored only after the
								// files are saved.
								parseAndSaveList(result,activeProfileId,lastplaytimefromserver);
							}catch (Exception ex)
							{
								SendCompleteHandler(0);
							}
							
						}else{
							SendCompleteHandler(0);
						}
					}

					@Override
					public void onFailure(Call<String> call, Throwable t) { 
						SendCompleteHandler(0);
					}
				});
				
			}
			return false;
		}
	});
	
	/**
	 * Starts a sync. A successful reply is handed to syncHandler as a message, so the comparison
	 * runs on that handler's thread; if building the JSON fails, an empty body is sent.
	 */
	public void fetchLastPlayTime(final String profileId) {
		
		if ( AppUtils.UserSession.getAccountToken().isEmpty() )
		{
			SendCompleteHandler(0);
			return;
		}
		String sendingObject = "";
		try
		{
			JSONObject sendingData = new JSONObject();
			sendingData.put("profile_uuid", profileId);
			sendingObject = sendingData.toString();
		}catch(Exception ex)
		{

		}
		NDKActivity.m_retrofit.getLearningLastTimeApi().requestLearningLastTime(sendingObject).enqueue(new Callback<String>()
		{

			@Override
			public void onResponse(Call<String> call, Response<String> response) {

				if ( response == null  || response.body() == null )
				{
					SendCompleteHandler(0);
					return ;
				}
				
				String result = response.body();
				JSONObject resultObj = null;
				try
				{
					resultObj = new JSONObject(result);
					
					if ( resultObj.isNull("status"))
					{
						SendCompleteHandler(0);
						return ;
					}
						
					int jsonSuccess = resultObj.getInt("status");
					
					if ( jsonSuccess != 0 )
					{
						SendCompleteHandler(0);
						return;
					}
					
					JSONObject jobj = resultObj.getJSONObject("data");
					String newPlayTime = jobj.getString("lastplaytime");
					Bundle bdle = new Bundle();
					bdle.putString("lastplaytime", newPlayTime);
					bdle.putString("username", profileId);
					Message msg = new Message();
					msg.setData(bdle);
					syncHandler.sendMessage(msg);
				}catch(Exception ex)
				{
					SendCompleteHandler(0);
				} 
			}
 
			@Override
			public void onFailure(Call<String> call, Throwable t) { 
				// Only this failure path hides the progress indicator.
				KidsWORLDGGHelper.hideProgressLoading();
				SendCompleteHandler(0);
			}
		});
	}
	
	public static String getStudyRootPath()
	{
		return NDKActivity.BSC_Activity.getFilesDir() +  "/studyprogress/";
	}
}
