/*
 * Lists the most recent orders ("Activity" records) of one author, newest first and at most 15, in
 * a ListView driven by WSDBaseAdapter. The adapter calls back into this fragment for the row
 * layout, the fields, the data and each row view. Nothing is shown for an author until setAuthor
 * stores one and asks the adapter to reload. Each row shows the shop name and a humanized date and
 * loads its icon from the shop's first subCategory. Tapping a row opens OrderActivity with the
 * order id and a title made from the author's name.
 */
package com.zenrovan.social_delivery.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrovan.social_delivery.OrderActivity;
import com.zenrovan.social_delivery.R;
import com.zenrovan.social_delivery.helper.ParseFileHelper;
import com.zenrovan.social_delivery.helper.WSDParseListItem;
import com.zenrovan.social_delivery.model.User;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDBaseAdapterHolder;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;
import com.zalnomex.android.utils.WSDDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements WSDListImplementation so WSDBaseAdapter can obtain layout, fields, data and row views
 * from this fragment.
 */
public class ProfileOrderListFragment extends Fragment implements
		WSDListImplementation {
	private WSDBaseAdapter mAdapter;
	private ListView mList;
	/**
	 * Placeholder image built in code and added over the content; shown when the query fails or
	 * returns no orders.
	 */
	private ImageView mNoRecentOrders;

	private View mProgressbar;

	private View mTitlebar;
	private TextView mTitlebarTitleTxt;
	/**
	 * Null until setAuthor is called; getData filters by it and onClick builds the title from it.
	 */
	private ParseObject mAuthor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);

		mProgressbar = view.findViewById(R.id.progressbar);

		mAdapter = new WSDBaseAdapter(this, mProgressbar, false);

		view.findViewById(R.id.titlebar).setVisibility(View.VISIBLE);
		TextView textView = (TextView) view.findViewById(R.id.titlebarTitleTxt);
		textView.setText("Pedidos recientes");

		// Full-size layout with a centered scale type keeps the placeholder icon in the middle of
		// the content area.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		mNoRecentOrders = new ImageView(getContext());
		mNoRecentOrders.setImageDrawable(getResources().getDrawable(R.drawable.icon_no_pedidos));
		mNoRecentOrders.setScaleType(ImageView.ScaleType.CENTER);
		mNoRecentOrders.setLayoutParams(params);
		mNoRecentOrders.setVisibility(View.GONE);

		mTitlebar = view.findViewById(R.id.titlebar);
		mTitlebarTitleTxt = (TextView) view.findViewById(R.id.titlebarTitleTxt);
		mTitlebarTitleTxt.setText("Pedidos recientes");

		RelativeLayout content = (RelativeLayout) view.findViewById(R.id.content);
		content.addView(mNoRecentOrders);

		mList = (ListView) view.findViewById(R.id.list);
		mList.setAdapter(mAdapter);

		return view;
	}

	/**
	 * Must come after onCreateView, because mAdapter is created there.
	 */
	public void setAuthor(ParseObject author) {
		mAuthor = author;
		mAdapter.reload();
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_item_clean_title_subtitle_with_thumbnail;
	}

	/**
	 * Returns the hosting activity, which is null while the fragment is not attached.
	 */
	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void onClick(WSDListItem item, View view) {
		Bundle bundle = new Bundle();
		// The key "activityId" is the one OrderPhotosFragment reads from its intent extras.
		bundle.putString("activityId", item.mId);
		// Builds a title like "Ana G." from the first name and the first letter of the last name.
		// An empty or missing last name gives the first name alone.
		bundle.putString("title", mAuthor.getString("firstName") + User.lastInitial(mAuthor));

		Intent intent = new Intent(getActivity(), OrderActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void getData(final WSDBaseAdapter adapter) {
		// The list is hidden while loading and only shown again when the query returns rows.
		mList.setVisibility(View.GONE);
		mProgressbar.setVisibility(View.VISIBLE);

		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Activity");
		query.whereEqualTo("author", mAuthor);
		// Including the shop lets each row read the shop name and its relation without another
		// fetch.
		query.include("shop");
		query.orderByDescending("createdAt");
		query.setLimit(15);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> data, ParseException e) {
				if (e == null) {
					// On an empty result the list stays hidden and the placeholder is shown, as it
					// is on an error.
					if (data.size() != 0) {
						mList.setVisibility(View.VISIBLE);
						mTitlebar.setVisibility(View.VISIBLE);

						List<WSDListItem> items = new ArrayList<WSDListItem>();
						for (ParseObject datum : data) {
							WSDListItem entry = new WSDParseListItem(getActivity(), datum);
							// The icon starts empty; getView loads it separately from the shop's
							// subCategory.
							entry.put("icon", null);
							entry.put("name", datum.getParseObject("shop").getString("name"));
							entry.put("date", WSDDate.humanize(datum.getCreatedAt()));
							// The shop object itself is kept in the item so getView can reach its
							// subCategory relation.
							entry.put("shop", datum.getParseObject("shop"));
							items.add(entry);
						}
						adapter.setItems(items);
					} else {
						mProgressbar.setVisibility(View.GONE);
						mNoRecentOrders.setVisibility(View.VISIBLE);
					}
				} else {
					mProgressbar.setVisibility(View.GONE);
					mNoRecentOrders.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public List<WSDListField> getFields() {
		List<WSDListField> fields = new ArrayList<WSDListField>();
		fields.add(new WSDListField("icon", R.id.imgThumbnail, getResources().getDrawable(R.drawable.ic_launcher)));
		fields.add(new WSDListField("name", R.id.txtTitle, WSDListField.TYPE.TEXT));
		fields.add(new WSDListField("date", R.id.txtSubtitle, WSDListField.TYPE.TEXT));
		return fields;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			final WSDListItem item) {
		WSDBaseAdapterHolder holder;
		// A holder is built only when a new row is inflated, mapping each field key to its view.
		// Recycled rows reuse it through the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(getItemLayout(), null);
			holder = new WSDBaseAdapterHolder();

			for (WSDListField field : getFields()) {
				if (field.getType() == WSDListField.TYPE.IMAGE) {
					holder.setImageView(field.getKey(), (ImageView) convertView.findViewById(field.getValue()), field.getPlaceHolder());
				} else if (field.getType() == WSDListField.TYPE.RATING) {
					holder.setRatingBar(field.getKey(), (RatingBar) convertView.findViewById(field.getValue()));
				} else if (field.getType() == WSDListField.TYPE.TEXT) {
					holder.setTextView(field.getKey(), (TextView) convertView.findViewById(field.getValue()));
				}
			}
			convertView.setTag(holder);
		} else {
			holder = (WSDBaseAdapterHolder) convertView.getTag();
		}
		holder.setData(item);

		// Set on click
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileOrderListFragment.this.onClick(item, v);
			}
		});

		// Each bind starts a query for the first subCategory of the row's shop; cached results are
		// used when present.
		ParseRelation<ParseObject> relation = ((ParseObject) item.get("shop")).getRelation("subCategory");
		ParseQuery<ParseObject> query = relation.getQuery();
		query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		final WSDBaseAdapterHolder iconHolder = holder;
		query.getFirstInBackground(new GetCallback<ParseObject>() {
			public void done(ParseObject parseObject, ParseException e) {
				// With no subCategory or a failed query the object is null and the icon is left
				// unchanged.
				if (parseObject != null) {
					ParseFileHelper.getDataInBackground(parseObject.getParseFile("icon"), iconHolder.getImageView("icon"));
				}
			}
		});
		return convertView;
	}

}
