package com.zalnomex.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Phone calls: one number is called at once, several are offered to choose from.
 */
public final class WSDCall {

	private WSDCall() {
	}

	/** Calls the number (ACTION_CALL, "tel:" URI). */
	public static void call(Context context, String number) {
		// Surrounding spaces are trimmed from the number. ACTION_CALL dials at once and needs the
		// CALL_PHONE permission.
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.trim())));
	}

	/** Lets the user pick one of the numbers and calls it. */
	public static void call(final Context context, final String[] numbers) {
		new AlertDialog.Builder(context)
				.setTitle("Llamar")
				.setItems(numbers, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped entry in numbers.
						call(context, numbers[which]);
					}
				})
				.show();
	}
}
