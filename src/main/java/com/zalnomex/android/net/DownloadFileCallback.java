/*
 * Callback that receives a downloaded file as a Bitmap once the download completes.
 */
package com.zalnomex.android.net;

import android.graphics.Bitmap;

public interface DownloadFileCallback {

	public void onComplete(Bitmap bitmap);
}
