package com.vellatro.livevideo.data.transfer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.FileUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.SPUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExportAppLauncherLogo {
	private static final String TAG = ExportAppLauncherLogo.class.getSimpleName();
	
	public static boolean exportAppLauncherLogo(){
		
		boolean res = false;
		
		String usbFilePath = FileUtil.getUsbMountPath(null);
		LogUtil.debug(TAG, "usbFilePath:" + usbFilePath);
		if (usbFilePath == null || usbFilePath.length() <= 0) {	
			return false;
		}
		
		String constStr = "file://";
		String srcFilePath = SPUtil.getString(
				"icast_launcher_logo_pref",
				"icast_launcher_logo_url", "");
		
		if(srcFilePath.startsWith(constStr)){

			LogUtil.debug(TAG, "exportAppLauncherLogo from file://----start");
			srcFilePath = srcFilePath.substring(constStr.length());
			
			try{
				File toFile = new File(usbFilePath,"icast_logo.png");
				
				if(!toFile.exists()){
					toFile.createNewFile();
				}
				
				File fromFile = new File(srcFilePath);

				// Returns FileUtil.copyFile's result directly. An exception is logged and falls
				// through to the final return of false.
				return FileUtil.copyFile(fromFile, toFile);
				
			} catch (Exception e) {
				LogUtil.debug(TAG, "Exception:" + e.getMessage());
			}
		}else{
			//从APP中拷贝出logo图否则还是使用app中的logo图片
			LogUtil.debug(TAG, "exportAppLauncherLogo from drawable----start");
			
			//app drawableimage logo
			LiveVideoApplication appApplication = LiveVideoApplication.getInstance();
			Bitmap bmp = BitmapFactory.decodeResource(appApplication.getResources(),
					R.drawable.launcher_loading_logo);
			try {
				String pathString = usbFilePath + File.separator + "icast_logo.png";
				File file = new File(pathString);
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				try {
					// PNG is lossless, so the quality value 100 has no effect. The finally block
					// closes the stream even if compress throws.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				} finally {
					fos.close();
				}
				bmp.recycle();
				return true;
			} catch (FileNotFoundException e) {
				LogUtil.debug(TAG, "FileNotFoundException:" + e.getMessage());
			} catch (IOException e) {
				LogUtil.debug(TAG, "IOException:" + e.getMessage());
			}
		}
		LogUtil.debug(TAG, "exportAppLauncherLogo-----end");
		return res;
	}
}
