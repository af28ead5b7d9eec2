package com.zenrovan.social_delivery.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.parse.ParseObject;
import com.zenrovan.social_delivery.fragment.RecommendedListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per category, titled with its name; each page lists the category's recommended shops.
 * The caller fills mData and calls notifyDataSetChanged.
 */
public class RecommendedPageAdapter extends FragmentStatePagerAdapter {

	public List<ParseObject> mData = new ArrayList<ParseObject>();

	public RecommendedPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Each page is built from its category object.
		return RecommendedListFragment.newInstance(mData.get(position));
	}

	@Override
	public int getCount() {
		// mData is public and may be set to null; the count is 0 then.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A category without "name" gives a null title.
		return mData.get(position).getString("name");
	}
}
