/*
 * Moves the channel list between USB storage and the receiver in both directions. Reading runs on
 * its own thread, finds icast_channel_list.json on the first scanned USB mount that has it, and
 * sends the text as a SET_ICAST_CHANNEL_LIST broadcast. Writing turns the services of DVB group 1
 * into a JSON array and saves it as a timestamped file. Both sides use the mount scan in
 * getExternalStorageDirectory and share saveFilePath, so an export goes to the drive an import
 * last came from. Every outcome ends in showReadWriteUsbfileView, which puts a success or failure
 * string on the read or write settings fragment.
 */
package com.vellatro.dvb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.text.format.Time;
import android.util.Log;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.fragment.FragmentUtil;
import com.vellatro.livevideo.fragment.SettingReadUsbFileFragment;
import com.vellatro.livevideo.fragment.SettingWriteUsbFileFragment;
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

public class ReadWriteUsbFile {
	/**
	 * Result codes for showReadWriteUsbfileView; each value selects one case of its switch, so
	 * they must stay distinct.
	 */
	private static final int readSuccess = 1;
	private static final int readFail = 2;
	private static final int writeSuccess = 3;
	private static final int writeFail = 4;
	private static String TAG = "ReadWriteUsbFile";
	/**
	 * Directory of the last USB drive used. readUsbFile sets it when the list file is found, and
	 * writeUsbFile sets it when it falls back to the first mount. It keeps its value for the life
	 * of the process.
	 */
	private static String saveFilePath = null;

	/**
	 * Instance fields filled by writeUsbFile, which is why writing needs an instance while reading
	 * is static.
	 */
	CDVBGroupInfo groupInfo; // 分組信息

	CDVBServiceData[] serviceDatas; // 節目分組信息
	CDVBServiceNameInfo serviceName; // 節目名稱信息
	private static CDVB mDVB;

	// 發送廣播更新信息
	public static void sendUpdateInfo(final Context context) {
		LogUtil.trace(TAG, "sendUpdateInfo is in");
		// Sends a fixed JSON update payload with the UPDATE_ICAST command on a new thread, using
		// the same broadcast action and sender extra as the channel-list import.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.trace(TAG, "sendUpdateInfo is in");
				String updateStr = "[{\"url\":\"http://www.update.example/iCast/upload/upservboss/apk/201501/iCast3.0.apk\"}" +
						",{\"version\":\"3.0.1.1025\",\"log\":\"【哈哈】#1231231232131231232132132131231321321213213@\"," +
						"\"s\":\"T\",\"type\":\"N\"," +
						"\"md5\":\"948b5df855e07c0be91788075e4e1604\"}]";
				Intent intent = new Intent("com.vellatro.livevideo.icast.client");
				intent.putExtra("sender", "Haier");
				intent.putExtra("cmd", "UPDATE_ICAST");
				intent.putExtra("param", updateStr);
				context.sendBroadcast(intent);
			}
		});
		t.start();
	}

	// 開始讀取文件
	public static void startReadFile(final Context context) {
		// The file work runs off the caller's thread; any unchecked exception escaping readUsbFile
		// becomes the read-failure message here instead of ending the thread with nothing shown.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					readUsbFile(context);// 开始读取文件
				} catch (Exception e) {
					LogUtil.trace(TAG, "startReadFile has exception");
					showReadWriteUsbfileView(readFail);
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	// 開始寫入文件
	public void startWriteFile(final Context context) {
		// Same pattern for the export: unchecked errors thrown inside writeUsbFile end as the
		// write-failure message.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					writeUsbFile(context);// 开始写入文件
				} catch (Exception e) {
					LogUtil.trace(TAG, "writeUsbFile has exception");
					showReadWriteUsbfileView(writeFail);
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	// 读取指定目录的文件
	private static void readUsbFile(Context context) {
		// A null context reports read failure without touching storage.
		if (context != null) {
			String[] usbFilePath = getExternalStorageDirectory(context);
			for (int i = 0; i < usbFilePath.length; i++) {
				Log.d(TAG, "onCreate usbFilePath:" + usbFilePath[i]);
			}
			FileInputStream fileInputStream = null;
			InputStreamReader inputStreamReader = null;
			BufferedReader bufferedReader = null;
			StringBuffer sBuffer = null;

			if (null != usbFilePath) {
				File file = null;
				try {
					// Candidates are tried in scan order and the first directory holding
					// icast_channel_list.json wins.
					for (int i = 0; i < usbFilePath.length; i++) {
						file = new File(usbFilePath[i] + "/icast_channel_list.json");
						if (file.exists()) {
							Log.v(TAG, "file is exist");
							saveFilePath = usbFilePath[i];//获取文件路径
							break;
						}
					}
					// When no candidate has the file, file holds the last candidate tried, or null
					// for an empty array, so this test fails and the read is reported as failed.
					if (null != file && file.exists()) {
						fileInputStream = new FileInputStream(file);
						inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
						bufferedReader = new BufferedReader(inputStreamReader);
						sBuffer = new StringBuffer();
						String str = "";
						// Lines are joined with no separator, so the broadcast parameter holds the
						// whole file on one line.
						while ((str = bufferedReader.readLine()) != null) {
							str.trim();
							sBuffer.append(str);
						}
						str = sBuffer.toString();
						Log.v(TAG, "str to string:" + str);

						// The content is sent without being parsed here, so the receiver of the
						// broadcast decides whether the list is valid; success is shown once the
						// broadcast is sent.
						Intent intent = new Intent("com.vellatro.livevideo.icast.client");
						intent.putExtra("sender", "Haier");
						intent.putExtra("cmd", "SET_ICAST_CHANNEL_LIST");
						intent.putExtra("param", str);
						context.sendBroadcast(intent);
						showReadWriteUsbfileView(readSuccess);
						Log.d(TAG, "发送设置列表广播");
					} else {
						Log.v(TAG, "file is not exist");
						showReadWriteUsbfileView(readFail);
					}
				} catch (FileNotFoundException e) {
					showReadWriteUsbfileView(readFail);
					Log.v(TAG, "read fileInputStream file stream has exception");
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					showReadWriteUsbfileView(readFail);
					Log.v(TAG, "read inputStreamReader file stream has exception");
					e.printStackTrace();
				} catch (IOException e) {
					showReadWriteUsbfileView(readFail);
					Log.v(TAG, "read sBuffer file stream has exception");
					e.printStackTrace();
				} finally {
					// Only the FileInputStream is closed; it is the stream under the reader chain.
					if (fileInputStream != null) {
						try {
							fileInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

		} else {
			LogUtil.trace(TAG, "readUsbFile contxt is null");
			showReadWriteUsbfileView(readFail);
		}
	}

	// 写文件到指定目录
	private void writeUsbFile(Context context) {
		LogUtil.trace(TAG, "writeUsbFile is in");
		// A null context reports write failure.
		if (context != null) {
			// 获取分組列表
			mDVB = CDVB.getInstance(DVBAdapter.getInstance());
			// Each entry of group 1's ServiceDatas becomes one JSON object, in array order.
			groupInfo = mDVB.getGroupInfo(1); // 獲取分組信息

			serviceDatas = groupInfo.ServiceDatas; // 獲取節目分組信息数组
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < serviceDatas.length; i++) {
				// The name comes from a separate lookup by service handle, while the tuning fields
				// are copied straight from the service data.
				serviceName = mDVB._ServiceGetName(serviceDatas[i].Serviceh); // 獲取節目名字

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("name", serviceName.Sname);
					jsonObject.put("tsid", serviceDatas[i].tsId);
					jsonObject.put("netId", serviceDatas[i].netId);
					jsonObject.put("freqId", serviceDatas[i].freqId);
					jsonObject.put("symId", serviceDatas[i].symId);
					jsonObject.put("modId", serviceDatas[i].modId);
					jsonObject.put("serviceId", serviceDatas[i].serviceId);
					jsonObject.put("tunerTypeId", serviceDatas[i].tunerTypeId);
					jsonArray.put(jsonObject);

				} catch (JSONException e) {
					LogUtil.trace(TAG, "writeUsbFile JSONException has exception");
					showReadWriteUsbfileView(writeFail);
					e.printStackTrace();
					return;
				}
			}
			// A group with no services produces no file and reports failure.
			if (jsonArray.length() < 1) {
				LogUtil.error(TAG, "jsonArray is empty");
				showReadWriteUsbfileView(writeFail);
				return;
			} else {
				LogUtil.trace(TAG, "mySerializablesList has added");
			}
			// 判断路径是否为空
			if (StrUtil.isNullOrEmpty(saveFilePath)) {
				// 获取U盘路径
				String[] usbFilePath = getExternalStorageDirectory(context);
				// Only the first scanned entry is taken. If it is null or empty, or no USB device
				// was counted, saveFilePath stays empty and the export fails below.
				for (int i = 0; i < usbFilePath.length; i++) {
					if (!StrUtil.isNullOrEmpty(usbFilePath[0])) {
						saveFilePath = usbFilePath[0];
						break;
					}
				}
				if (StrUtil.isNullOrEmpty(saveFilePath)) {
					LogUtil.error(TAG, "there is no USB device to save file");
					showReadWriteUsbfileView(writeFail);
					return;
				}
			}

			String filePath = saveFilePath + "/";
			File saveFile = new File(filePath);
			// The mkdirs result is not checked, so a missing drive shows up as an IOException when
			// the stream opens.
			saveFile.mkdirs();
			Time t = new Time();
			t.setToNow(); // 取得系統時間
			// format2445 gives local time as yyyyMMdd'T'HHmmss. Exports in different seconds get
			// different names, and the timestamped name is not the icast_channel_list.json that
			// readUsbFile looks for.
			String fileName = "icast_channel_list_" + t.format2445().toString() + ".json";
			File MyFileSave = new File(saveFile, fileName);
			// An existing file of the same name is deleted first, so the append-mode stream below
			// starts from an empty file.
			if (MyFileSave.exists()) {
				MyFileSave.delete();
			}

			LogUtil.trace(TAG, "jsonArray begin to save:" + jsonArray);
			FileOutputStream fos = null;
			OutputStreamWriter osw = null;
			try {
				fos = new FileOutputStream(filePath + fileName, true);
				osw = new OutputStreamWriter(fos, "UTF-8");// 这里的utf-8为设置编码格式
				// The array is written as one compact JSON text in UTF-8, the same encoding
				// readUsbFile uses.
				osw.write(jsonArray.toString());// 写入到U盘
				osw.flush();// 写入
				osw.close();
				fos.close();
			} catch (IOException e) {
				LogUtil.trace(TAG, "writeUsbFile has IOException");
				showReadWriteUsbfileView(writeFail);
				e.printStackTrace();
				return;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Success is reported only after the writer was flushed and closed without error.
			showReadWriteUsbfileView(writeSuccess);
		} else {
			LogUtil.trace(TAG, "writeUsbFile contxt is null");
			showReadWriteUsbfileView(writeFail);
		}
	}

	// 检测到U盘时获取到路徑
	@SuppressLint("NewApi")
	public static String[] getExternalStorageDirectory(Context context) {
		UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// The array length is the number of attached USB devices reported by UsbManager. It caps
		// how many mount points are recorded, and slots with no matching mount stay null.
		int usbStateCount = mUsbManager.getDeviceList().size(); // 记录USB设备数量

		String[] dir = new String[usbStateCount];
		Process proc = null;
		BufferedReader br = null;
		try {
			proc = Runtime.getRuntime().exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			String line;
			br = new BufferedReader(isr);
			int index = 0;
			while ((line = br.readLine()) != null) {
				// A line counts when it contains usb and either fuse or fat. Its second
				// space-separated column is the mount point: "/dev/block/sda1 /mnt/usb/sda1 vfat
				// rw" yields "/mnt/usb/sda1".
				if ((line.contains("fuse") || line.contains("fat")) && line.contains("usb")) { // 符合该型号数据
					String columns[] = line.split(" ");
					// Matches beyond the device count are dropped.
					if (columns != null && columns.length > 1 && index < dir.length) {
						dir[index] = columns[1]; // 记录USB设备地址
						index++;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The mount process is destroyed whether or not reading succeeded.
			if (proc != null) {
				proc.destroy();
			}
		}
		// After an exec or read error, the array is returned with whatever entries were filled
		// before it.
		return dir;
	}

	// 获取UI里显示的提示语 根据flag参数显示不同的提示语
	private static void showReadWriteUsbfileView(int flag) {
		// Each case looks up the read or write settings fragment through FragmentUtil and casts
		// it; an unknown flag does nothing.
		switch (flag) {
		case readSuccess:
			((SettingReadUsbFileFragment) FragmentUtil.getReadUsbFileSettingsFragment()).setReadUsbFileText(R.string.settings_read_usb_file_success);
			break;
		case readFail:
			((SettingReadUsbFileFragment) FragmentUtil.getReadUsbFileSettingsFragment()).setReadUsbFileText(R.string.settings_read_usb_file_fail);
			break;
		case writeSuccess:

			((SettingWriteUsbFileFragment) FragmentUtil.getWriteUsbFileSettingsFragment()).setWriteUsbFileText(R.string.settings_write_usb_file_success);
			break;
		case writeFail:

			((SettingWriteUsbFileFragment) FragmentUtil.getWriteUsbFileSettingsFragment()).setWriteUsbFileText(R.string.settings_write_usb_file_fail);
			break;
		default:
			break;
		}
	}
}
