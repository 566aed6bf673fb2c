package com.vellatro.tools.html5.engine;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.vellatro.livevideo.utils.LogUtil;

/**
 * File helpers for the HTML engine's folders under the app's files directory.
 */
public class MyFileHelper {

	static final String TAG = MyFileHelper.class.getSimpleName();

	private Context mContext;

	public MyFileHelper(Context context) {
		mContext = context;
	}

	/**
	 * Deletes files/&lt;name&gt; with everything in it.
	 */
	public void deleteDataDirectory(String name) {
		deleteFile(new File(mContext.getFilesDir(), name));
	}

	/**
	 * Copies the file src to dest (dest's folder is created), replacing dest.
	 */
	public boolean copyFileTo(File src, File dest) {
		File dir = dest.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try {
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(dest);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			LogUtil.error(TAG, "copyFileTo " + src + " -> " + dest + " : " + e);
			return false;
		}
	}

	private void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
