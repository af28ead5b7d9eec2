package com.zalnomex.android.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shortcuts for the app's alert and progress dialogs.
 */
public final class WSDDialog {

	private WSDDialog() {
	}

	/**
	 * Shows an alert; a button appears only when its text is given, a null listener just closes
	 * the dialog.
	 */
	public static AlertDialog showAlert(Context context, String title, String message,
			String positiveText, String negativeText,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		// builder.show() returns the dialog already on screen, so the caller can dismiss it later.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
		if (positiveText != null) {
			builder.setPositiveButton(positiveText, positiveListener);
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		return builder.show();
	}

	/** Shows an indeterminate progress dialog; the caller dismisses it. */
	public static ProgressDialog showProgressDialog(Context context, String title, String message) {
		// This overload makes the dialog not cancelable, so the back key does not close it. Only
		// dismiss() does.
		return ProgressDialog.show(context, title, message, true);
	}
}
