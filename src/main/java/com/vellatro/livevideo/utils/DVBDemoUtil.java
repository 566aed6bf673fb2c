/*
 * Loads a list of DVB demo parameters from a JSON settings file and hands them to
 * DVBAdapter.SetDemoParam. init starts a background task that finds the settings file by name,
 * parses it into dvbDemoParams, fills in missing stream paths and keeps a copy in the app's files
 * dir. When the task finishes, onPostExecute sets initOk if any params were read. start pushes the
 * params to the adapter and saves a boolean flag in the ICAST preferences. restart rebuilds the
 * params from the files-dir copy when that flag is set, and release deletes both the flag and the
 * copy.
 */
package com.vellatro.livevideo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.dvb.DVBDemoParam;
import com.vellatro.livevideo.LiveVideoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DVBDemoUtil {
    final static String TAG = DVBDemoUtil.class.getSimpleName();
    private static DVBDemoUtil instance;
    private static Object syncObject = new Object();
    /**
     * Settings files whose top-level version differs from 1, including those with no version at
     * all (optInt gives 0), are rejected by parseData.
     */
    final static int VERSION = 1;
    ArrayList<DVBDemoParam> dvbDemoParams;
    /**
     * Set true by onPostExecute when at least one param was parsed, or directly by restart before
     * it calls start; release sets it back to false.
     */
    boolean initOk = false;
    private boolean isStart = false;
    /**
     * Written by the background task and read by start on whatever thread calls it.
     */
    private boolean taskIsRunning = false;
    /**
     * Name searched for by FileUtil.findFile, and also the name of the copy kept in the app's
     * files dir.
     */
    final static String JSON_FILE_NAME = "icast_demo_settings.txt";
    /**
     * Boolean key in the ICAST preferences file; it is written true only by a successful start and
     * removed by release.
     */
    private final String PREF_DVB_DEMO_ON = "dvb_demo_on";

    private DVBDemoUtil() {

    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both passed the first check from each creating an instance.
     */
    public static DVBDemoUtil getInstance() {
        if (instance == null) {
            synchronized (syncObject) {
                if (instance == null) {
                    instance = new DVBDemoUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing once initOk is true; otherwise each call launches a new background search, so
     * calling it again before the first search finishes runs the search twice.
     */
    public void init() {
        if (initOk == false) {
            FindFileAsyncTask task = new FindFileAsyncTask();
            task.execute(0);
        }
    }

    public boolean start() {
        if (initOk == false) {
            LogUtil.debug(TAG, "DVBDemoUtil not init ok before start!!");
            // If the search is still running, waits a fixed 2000 ms once and then goes on whether
            // or not it has finished; there is no loop or second check.
            if (taskIsRunning) {
                LogUtil.debug(TAG, "DVBDemoUtil start delay 2000ms for find file!!");
                SystemClock.sleep(2000);
            }
        }
        // With null or empty params, SetDemoParam is not called and the existing isStart is
        // returned, so an earlier successful start still reports true.
        if (dvbDemoParams != null && dvbDemoParams.size() > 0) {

            int ret = DVBAdapter.getInstance().SetDemoParam(
                    dvbDemoParams.toArray(new DVBDemoParam[dvbDemoParams.size()]), dvbDemoParams.size());

            // Only -1 counts as failure; any other return value marks the demo started and
            // persists the flag that restart reads later.
            if (ret != -1) {
                LogUtil.debug(TAG, "DVBDemoUtil start ok!!");
                isStart = true;
                saveDemoOn(isStart);
            } else {
                LogUtil.error(TAG, "start SetDemoParam return -1");
            }
        }

        return isStart;
    }

    public boolean isStarted() {
        return isStart;
    }

    public boolean isDemoOn() {
        // Reads the same flag that restart checks; it is false when the flag was never saved or
        // after release removed it.
        SharedPreferences sharedPreferences = LiveVideoApplication.getInstance().getApplicationContext()
                .getSharedPreferences(ConstUtil.ICAST, Context.MODE_PRIVATE);
        boolean isDemoOn = sharedPreferences.getBoolean(PREF_DVB_DEMO_ON, false);
        LogUtil.debug(TAG, "isDemoOn = " + isDemoOn);
        return isDemoOn;
    }

    /**
     * Restarts the demo from the settings file saved in the app's files dir,
     * if the demo was on before.
     */
    public boolean restart() {
        boolean bRestartOk = false;

        Context context = LiveVideoApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(ConstUtil.ICAST, Context.MODE_PRIVATE);
        boolean isDemoOn = sharedPreferences.getBoolean(PREF_DVB_DEMO_ON, false);

        // Uses the files-dir copy written by updateFilePath rather than a fresh search, and sets
        // initOk directly so start skips the wait; start still returns false if parsing yields no
        // params.
        if (isDemoOn) {
            String path;
            File dvbDemoJson = new File(context.getFilesDir(), JSON_FILE_NAME);
            if (dvbDemoJson.exists()) {
                path = dvbDemoJson.getAbsolutePath();
                parseData(path);
                initOk = true;
                bRestartOk = start();
            }
        }

        if (bRestartOk == false) {
            LogUtil.error(TAG, "restart fail");
        } else {
            LogUtil.error(TAG, "restart ok");
        }
        return bRestartOk;
    }

    /**
     * Clears the adapter's demo params with null and 0 but leaves the saved flag and the copy in
     * place, so a later restart applies the demo again.
     */
    public void stop() {
        DVBAdapter.getInstance().SetDemoParam(null, 0);
        isStart = false;
    }

    /**
     * Removes the saved flag and the files-dir copy, so restart fails until a new search and start
     * save them again.
     */
    public void release() {
        initOk = false;
        clearSettings();
        dvbDemoParams.clear();
        dvbDemoParams = null;
    }

    private void saveDemoOn(boolean value) {
        SharedPreferences sp = LiveVideoApplication.getInstance().getApplicationContext()
                .getSharedPreferences(ConstUtil.ICAST, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_DVB_DEMO_ON, value);
        editor.apply();
    }

    /**
     * Overwrites any earlier copy in the files dir; mkdirs first makes sure that directory exists.
     */
    private void saveSettings(String dvbSettings) {
        if (StrUtil.isNullOrEmpty(dvbSettings)) {
            LogUtil.error(TAG, "saveSettings param dvbSettings is null");
        } else {
            Context context = LiveVideoApplication.getInstance();
            String prebootRxtvDir = context.getFilesDir() + "/";
            File dir = new File(prebootRxtvDir);
            dir.mkdirs();

            writeFile(prebootRxtvDir + JSON_FILE_NAME, dvbSettings.getBytes());
        }
    }

    private void clearSettings() {
        Context context = LiveVideoApplication.getInstance();

        SharedPreferences shareData = context.getSharedPreferences(ConstUtil.ICAST, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = shareData.edit();
        spEditor.remove(PREF_DVB_DEMO_ON);
        spEditor.apply();

        File dvbDemoJson = new File(context.getFilesDir(), JSON_FILE_NAME);
        if (dvbDemoJson.exists()) {
            dvbDemoJson.delete();
        }
    }

    /**
     * Replaces dvbDemoParams with a new empty list before any check, so a null path, an unreadable
     * file, a wrong version or bad JSON all leave an empty list, and start then does nothing.
     * Missing numbers become 0 and missing strings become empty, for example
     * {"version":1,"data":[{"freq":474,"file":"a.ts"}]} gives one param with freq 474, mod 0 and
     * path "".
     */
    private void parseData(String jsonFilePath) {
        dvbDemoParams = new ArrayList<DVBDemoParam>();
        if (jsonFilePath == null) {
            LogUtil.error(TAG, JSON_FILE_NAME + " not found!!");
            return;
        }
        try {
            String fileData = readFile(jsonFilePath);
            if (fileData == null) {
                LogUtil.error(TAG, JSON_FILE_NAME + " can not be read!!");
                return;
            }
            JSONObject jObject = new JSONObject(fileData);
            int versionInJson = jObject.optInt("version");
            if (versionInJson != VERSION) {
                LogUtil.error(TAG,
                        "settings file's version is " + versionInJson + "and app support version is" + VERSION);
                return;
            }
            JSONArray data = jObject.optJSONArray("data");
            if (data != null) {
                int len = data.length();
                for (int i = 0; i < len; i++) {
                    JSONObject e = data.optJSONObject(i);
                    if (e != null) {
                        DVBDemoParam demoParam = new DVBDemoParam();
                        demoParam.freq = e.optInt("freq");
                        demoParam.mod = e.optInt("mod");
                        demoParam.sym = e.optInt("sym");
                        demoParam.bandwidth = e.optInt("bandwidth");
                        demoParam.tuner = e.optInt("tuner");
                        demoParam.file = e.optString("file");
                        demoParam.rate = e.optInt("rate");
                        demoParam.path = e.optString("path");
                        LogUtil.debug(TAG, "freq:" + demoParam.freq);
                        LogUtil.debug(TAG, "mod:" + demoParam.mod);
                        LogUtil.debug(TAG, "sym:" + demoParam.sym);
                        LogUtil.debug(TAG, "bandwidth:" + demoParam.bandwidth);
                        LogUtil.debug(TAG, "tuner:" + demoParam.tuner);
                        LogUtil.debug(TAG, "file:" + demoParam.file);
                        LogUtil.debug(TAG, "rate:" + demoParam.rate);
                        LogUtil.debug(TAG, "path:" + demoParam.path);
                        dvbDemoParams.add(demoParam);
                    }
                }
            }

        } catch (JSONException e) {
            LogUtil.error(TAG, "JSONException");
            e.printStackTrace();
        }
    }

    /**
     * Looks up stream files whose path is missing or invalid, copies the
     * settings into the app's files dir and writes found paths back.
     */
    private void updateFilePath(String jsonFilePath) {
        if (dvbDemoParams == null) {
            LogUtil.error(TAG, "updateFilePath demoParams is null");
            return;
        }
        if (jsonFilePath == null) {
            LogUtil.error(TAG, "updateFilePath settingsFilePath is null");
            return;
        }

        // Rereads the same file that parseData read, so the JSON entries line up with the params
        // parsed from it.
        String dataStr = readFile(jsonFilePath);
        if (StrUtil.isNullOrEmpty(dataStr)) {
            LogUtil.error(TAG, "updateFilePath dataStr is null");
            return;
        }

        try {
            JSONObject jObjectFromJson = new JSONObject(dataStr);
            JSONArray dataArray = jObjectFromJson.getJSONArray("data");
            int len = dataArray.length();
            int paramIndex = 0;
            JSONArray newDataArray = new JSONArray();
            boolean bNeedUpdateSettingsFile = false;
            // Pairs each JSON object with the next param, relying on parseData having added one
            // param for each JSON object.
            for (int i = 0; i < len && paramIndex < dvbDemoParams.size(); i++) {
                JSONObject e = dataArray.optJSONObject(i);
                if (e != null) {
                    DVBDemoParam param = dvbDemoParams.get(paramIndex++);
                    String fileName = param.file;
                    String filePath = param.path;
                    File fileInSettings = new File(filePath);

                    // Example: a param with file "a.ts" and path "" (or a path that no longer
                    // exists) is searched for by name; if it is found, the param, the JSON entry
                    // and the update flag all change, otherwise the old path stays.
                    if (fileName != null && (StrUtil.isNullOrEmpty(filePath) || !fileInSettings.exists())) {
                        String path = FileUtil.findFile(fileName, null);
                        if (path != null) {
                            param.path = path;
                            // e is the object held inside dataArray, so this put also changes
                            // jObjectFromJson, and the copy saved below already carries the found
                            // path.
                            e.put("path", path);
                            LogUtil.debug(TAG, "path:" + filePath);
                            bNeedUpdateSettingsFile = true;
                        } else {
                            LogUtil.error(TAG, fileName + "not found!!");
                        }
                    } else {
                        param.path = filePath;
                        LogUtil.debug(TAG, "path:" + filePath);
                    }
                    newDataArray.put(e);
                }
            }

            // The files-dir copy is written on every successful pass over the data array, whether
            // or not any path changed, so restart always has a file to read.
            saveSettings(jObjectFromJson.toString(4));

            // Only when a path was found is the original settings file rewritten in place, with
            // its data array rebuilt from the non-null entries that the loop visited.
            if (bNeedUpdateSettingsFile) {
                jObjectFromJson.remove("data");
                jObjectFromJson.put("data", newDataArray);
                writeFile(jsonFilePath, jObjectFromJson.toString(4).getBytes());
            }

        } catch (JSONException e) {
            LogUtil.error(TAG, "path: JSONException");
            e.printStackTrace();
        }

    }

    /**
     * Returns null on any open or read error; the bytes are decoded with the platform default
     * charset.
     */
    private String readFile(String path) {
        try {
            FileInputStream fin = new FileInputStream(path);
            int size = fin.available();
            byte[] buffer = new byte[size];
            fin.read(buffer);
            fin.close();
            return new String(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Truncates and overwrites the target file; errors are only printed, so a caller cannot tell
     * whether a write failed.
     */
    private void writeFile(String path, byte[] data) {
        try {
            FileOutputStream fout = new FileOutputStream(path);
            fout.write(data);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches and parses off the main thread; onPostExecute then runs on the main thread, clears
     * taskIsRunning and decides initOk from whether any params were parsed.
     */
    class FindFileAsyncTask extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            taskIsRunning = true;

            // A null result still flows on: parseData leaves an empty list and updateFilePath
            // returns early, so initOk ends up false.
            String settingsFilePath = FileUtil.findFile(JSON_FILE_NAME, null);

            LogUtil.debug(TAG, "settingsFilePath:" + settingsFilePath);

            parseData(settingsFilePath);

            updateFilePath(settingsFilePath);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            taskIsRunning = false;
            if (dvbDemoParams != null && dvbDemoParams.size() > 0) {
                initOk = true;
            } else {
                initOk = false;
            }
        }
    }
}
