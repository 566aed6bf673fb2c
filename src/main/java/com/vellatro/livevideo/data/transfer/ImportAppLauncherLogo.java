/*
 * Copies icast_logo.png from the USB mount path into the app's files/backup directory. If the copy
 * succeeds, it points the launcher logo preference at the copy through a file URL.
 */
package com.vellatro.livevideo.data.transfer;

import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.utils.FileUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;

import java.io.File;
import java.io.IOException;

/**
 * 导入LauncherLogo
 */

public class ImportAppLauncherLogo {
    private static final String TAG = ImportAppLauncherLogo.class.getSimpleName();

    /**
     * Returns false for a null or empty mount path, a missing or empty logo file, a failed copy,
     * or a caught IOException. Any other exception propagates to the caller.
     */
    public static boolean importLauncherLoadingLogo() {
        boolean ret = false;
        String path = FileUtil.getUsbMountPath(null);
        if (path != null) {
            try {
                if (path.length() > 0) {
                    LogUtil.debug(TAG, "usbFilePath:" + path);
                    File file = new File(path, "icast_logo.png");
                    //如果文件存在并且大小大于0
                    if (file != null && file.exists() && file.length() > 0) {
                        LogUtil.debug(TAG, "file is exist");
                        String tempPath = LiveVideoApplication.getInstance().getFilesDir() + "/backup/";
                        File tempDir = new File(tempPath);
                        if (tempDir != null && !tempDir.exists()) {
                            tempDir.mkdirs();
                        }
                        File tempFile = new File(tempPath, "icast_logo.png");
                        if (!tempFile.exists()) {
                            tempFile.createNewFile();
                        }
                        //复制文件到tempFile
                        ret = FileUtil.copyFile(file, tempFile);
                        //修改logo preference
                        if (ret) {
                            SPUtil.putString("icast_launcher_logo_pref","icast_launcher_logo_url","file://" + tempFile.getPath());
                        }
                    } else {
                        LogUtil.debug(TAG, "file is not exist or file lenght is 0");
                        return ret;
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
