package com.zenrovan.social_delivery.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.parse.ParseObject;
import com.zenrovan.social_delivery.fragment.OrderPhotosFragment;
import com.zenrovan.social_delivery.fragment.OrderPhotosPagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per Photo of an order. Pages are made again when the adapter is set again, so each page
 * keeps the right position after a removal.
 */
public class OrderPhotoPageAdapter extends FragmentStatePagerAdapter {

	/**
	 * Public: the caller fills or replaces it, then calls notifyDataSetChanged.
	 */
	public List<ParseObject> mData = new ArrayList<ParseObject>();
	private final OrderPhotosFragment mParent;

	public OrderPhotoPageAdapter(FragmentManager fm, OrderPhotosFragment parent) {
		super(fm);
		mParent = parent;
	}

	@Override
	public Fragment getItem(int position) {
		// Each page gets its photo and its position among the photos.
		return OrderPhotosPagerFragment.newInstance(mData.get(position), mParent, position);
	}

	@Override
	public int getCount() {
		// mData is public and may be set to null; the count is 0 then.
		return mData == null ? 0 : mData.size();
	}
}
