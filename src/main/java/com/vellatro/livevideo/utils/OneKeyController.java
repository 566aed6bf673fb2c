/*
 * Chooses between a one-key import and a one-key export through a static mode value, then runs the
 * chosen operation. setControlType has to be called before start. Each call to start builds a new
 * worker object and keeps it in the matching public static field.
 */
package com.vellatro.livevideo.utils;

import com.vellatro.dvb.OneKeyToExportData;
import com.vellatro.dvb.OneKeyToImportData;

public class OneKeyController {
	public static final int ONE_KEY_TO_IMPORT = 0; // 一键导入
	public static final int ONE_KEY_TO_EXPORT = 1; // 一键导出

	public static OneKeyToImportData oneKeyToImportData;
	public static OneKeyToExportData oneKeyToExportData;
	private static int controlType = ONE_KEY_TO_IMPORT;

	public static int getControlType() {
		return controlType;
	}

	/**
	 * 调用{@link #start()}前先调用该方法设置控制类型
	 */
	public static void setControlType(int controlType) {
		OneKeyController.controlType = controlType;
	}

	/**
	 * 根据控制类型执行一键导入或一键导出
	 */
	public static void start() {
		// Any value other than the two constants makes start do nothing, and both static fields
		// keep their earlier contents.
		if (controlType == ONE_KEY_TO_IMPORT) {
			oneKeyToImportData = new OneKeyToImportData();
			oneKeyToImportData.oneKeyToImportStart();
		} else if (controlType == ONE_KEY_TO_EXPORT) {
			oneKeyToExportData = new OneKeyToExportData();
			oneKeyToExportData.oneKeyToExportStart();
		}
	}
}
