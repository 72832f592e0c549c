/*
 * Decodes photos at a reduced size and corrects their orientation: readPictureDegree reads the
 * angle from the EXIF tag, and rotate applies it to a decoded bitmap.
 */
package com.mellalor.android.yuwei_sdk.base.utils;

import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * Bitmap helpers for photos on disk.
 */
public class ImageUtils {

	/** Directory (with trailing separator) where camera photos are written; set by MainApplication. */
	public static String ALBUM_PATH;

	/**
	 * Decodes the file as RGB_565, sampled down by a power of two: with exact, as far as it stays at
	 * least w x h; without, until it fits in w x h. Returns null if the file can't be decoded.
	 */
	public static Bitmap decodeSampledBitmap565FromFile(String path, int w, int h, boolean exact) {
		if (path == null)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		int sample = 1;
		// Take a 4000 x 3000 photo with a 640 x 640 target. Exact stops at 4, giving 1000 x 750,
		// which is still at least 640 both ways. Fit goes to 8, giving 500 x 375. The factor never
		// passes 64.
		while ((exact ? opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h
				: opts.outWidth / sample > w || opts.outHeight / sample > h) && sample < 64)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// RGB_565 uses two bytes per pixel, half of ARGB_8888, and has no alpha.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** The rotation (0, 90, 180, 270) stored in the file's EXIF orientation. */
	public static int readPictureDegree(String path) {
		try {
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (o) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
		}
		// Any other orientation value, and a file whose EXIF can't be read, give 0.
		return 0;
	}

	/** Rotates clockwise by degrees; recycle: free the source bitmap when a new one was made. */
	public static Bitmap rotate(Bitmap bmp, int degrees, boolean recycle) {
		if (bmp == null || degrees % 360 == 0)
			return bmp;
		Matrix m = new Matrix();
		m.setRotate(degrees);
		Bitmap out = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		// createBitmap may return the source itself, which must not be recycled in that case.
		if (recycle && out != bmp)
			bmp.recycle();
		return out;
	}
}
