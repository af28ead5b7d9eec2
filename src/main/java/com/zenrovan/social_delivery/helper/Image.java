package com.zenrovan.social_delivery.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * Picture files picked from the camera or the gallery: path, orientation, size.
 */
public final class Image {

	private Image() {
	}

	/** File path of a file: URI, or the DATA column of a content: URI; null when unknown. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file: URI already holds the path. Any other scheme goes through the content resolver.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Null when the cursor is empty. The DATA column itself may also be null.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
		} finally {
			cursor.close();
		}
	}

	public static boolean exists(String path) {
		return path != null && new File(path).isFile();
	}

	/** Degrees the picture must be turned to stand upright, from its EXIF orientation (0 when none). */
	public static float getRotation(String path) {
		try {
			// An unreadable file throws IOException and counts as no rotation.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				// Flipped and transposed orientations give 0 as well.
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Decodes the picture scaled to the given width, keeping its proportions. It is first decoded
	 * with a power-of-two sample size not smaller than needed, so big photos never load whole.
	 * Null when the file is no picture.
	 */
	public static Bitmap resize(String path, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the dimensions, not the pixels. For a file that is no picture,
		// outWidth stays 0 or less and the loop below never runs.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles while half the width still reaches the target. For 4000 wide at 800: 2000 ≥ 800
		// gives 2, 1000 ≥ 800 gives 4, 500 < 800 stops. So 1000 wide is decoded and then scaled to
		// 800.
		while (width > 0 && options.outWidth / (sample * 2) >= width) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off and the pixels are decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
			return bitmap;
		}
		// Float math, rounded: 1000x750 at width 800 gives 600.
		int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The bitmap turned clockwise by the given degrees (the same bitmap for 0 or null). */
	public static Bitmap rotate(Bitmap bitmap, float degrees) {
		// Any multiple of 360, including 0, -360 or 720, returns the same bitmap.
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A new bitmap is made; the one passed in is not changed.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
