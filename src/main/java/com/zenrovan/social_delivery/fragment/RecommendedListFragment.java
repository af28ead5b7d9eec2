/*
 * Shows recommended shops for one category. The category's subcategories are fetched first, then
 * the best-rated premium shops in them, then the best-rated other shops. The combined rows go to
 * the list adapter. Each stage starts from the previous stage's callback and keeps its query in a
 * field, so getData and onPause can cancel whichever stage is still running. Tapping a row opens
 * the shop screen for that row's id.
 */
package com.zenrovan.social_delivery.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrovan.social_delivery.R;
import com.zenrovan.social_delivery.ShopActivity_;
import com.zenrovan.social_delivery.helper.WSDParseListItem;
import com.zenrovan.social_delivery.model.Shop;
import com.zenrovan.social_delivery.model.SubCategory;
import com.crashlytics.android.Crashlytics;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;

import java.util.ArrayList;
import java.util.List;

public class RecommendedListFragment extends Fragment implements WSDListImplementation {

	/**
	 * First stage of getData: the subcategories belonging to the category.
	 */
	private ParseQuery<SubCategory> mQuery;
	/**
	 * Second stage: premium shops, at most five.
	 */
	private ParseQuery<Shop> mQueryPremium;
	/**
	 * Third stage: the remaining shops, at most 25.
	 */
	private ParseQuery<Shop> mQueryShop;
	private WSDBaseAdapter mAdapter;
	private ListView mList;
	private View mView;
	private ParseObject mCategory;
	
	public static RecommendedListFragment newInstance(ParseObject category) {
		RecommendedListFragment fragment = new RecommendedListFragment();
		// The category's id and name go in arguments, so a fragment recreated by the system still
		// has them.
		Bundle arguments = new Bundle();
		arguments.putString("categoryId", category.getObjectId());
		arguments.putString("name", category.getString("name"));
		fragment.setArguments(arguments);
		return fragment;    
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A pointer holding only the id, which is enough to match the subcategories' category
		// field without fetching the category itself.
		mCategory = ParseObject.createWithoutData("Category", getArguments().getString("categoryId"));
		mView = inflater.inflate(R.layout.fragment_list_with_title, container, false);
		mList = (ListView) mView.findViewById(R.id.list);
		// The adapter receives this fragment, whose interface methods supply the row layout,
		// fields, clicks and data, plus the progress bar view it shows while loading.
		mAdapter = new WSDBaseAdapter(this, mView.findViewById(R.id.progressbar), true);
		mList.setAdapter(mAdapter);
		((TextView) mView.findViewById(R.id.titlebarTitleTxt)).setText(getArguments().getString("name"));
		return mView;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops any stage still loading once the fragment is paused; a failure while cancelling is
		// only logged.
		try {
			if (mQuery != null)
				mQuery.cancel();
			
			if (mQueryShop != null)
				mQueryShop.cancel();
			
			if (mQueryPremium != null)
				mQueryPremium.cancel();
			
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_item_shop;
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void onClick(WSDListItem item, View v) {
		Bundle bundle = new Bundle();
		// The row's id goes to the shop screen under the shopId key.
		bundle.putString("shopId", item.mId);
		Intent intent = new Intent(getActivity(), ShopActivity_.class);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	@Override
	public void getData(final WSDBaseAdapter adapter) {
		// A new load first cancels the stages of any earlier load that is still running.
		try {
			if (mQuery != null)
				mQuery.cancel();
			
			if (mQueryShop != null)
				mQueryShop.cancel();
			
			if (mQueryPremium != null)
				mQueryPremium.cancel();
			
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		
		final TextView message = (TextView) mView.findViewById(R.id.txtListMessage);
		
		// The empty-list message is cleared up front and set again only if both shop queries come
		// back empty.
		if (message != null)
			message.setText("");
		
		mQuery = new ParseQuery<SubCategory>(SubCategory.class);
		mQuery.whereEqualTo("category", mCategory);
		// Cached subcategories are used while younger than 172800000 ms (48 hours); after that, or
		// with no cache, the network is queried.
		mQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		mQuery.setMaxCacheAge(172800000L);
		mQuery.findInBackground(new FindCallback<SubCategory>() {

			@Override
			public void done(final List<SubCategory> subCategories, ParseException e) {
				// On failure the error is only logged, and the adapter gets no items for this
				// load.
				if (e != null)
				{	
					Crashlytics.logException(e);
				}
				else
				{
					mQueryPremium = new ParseQuery<Shop>(Shop.class);
					mQueryPremium.whereEqualTo("isPremium", true);
					// Premium shops must belong to one of the category's subcategories and have a
					// rating above zero; the five best by rating are kept.
					mQueryPremium.whereContainedIn("subCategory", subCategories);
					mQueryPremium.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
					mQueryPremium.whereGreaterThan("rating", 0);
					// Shop results are cached for 600000 ms (ten minutes), far shorter than the
					// subcategories.
					mQueryPremium.setMaxCacheAge(600000L);
					mQueryPremium.orderByDescending("rating");
					mQueryPremium.setLimit(5);
					mQueryPremium.findInBackground(new FindCallback<Shop>() {

						@Override
						public void done(List<Shop> premiums, ParseException e) {
							if (e == null)
							{
								// Premium rows are added first, so they sit at the top of the
								// list; the next stage appends to this same list.
								final List<WSDListItem> items = new ArrayList<WSDListItem>();
								
								for (ParseObject premium : premiums) {
									items.add(new WSDParseListItem(getActivity(), premium));
								}
								
								mQueryShop = new ParseQuery<Shop>(Shop.class);
								mQueryShop.whereContainedIn("subCategory", subCategories);
								// Matching anything not equal to true means no shop can appear in
								// both queries.
								mQueryShop.whereNotEqualTo("isPremium", true);
								mQueryShop.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
								mQueryShop.whereGreaterThan("rating", 0);
								mQueryShop.setMaxCacheAge(600000L);
								mQueryShop.orderByDescending("rating");
								// With five premium and 25 other shops, a full list holds at most
								// 30 rows.
								mQueryShop.setLimit(25);
								mQueryShop.findInBackground(new FindCallback<Shop>() {

									@Override
									public void done(List<Shop> shops, ParseException e) {
										if (e == null)
										{
											for (ParseObject shop : shops) {
												items.add(new WSDParseListItem(getActivity(), shop));
											}
											
											// The message is set only when both stages found
											// nothing; the adapter still receives the empty list.
											if (items.size() == 0 && message != null)
												message.setText("No se ha encontrado ningún recomendado en esta categoría");
											
											adapter.setItems(items);
										}
										else
										{	
											// A failure here also drops the premium rows already
											// gathered, because setItems is never reached.
											Crashlytics.logException(e);
										}
									}
									
								});
							}
							else
							{	
								Crashlytics.logException(e);
							}
						}
					});
				}
			}
			
		});
	}

	

	@Override
	public List<WSDListField> getFields() {
		List<WSDListField> fields = new ArrayList<WSDListField>();
		// Each field links an item key to a view in the row layout. The icon field carries the
		// generic launcher drawable, and rating fills the rating bar.
		fields.add(new WSDListField("icon", R.id.imgThumbnail, getResources().getDrawable(R.drawable.ic_launcher_generic)));
		fields.add(new WSDListField("name", R.id.txtTitle, WSDListField.TYPE.TEXT));
		fields.add(new WSDListField("address", R.id.txtSubtitle, WSDListField.TYPE.TEXT));
		fields.add(new WSDListField("rating", R.id.ratingbar, WSDListField.TYPE.RATING));
		return fields;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, WSDListItem item) {
		return null;
	}
}
