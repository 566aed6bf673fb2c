/*
 * Loads the video-on-demand menu in three stages. On the UI thread, onPreExecute shows the menu
 * cached in the "icast_cache" preferences if at least one item is stored, and otherwise shows
 * seven built-in entries. doInBackground fetches the submenu list, whose first map carries a
 * version under "v". When that version is newer than the cached one, parseNetworkData downloads
 * each icon into the app cache and rewrites the preferences, and onPostExecute then rebuilds the
 * menu from that cache. The menu reaches the UI as a MSG_SHOW_VOD_MENU message to the
 * constructor's handler, with type 0 for built-in data and 1 for cached data.
 */
package com.vellatro.livevideo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.fragment.MenuFragment;
import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.SyncHttpMannager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 点播异步任务
 */
public class DemandAsyncTask extends AsyncTask<String, Integer, String> {

    private String TAG = "DemandAsyncTask";

    private Activity mActivity = null;
    private Handler mHandler = null;

    //临时的本地缓存数据
    private List<HashMap<String, String>> mTempVodMenuList = new ArrayList<HashMap<String, String>>();

    private static final int MSG_SHOW_VOD_MENU = 9;

    //本地默认图标
    private int[] imgResource = {R.drawable.menu_vod_hd, R.drawable.menu_vod_movie, R.drawable.menu_vod_tv, R.drawable.menu_vod_variety,
            R.drawable.menu_vod_cartoon, R.drawable.menu_vod_documental, R.drawable.menu_vod_other};

    //本地默认图标名称
    private int[] textResource = {R.string.menu_vod_hd, R.string.menu_vod_movie, R.string.menu_vod_tv, R.string.menu_vod_variety,
            R.string.menu_vod_cartoon, R.string.menu_vod_documental, R.string.menu_vod_other};

    // 缓存目录
    private File fileCacheDir = null;

    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;
    /**
     * Read from preferences in onPreExecute, set true after parseNetworkData commits, and cleared
     * when the server version is not newer. onPostExecute refreshes only while it is true.
     */
    private boolean hasVodCacheData = false;
    /**
     * Holds the version stored when the task began. It is not updated after parsing, so
     * onPostExecute compares against the old value.
     */
    private int vodCacheVersion = 0;
    /**
     * Server version from the first map's "v". It stays 0 when offline, when no list comes back,
     * or when the value is not an integer.
     */
    private int updateVersion = 0;


    public DemandAsyncTask(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    @Override
    protected void onPreExecute() {
        // The cache directory and the preferences editor are set up here on the UI thread before
        // doInBackground uses them.
        fileCacheDir = mActivity.getCacheDir();

        //读取配置文件
        preferences = mActivity.getSharedPreferences("icast_cache", Context.MODE_PRIVATE);
        editor = preferences.edit();
        hasVodCacheData = preferences.getBoolean("vod_cache_data", false);
        vodCacheVersion = preferences.getInt("vod_cache_version", 0);

        //如果缓存目录有数据，则使用缓存数据
        if (hasVodCacheData) {
            LogUtil.Logd(TAG, "init cache demand menu");

            List<HashMap<String, String>> list = getCacheData();
            // getCacheData always puts a count header first, so a size above 1 means at least one
            // stored item. Returning here skips the built-in menu.
            if (null != list && list.size() > 1) {
                initDemandMenu(1, list);
                return;
            }
        }
        LogUtil.Logd(TAG, "init nativie demand menu");
        // Built-in fallback, used when no cache exists or the cache holds no readable item.
        initNativieDemandMenu();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        //网络正常的话
        if (NetUtil.isNetworkOk(mActivity)) {
            LogUtil.Logd(TAG, "Network Ok");
            if (null != mTempVodMenuList) {
                mTempVodMenuList.clear();
            }

            //点播的APIK
            String apikStr = AuthUtil.getApikWait(10000);
            if (!StrUtil.isNullOrEmpty(apikStr)) {
                //得到解析好的数据
                mTempVodMenuList = getVODSubMenuList(mActivity);
            }

            //根据mTempVodMenuList版本来更新listData和UI
            if (mTempVodMenuList != null && mTempVodMenuList.size() > 0) {
                //取出服务器上最新的版本号
                try {
                    LogUtil.Logd(TAG, "Server Version = " + mTempVodMenuList.get(0).get("v"));
                    // Item 0 is a header, not a menu entry. A missing or non-numeric "v" gives 0,
                    // which cannot exceed a cached version of 0 or more, so nothing is rewritten.
                    updateVersion = Integer.parseInt(mTempVodMenuList.get(0).get("v"));
                } catch (Exception e) {
                    updateVersion = 0;
                }

                LogUtil.Logd(TAG, "updateVersion = " + updateVersion + " vodCacheVersion = " + vodCacheVersion);
                if (updateVersion > vodCacheVersion) {
                    LogUtil.Logd(TAG, "getNetworkData");
                    parseNetworkData(mTempVodMenuList);
                } else {
                    // The server data is not newer, so clearing the flag stops onPostExecute from
                    // reloading the menu.
                    hasVodCacheData = false;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        //服务器数据已更新到缓存时，用缓存数据刷新菜单
        if (hasVodCacheData && updateVersion > vodCacheVersion) {

            LogUtil.Logd(TAG, "onPostExecute initDemandMenu ");

            List<HashMap<String, String>> list = getCacheData();
            if (null != list && list.size() > 1) {
                initDemandMenu(1, list);
            }
        }
        super.onPostExecute(result);
    }






    public void parseNetworkData(List<HashMap<String, String>> list) {
        // Icons go to <cacheDir>/vod, which is created on first use. Each file is named
        // vod_menu_<index> plus the extension taken from the image URL.
        String fileCacheDirPath = fileCacheDir.getAbsolutePath() + "/vod";
        File fileDir = new File(fileCacheDirPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        //从1开始
        try {
            // Index 0 is the version header, so entries start at 1 and the keys run from
            // vod_cache_id1 to vod_cache_id<size-1>.
            for (int i = 1; i < list.size(); i++) {

                HashMap<String, String> map = list.get(i);
                String id = map.get("i");
                String name = map.get("n");
                String image = map.get("p");

                if (id != null && image != null && name != null) {
                    boolean succes = false;
                    int downlaodnum = 0;
                    // Makes up to 11 attempts: the counter reaches 11 on the eleventh failure and
                    // the break fires. An exception from getImageURI leaves the loop for the catch
                    // below, skipping the remaining items and the commit.
                    while (succes == false) {//下载失败继续重新下载图片，最大下载次数11次
                        downlaodnum++;
                        succes = getImageURI(image, fileCacheDirPath + "/vod_menu_" + i);
                        if (downlaodnum > 10) {
                            break;
                        }
                    }
                    // When every attempt fails, the key keeps any value left from an earlier
                    // cache.
                    if (succes) {//下载成功则修改配置文件
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(id);
                        stringBuffer.append("@").append(name);
                        // Stored as "id@name@path", the format getCacheData splits on '@'. The
                        // path matches the file name that getImageURI builds from the URL
                        // extension.
                        stringBuffer.append("@").append(fileCacheDirPath + "/vod_menu_" + i + image.substring(image.lastIndexOf(".")));
                        editor.putString("vod_cache_id" + i, stringBuffer.toString());
                    }
                } else {
                    // An entry missing its id, name or image has its key removed, so getCacheData
                    // skips that index.
                    editor.remove("vod_cache_id" + i);
                }
            }
            editor.putInt("vod_cache_version", updateVersion);
            // The count is the list size minus the header and is the upper bound that getCacheData
            // loops to.
            editor.putInt("vod_cache_id_num", list.size() - 1);    //缓存数据的个数
            editor.putBoolean("vod_cache_data", true);
            LogUtil.Logd(TAG, "CacheData editor.commit()");
            // commit() writes synchronously on this background thread. The version, count and flag
            // are saved even when some icons failed.
            editor.commit();

            //有缓存数据
            hasVodCacheData = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<HashMap<String, String>> getCacheData() {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        int number = preferences.getInt("vod_cache_id_num", 0);

        HashMap<String, String> item0 = new HashMap<String, String>();
        // The header mirrors the server list's first map and holds the stored count under "to".
        // initDemandMenu removes it before display.
        item0.put("s", "");
        item0.put("to", "" + number);
        item0.put("c", "");
        //第一个用来表示数据个数
        list.add(item0);

        // Loops from 0 to number inclusive even though keys start at 1; absent keys read as "" and
        // are skipped. Example: number 3 with all icons saved reads keys 0 to 3 and returns 4
        // maps, the header plus three items.
        for (int i = 0; i <= number; i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            //保存的时候从id, name, imagePath
            String data = preferences.getString("vod_cache_id" + i, "");
            //如果读不出来，表示数据偏移，跳过本次循环
            if (data.equals("")) {
                continue;
            }
            // Expects exactly three '@'-separated fields, and the name is split too, so it must
            // not contain '@'.
            String[] itemDatas = data.split("@");
            item.put("i", itemDatas[0]);
            item.put("n", itemDatas[1]);
            item.put("p", itemDatas[2]);
            list.add(item);

            LogUtil.Logd(TAG, "demand list path  = " + itemDatas[2]);
        }

        LogUtil.Logd(TAG, "demand list.size = " + list.size());
        return list;
    }


    public boolean getImageURI(String path, String cache) throws Exception {

        // The extension is the text from the last '.' of the URL, dot included, e.g. ".png". A URL
        // with no '.' makes substring throw.
        String name = path.substring(path.lastIndexOf("."));
        File file = new File(cache + name);
        if (!file.exists()) {
            file.createNewFile();
        }

        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url
                .openConnection();
        // Only the connect phase has a 5-second limit; no read timeout is set here.
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        try {
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                FileOutputStream fos = null;
                try {
                    // The body is decoded to a bitmap and written as PNG at quality 100, whatever
                    // the URL extension says. The cast requires the decoded drawable to be a
                    // BitmapDrawable.
                    Drawable drawable = Drawable.createFromStream(is, "src");
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    Bitmap bitmap = bd.getBitmap();

                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    byte[] buffer = new byte[1024];
                    int len = 0;

                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                } finally {
                    try {
                        is.close();
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                    }
                }
                //如果下载图片大小小于100说明没有下载完成
                if (file.length() > 100) {
                    LogUtil.Logd(TAG, "image size = " + file.length());
                    return true;
                } else {
                    return false;
                }

            }
            // Any status other than 200 also returns false and leads to a retry.
            return false;
        } finally {
            // disconnect runs on every path, including when an exception is thrown.
            conn.disconnect();
        }
    }

    /**
     * Returns the open stream, or null when connecting fails. A malformed URI throws instead, and
     * the caller must close the stream.
     */
    public static InputStream GetImageByUrl(String uri) throws MalformedURLException {
        InputStream inputStream = null;
        URL url = new URL(uri);
        try {
            URLConnection conn = url.openConnection();
            conn.connect();
            inputStream = conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }



    /**
     * 获取点播子菜单列表
     *
     * @param activity
     * @return
     */
    private List<HashMap<String, String>> getVODSubMenuList(Activity activity) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        List<HashMap<String, String>> list = null;

        // Waits for the key again with a limit of 1000. An empty key returns null without sending
        // a request.
        String apikStr = AuthUtil.getApikWait(1000);
        //如果apik为空或者错误的时候
        if (StrUtil.isNullOrEmpty(apikStr)) {
            list = null;
        } else {
            //apik必须要传过去
            requestParams.put("apik", apikStr);
            // The request sends the key and an empty "tid", and JsonParse.parseVodMenuList turns
            // the JSON reply into maps.
            requestParams.put("tid", "");
            SyncHttpMannager syncHttpMannager = new SyncHttpMannager();
            JSONObject jsonObject = syncHttpMannager.doSyncGetJson(HttpUrl.getUrl(HttpUrl.SubmenuInfo), requestParams);
            list = JsonParse.parseVodMenuList(jsonObject);
        }

        return list;
    }


    /**
     * 初始化点播主菜单
     *
     * @param type
     */
    private void initDemandMenu(int type, List<HashMap<String, String>> list) {
        // Drops the header map so only menu items reach the UI. This changes the caller's list in
        // place.
        if (list != null && list.size() > 1) {
            try {
                list.remove(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //更新UI
        if (MenuFragment.mCacheDataList.size() < 1) {

            LogUtil.Logd(TAG, "static vod menu list size = " + MenuFragment.mCacheDataList.size());
            updateUi(type, mActivity, mHandler, list);

        } else {
            if (updateVersion > vodCacheVersion) {
                LogUtil.Logd(TAG, "updateVersion > vodCacheVersion");
                updateUi(type, mActivity, mHandler, list);
            } else {
                //说明数据没有更新
                LogUtil.Logd(TAG, "updateVersion <=  vodCacheVersion");
            }
        }
    }

    /**
     * 初始化本地准备好的点播主菜单
     */
    private void initNativieDemandMenu() {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < imgResource.length; i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            // Built-in entries carry id "-1" and keep the drawable resource id as a string in "p",
            // where cached entries keep a file path. They are sent with type 0 rather than 1.
            item.put("i", "-1");
            item.put("t", "c");
            item.put("n", mActivity.getString(textResource[i]));
            item.put("p", "" + imgResource[i]);
            item.put("des", mActivity.getString(textResource[i]));
            list.add(item);
        }
        updateUi(0, mActivity, mHandler, list);
    }



    /**
     * 更新UI
     *
     * @param type
     * @param activity
     * @param handler
     * @param vodMenuList
     */
    private void updateUi(final int type, final Activity activity, final Handler handler, final List<HashMap<String, String>> vodMenuList) {
        // Posted to the UI thread; an empty list sends nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (vodMenuList.size() > 0) {

                    handler.obtainMessage();
                    LogUtil.Logd(TAG, "vodMenuList size = = = = = = " + vodMenuList.size());
                    // The message carries MSG_SHOW_VOD_MENU (9), the type and the list for the
                    // handler to build the menu from.
                    MenuSendMsgTools.sendMsg(handler, MSG_SHOW_VOD_MENU, type, vodMenuList);
                }
            }
        });
    }

}
