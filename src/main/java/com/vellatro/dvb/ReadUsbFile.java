/*
 * Moves a channel list between a USB stick and the receiver of the
 * com.vellatro.livevideo.icast.client broadcast. readUsbFile looks for icast_channel_list.json on
 * each USB mount, remembers the first mount that has it in saveFilePath, and broadcasts the file
 * text with cmd SET_ICAST_CHANNEL_LIST. writeUsbFile serialises group 1 of the CDVB service list
 * to a time-stamped JSON file, on the remembered mount or else on a freshly found one. Both find
 * mounts through getExternalStorageDirectory, which parses the output of the mount command. The
 * start methods run each job on its own named thread, and sendUpdateInfo broadcasts a fixed
 * UPDATE_ICAST request on the same action.
 */
package com.vellatro.dvb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.text.format.Time;

import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadUsbFile {
	static final String TAG = ReadUsbFile.class.getSimpleName();
	/**
	 * Reassigned from CDVB.getInstance at the start of every writeUsbFile run.
	 */
	private static CDVB mDVB;
	/**
	 * These three fields are filled and read only inside writeUsbFile; because they are instance
	 * fields, startWriteFile needs an object while the other two start methods are static.
	 */
	CDVBGroupInfo groupInfo;
	CDVBServiceData[] serviceDatas;
	CDVBServiceNameInfo serviceName;
	
	/**
	 * Mount path where readUsbFile last found the channel file; it is static, so a later write
	 * from any instance goes back to that same mount. It stays null until a read finds the file or
	 * a write picks a mount.
	 */
	private static String saveFilePath=null;

	public static void sendUpdateInfo(final Context context) {
		LogUtil.trace(TAG, "sendUpdateInfo is in");
		// The work runs on its own thread so the caller doesn't block. Note that param carries
		// update_info as a JSON string nested inside param_json, not as an object, so the receiver
		// has to parse that field a second time.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.trace(TAG, "sendUpdateInfo is in");
				JSONObject param_json = new JSONObject();
				JSONObject update_info = new JSONObject();
				try {
					param_json.put("url","http://updates.example//iCast//upload//upservboss//apk//201501//iCast3.0.apk");
					update_info.put("version", "3.0.5.3302");
					update_info.put("md5", "d57e154e040937eb0bcd34ff8a28abff");
					update_info.put("type", "N");
					update_info.put("s", "T");
					update_info.put("log", "【哈哈】#1231231232131231232132132131231321321213213");
					param_json.put("update_info",update_info.toString());					
				} catch (JSONException e) {
					LogUtil.trace(TAG, "sendUpdateInfo has exception");
					e.printStackTrace();
				}
				LogUtil.trace(TAG, "paramJson:"+param_json.toString());
				Intent testIntent = new Intent("com.vellatro.livevideo.icast.client");
				testIntent.putExtra("sender", "DemoVendor");
				testIntent.putExtra("cmd", "UPDATE_ICAST");
				testIntent.putExtra("param",param_json.toString());
				context.sendBroadcast(testIntent);
			}
		}, "sendUpdateInfo");
		t.start();
	}

	public static void startReadFile(final Context context) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				readUsbFile(context);
			}
		}, "startReadFile");
		t.start();
	}

	public void startWriteFile(final Context context) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					writeUsbFile(context);

				} catch (Exception e) {
					LogUtil.trace(TAG, "writeUsbFile has exception");
					e.printStackTrace();
				}
			}
		}, "startWriteFile");
		t.start();
	}

	private static void readUsbFile(Context context) {

		String inputFile = null;
		FileInputStream fileInputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader in = null;
		StringBuffer userdata = new StringBuffer();

		// Each non-null entry is a USB mount point; slots past the mounts that were found stay
		// null.
		String[] usbFilePath = getExternalStorageDirectory(context);
		for (int i = 0; i < usbFilePath.length; i++) {
			LogUtil.debug(TAG, "onCreate usbFilePath:" + usbFilePath[i]);
		}

		if (usbFilePath != null) {

			File canUsbDevice = null;

			try {
				// The first mount holding icast_channel_list.json wins and becomes saveFilePath.
				// If none has it, canUsbDevice is left at the last path tried, which the exists
				// check below rejects; with no paths at all it stays null.
				for (int i = 0; i < usbFilePath.length; i++) {
					canUsbDevice = new File(usbFilePath[i]
							+ "/icast_channel_list.json");
					if (canUsbDevice.exists()) {
						LogUtil.debug(TAG, "file is exist");
						saveFilePath = usbFilePath[i];
						break;
					}
				}

				if (canUsbDevice != null && canUsbDevice.exists()) {
					fileInputStream = new FileInputStream(canUsbDevice);
					inputStreamReader = new InputStreamReader(
							fileInputStream, "UTF-8");
					in = new BufferedReader(inputStreamReader);
					// Lines are appended with no separator, so the broadcast param is the whole
					// file joined into one line. JSON whose line breaks fall only between tokens
					// still parses the same.
					while ((inputFile = in.readLine()) != null) {
						inputFile.trim();
						userdata.append(inputFile);
					}

					String text = userdata.toString();
					LogUtil.debug(TAG, "str to string:" + text);

					Intent testIntent = new Intent(
							"com.vellatro.livevideo.icast.client");
					testIntent.putExtra("sender", "DemoVendor");
					testIntent
							.putExtra("cmd", "SET_ICAST_CHANNEL_LIST");
					testIntent.putExtra("param", text);
					context.sendBroadcast(testIntent);

					LogUtil.debug(TAG, "发送设置列表广播");
				} else {
					LogUtil.debug(TAG, "file is not exist");
				}
			} catch (FileNotFoundException e2) {
				LogUtil.debug(TAG, "read fileInputStream file stream has exception");
				e2.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				LogUtil.debug(TAG, "read inputStreamReader file stream has exception");
				e1.printStackTrace();
			} catch (IOException e) {
				LogUtil.debug(TAG, "read sBuffer file stream has exception");
				e.printStackTrace();
			} finally {
				// Closing the BufferedReader also closes the reader and stream beneath it, so the
				// raw stream is closed directly only when the reader was never built.
				try {
					if (in != null) {
						in.close();
					} else if (fileInputStream != null) {
						fileInputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void writeUsbFile(Context context) throws Exception {
		// Group 1 is fetched fresh on each run. Each service yields one JSON object: its name,
		// looked up by service handle, plus its tuning and id fields.
		mDVB = CDVB.getInstance(DVBAdapter.getInstance());
		groupInfo = mDVB.getGroupInfo(1);
		serviceDatas = groupInfo.ServiceDatas;
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < serviceDatas.length; i++) {
			serviceName = mDVB._ServiceGetName(serviceDatas[i].Serviceh);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("name", serviceName.Sname);
			jsonObject.put("tsid", serviceDatas[i].tsId);
			jsonObject.put("netId", serviceDatas[i].netId);
		    jsonObject.put("freqId", serviceDatas[i].freqId);
			jsonObject.put("symId", serviceDatas[i].symId);
			jsonObject.put("modId", serviceDatas[i].modId);
		    jsonObject.put("serviceId", serviceDatas[i].serviceId);
			jsonObject.put("tunerTypeId", serviceDatas[i].tunerTypeId);
			jsonArray.put(jsonObject);
		}

		// With no services, only an error is logged and no file is written.
		if(jsonArray.length() < 1){
			LogUtil.error(TAG, "jsonArray is empty");
		}else{
			LogUtil.trace(TAG, "mySerializablesList has added");
			
			// Without a remembered mount, a path from getExternalStorageDirectory is used; if none
			// turns up, the export is abandoned.
			if(StrUtil.isNullOrEmpty(saveFilePath)){
			String[] usbFilePath = getExternalStorageDirectory(context);
		      for(int i=0;i<usbFilePath.length;i++){
		    	if(!StrUtil.isNullOrEmpty(usbFilePath[0])){
		    		saveFilePath = usbFilePath[0];
		    		break;
		    	}
		      }			
		      if(StrUtil.isNullOrEmpty(saveFilePath)){
					LogUtil.error(TAG, "there is no USB device to save file");
					return; 		    	  			  
		      }
		 }

			String path = saveFilePath + "/";
			File dir = new File(path);
			// The boolean result of mkdirs is ignored; it is false when the directory already
			// exists, as a mount point normally does.
			dir.mkdirs();
			Time time = new Time();
			time.setToNow();
			// format2445 gives a local timestamp with one-second resolution, so two exports within
			// the same second get the same file name.
			String fileName = "icast_channel_list_" + time.format2445().toString()
					+ ".json";

			File file = new File(dir, fileName);
			// The old file is deleted because the stream below opens in append mode; without the
			// delete, a same-second export would add a second array to the existing file.
			if (file.exists()) {
				file.delete();
			}
		
			LogUtil.trace(TAG, "jsonArray begin to save:"+jsonArray);

			FileOutputStream fileOutputStream = new FileOutputStream(path
					+ fileName, true);
			// Closing the writer also closes fileOutputStream, and the finally still closes the
			// raw stream when the write throws before that.
			try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					fileOutputStream, "UTF-8");
			outputStreamWriter.write(jsonArray.toString(4));//format JSON, indent is 4
			outputStreamWriter.flush();
			outputStreamWriter.close();
			} finally {
			fileOutputStream.close();
			}
		}
	}

	@SuppressLint("NewApi")
	public static String[] getExternalStorageDirectory(Context context) {

		UsbManager mUsbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		// The array is sized by the number of USB devices UsbManager reports, so at most that many
		// mount points are kept. With no devices the result is empty.
		String[] dir = new String[mUsbManager.getDeviceList().size()];
		try {
			Process proc = Runtime.getRuntime().exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			String line;
			BufferedReader br = new BufferedReader(isr);
			try {
			int num = 0;
			while ((line = br.readLine()) != null) {
				// A line is kept only if it mentions fuse or fat and also usb, for example a vfat
				// line mounted under /mnt/usb.
				if ((!line.contains("fuse")) && (!line.contains("fat"))) {
					continue;
				}
				if (!line.contains("usb")) {
					continue;
				}

				// Mount lines read "device mountpoint type options", so column 1 is the mount
				// point: "/dev/block/sda1 /mnt/usb/sda1 vfat rw" yields /mnt/usb/sda1.
				String columns[] = line.split(" ");
				if (columns != null) {
					// more usb mounts than usb devices (e.g. several partitions) must not overflow dir
					if (columns.length > 1 && num < dir.length) {
						dir[num] = columns[1];
						num++;
					}
				}
			}
			} finally {
				// The mount process is destroyed and the reader closed even if reading fails; IO
				// errors are then only logged, and the partly filled array is returned.
				proc.destroy();
				br.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dir;
	}
}
