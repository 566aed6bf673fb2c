package com.vellatro.tools.push.utils;

import java.io.File;
import java.io.IOException;

/**
 * 
 * <p>文件控制类.</p>
 */
public class NewFileUtils {
	
	/**
	 * 在指定的目录创建文件，如果文件已存在则保持不变
	 * @param dir　指定目录
	 * @param name　文件名
	 * @param permission linux中的chmod 就如　777， 766， 711 等等
	 */
	public static void createFile(String dir, String name, String permission) {
		if (dir == null || "".equals(dir)
				|| name == null || "".equals(name))
			return;
		//判断指定的目录是否存在，然后如果不存在就创建
		NewFileUtils.createFolder(dir, permission);
		// dir and name are joined with no separator, so dir must end with one: "/data" + "a.txt"
		// gives "/dataa.txt".
		File dest = new File(dir + name);
		try {
			// An existing file is left as it is, but its permission is still reapplied.
			dest.createNewFile();
			//更改文件权限
			setFilePermission(dest.getAbsolutePath(), permission);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建目录
	 * @param dir　要创建的目录
	 * @param permission linux中的chmod 就如　777， 766， 711 等等
	 */
	public static void createFolder(String dir, String permission) {
		if (dir == null || "".equals(dir))
			return;
		File file = new File(dir);
		if (!file.exists()) {
			// chmod runs only when the folder did not exist. mkdirs may also create parent
			// folders, but only dir itself gets the permission.
			file.mkdirs();
			// 设置dir目录权限
			if (dir != null && !"".equals(dir)) {
				setFilePermission(dir, permission);
			}
		}
	}
	/**
	 * 清空指定文件的内容，其实就是重新创建一个同名的文件，此文件内容为空
	 * @param dir 目录
	 * @param name　文件名字
	 */
	public static void clearFileContents(String dir, String name) {
		if (dir == null || "".equals(dir)
				|| name == null || "".equals(name))
			return;
		try {
			File file = new File(dir + name);
			String absolutePath = file.getAbsolutePath();
			// The recreated file does not get the permission that createFile set.
			file.delete();
			File newFile = new File(absolutePath);
			newFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * chmod dir权限 范围是只要root,宿主,同组等的哪个级别
	 * 
	 * @param dir
	 * @param permission 三位的权限值
	 */
	private static void setFilePermission(String dir, String permission) {
		// Any permission that is not exactly three characters is ignored silently.
		if (dir == null || "".equals(dir) || permission == null
				|| "".equals(permission) || permission.length() != 3) {
			return;
		}
		try {
			String[] command = { "chmod", permission, dir };
			Runtime runtime = Runtime.getRuntime();
			// exec does not wait for chmod to finish, so the mode may not be applied yet when this
			// returns, and a failing chmod goes unreported.
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
