/*
 * Carries raw bitmap bytes with a path and a name in Serializable form, so an image can be passed
 * wherever a Serializable is required.
 */
package com.vellatro.livevideo.utils;

import java.io.Serializable;

/**
 * bitmap序列化类
 */

@SuppressWarnings("ALL")
public class SerializableBitmap implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte[] bitmapBytes = null;
	private String name = null;
	private String path = null;

	public SerializableBitmap(byte[] bitmapBytes, String path, String name) {
		this.bitmapBytes = bitmapBytes;
		this.path = path;
		this.name = name;
	}

	/**
	 * Returns the stored array itself, not a copy, so any change by the caller alters this object.
	 */
	public byte[] getBitmapBytes() {
		return bitmapBytes;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
