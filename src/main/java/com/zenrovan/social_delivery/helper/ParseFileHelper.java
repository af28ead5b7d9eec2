package com.zenrovan.social_delivery.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

/**
 * Loads the image of a ParseFile into an ImageView.
 */
public final class ParseFileHelper {

	private ParseFileHelper() {
	}

	/**
	 * Fetches the file's bytes in the background and shows them as a bitmap. A null file, a failed
	 * download or bytes that are no image leave the view as it was.
	 */
	public static void getDataInBackground(ParseFile file, final ImageView imageView) {
		if (file == null) {
			return;
		}
		file.getDataInBackground(new GetDataCallback() {
			@Override
			public void done(byte[] data, ParseException e) {
				// An error or no bytes leaves the view as it was.
				if (e != null || data == null) {
					return;
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					// The bitmap goes to the view whenever the download ends, even if the view has
					// been given another file since.
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}
}
