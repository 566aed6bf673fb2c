/*
 * Static file helpers. They serialize an object or write a string into the app's private files,
 * and read a serialized object back from a path. They copy an asset or a file through one shared
 * copy routine that closes both streams. They also locate a file on a mounted removable volume by
 * searching its folder tree.
 */
package com.vellatro.livevideo.utils;

import android.content.Context;
import android.os.Environment;

import com.vellatro.livevideo.LiveVideoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * 文件工具：应用私有文件、assets 复制、U盘查找
 */
public class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * 把对象序列化保存到应用私有目录的 name 文件
     */
    public static void save(Context context, String name, Serializable obj) throws IOException {
        // MODE_PRIVATE replaces any existing file of that name. readObject2 opens a path with
        // FileInputStream, so reading this file back needs its full path under getFilesDir, not
        // just name.
        ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
        try {
            out.writeObject(obj);
        } finally {
            out.close();
        }
    }

    /**
     * 读取 path 文件中序列化的对象，失败时返回null
     */
    public static Object readObject2(Context context, String path) {
        try {
            FileInputStream fileIn = new FileInputStream(path);
            ObjectInputStream in;
            try {
                in = new ObjectInputStream(fileIn);
            } catch (IOException e) {
                // The header could not be read, so no ObjectInputStream exists yet; the file
                // stream is closed here before rethrowing.
                fileIn.close();
                throw e;
            }
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any exception, such as a missing file, an unknown class or a wrong format, is logged
            // and becomes null.
            LogUtil.error(TAG, "readObject2 " + path + " fail: " + e.getMessage());
            return null;
        }
    }

    /**
     * 把字符串写入应用私有目录的 name 文件
     */
    public static void writeString(Context context, String name, String content) throws IOException {
        OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
        try {
            // Written as UTF-8 with no trailing newline, replacing the file's previous content.
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static void copyAssetsFile2Local(Context context, String assetPath, String localPath) throws IOException {
        File localFile = new File(localPath);
        // Creates any missing folders; localPath needs a parent folder, because getParentFile is
        // used without a null check.
        localFile.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(assetPath);
        OutputStream out;
        try {
            out = new FileOutputStream(localFile);
        } catch (IOException e) {
            // If the output cannot be opened, the asset stream is closed before rethrowing; once
            // copy is called, it owns and closes both streams.
            in.close();
            throw e;
        }
        copy(in, out);
    }

    public static boolean copyFile(File fromFile, File toFile) {
        try {
            InputStream in = new FileInputStream(fromFile);
            OutputStream out;
            try {
                out = new FileOutputStream(toFile);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            copy(in, out);
            // true means the whole source was copied; errors while opening, reading or writing are
            // logged and give false.
            return true;
        } catch (IOException e) {
            LogUtil.error(TAG, "copyFile " + fromFile + " fail: " + e.getMessage());
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            // The loop stops when read returns -1 or 0. The finally block closes both streams even
            // when a write fails, so callers must not close them again.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * 插入的U盘（可移除的外部存储）的根目录，没有U盘时返回null
     */
    public static String getUsbMountPath(Context context) {
        // A null context falls back to the application instance.
        if (context == null) {
            context = LiveVideoApplication.getInstance();
        }
        // getExternalFilesDirs returns one app folder per storage volume, with null for a volume
        // that is unavailable; the first one that is removable and mounted is used.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                // dir 是 <U盘根目录>/Android/data/<包名>/files
                String path = dir.getAbsolutePath();
                int end = path.indexOf("/Android/data/");
                // Example: "/storage/usb1/Android/data/pkg/files" gives "/storage/usb1". If the
                // marker is absent or at index 0, the app folder path itself is returned.
                return end > 0 ? path.substring(0, end) : path;
            }
        }
        LogUtil.debug(TAG, "getUsbMountPath no usb storage");
        return null;
    }

    /**
     * 在U盘上查找名为 fileName 的文件，返回它的完整路径，找不到时返回null
     */
    public static String findFile(String fileName, Context context) {
        String usbPath = getUsbMountPath(context);
        return usbPath == null ? null : findFile(new File(usbPath), fileName);
    }

    private static String findFile(File dir, String fileName) {
        File[] files = dir.listFiles();
        // listFiles returns null for a folder that cannot be read, and that is treated as no
        // match.
        if (files == null) {
            return null;
        }
        // Files directly in a folder are checked before any of its subfolders. Subfolders are then
        // searched depth-first in listFiles order, and the first match wins.
        for (File file : files) {
            if (file.isFile() && file.getName().equals(fileName)) {
                return file.getAbsolutePath();
            }
        }
        for (File file : files) {
            if (file.isDirectory()) {
                String path = findFile(file, fileName);
                if (path != null) {
                    return path;
                }
            }
        }
        return null;
    }
}
