/*
 * Feeds a ViewPager with fragments from a caller-supplied list, one page per entry, in list order.
 */
package com.zalterix.managesystem2.client.controls;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MyViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public MyViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        // The list's own instance at that index is handed to the pager; no new fragment is created
        // here.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
