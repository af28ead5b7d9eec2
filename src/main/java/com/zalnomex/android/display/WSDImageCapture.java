package com.zalnomex.android.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a picture with the camera or picks one from the gallery, and gives back the result as a
 * Bitmap. showChooser starts the chosen source through the implementation; the caller's
 * onActivityResult hands the result to {@link #onActivityResult}.
 */
public class WSDImageCapture {

	/**
	 * The request codes are how onActivityResult tells the camera from the gallery, so the caller
	 * must pass requestCode through unchanged.
	 */
	public static final int CAMERA_REQUEST = 1881;
	public static final int GALLERY_REQUEST = 1882;

	private final Context mContext;
	/** Where the camera writes its picture. */
	private final File mCameraFile;

	public WSDImageCapture(Context context) {
		mContext = context;
		File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir returns null when external storage is unavailable, so the cache dir
		// is used then. Every capture reuses this one file name.
		mCameraFile = new File(folder != null ? folder : context.getCacheDir(), "wsd_capture.jpg");
	}

	/** Asks "Cámara" or "Librería" and starts that source. */
	public void showChooser(final WSDImageCaptureImplementation implementation) {
		String[] sources = { "C\u00e1mara", "Librer\u00eda" };
		new AlertDialog.Builder(mContext)
				.setTitle("Subir foto desde")
				.setItems(sources, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into sources: 0 is the camera, any other is the
						// gallery.
						if (which == 0) {
							// Deleting first means exists() after the result is true only when the
							// camera wrote a new picture, not one left from an earlier capture.
							mCameraFile.delete();
							Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
							implementation.startImageCaptureForResult(camera, CAMERA_REQUEST);
						} else {
							Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
							gallery.setType("image/*");
							implementation.startImageCaptureForResult(gallery, GALLERY_REQUEST);
						}
					}
				})
				.show();
	}

	/**
	 * The picture of a camera or gallery result scaled to width (keeping its proportions; width
	 * 0 or less keeps its size), or null when cancelled, not ours or unreadable.
	 */
	public Bitmap onActivityResult(int requestCode, int resultCode, Intent data, int width) {
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		Bitmap bitmap = null;
		if (requestCode == CAMERA_REQUEST) {
			if (mCameraFile.exists()) {
				bitmap = BitmapFactory.decodeFile(mCameraFile.getAbsolutePath());
			} else if (data != null && data.getExtras() != null) {
				// Cameras that ignore EXTRA_OUTPUT return a small picture in "data".
				bitmap = (Bitmap) data.getExtras().get("data");
			}
		} else if (requestCode == GALLERY_REQUEST && data != null && data.getData() != null) {
			bitmap = decode(data.getData());
		}
		// Scaling is skipped when there is no picture, width is 0 or less, or the picture is
		// already that wide.
		if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
			return bitmap;
		}
		// Integer math: 4000x3000 at width 800 gives 3000*800/4000 = 600. The max keeps a very
		// wide picture from getting height 0.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Null when the stream cannot be opened (FileNotFoundException is an IOException) or its bytes
	 * are no picture.
	 */
	private Bitmap decode(Uri uri) {
		try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
