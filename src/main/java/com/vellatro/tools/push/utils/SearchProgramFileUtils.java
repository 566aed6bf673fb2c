/*
 * Static helpers that create or reset files and folders and then set them to mode 755 by launching
 * chmod as a separate process. If chmod cannot be started, the file is recreated and chmod is
 * retried through a recursive helper with a bounded number of attempts. getFileName pads an index
 * into a four-digit name.
 */
package com.vellatro.tools.push.utils;

import android.annotation.SuppressLint;

import com.vellatro.livevideo.utils.LogUtil;

import java.io.File;
import java.io.IOException;

@SuppressLint("SimpleDateFormat")
public class SearchProgramFileUtils {
	/**
	 * 创建文件
	 * 
	 * @param path
	 * @param fileName
	 */
	public static void createFile(String path, String fileName) {
		if (path == null || "".equals(path) || fileName == null
				|| "".equals(fileName)) {
			return;
		}
		// path and fileName are joined without a separator, so path must already end with one.
		File file = new File(path + fileName);
		try {
			// Any existing file is deleted first, so the call leaves a new empty file in place of
			// the old one.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			setFilePermission(file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.debug("LauncherActivity",
					"saveChannelInfoToDB createNewFile  IOException" + e);
		}
	}

	/**
	 * 创建文件夹
	 * 
	 * @param path
	 */
	public static void createFolder(String path) {
		if (path == null || "".equals(path)) {
			return;
		}
		File folder = new File(path);
		try {
			folder.mkdirs();
			setFilePermission(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除文件内容
	 * 
	 * @param path
	 * @param fileName
	 */
	public static void clearFileContents(String path, String fileName) {
		if (path == null || "".equals(path) || fileName == null
				|| "".equals(fileName)) {
			return;
		}
		try {
			File file = new File(path + fileName);
			String filePath = file.getAbsolutePath();
			file.delete(); // 删除先前文件
			File newFile = new File(filePath);
			newFile.createNewFile(); // 再次创建文件
			setFilePermission(newFile.getAbsolutePath());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改文件权限
	 * 
	 * @param path
	 */
	public static void setFilePermission(String path) {

		if (path == null || "".equals(path)) {
			return;
		}

		// Only a failure to start chmod reaches the catch. A chmod that runs but exits with an
		// error is not detected.
		try {
			String[] command = {"chmod", "755", path};
			runCommand(command);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug("LauncherActivity", "saveChannelInfoToDB 0000005= e:"
					+ e);
			// 文件权限更改失败 删除后再创建
			File file = new File(path);
			// An existing file is deleted only when it is an empty regular file. createNewFile
			// then adds a file if nothing is left at the path.
			if (file.exists() && file.isFile() && file.length() == 0) {
				file.delete();
			}
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// 重试文件权限更改
			reTrySetPermission(path);
		}
	}

	/**
	 * 获取文件名称;
	 * 
	 * @param count
	 * @return
	 */
	public static String getFileName(int count) {
		// 文件名称 文件的索引
		if (count < 10) {
			// Pads to four digits: 7 becomes "0007", 42 becomes "0042" and 123 becomes "0123".
			// Values of 1000 and above are returned unpadded, and a negative count such as -5
			// takes this branch and gives "000-5".
			return "000" + count;
		} else if (count >= 10 && count < 100) {
			return "00" + count;
		} else if (count >= 100 && count < 1000) {
			return "0" + count;
		}
		return count + "";
	}

	private static void reTrySetPermission(String path) {
		reTrySetPermission(path, 0);
	}

	private static void runCommand(String[] command) throws IOException {
		// The method waits for chmod to finish, restores the interrupt flag if the wait is
		// interrupted, and destroys the process in finally.
		Process process = Runtime.getRuntime().exec(command);
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			process.destroy();
		}
	}

	// 最多重试5次
	private static void reTrySetPermission(String path, int retryCount) {
		try {
			String[] command = {"chmod", "755", path};
			runCommand(command);
		} catch (IOException e) {
			e.printStackTrace();
			// retryCount starts at 0 and recursion continues while the incremented value is at
			// most 5. Calls with counts 0 through 5 give at most six chmod launches here, after
			// the one in setFilePermission.
			retryCount++;
			if (retryCount <= 5) {
				reTrySetPermission(path, retryCount);
			}
		}
	}
}
