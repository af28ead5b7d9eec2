/*
 * Searches shops by name. The first search loads up to 1000 Shop rows from Parse into mData as
 * list items, reading the cache first and keeping it for two days. Every later search filters that
 * in-memory list instead of querying again. The Done key and the search button both copy the text
 * box into mFilter and reload the adapter. getData, the list interface's data callback, then picks
 * between showing everything, filtering and fetching. getFields and getItemLayout tell the adapter
 * how to bind each item to the row layout.
 */
package com.zenrovan.social_delivery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrovan.social_delivery.base.BaseActivity;
import com.zenrovan.social_delivery.helper.WSDParseListItem;
import com.zenrovan.social_delivery.model.Shop;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

@EActivity
public class SearchListActivity extends BaseActivity implements WSDListImplementation {
	private WSDBaseAdapter mAdapter;

	@ViewById(R.id.noResults)
	View mNoResults;
	@ViewById(R.id.progressbar)
	View mProgressbar;
	@ViewById(R.id.txtSearch)
	TextView mTxtFilter;

	/**
	 * Full, unfiltered list of fetched shops. It stays empty until the first fetch returns; while
	 * it is empty, every getData fetches again.
	 */
	private List<WSDListItem> mData = new ArrayList<WSDListItem>();
	/**
	 * Current search text; the empty string means show every shop.
	 */
	private String mFilter = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		ListView list = (ListView) findViewById(R.id.list);

		mAdapter = new WSDBaseAdapter(this, findViewById(R.id.progressbar), false);

		list.setAdapter(mAdapter);

		mProgressbar.setVisibility(View.GONE);
		mNoResults.setVisibility(View.GONE);

		mTxtFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action searches. Returning false leaves the event to the default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					mFilter = mTxtFilter.getText().toString();
					mAdapter.reload();

					// Oculta el teclado.
					InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
	}

	@Click
	void btnSearch() {
		mFilter = mTxtFilter.getText().toString();
		mAdapter.reload();
	}

	@Click
	void btnBack() {
		onBackPressed();
	}

	/**
	 * Binds each item key to a view in the shop row layout; the icon field also carries a default
	 * drawable.
	 */
	@Override
	public List<WSDListField> getFields() {
		List<WSDListField> fields = new ArrayList<WSDListField>();
		fields.add(new WSDListField("icon", R.id.imgThumbnail, getResources().getDrawable(
				R.drawable.ic_launcher_generic)));
		fields.add(new WSDListField("name", R.id.txtTitle, WSDListField.TYPE.TEXT));
		fields.add(new WSDListField("address", R.id.txtSubtitle, WSDListField.TYPE.TEXT));
		fields.add(new WSDListField("rating", R.id.ratingbar, WSDListField.TYPE.RATING));
		return fields;
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_item_shop;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, WSDListItem item) {
		return null;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(WSDListItem item, View view) {
		Bundle bundle = new Bundle();
		bundle.putString("shopId", item.mId);
		
		Intent intent = new Intent(this, ShopActivity_.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void getData(WSDBaseAdapter adapter) {
		// Hidden first; setData shows it again only if the list it receives is empty.
		mNoResults.setVisibility(View.GONE);
		// Si ya tengo datos y no hay filtro
		if (mData.size() > 0 && mFilter.equals(""))
			setData(mData);
		// Si ya tengo datos y hay filtro
		else if (mData.size() > 0 && !mFilter.equals(""))
			filter();
		else {
			ParseQuery<Shop> query = new ParseQuery<Shop>(Shop.class);
			query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
			// 172800000 ms is two days. With CACHE_ELSE_NETWORK, a cached result younger than that
			// is used without a network call.
			query.setMaxCacheAge(172800000L);
			query.setLimit(1000);
			query.findInBackground(new FindCallback<Shop>() {
				@Override
				public void done(List<Shop> result, ParseException e) {
					// On a failed query the result is null. Treating it as an empty list leaves
					// mData empty, so the no-results view appears and the next search queries
					// again.
					if (result == null) {
						result = new ArrayList<Shop>();
					}
			
					mData = new ArrayList<WSDListItem>();
					for (Shop item: result) {
						WSDParseListItem listItem = new WSDParseListItem(getContext(), item);
						mData.add(listItem);
					}
			
					// Si no hay filtro, muestro todos.
					if (mFilter.equals(""))
						setData(mData);
					// Si hay filtro
					else
						filter();
				}
			});			
		}
	}
	
	/**
	 * A name matches if the accent-tolerant pattern is found in it or it contains the trimmed,
	 * lowercased filter text.
	 */
	private void filter() {
		// The pattern is built once per call, and each name is tested against it and against a
		// plain substring search. For example, the filter "cafe" keeps "Gran Café" through the
		// pattern and "Cafeteria" through both.
		List<WSDListItem> list = new ArrayList<WSDListItem>();
		
		String stringPattern = null;
		if ( mFilter != null ) {
			// Each vowel and "n" becomes a class allowing its accented form, e.g. "cafe" gives
			// "(\w*c[aá]f[eé]+\w*)", which matches "café". Other characters than letters, digits
			// and spaces are escaped, so they match as they are.
			stringPattern = "(\\w*" + mFilter.trim().toLowerCase(Locale.getDefault()).replaceAll("[^\\p{L}\\p{N}\\s]", "\\\\$0").replace("a", "[aá]").replace("e", "[eé]")
					.replace("i", "[ií]").replace("o", "[oó]").replace("u", "[uú]").replace("n", "[nñ]") + "+\\w*)";
		}
		
		for (WSDListItem item: mData) {
			if ( mFilter != null ) {
				String name = item.get("name").toString().toLowerCase(Locale.getDefault());
				
				boolean matches = Pattern.compile(stringPattern.toLowerCase(Locale.getDefault())).matcher(name).find();
				boolean contains = name.indexOf(mFilter.trim().toLowerCase(Locale.getDefault())) > -1;
				
				if ( !matches && !contains)
					continue;
			}
				
			list.add(item);
		}
		
		setData(list);
	}
		
	/**
	 * The list goes to the adapter even when it is empty, so the previous results are replaced.
	 */
	private void setData(List<WSDListItem> result) {
		if (result.size() == 0)
			mNoResults.setVisibility(View.VISIBLE);
	
		mAdapter.setItems(result);			
	}	
}
