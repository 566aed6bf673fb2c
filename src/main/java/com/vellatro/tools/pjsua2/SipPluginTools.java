/*
 * Installs the bundled pjsua2 native library and loads it. loadSIPLibs uses isSipLibUpdate and a
 * flag in the "icast" SharedPreferences to decide whether to recopy libpjsua2.so from the
 * sipplugin assets folder into the app's files directory. copyAssetsCommonSo, copyLocalCommonData,
 * checkSoFileExists and saveSingleSoData perform that copy and record the resulting path.
 * fileRename and rename then settle the file at its target path before System.load runs. The
 * preferences carry state between runs: the last seen app version, whether a local copy was made,
 * and the library path.
 */
package com.vellatro.tools.pjsua2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class SipPluginTools {

    /**
     * Keys in the "icast" preferences: whether a local copy was ever made, whether a usable new
     * library path is recorded, and that path.
     */
    public static final String PREF_HAS_LOCAL_SIP_LIB_BOOL = "has_local_libicast_sip";
    public static final String PREF_HAS_NEW_SIP_LIB_BOOL = "has_new_libicast_sip";
    public static final String PREF_SIP_LIB_PATH_STR = "libicast_sip_path";

    /**
     * Holds the app versionCode last seen by isSipLibUpdate.
     */
    public static final String PREF_SIP_LOCAL_VERSION = "sip_local_version";
    public static final String ICAST_SIP = "libpjsua2";
    public static final String ICAST_SIP_SUFFIX = ".so";

    static final String TAG = SipPluginTools.class.getSimpleName();
    /**
     * Computed once at class load from the application's files directory; the trailing slash lets
     * file names be appended directly.
     */
    public static String mSipPluginRootDir = LiveVideoApplication.getInstance().getFilesDir() + "/sipplugin/";
    private String assetDir = "sipplugin";

    protected static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Shared by every getFileMD5String call; it stays null if MD5 is unavailable.
     */
    protected static MessageDigest messagedigest = null;

    static {
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsaex) {
            nsaex.printStackTrace();
        }
    }

    public SipPluginTools() {
        // Makes sure the plugin directory exists; the mkdirs result is not checked.
        if (!StrUtil.isNullOrEmpty(mSipPluginRootDir)) {
            File rootDir = new File(mSipPluginRootDir);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
        }
    }

    /*****************************SIP Start*****************************************/

    public void loadSIPLibs(Context context) {
        // Loads the library from the plugin directory. For example, a first run has no local-copy
        // flag, so the asset is copied, the flag is set and the returned path is loaded. A later
        // run with the same versionCode and the file present reads back the path and flag stored
        // by copyLocalCommonData instead.
        boolean bHasNewSIPLib = false;
        String strNewSIPLibPath = null;
        SharedPreferences settings = context.getSharedPreferences("icast", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        boolean localCommonSoExists = settings.getBoolean(PREF_HAS_LOCAL_SIP_LIB_BOOL, false);
        // A fresh instance does the copy and the rename; its constructor also creates the plugin
        // directory if needed.
        SipPluginTools sipPluginTools = new SipPluginTools();
        // Called on every loadSIPLibs run, even when no local copy exists, because it also records
        // the current versionCode.
        boolean isSipLibUpdate = isSipLibUpdate(context);
        LogUtil.trace(TAG, "loadSIPLibs: localCommonSoExists = " + localCommonSoExists + " ~ isSipLibUpdate = " + isSipLibUpdate);
        // Copies when no local copy was ever recorded, when the app version rose, or when the
        // library file is missing.
        if (!localCommonSoExists || isSipLibUpdate) {
            String sip = sipPluginTools.copyAssetsCommonSo(context, ICAST_SIP, PREF_SIP_LIB_PATH_STR, PREF_HAS_NEW_SIP_LIB_BOOL);
            if (!StrUtil.isNullOrEmpty(sip)) {
                LogUtil.trace(TAG, "load local Common So == > ");
                editor.putBoolean(PREF_HAS_LOCAL_SIP_LIB_BOOL, true);
                editor.commit();
                bHasNewSIPLib = true;
                strNewSIPLibPath = sip;
            } else {
                bHasNewSIPLib = false;
            }
        } else {
            LogUtil.trace(TAG, "load net download Common So ------>");
            bHasNewSIPLib = settings.getBoolean(PREF_HAS_NEW_SIP_LIB_BOOL, false);
            strNewSIPLibPath = settings.getString(PREF_SIP_LIB_PATH_STR, null);
        }

        // Without a recorded path nothing is loaded here, and only a trace is logged.
        if (!bHasNewSIPLib || StrUtil.isNullOrEmpty(strNewSIPLibPath)) {
            LogUtil.trace(TAG, "load library icast_sip 3 ");
        } else {
            File f = new File(strNewSIPLibPath);
            if (f.exists()) {
                String sipTargetPath = mSipPluginRootDir + "libpjsua2.so";
                LogUtil.trace(TAG, "icast_sip rename start : old path =  "
                        + strNewSIPLibPath + " new path = " + sipTargetPath);
                // The file is moved to libpjsua2.so in the plugin directory; when the recorded
                // path already is that target, fileRename succeeds without touching it.
                boolean renameSucces = sipPluginTools.fileRename(context, strNewSIPLibPath, sipTargetPath, PREF_SIP_LIB_PATH_STR);
                if (renameSucces) {
                    LogUtil.trace(TAG, "icast_sip rename succes , system load path = " + sipTargetPath);
                    // System.load takes the absolute path of the library file, unlike
                    // System.loadLibrary.
                    System.load(sipTargetPath);
                } else {
                    LogUtil.error(TAG, "load library icast_sip 1");
                }
            } else {
                LogUtil.error(TAG, "load library icast_sip 2 ");
            }
        }
    }

    /**
     * 文件重命名
     *
     * @param context
     * @param oldPath
     * @param targetPath
     * @param sharedTag
     * @return
     */
    public boolean fileRename(Context context, String oldPath, String targetPath, String sharedTag) {
        // Null paths fail and equal paths succeed with nothing changed, including the stored
        // preference; any other pair goes to rename.
        LogUtil.trace(TAG, "old file rename start  ");
        boolean renameSucces = false;
        if (oldPath == null || targetPath == null) {
            LogUtil.trace(TAG, "sip download path not exists ");
            renameSucces = false;
        } else if (oldPath.equals(targetPath)) {
            LogUtil.trace(TAG, "oldPath == targetPath not to rename!");
            renameSucces = true;
        } else {
            renameSucces = rename(context, oldPath, targetPath, sharedTag);
            if (renameSucces) {
                LogUtil.trace(TAG, "rename result =  " + renameSucces);
            }
        }
        return renameSucces;
    }

    /**
     * 重命名新文件
     *
     * @param context
     * @param oldPath
     * @param targetPath
     * @param sharedTag
     * @return
     */
    public boolean rename(Context context, String oldPath, String targetPath, String sharedTag) {
        // On success the sharedTag preference points at the target, so later runs read the new
        // location.
        boolean bSucces = false;
        LogUtil.trace(TAG, "downloadPath =  " + oldPath + "\n" + "targetPath " + targetPath);
        SharedPreferences settings = context.getSharedPreferences("icast", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (!oldPath.equals(targetPath)) {
            File oldFile = new File(oldPath);
            File targetFile = new File(targetPath);
            if (!oldFile.exists()) {
                LogUtil.trace(TAG, "downloadFile not exists ");
            } else if (targetFile.exists()) {
                LogUtil.trace(TAG, "old file = " + oldFile.getAbsolutePath()
                        + " rename to new file = " + targetFile.getAbsolutePath());
                editor.putString(sharedTag, targetFile.getAbsolutePath());
                editor.commit();
                bSucces = true;
            } else {
                // renameTo reports failure instead of throwing; in that case the preference keeps
                // the old path.
                boolean oldRename = oldFile.renameTo(targetFile);
                if (oldRename) {
                    LogUtil.trace(TAG, "old file = " + oldFile.getAbsolutePath()
                            + " rename to new file = " + targetFile.getAbsolutePath());
                    editor.putString(sharedTag, targetFile.getAbsolutePath());
                    editor.commit();
                    bSucces = true;
                } else {
                    LogUtil.trace(TAG, "download rename fail ");
                    bSucces = false;
                }
            }
        } else {
            LogUtil.trace(TAG, "oldPath = targetPath not to rename ");
            bSucces = true;
        }
        return bSucces;
    }

    /**
     * Reports whether the asset must be copied again. It compares the app versionCode with the
     * stored one and overwrites the stored value on every call, so a rise is reported once. For
     * example, stored 0 and app 12 gives true and stores 12, and the next run sees 12 against 12.
     * Without a rise it still reports true when libpjsua2.so is missing from the plugin directory.
     */
    public boolean isSipLibUpdate(Context context) {
        boolean isUpdate = false;
        int apkVersion = getVersion(context);
        SharedPreferences settings = context.getSharedPreferences("icast", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        int localVersion = settings.getInt(PREF_SIP_LOCAL_VERSION, 0);
        if (apkVersion > localVersion) {
            if (apkVersion > localVersion) {
                isUpdate = true;
            }
            LogUtil.trace(TAG, "sip local lib so apkVersion > localVersion;   apkVersion  ==   "
                    + apkVersion + " localVersion  == " + localVersion);
        }
        editor.putInt(PREF_SIP_LOCAL_VERSION, apkVersion);
        editor.commit();
        LogUtil.trace(TAG, "isSipLibUpdate  " + apkVersion + " localVersion = " + localVersion + " isUpdate = " + isUpdate);
        if (!isUpdate) {
            File libFile = new File(mSipPluginRootDir + "libpjsua2.so");
            if (libFile.exists()) {
                isUpdate = false;
            } else {
                isUpdate = true;
            }
        }
        return isUpdate;
    }

    /**
     * Returns the package versionCode, or -1 when it can't be read; -1 never counts as a rise over
     * a stored value of zero or more.
     */
    public int getVersion(Context context) {
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = -1;
        }
        return versionCode;
    }

    /**
     * @description : 加载Asset里面的公共的so库
     */
    public String copyAssetsCommonSo(Context context, String libBaseName, String localLib, String localLibUpdate) {
        // The file copied is always libpjsua2.so whatever libBaseName says, since libBaseName only
        // appears in log lines, and the expected hash handed on is empty. Any exception yields
        // null.
        LogUtil.trace(TAG, libBaseName + " copy Assets Common So  ");
        String localPath = null;
        try {
            HashMap<String, String> data = new HashMap<String, String>();
            if (data != null) {
                String libname = ICAST_SIP + ICAST_SIP_SUFFIX;
                String libMd5 = "";
                if (libname != null && libMd5 != null) {
                    LogUtil.trace(TAG, "copy local sip common so start !");
                    localPath = copyLocalCommonData(context, libname, libMd5, localLib, localLibUpdate);
                    if (!StrUtil.isNullOrEmpty(localPath)) {
                        LogUtil.trace(TAG, "copy assets sip " + libBaseName + ", save local path = " + localPath);
                    } else {
                        LogUtil.trace(TAG, libBaseName + "save local path = null ");
                        localPath = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localPath;
    }

    public String copyLocalCommonData(Context context, String libname, String libMd5, String localLib, String localLibUpdate) {
        // Returns the absolute path of a fresh copy, or null. An existing copy is deleted first so
        // the asset is always rewritten.
        SharedPreferences.Editor editor = context.getSharedPreferences("icast", Activity.MODE_PRIVATE).edit();
        String localSipPath = null;
        LogUtil.trace(TAG, "set local data start ");
        try {
            if (libname == null || libMd5 == null) {
                LogUtil.trace(TAG, " libname = null or libMd5 = null ");
                localSipPath = null;
            } else {
                File libFile = new File(mSipPluginRootDir + libname);
                boolean isExists = libFile.exists();
                if (isExists) {
                    libFile.delete();
                }
                LogUtil.trace(TAG, "libFile not exists and create new file");
                boolean saveResult = saveSingleSoData(context, libname);
                LogUtil.trace(TAG, "saveResult =  " + saveResult);
                // Success needs the copied file to exist and its MD5 to be computed; an
                // IOException while hashing ends in the catch and returns null.
                if (saveResult && libFile.exists()) {
                    String localMd5 = getFileMD5String(libFile);
                    LogUtil.trace(TAG, "localMd5 = " + localMd5);
                    if (localMd5 != null) {
                        LogUtil.trace(TAG, "localMd5:" + localMd5 + " libFile:" + libMd5 + "  localMd5==libMd5");
                        localSipPath = libFile.getAbsolutePath();
                        // These keys are what loadSIPLibs reads back on later runs that skip the
                        // copy.
                        editor.putString(localLib, localSipPath);
                        editor.putBoolean(localLibUpdate, true);
                        editor.commit();
                        LogUtil.trace(TAG, "local sip succes path = " + localSipPath);
                    } else {
                        LogUtil.trace(TAG, "locallib md5 != libMd5 ");
                        localSipPath = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localSipPath;
    }

    /**
     * 拷贝assets中的so到插件目录
     *
     * @param context
     * @param libName
     */
    public boolean saveSingleSoData(Context context, String libName) {
        // Copies the asset sipplugin/libName into the plugin directory under the same name in 1 KB
        // chunks; returns false when the asset isn't listed or any IO step fails.
        LogUtil.trace(TAG, "save single so data start ");
        boolean copySucces = false;
        InputStream stream = null;
        FileOutputStream fos = null;
        File dir = new File(mSipPluginRootDir);
        try {
            // 如果目标目录不存在，则创建
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!checkSoFileExists(context, libName)) {
                copySucces = false;
                LogUtil.trace(TAG, "assets so data not exists !");
            } else {
                // 得到assets中的数据流
                stream = context.getAssets().open(assetDir + "/" + libName);
                // 得到数据的大小
                int size = stream.available();
                // 写到插件目录中
                fos = new FileOutputStream(mSipPluginRootDir + libName);
                // The size from available() is only logged; the loop reads until the end of the
                // stream rather than relying on it.
                LogUtil.trace(TAG, "sip plugin so file = " + libName + " size  " + size);
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = stream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                // Streams are closed and nulled on the normal path, so the finally block only
                // closes what an exception left open.
                stream.close();
                fos.flush();
                fos.close();
                stream = null;
                fos = null;
                copySucces = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            copySucces = false;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failing close during cleanup turns the result into false even after a full
                // copy.
                copySucces = false;
            }
        }
        return copySucces;
    }

    /**
     * Searches the sipplugin asset listing for an exact name match after trimming both sides; a
     * listing error or a null listing gives false.
     */
    public boolean checkSoFileExists(Context context, String libName) {
        boolean result = false;

        try {
            String[] fileNames = context.getResources().getAssets().list(assetDir);
            if (fileNames != null) {
                for (int i = 0; i < fileNames.length; i++) {
                    String name = fileNames[i];
                    name = name.trim();
                    libName = libName.trim();
                    if (name.equals(libName)) {
                        LogUtil.trace(TAG, "assets lib so name = " + libName);
                        result = true;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Feeds the file through the shared digest, and digest() also resets it for the next call. The
     * result is 32 uppercase hex characters for MD5's 16 bytes.
     */
    public static String getFileMD5String(File file) throws IOException {
        InputStream fis;
        fis = new FileInputStream(file);
        byte[] buffer = new byte[1024];
        int numRead = 0;
        while ((numRead = fis.read(buffer)) > 0) {
            messagedigest.update(buffer, 0, numRead);
        }
        fis.close();
        return bufferToHex(messagedigest.digest());
    }

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    /**
     * n counts bytes rather than marking an end: m=2 and n=3 cover indices 2 to 4 and size the
     * buffer for 6 characters.
     */
    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringbuffer);
        }
        return stringbuffer.toString();
    }

    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        // Masking before the shift keeps negative bytes in range. Byte -1 gives (0xFF & 0xF0) >> 4
        // = 15, so 'F', then 0xFF & 0xF = 15, so 'F', giving "FF"; byte 0x3C gives "3C".
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }
    /*****************************SIP End*******************************************/
}
