package com.zalnomex.android.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.zalnomex.android.net.DownloadFile;
import com.zalnomex.android.net.DownloadFileCallback;
import com.zalnomex.android.utils.WSDDate;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Keeps the views of one row by key and fills them from a WSDListItem (see setData).
 * Views that are null (missing from the layout) are left out.
 */
public class WSDBaseAdapterHolder {

	private final Map<String, TextView> mTextViews = new HashMap<String, TextView>();
	private final Map<String, TextView> mDateViews = new HashMap<String, TextView>();
	private final Map<String, RatingBar> mRatingBars = new HashMap<String, RatingBar>();
	private final Map<String, ImageView> mImageViews = new HashMap<String, ImageView>();
	/**
	 * Keyed like mImageViews. The value may be null.
	 */
	private final Map<String, Drawable> mPlaceHolders = new HashMap<String, Drawable>();
	/** The value each image view was last bound to, so a late load for a recycled row is dropped. */
	private final Map<String, Object> mImageValues = new HashMap<String, Object>();

	public void setTextView(String key, TextView view) {
		if (view != null) {
			mTextViews.put(key, view);
		}
	}

	/** A text view showing a date value humanized (see WSDDate). */
	public void setDateView(String key, TextView view) {
		if (view != null) {
			mDateViews.put(key, view);
		}
	}

	public void setRatingBar(String key, RatingBar view) {
		if (view != null) {
			mRatingBars.put(key, view);
		}
	}

	public void setImageView(String key, ImageView view, Drawable placeholder) {
		if (view != null) {
			mImageViews.put(key, view);
			mPlaceHolders.put(key, placeholder);
		}
	}

	public ImageView getImageView(String key) {
		return mImageViews.get(key);
	}

	/**
	 * Shows the item's values: texts (missing as ""), dates, ratings (a Number or a numeric
	 * String) and images (a Drawable, a URL, a ParseFile or a ParseObject's "icon"; the
	 * placeholder meanwhile or otherwise).
	 */
	public void setData(WSDListItem item) {
		for (Map.Entry<String, TextView> entry : mTextViews.entrySet()) {
			Object value = item.get(entry.getKey());
			// A missing value shows "" rather than the text "null".
			entry.getValue().setText(value == null ? "" : String.valueOf(value));
		}
		for (Map.Entry<String, TextView> entry : mDateViews.entrySet()) {
			entry.getValue().setText(date(item.get(entry.getKey())));
		}
		for (Map.Entry<String, RatingBar> entry : mRatingBars.entrySet()) {
			entry.getValue().setRating(rating(item.get(entry.getKey())));
		}
		for (String key : mImageViews.keySet()) {
			setImage(key, item.get(key));
		}
	}

	private void setImage(final String key, final Object value) {
		// Recorded before any load starts. showBitmap compares with this value, so a load for an
		// earlier binding of the row is ignored.
		mImageValues.put(key, value);
		// The placeholder goes up first so a recycled row never shows its previous image while
		// loading. A null placeholder clears the view.
		mImageViews.get(key).setImageDrawable(mPlaceHolders.get(key));

		// A ParseObject is swapped for its "icon" file, but mImageValues keeps the ParseObject
		// itself for the identity check.
		Object image = value instanceof ParseObject ? ((ParseObject) value).getParseFile("icon") : value;
		// Any other value (null, numbers) just leaves the placeholder.
		if (image instanceof Drawable) {
			mImageViews.get(key).setImageDrawable((Drawable) image);
		} else if (image instanceof ParseFile) {
			((ParseFile) image).getDataInBackground(new GetDataCallback() {
				@Override
				public void done(byte[] data, ParseException e) {
					if (e == null && data != null) {
						showBitmap(key, value, BitmapFactory.decodeByteArray(data, 0, data.length));
					}
				}
			});
		} else if (image instanceof String) {
			new DownloadFile(new DownloadFileCallback() {
				@Override
				public void onComplete(Bitmap bitmap) {
					showBitmap(key, value, bitmap);
				}
			}).execute((String) image);
		}
	}

	private void showBitmap(String key, Object value, Bitmap bitmap) {
		// An identity check: a different object counts as a newer binding, even an equal one such
		// as the same URL string from another item.
		if (bitmap != null && mImageValues.get(key) == value) {
			mImageViews.get(key).setImageBitmap(bitmap);
		}
	}

	/** A Date, or a String in Parse's ISO format, humanized; any other value as text. */
	private static String date(Object value) {
		if (value instanceof String) {
			// The 'Z' is a literal, so the UTC time zone set next is what makes the time read as
			// UTC.
			SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			iso.setTimeZone(TimeZone.getTimeZone("UTC"));
			// This parse returns null instead of throwing, so a string that does not match is
			// shown as it stands.
			Date parsed = iso.parse((String) value, new ParsePosition(0));
			if (parsed != null) {
				value = parsed;
			}
		}
		if (value instanceof Date) {
			return WSDDate.humanize((Date) value);
		}
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * Anything else, including a string that is no number, gives 0.
	 */
	private static float rating(Object value) {
		if (value instanceof Number) {
			return ((Number) value).floatValue();
		}
		if (value instanceof String) {
			try {
				return Float.parseFloat((String) value);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}
}
