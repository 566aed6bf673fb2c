/*
 * Finds icast_channel_list.json through FileUtil.findFile and reads it as UTF-8 text. It then
 * broadcasts the whole content as the "param" extra of a SET_ICAST_CHANNEL_LIST command intent.
 * The content is not parsed or checked here.
 */
package com.vellatro.livevideo.data.transfer;

import android.content.Intent;
import android.util.Log;

import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.utils.FileUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 导入icastChannelList
 */

public class ImportChannelList {
    private static final String TAG = ImportChannelList.class.getSimpleName();

    public static boolean importChannelList() {
        LogUtil.trace(TAG, "importChannelList~~~");
        boolean ret = false;
        // A null or empty path skips everything and returns false.
        String filePath = FileUtil.findFile("icast_channel_list.json", null);
        LogUtil.trace(TAG, "filePath : " + filePath);
        try {
            if (!StrUtil.isNullOrEmpty(filePath)) {

                //读取Json文件
                File file = new File(filePath);
                if (file != null && file.exists()) {
                    //读取字符串
                    FileInputStream is = new FileInputStream(file);
                    try {
                    InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                    BufferedReader br = new BufferedReader(isr);

                    String line = null;
                    StringBuffer sBuffer = new StringBuffer();
                    // readLine strips line terminators and nothing re-adds them, so lines are
                    // joined directly. For JSON this is harmless, because line breaks between
                    // tokens are only whitespace.
                    while ((line = br.readLine()) != null) {
                        line.trim();
                        sBuffer.append(line);
                    }
                    String strBuffer = sBuffer.toString();
                    LogUtil.trace(TAG, "importChannelList str to string:"+strBuffer);
                    //发送到直播端
                    Intent intent = new Intent("com.vellatro.livevideo.icast.client");
                    intent.putExtra("sender", "ICAST_EM");
                    intent.putExtra("cmd", "SET_ICAST_CHANNEL_LIST"); //命令
                    intent.putExtra("param", strBuffer);
                    // The broadcast goes out on the application context. Receivers get the text
                    // as-is.
                    LiveVideoApplication.getInstance().sendBroadcast(intent);
                    // True means the broadcast was sent, not that any receiver accepted the list.
                    ret = true;
                    } finally {
                        // Closes the underlying file stream even if reading or sending fails. The
                        // reader wrappers share this stream.
                        is.close();
                    }
                } else {
                    LogUtil.trace(TAG, "importChannelList file is not exist");
                }

            }
        } catch (FileNotFoundException e) {
            Log.v(TAG, "importChannelList FileNotFoundException");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Log.v(TAG, "importChannelList UnsupportedEncodingException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.v(TAG, "importChannelList IOException");
            e.printStackTrace();
        }
        return ret;
    }
}
