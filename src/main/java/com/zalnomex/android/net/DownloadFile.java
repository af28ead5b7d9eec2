package com.zalnomex.android.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image (http, https or file URL) off the main thread and hands it, decoded, to the
 * callback on the main looper; null when it could not be read or decoded.
 */
public class DownloadFile {

	private final DownloadFileCallback mCallback;

	public DownloadFile(DownloadFileCallback callback) {
		mCallback = callback;
	}

	public void execute(final String url) {
		// Tied to the main looper whatever thread calls execute, so the callback always runs on
		// the main thread.
		final Handler main = new Handler(Looper.getMainLooper());
		// A new thread per call. The callback always fires, with null on failure.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				main.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onComplete(bitmap);
					}
				});
			}
		}).start();
	}

	private static Bitmap download(String url) {
		// MalformedURLException is an IOException, so a bad URL also gives null.
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
