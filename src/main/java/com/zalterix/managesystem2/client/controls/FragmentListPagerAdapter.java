/*
 * Feeds a pager from a fixed list of Fragment objects. The page count is the list size, and each
 * position returns the fragment at that index, cast from the raw list.
 */
package com.zalterix.managesystem2.client.controls;

import androidx.fragment.app.Fragment;

import java.util.List;

public final class FragmentListPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
	private List fragments;
	public FragmentListPagerAdapter(androidx.fragment.app.FragmentManager fm, List fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public final Fragment getItem(int position) {
		return (Fragment) fragments.get(position);
	}

	@Override
	public final int getCount() {
		return fragments.size();
	}
}
