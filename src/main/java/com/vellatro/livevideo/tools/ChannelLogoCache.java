/*
 * Builds, stores and reads back a serialized bundle of channel logo bitmaps.
 * setCacheSerializableData walks ChannelListName, asks Utils.getChannelLogoUrl for each logo URL
 * and downloads each through getImageURI, which appends to listSerializable; the whole list is
 * then written as one object to cache/channel/channel_bitmap.bin. getLocalSerializableData reads
 * the bundled asset and getCacheSerializableData reads the cache file, both turning the list into
 * a name-to-Drawable map. setLocalSerializableData copies the asset bytes to the cache path, and
 * setSerializableData runs the build on an AsyncTask. channelNames and listSerializable live on
 * the instance and keep growing across calls.
 */
package com.vellatro.livevideo.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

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

public class ChannelLogoCache {


    /**
     * Tag used for every Log.i call in this class.
     */
    public static String TAG = "ChannelLogoList";
    /**
     * Held as a field so the finally block in setCacheSerializableData can close it; it stays null
     * if the download loop throws before the stream is opened.
     */
    private ObjectOutputStream mObjectOutputStream = null;
    /**
     * Appended to, never cleared, on each setCacheSerializableData call, so a second call on the
     * same instance processes every name twice.
     */
    private ArrayList<String> channelNames = new ArrayList<String>();

    /**
     * Gets one entry per successful download in getImageURI and is serialized as a single List,
     * the form both readers cast back to.
     */
    private List<SerializableBitmap> listSerializable = new ArrayList<SerializableBitmap>();


    /**
     * Array order sets download order and entry order in the serialized list; each name is the
     * lookup key passed to Utils.getChannelLogoUrl and becomes the map key when read back.
     */
    public String[] ChannelListName = {
            "央视音乐",
            "旅游卫视",
            "天映电影",
            "高尔夫",
            "嘉佳卡通",
            "深视体育健康高清",
            "央视体育赛事",
            "黑龙江卫视高清",
            "北京卫视高清",
            "中华美食",
            "宝安一套",
            "陕西卫视",
            "七彩戏剧",
            "金色频道",
            "生活时尚",
            "南山资讯",
            "高清天威TVG",
            "贵州卫视",
            "青海卫视",
            "甘肃卫视",
            "内蒙卫视",
            "西藏卫视",
            "黑龙江卫视",
            "CINEMAX电影",
            "DIVA",
            "MTV",
            "探索频道",
            "索尼动作频道",
            "TVB星河",
            "新视觉",

            "湖南卫视高清",
            "江苏卫视高清",
            "深视少儿",
            "深视公共",
            "中教一台",

            "山西卫视",
            "广东体育",
            "广东公共",
            "卫视国际电影",
            "央视少儿",
            "星空卫视",
            "央视新闻",
            "靓妆频道",
            "华诚影院",
            "南方都市",
            "天威TVG",
            "厦门卫视",
            "广东新闻",
            "南方少儿",

            "CNN",
            "BBC World",
            "CNBC亚太财经",
            "彭博财经",
            "高尔夫网球",
            "澳亚卫视",
            "华诚高清电影",
            "浙江卫视高清",
            "广东卫视高清",

            "游戏竞技",
            "书画频道",
            "TV5",
            "欧亚体育",
            "英语辅导",
            "证券资讯",
            "KBS World",
            "CCTV NEWS",
            "欧洲足球",
            "孕育指南",
            "华诚动作电影",
            "财富天下",

            "中央一台高清",
            "东方卫视高清",
            "深圳卫视高清",
            "高清NVOD影院",
            "高清NVOD剧场",
            "高清NVOD探索",
            "环球奇观",
            "老故事",
            "女性时尚",
            "发现之旅",
            "现代女性",
            "城市建设",
            "怀旧剧场",
            "央视精品",

            "风云足球",
            "世界地理",
            "风云剧场",
            "第一剧场",
            "国防军事",
            "快乐垂钓",
            "早期教育",
            "彩民在线",
            "老年福",
            "摄影频道",

            "篮球",
            "风云音乐",
            "先锋纪录",
            "汽摩",
            "留学世界",
            "梨园",
            "宝贝家",
            "龙岗一套",

            "video11000",
            "video11001",
            "video11002",
            "video11003",

            "中央一台",
            "中央二台",
            "中央三台",
            "中央四台",
            "中央五台",
            "中央六台",
            "深圳卫视",
            "深视都市",
            "深视电视剧",
            "深视财经生活",
            "娱乐生活频道",
            "深视体育健康",
            "中央七台",
            "中央八台",
            "中央九台",
            "中央十台",
            "中央十一台",
            "中央十二台",
            "翡翠台",
            "本港台",
            "明珠台",
            "国际台",
            "凤凰中文",

            "重庆卫视",
            "广东卫视",
            "广东珠江",
            "天津卫视",
            "江苏卫视",
            "广州新闻",
            "新疆卫视",
            "广西卫视",
            "吉林卫视",
            "河北卫视",
            "北京卫视",
            "辽宁卫视",
            "深视宜和购物",
            "湖南卫视",
            "东南卫视",
            "东方卫视",
            "宁夏卫视",
            "河南卫视",
            "安徽卫视",
            "四川卫视",
            "江西卫视",
            "云南卫视",
            "浙江卫视",
            "湖北卫视",
            "山东卫视",

            "中央三台高清",
            "中央五台高清",
            "天津卫视高清",

            "HBO",
            "凤凰电影",
            "卫视音乐",
            "卫视体育台2",
            "卫视体育",
            "国家地理",
            "华娱卫视",
            "亚洲新闻",
            "中国3D电视试验频道",
            "高清NVOD风尚",
            "TVB8",
            "凤凰资讯",
            "NOW",
            "NHK World",
            "深视都市高清",
            "深视电视剧高清",
            "深视公共高清",
            "中央六台高清",
            "中央八台高清",
            "湖北卫视高清",
            "山东卫视高清",

            "兵团卫视",
            "东方财经",
            "幸福彩",
            "全纪实",
            "游戏风云",
            "劲爆体育",
            "天元围棋",
            "深视DV生活",
            "新视觉HD",
            "动漫秀场",
            "法治天地",
            "欢笑剧场",
            "都市剧场",
            "极速汽车",
            "魅力音乐",
            "高清NVOD综合"
    };

    /***
     * 保存所有频道数据到本地缓存到
     * ***/

    public void setLocalSerializableData(Context mContext) {
        File fileCacheDir = mContext.getCacheDir();
        // Same path that getCacheSerializableData reads, so after this copy the cache reader
        // returns the bundled logos.
        String fileCacheDirPath = fileCacheDir.getAbsolutePath() + "/channel/channel_bitmap.bin";

        InputStream input = null;
        FileOutputStream output = null;
        try {
            // Copies raw bytes without deserializing, so the cache file ends up byte-identical to
            // the bundled asset.
            input = mContext.getAssets().open("channel_bitmap.bin");
            output = new FileOutputStream(fileCacheDirPath);
            byte[] b = new byte[1024];
            int j = 0;
            // read returns the count filled, and only that many bytes are written, so a final
            // 300-byte chunk is written as 300 bytes, not 1024.
            for (int i = 1; (j = input.read(b)) != -1; i++) {
                output.write(b, 0, j);
            }
        } catch (IOException e) {
            // Errors are only printed, so a failed copy can leave a partial file or none at all.
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Closed in its own try so a failure closing the input still lets the output be
            // closed.
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /***
     * 从资源目录中获取本地化数据
     * **/
    public Map<String, Drawable> getLocalSerializableData(Context contex) {
        List<SerializableBitmap> listGetSerializable = new ArrayList<SerializableBitmap>();
        // Returned even on failure, so callers get an empty map rather than null.
        Map<String, Drawable> getSerializableMap = new HashMap<String, Drawable>();
        ObjectInputStream mObjectInputStream = null;
        try {
            mObjectInputStream = new ObjectInputStream(contex.getAssets().open("channel_bitmap.bin"));
            // The stream must hold a List of SerializableBitmap written as one object, as
            // setCacheSerializableData does.
            listGetSerializable = (List<SerializableBitmap>) mObjectInputStream.readObject();
            getSerializableMap.clear();
            SerializableBitmap serializableBitmap;
            Bitmap bitmap;
            BitmapDrawable bitmapDrawable;
            for (int i = 0; i < listGetSerializable.size(); i++) {
                serializableBitmap = listGetSerializable.get(i);
                Log.i(TAG, "getLocalSerializableData " + i + " = " + serializableBitmap.getName());
                bitmap = SerializableBytesBitmap.getBitmap(serializableBitmap.getBitmapBytes());
                bitmapDrawable = new BitmapDrawable(bitmap);
                // With duplicate names, the later entry replaces the earlier one.
                getSerializableMap.put(serializableBitmap.getName(), bitmapDrawable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (mObjectInputStream != null) {
                    mObjectInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return getSerializableMap;
    }

    /**
     * 从本地缓存读取
     **/
    public Map<String, Drawable> getCacheSerializableData(Context mContext) {
        File fileCacheDir = mContext.getCacheDir();
        String fileCacheDirPath = fileCacheDir.getAbsolutePath() + "/channel/channel_bitmap.bin";

        List<SerializableBitmap> listGetSerializable = new ArrayList<SerializableBitmap>();
        Map<String, Drawable> getSerializableMap = new HashMap<String, Drawable>();
        ObjectInputStream mObjectInputStream = null;
        try {
            // A missing cache file throws FileNotFoundException, which is caught, giving an empty
            // map.
            mObjectInputStream = new ObjectInputStream(new FileInputStream(fileCacheDirPath));
            listGetSerializable = (List<SerializableBitmap>) mObjectInputStream.readObject();
            getSerializableMap.clear();
            SerializableBitmap serializableBitmap;
            Bitmap bitmap;
            BitmapDrawable bitmapDrawable;
            for (int i = 0; i < listGetSerializable.size(); i++) {
                serializableBitmap = listGetSerializable.get(i);
                Log.i(TAG, "getCacheSerializableData -" + i + " = " + serializableBitmap.getName());
                bitmap = SerializableBytesBitmap.getBitmap(serializableBitmap.getBitmapBytes());
                bitmapDrawable = new BitmapDrawable(bitmap);
                getSerializableMap.put(serializableBitmap.getName(), bitmapDrawable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (mObjectInputStream != null) {
                    mObjectInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return getSerializableMap;
    }

    /**
     * 序列化保存到本地
     */
    public void setCacheSerializableData(Context mContext) {
        File fileCacheDir = mContext.getCacheDir();
        String fileCacheDirPath = fileCacheDir.getAbsolutePath() + "/channel";

        File outputFile = new File(fileCacheDirPath);
        // FileOutputStream does not create parent directories, so the channel directory is made
        // before writing.
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }

        fileCacheDirPath = fileCacheDirPath + "/channel_bitmap.bin";

        try {

            int length = ChannelListName.length;
            for (int i = 0; i < length; i++) {
                channelNames.add(ChannelListName[i]);
            }

            int listSize = channelNames.size();
            String url; //频道url
            for (int i = 0; i < listSize; i++) {
                // A null URL means no logo address for that name; the channel is skipped and has
                // no entry.
                url = Utils.getChannelLogoUrl(channelNames.get(i), mContext);
                Log.i(TAG, "channel name = " + channelNames.get(i) + " position = " + i + " size = " + listSize);
                if (url == null) {
                    continue;
                }
                // Each download has its own try so one failing channel does not stop the rest;
                // that logo is just absent from the list.
                try {
                    getImageURI(url, channelNames.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "listSerializable size =" + listSerializable.size() + " fileCacheDirPath = " + fileCacheDirPath);
            // The file is opened only after all downloads finish and is overwritten whole.
            mObjectOutputStream = new ObjectOutputStream(new FileOutputStream(fileCacheDirPath));
            mObjectOutputStream.writeObject(listSerializable);
            mObjectOutputStream.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (mObjectOutputStream != null) {
                    mObjectOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 序列化保存到本地
     */
    public void setSerializableData(Context mContext) {

        //全部序列化文件
        new SerializableAsyncTask(mContext).execute("set");

    }


    /**
     * doInBackground runs on a worker thread and dispatches on its first argument, "set"
     * rebuilding the cache file and "get" reading it.
     */
    private class SerializableAsyncTask extends AsyncTask<String, Integer, String> {

        private Context mContext = null;
        File fileCacheDir = null;
        String fileCacheDirPath = null;

        public SerializableAsyncTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the calling thread before doInBackground and makes sure the
            // channel directory exists.
            fileCacheDir = mContext.getCacheDir();
            fileCacheDirPath = fileCacheDir.getAbsolutePath() + "/channel";
            File outputFile = new File(fileCacheDirPath);
            if (!outputFile.exists()) {
                outputFile.mkdirs();
            }

            fileCacheDirPath = fileCacheDirPath + "/channel_bitmap.bin";
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Any argument other than "set" or "get" does nothing; the task result is always null.
            if (params[0].equals("set")) {
                setCacheSerializableData(mContext);
            } else if (params[0].equals("get")) {
                getCacheSerializableData(mContext);
            }
            return null;
        }


    }

    /**
     * 获取网络图片
     **/
    public boolean getImageURI(String path, String name) throws Exception {
        // Returns false for any status other than 200; connection and decode errors propagate to
        // the caller.
        boolean res = true;
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // 5000 ms limit for connecting; no read timeout is set.
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        Bitmap bitmap = null;
        try {
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                try {
                    Drawable drawable = Drawable.createFromStream(inputStream, "src");
                    // The cast needs the response to decode as a bitmap image; the bitmap is
                    // stored as bytes paired with the channel name.
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                    listSerializable.add(new SerializableBitmap(SerializableBytesBitmap.getBytes(bitmap), name));
                    Log.i(TAG, "path = " + path);
                } finally {
                    // Stream closed and connection disconnected even when decoding throws.
                    inputStream.close();
                }
            } else {
                res = false;
            }
        } finally {
            conn.disconnect();
        }

        return res;
    }

    public void getSerializableCallbackData(Context mContext) {
        File fileCacheDir = mContext.getCacheDir();
        String fileCacheDirPath = fileCacheDir.getAbsolutePath() + "/channel";

        File outputFile = new File(fileCacheDirPath);
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }

        fileCacheDirPath += "/channel_bitmap.bin";

        // Hands the same cache file path to SerializableCallbackUtil.serializableInfo, after
        // making sure its directory exists.
        SerializableCallbackUtil serialCallBackUtil = new SerializableCallbackUtil(fileCacheDirPath);
        serialCallBackUtil.serializableInfo(new SerializableCallbackUtil.SerializableCallback() {

            @Override
            public void setSerializable(String str) {

            }

            @Override
            public void getSerializable(Map<String, Bitmap> map) {

            }
        });

    }

}
