package com.zalnomex.android.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a WSDListImplementation: the implementation loads the items (getData, which
 * answers through setItems) and builds the rows, or leaves them to the adapter by returning
 * null from its getView; the adapter then binds getFields on getItemLayout.
 */
public class WSDBaseAdapter extends BaseAdapter {

	/** The items shown (after filter). */
	public List<WSDListItem> mList = new ArrayList<WSDListItem>();

	/**
	 * Starts as the same list as mList. It holds the unfiltered items, so each filter works from
	 * all of them and never from an earlier result.
	 */
	private List<WSDListItem> mAll = mList;
	private final WSDListImplementation mImpl;
	private final View mProgressBar;

	/**
	 * @param progressBar shown while loading, may be null
	 * @param loadNow     true loads at once (reload)
	 */
	public WSDBaseAdapter(WSDListImplementation impl, View progressBar, boolean loadNow) {
		mImpl = impl;
		mProgressBar = progressBar;
		if (loadNow) {
			reload();
		}
	}

	/** Shows the progress view and asks the implementation for the data. */
	public void reload() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		// The implementation answers through setItems, which hides the progress view again.
		mImpl.getData(this);
	}

	/** Asks the implementation for the data without showing the progress view. */
	public void backgroundReload() {
		mImpl.getData(this);
	}

	/** Shows these items (dropping any filter) and hides the progress view. */
	public void setItems(List<WSDListItem> items) {
		// Both fields point at the caller's list itself, so a filter started later works from it.
		mList = items;
		mAll = items;
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		notifyDataSetChanged();
	}

	/**
	 * Keeps the items whose value for key contains text, ignoring case; an empty text shows all
	 * the items again.
	 */
	public void filter(String text, String key) {
		if (text == null || text.length() == 0) {
			mList = mAll;
		} else {
			String wanted = text.toLowerCase();
			// Always a new list, so filtering never changes mAll.
			mList = new ArrayList<WSDListItem>();
			for (WSDListItem item : mAll) {
				Object value = item.get(key);
				// Items with no value, or a null one, never match. Other types are compared
				// through String.valueOf.
				if (value != null && String.valueOf(value).toLowerCase().contains(wanted)) {
					mList.add(item);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the filter changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WSDListItem item = mList.get(position);
		// The implementation goes first. A view it returns is used as is, without the adapter's
		// click listener.
		View view = mImpl.getView(position, convertView, parent, item);
		if (view != null) {
			return view;
		}

		WSDBaseAdapterHolder holder;
		// Only rows built here carry a holder tag. A recycled row from the implementation is not
		// reused, and a fresh layout is inflated instead.
		if (convertView != null && convertView.getTag() instanceof WSDBaseAdapterHolder) {
			view = convertView;
			holder = (WSDBaseAdapterHolder) convertView.getTag();
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(mImpl.getItemLayout(), parent, false);
			holder = new WSDBaseAdapterHolder();
			for (WSDListField field : mImpl.getFields()) {
				// An id missing from the layout gives null, which the holder skips. A view of the
				// wrong class throws ClassCastException.
				View fieldView = view.findViewById(field.getValue());
				switch (field.getType()) {
				case IMAGE:
					holder.setImageView(field.getKey(), (ImageView) fieldView, field.getPlaceHolder());
					break;
				case RATING:
					holder.setRatingBar(field.getKey(), (RatingBar) fieldView);
					break;
				case DATE:
					holder.setDateView(field.getKey(), (TextView) fieldView);
					break;
				default:
					holder.setTextView(field.getKey(), (TextView) fieldView);
				}
			}
			view.setTag(holder);
		}
		holder.setData(item);

		// Set on every bind, so a recycled row does not keep the listener of its previous item.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mImpl.onClick(item, v);
			}
		});
		return view;
	}
}
