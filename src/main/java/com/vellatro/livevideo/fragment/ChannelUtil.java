/*
 * Keeps a shared map from channel names to logo URLs, fills it by asking a server for each
 * channel's logo, and saves or loads it with FileUtil under the key "logo_map". It also builds and
 * reads a serialized bundle of logo bitmaps at "channel/channel_bitmap.bin" in the cache
 * directory. It turns a ChannelInfo into a 1-based play index by matching names against the
 * DVBAdapter channel list and its aliases. The server lookups are blocking HTTP calls, so the
 * update paths run on an AsyncTask or a worker thread. The static logoMap and listChannelNames are
 * shared by the static methods and the worker.
 */
package com.vellatro.livevideo.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.vellatro.dvb.ChannelInfo;
import com.vellatro.dvb.ChannelParam;
import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.db.service.FuzzyMatchService;
import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.SyncHttpMannager;
import com.vellatro.livevideo.utils.AsyncImageLoader;
import com.vellatro.livevideo.utils.AuthUtil;
import com.vellatro.livevideo.utils.FileUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.NetUtil;
import com.vellatro.livevideo.utils.SerializableBitmap;
import com.vellatro.livevideo.utils.SerializableBytesBitmap;
import com.vellatro.livevideo.utils.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelUtil {
	public static String TAG = "ChannelUtil";

	/**
	 * Filled by parseServerLiveList and replaced wholesale by getMatchedChannelIndex with the DVB
	 * adapter's list; that assignment can make it null, which is why parseServerLiveList recreates
	 * it when needed.
	 */
	private static List<String> listChannelNames = new ArrayList<String>();
	public static boolean bSingleFreqSearch = false;

	public static Map<String, SerializableBitmap> localLogosCache = new HashMap<String, SerializableBitmap>();
	/**
	 * Maps a channel name to a logo URL of the form "p?sh". Most accesses in this class lock the
	 * map object itself, so new code touching it should take the same lock.
	 */
	public static Map<String, String> logoMap = new HashMap<String, String>();
	public static String[] ChannelListName = { "央视音乐", "旅游卫视", "天映电影", "高尔夫",
			"嘉佳卡通", "深视体育健康高清", "央视体育赛事", "黑龙江卫视高清", "北京卫视高清", "中华美食", "宝安一套",
			"陕西卫视", "七彩戏剧", "金色频道", "生活时尚", "南山资讯", "高清天威TVG", "贵州卫视", "青海卫视",
			"甘肃卫视", "内蒙卫视", "西藏卫视", "黑龙江卫视", "CINEMAX电影", "DIVA", "MTV", "探索频道",
			"索尼动作频道", "TVB星河", "新视觉", "湖南卫视高清", "江苏卫视高清", "深视少儿", "深视公共", "中教一台",
			"山西卫视", "广东体育", "广东公共", "卫视国际电影", "央视少儿", "星空卫视", "央视新闻", "靓妆频道",
			"华诚影院", "南方都市", "天威TVG", "厦门卫视", "广东新闻", "南方少儿", "CNN", "BBC World",
			"CNBC亚太财经", "彭博财经", "高尔夫网球", "澳亚卫视", "华诚高清电影", "浙江卫视高清", "广东卫视高清",
			"游戏竞技", "书画频道", "TV5", "欧亚体育", "英语辅导", "证券资讯", "KBS World", "CCTV NEWS",
			"欧洲足球", "孕育指南", "华诚动作电影", "财富天下", "中央一台高清", "东方卫视高清", "深圳卫视高清",
			"高清NVOD影院", "高清NVOD剧场", "高清NVOD探索", "环球奇观", "老故事", "女性时尚", "发现之旅",
			"现代女性", "城市建设", "怀旧剧场", "央视精品", "风云足球", "世界地理", "风云剧场", "第一剧场",
			"国防军事", "快乐垂钓", "早期教育", "彩民在线", "老年福", "摄影频道", "篮球", "风云音乐",
			"先锋纪录", "汽摩", "留学世界", "梨园", "宝贝家", "龙岗一套", "video11000", "video11001",
			"video11002", "video11003", "中央一台", "中央二台", "中央三台", "中央四台", "中央五台", "中央六台",
			"深圳卫视", "深视都市", "深视电视剧", "深视财经生活", "娱乐生活频道", "深视体育健康", "中央七台",
			"中央八台", "中央九台", "中央十台", "中央十一台", "中央十二台", "翡翠台", "本港台", "明珠台", "国际台",
			"凤凰中文", "重庆卫视", "广东卫视", "广东珠江", "天津卫视", "江苏卫视", "广州新闻", "新疆卫视",
			"广西卫视", "吉林卫视", "河北卫视", "北京卫视", "辽宁卫视", "深视宜和购物", "湖南卫视", "东南卫视",
			"东方卫视", "宁夏卫视", "河南卫视", "安徽卫视", "四川卫视", "江西卫视", "云南卫视", "浙江卫视",
			"湖北卫视", "山东卫视", "中央三台高清", "中央五台高清", "天津卫视高清", "HBO", "凤凰电影",
			"卫视音乐", "卫视体育台2", "卫视体育", "国家地理", "华娱卫视", "亚洲新闻",
			"中国3D电视试验频道", "高清NVOD风尚", "TVB8", "凤凰资讯", "NOW", "NHK World", "深视都市高清",
			"深视电视剧高清", "深视公共高清", "中央六台高清", "中央八台高清", "湖北卫视高清", "山东卫视高清",
			"兵团卫视", "东方财经", "幸福彩", "全纪实", "游戏风云", "劲爆体育", "天元围棋", "深视DV生活",
			"新视觉HD", "动漫秀场", "法治天地", "欢笑剧场", "都市剧场", "极速汽车", "魅力音乐", "高清NVOD综合" };

	/**
	 * captureDefaultLogo walks this array in order, sending each entry to the logo lookup; each
	 * entry also becomes the name stored in the bitmap bundle.
	 */
	public static String[] ChannelListRealName = { "CCTV-1综合频道", "CCTV-2财经频道",
			"CCTV-3综艺频道", "CCTV-4国际频道", "CCTV-5体育频道", "CCTV-6电影频道", "CCTV-7军事农业频道",
			"CCTV-8电视剧频道", "CCTV-9纪录频道", "CCTV-10科教频道", "CCTV-11戏曲频道",
			"CCTV-12社会与法频道", "CCTV-13新闻频道", "CCTV-14少儿频道", "CCTV-15音乐频道", "北京卫视",
			"东方卫视", "天津卫视", "重庆卫视", "广东卫视", "广西卫视", "东南卫视", "旅游卫视", "浙江卫视",
			"江苏卫视", "江西卫视", "安徽卫视", "湖南卫视", "湖北卫视", "河南卫视", "河北卫视", "四川卫视",
			"云南卫视", "贵州卫视", "山东卫视", "山西卫视", "陕西卫视", "辽宁卫视", "吉林卫视", "黑龙江卫视",
			"新疆卫视", "西藏卫视", "青海卫视", "甘肃卫视", "宁夏卫视", "内蒙古卫视", "湖北影视频道",
			"湖北教育频道", "湖北体育频道", "湖北公共频道", "湖北经济频道", "武汉新闻综合频道", "武汉文艺频道",
			"武汉科教生活频道", "武汉影视频道", "武汉体育频道", "武汉外语频道", "武汉少儿频道", "武汉教育电视台",
			"荆州垄上台", "优购物", "快乐购物", "金鹰卡通", "卡酷动画", "炫动卡通", "CCTV-NEWS",
			"兵团卫视", "中国教育电视台-1", "劲爆体育", "DOXTV", "风云足球", "高尔夫网球", "怀旧剧场",
			"风云音乐", "央视精品", "世界地理", "国防军事", "风云剧场", "第一剧场", "幸福彩", "梨园",
			"CHC家庭影院", "都市剧场", "欢笑剧场", "法治天地", "七彩戏剧", "魅力音乐", "金色频道", "生活时尚",
			"留学世界", "靓妆", "天元围棋", "汽摩", "英语辅导", "先锋记录", "卫生健康", "东方财经", "全纪实",
			"动漫秀场", "老故事", "发现之旅", "环球奇观", "书画", "车迷", "快乐垂钓", "中国气象", "人物频道",
			"环球旅游", "女性时尚", "现代女性", "宝贝家", "新科动漫", "先锋乒羽", "老年福", "CCTV-5＋高清",
			"CHC高清电影", "高清综合", "新视觉娱乐", "凤凰卫视", "凤凰卫视资讯台", "深圳卫视", "深视都市",
			"深视电视剧", "深视财经生活", "娱乐生活频道", "深视体育健康", "深视少儿", "深视公共", "深视DV生活",
			"深视宜和购物", "华娱卫视", "星空卫视", "厦门卫视", "MTV", "HBO", "CINEMAX电影", "卫视国际电影",
			"凤凰卫视电影台", "索尼动作频道", "探索频道", "卫视体育台2", "卫视音乐", "CNN", "BBC world",
			"TV5", "彭博财经", "KBS world", "NHK world", "TVB8", "早期教育", "摄影频道", "篮球",
			"极速汽车", "深圳卫视高清", "深视体育健康高清", "CCTV-1综合频道 高清", "CCTV-3综艺频道 高清",
			"CCTV-5体育频道 高清", "CCTV-6电影频道 高清", "CCTV-8电视剧频道 高清", "广东卫视高清",
			"东方卫视高清", "黑龙江卫视高清", "天津卫视高清", "山东卫视高清", "湖北卫视高清", "高清NVOD影院",
			"高清NVOD剧场", "高清NVOD探索", "高清NVOD综合", "新视觉HD", "中国3D电视实验频道", "风尚购物",
			"时尚购物", "家政", "WHTV-1高清", "WHTV-2高清", "都市剧场 高清", "魅力音乐 高清",
			"生活时尚 高清", "幸福彩 高清", "BTV文艺", "山东教育电视台", "新动漫", "湖南卫视高清",
			"北京卫视高清", "江苏卫视高清", "浙江卫视高清", "CHC动作电影", "BTV青少", "南昌新闻综合频道",
			"南昌都市频道", "南昌资讯频道", "南昌公共频道", "江西都市频道", "江西经视频道", "江西影视频道",
			"江西公共频道", "江西少儿频道", "江西红色经典", "江西教育频道", "中国教育电视台-2",
			"四川经济频道", "成都少儿频道", "美食天府", "四川新闻资讯频道", "湖南经视频道", "新视觉体育" };

	/**
	 * Builds a new list on each call in a fixed order, so a caller may change the returned list
	 * without affecting later calls.
	 */
	public static List<String> getRecOftenChannel() {
		List<String> listRec = new ArrayList<>();
		listRec.add("湖南卫视");
		listRec.add("CCTV-1综合频道");
		listRec.add("江苏卫视");
		listRec.add("CCTV-3综艺频道");
		listRec.add("浙江卫视");
		listRec.add("CCTV-5体育频道");
		listRec.add("东方卫视");
		listRec.add("CCTV-6电影频道");
		listRec.add("安徽卫视");
		listRec.add("CCTV-8电视剧频道");
		listRec.add("北京卫视");
		listRec.add("天津卫视");
		listRec.add("山东卫视");
		listRec.add("湖北卫视");
		listRec.add("四川卫视");
		listRec.add("深圳卫视");
		listRec.add("江西卫视");
		listRec.add("吉林卫视");
		listRec.add("重庆卫视");
		listRec.add("河南卫视");
		listRec.add("辽宁卫视");
		listRec.add("贵州卫视");
		listRec.add("东南卫视");
		listRec.add("黑龙江卫视");
		listRec.add("云南卫视");
		return listRec;
	}

	/**
	 * The lock is held during the save so that no put changes the map while it is serialized;
	 * failures are only logged, so the caller cannot tell whether the file was written.
	 */
	public static void saveLiveListLogoMap(Context ctx) {
		LogUtil.Logv(TAG, "in saveLiveListLogoMap!");

		try {
			synchronized (logoMap) {
				FileUtil.save(ctx, "logo_map", logoMap);
			}
		} catch (Exception e) {
			LogUtil.Loge(TAG, "saveLiveListLogoMap exception!");
		}

	}

	/**
	 * Replaces the contents rather than the reference, so code already holding logoMap sees the
	 * loaded data. clear runs before putAll, so if the read returns null, putAll throws, the map
	 * is left empty and the exception is only logged; a failed read or a bad cast leaves the map
	 * unchanged.
	 */
	@SuppressWarnings("unchecked")
	public static void getLiveListLogoMap(Context ctx) {
		try {
			HashMap<String, String> loaded = (HashMap<String, String>) FileUtil.readObject(ctx,
					"logo_map");
			synchronized (logoMap) {
				logoMap.clear();
				logoMap.putAll(loaded);
			}
		} catch (Exception e) {
			LogUtil.Loge(TAG, "getLiveListLogoMap exception!");
		}

	}

	/**
	 * Returns false only when the network is down or the adapter has no channel list; otherwise it
	 * returns true, even if no logo was found. It makes one blocking server request per channel,
	 * stores each URL found, queues a background download with no callback, then saves the whole
	 * map once at the end. It must run off the main thread, as UpdateLiveListTask does.
	 */
	public static boolean updateLogoUrlFromServer(Context context) {
		LogUtil.Logd(TAG, "updateLiveListFromServer start");

		boolean bRet = false;
		if (!NetUtil.isNetworkOk(context)) {

			return bRet;
		}

		List<String> listChannelNames = DVBAdapter.getInstance()
				.updateChannelList();
		if (listChannelNames == null) {
			return false;
		}
		bRet = true;
		// Requests run one after another, so 100 channel names mean 100 sequential HTTP calls
		// before the map is saved.
		for (String names : listChannelNames) {
			String logoUrl = getChannelLogoUrl(names);
			if (logoUrl == null)
				continue;

			synchronized (logoMap) {
				logoMap.put(names, logoUrl);
			}
			AsyncImageLoader.downloadFromThreadPool(logoUrl, null, context);
		}

		saveLiveListLogoMap(context);
		return true;
	}

	/**
	 * Maps each element of array "l" to a ChannelParam: the name comes from "n", and the tuning
	 * values come from object "u" ("f", "m", "nd", "sv", "s", "t"). "p" and "i" are only logged,
	 * and tunertype is always 1. An empty array gives a zero-length array. A missing key in any
	 * element makes the whole result null, so three entries where the second lacks "u" return
	 * null.
	 */
	public static ChannelParam[] parseJSonLiveList(JSONObject jsonObjectStr) {
		try {
			JSONArray jsonArray = jsonObjectStr.getJSONArray("l");

			int num = jsonArray.length();
			ChannelParam[] channelArray = new ChannelParam[num];

			if (num == 0)
				return channelArray;

			for (int i = 0; i < num; i++) {

				// An element that is not a JSONObject throws ClassCastException, which is not
				// caught here and reaches the caller.
				JSONObject jobj = (JSONObject) jsonArray.opt(i);

				String name = jobj.getString("n");
				String picAddr = jobj.getString("p");
				String picType = jobj.getString("i");

				LogUtil.Logv(TAG, picType);
				LogUtil.Logv(TAG, name);
				LogUtil.Logv(TAG, picAddr);

				JSONObject uobj = jobj.getJSONObject("u");
				channelArray[i] = new ChannelParam();
				channelArray[i].freq = uobj.getInt("f");
				channelArray[i].mod = uobj.getInt("m");
				channelArray[i].orgnetid = uobj.getInt("nd");
				channelArray[i].serviceid = uobj.getInt("sv");
				channelArray[i].sym = uobj.getInt("s");
				channelArray[i].tsid = uobj.getInt("t");
				channelArray[i].tunertype = 1;
				channelArray[i].channelName = name;
				LogUtil.Logv(TAG, name);

				LogUtil.Logv(TAG, picAddr);

			}

			return channelArray;

		} catch (JSONException e) {
			LogUtil.Logv(TAG, "getLiveListParam JSONException:" + e);
		}

		return null;

	}

	/**
	 * Returns the server's "v" field. It returns -1 when there is no API key, no response, or no
	 * readable "v".
	 */
	public static int getLiveListVersion(Context context) {

		int version = -1;

		HashMap<String, String> argv = new HashMap<String, String>();

		String apikStr = AuthUtil.getApik();

		if (StrUtil.isNullOrEmpty(apikStr))
			return version;

		argv.put("apik", apikStr);

		SyncHttpMannager syncHttp = new SyncHttpMannager();
		JSONObject jsonObjectStr = syncHttp.doSyncGetJson(
				HttpUrl.getUrl(7), argv);
		if (jsonObjectStr == null)
			return version;

		try {
			version = jsonObjectStr.getInt("v");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Fetches the live list in one or two requests starting at "sta" 0. The first request asks for
	 * the count remembered in "pf_total_num" (default 5). If the server's "to" differs, that count
	 * is stored and the list is requested again with it. For example, with a stored 5 and "to"=42,
	 * a second request asks for 42 and the preference becomes 42, so the next call needs only one
	 * request.
	 */
	private static JSONObject getServerLiveList(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("icast",
				Context.MODE_PRIVATE);
		if (!NetUtil.isNetworkOk(context)) {

			return null;
		}
		HashMap<String, String> argvILiveList = new HashMap<String, String>();

		String apikStr = AuthUtil.getApik();
		LogUtil.Logv(TAG, "getServerLiveList apikStr:" + apikStr);
		if (StrUtil.isNullOrEmpty(apikStr))
			return null;

		int prefTotalNum = 5;
		if (sharedPref != null)
			prefTotalNum = sharedPref.getInt("pf_total_num", 5);
		argvILiveList.put("apik", apikStr);
		argvILiveList.put("sta", "0");
		argvILiveList.put("num", prefTotalNum + "");

		SyncHttpMannager syncHttp = new SyncHttpMannager();
		JSONObject jsonLiveList = syncHttp.doSyncGetJson(
				HttpUrl.getUrl(8), argvILiveList);
		LogUtil.Logv(TAG, "getServerLiveList jsonLiveList:" + jsonLiveList);
		if (jsonLiveList == null) {

			return null;
		}

		try {
			int totalNum = jsonLiveList.getInt("to");
			if (totalNum == prefTotalNum)
				return jsonLiveList;
			argvILiveList.remove("num");
			argvILiveList.put("num", totalNum + "");
			LogUtil.Logd(TAG, "getServerLiveList totalNum = " + totalNum);
			if (sharedPref != null)
				sharedPref.edit().putInt("pf_total_num", totalNum).commit();
			// The second response is returned without checking its "to"; it is null if that
			// request fails.
			jsonLiveList = new SyncHttpMannager().doSyncGetJson(
					HttpUrl.getUrl(8), argvILiveList);
		} catch (JSONException e) {
			LogUtil.Loge(TAG, "getServerLiveList:" + e.getMessage());
			jsonLiveList = null;
		}
		return jsonLiveList;

	}

	/**
	 * Appends each name to listChannelNames, keeping duplicates. It adds "p?sh" to logoMap only
	 * for names not already present, so existing entries, such as those loaded from file, take
	 * precedence. A malformed entry stops the loop and returns false, and the entries before it
	 * stay applied.
	 */
	private static boolean parseServerLiveList(JSONObject jsonObject) {
		try {

			JSONArray jsonArray = jsonObject.getJSONArray("l");

			int num = jsonArray.length();

			for (int i = 0; i < num; i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				String name = jsonObj.getString("n");// channel name
				String picAddr = jsonObj.getString("p");// picture address
				String picType = jsonObj.getString("sh");// picture type

				if (listChannelNames == null)
					listChannelNames = new ArrayList<String>();
				synchronized (listChannelNames) {
					listChannelNames.add(name);
				}
				synchronized (logoMap) {
					if (logoMap != null && !logoMap.containsKey(name))
						logoMap.put(name, picAddr + "?" + picType);
				}

			}

			return true;

		} catch (JSONException e) {
			LogUtil.Loge(TAG, "parseServerLiveList JSONException");
			LogUtil.Loge(TAG, "jsonObject: " + jsonObject);
		}
		return false;

	}

	/**
	 * Chunk size used when copying the asset file to the cache directory.
	 */
	private static final int BUFFER_SIZE = 1024;

	/**
	 * Copies the bundled asset to the cache path that parseLogoObjectToMap reads, replacing any
	 * existing file. IO errors are only printed, so a failed copy can leave a partial file behind.
	 */
	public static void copyAssetLogoDataToLocal(Context context) {

		String filePath = context.getCacheDir().getAbsoluteFile() + "/channel";
		File file = new File(filePath);
		if (!file.exists())
			file.mkdirs();
		InputStream input = null;
		FileOutputStream output = null;
		try {
			input = context.getAssets().open("channel_bitmap.bin");
			// 输出流
			output = new FileOutputStream(filePath
					+ "/channel_bitmap.bin");
			// 定义缓冲区
			byte[] buffer = new byte[BUFFER_SIZE];

			while (true) {
				// read returns -1 at end of stream and may fill less than the buffer, so only len
				// bytes are written.
				int len = input.read(buffer);

				if (len == -1) {
					break;
				}
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (output != null)
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	}

	/**
	 * Reads the serialized List<SerializableBitmap> straight from the assets and keys it by
	 * getName(); a later duplicate name replaces an earlier one. It never returns null: on failure
	 * the map is empty, or partly filled if the error occurs during the loop.
	 */
	public static Map<String, SerializableBitmap> getLocalSerializableData(
			Context contex) {
		ObjectInputStream mObjectInputStream = null;
		List<SerializableBitmap> listGetSerializable = new ArrayList<SerializableBitmap>();
		Map<String, SerializableBitmap> getSerializableMap = new HashMap<String, SerializableBitmap>();

		try {

			mObjectInputStream = new ObjectInputStream(contex.getAssets()
					.open("channel_bitmap.bin"));
			listGetSerializable = (List<SerializableBitmap>) mObjectInputStream
					.readObject();

			getSerializableMap.clear();

			for (int i = 0; i < listGetSerializable.size(); i++) {
				SerializableBitmap serializableMap = (SerializableBitmap) listGetSerializable
						.get(i);
				getSerializableMap
						.put(serializableMap.getName(), serializableMap);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mObjectInputStream != null)
				try {
					mObjectInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return getSerializableMap;
	}

	/**
	 * Same decoding as getLocalSerializableData, but it reads the cache file written by
	 * copyAssetLogoDataToLocal or captureDefaultLogo. A missing file gives an empty map.
	 */
	public static Map<String, SerializableBitmap> parseLogoObjectToMap(
			Context context) {
		File cache = context.getCacheDir();
		String filePath = cache.getAbsolutePath() + "/channel/channel_bitmap.bin";

		ObjectInputStream mObjectInputStream = null;
		List<SerializableBitmap> listGetSerializable = new ArrayList<SerializableBitmap>();
		Map<String, SerializableBitmap> getSerializableMap = new HashMap<String, SerializableBitmap>();
		try {
			mObjectInputStream = new ObjectInputStream(new FileInputStream(
					filePath));
			listGetSerializable = (List<SerializableBitmap>) mObjectInputStream
					.readObject();
			getSerializableMap.clear();
			for (int i = 0; i < listGetSerializable.size(); i++) {
				SerializableBitmap serializableMap = (SerializableBitmap) listGetSerializable
						.get(i);
				getSerializableMap
						.put(serializableMap.getName(), serializableMap);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mObjectInputStream != null)
				try {
					mObjectInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return getSerializableMap;
	}

	/**
	 * Builds the cached bitmap bundle from the server: for each real channel name it looks up a
	 * logo URL and downloads the image, which means two blocking network calls per name. The file
	 * is written only when at least one image succeeded, so a run without network leaves the
	 * previous file in place.
	 */
	public static void captureDefaultLogo(Context context) {
		File cache = context.getCacheDir();
		String filePath = cache.getAbsolutePath() + "/channel";
		File file = new File(filePath);
		ArrayList<String> listSingle = new ArrayList<String>();
		List<SerializableBitmap> listSerializable = new ArrayList<SerializableBitmap>();
		ObjectOutputStream mObjectOutputStream = null;
		if (!file.exists())
			file.mkdirs();
		filePath = file.getAbsolutePath() + "/channel_bitmap.bin";

		File filebin = new File(filePath);
		try {
			for (int i = 0; i < ChannelListRealName.length; i++) {
				listSingle.add(ChannelListRealName[i]); // default pictures
			}
			int time = listSingle.size();
			for (int i = 0; i < time; i++) {
				String urlTemp = ChannelUtil.getChannelLogoUrl(listSingle
						.get(i));
				if (urlTemp == null)
					continue;
				// Each download has its own try block, so one failing channel does not stop the
				// rest.
				try {
					ChannelUtil.getImageURI(urlTemp, listSingle.get(i),
							listSerializable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (listSerializable.size() > 0) {
				mObjectOutputStream = new ObjectOutputStream(
						new FileOutputStream(filebin));
				mObjectOutputStream.writeObject(listSerializable);
				mObjectOutputStream.flush();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mObjectOutputStream != null)
				try {
					mObjectOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

	}

	/**
	 * Performs a GET with a 5 second connect timeout; only a 200 response adds an entry, holding
	 * the bitmap bytes, the URL and the channel name. A decode failure throws after the stream is
	 * closed and the connection dropped, so the caller sees the exception rather than false.
	 */
	public static boolean getImageURI(String path, String name,
			List<SerializableBitmap> listSerializable) throws Exception {
		boolean bRet = false;
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			if (conn.getResponseCode() == 200) {
				bRet = true;
				InputStream is = conn.getInputStream();
				try {
					// Drawable.createFromStream returns null for undecodable data, so the
					// getBitmap call throws; a non-bitmap drawable throws ClassCastException
					// instead.
					Drawable drawable = Drawable.createFromStream(is, "src");
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

					listSerializable.add(new SerializableBitmap(SerializableBytesBitmap
							.getBytes(bitmap), path, name));
				} finally {
					is.close();
				}
			}
		} finally {
			conn.disconnect();
		}
		return bRet;
	}

	/**
	 * Asks the server for one channel's logo and returns "p" + "?" + "sh", for example p "a.png"
	 * with sh "3" gives "a.png?3". It returns null when there is no API key, no response, no image
	 * extension in the response, or a missing field.
	 */
	public static String getChannelLogoUrl(String channelName) {
		HashMap<String, String> argvChannelLogo = new HashMap<String, String>();

		String apikStr = AuthUtil.getApik();

		if (StrUtil.isNullOrEmpty(apikStr))
			return null;
		argvChannelLogo.put("apik", apikStr);
		argvChannelLogo.put("n", channelName);
		SyncHttpMannager syncHttp = new SyncHttpMannager();
		String webRet = null;
		JSONObject jsonObjectStr = syncHttp.doSyncGetJson(
				HttpUrl.getUrl(24), argvChannelLogo);
		if (jsonObjectStr != null)
			webRet = jsonObjectStr.toString();
		if (webRet == null)
			return null;
		// The extension test runs on the whole JSON text, so "png" or "jpg" appearing in any
		// field, not only in "p", is enough to pass.
		if (!(webRet.contains("jpg") || webRet.contains("JPG")
				|| webRet.contains("png") || webRet.contains("PNG")))
			return null;

		try {

			JSONObject jsonObject = new JSONObject(webRet);
			String shStr = jsonObject.getString("sh");
			return jsonObject.getString("p") + "?" + shStr;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Runs updateLogoUrlFromServer on an AsyncTask background thread; commandStr is only passed on
	 * and logged. A new task is created on each call because an AsyncTask instance can execute
	 * only once.
	 */
	public static void doUpdateLiveListTask(Context context, String commandStr) {
		UpdateLiveListTask updateLiveListTask = new UpdateLiveListTask(context);
		updateLiveListTask.execute(commandStr);
		LogUtil.Logv(TAG, "doUpdateLiveListTask commandStr = " + commandStr);
	}

	static class UpdateLiveListTask extends AsyncTask<String, Integer, String> {
		/**
		 * Kept for the life of the task and passed to the network and file calls made in the
		 * background.
		 */
		Context context;

		public UpdateLiveListTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {

			updateLogoUrlFromServer(context);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Command names that callers pass to doUpdateLiveListTask; this class only logs them.
	 */
	public static final String updateOnStart = "updateOnStart";
	public static final String updateOnSearchComplete = "updateOnSearchComplete";
	public static final String updateOnNetWorkReconnect = "updateOnNetWorkReconnect";

	/**
	 * Inner, non-static class, so it needs an enclosing ChannelUtil instance. Its worker fetches
	 * logos only for names missing from logoMap and merges them with the current map. It writes
	 * the result to the "logo_map" file but does not put the new entries into logoMap in memory.
	 */
	class UpdateChannelListThread {
		Thread updateThread;
		/**
		 * volatile because stop() writes it on the caller's thread while the worker reads it
		 * between requests.
		 */
		volatile boolean isUpdating = false;
		/**
		 * Set by the worker once the loop reaches the last name; start() then refuses to run
		 * again.
		 */
		boolean updateFinished = false;

		UpdateChannelListThread(final Context context) {
			updateThread = new Thread(new Runnable() {

				@Override
				public void run() {
					LogUtil.Logv(TAG, "UpdateChannelListThread in run!");
					if (!NetUtil.isNetworkOk(context)) {
						return;
					}

					String apikStr = AuthUtil.getApik();

					if (StrUtil.isNullOrEmpty(apikStr)) {

						return;
					}

					List<String> listChannelNames = DVBAdapter.getInstance()
							.updateChannelList();

					if (listChannelNames == null)
						return;

					// The lock is taken on the list object returned by the adapter, not on the
					// static field.
					synchronized (listChannelNames) {

						Map<String, String> logoMapBak = new HashMap<String, String>();
						for (int i = 0; i < listChannelNames.size(); i++) {
							String name = listChannelNames.get(i);

							synchronized (logoMap) {
								// Names already in the map are skipped, so repeated runs only ask
								// the server about new channels.
								if (logoMap.containsKey(name)) {
									continue;
								}
							}

							String logoUrl = getChannelLogoUrl(name);
							if (logoUrl != null) {
								synchronized (logoMapBak) {
									logoMapBak.put(name, logoUrl);
								}

							}

							// Checked after each request, so a stop takes effect once the current
							// lookup returns.
							if (!isUpdating)
								break;

							// If the last name is already in logoMap, the continue above skips
							// this check and updateFinished stays false.
							if (i == listChannelNames.size() - 1) {
								updateFinished = true;
							}

						}
						try {

							synchronized (logoMap) {
								// Current map entries are added last and win on equal names;
								// fetched names were absent from the map when checked, so an
								// overlap only happens if another path added them in the meantime.
								logoMapBak.putAll(logoMap);
							}
							// With nothing fetched and an empty map, it returns before writing, so
							// an empty map never overwrites the saved file.
							if (logoMapBak.size() == 0)
								return;
							FileUtil.save(context, "logo_map", logoMapBak);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});
		}

		/**
		 * A Thread can be started only once. After a stopped run the thread is no longer alive, so
		 * calling start() again throws IllegalThreadStateException, which is caught and printed
		 * here.
		 */
		void start() {
			if (updateThread == null || updateThread.isAlive()
					|| updateFinished)
				return;

			try {
				isUpdating = true;
				updateThread.start();
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		/**
		 * Clearing isUpdating is what ends the loop; the interrupt alone is not checked by the
		 * worker code.
		 */
		void stop() {
			if (updateThread == null || updateThread.isInterrupted())
				return;

			isUpdating = false;
			updateThread.interrupt();
		}

	}

	/**
	 * Returns a 1-based index into the adapter's channel list, or -1. It first tries an exact
	 * match on the trimmed name, then the aliases from FuzzyMatchService; the first adapter entry
	 * equal to any alias wins. For example, with the list ["A","B","C"], the name " B " is found
	 * at 1 and the method returns 2. It also replaces the shared listChannelNames.
	 */
	private static int getMatchedChannelIndex(String name) {
		int index = -1;
		if (StrUtil.isNullOrEmpty(name)) {
			LogUtil.Loge(TAG, "getMatchedChannelIndex: channelName is null");
			return index;
		}

		DVBAdapter mDvbAdapter = DVBAdapter.getInstance();
		String channelName = name.trim();
		listChannelNames = mDvbAdapter.updateChannelList();

		if (listChannelNames != null && listChannelNames.size() > 0) {
			index = listChannelNames.indexOf(channelName);
			if (index >= 0) {
				// The ++index inside the log argument is what makes the result 1-based, so
				// removing or changing this log line changes the returned value.
				LogUtil.Logv(TAG, "getMatchedChannelIndex listChannelNames index:"
						+ ++index);
				return index;
			}
		}

		List<String> listChannel = FuzzyMatchService.getInstance()
				.queryAllAliasChannelName(channelName);
		if (listChannel == null || listChannelNames == null
				|| listChannelNames.size() <= 0 || listChannel.size() <= 0)
			return index;

		// The outer loop runs over the adapter list, so when several aliases match, list order
		// decides the result rather than alias order.
		for (int i = 0; i < listChannelNames.size(); i++) {
			String getName = listChannelNames.get(i);
			LogUtil.Logv(TAG, "getMatchedChannelIndex name:" + getName);
			for (int j = 0; j < listChannel.size(); j++) {
				if (getName == null || !getName.equals(listChannel.get(j)))
					continue;

				LogUtil.Logd(TAG, "getMatchedChannelIndex play name=" + getName);
				index = i + 1;
				LogUtil.Logv(TAG, "getMatchedChannelIndex index:" + index);
				return index;

			}
		}

		return index;
	}

	/**
	 * Uses the channel's own number when it lies within 1..getChannelNum(): num 5 with 120
	 * channels gives 5, while 0 or 130 falls back to name matching. A null channel gives -1.
	 */
	public static int getChannelIndex(ChannelInfo channel) {
		DVBAdapter mDvbAdapter = DVBAdapter.getInstance();
		int index = -1;
		if (channel != null) {
			int num = channel.getChannelNumber();
			int channelNum = mDvbAdapter.getChannelNum();
			LogUtil.Logv(TAG, "playChannelIntent num:" + num);
			if (num >= 1 && num <= channelNum) {
				index = num;
			} else {
				index = getMatchedChannelIndex(channel.getServiceName());
			}
			LogUtil.Logv(TAG, "playChannelIntent index:" + index);

		}
		return index;
	}
	
	/**
	 * Sets "live_list_version" to -1, the same value getLiveListVersion returns on failure, then
	 * empties the logo map and saves the empty map over the "logo_map" file.
	 */
	public static void clearChannelInfo(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("icast",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("live_list_version", -1);
		editor.commit();
		
		logoMap.clear();
    	saveLiveListLogoMap(context);
	}
}
