/*
 * Creates files and folders and then runs chmod 755 on them through Runtime.exec, waiting for each
 * process before cleaning it up. If exec throws, setFilePermission recreates the file empty and
 * hands off to a bounded recursive retry. getFileName zero-pads numbers into four-character names.
 */
package com.vellatro.livevideo.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	
	public static void createFile(String path, String fileName) {
		if (null == path || "".equals(path) || null == fileName
				|| "".equals(fileName)) {
			return;
		}
		// path and fileName are joined with no separator, so path must end with one: "/data/" plus
		// "a.txt" gives "/data/a.txt".
		File file = new File(path + fileName);
		try {
			
			// Deleting first means an existing file is replaced by an empty one; the boolean
			// results of delete and createNewFile are ignored.
			if (file.exists()) {
				file.delete();
			}
			
			file.createNewFile();
			setFilePermission(file.getAbsolutePath());

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void createFolder(String path) {
		if (null == path || "".equals(path)) {
			return;
		}
		
	
		File file = new File(path);

		try {
			file.mkdirs();
			// mkdirs may create several directories, but chmod is applied only to the last one,
			// the full path given.
			setFilePermission(path);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void clearFileContents(String path, String fileName) {
		if (null == path || "".equals(path)
				|| null == fileName || "".equals(fileName)) {
			return;
		}
		
		File file = null;
		String absolutePath = null;
		try {
			file = new File(path + fileName);		
			absolutePath = file.getAbsolutePath();	
			// Empties the file by deleting it and creating a new one at the same absolute path,
			// which also resets its permissions before the chmod below.
			file.delete();			
			File file1 = new File(absolutePath);
			file1.createNewFile();
			setFilePermission(file1.getAbsolutePath());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * chmod's exit status is not checked, so a nonzero exit goes unseen. Only an exception
	 * from exec triggers the fallback, which recreates a regular file empty before retrying.
	 */
	public static void setFilePermission(String filePath) {
		if (null == filePath || "".equals(filePath)) {
			return;
		}
	
		try {

			String command = "chmod 755 " + filePath;
		
			Runtime runtime = Runtime.getRuntime();
			runChmod(runtime, command);

		} catch (Exception e) {
			e.printStackTrace();

			File file = new File(filePath);
			if (file.exists() && !file.isDirectory()) {
				file.delete();
			}
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			reTrySetPermission(filePath, 0);
		}

	}


	// Retries the chmod, at most 5 more times after the first retry fails.
	private static void reTrySetPermission(String filePath, int i) {
		try {
			++i;
			String command = "chmod 755 " + filePath;
			Runtime runtime = Runtime.getRuntime();
			runChmod(runtime, command);

		} catch (IOException e) {
			e.printStackTrace();
		

			if (i <= 5) {
				reTrySetPermission(filePath, i);
			}

		}
	}

	/**
	 * Blocks until chmod exits; an interrupt restores the thread's interrupt flag instead of
	 * swallowing it, and the finally block always destroys the process and closes its three
	 * streams.
	 */
	private static void runChmod(Runtime runtime, String command) throws IOException {
		Process process = runtime.exec(command);
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			process.destroy();
			process.getOutputStream().close();
			process.getInputStream().close();
			process.getErrorStream().close();
		}
	}

	// Zero-pads the number to four digits.
	public static String getFileName(int num) {
		String fileName = "";
		// Examples: 7 gives "0007", 42 gives "0042", 999 gives "0999", and 12345 stays "12345"; a
		// negative number takes the first branch, so -3 gives "000-3".
		if (num < 10) {
			fileName = "000" + num;
		} else if (num >= 10 && num < 100) {
			fileName = "00" + num;
		} else if (num >= 100 && num < 1000) {
			fileName = "0" + num;
		} else {
			fileName = num + "";
		}
		return fileName;
	}

}
