/*
 * Builds poster effects on bitmaps. One adds a fading mirror image below the original, and the
 * other tilts the image in perspective around its vertical axis. Each returns a bitmap built from
 * the input.
 */
package com.vellatro.livevideo.utils;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * 海报显示效果：倒影和绕Y轴的倾斜
 */
public class DispUtil {

    /** 倒影占原图高度的比例 */
    private static final int REFLECTION_PART = 4;

    /**
     * 原图下方加上渐隐的倒影
     */
    public static Bitmap createReflectedImage(Bitmap original) {
        int width = original.getWidth();
        int height = original.getHeight();
        // Example: a 200×300 image gets a 75-pixel reflection, and the result is 200×375.
        int reflection = height / REFLECTION_PART;
        Matrix flip = new Matrix();
        // preScale(1, -1) flips vertically, so the bottom strip starting at height-reflection is
        // drawn upside down just below the original.
        flip.preScale(1, -1);
        Bitmap mirror = Bitmap.createBitmap(original, 0, height - reflection, width, reflection, flip, false);
        Bitmap result = Bitmap.createBitmap(width, height + reflection, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, 0, 0, null);
        canvas.drawBitmap(mirror, 0, height, null);
        Paint fade = new Paint();
        // With DST_IN, the mirrored pixels keep only the gradient's alpha: 0x70, about 44%, at the
        // seam, fading to 0 at the bottom edge.
        fade.setShader(new LinearGradient(0, height, 0, height + reflection, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, height + reflection, fade);
        return result;
    }

    /**
     * 绕Y轴旋转degrees度（透视）
     */
    public static Bitmap rotateMatrixY(Bitmap bitmap, int degrees) {
        Camera camera = new Camera();
        camera.rotateY(degrees);
        Matrix matrix = new Matrix();
        camera.getMatrix(matrix);
        // Camera rotates around the origin, so the image is centred on the origin before the
        // rotation and moved back after it, which makes it turn about its own vertical centre
        // line.
        matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postTranslate(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        // filter true smooths the transformed pixels; the size of the result follows the
        // transformed bounds.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
