/*
 * Dumps the DVB service list to icast_channel_list.json at the USB mount root, replacing any
 * earlier file.
 */
package com.vellatro.livevideo.data.transfer;

import android.util.JsonWriter;

import com.vellatro.dvb.DVBAdapter;
import com.vellatro.livevideo.utils.FileUtil;
import com.vellatro.livevideo.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportChannelList {
	private static final String TAG = ExportChannelList.class.getSimpleName();

	/**
	 * Writes each service map from DVBAdapter as one JSON object in an array, with all values as
	 * strings. A null list or no USB stick returns false; an empty list writes "[]".
	 */
	public static boolean exportChannelList() {
		LogUtil.trace(TAG, "exportChannelList is in");

		boolean res = false;
		List<HashMap<String, String>> ServiceInfo = DVBAdapter.getInstance()
				.GetMapServiceInfo();

		if (null == ServiceInfo) {
			LogUtil.error(TAG, "exportChannelList serviceInfo is empty");
		} else if (FileUtil.getUsbMountPath(null) != null) {
			// 打开JSON文件
			String path = FileUtil.getUsbMountPath(null) + "/";
			File dirFile = new File(path);
			dirFile.mkdirs(); // 存在文件夹不会被删除
			// 新建文件
			String filename = "icast_channel_list.json";
			File channelFile = new File(dirFile, filename);
			if (channelFile.exists()) {
				channelFile.delete();
			}

			LogUtil.trace(TAG, "serviceInfo begin to save:" + ServiceInfo);
			try {
				
				// PrintWriter with UTF-8 creates the file, and setIndent pretty-prints with four
				// spaces. Only IOException is caught; it is logged and res stays false. pw is
				// flushed and closed before writer.close, which then closes the same stream again.
				PrintWriter pw = new PrintWriter(path + filename, "UTF-8");
				// 频道数据写入JSON文件
				JsonWriter writer = new JsonWriter(pw);
				
				writer.beginArray();
				for (HashMap<String, String> map : ServiceInfo) {
					writer.setIndent("    ");
					writer.beginObject();
					for (Map.Entry<String, String> m : map.entrySet()) {
						writer.setIndent("    ");
						// Keys follow HashMap iteration order, and every value is written as a
						// JSON string.
						writer.name(m.getKey()).value(m.getValue());
					}
					// 每个对象结束的标志
					writer.endObject();
				}
				writer.endArray();
				LogUtil.trace(TAG, "JSON数据写入完毕！");

				pw.flush();
				pw.close();
				writer.close();

				res = true;

			} catch (IOException e) {
				LogUtil.trace(TAG, "exportChannelList has IOException");
				e.printStackTrace();
			}
		}
		return res;
	}
}
