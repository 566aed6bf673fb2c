/*
 * Serializable holder for area choices: province names, city names nested per province and
 * operator names nested one level deeper, each alongside a matching array of codes. The getters
 * and setters store and return the array references themselves, so anything a caller later changes
 * in an array shows through this object.
 */
package com.vellatro.livevideo.utils;

import java.io.Serializable;

public class SerializableAreaData implements Serializable {

	/**
	 * A fixed version value means serialized instances keep the same identity as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	// 省份数组
	private String[] mProvinceArray;
	// 城市数组
	private String[][] mCityArray;
	// 运营商数组
	private String[][][] mOperatorsArray;
	// 省份代码数组
	private String[] mProvinceArrayCode;
	// 城市代码数组
	private String[][] mCityArrayCode;
	// 运营商代码数组
	private String[][][] mOperatorsArrayCode;

	public String[] getmProvinceArray() {
		return mProvinceArray;
	}

	public void setmProvinceArray(String[] mProvinceArray) {
		this.mProvinceArray = mProvinceArray;
	}

	public String[][] getmCityArray() {
		return mCityArray;
	}

	public void setmCityArray(String[][] mCityArray) {
		this.mCityArray = mCityArray;
	}

	public String[][][] getmOperatorsArray() {
		return mOperatorsArray;
	}

	public void setmOperatorsArray(String[][][] mOperatorsArray) {
		this.mOperatorsArray = mOperatorsArray;
	}

	public String[] getmProvinceArrayCode() {
		return mProvinceArrayCode;
	}

	public void setmProvinceArrayCode(String[] mProvinceArrayCode) {
		this.mProvinceArrayCode = mProvinceArrayCode;
	}

	public String[][] getmCityArrayCode() {
		return mCityArrayCode;
	}

	public void setmCityArrayCode(String[][] mCityArrayCode) {
		this.mCityArrayCode = mCityArrayCode;
	}

	public String[][][] getmOperatorsArrayCode() {
		return mOperatorsArrayCode;
	}

	public void setmOperatorsArrayCode(String[][][] mOperatorsArrayCode) {
		this.mOperatorsArrayCode = mOperatorsArrayCode;
	}

	/**
	 * Only exposes the version constant and plays no part in serialization itself.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
