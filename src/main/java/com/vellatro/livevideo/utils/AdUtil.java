/*
 * Chooses and shows a rotating launcher image from a JSON list of ad entries kept in a file under
 * the app's files directory, unless a logo URL is set in preferences. updateData replaces the list
 * and writes it to that file. displayImage reads the file back through getAdFromLocal, which sets
 * the shared adJsonArray, and getAd picks one entry. After the entry is shown, updateAdObject
 * lowers its play count and sub_level in place and updateLocalAdData writes the list back, so a
 * later call can pick another entry. adJsonArray and adObject are static state shared by all these
 * steps, with no locking.
 */
package com.vellatro.livevideo.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vellatro.livevideo.LiveVideoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtil
{
	static final String TAG = AdUtil.class.getSimpleName();
	/**
	 * Bounds for sub_level: updateAdObject keeps it cycling below 100 by modulo, and getAd lifts a
	 * stored 0 back to 100.
	 */
	static final int SUB_LEVEL_MAX = 100;
	static final int SUB_LEVEL_MIN = 0;
	static final String START = "start";
	static final String END = "end";
	static final String TIMES = "times";
	static final String SUB_LEVEL = "sub_level";
	static final String LEVEL = "level";
	static final String ADID = "id";
	static final String VER = "ver";
	static final String URL = "url";
	static final String DURATION = "duration";
	static final String adUrl = "http://ad.example/webservice/get_advertisement.php";
	static final String testUrl = "http://test.example/ottrep/webservice/epg/get_advertisement.php";
	/**
	 * One JSON array of ad entries is persisted here, pretty-printed with an indent of 4.
	 */
	static final String adJsonFilePath = LiveVideoApplication.getInstance().getFilesDir().getPath() + "/ad_json_data"; 
	static final String AD_VERSION_KEY = "ad_version";
	static final String DATA = "data";

	/**
	 * Last parsed ad list, set by updateData and getAdFromLocal and written back by
	 * updateLocalAdData.
	 */
	private static JSONArray adJsonArray ;
	/**
	 * Entry last picked in displayImage; updateLocalAdData swaps it into the list by its id.
	 */
	private static JSONObject adObject;
	private static Thread updateThread;
	private static int providerId;
	private static int hostTypeId;
	
	/**
	 * On a parse error the previous list stays in memory and the file is not touched. If an ad was
	 * picked earlier, that in-memory entry replaces the one with the same id in the new list
	 * before it is written.
	 */
	public static void updateData(String adString){
		try{
			adJsonArray=new JSONArray(adString);
			updateLocalAdData();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the four-argument form, with a listener that only logs and paints the view's
	 * background black once the image has loaded.
	 */
	public static int displayImage(ImageView imageView, int imageResId,int time){
		return displayImage(imageView, imageResId, time, new ImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				LogUtil.debug(TAG, "onLoadingStarted");
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				LogUtil.debug(TAG, "onLoadingFailed");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				LogUtil.debug(TAG, "onLoadingComplete");
				imageView.setBackgroundColor(Color.BLACK);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				LogUtil.debug(TAG, "onLoadingCancelled");
			}
			
		});
	}
	
	/**
	 * Returns how long, in milliseconds, the image should stay up. A logo URL in preferences wins
	 * and leaves time unchanged. If no ad can be read, the fallback resource is used and 0 is
	 * returned. Otherwise the longer of time and the ad's duration is returned.
	 */
	public static int displayImage(ImageView imageView, int imageResId,int time,ImageLoadingListener listener){
		String importUrl = SPUtil.getString("icast_launcher_logo_pref", "icast_launcher_logo_url", "");
		if(importUrl != null && importUrl.length() > 0){
			LogUtil.debug(TAG, "importUrl:" + importUrl);
			boolean needCache = true;
			if(importUrl.startsWith("file://")){
				needCache = false;
			}
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(needCache).cacheOnDisk(needCache).bitmapConfig(Bitmap.Config.ARGB_8888).build();
			ImageLoader.getInstance().displayImage(importUrl, imageView,options,listener);
		}else{
			adObject = getAdFromLocal();
			if(adObject==null){
				LogUtil.error(TAG, "displayImage adObject is null");
				imageView.setBackgroundResource(imageResId);
				time=0;
			}else{
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(imageResId)
				.showImageOnFail(imageResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
				String url = adObject.optString(URL);
				// duration is stored in seconds: with duration 8 and time 5000, adTime is 8000 and
				// 8000 is returned.
				int adTime = adObject.optInt(DURATION) * 1000;
				if(url != null && url.length() > 0)
				{
					ImageLoader.getInstance().displayImage(url, imageView,options,listener);
					// Counters are lowered before the write so the saved file holds the new
					// counts. An entry with an empty url is neither counted nor saved.
					updateAdObject();
					updateLocalAdData();
					/*			use the longer of the ad duration and the default			*/
					if(adTime > time){
						time = adTime;
					}
				}else{
					LogUtil.error(TAG, "displayImage url is null or invalid");
				}
			}
		}
		
		return time;
	}
	
	public static void clearData(){
		saveAdVersion(0);
		removeAdInfoFile();
	}
	
	/**
	 * Returns null if the file is missing or cannot be read or parsed. The whole file is read in
	 * one call sized by available() and decoded as UTF-8.
	 */
	private static JSONObject getAdFromLocal(){
		try{
			File file = new File(adJsonFilePath);
			if(file.exists()){
				FileInputStream is = new FileInputStream(file);
				int l = is.available();
				byte[] bs = new byte[l];
				is.read(bs);
				String adString = EncodingUtils.getString(bs,"UTF-8");
				is.close();
				// Stored in the shared field so that a later updateLocalAdData writes back this
				// same array, including any sub_level changes getAd makes to its entries.
				adJsonArray = new JSONArray(adString);
				return getAd(adJsonArray);
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}
		return null;
	}
	
	@SuppressLint("NewApi")
	private static void updateLocalAdData(){
		if(adJsonArray==null){
			LogUtil.debug(TAG, "updateLocalAdData object is null");
			return;
		}
		try{
			JSONArray array=new JSONArray();
			// Rebuilds the list with adObject in place of the entry with the same id. Elements
			// that are not JSON objects are dropped.
			if(adObject!=null){
				int l = adJsonArray.length();
				for(int i=0;i<l;i++){
					JSONObject object = adJsonArray.optJSONObject(i);
					if(object!=null){
						if(object.optInt(ADID)==adObject.optInt(ADID)){
							array.put(adObject);
						}else{
							array.put(object);
						}
					}
				}
				adJsonArray=array;
			}
			// The old file is deleted before the new content is written.
			File file = new File(adJsonFilePath);
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream os = new FileOutputStream(file);
			try{
				os.write(adJsonArray.toString(4).getBytes());
				os.flush();
			}finally{
				os.close();
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the picked entry in place, so the change shows up in adJsonArray when that array
	 * holds the same object.
	 */
	private static void updateAdObject(){
		if(adObject == null){
			LogUtil.error(TAG, "updateAdObject is null");
		}
		try{
			int times=adObject.optInt(TIMES);
			/*			保留无限次数的广告			*/
			if(times>0){
				// A count of -1 means unlimited and is kept. A count of 0 also stays 0: for
				// example, 3 becomes 2.
				times--;
			}
			adObject.remove(TIMES);
			adObject.put(TIMES,times);
			/*			subLevel自减				*/
			boolean isNull = adObject.isNull(SUB_LEVEL);
			if(!isNull){
				int subLevel=adObject.optInt(SUB_LEVEL);
				// Counts down and wraps: 100 becomes 99, 1 becomes 0, and 0 becomes 99.
				subLevel=(subLevel+SUB_LEVEL_MAX-1)%SUB_LEVEL_MAX;
				adObject.remove(SUB_LEVEL);
				adObject.put(SUB_LEVEL, subLevel);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks among entries active now and with plays left. The highest level wins. Among several
	 * entries of that level, the highest level plus sub_level wins, and the first entry is kept if
	 * none beats the bare level.
	 */
	private static JSONObject getAd(JSONArray data) throws JSONException{
		JSONObject object = null;
		int tempLevel=0;
		int subLevel;
		if(data==null){
			return null;
		}
		ArrayList<JSONObject> list=new ArrayList<JSONObject>();
		int l = data.length();
		long now = System.currentTimeMillis()/1000;
		LogUtil.debug(TAG, "now:" + now);
		for(int i=0;i<l;i++){
			JSONObject tempObject= data.optJSONObject(i);
			if(tempObject!=null){
				int level=tempObject.optInt(LEVEL);
				long start=tempObject.optLong(START);
				long end=tempObject.optLong(END);
				int times=tempObject.optInt(TIMES);
				// start and end are compared to now in epoch seconds, and both bounds are
				// exclusive.
				if(start<now&&now<end){
					if(times>0||times == -1){
						// The first candidate becomes the pick; after that only a higher level
						// replaces it, and equal levels go into the tie list.
						if(object==null||level>tempLevel){
							tempLevel=level;
							object=tempObject;
							list.clear();
							list.add(tempObject);
						}else if(level==tempLevel){
							list.add(tempObject);
						}
					}
				}
			}
		}
		// Tie example at level 5: A with sub_level 3 scores 8 and is picked, then B with sub_level
		// 7 scores 12 and replaces it.
		l=list.size();
		if(l>1){
			for(int i=0;i<l;i++){
				JSONObject tempObject=list.get(i);
				int level=tempObject.optInt(LEVEL);
				subLevel=tempObject.optInt(SUB_LEVEL);
				// A stored 0 is raised to 100 for later picks, but this pass still scores the
				// entry with 0.
				if(subLevel==SUB_LEVEL_MIN){
					tempObject.remove(SUB_LEVEL);
					tempObject.put(SUB_LEVEL, SUB_LEVEL_MAX);
				}
				if((level+subLevel)>tempLevel){
					tempLevel=level+subLevel;
					object=tempObject;
				}
			}
		}
		return object;
	}
	
	/**
	 * Stored ad version, 0 when none has been saved; clearData resets it to 0.
	 */
	private static long getAdVersion(){
		return SPUtil.getLong(AD_VERSION_KEY, 0);
	}
	
	private static void saveAdVersion(long adVer){
		SPUtil.putLong(AD_VERSION_KEY, adVer);
	}
	
	/**
	 * Loads both ids from preferences, each defaulting to 0.
	 */
	private static void getIDs(){
		providerId = SPUtil.getInt("provider_id", 0);
		hostTypeId = SPUtil.getInt("host_type_id", 0);
	}
	
	private static void removeAdInfoFile(){
		File file = new File(adJsonFilePath);
		if(file != null && file.exists()){
			file.delete();
		}
	}
}
