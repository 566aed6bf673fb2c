/*
 * Encodes a text as a 300×300 QR code with ZXing, turns it into an ARGB bitmap and sets it on the
 * image view. An encoding failure is logged and the view is left unchanged.
 */
package com.vellatro.livevideo.tools;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.vellatro.livevideo.utils.LogUtil;

/** Shows a text as a QR code in an image view. */
public class VideoTools {
	private static final int QRCODE_SIZE = 300;

	public static void createQrcode(String text, ImageView imageView) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE);
			int[] pixels = new int[QRCODE_SIZE * QRCODE_SIZE];
			for (int y = 0; y < QRCODE_SIZE; y++) {
				for (int x = 0; x < QRCODE_SIZE; x++) {
					// BitMatrix.get takes (x, y) while the pixel array is row-major, so the index
					// is y*300+x; set modules become black and all others white.
					pixels[y * QRCODE_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			imageView.setImageBitmap(Bitmap.createBitmap(pixels, QRCODE_SIZE, QRCODE_SIZE, Bitmap.Config.ARGB_8888));
		} catch (WriterException e) {
			LogUtil.error("VideoTools", "createQrcode " + text + ": " + e.getMessage());
		}
	}
}
